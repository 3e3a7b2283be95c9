/*
 * Drag-and-drop toolbar that slides vertically while an item is dragged and splits its width
 * between up to three drop targets: an info target, a delete target in the centre and an uninstall
 * button on the right. onDragStart resolves the dragged item's package, picks a zone that decides
 * which targets are attached and how wide each is, then slides the bar in; onDragEnd slides it
 * out. During the drag, onDragEnter and onDragOver highlight whichever target lies under the drag
 * layer's x coordinate, and onDrop hands the item and its package to that target. The zone field
 * is the state all of these switch on, and onDrop also records in dropAllowed whether the drop
 * counts as accepted.
 */
package com.milarix.launcher;

import android.content.ComponentName;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.android.PackageUtils;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.OverlayView;
import com.milarix.launcherframework.views.folder.game.GameModel;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.launcherframework.views.hotseat.HotseatView;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseRateIn;
import com.milarix.uiengine.actions.interval.FadeTo;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.melrelix.livesdk.LauncherSDK;

public class DropToolbar extends OverlayView {
	
	/**
	 * Zone codes stored in zone: IDLE attaches no targets, DELETE only the centre target across
	 * the full width, ALL three targets in thirds, MID_RIGHT the info target on the left half and
	 * the centre target on the right half.
	 */
	private final byte ZONE_IDLE = 0;
	private final byte ZONE_DELETE = 1;
	private final byte ZONE_ALL = 2;
	private final byte ZONE_MID_RIGHT = 3;
	/**
	 * Starts at -1, which matches no code, so the first setZone call always rebuilds the children;
	 * ZONE_IDLE also makes isDropEnabled return false.
	 */
	private byte zone = -1;
	
	private String backgroundImage;
	private String atlasName;
	private Node backgroundNode;
	
	private UninstallButton rightTarget;
	private DeleteDropZone centerTarget;
	private InfoDropTarget infoTarget;
	
	/**
	 * shownY is the y set by loadConfig (the screen height) and is where slideOut moves to;
	 * hiddenY is one bar height lower and is where slideIn moves to.
	 */
	private float shownY;
	private float hiddenY;
	
	/**
	 * Last drag x seen inside a target's band; onDragEnter and onDragOver write it, but onDrop
	 * re-reads the position instead of using it.
	 */
	private float dragX;
    /**
     * Result of the last onDrop, reported through isDropAllowed: true only when the centre delete
     * target took the item and the item is not a GameModel.
     */
    private boolean dropAllowed = false;
	
	public DropToolbar(LauncherScene scene) {
		super(scene);
		
		// Targets are built before loadConfig so its null checks pass and each one reads the
		// theme; the background is built after, since it needs backgroundImage and atlasName from
		// the config.
		infoTarget = createInfoTarget();
		centerTarget = createCenterTarget();
		rightTarget = createRightTarget();		
		
		loadConfig();
		backgroundNode = createBackground();
		addInfoTarget();
		addCenterTarget();
		addRightTarget();
        addBackground();
        //设置位置
        shownY = getY();
        // Both values must be read after loadConfig, which sets the bar's position and height.
        hiddenY = getY() - getHeight();
		
	}
	
	/**
	 * 设置
	 * @param status
	 */
	public void setZone(byte status) {
		// Re-laying out only on change stops repeated calls with the same zone from detaching and
		// re-adding children. All three targets are detached first so each case attaches only what
		// it needs. Example: width 1080 in ZONE_ALL gives three 360-wide targets at x 0, 360 and
		// 720.
		if (zone != status) {
			zone = status;
			infoTarget.removeFromParent();
			centerTarget.removeFromParent();
			rightTarget.removeFromParent();
			switch (status) {
			case ZONE_DELETE:
				addChild(centerTarget);
				centerTarget.setWidth(this.getWidth());
				centerTarget.setX(0);
				break;
			case ZONE_ALL:
				addChild(infoTarget);
				addChild(centerTarget);
				addChild(rightTarget);
				
				infoTarget.setWidth(this.getWidth() / 3);
				infoTarget.setX(0);
				centerTarget.setWidth(this.getWidth() / 3);
				centerTarget.setX(this.getWidth() / 3);
				rightTarget.setWidth(this.getWidth() / 3);
				rightTarget.setX(this.getWidth() * 2 / 3);
				break;
			// Only the info and centre targets are attached here; the uninstall button stays
			// detached. onDragStart never picks this zone.
			case ZONE_MID_RIGHT:
				addChild(infoTarget);
				addChild(centerTarget);
				
				infoTarget.setWidth(this.getWidth() / 2);
				infoTarget.setX(0);
				centerTarget.setWidth(this.getWidth() / 2);
				centerTarget.setX(this.getWidth() / 2);
				break;
			default:
				break;
			}			
		}
	}

    @Override
    public void onSizeChanged(int width, int height) {
        // Shifts the bar by the change in its resting y, so a bar that is slid in or out keeps its
        // offset. Example: shownY 1920, bar at 1800, new height 1080: delta is -840, the bar moves
        // to 960 and hiddenY becomes 1080 minus the bar height.
        float delta = height - this.shownY;
        this.setPosition(this.getX(), this.getY() + delta);
        this.shownY = height;
        this.hiddenY = height - this.getHeight();;
    }


	/**
	 * 加载主题配置
	 */
	public void loadConfig() {
		String fileName = "live_toolbar_droptarget.xml";
		Resources r = UIAndroidHelper.getContext().getResources();
		XmlReader.Element root = ThemeResourceLoader.loadConfig(fileName);
		
		atlasName = root.getAttribute("atlas", null);
		// The theme height is in dip and is converted to pixels for this display; a missing
		// attribute gives 0.
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("height", 0.0f),
				r.getDisplayMetrics());
		backgroundImage = root.getAttribute("background", null);	
        // y plus height equals the screen height, so the bar starts with its y at the screen
        // height and spans the full screen width.
        float y = Gdx.graphics.getHeight() - height;
        this.setPosition(0, y + height);
        this.setSize(Gdx.graphics.getWidth(), height);
		// These null checks matter only if loadConfig runs before the targets exist; the
		// constructor creates them first.
		if (infoTarget != null) {
			infoTarget.loadTheme(root);
		}
		
		if (centerTarget != null) {
			centerTarget.applyConfig(root);
		}

		if (rightTarget != null) {
			rightTarget.buildLayout(root);
		}
	}

	/**
	 * 滑出动画
	 */
	public void slideIn() {
		// Made visible before animating because slideOut hides the bar when its animation stops.
		// Moves to hiddenY over 0.1 s, eased with rate 2.5, while fading to fully opaque.
		this.setVisible(true);
		float duration = 0.1f;

		MoveTo go = MoveTo.create4(duration, 0, hiddenY);
		EaseRateIn easeIn = EaseRateIn.create(go, 2.5f);

		FadeTo fadeIn = FadeTo.create(duration, 1.0f);

		Spawn spawn = Spawn.spawn(easeIn, fadeIn);
		runAction(spawn);
	}

	/**
	 * 滑入动画
	 */
    @Override
	public void slideOut() {
		this.setVisible(true);
		float duration = 0.2f;
		// Returns to shownY over 0.2 s while fading to transparent; the listener hides the bar
		// only once the combined action stops.
		MoveTo go = MoveTo.create4(duration, 0, shownY);
		FadeTo fadeOut = FadeTo.create(duration, 0.0f);

		Spawn spawn = Spawn.spawn(go, fadeOut);
		spawn.addListener(new Action.ActionListener() {

			@Override
			public void onActionStart(Action action) {
			}

			@Override
			public void onActionUpdate(Action action, float delta) {
			}

			@Override
			public void onActionStop(Action action) {
				DropToolbar.this.setVisible(false);
			}

		});
		this.runAction(spawn);
	}

    @Override
	public void onDragStart(DragSource source, Node dragView, Object dragInfo, int dragAction) {
		// Zone choice, in order: a null package gives delete only; the launcher's own package
		// gives delete only; a package starting with com.dash.folder gives delete or idle
		// depending on the SDK's isDeletable flag; a DashboxNode gives all three targets if its
		// package is installed, else delete only; anything else gives all three.
		String packageName = resolvePackageName(dragInfo);
		if (null != packageName) {
			if (UIAndroidHelper.getContext().getPackageName().equals(packageName)) {
    			// own package: only the delete target
    			setZone(ZONE_DELETE);
    		} else if (packageName.startsWith("com.dash.folder")){
				// With ZONE_IDLE no target is attached and isDropEnabled returns false, but the
				// bar still slides in.
				boolean deleteable = LauncherSDK.getInstance(UIAndroidHelper.getContext()).isDeletable();
				Log.i("asf", "deleteable in launcher is ="+deleteable);
				if (deleteable) {
					setZone(ZONE_DELETE);
				} else {
					setZone(ZONE_IDLE);
				}
			} else if (dragInfo instanceof DashboxNode) {
				if(PackageUtils.isAppInstalled(UIAndroidHelper.getContext(), packageName)) {
					setZone(ZONE_ALL);
				} else {
					setZone(ZONE_DELETE);
				}
			} else {
				setZone(ZONE_ALL);
			}			
		} else {
			setZone(ZONE_DELETE);
		}
		slideIn();
	}

	@Override
	public void onDragEnd() {
		slideOut();
	}
	
	
	@Override
	public boolean isVisibleTarget() {		
		return true;
	}

	

    @Override
    public void onDragEnter(DragSession dragObject) {
    	// acceptDrop always returns true, so this branch always runs. Every target is reset before
    	// one is highlighted, so no highlight left over from an earlier drag remains.
    	if (acceptDrop(dragObject)) {
			centerTarget.showNormal();
	    	infoTarget.showNormalIcon();
			rightTarget.showNormal();
			
			// getDragPosition casts the drag view's parent to DragLayer, so the drag view must be
			// attached to a DragLayer here and in onDragOver and onDrop.
			float[] vec = getDragPosition(dragObject.dragView ,null);
			dragX = vec[0];
			switch (zone) {
			case ZONE_DELETE:				
				centerTarget.showFocused();
				break;
			case ZONE_ALL:
				// Boundary values go to the left band: with width 900, x 300 selects info and x
				// 600 selects the centre target.
				if (dragX <= this.getWidth() / 3) {
					infoTarget.showSelectedIcon();
				} else if (dragX <= this.getWidth() * 2 / 3) {
					centerTarget.showFocused();
				} else {
					rightTarget.showSelected();
				}			
				break;
			case ZONE_MID_RIGHT:	
				if (dragX <= this.getWidth() / 2) {
					infoTarget.showSelectedIcon();
				} else if (dragX > this.getWidth() / 2){
					centerTarget.showFocused();
				}
				break;
			default:
				break;
			}	
		}
	}

	@Override
	public void onDragOver(DragSession dragObject) {
		float[] vec = getDragPosition(dragObject.dragView ,null);
		
		
		switch (zone) {
		case ZONE_DELETE:				
			centerTarget.showFocused();
			break;
		case ZONE_ALL:
			// Unlike onDragEnter, each branch resets the other targets itself, so moving across a
			// band boundary moves the highlight. The thresholds match onDrop, so the highlighted
			// target is the one that receives the drop.
			if (vec[0] <= this.getWidth() / 3) {
				dragX = vec[0];
				centerTarget.showNormal();
	        	rightTarget.showNormal();
				infoTarget.showSelectedIcon();
			} else if (vec[0] <= this.getWidth() * 2 / 3) {
				dragX = vec[0];
				infoTarget.showNormalIcon();
	        	rightTarget.showNormal();
				centerTarget.showFocused();
			} else {
				dragX = vec[0];
				infoTarget.showNormalIcon();
				centerTarget.showNormal();
				rightTarget.showSelected();
			}			
			break;
		case ZONE_MID_RIGHT:	
			if (vec[0] > this.getWidth() / 2) {
				dragX = vec[0];
				infoTarget.showNormalIcon();
				centerTarget.showFocused();
			} else if (vec[0] <= this.getWidth() / 2){
				dragX = vec[0];
				centerTarget.showNormal();
				infoTarget.showSelectedIcon();
			}
			break;
		default:
			break;
		}	
	}
	

    @Override
    public void onDragExit(DragSession d) {
    	// Clears every highlight, including those of targets not attached in the current zone.
    	centerTarget.showNormal();
    	infoTarget.showNormalIcon();
    	rightTarget.showNormal();
    }


    @Override
    public boolean acceptDrop(DragSession dragObject) {
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        // IDLE is chosen only for a com.dash.folder package that the SDK reports as not deletable.
        return zone != ZONE_IDLE;
    }

    @Override
    public boolean isDropAllowed() {
        return this.dropAllowed;
    }
	

	@Override
	public void onDrop(DragSession dragObject) {
		// The package is resolved again from the drag info and passed to whichever target receives
		// the drop; it may be null, for example for an AppInfo without a component.
		String packageName = resolvePackageName(dragObject.dragInfo);
		float[] vec = getDragPosition(dragObject.dragView, null);		
		switch (zone) {
		case ZONE_DELETE:		
			// game folder items are not removed
		    if(dragObject != null&&(dragObject.dragInfo instanceof GameModel)){
		    	// A GameModel still reaches the centre target but is reported as not allowed.
		    	dropAllowed = false;
		    }else{
		    	dropAllowed = true;
		    }
			centerTarget.onDrop(dragObject, packageName);
			break;
		case ZONE_ALL:
			if (vec[0] <= this.getWidth() / 3) {
				// Info and uninstall drops set dropAllowed false, so only a centre-target drop
				// reports the item as accepted.
				dropAllowed = false;
				infoTarget.onItemDropped(dragObject, packageName);
			} else if (vec[0] <= this.getWidth() * 2 / 3) {
			    dropAllowed = true;
				centerTarget.onDrop(dragObject, packageName);
			} else {
                dropAllowed = false;
				rightTarget.onDrop(dragObject, packageName);
			}			
			break;
		case ZONE_MID_RIGHT:	
			if (vec[0] > this.getWidth() / 2) {
			    dropAllowed = true;
			    centerTarget.onDrop(dragObject, packageName);
			} else if (vec[0] <= this.getWidth() / 2){
			    dropAllowed = false;
			    infoTarget.onItemDropped(dragObject, packageName);
			}
			break;
		// In ZONE_IDLE no target is called and dropAllowed keeps the value left by the previous
		// drop.
		default:
			break;
		}	
		
	}

	@Override
    public void onFlingDrop(DragSession d, com.badlogic.gdx.math.Vector2 vel) {
        // A fling is handled as a plain drop at the current drag position; the velocity is not
        // used.
        onDrop(d);
    }

	@Override
	public boolean acceptsSource(DragSource source, Object dragInfo) {
		// These overrides only pass through to OverlayView.
		return super.acceptsSource(source, dragInfo);
	}

	@Override
	public boolean isSupportedTarget(DragSession d) {
		return super.isSupportedTarget(d);
	}

	@Override
	public boolean acceptsAppShortcut(DragSession d) {
		return super.acceptsAppShortcut(d);
	}

	@Override
	public boolean acceptsFolderDrag(DragSession d) {
		return super.acceptsFolderDrag(d);
	}

	@Override
	public boolean acceptsLqWidget(DragSession d) {
		return super.acceptsLqWidget(d);
	}

	@Override
	public boolean acceptsWidgetDrop(DragSession d) {
		return super.acceptsWidgetDrop(d);
	}

	/** A folder dragged out of the dock (acceptsWidgetDrop takes the workspace's folders). */
	public boolean isFolderIconDrag(DragSession d) {
		return d.dragSource instanceof AbstractHotSeat && d.dragInfo instanceof FolderInfo;
	}

    // if recycle is null, will create a new array
	private float[] getDragPosition(Node dragView, float[] recycle) {
	    float[] ret;
	    // Every caller here passes null, so each call allocates a new two-element array holding x
	    // and y.
	    if (recycle == null) {
	        ret = new float[2];
	    } else {
	        ret = recycle;
	    }

	    ret[0] = ((DragLayer)dragView.getParentNode()).getDragX();
	    ret[1] = ((DragLayer)dragView.getParentNode()).getDragY();

	    return ret;
	}

    /**
     * 获取dragInfo的包名
     */
    private String resolvePackageName(Object dragInfo) {
        String packageName = null;
        // Checks run in this order and the first matching type wins; a null or unmatched dragInfo,
        // or a matched type with no component, returns null.
        if (dragInfo instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) dragInfo;
            ComponentName cn = appInfo.getComponentName();
            if (null != cn) {
                return cn.getPackageName();
            }
        } else if (dragInfo instanceof DashboxNode) {
			DashboxNode dashinfo = (DashboxNode) dragInfo;
			return dashinfo.getPackageName();

		} else if (dragInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) dragInfo;
            // A shortcut's explicit intent package takes priority over its component's package.
            if (shortcutInfo.intent != null && shortcutInfo.intent.getPackage() != null) {
                return shortcutInfo.intent.getPackage();
            }

            ComponentName cn = shortcutInfo.getComponentName();
            if (null != cn) {
                return cn.getPackageName();
            }
        } else if (dragInfo instanceof LauncherWidgetInfo) {
            LauncherWidgetInfo widgetInfo = (LauncherWidgetInfo) dragInfo;
            ComponentName cn = widgetInfo.providerName;
            if (null != cn) {
                return cn.getPackageName();
            }
        } else if (dragInfo instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo pendingAddItemInfo = (PendingAddWidgetInfo) dragInfo;
            ComponentName cn = pendingAddItemInfo.componentName;
            if (null != cn) {
                return cn.getPackageName();
            }
        }
        return packageName;
    }
    
    private Node createBackground() {
		Node node = null;
		// No background attribute in the theme means no background node, and addBackground then
		// skips it.
		if (backgroundImage != null) {
			com.badlogic.gdx.graphics.g2d.TextureRegion region = ThemeResourceLoader.loadTexture(atlasName, backgroundImage);
			node = new Sprite(region);
		}
		return node;
	}
    
    private UninstallButton createRightTarget() {
		UninstallButton button = new UninstallButton(this);
		return button;
	}
    
    private DeleteDropZone createCenterTarget() {
		return new DeleteDropZone(scene, this);
	}

    private InfoDropTarget createInfoTarget() {
		return new InfoDropTarget(this);
	}

    private void addBackground() {
		if (backgroundNode != null) {
			backgroundNode.setSize(getWidth(), getHeight());
			// Sized to the bar and placed at its centre point, then added at z-order -1, below the
			// targets added with the default order.
			backgroundNode.setPosition(getWidth() / 2, getHeight() / 2);
			addChild(backgroundNode, -1);
		}
	}
    
    private void addRightTarget() {
		if (rightTarget != null) {
			addChild(rightTarget);
		}
	}

	private void addCenterTarget() {
		if (centerTarget != null) {
			addChild(centerTarget);
		}
	}

	private void addInfoTarget() {
		if (infoTarget != null) {
			addChild(infoTarget);
		}
	}
	
	/**
	 * True for a pending item dragged out of a hotseat.
	 */
	public boolean isFromHotseat(DragSession d) {
        return d.dragSource instanceof AbstractHotSeat
            && d.dragInfo instanceof PendingItemInfo;
    }

}
