/*
 * Provides the delete target in the drop toolbar. applyConfig lays out a themed background, two
 * stacked delete icons and a label, and showNormal/showFocused switch which icon shows. On a drop,
 * onDrop animates the dragged view shrinking and fading into the zone's center. When that
 * animation stops, handleDropped removes the item, taking the first branch whose type check or
 * toolbar accept test matches. Game folders are removed only after a confirmation callback says
 * so; other items leave the launcher database, the scene or the widget host at once. applyConfig
 * must run before showNormal or showFocused, since both use the icons it creates.
 */
package com.milarix.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherAppWidgetHost;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.lqwidget.LqWidget;
import com.milarix.launcher.lqwidget.WidgetManager;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.nodes.AppWidgetTouchNode;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.folder.game.GameFolderInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderHelper;
import com.milarix.launcherframework.views.folder.online.OnlineFolderInfo;
import com.milarix.plugin.SearchPluginMain;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseRateIn;
import com.milarix.uiengine.actions.interval.FadeTo;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.scheduler.ScheduleCallback;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

/**
 * A scene node whose children are placed in its own coordinates, with the origin at the zone's
 * bottom-left.
 */
public class DeleteDropZone extends Node
{
    /**
     * Both icons sit at the same position, and showNormal/showFocused keep exactly one of them
     * visible.
     */
    private Sprite selectedDeleteIcon;
    private Sprite normalDeleteIcon;

    private Sprite itemBackground;

    private TextLabel deleteLabel;

    /**
     * Divider thickness in pixels, converted from dip in applyConfig; it stays at 1 until then.
     */
    private float dividerSize = 1.0f;

    /**
     * Its accept tests choose which removal branch handleDropped runs.
     */
    private DropToolbar toolbar;
    private LauncherScene scene;

    /**
     * Creates no children: the zone stays empty and unsized until applyConfig is called.
     */
    public DeleteDropZone(LauncherScene scene, DropToolbar toolbar) {
        this.scene = scene;
        this.toolbar = toolbar;
    }

    /**
     * Re-centers the children for a new width: it stretches the background, centers each icon by
     * its own width and puts the label at the midpoint. For example, width 360 and a 60px icon
     * give x = 150. Each child is null-checked, so this is harmless before applyConfig.
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        if (itemBackground != null) {
            itemBackground.setWidth(width);
        }

        if (normalDeleteIcon != null) {
            normalDeleteIcon.setX((width - normalDeleteIcon.getWidth()) / 2);
        }

        if (selectedDeleteIcon != null) {
            selectedDeleteIcon.setX((width - selectedDeleteIcon.getWidth()) / 2);
        }

        if (deleteLabel != null) {
            deleteLabel.setX(width / 2);
        }
    }

    /**
     * Reads the atlas, region names and dip sizes from the theme element. It stacks the label at
     * the bottom, a gap above it, then the icons, and leaves the border height free at the top.
     * Any exception is printed and swallowed, so the zone keeps whichever children were added
     * before the failure.
     */
    public void applyConfig(XmlReader.Element iconConfig) {
        // Integer division of the screen width in pixels: 1080 gives 360 and 1000 gives 333.
        float itemW = Gdx.graphics
                .getWidth()/3;
        float itemH;

        Resources res = UIAndroidHelper.getContext().getResources();

        try {
            String atlas = iconConfig.get("atlas");
            String bodyRegName = iconConfig.get("item_background");
            String normalIcon = iconConfig.get("delete_normal");
            String focusIcon = iconConfig.get("delete_focus");
            String borderRegName = iconConfig.get("delete_border");
            String dividerRegName = iconConfig.get("item_divider");

            // Turns dip into pixels with the device density, e.g. 14dp at density 3.0 gives 42px.
            float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconConfig.getFloat("font_size"), res.getDisplayMetrics());

            itemH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconConfig.getFloat("height"), res.getDisplayMetrics());
            float borderH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconConfig.getFloat("border_height"), res.getDisplayMetrics());
            dividerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconConfig.getFloat("divider_size"), res.getDisplayMetrics());

            deleteLabel = new TextLabel(res.getString(lf.launcher.R.string.lf_toolbar_delete), fontSize);

            TextureRegion itemBgReg = ThemeResourceLoader.loadTexture(atlas, bodyRegName);
            itemBackground = new Sprite(itemBgReg);
            itemBackground.ignoreAnchorPointForPosition(true);
            itemBackground.setPosition(0, 0);
            itemBackground.setSize(itemW, itemH);
            // Z order -1 draws the background beneath the icons and label.
            addChild(itemBackground, -1);

            DisplayMetrics dis = new DisplayMetrics();
            Context context = UIAndroidHelper.getContext();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dis);

            // 以1.5的密度为基准缩放
            float scale = dis.density / 1.5f;

            float textH = deleteLabel.getHeight();
            // Gap between the label's top and the icon's bottom: at density 3.0, scale is 2 and
            // the gap is 8px.
            float paddingH = 4 * scale;

            TextureRegion normalReg = ThemeResourceLoader.loadTexture(atlas, normalIcon);
            TextureRegion selectedReg = ThemeResourceLoader.loadTexture(atlas, focusIcon);
            normalDeleteIcon = new Sprite(normalReg);
            normalDeleteIcon.ignoreAnchorPointForPosition(true);
            selectedDeleteIcon = new Sprite(selectedReg);
            selectedDeleteIcon.ignoreAnchorPointForPosition(true);

            float iconH = normalDeleteIcon.getHeight();
            // padding briefly holds the focused icon's height, so that iconH becomes the taller of
            // the two icons.
            float padding = selectedDeleteIcon.getHeight();
            iconH = iconH > padding ? iconH : padding;
            // Half of the leftover height sits under the label. Example: itemH 96, iconH 48, textH
            // 20, gap 8 and border 4 give (96-48-20-8-4)/2 = 8. The label is then at y 8 and the
            // icon at 8+20+8 = 36, leaving 12 (8 plus the 4 border) above the icon. Content taller
            // than itemH makes padding negative and pushes the label below the zone's bottom.
            padding = (itemH - iconH - textH - paddingH - borderH) / 2;

            float iconBegin = padding + textH + paddingH;
            normalDeleteIcon.setPosition((itemW - normalDeleteIcon.getWidth()) / 2, iconBegin);
            addChild(normalDeleteIcon);

            selectedDeleteIcon.setPosition((itemW - selectedDeleteIcon.getWidth()) / 2, iconBegin);
            addChild(selectedDeleteIcon);

            // A y anchor of 0 makes the label's y its bottom edge, so padding is measured from the
            // zone's bottom.
            deleteLabel.setAnchorPointY(0);
            deleteLabel.setPosition(itemW / 2, padding);
            addChild(deleteLabel);

            setPosition(0, 0);
            // The zone takes the background's size, which is what setWidth and the drop
            // animation's center use.
            setSize(itemW, itemH);

            // The zone starts in the unfocused state.
            showNormal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the icons that applyConfig creates.
     */
    public void showFocused() {
        normalDeleteIcon.setVisible(false);
        selectedDeleteIcon.setVisible(true);
    }

    public void showNormal() {
        normalDeleteIcon.setVisible(true);
        selectedDeleteIcon.setVisible(false);
    }

    /**
     * Nothing is deleted here; removal waits until the drop animation finishes.
     */
    public void onDrop(DragSession dragSession, String scheme) {
        playDropAnimation(dragSession, scheme);
    }

    private void playDropAnimation(final DragSession dragSession, final String scheme) {
        // Converting through the parent gives world coordinates. Adding half the size aims at the
        // zone's center: a zone at world (360, 1800) sized 360x96 gives (540, 1848).
        float[] pos = getParentNode().convertToWorldSpace(getX(), getY());
        MoveTo moveTo = MoveTo.create4(0.258f, pos[0] + getWidth() / 2.0f, pos[1] + getHeight() / 2.0f);
        // In 0.258s the dragged view moves to that center and scales to 10%.
        ScaleTo scaleTo = ScaleTo.scaleTo(0.258f, 0.1f);

        Spawn spawn = Spawn.spawn(moveTo, scaleTo);

        // A rate of 2.5 makes the move and scale start slowly and speed up, while the fade to 0.1
        // runs alongside for the same time.
        EaseRateIn rateIn = EaseRateIn.create(spawn, 2.5f);
        FadeTo fadeTo = FadeTo.create(0.258f, 0.1f);
        Spawn spawn2 = Spawn.spawn(rateIn, fadeTo);

        // Deletion runs in onActionStop, so the item stays bound and stored until the animation
        // ends.
        spawn2.addListener(new Action.ActionListener() {
            @Override
            public void onActionStart(Action action) {
            }

            @Override
            public void onActionStop(Action action) {
            	handleDropped(dragSession);
            }

            @Override
            public void onActionUpdate(final Action action, float progress) {

            }
        });

        // The animation runs on the drag view, not on this zone.
        dragSession.dragView.runAction(spawn2);
    }

    /**
     * The first matching branch wins, and game folders are checked before any toolbar test. The
     * cast means drag info that is not a PendingItemInfo throws here, before any branch runs.
     */
    private void handleDropped(DragSession dragSession) {
        PendingItemInfo itemInfo = (PendingItemInfo) dragSession.dragInfo;

        if (itemInfo instanceof GameFolderInfo) {
        	if (itemInfo instanceof GameFolderInfo) {
                final GameFolderInfo gameFolderInfo = (GameFolderInfo) itemInfo;
                // Waits 0.12s, then posts to the Android UI thread, where the Launcher activity
                // calls are made.
                scheduleOnce(new ScheduleCallback() {
					@Override
					public void onTick(Object target, float dt) {
						UIAndroidHelper.runOnAndroidUiThread(new Runnable() {

							@Override
							public void run() {
								Launcher application = (Launcher) UIAndroidHelper
										.getActivityContext();
								// Reports the folder key with code 21 before asking;
								// GameFolderCallback reports 22, 23 or 24 for the other outcomes.
								LauncherSdk.updateFolder(application,
										gameFolderInfo.folderKey,
										21);
	                            // The folder is only removed if GameFolderCallback.onConfirm runs.
	                            application.requestDeleteFolder(gameFolderInfo, new GameFolderCallback());
							}
						});
						
					}
				}, 0.12f);
            }
        	
		} else if (toolbar.acceptsSource(dragSession.dragSource, itemInfo)) {
            // The database row is skipped when the item's container, or its container type, is
            // -200L. The unbind that follows runs either way.
            if ((itemInfo.container) != -200L) {
                long containerId = LauncherScene.getContainerType(itemInfo.container);

                if( containerId != -200L) {
                	LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(), itemInfo);
                }
            }
            itemInfo.unbind();
        } else if (toolbar.acceptsAppShortcut(dragSession)) {
            // 从历史数据中删除
            if (dragSession.dragInfo instanceof DashboxNode) {
                // Dashbox entries report a resource event and remove every database row for their
                // package.
                DashboxNode info = (DashboxNode) dragSession.dragInfo;
                LauncherSdk.reportResourceEvent(UIAndroidHelper.getContext(), info.getResourceId(), info.getPackageName(),
                        1);
                LauncherModel.deletePackageFromDatabase(UIAndroidHelper.getContext(), info.getPackageName());
            }
            // 如果正在删除的是余屏文件夹，统计删除的事件
            if (dragSession.dragInfo instanceof com.milarix.launcherframework.dashbox.DashFolderInfo) {
                com.milarix.launcherframework.dashbox.DashFolderInfo info = (com.milarix.launcherframework.dashbox.DashFolderInfo) dragSession.dragInfo;
                // Reports the dashbox folder's id with code 2.
                LauncherSdk.updateFolder(UIAndroidHelper.getContext(),
                        info.getAppFolder().getId(), 2);
            }

            if (dragSession.dragInfo instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) dragSession.dragInfo;
                // Matches substrings of the intent URI in order; the first match reports its
                // action code and any other shortcut reports nothing.
                String intentUri = shortcutInfo.intent.toUri(0);

                if(intentUri.contains("com.lqlauncher.LocalTheme")) {
                    LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0, "2007", "", 0, "");
                } else if(intentUri.contains("MustInstallActivity")) {
                    LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0, "1809", "", 0, "");
                } else if(intentUri.contains("StoreMainActivity")) {
                    LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0, "1112", "", 0, "");
                }
            }
   
            // Every item on this branch is deleted and unbound, whatever the type checks above
            // found.
            LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(), itemInfo);
            itemInfo.unbind();
        } else if (toolbar.acceptsWidgetDrop(dragSession) || toolbar.isFolderIconDrag(dragSession)) {
            // 文件夹从scene中移除
            FolderInfo info = (FolderInfo) itemInfo;
            // The folder leaves the scene first, and then its row and its contents leave the
            // database.
            scene.removeFolder(info);
            
            LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(), itemInfo);
            LauncherModel.deleteFolderContentsFromDatabase(UIAndroidHelper.getContext(), info);
            
            // Online folders also drop their items stored under folderKey and are handed to
            // OnlineFolderHelper.
            if (info instanceof OnlineFolderInfo) {
            	LauncherModel.deleteFolderItemsFromDatabase(UIAndroidHelper.getContext(), info.folderKey);
            	OnlineFolderInfo folderInfo = (OnlineFolderInfo) info;
            	OnlineFolderHelper.removeFolder(null, folderInfo);
            }
        }  else if (toolbar.acceptsLqWidget(dragSession)) {
            if (dragSession.dragInfo instanceof LqWidget) {
            	LqWidget widgetInfo = (LqWidget) dragSession.dragInfo;
            	
            	// Drops the cached widget info, resets the nature effect preference to -1 and
            	// tells LauncherSdk the widget id is gone; widget id 10007 also clears
            	// SearchPluginMain.
            	WidgetManager.getInstance().removeCachedWidgetInfo(widgetInfo.widgetId);
                LauncherConfigPrefs.setNatureEffectId(UIAndroidHelper.getActivityContext(), -1);
                LauncherSdk.handleWidgetRemoved(UIAndroidHelper.getActivityContext(),
                        widgetInfo.widgetId);

                if (widgetInfo.widgetId == 10007) {
                    SearchPluginMain.clear();
                }
            }
            
            // The database delete and disposal of the original node run even when the drag info is
            // not an LqWidget.
            LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(), itemInfo);

            dragSession.originalNode.dispose();
        } else if (toolbar.acceptsFolderDrag(dragSession)) {
            // Only an AppWidgetTouchNode original is handled; any other original makes this branch
            // do nothing.
            if (dragSession.originalNode instanceof AppWidgetTouchNode) {
            	scene.getWorkspaceView().getWorkspace().removeWidgetView((AppWidgetTouchNode) dragSession.originalNode, (LauncherWidgetInfo) itemInfo);
            	LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(), itemInfo);
            	
            	final LauncherWidgetInfo launcherAppWidgetInfo = (LauncherWidgetInfo) itemInfo;
            	final Launcher launcher = (Launcher) UIAndroidHelper.getActivityContext();
            	final LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();
            	if (appWidgetHost != null) {
            		// deleteAppWidgetId runs on its own thread rather than the one handling the
            		// drop. Without a widget host the id is not released, but the view is still
            		// disposed.
            		Thread thread = new Thread("deleteAppWidgetId") {
            			@Override
            			public void run() {
            				appWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
            			}
            		};
            		thread.start();
            	}                
            	dragSession.originalNode.dispose();
            }
        }
    }

    /**
     * Each outcome of the delete request reports to LauncherSdk, but only onConfirm deletes
     * anything.
     */
    private class GameFolderCallback implements Launcher.FolderDeleteListener {

        @Override
        public void onConfirm(final GameFolderInfo info) {
        	// The database deletes run on the callback's thread, while removing the folder from
        	// the scene and refreshing are posted to the Gdx thread.
        	LauncherModel.deleteItemFromDatabase(UIAndroidHelper.getContext(), info);
            LauncherModel.deleteFolderContentsFromDatabase(UIAndroidHelper.getContext(), info);
            
            UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                @Override
                public void run() {
                    scene.removeFolder(info);
                    // Requires the workspace view to be a LiveHomeScreen, or the cast throws.
                    LiveHomeScreen homeScreen = (LiveHomeScreen)scene.getWorkspaceView();
                    homeScreen.refresh();
                }
            });
        }

        @Override
        public void onCancel(GameFolderInfo info) {
            // Cancel, close and dismiss report codes 22, 23 and 24 and leave the folder in place.
            LauncherSdk.updateFolder(scene.getActivity(), info.folderKey,
                    22);
        }

        @Override
        public void onClose(GameFolderInfo info) {
            LauncherSdk.updateFolder(scene.getActivity(), info.folderKey,
                    23);
        }

        @Override
        public void onDismiss(GameFolderInfo info) {
            LauncherSdk.updateFolder(scene.getActivity(), info.folderKey,
                    24);
        }
        
    }
}
