package com.milarix.launcherframework.views;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.android.launcher.sdk10.FolderInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.factory.ShadowTextFactory;
import com.milarix.launcherframework.nodes.EditableAppView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.TexturePacker;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.views.drawer.BaseDrawerView;
import com.milarix.launcherframework.views.drawer.DrawerView;
import com.milarix.launcherframework.views.drawer.folder.BaseFolderIcon;
import com.milarix.launcherframework.views.drawer.model.LiveItemStyle;
import com.milarix.launcherframework.views.welcome.DrawerLoadingView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.pagectrol.PageControl;
import com.milarix.uiengine.widgets.pagectrol.PageIndicator2;

/**
 * Launcher container view.
 * 
 */
public abstract class AbstractLauncherView extends AbstractDrawerContainer {

	/** Drag and drop layer */
	protected DragLayer dragLayer;

	/** Overlay of the drawer. */
	protected Node overlayNode;

	protected int screenWidth;
	protected int screenHeight;

	protected int trueScreenWidth;
	protected int trueScreenHeight;

	protected com.milarix.uiengine.widgets.pagectrol.PageIndicator pageIndicator;
	private LiveItemStyle drawerModel;

	/** Welcome view. */
	protected DrawerLoadingView welcomeView;

	/**
	 * Constructor.
	 */
	public AbstractLauncherView(LauncherScene scene) {
		// The drawer exists once super returns, so the create and add steps below can wire it in.
		super(scene);

		// Parse touch input.
		enableTouch();

		// Set width & height. Always in px, no need based on the density.
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = ScreenUtils.getScreenHeight();

		// True screen width and height.
		trueScreenWidth = Gdx.graphics.getBackBufferWidth();
		trueScreenHeight = ScreenUtils.getTrueScreenHeight();

		// The views are created before any add step because each add step links them with the
		// drawer.
		drawerView = createDrawerView();
		pageIndicator = createPageIndicator();
		drawerModel = createDrawerModel();
		welcomeView = createWelcomeView();

		// Add parts
		addDrawerView();
		// The page indicator must implement PageControl.PageListener and, for bindPageIndicator,
		// PageIndicator2.
		addPageIndicator();
		addWelcomeView();

		// Initialize all the views
		initViews();

		// Initialize layers
		initLayers();

	}

	public LiveItemStyle getDrawerModel() {
		return drawerModel;
	}

	public DrawerLoadingView getWelcomeView() {
		return welcomeView;
	}

	public BaseDrawerView getAppDrawer() {
		return appDrawer;
	}

	public com.milarix.uiengine.widgets.pagectrol.PageIndicator getPageIndicator() {
		return pageIndicator;
	}

	public DrawerView getDrawerView() {
		return drawerView;
	}

	/**
	 * Attach drag layer.
	 */
	public void setDragLayer(DragLayer dragLayer) {
		this.dragLayer = dragLayer;

		// Call drawer.
		if (appDrawer != null) {
			appDrawer.setDragLayer(this.dragLayer);
		}
	}

	/**
	 * Get the scene.
	 */
	public LauncherScene getScene() {
		return scene;
	}

	@Override
	public void setSize(float w, float h) {
		super.setSize(w, h);

		if (overlayNode != null) {
			overlayNode.setSize(w, h);
		}
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);

		if (overlayNode != null) {
			overlayNode.setHeight(height);
		}
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);

		if (overlayNode != null) {
			overlayNode.setWidth(width);
		}
	}

	/**
	 * Default action: Show search bar.
	 */
	public boolean isSearchEnabled() {
		return true;
	}

	/**
	 * Default action: Enable drag and drop.
	 */
	public boolean isDragEnabled() {
		return true;
	}
	
	/**
	 * Return whether can place items on top of widgets.
	 */
	public boolean isWidgetOverlapAllowed() {
		return false;
	}

	/**
	 * Default action: Enable workspace.
	 */
	public boolean isWorkspaceEnabled() {
		return true;
	}

	/**
	 * Default action: reload the drawer and bind the page indicator.
	 */
	@Override
	public void onShow() {

		appDrawer.reload();
		bindPageIndicator();
	}

	/**
	 * Default action: stop the scene.
	 */
	@Override
	public void onKeyBackUp() {
		getScene().onStop();
	}

	/**
     * Add the welcome view if there is one.
     */
    protected void addWelcomeView() {
        if (welcomeView != null) {
            addChild(welcomeView);
        }
    }

    /**
     * Add the drawer view if there is one.
     */
    protected void addDrawerView(){
        if (appDrawer != null && drawerView != null) {
            appDrawer.setDrawerView(drawerView);
            // The drawer must implement DrawerView.TabSwitchListener, or this cast throws.
            drawerView.setTabListener((DrawerView.TabSwitchListener) appDrawer);
            addChild(drawerView);
        }
    }
    
    /**
     * Add the page indicator if there is one.
     */
    protected void addPageIndicator(){
        if (appDrawer != null && pageIndicator != null) {
            appDrawer.addPageListener((PageControl.PageListener) pageIndicator);
            addChild(pageIndicator);
        }
    }
    
    /**
     * Apply root node to views.
     */
    protected void applyRoot(XmlReader.Element root) {
        if (appDrawer != null) {
            appDrawer.applyResources(root);
        }

        if (drawerView != null) {
            drawerView.applyResources(root);
        }
    }

    /**
     * Create the overlay node if needed.
     */
    protected Node createOverlayNode() {
        return null;
    }
    /**
     * Create the drawer model if needed.
     */
    protected LiveItemStyle createDrawerModel() {
        return null;
    }
    
    /**
     * Initialize layers.
     */
    protected void initLayers() {
        // Overlay node.
        overlayNode = createOverlayNode();
        if (overlayNode != null) {
            // Z-order -1 keeps the overlay behind the other children.
            addChild(overlayNode, -1);
        }
        // Initialize views back logic.
        if (appDrawer != null) {
            appDrawer.attachBackground();
        }

        if (drawerView != null) {
            drawerView.attachBackground();
        }
    }

    /**
     * Create welcome view. You can override this method to show your own welcome view.
     */
    protected DrawerLoadingView createWelcomeView() {
        return null;
    }

	/**
	 * Attach an item view.
	 */
	public abstract void onItemClick(EditableAppView item);

	/**
	 * Attach a container view.
	 */
	public abstract void bindDrawerIcon(InputView container);
	
	/**
	 * The tilt that the drawer's shaking icons have now (that of the first icon on the current
	 * page), so that an icon added meanwhile shakes in step with them; 0 when none shakes.
	 */
	public float getShakeState() {
		Node page = appDrawer != null && appDrawer.getPageCount() > 0 ? appDrawer.getPage(appDrawer.getCurrentPage()) : null;
		if (page instanceof CellLayout3) {
			for (Node child : ((CellLayout3) page).getChildrenContainer().getChildren()) {
				if (child instanceof EditableAppView) {
					return child.getRotation();
				}
			}
		}
		return 0;
	}

	public boolean isLoopEnabled() {
		return true;
	}
	
	public boolean isOptionEnabled(){
	    return true;
	}

	/**
	 * Dispose all the views.
	 */
	@Override
	public void dispose() {

		// Layers
		if (!isDisposed()) {
			// Drag layer is not created and should not be disposed.
			dragLayer = null;

			// Overlay node.
			if (overlayNode != null) {
				// Sprite textures are disposed before the node, since disposing the node is not
				// relied on to release them.
				if (overlayNode instanceof Sprite) {
					if (((Sprite) overlayNode).getTexture() != null) {
						((Sprite) overlayNode).getTexture().dispose();
					}

				} else if (overlayNode instanceof NinePatchSprite) {
					if (((NinePatchSprite) overlayNode).getTexture() != null) {
						((NinePatchSprite) overlayNode).getTexture().dispose();
					}
				}

				overlayNode.dispose();
				overlayNode = null;
			}
		}

		super.dispose();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (appDrawer != null) {
			appDrawer.setVisible(visible);
		}
		if (drawerView != null) {
			drawerView.setVisible(visible);
		}
	}

    /**
     * Only the true size is updated; screenWidth and screenHeight keep their construction values.
     */
    public void updateSize(int w, int h) {
        // Update trueSize
        trueScreenHeight = h;
        trueScreenWidth = w;
        // Update the drawer.
        if (appDrawer != null) {
            appDrawer.onSizeChanged(w, h);
        }
        // Update the drawer view.
        if (drawerView != null) {
            drawerView.onSizeChanged(w, h);
        }
    }

    public void resetDrawerState() {
        appDrawer.onHidden();
        scene.onStop();
    }
    
    /**
     * Create folder from item info. Only the drawer container (-200) creates folders here.
     */
    public BaseFolderIcon createFolder(FolderInfo info, long container, int screen, int cellX, int cellY) {
        // Any other container returns null, so callers must handle a missing folder.
        if (container == -200L) {
            return appDrawer.createFolder(info, screen, cellX, cellY);
        }
        return null;
    }
    
    /**
     * Bind page indicator.
     */
    protected void bindPageIndicator() {
        appDrawer.setIndicator((PageIndicator2) pageIndicator);
        // Resets the indicator to page 0 with the drawer's current page count.
        pageIndicator.onPagesInitialized(appDrawer.getPageCount(), 0);
    }

    /**
     * Initialize all the views
     */
    protected abstract void initViews();

    /**
     * Create a page indicator instance.
     */
    protected abstract com.milarix.uiengine.widgets.pagectrol.PageIndicator createPageIndicator();

    /**
     * Create drawer view instance. You can create your own customized drawer view by override this method.
     */
    protected abstract DrawerView createDrawerView();
    
    /**
     * Load text frames. Default action: load frames of name of app drawer and widget drawer.
     */
	public static void loadTextFrames(final ShadowTextFactory textFactory) {
		Resources res = UIAndroidHelper.getContext().getResources();

		// Default action: load frames of names of drawer appbar.
		float drawerAppbarFontSize = res
				.getDimension(R.dimen.lf_drawer_appbar_font_size);
		final String appString = res.getString(R.string.appbar_app);
		final String widgetString = res.getString(R.string.appbar_widget);
		
		renderTextTexture(textFactory, appString, drawerAppbarFontSize);
		renderTextTexture(textFactory, widgetString, drawerAppbarFontSize);
		
		// Load widget span name frames.
		float spanNameFontSize = res
				.getDimension(R.dimen.lf_widget_rank_fontSize);
		// Prerenders labels " 10 x 10" through " 1 x 1", 100 textures, so every span name is
		// already in the atlas when needed.
		for (int i = 10; i > 0; i--) {
			for (int j = 10; j > 0; j--) {
				renderTextTexture(textFactory, " " + i + " x " + j, spanNameFontSize);
			}
		}
	}
	
	/**
	 * The text must match a prerendered label exactly, including its leading space, or the lookup
	 * finds nothing.
	 */
	public static com.badlogic.gdx.graphics.g2d.TextureRegion getTextFrame(String text) {
		String packKey = text;
		String finalAtlasFile = ResourceAtlases.getDrawerAtlasName();

		return TextureAtlasCache.getRegion(finalAtlasFile, packKey);
	}
	
	private static void renderTextTexture(final ShadowTextFactory textFactory, 
			final String text, final float fontSize) {
		final String packKey = text;
		String finalPackerFile = ResourceAtlases.getDrawerPackerName();

		TextureAtlasCache.packPixmap(finalPackerFile, packKey,
				new TextureAtlasCache.PackCallback() {

					@Override
					public void onPack(TexturePacker packer) {
						Bitmap icon = textFactory.createTextBitmap(text,
								fontSize);
						if (icon != null) {
							// Premultiply alpha before packing.
							UIGraphics2D.premultiplyBitmap(icon);

							Pixmap imagePixmap = UIGraphics2D
									.bitmapToPixmap(icon, true);
							packer.insert(packKey, imagePixmap);
							imagePixmap.dispose();
						}
					}
				});
	}
}
