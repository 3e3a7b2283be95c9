/*
 * Runs the home-screen pages for the live main scene: it lays out the cell grid from a theme
 * config, builds item views for shortcuts, folders and widgets, and places items dropped from the
 * drawer or added from code. Each page can carry a named backboard panel and, on the current page,
 * a cloned grid of plus sprites; these are created when page spacing is widened and removed when
 * it returns to zero. hideFolderPreview and refreshLayoutState toggle a shrunken mode through the
 * expanded flag and savedAnchorPointY. The swipe callbacks add or remove a trailing plus page that
 * turns into a real page when clicked. State changes from LiveMainScene reach onPageChanged(int),
 * which sets scrolling2 and turns touch off or on for cells on every page; dispose removes the
 * listener that the constructor registered.
 */
package com.milarix.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.android.launcher.sdk10.PendingAddAppWidgetInfo;
import com.android.launcher.sdk10.PendingAddLiveWidgetInfo;
import com.android.launcher.sdk10.PendingAddShortcutInfo;
import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.dynamicIcon.CalendarIcon;
import com.milarix.launcher.dynamicIcon.ClockIcon;
import com.milarix.launcherframework.barrelmaterial.BarrelMaterial;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.dashbox.DashFolderView;
import com.milarix.launcherframework.dashbox.DashInstallProgressView;
import com.milarix.launcherframework.dashbox.DashFolderInfo;
import com.milarix.launcherframework.dashbox.DashboxNode;
import com.milarix.launcherframework.nodes.DrawerWidgetNode;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.scene.PageIndexListener;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.utils.EffectUtils;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.ExpandableCellLayout;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.folder.V5FolderIconNoTitle;
import com.milarix.launcherframework.views.folder.game.GameFolderIcon;
import com.milarix.launcherframework.views.folder.game.GameFolderInfo;
import com.milarix.launcherframework.views.folder.online.OnlineFolderIconNoTitle;
import com.milarix.launcherframework.views.folder.online.OnlineFolderInfo;
import com.milarix.launcherframework.views.icon.common.SignUtils;
import com.milarix.launcherframework.views.icon.nqsdksign.IntentSignIcon;
import com.milarix.launcherframework.views.icon.sign.CountBadgeIcon;
import com.milarix.lqwidget.view.WeatherFullView;
import com.milarix.lqwidget.view.WeatherHSLQWidgetView;
import com.milarix.plugin.PluginMain;
import com.milarix.relatedapp.RelatedAppManager;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.barrels.BarrelAction;
import com.milarix.uiengine.barrels.BarrelSlideAction;
import com.milarix.uiengine.barrels.CrystalPageTransition;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

import java.util.ArrayList;

/**
 *
 * 文件描述：(实时工作区)
 */
public class LiveWorkspace extends Workspace2 implements PageIndexListener {
    
    /**
     * True while the workspace is in its shrunken mode; hideFolderPreview only acts when it is
     * false and refreshLayoutState only acts when it is true, so the two calls alternate.
     */
    private boolean expanded;

    /**
     * Node taken from barrelMaterial; barrelListener moves it onto the outgoing page for the
     * length of each material transition and takes it off again in onEnd.
     */
    private NinePatchSprite backboardNode;
    /**
     * Clone of backboardNode, made in onStart only when the transition has an incoming page, and
     * given the same alpha as backboardNode during updates.
     */
    private NinePatchSprite backboardCloneNode = null;
    /**
     * Panel image read from the theme config; every page backboard is a NinePatchSprite built from
     * it.
     */
    private TextureRegion panelRegion;
    /**
     * Plus image read from the theme config; when it is null no add-grid overlay is built or shown
     * on any page.
     */
    private TextureRegion editBackgroundRegion;
    /**
     * The trailing plus page, created lazily by addScreenFromPlus and reused after that; it is
     * never given a backboard add-grid, and page searches skip it through getLastPageIndex while
     * scrolling2 is true.
     */
    private CellLayout3 addScreenPage;
    private BarrelMaterial barrelMaterial;
    /**
     * Child name used to find a page's backboard; the onUpdate fade also looks it up on the
     * transition clones.
     */
    private String backboardPrefix = "backboard_prefix_";
    /**
     * Child name shared by the cached add-grid node and each clone attached to a page.
     */
    private String addBackboardName = "backboard_add";
    /**
     * Previous value passed to onPageChanged(int); its starting value is neither 3 nor 4, so the
     * first change into state 3 or 4 takes the touch-disabling branch.
     */
    private int lastState = 255;
    /**
     * Anchor Y stored before hideFolderPreview moves the anchor to 0.10; refreshLayoutState and
     * mapCellToWorld put it back.
     */
    private float savedAnchorPointY;
    /**
     * The scene narrowed to LiveMainScene, used for scene states, soft input, the drawer and icon
     * bounds.
     */
    private LiveMainScene mainScene;

    /**
     * Last known back-buffer size, first read in the constructor and then updated by
     * onSizeChanged, which compares the stored height with the new one.
     */
    private int screenWidth2;
    private int screenHeight3;

    /**
     * Component-name lists from SignUtils, loaded once in the constructor; createSignIcon picks
     * the badge kind by which list holds the component string.
     */
    private ArrayList<String> signNames1;
    private ArrayList<String> signNames2;
    private ArrayList<String> nqSdkSignNames;
    
    /**
     * Calls the base constructor first, so the base constructor runs before the scene type is
     * checked; any scene that is not a LiveMainScene then makes construction fail with a
     * RuntimeException.
     */
    public LiveWorkspace(LauncherScene scene) {
        super(scene);
        
        barrelMaterial = new BarrelMaterial();
        backboardNode = barrelMaterial.getNode();
        if (!(scene instanceof LiveMainScene)) {
            throw new RuntimeException("LiveWorkspace must be in LiveMainScene");
        }
        
        // Seeds the size that onSizeChanged compares against, so the first resize has a baseline.
        screenWidth2 = Gdx.graphics.getBackBufferWidth();
        screenHeight3 = Gdx.graphics.getBackBufferHeight();
        
        mainScene = (LiveMainScene)scene;
        // Registers for scene state changes that arrive in onPageChanged(int); dispose removes the
        // same listener.
        mainScene.addSceneListener((PageIndexListener) this);

        SignUtils iconSignViewUtils = SignUtils.getInstance(scene.getActivity());
        signNames1 = iconSignViewUtils.getSignComponents1();
        signNames2 = iconSignViewUtils.getSignComponents2();
        nqSdkSignNames = iconSignViewUtils.getSignComponents3();
    }

    // effects list resource for this workspace
    @Override
    protected int computeLayoutId() {
        // The array resource named here is the layoutId that setEffect loads effect ids from when
        // it builds the random list.
        return lf.launcher.R.array.live_workspace_effects_preference;
    }

    /**
     * Reads the default effect index from an integer resource instead of keeping it in code.
     */
    @Override
    protected int computeEffectsPosition() {
        return UIAndroidHelper.getContext().getResources().getInteger(lf.launcher.R.integer.live_workspace_default_effect_id);
    }

    /**
     * hit test with the point converted to world space
     */
    @Override
    public InputView hitSelf(float x, float y, boolean touchable) {
        // Copies the point into a scratch array because convertToWorldSpace rewrites the array in
        // place; the base hit test then receives world coordinates.
        float[] xy = new float[]{x,y};
        this.convertToWorldSpace(xy);

        return super.hitSelf(xy[0], xy[1], touchable);
    }
   
    /**
     * reads workspace layout settings from live_workspace.xml
     */
    @Override
    public void initWorkspace() {
        // Any exception while reading the config, including a missing required attribute, is
        // printed and swallowed, so the fields set after the failing step keep their earlier
        // values.
        try {
            String config = "live_workspace.xml";
            XmlReader.Element root = ThemeResourceLoader.loadConfig(config);
            // Uses the system display metrics for dip conversion, so a cell_width of 80 on a
            // density 2.0 display becomes 160 pixels.
            final Resources r =  Resources.getSystem();
            String atlasFile = root.getAttribute("atlas", null);
            String hoverLeft = root.getAttribute("page_left_hover", null);
            String hoverRight = root.getAttribute("page_right_hover", null);
            // Hover regions are set only when the atlas and both hover names are present; the
            // later panel and plus lookups still use atlasFile even if it was null.
            if (atlasFile != null && hoverLeft != null && hoverRight != null) {
                setHoverRegions(TextureAtlasCache.getRegion(atlasFile, hoverLeft), TextureAtlasCache.getRegion(atlasFile, hoverRight));
            }
            // getAttribute without a default throws in libGDX XmlReader when the attribute is
            // missing, which sends control to the catch block with panelRegion unset.
            String panelNormal = root.getAttribute("panel_normal");
            panelRegion = TextureAtlasCache.getRegion(atlasFile, panelNormal);

            String editBackgroundPlusRegion = root.getAttribute("edit_background_plus");
            editBackgroundRegion = TextureAtlasCache.getRegion(atlasFile, editBackgroundPlusRegion);

            // Keeps the inherited span counts when the config does not name cell_x or cell_y.
            maxSpanX = root.getIntAttribute("cell_x", maxSpanX);
            maxSpanY = root.getIntAttribute("cell_y", maxSpanY);
            // -1 marks a missing cell size, so an explicit size from the config overrides the
            // inherited cellWidth and cellHeight only when present.
            float tempCellWidth = root.getFloatAttribute("cell_width", -1.0f);
            if (tempCellWidth != -1.0f) {
                cellWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tempCellWidth, r.getDisplayMetrics());
            }
            float tempCellHeight = root.getFloatAttribute("cell_height", -1.0f);
            if (tempCellHeight != -1.0f) {
                cellHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tempCellHeight, r.getDisplayMetrics());
            }
            // get cell information from resources file
            float ratio = root.getFloatAttribute("ratio", 1.0f);
            // The grid area is the full screen width and the cell area height minus the top and
            // bottom bars.
            float totalWidth = screenWidth;
            float totalHeight = cellAreaHeight - topBarHeight - bottomBarHeight;
            // calculate cell width height
            if (maxSpanX != -1 && maxSpanY != -1) {
                cellSpec = GridUtils.createFixedGridAttributes(ratio, totalWidth, totalHeight, maxSpanX, maxSpanY, cellWidth, cellHeight);
            } else {
                cellSpec = GridUtils.createGridAttributes(ratio, totalWidth, totalHeight, cellWidth, cellHeight);
                maxSpanX = cellSpec.cellCountX;
                maxSpanY = cellSpec.cellCountY;
            }
            
            // Stores the final counts as defaults so code reading LauncherConfigPrefs sees the
            // same grid this workspace uses.
            LauncherConfigPrefs.setDefaultCellCountX(UIAndroidHelper.getContext(), maxSpanX);
            LauncherConfigPrefs.setDefaultCellCountY(UIAndroidHelper.getContext(), maxSpanY);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * When the base class accepts the scroll-area entry, moves the page decorations to the page
     * about to gain focus: direction 0 targets the previous page and direction 1 the next, and
     * nothing moves at either end of the page list.
     */
    @Override
    public boolean onEnterScrollArea(float velocityX, float velocityY, int direction) {
        boolean result = super.onEnterScrollArea(velocityX, velocityY, direction);
        if(result) {
            if (direction == 0 && currentPage > 0) {
                int focusIndex = currentPage - 1;
                // hideBackboardOn keeps the panel on the page being left but removes its add-grid;
                // showBackboardOn adds both to the neighbour.
                hideBackboardOn(currentPage);
                showBackboardOn(focusIndex);
            } else if (direction == 1 && currentPage < getPageCount() - 1) {
                int focusIndex = currentPage + 1;
                hideBackboardOn(currentPage);
                showBackboardOn(focusIndex);
            }
        }
        return result;
    }

    @Override
    public boolean onExitScrollArea() {
        // After leaving the scroll area, refreshBackboards puts the add-grid back on the current
        // page only and takes it off every other page.
        boolean result = super.onExitScrollArea();
        if (result) {
            refreshBackboards();
        }
        return result;
    }
    
    /**
     * Hides the soft keyboard, redraws backboards only while pages are spread apart, asks
     * RelatedAppManager to show with no delay, then broadcasts the appWidgetUpdate action on every
     * page change.
     */
    @Override
    public void onPageChanged(PageControl pagedView, int pageIndex) {
        super.onPageChanged(pagedView, pageIndex);
        mainScene.hideSoftInput();

        // Page spacing above zero means the spread-out mode in which backboards are shown; at zero
        // spacing the backboards are left as they are.
        if (super.getPageSpacing() > 0f) {
            refreshBackboards();

        }
        
        RelatedAppManager mgr = RelatedAppManager.getInstance();
        if (mgr != null) {
            mgr.showDelayed(0);
        }
        Context context= UIAndroidHelper.getContext();
        Intent intent = new Intent("com.nq.live.appWidgetUpdate");
        context.sendBroadcast(intent);
    }

    /**
     * Overrides the base handling with an empty body, so a long press on empty space does nothing
     * here.
     */
    @Override
    protected void onBlankLongPress() {
    }

    
    /**
     * A request to go left from the first page, or the start of one, opens the drawer instead of
     * scrolling.
     */
    @Override
    protected void onPageLeftRequestedOrStart() {
        mainScene.enterDrawer();
    }
    
    @Override
    public FolderIcon createFolderView(FolderInfo info) {
        // Folder icon and folder layout come from the two named theme XML files; the drag layer is
        // set so the icon can take part in drags.
        FolderIcon typedFolderIcon = FolderIcon.createFolderIcon(scene,
                "kk_foldericon.xml", "live_folder.xml", 
                info, scene.getScreenWidth(), scene.getScreenHeight(), scene.getIconBounds(), scene.getTextBounds(), scene.getWidgetFactory());
        typedFolderIcon.setDragLayer(dragLayer);
        return typedFolderIcon;
    }
    
    
    
    @Override
    protected FolderIcon addFolder(FolderInfo info, int screen, int cellX, int cellY) {
      FolderIcon newFolder = null;
      // Game folders are built through createSpecialFolderView with their own XML files; any other
      // folder uses the regular folder view, and both are placed at one cell.
      if (info instanceof GameFolderInfo) {
          GameFolderInfo gameInfo = (GameFolderInfo) info;
          newFolder = createSpecialFolderView(gameInfo);
      } else {
          newFolder = createFolderView(info);
      }
      // Folder icon sized like application icon
      addInScreen(newFolder, screen, cellX, cellY, 1, 1);
      
      return newFolder;
  }

    @Override
    public FolderIcon createOnlineFolderView(FolderInfo info) {
        // Same construction as createFolderView but with the online folder XML files.
        FolderIcon folderIcon = FolderIcon.createFolderIcon(scene, "kk_foldericon_online.xml", "live_online_folder.xml", info, scene.getScreenWidth(), scene.getScreenHeight(), scene.getIconBounds(), scene.getTextBounds(), scene.getWidgetFactory());
        folderIcon.setDragLayer(dragLayer);
        // Gives an online folder info a link back to its icon.
        if (info instanceof OnlineFolderInfo) {
            ((OnlineFolderInfo) info).setFolderIcon(folderIcon);
        }
        return folderIcon;
    }

    @Override
    public FolderIcon createSpecialFolderView(FolderInfo iteminfo) {
        // Returns null for any info that is not a GameFolderInfo, so callers must pass a game
        // folder.
        FolderIcon folderIcon = null;
        if (iteminfo instanceof GameFolderInfo) {
            GameFolderInfo info = (GameFolderInfo) iteminfo;
            folderIcon = FolderIcon.createFolderIcon(scene, "game_foldericon.xml", "game_folder.xml", info, scene.getScreenWidth(), scene.getScreenHeight(), scene.getIconBounds(), scene.getTextBounds(), scene.getWidgetFactory());
            folderIcon.setDragLayer(dragLayer);
        }
        return folderIcon;
    }

    /**
     * 获取图标 VIEW，依次尝试动态图标、dash 图标、徽章图标和普通图标
     */
    @Override
    public CellItem createItemView(ShortcutInfo iteminfo) {
        // The result becomes a CellItem once item info is set.
        LauncherItemView itemView = null;
        String compName = LauncherUtils.intentToString(iteminfo.intent);
        ComponentName cn = iteminfo.getComponentName();
        // Prefers the ComponentName string, which has the form ComponentInfo{package/class}, over
        // the intent string; the badge lists and dynamic icon names are compared against this
        // value.
        if (cn != null) {
             compName = cn.toString();
        }
        // A dynamic icon already has its item info set inside createDynamicIcon, so the block
        // below, which sets it again, runs only for other icons.
        itemView = createDynamicIcon(iteminfo, compName);
        
        // The icon image is looked up by the component string with the item title appended as a
        // suffix.
        if (itemView == null) {
            String domain = iteminfo.title.toString();
            String iconName = LauncherUtils.appendSuffix(compName, domain);
            TextureRegion icon = null;
            icon = ResourceAtlases.loadRegion(iconName);
            // Both checks run, so an info that is both a DashboxNode and a DashFolderInfo ends up
            // with the dash folder view.
            if (iteminfo instanceof DashboxNode) {
                itemView = createDashIcon(icon);
            }
            if (iteminfo instanceof DashFolderInfo) {
                itemView = createDashBoxIcon(icon);
            }
            // A badge icon is tried only when no dash view was made, and a plain AppIconView is
            // the last fallback.
            if (itemView == null) {
                itemView = createSignIcon(icon, compName);
            }
            if (itemView == null) {
                itemView = new AppIconView(icon);
            }
            itemView.setItemInfo(iteminfo);
        }
        return itemView;
    }
    
    /**
     * Returns a badge view whose kind follows the first list that holds compName (1 and 2 give a
     * CountBadgeIcon, 3 an IntentSignIcon), or null when the scene is missing or no list holds it.
     */
    private AppIconView createSignIcon(TextureRegion icon , String compName) {
        AppIconView returnView = null;
        if (scene != null) {
            if (signNames1.contains(compName)) {
                returnView = new CountBadgeIcon(icon, scene, 1);
            } else if (signNames2.contains(compName)) {
                returnView = new CountBadgeIcon(icon, scene, 2);
            } else if (nqSdkSignNames.contains(compName)) {
                returnView = new IntentSignIcon(icon, scene, 3);
            }
        }
        return returnView;
    }
    
    /**
     * dash icon
     * @param icon
     * @return
     */
    private DashInstallProgressView createDashIcon(TextureRegion icon) {
        DashInstallProgressView dashIcon = new DashInstallProgressView(scene, icon);
        return dashIcon;
    }
    
    
    
    /**
     * dash box view
     * @param icon
     * @return
     */
    private DashFolderView createDashBoxIcon(TextureRegion icon) {
        DashFolderView dashBoxIcon = new DashFolderView(scene, icon);
        return dashBoxIcon;
    }
    
    /**
     *setting switch effect 
     */
    @Override
    public void setEffect(int effectIndex) {
        // For the random effect (-1), builds the list of candidate ids once, on the first call
        // where none is set, from the non-negative ids in the effects array.
        if (effectIndex == -1 && getRandomEffects() == null) {
            ArrayList<Integer> listIndex = new ArrayList<Integer>();
            ArrayList<EffectUtils.EffectModel> listEffects = EffectUtils.loadEffects(UIAndroidHelper.getContext(), layoutId);
            for (EffectUtils.EffectModel model : listEffects) {
                int value = model.getId();
                if (value >= 0) {
                    listIndex.add(value);
                }
            }
            setRandomEffects(listIndex);
        }
        
        // The base class sets up the transition for the chosen effect; the barrel listener is
        // added to that transition afterwards.
        super.setEffect(effectIndex);
        
        // Adds the listener that moves backboardNode during material transitions.
        transition.addListener(barrelListener);
    }
    
    /**
     * Shrinks the workspace into its spread-out mode: backboards on every page, anchor at 0.10,
     * spacing of width/32, and a 0.2 second scale to 0.75.
     */
    @Override
    public void hideFolderPreview() {
        // clearFolderFocus is true only while not expanded, so a second call before
        // refreshLayoutState does nothing.
        if (clearFolderFocus()) {
            showAllBackboards();
            
            // The anchor is saved before the change so refreshLayoutState and mapCellToWorld can
            // restore it.
            savedAnchorPointY = getAnchorPointY();
            this.setAnchorPointY(0.10f);
            // Integer division of the screen width, so a width of 1080 gives a spacing of 33.
            super.setPageSpacing(Gdx.graphics.getWidth() / 32);

            // Re-applies the current page so page positions reflect the new spacing and anchor.
            setCurrentPage(currentPage);
            
            // Running actions are stopped first so an earlier scale-back cannot override this one.
            ScaleTo scaleToAction = ScaleTo.scaleTo(0.2f, 0.75f, 0.75f);
            stopAllActions();
            runAction(scaleToAction);

            this.expanded = true;
        }
    }
    
    /**
     * Reverses hideFolderPreview when expanded: ends any swipe, sets spacing to zero, removes all
     * backboards and scales back to 1.0 over 0.2 seconds, restoring the saved anchor only once the
     * scale ends.
     */
    public void refreshLayoutState() {
        if(resetDropState()) {
            // A transition still running would keep its own page positions, so it is finished
            // before the spacing changes.
            if (!isTransitionIdle()) {
                this.finishSwipe();
            }
            
            // The anchor stays at 0.10 during the scale-back so the workspace grows about the same
            // point it shrank toward.
            super.setPageSpacing(0f);
            this.setAnchorPointY(0.10f);
            
            setCurrentPage(currentPage);
            
            // Zero spacing leaves no gaps between pages, so the panels and add-grids are removed.
            this.refreshBackboardsOnce();
            
            ScaleTo scaleToActionBack = ScaleTo.scaleTo(0.2f, 1.0f);
            // When the scale ends the saved anchor is restored and the current page re-applied,
            // since the anchor change moves the page.
            scaleToActionBack.addListener(new Action.NoOpActionListener() {

                @Override
                public void onActionStop(Action action) {
                    setAnchorPointY(savedAnchorPointY);
                    setCurrentPage(currentPage);
                }
            });
            
            stopAllActions();
            runAction(scaleToActionBack);
            
            this.expanded = false;
        }
    }

    /**
     * In state 3 or 4 a tap calls onKeyBackUp of the current scene instead.
     * 
     * @return if tap is allowed in contents area
     */
    @Override
    protected boolean isTapAllowed() {
        boolean result = true;
        if (mainScene.getSceneState() == 3 ||
            mainScene.getSceneState() == 4){
                mainScene.onKeyBackUp();
                result = false;
        }
        
        return result;
    }

    /**
     * @return if long-press is allowed in contents area
     */
    @Override
    protected boolean isLongPressAllowed() {
        if (mainScene.getSceneState() == 3 ||
            mainScene.getSceneState() == 4) {
            return false;
        }
        return true;
    }
    
    /**
     * Converts a cell point as if the workspace were at scale 1 with its saved anchor, so points
     * come out the same while shrunk; the real scale and anchor are restored before returning.
     */
    @Override
    protected float[] mapCellToWorld(CellLayout3 cellLayout, float[] xy) {
	    
        float oldScaleX = this.getScaleX();
        float oldScaleY = this.getScaleY();
        float oldAnchorPointY = this.getAnchorPointY();
        this.setScale(1.0f, 1.0f);
        // savedAnchorPointY is set only in hideFolderPreview, so before the first shrink this
        // applies its starting value.
        this.setAnchorPointY(savedAnchorPointY);
        
        cellLayout.convertToWorldSpace(xy);
        
        this.setAnchorPointY(oldAnchorPointY);
        this.setScale(oldScaleX, oldScaleY);
        
        // The caller's array is rewritten in place and also returned.
        return xy;
    }

    /**
     * True while expanded; refreshLayoutState only scales back when this returns true.
     */
    public boolean resetDropState() {
        return expanded;
    }

    /**
     * True while not expanded; hideFolderPreview only shrinks when this returns true.
     */
    public boolean clearFolderFocus() {
         return !expanded;
    }

    /**
     * This function is used to accept the dropped item from drawer
     * 
     * @param xy is the coordinate where the dragged item obtained
     * @param info dragged item entry
     * @param cellLayout layout which contains the dragged entry
     * @param insertAtFirst indicates whether the added item should be placed at first
     */
    @Override
    public void onDropExternal(int[] xy, Object info, ExpandableCellLayout cellLayout,
            boolean insertAtFirst, DragSession dragSession) {
        
        // Spans start from the dropped item, but dragCellInfo wins when set.
        PendingItemInfo pendingInfo = (PendingItemInfo) info;
        int spanX = pendingInfo.spanX;
        int spanY = pendingInfo.spanY;
        
        if (dragCellInfo != null) {
            spanX = dragCellInfo.spanX;
            spanY = dragCellInfo.spanY;
        }
        
        // get the index of page which contains dropped item
        int screen = indexOfChild(cellLayout);
        
        // Scrolls to the page being dropped on if it is not the current page.
        if (screen != currentPage) {
            scrollToPage(screen);
        }
        
        // Stays true unless a shortcut drop lands close enough to make or join a folder, in which
        // case the reorder below is skipped.
        boolean findNearestVacantCell = true;

        // Widget-style drops are finished by Launcher methods, which are not given a view; other
        // drops build a view here.
        if (info instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo widgetInfo = (PendingAddWidgetInfo) info;
            // Only item type 1 is checked for folder creation or adding to a folder.
            if (widgetInfo.itemType == 1) {
                targetCell = this.findNearestArea(xy[0], xy[1], spanX, spanY, cellLayout, targetCell);

                // Distance from the drag position to the chosen cell, which the folder checks
                // compare against their own thresholds.
                float minDistance = cellLayout.getDistanceFromCell(dragPosition[0], dragPosition[1], targetCell);

                // The final true is passed as the fourth argument only to the folder-creation
                // check.
                if(willCreateUserFolder(dragSession, cellLayout, targetCell, minDistance,
                        true) || willAddToExistingFolder(dragSession, cellLayout, targetCell, minDistance)) {
                    findNearestVacantCell = false;
                }
            }
            
            // This is used to find the nearest empty location, the data are from drag information
            PendingItemInfo item = (PendingItemInfo) dragSession.dragInfo;
            // The reorder may shrink the item down to its minimum spans to make room, and the
            // spans it settles on are written back to the drag info.
            if (findNearestVacantCell) {
                int minSpanX = item.spanX;
                int minSpanY = item.spanY;
                // Minimum spans are used only when both are positive; otherwise the item's own
                // spans are the minimum.
                if (item.minSpanX > 0 && item.minSpanY > 0) {
                    minSpanX = item.minSpanX;
                    minSpanY = item.minSpanY;
                }
                int[] resultSpan = new int[2];

                // The result cell replaces targetCell and resultSpan gets the spans that fit.
                targetCell = cellLayout.performReorder((int) dragPosition[0], (int) dragPosition[1],
                        minSpanX, minSpanY, pendingInfo.spanX, pendingInfo.spanY, null,
                        targetCell,
                        resultSpan,
                        2
                        );

                // The widget size passed to the Launcher below comes from these updated spans.
                item.spanX = resultSpan[0];
                item.spanY = resultSpan[1];
            }

            // Each branch checks for a null Launcher and then adds nothing.
            Launcher launcher = (Launcher) UIAndroidHelper.getActivityContext();
            // Type 1 goes to processShortcutFromDrop, type 4 and type 8 go to the two widget
            // methods with the size the reorder chose, and any other type throws.
            switch (widgetInfo.itemType) {
            case 1:
                if (launcher != null) {
                    launcher.processShortcutFromDrop(widgetInfo.componentName, -100L,
                            screen, targetCell, null);
                }
                break;
            case 4:
                int[] size = new int[2];
                size[0] = item.spanX;
                size[1] = item.spanY;
                if (launcher != null) {
                    launcher.addAppWidgetFromDrop((PendingAddAppWidgetInfo) widgetInfo, -100L, screen, targetCell, size, null);
                }
                break;
            case 8:
                int[] size1 = new int[2];
                size1[0] = item.spanX;
                size1[1] = item.spanY;
                if (launcher != null) {
                launcher.addLiveWidgetFromDrop((PendingAddLiveWidgetInfo) widgetInfo, -100L, screen, targetCell, size1, null);
                }
                break;
            default:
                // An unknown widget item type aborts the drop with an IllegalStateException.
                throw new IllegalStateException("Unknown item type: " + widgetInfo.itemType);
            }
        } else {
            // 生成要添加的控件view
            CellItem view = null;
            // Item types 0 and 1 become shortcut views, 2 a folder, 1010 an online folder and 1020
            // a game folder; anything else throws.
            switch (pendingInfo.itemType) {
            case 0:
            case 1:
                // Every listed container case turns an AppInfo into a new ShortcutInfo in the same
                // way; an info that matches none of them is passed on as it is and must already be
                // a ShortcutInfo.
                if (pendingInfo.container == -1L &&
                        pendingInfo instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) pendingInfo;
                    pendingInfo = new ShortcutInfo(appInfo);
                } else if (pendingInfo.container == -101L &&
                        pendingInfo instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) pendingInfo;
                    pendingInfo = new ShortcutInfo(appInfo);
                } else if (pendingInfo.container == -200L &&
                        pendingInfo instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) pendingInfo;
                    pendingInfo = new ShortcutInfo(appInfo);
                } else if (pendingInfo.container > 0
                        && pendingInfo instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) pendingInfo;
                    pendingInfo = new ShortcutInfo(appInfo);
                } else if(LauncherSettings.Favorites.isSpecialContainer(pendingInfo.container) && pendingInfo instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) pendingInfo;
                    pendingInfo = new ShortcutInfo(appInfo);
                }
                view = createItemView((ShortcutInfo) pendingInfo);
                break;
            case 2: 
                // When the drag view is a V5FolderIconNoTitle, that icon and its folder's contents
                // are removed from the info before a view is built.
                FolderInfo userFolderInfo = (FolderInfo) pendingInfo;
                if(dragSession.dragView instanceof V5FolderIconNoTitle){
                    V5FolderIconNoTitle icon = (V5FolderIconNoTitle) dragSession.dragView;
                    userFolderInfo.removeItems(icon);
                    userFolderInfo.removeItems(icon.getFolderInfo().getContents());
                } else {
                    // With container -200 a copy of the folder info is used instead of the dragged
                    // object.
                    if (pendingInfo.container == -200L){
                        userFolderInfo = new FolderInfo(userFolderInfo);
                    }
                }
                pendingInfo = userFolderInfo;
                view = createFolderView(userFolderInfo);
                break;
            case 1010: 
                // Online folders get the same cleanup when dragged from an
                // OnlineFolderIconNoTitle.
                OnlineFolderInfo onlineFolderInfo = (OnlineFolderInfo) pendingInfo;
                
                if(dragSession.dragView instanceof OnlineFolderIconNoTitle){
                    OnlineFolderIconNoTitle icon = (OnlineFolderIconNoTitle) dragSession.dragView;
                    onlineFolderInfo.removeItems(icon);
                    onlineFolderInfo.removeItems(icon.getFolderInfo().getContents());
                }
                pendingInfo = onlineFolderInfo;
                view = createOnlineFolderView(onlineFolderInfo);
                break;
            case 1020: 
                // Game folders get the same cleanup as user folders and are built through
                // createSpecialFolderView.
                GameFolderInfo gameFolderInfo = (GameFolderInfo) pendingInfo;
                
                if(dragSession.dragView instanceof V5FolderIconNoTitle){
                    V5FolderIconNoTitle icon = (V5FolderIconNoTitle) dragSession.dragView;
                    gameFolderInfo.removeItems(icon);
                    gameFolderInfo.removeItems(icon.getFolderInfo().getContents());
                }
                pendingInfo = gameFolderInfo;
                view = createSpecialFolderView(gameFolderInfo);
                break;
            default:
                // An unknown item type aborts the drop with an IllegalStateException.
                throw new IllegalStateException("Unknown item type: " + pendingInfo.itemType);
            }
            // With a drop point, the view may merge into a folder; when either folder method
            // reports success the drop is done and nothing more is placed.
            if (xy != null) {
                targetCell = this.findNearestArea(xy[0], xy[1], spanX, spanY, cellLayout, targetCell);
                float minDistance = cellLayout.getDistanceFromCell(dragPosition[0], dragPosition[1], targetCell);
                // The second argument -100L is passed as the container for a folder created from
                // this drop.
                if (createUserFolderIfNecessary(view, -100L, 
                        cellLayout, targetCell, minDistance, true, dragSession.dragView, null)) {
                    return;
                }
                if (addToExistingFolderIfNecessary(view, cellLayout, targetCell, minDistance, dragSession,
                        true)) {
                return;
                }
            }
            // With a point the 1x1 item is reordered into the grid near the drag position; without
            // one, the first free 1x1 cell is used.
            if (xy != null) {
                targetCell = cellLayout.performReorder((int) dragPosition[0],
                        (int) dragPosition[1], 1, 1, 1, 1, null,
                        targetCell,
                        null,
                        2
                        );

            } else {
                // The result of findCellForSpan is not checked; targetCell holds whatever the
                // layout wrote.
                cellLayout.findCellForSpan(targetCell, 1, 1);
            }
            
            // Add the newly added item to the scene.
            addInScreen(view, screen, targetCell[0], targetCell[1], pendingInfo.spanX, pendingInfo.spanY);
            // Folder views are registered in the scene-wide map by item id.
            if (view instanceof FolderIcon) {
                LauncherScene.folderInfosById.put(pendingInfo.id, (FolderInfo) pendingInfo);
            }
            // Portrait and landscape cell fields are set to the same target cell.
            view.landscapeX = view.cellX = targetCell[0];
            view.landscapeY = view.cellY = targetCell[1];
            view.hSpan = pendingInfo.spanX;
            view.vSpan = pendingInfo.spanY;
            view.setLayoutEnabled(true);
            // The view tag packs the container, screen, cell and spans into one value.
            view.setTag(LauncherModel.packCoordinates(-100L, screen,
                    targetCell[0], targetCell[1], pendingInfo.spanX, pendingInfo.spanY));
            // Lets the layout take the new child as a drop.
            cellLayout.onDropChild((Node) view);
            
            // Animations
            Runnable onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    dragSession.deferDragViewCleanup = false;
                }
            };
            // Drag view cleanup waits until the drop animation calls the runnable above, which
            // clears this flag.
            dragSession.deferDragViewCleanup = true;
            // The animation and finishDrag only run when the session has a drag source.
            if (dragSession.dragSource != null) {
            animateViewIntoPosition(dragSession.dragView, view, onCompleteRunnable);
                this.finishDrag();
            }
        }
    }
    
    /**
     * Scene state callback: scrolling2 is true exactly in states 3 and 4, and touch on every
     * page's cells is turned off on entering those states and back on otherwise.
     */
    @Override
    public void onPageChanged(int page) {
        if (page != 4 && page != 3) {
            scrolling2 = false;
        } else {
            scrolling2 = true;
        }
        // Only a change from outside 3 and 4 to 3 or 4 disables touch; staying inside or outside
        // them takes the else-if branch.
        if (lastState != 4 && lastState != 3
                && (page == 4 || page == 3)) {
            // 进入状态 3 或 4 时，禁止主工作区中 Cell 的点击响应。
            int pageCount = getPageCount();
            for (int i = 0; i < pageCount; i++) {
                Node pageBox = getPage(i);
                ArrayList<Node> children = pageBox.getChildren();
                for (Node child : children) {
                    if (child instanceof InputView) {
                        InputView uiView = (InputView) child;
                        uiView.disableTouch();
                    }
                }
            }

        } else if (!scrolling2 || lastState == 4 || lastState == 3) {
            // 恢复主工作区中 Cell 的点击响应。
            int pageCount = getPageCount();
            for (int i = 0; i < pageCount; i++) {
                Node pageBox = getPage(i);
                ArrayList<Node> children = pageBox.getChildren();
                for (Node child : children) {
                    if (child instanceof InputView) {
                        InputView uiView = (InputView) child;
                        uiView.enableTouch();
                    }
                }
            }

        }
        // Remembered so the next call can tell an entry into 3 or 4 from a change within them.
        lastState = page;
    }
    
    /**
     * Returns {page, cellX, cellY} for a free 1x1 cell, searching the default page and then later
     * pages, adding a page when none is free, and returning null at the page limit or when the new
     * page also has no room.
     */
    public int[] findEmptyCell() {
        
        int[] targetXY = new int[3];
        int defaultPage = getDefaultPage();
        // Pages before the default page are not searched.
        boolean findFreeCell = findFreeCell(defaultPage, targetXY);
        if(!findFreeCell){
            // findFreeCell writes into targetXY only on success, so the array returned always
            // belongs to the page that had room.
            for (int i = defaultPage + 1; i < getPageCount(); i++) {
                findFreeCell = findFreeCell(i, targetXY);
                if (findFreeCell) {
                    return targetXY;
                }
                
            }
            if (!findFreeCell) {
                // At the limit no page may be added, so the search fails.
                if (getPageCount() == screenLimit) {
                    return null;
                }
                // In states 3 and 4 the new page is inserted before the plus page; otherwise it is
                // appended.
                if (scrolling2) {
                    addScreenPageIfNeeded();
                } else {
                    addNewPage2();
                }
                // getLastPageIndex skips the plus page in states 3 and 4, so this reads the page
                // just added.
                int lastPageIndex = getLastPageIndex();
                findFreeCell = findFreeCell(lastPageIndex, targetXY);
                if (findFreeCell) {
                    return targetXY;
                }
            }
            return null;
            
        } else {
            return targetXY;
        }
        
    }

    /**
     * Walks each page column by column and removes every GameFolderIcon found; it stops after
     * finishing the first column that had one, so only matches in that column are removed.
     */
    public void isInTouchRegion() {
        boolean find = false;
        // Pages are cast to CellLayout3, so every page must be one.
        for (int index = 0; index < getPageCount(); index++) {
            CellLayout3 p = (CellLayout3) getPage(index);
            int w = p.getCountX();
            for (int i = 0; i < w; i++) {
                int h = p.getCountY();
                for (int j = 0; j < h; j++) {
                    CellItem view = p.getCellAt(i, j);
                    if (view instanceof GameFolderIcon) {
                        p.removeCell(view);
                        find = true;
                    }
                }
                // This break is outside the row loop, so the rest of the current column is still
                // scanned.
                if (find) {
                    break;
                }
            }
            if (find) {
                break;
            }
        }
    }
    
    /**
     * In states 3 and 4 the plus page sits last, so the last content page is one before it.
     */
    private int getLastPageIndex() {
        int lastPageIndex = pages.size() - 1;
        if (scrolling2) {
            lastPageIndex = pages.size() - 2;
        }
        return lastPageIndex;
    }
    
    /**
     * Appends a fresh page with the shared gesture listener, asks the model to refresh, and
     * updates the page count and page listeners.
     */
    private void addNewPage2() {
        CellLayout3 newP = createCellLayout();
        newP.setOnGestureListener(gestureListener);
        addPage(newP);
        refreshLauncherWorkspace();
        int count = getPageCount();
        setPageCount(count);

        onPagesChanged();
    }
    
    /**
     * Fills targetXY as {page, cellX, cellY} when the page has a free 1x1 cell; a missing page or
     * a full page returns false and leaves targetXY unchanged.
     */
    private boolean findFreeCell(int page, int[] targetXY) {
        CellLayout3 cellLayout = (CellLayout3) getPage(page);
        if (cellLayout == null) {
            return false;
        } else {
            int[] res = new int[2];
            boolean findFreeCell = cellLayout.findCellForSpan(res, 1, 1);
            if (findFreeCell) {
                targetXY[0] = page;
                targetXY[1] = res[0];
                targetXY[2] = res[1];
                return findFreeCell;
            }
        }
        return false;
    }
    
    /**
     * Set and cleared within the same onPageScroll call, so every call past the threshold repeats
     * its backboard work.
     */
    private boolean pageSwitch = false;
    /**
     * Mirrors whether the scene is in state 3 or 4; it changes how pages are added and which index
     * counts as the last page.
     */
    private boolean scrolling2 = false;
    /**
     * Makes removeAddScreen2 copy the page spacing to a BarrelSlideAction transition only on the
     * first swipe start.
     */
    boolean firstScroll = true;
    
    /**
     * Finishes any transition still running, then widens the page spacing through
     * removeAddScreen2.
     */
    public void onPageSwipeStart(int direct) {
        if (!isTransitionIdle()) {
            finishSwipe();
        }
        // Spacing becomes width/10, so 1080 pixels gives 108.
        removeAddScreen2();
    }

    /**
     * Direction 1 shows all backboards once progress reaches 0.35; the other direction removes
     * them once progress reaches 0.65.
     */
    public void onPageScroll(int direct, float progress) {
        if (direct == 1) {
            if (progress >= 0.35f) {
                pageSwitch = true;
            }

            if (pageSwitch) {
                showAllBackboards();
                pageSwitch = false;
            }
        } else {
            if (progress >= 0.65f) {
                pageSwitch = true;
            }

            if (pageSwitch) {
                refreshBackboardsOnce();
                pageSwitch = false;
            }
        }
    }

    /**
     * Direction 1 appends the plus page and shows backboards; the other direction closes the gaps,
     * removes the plus page and clears backboards.
     */
    public void onPageSwitch(int direct) {
        if (direct == 1) {
            addScreenFromPlus();
            showAllBackboards();
        } else {
            removeTransientViews();
            removeAddScreenAndRefresh();
            refreshBackboardsOnce();
            pageSwitch = false;
           
        }
    }
    
    /**
     * The reverse of onPageSwitch: direction 1 collapses and removes the plus page, the other
     * direction keeps backboards shown.
     */
    public void onPageRelease(int direct) {
        if (direct == 1) {
            removeTransientViews();
            removeAddScreenAndRefresh();
            refreshBackboardsOnce();
            pageSwitch = false;
        } else {
            showAllBackboards();
        }
    }

    /**
     * Adds the widget view and runs the caller's runnable; in states 3 and 4 the current page's
     * cells are then disabled again, so the new widget matches what onPageChanged(int) did to the
     * others.
     */
    @Override
    public void addAppWidget(int screen, int cellX, int cellY, LauncherWidgetInfo launcherInfo, Runnable runnable) {
        addAppWidgetView(launcherInfo, screen, cellX, cellY, launcherInfo.spanX, launcherInfo.spanY);
        if (runnable != null) {
            runnable.run();
        }
        if (scrolling2) {
            int page = this.getCurrentPage();
            Node pageBox = this.getPage(page);
            if (pageBox != null) {
                ArrayList<Node> children = pageBox.getChildren();
                for (Node child : children) {
                    if (child instanceof InputView) {
                        InputView uiView = (InputView) child;
                        uiView.disableTouch();
                    }
                }
            }
        }
    }

    /**
     * Removes the scene listener that the constructor registered, after the base class disposes.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (scene != null && scene instanceof LiveMainScene) {
            LiveMainScene liveMainScene = (LiveMainScene) scene;
            liveMainScene.removeSceneListener((PageIndexListener) this);
        }
    }

    /**
     * Makes sure every page has a panel, and keeps an add-grid only on the current page, removing
     * it elsewhere; the plus page never gets one.
     */
    private void refreshBackboards() {
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            Node child = getPage(i);
            // The panel is found by name, so it is created at most once per page.
            Node backboard = child.getChildByName(backboardPrefix);
            if (backboard == null) {
                // The nine-patch panel is sized to the page it is added to.
                backboard = new NinePatchSprite(panelRegion, 8, 8, 8, 8);
                backboard.ignoreAnchorPointForPosition(true);
                backboard.setSize(child.getWidth(), child.getHeight());
                backboard.setName(backboardPrefix);
                child.addChild(backboard, -1);
            }
            
            // Without a plus image no add-grid is added or removed.
            if (editBackgroundRegion != null) {
                Node addBg = child.getChildByName(addBackboardName);
                if (addBg != null) {
                    // Add-grids on non-current pages are removed and disposed.
                    if (i != currentPage) {
                        addBg.removeFromParent();
                        addBg.dispose();
                        addBg = null;
                    }
                }
                if (addBg == null) {
                    // Only a CellLayout3 can give cell centres for the grid, and the plus page is
                    // skipped.
                    if (i == currentPage && child instanceof CellLayout3) {
                        CellLayout3 p = (CellLayout3)child;
                        if (p != addScreenPage) {
                            // The cached grid is cloned so each page owns its own copy.
                            addBg = getAddBackgroundNode(p).clone();
                            addBg.setName(addBackboardName);
                            child.addChild(addBg, -1);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * During material transitions, moves the shared backboard onto the outgoing page and a clone
     * onto the incoming one, fades them in and out with progress, and removes both at the end.
     */
    private BarrelAction.BarrelListenerAdapter barrelListener = new BarrelAction.BarrelListenerAdapter() {

        @Override
        public void onStart(BarrelAction action) {
            // Only material transitions get a backboard; others are left alone.
            if (action.getMaterial()) {
                Node outEntry = action.getOutNode();
                Node inEntry = action.getInNode();
                
                // Names the transition nodes and backgrounds.
                outEntry.setName("out_view");
                
                // Sized to the outgoing page and centred on it with half its width and height.
                backboardNode.setZOrder(-1);
                backboardNode.setTag(-3795867);
                backboardNode.setSize(outEntry.getWidth(), outEntry.getHeight());
                backboardNode.setPosition(outEntry.getWidth()/2, outEntry.getHeight()/2);
                backboardNode.setName("in_bg");
                
                if (inEntry != null) {
                    inEntry.setName("in_view");
                    // The clone is made after the size and position are set, so it copies them.
                    backboardCloneNode = (NinePatchSprite) backboardNode.clone();
                    backboardCloneNode.setName("out_bg");
                }
                
                // Detaches the node from any previous parent before attaching it again.
                if (backboardNode.getParentNode() != null) {
                    backboardNode.removeFromParent();
                }
                outEntry.addChild(backboardNode);
                if (inEntry != null) {
                    if (backboardCloneNode.getParentNode() != null) {
                        backboardCloneNode.removeFromParent();
                    }
                    inEntry.addChild(backboardCloneNode);
                }
            }
        }
        
        // Fades the page backboards on the transition clones and sets the alpha of the moving
        // backboards.
        @Override
        public void onUpdate(BarrelAction action, float progress) {
            // On a crystal transition, each clone's panel and the outgoing add-grid get opacity
            // (0.2 - |p|) * 5 up to |p| 0.5 and (|p| - 0.8) * 5 above it: 1 at 0, 0 at 0.2 and
            // 0.8, 0.5 at 0.9, 1 at 1.
            if (action instanceof CrystalPageTransition) {

                Node inClone = ((CrystalPageTransition) action).getInClone();
                if (inClone != null) {
                    Node inBg = inClone.getChildByName(backboardPrefix);
                    if (inBg != null) {
                        if (Math.abs(progress) <= 0.5f) {
                            inBg.setOpacity((0.2f - Math.abs(progress)) * 5);
                        } else if (Math.abs(progress) > 0.5f) {
                            inBg.setOpacity((Math.abs(progress) - 0.8f) * 5);
                        }

                    }

                }

                Node outClone = ((CrystalPageTransition) action)
                        .getOutClone();
                if (outClone != null) {
                    Node outBg = outClone
                            .getChildByName(backboardPrefix);
                    if (outBg != null) {
                        if (Math.abs(progress) <= 0.5f) {
                            outBg.setOpacity((0.2f - Math.abs(progress)) * 5);
                        } else if (Math.abs(progress) > 0.5f) {
                            outBg.setOpacity((Math.abs(progress) - 0.8f) * 5);
                        }
                    }
                    // The add-grid exists only on the outgoing clone, since only the current page
                    // carries one.
                    Node addSpriteNode = outClone
                            .getChildByName(addBackboardName);
                    if (addSpriteNode != null) {
                        if (Math.abs(progress) <= 0.5f) {
                            addSpriteNode.setOpacity((0.2f - Math
                                    .abs(progress)) * 5);
                        } else if (Math.abs(progress) > 0.5f) {
                            addSpriteNode.setOpacity((Math.abs(progress) - 0.8f) * 5);
                        }
                    }
                }
            }
            // The moving backboards do the opposite of the clone panels: alpha |p| * 5 below 0.2
            // (0.1 gives 0.5), (1 - |p|) * 5 above 0.8 (0.9 gives 0.5), and 1 in between.
            if (action.getMaterial()) {
                Node inEntry = action.getInNode();
                Node outEntry = action.getOutNode();
                if (Math.abs(progress) < 0.2) {
                    Color tempColor = backboardNode.getColor();
                    tempColor.a = Math.abs(progress) * 5;
                    backboardNode.setColor(tempColor);
                    if (backboardCloneNode != null) {
                        backboardCloneNode.setColor(tempColor);
                    }
                } else if (Math.abs(progress) > 0.8) {
                    Color tempColor = backboardNode.getColor();
                    tempColor.a = (1 - Math.abs(progress)) * 5;
                    backboardNode.setColor(tempColor);
                    if (backboardCloneNode != null) {
                        backboardCloneNode.setColor(tempColor);
                    }
                } else {
                    Color tempColor = backboardNode.getColor();
                    tempColor.a = 1;
                    backboardNode.setColor(tempColor);
                    if (backboardCloneNode != null) {
                        backboardCloneNode.setColor(tempColor);
                    }
                }
            }
        }

        // Takes both moving backboards off the transition pages so the next onStart can attach
        // them again.
        @Override
        public void onEnd(BarrelAction action) {
            if (action.getMaterial()) {
                action.getOutNode().removeChild(backboardNode);
                if (action.getInNode() != null) {
                    action.getInNode().removeChild(backboardCloneNode);
                }
            }
        }
    };

    /**
     * Gives one page its panel and, if the page is a CellLayout3 other than the plus page, an
     * add-grid, whether or not it is the current page.
     */
    private void showBackboardOn(int focusIndex) {
        Node child = getPage(focusIndex);
        Node backboard = child.getChildByName(backboardPrefix);
        if (backboard == null) {
            backboard = new NinePatchSprite(panelRegion, 8, 8, 8, 8);
            backboard.ignoreAnchorPointForPosition(true);
            backboard.setSize(child.getWidth(), child.getHeight());
            backboard.setName(backboardPrefix);
            child.addChild(backboard, -1);
        }
        if (editBackgroundRegion != null) {
            Node addBg = child.getChildByName(addBackboardName);
            if (addBg == null) {
                if (child instanceof CellLayout3) {
                    CellLayout3 p = (CellLayout3)child;
                    if (p != addScreenPage) {
                        addBg = getAddBackgroundNode(p).clone();
                        addBg.setName(addBackboardName);
                        child.addChild(addBg, -1);
                    }
                }
            }
        }
    }

    /**
     * Despite removing decorations, a missing panel is still created here; only the add-grid is
     * removed and disposed.
     */
    private void hideBackboardOn(int currentPage) {
        Node child = getPage(currentPage);
        Node backboard = child.getChildByName(backboardPrefix);
        if (backboard == null) {
            backboard = new NinePatchSprite(panelRegion, 8, 8, 8, 8);
            backboard.ignoreAnchorPointForPosition(true);
            backboard.setSize(child.getWidth(), child.getHeight());
            backboard.setName(backboardPrefix);
            child.addChild(backboard, -1);
        }
        Node addBg = child.getChildByName(addBackboardName);
        if (addBg != null) {
        	addBg.removeFromParent();
            addBg.dispose();
        }
    }
    
    /**
     * Like refreshBackboards but only adds: every page gets a panel, the current page gets an
     * add-grid, and nothing is removed.
     */
    private void showAllBackboards() {
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            Node child = getPage(i);
            Node backboard = child.getChildByName(backboardPrefix);
            if (backboard == null) {
                backboard = new NinePatchSprite(panelRegion, 8, 8, 8, 8);
                backboard.ignoreAnchorPointForPosition(true);
                backboard.setSize(child.getWidth(), child.getHeight());
                backboard.setName(backboardPrefix);
                child.addChild(backboard, -1);
            }
            
            if (editBackgroundRegion != null) {
                Node addBg = child.getChildByName(addBackboardName);
                if (addBg == null) {
                    if (i == currentPage && child instanceof CellLayout3) {
                        CellLayout3 p = (CellLayout3)child;
                        if (p != addScreenPage) {
                            addBg = getAddBackgroundNode(p).clone();
                            addBg.setName(addBackboardName);
                            child.addChild(addBg, -1);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Removes and disposes every page's panel and add-grid; later calls to the show methods create
     * them again.
     */
    private void refreshBackboardsOnce() {
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            Node child = getPage(i);
            Node backboard = child.getChildByName(backboardPrefix);
            if (backboard != null) {
                backboard.removeFromParent();
                backboard.dispose();
            }
            
            Node addBg = child.getChildByName(addBackboardName);
            if (addBg != null) {
                addBg.removeFromParent();
                addBg.dispose();
            }
        }
    }
    
    /**
     * Lazily built template holding the plus sprites; pages receive clones, never this node.
     */
    private Node addBackgroundNode;
    private Node getAddBackgroundNode(CellLayout3 p) {
        
        // Callers check editBackgroundRegion first, since this returns null without it.
        if (editBackgroundRegion == null) {
            return null;
        }
        
        // Built once from the first page passed in; later calls return the same template whatever
        // page they pass.
        if(addBackgroundNode == null) {
            int[] centerCell = new int[2];
            addBackgroundNode = new Node();
            addBackgroundNode.setName(addBackboardName);
            // Loops start at 1 and stop before the count, so a 4x5 grid gets 3 * 4 = 12 sprites
            // and the first row and column get none.
            for(int col = 1; col < maxSpanX; col++) {
                for (int row = 1; row < maxSpanY; row++) {
                    Sprite addBackground = new Sprite(editBackgroundRegion);
                    p.cellToCenterPoint(col, row, centerCell);
                    // Cell centres are shifted by the layout offset so positions are relative to
                    // the page.
                    addBackground.setPosition(centerCell[0] - p.getOffsetX(), centerCell[1] - p.getOffsetY());
                    addBackgroundNode.addChild(addBackground);
                }
            }
        }
        
        return addBackgroundNode;
    }

    /**
     * Widens the page spacing to a tenth of the screen width and re-applies the current page.
     */
    private void removeAddScreen2() {      
        super.setPageSpacing(Gdx.graphics.getWidth() / 10);
        setCurrentPage(currentPage);
        if (firstScroll) {
            if (transition instanceof BarrelSlideAction) {
                transition.setSpacing(pageSpacing);
            }
            firstScroll = false;
        }
    }
    
    /**
     * Closes the gaps between pages and re-applies the current page.
     */
    public void removeTransientViews() {
        super.setPageSpacing(0f);
        setCurrentPage(currentPage);
    }
    
    /**
     * Appends the plus page when below the page limit, building it on first use with a centred
     * plus sprite from launcher.atlas that turns into a real page when clicked.
     */
    public void addScreenFromPlus() {
        if (getPageCount() < screenLimit) {
            if (addScreenPage == null) {
                String atlasFile = "launcher.atlas";
                String resFile = "plus";
                Sprite addScreen = new Sprite(TextureAtlasCache.getRegion(atlasFile, resFile));
                // Horizontally centred; vertically centred and moved down by half the top bar
                // height.
                addScreen.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2 - getTopBarHeight() / 2);
                addScreenPage = createCellLayout();
                addScreenPage.addChild(addScreen);
                // A click inserts a new page before the plus page through addScreenPageIfNeeded.
                addScreenPage.setOnClickListener(new ClickDetector() {

                    @Override
                    public void onClick(InputView view, TouchEvent clickData) {
                        addScreenPageIfNeeded();
                    }
                });
            }
          // Detaching before addPage keeps one plus page, at the end, even if it was already
          // added.
          addScreenPage.removeFromParent();
          addPage(addScreenPage);
          setCurrentPage(currentPage);
          layoutPages();
          onPagesChanged();
        }
    }
    
    /**
     * Removes the plus page if it exists, and pulls currentPage back into range: with 5 pages
     * left, a current index of 5 becomes 4.
     */
    private void removeAddScreenAndRefresh() {
        if (addScreenPage != null) {
            removePage(addScreenPage);
        }
        if (currentPage >= getPageCount()) {
            currentPage = getPageCount() - 1;
        }
        setCurrentPage(currentPage);
        layoutPages();
        onPagesChanged();
    }
    
    /**
     * Turns a click on the plus page into a new page, ending any running transition first.
     */
    private void addScreenPageIfNeeded() {
        if (!isTransitionIdle()) {
            finishSwipe();
        }
        // Below the limit the new page goes before the plus page, so the plus page stays last.
        if (getPageCount() < screenLimit && addScreenPage != null) {
            CellLayout3 newP = createCellLayout();
            newP.setOnGestureListener(gestureListener);
            // Removing and re-adding the plus page is how the new page ends up in front of it.
            removePage(addScreenPage);
            addPage(newP);
            addPage(addScreenPage);
            refreshLauncherWorkspace();

            layoutPages();
            int count = getPageCount();
            // Counts one less page so the plus page is left out of the page count.
            setPageCount(count - 1);
            // The plus page loses its add-grid and the new page gets its panel and add-grid.
            hideBackboardOn(getPageCount() - 1);
            showBackboardOn(getPageCount() - 2);
        } else if (getPageCount() == screenLimit && addScreenPage != null) {
            // At the limit the plus page is replaced by the new page and the page count stays the
            // same.
            CellLayout3 newP = createCellLayout();
            newP.setOnGestureListener(gestureListener);
            removePage(addScreenPage);
            addPage(newP);
            
            refreshLauncherWorkspace();

            layoutPages();

            int count = getPageCount();
            setPageCount(count);
            showBackboardOn(getPageCount() - 1);
        }
    }

    /**
     * Posts a model refresh to the Android UI thread; the activity context must be a Launcher.
     */
    void refreshLauncherWorkspace() {
    	final Launcher launcher = (Launcher)UIAndroidHelper.getActivityContext();
    	 launcher.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 launcher.getModel().refresh();
             }
         });

    }
    
    /**
     * Adds an item dropped at screen point (x1, y) to the first free cell of the current page,
     * flying a copy of its view from that point into the cell over 0.3 seconds.
     */
    public synchronized void addNewItemAt(final PendingItemInfo itemInfo, float x1, float y, final DrawerWidgetNode drawerWidgetView) {
        if (!isTransitionIdle()) {
            finishSwipe();
        }
        CellLayout3 p = (CellLayout3) getPage(currentPage);
        int screen = currentPage;
        // If the current page is the plus page, it is first replaced by a real page at the same
        // index, and that page is read again.
        if (p == addScreenPage) {
            addScreenPageIfNeeded();
            p = (CellLayout3) getPage(screen);
        }
        
        // Apps become 1x1 shortcuts; without a free cell an out-of-space toast is shown and
        // nothing is added.
        if (itemInfo instanceof AppInfo) {
            ShortcutInfo info = ((AppInfo)itemInfo).makeShortcut();
            int[] spanXY = new int[2];
            spanXY[0] = 1;
            spanXY[1] = 1;
            int[] relativeCoordinate = new int[2];
            boolean findFreeCell = p.findCellForSpan(relativeCoordinate, spanXY[0], spanXY[1]);
            if (!findFreeCell) {
                LauncherUtils.showToastMessageWithDuration(lf.launcher.R.string.out_of_space, 0);
            } else {
                final AppIconView appIconView = (AppIconView)createItemView(info);
                addInScreen(appIconView, screen, relativeCoordinate[0], relativeCoordinate[1], spanXY[0], spanXY[1]);
                
                // The real view is placed right away but hidden; a clone on the drag layer plays
                // the flight.
                final Node flyIcon = appIconView.clone();
                appIconView.setVisible(false);
                scene.getDragLayer().addChild(flyIcon, 2);
                flyIcon.setPosition(x1, y);
                int[] targetXY = new int[2];
                // pointToCell receives the cell coordinates and fills targetXY, which is converted
                // to world space as the flight's end point.
                p.pointToCell(relativeCoordinate[0], relativeCoordinate[1], targetXY);
                float[] targetPosition = p.convertToWorldSpace(targetXY[0], targetXY[1]);

                float flyTime = 0.3f;
                // The flying copy scales to the workspace's current scale, 0.75 when shrunk, so it
                // matches the icon it lands on.
                ScaleTo scaleMainScene = ScaleTo.scaleTo(flyTime, getScale());
                MoveTo flyToShelf = MoveTo.create4(flyTime, targetPosition[0], targetPosition[1]);
                Spawn parallelAction = Spawn.spawn(scaleMainScene, flyToShelf);
                parallelAction.addListener(new Action.NoOpActionListener() {
                    
                    @Override
                    public void onActionStop(Action action) {
                        // The listener fires on the action thread, so showing the real icon and
                        // disposing the clone are posted to the Gdx UI thread.
                        UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                            @Override
                            public synchronized void run() {
                                appIconView.setVisible(true);
                                flyIcon.removeFromParent();
                                flyIcon.dispose();
                            }
                        });
                    }
                });
                flyIcon.runAction(parallelAction);
                
                // The shortcut gets its cell, spans, screen and container before it is stored.
                info.cellX = relativeCoordinate[0];
                info.cellY = relativeCoordinate[1];
                info.spanX = spanXY[0];
                info.spanY = spanXY[1];
                info.screen = screen;
                info.container = -100L;
                
                appIconView.setItemInfo(info);
                // Stores the new position in the launcher database.
                LauncherModel.addOrMoveItemInDatabase(UIAndroidHelper.getContext(),
                        info, info.container, info.screen, relativeCoordinate[0], relativeCoordinate[1]);
            }
        } else if (itemInfo instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) itemInfo;
            // The folder is copied, so the dropped info object is not placed.
            FolderInfo newFolderInfo = new FolderInfo((FolderInfo) folderInfo);
            
            int[] spanXY = new int[2];
            spanXY[0] = 1;
            spanXY[1] = 1;
            int[] relativeCoordinate = new int[2];
            boolean findFreeCell = p.findCellForSpan(relativeCoordinate, spanXY[0], spanXY[1]);
            if (!findFreeCell) {
                LauncherUtils.showToastMessageWithDuration(lf.launcher.R.string.out_of_space, 0);
            } else {
                final FolderIcon folderIcon = createFolderView(newFolderInfo);
                addInScreen(folderIcon, screen, relativeCoordinate[0], relativeCoordinate[1], spanXY[0], spanXY[1]);
                
                final Node flyIcon = folderIcon.clone();
                folderIcon.setVisible(false);
                scene.getDragLayer().addChild(flyIcon, 2);
                flyIcon.setPosition(x1, y);
                int[] targetXY = new int[2];
                p.pointToCell(relativeCoordinate[0], relativeCoordinate[1], targetXY);
                float[] targetPosition = p.convertToWorldSpace(targetXY[0], targetXY[1]);

                float flyTime = 0.3f;
                ScaleTo scaleMainScene = ScaleTo.scaleTo(flyTime, getScale());
                MoveTo flyToShelf = MoveTo.create4(flyTime, targetPosition[0], targetPosition[1]);
                Spawn parallelAction = Spawn.spawn(scaleMainScene, flyToShelf);
                parallelAction.addListener(new Action.NoOpActionListener() {
                    
                    @Override
                    public void onActionStop(Action action) {
                        UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                            @Override
                            public synchronized void run() {
                                folderIcon.setVisible(true);
                                flyIcon.removeFromParent();
                                flyIcon.dispose();
                            }
                        });
                    }
                });
                flyIcon.runAction(parallelAction);
                
                newFolderInfo.cellX = relativeCoordinate[0];
                newFolderInfo.cellY = relativeCoordinate[1];
                newFolderInfo.spanX = spanXY[0];
                newFolderInfo.spanY = spanXY[1];
                newFolderInfo.screen = screen;
                folderIcon.setItemInfo(newFolderInfo);
                // Folders are stored with container -100L, set only through this call.
                LauncherModel.addOrMoveItemInDatabase(UIAndroidHelper.getContext(), newFolderInfo, -100L,
                        newFolderInfo.screen, relativeCoordinate[0], relativeCoordinate[1]);
            }
        } else if (itemInfo instanceof PendingAddWidgetInfo) {
            // Widget spans are clamped to the grid, so a 5-wide widget on a 4-column grid is
            // placed as 4 wide.
            final int[] spanXY = new int[2];
            spanXY[0] = itemInfo.spanX;
            spanXY[1] = itemInfo.spanY;
            if (spanXY[0] > maxSpanX) {
                spanXY[0] = maxSpanX;
            }
            if (spanXY[1] > maxSpanY) {
                spanXY[1] = maxSpanY;
            }
            int[] relativeCoordinate = new int[2];
            boolean findFreeCell = p.findCellForSpan(relativeCoordinate, spanXY[0], spanXY[1]);
            if (!findFreeCell) {
                LauncherUtils.showToastMessageWithDuration(lf.launcher.R.string.out_of_space, 0);
            } else {
                // Nothing is added unless a drawer widget view was given to fly.
                if (drawerWidgetView != null) {

                    // An empty placeholder cell holds the target cells while the flight plays and
                    // the Launcher adds the widget.
                    final CellItem temp = new CellItem();
                    temp.cellX = relativeCoordinate[0];
                    temp.cellY = relativeCoordinate[1];
                    temp.hSpan = spanXY[0];
                    temp.vSpan = spanXY[1];
                    
                    // Reserves the placeholder's cells in the layout.
                    p.addCell(temp, temp.getZOrder(), temp.getName(), true);
                    
                    final Node widgetView = drawerWidgetView.clone();
                    scene.getDragLayer().addChild(widgetView, 2);
                    widgetView.setPosition(x1, y);
                    int[] targetXY = new int[2];
                    // The flight ends at the world position findNearestArea gives for the target
                    // cell and spans.
                    p.findNearestArea(relativeCoordinate[0], relativeCoordinate[1], spanXY[0], spanXY[1], targetXY);
                    float[] targetPosition = p.convertToWorldSpace(targetXY[0], targetXY[1]);

                    float flyTime = 0.3f;
                    ScaleTo scaleMainScene = ScaleTo.scaleTo(flyTime, getScale());
                    MoveTo flyToShelf = MoveTo.create4(flyTime, targetPosition[0], targetPosition[1]);
                    Spawn parallelAction = Spawn.spawn(scaleMainScene, flyToShelf);
                    // When the flight ends, the Launcher adds the widget, shortcut or live widget
                    // at the reserved cell, and the flying copy is removed on the Gdx UI thread.
                    parallelAction.addListener(new Action.NoOpActionListener() {
                        @Override
                        public void onActionStop(Action action) {

                            Launcher launcher = (Launcher)scene.getActivity();
                            if (itemInfo instanceof PendingAddAppWidgetInfo) {
                                if (launcher != null) {
                                    launcher.addAppWidgetFromDrop((PendingAddAppWidgetInfo) itemInfo,
                                            -100L,
                                            screen,
                                            relativeCoordinate, spanXY, null);
                                }
                            } else if (itemInfo instanceof PendingAddShortcutInfo) {
                                if (launcher != null) {
                                    launcher.processShortcutFromDrop(((PendingAddShortcutInfo)itemInfo).componentName,
                                            -100L, screen, relativeCoordinate, null);
                                }
                            } else if (itemInfo instanceof PendingAddLiveWidgetInfo) {
                                if (launcher != null) {
                                    launcher.addLiveWidgetFromDrop((PendingAddLiveWidgetInfo) itemInfo,
                                    -100L,
                                    screen,
                                    relativeCoordinate, spanXY, null);
                                }
                            }
                            
                            UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    widgetView.removeFromParent();
                                    widgetView.dispose();
                                }
                            });
                        }
                    });
                    widgetView.runAction(parallelAction);
                    
                    // Removes the placeholder after 0.7 seconds, longer than the 0.3 second
                    // flight, so the widget is added before its cells are freed.
                    DelayTime removeTempAction = DelayTime.create(0.7f);
                    final CellLayout3 targetLayout = p;
                    removeTempAction.addListener(new Action.NoOpActionListener() { 

                        @Override
                        public void onActionStop(Action action) {
                            targetLayout.removeCell(temp);
                            temp.dispose();
                            
                            // Whatever now fills the target cell is laid out again once the
                            // placeholder is gone.
                            CellItem newCellView = targetLayout.getCellAt(relativeCoordinate[0], relativeCoordinate[1]);
                            if(newCellView != null) {
                                targetLayout.layoutChild(newCellView);
                            }
                            
                        }
                    });
                    
                    this.runAction(removeTempAction);

                }
            }
        }
    }
    
    /**
     * Returns a calendar or clock view when the theme enables dynamic icons and compName equals
     * the configured component string for either; otherwise null.
     */
    private AppIconView createDynamicIcon(ShortcutInfo iteminfo, String compName){
        Resources res = UIAndroidHelper.getContext().getResources();
        ResourceManager rm = ResourceManager.getInstance(UIAndroidHelper.getContext());
        boolean isDynamicIconValid = false;

        // A missing theme flag counts as false.
        try {
            isDynamicIconValid = rm.getBoolByName("lq_dynamic_icon_valid", false);
        } catch (Resources.NotFoundException e) {
            isDynamicIconValid = false;
        }
        
        if (isDynamicIconValid) {
            boolean useDynamicCalendar = res.getBoolean(lf.launcher.R.bool.calendar_use_dynamic_icon);
            if (useDynamicCalendar) {
                String calendarClass = res.getString(lf.launcher.R.string.calendar_component_name_string);
                // The calendar check comes first, so a component that matches both becomes a
                // calendar icon.
                if(compName.equals(calendarClass)) {
                    
                    CalendarIcon calendar = new CalendarIcon(iteminfo.title.toString(), mainScene.getScreenWidth(), mainScene.getScreenHeight(), mainScene.getIconBounds(), mainScene.getTextBounds());
                    calendar.setItemInfo(iteminfo);
                    calendar.enableTouch();
                    
                    return calendar;
                }
            }
            
            boolean useDynamicClock = res.getBoolean(lf.launcher.R.bool.deskclock_use_dynamic_icon);
            if (useDynamicClock) {
                String clockClass = res.getString(lf.launcher.R.string.deskclock_component_name_string);
                if (compName.equals(clockClass)) {
                    
                    ClockIcon clock = new ClockIcon(iteminfo.title.toString(), mainScene.getScreenWidth(), mainScene.getScreenHeight(), mainScene.getIconBounds(), mainScene.getTextBounds());
                    clock.setItemInfo(iteminfo);
                    clock.enableTouch();
                    
                    // Seconds are turned off only when the resource flag is false.
                    boolean showSecond = res.getBoolean(lf.launcher.R.bool.deskclock_has_second);
                    if (!showSecond) {
                        clock.setShowSecond(false);
                    }
                    
                    return clock;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the highest page with children, scanning down from the last content page; page 0 is
     * never checked, and when nothing is found the last content page index is returned, so three
     * empty pages give 2.
     */
    private int findLastNonEmptyPage() {
        int lastPageIndex = getLastPageIndex();
        for (int index = lastPageIndex; index > 0; index--) {
            CellLayout3 cellLayout = (CellLayout3) getPage(index);
            int childrenCount = cellLayout.getChildrenContainer().getChildrenCount();
            if (childrenCount > 0) {
                lastPageIndex = index;
                break;
            }
        }
        return lastPageIndex;
    }

    /**
     * Places a shortcut after the last item on the last non-empty page, moving to the next page or
     * adding one when that page is full; other item types are ignored.
     */
    public void addItemAtPosition(PendingItemInfo itemInfo) {
        int screen = findLastNonEmptyPage();
        ShortcutInfo info = null;
        if (itemInfo instanceof AppInfo) {
            info = ((AppInfo)itemInfo).makeShortcut();
        } else if (itemInfo instanceof ShortcutInfo) {
            info = (ShortcutInfo)itemInfo;
        }
        
        if (info != null) {
            
            int[] spanXY = new int[2];
            spanXY[0] = 1;
            spanXY[1] = 1;
            
            CellLayout3 p = (CellLayout3) getPage(screen);
            
            // findEmptyCellIn returns null only when its first occupied cell is the last column of
            // row 0.
            int[] relativeCoordinate = findEmptyCellIn(p);
            boolean findFreeCell = (relativeCoordinate != null) ? true : false;
            if (!findFreeCell) {
                // Only one more page is tried; if it is also full nothing is added.
                if (screen < getLastPageIndex()) {
                    screen ++;
                } else {
                    // New pages are added the same way as in findEmptyCell.
                    if (scrolling2) {
                        addScreenPageIfNeeded();
                    } else {
                        addNewPage2();
                    }
                    screen = getLastPageIndex();
                }
                p = (CellLayout3) getPage(screen);
                relativeCoordinate = findEmptyCellIn(p);
                findFreeCell = (relativeCoordinate != null) ? true : false;
            }
            if (findFreeCell) {
                final AppIconView appIconView = (AppIconView)createItemView(info);
                
                info.cellX = relativeCoordinate[0];
                info.cellY = relativeCoordinate[1];
                info.spanX = spanXY[0];
                info.spanY = spanXY[1];
                info.screen = screen;
                info.container = -100L;
                
                appIconView.setItemInfo(info);

                // Dash items are also stored in the dash table.
                if(info instanceof DashboxNode) {
                    DashboxNode dashInfo = (DashboxNode)info;
                    LauncherModel.addDashItemToDatabase(UIAndroidHelper.getContext(), dashInfo);
                }
               
                // The database entry is written before the view is added to the screen.
                LauncherModel.addItemToDatabase(UIAndroidHelper.getContext(),
                        info, info.container, info.screen, relativeCoordinate[0], relativeCoordinate[1], false);
                
                addInScreen(appIconView, screen, relativeCoordinate[0], relativeCoordinate[1], spanXY[0], spanXY[1]);
            }
        }
    }
    
    /**
     * Scans rows from 0 and, within each row, columns from the last to the first, and uses the
     * first occupied cell found: the cell to its right if that is inside the grid, otherwise
     * column 0 of the row before.
     */
    private int[] findEmptyCellIn(CellLayout3 p) {
        int countY = maxSpanY;
        int[] relativeCoordinate = new int[2];
        for (int i = 0; i < countY; i++) {
            for (int j = maxSpanX - 1; j >= 0; j--) {
                boolean occupied = p.isOccupied(j, i);
                if (occupied) {
                    // An occupied last column in row 0 means the page counts as full.
                    if (j == maxSpanX-1 && i == 0) {
                        return null;
                    }
                    // Example: 4 columns and row 0 holding cells 0 and 1 only, so columns 3 and 2
                    // are free, column 1 is occupied, and (2, 0) is returned.
                    int k = j + 1;
                    if (k < maxSpanX) {
                        relativeCoordinate[0] = k;
                        relativeCoordinate[1] = i;
                        return relativeCoordinate;
                    } else {
                        // An occupied last column in a later row i gives (0, i - 1).
                        relativeCoordinate[0] = 0;
                        relativeCoordinate[1] = i - 1;
                        return relativeCoordinate;
                    }
                }
            }
        }
        
        // A page with no occupied cells gives column 0 of the last row.
        relativeCoordinate[0] = 0;
        relativeCoordinate[1] = maxSpanY-1;
        return relativeCoordinate;
    }
    
    /**
     * Adds a 1x1 shortcut at targetXY in the {page, cellX, cellY} form from findEmptyCell, unless
     * the database already has a row with the same title and intent.
     */
    public void addItemAtPosition(PendingItemInfo itemInfo, int[] targetXY) {
        ShortcutInfo info = null;
        if (itemInfo instanceof AppInfo) {
            info = ((AppInfo)itemInfo).makeShortcut();
        } else if (itemInfo instanceof ShortcutInfo) {
            info = (ShortcutInfo)itemInfo;
        }
        
        if (info != null) {
            boolean exit = isShortcutExist(UIAndroidHelper.getContext(), info.title.toString(), info.intent);
            
            if (!exit) {
                
                int[] spanXY = new int[2];
                spanXY[0] = 1;
                spanXY[1] = 1;
                
                final AppIconView appIconView = (AppIconView)createItemView(info);
                
                // Array index 0 is the page and indexes 1 and 2 are the cell.
                info.cellX = targetXY[1];
                info.cellY = targetXY[2];
                info.screen = targetXY[0];
                info.spanX = spanXY[0];
                info.spanY = spanXY[1];
                info.container = -100L;
                
                appIconView.setItemInfo(info);

                LauncherModel.addItemToDatabase(UIAndroidHelper.getContext(),
                        info, info.container, info.screen, targetXY[1], targetXY[2], false);
                
                // As in the other addItemAtPosition, the database entry is written before the view
                // is added.
                addInScreen(appIconView, targetXY[0], targetXY[1], targetXY[2], spanXY[0], spanXY[1]);
            }
        }
    }
    
    /**
     * Checks the favorites table for a row whose title and intent URI both match; it returns true
     * if any row exists.
     */
    private boolean isShortcutExist(Context context, String title, Intent intent) {
        final ContentResolver cr = context.getContentResolver();
        // The intent is compared in its toUri(0) string form.
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] { "title", "intent" },
                "title=? and intent=?",
                        new String[] {title, intent.toUri(0)}, null);

        try {
            if(c.moveToFirst()) { 
               return true;
            }
        } finally {
               if (c != null) { 
                   c.close();
               }
           }
        return false;
        
    }
    
    /**
     * Moves the weather full view by |rate / 1.1| for each size change, up when the stored height
     * is larger than the new one and down when it is smaller, so rate 2.2 moves it by 2.
     */
    @Override
    protected void onSizeChanged(int scrollX, int scrollY, float rate) {
        WeatherHSLQWidgetView widgetView = PluginMain.getWeatherHSLQWidgetView();
        if (widgetView != null) {
            WeatherFullView weatherFullView = widgetView.getWeatherFullView();
            if (weatherFullView != null) {
                if (screenHeight3 > scrollY) {
                    weatherFullView.setY(weatherFullView.getY() - Math.abs(rate / 1.1f));
                } else if (screenHeight3 < scrollY) {
                    weatherFullView.setY(weatherFullView.getY() + Math.abs(rate / 1.1f));
                }
            }
        }
        // The new size becomes the baseline for the next call.
        screenWidth2 = scrollX;
        screenHeight3 = scrollY;
    }
}
