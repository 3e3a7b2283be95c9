/*
 * Shows configuration-center entries as icon labels in a paged grid of single-row pages with four
 * cells each. Callers set the item list and the listener, call applyConfig once the view is sized
 * to compute cell and grid geometry, and then call populatePages to create and fill the pages;
 * refreshPages lays out the existing pages again. Icon labels are cached by atlasName in
 * iconByPackKey and reused across layouts, and both selectTab and tap handling reach them through
 * that map. Taps go from the shared gesture handler to onViewTapped, which uses settingItemType to
 * decide whether the listener is told before or after the click effect.
 */
package com.milarix.configcenter;

import android.content.Context;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.views.IconLabel;
import com.milarix.launcherframework.views.drawer.utils.DrawerUtils;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.UIException;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lf.launcher.R;

/**
 * Live Drawer config center for widget
 */
public class SettingPagedView extends PageControl {

    /**
     * applyConfig forces these back to 4 and 1, so layoutPage always places items in row 0.
     */
    protected int columns = 4;
    protected int rows = 1;
    protected float cellWidth, cellHeight;
    /**
     * Not assigned in this class; applyConfig subtracts both from the view height.
     */
    protected int topOffset, bottomOffset;
    protected GridUtils.GridAttributes pageLayout;
    protected int pageCount;

    protected ArrayList<SettingItemInfo> settingItemInfos;

    /**
     * Keyed by atlasName, so items sharing an atlasName share one IconLabel, and the later item's
     * placement wins.
     */
    private HashMap<String, IconLabel> iconByPackKey = new HashMap<String, IconLabel>();

    /**
     * Drawer config center item click listener
     */
    private EffectAvailability onItemClickListener;
    /**
     * Stays at -100 until selectTab reads a preference.
     */
    private int selectedType = -100;
    private Context context;
    private int defaultEffectId;

    /**
     * True while a deferred click effect plays; it blocks further deferred taps until the
     * completion callback clears it.
     */
    protected boolean animating2 = false;

    public SettingPagedView(DrawerConfigCenter drawerConfigCenter, int width, int height) {
        this.drawerConfigCenter = drawerConfigCenter;
        setSize(width, height);
        context = drawerConfigCenter.getScene().getActivity();
        // Fallback effect id passed to the preference read in selectTab.
        defaultEffectId = context.getResources().getInteger(R.integer.live_drawer_default_effect_id);
    }

    public void setSettingItemInfos(ArrayList<SettingItemInfo> settingItemInfos) {
        this.settingItemInfos = settingItemInfos;
    }

    public void setOnItemClickListener(EffectAvailability onSettingItemClickListener) {
        onItemClickListener = onSettingItemClickListener;
    }

    protected CellLayout3 createCellLayout() {

        // Uses pageLayout and the cell size truncated to int, so applyConfig must have run first.
        CellLayout3 cellLayout = new CellLayout3(
        //@formatter:off
            pageLayout.totalWidth,pageLayout.totalHeight,
            pageLayout.marginLeft,pageLayout.marginTop,
            pageLayout.marginRight,pageLayout.marginBottom,
            pageLayout.cellCountX,pageLayout.cellCountY,
            (int) cellWidth,(int) cellHeight, 
            pageLayout.paddingH,pageLayout.paddingV,
            pageLayout.paddingH,pageLayout.paddingV);
        //@formatter:on
        return cellLayout;
    }

    public void applyConfig(XmlReader.Element root) {
        columns = 4;
        rows = 1;
        // For example, a 1000x200 view gives cells 250 wide and 200 high.
        cellWidth = getWidth() / columns;
        cellHeight = getHeight() / rows;
        float totalWidth = getWidth();
        float totalHeight = getHeight() - topOffset - bottomOffset;

        pageLayout = GridUtils.createFixedGridAttributes(0.5F, totalWidth,
            totalHeight, columns, rows, cellWidth, cellHeight);

    }
    
    /**
     * add the child to cell layout.
     */
    public void addChildToLayout(CellLayout3 cellLayout, CellItem child, int layer, int zOrder, String name) {
        // Re-applies the cell fields the caller set; a negative span turns layout off for the
        // child.
        child.setCell(child.cellX, child.cellY, child.hSpan, child.vSpan);
        if (child.hSpan < 0 || child.vSpan < 0) {
            child.setLayoutEnabled(false);
        }
        // A refused add throws UIException, which stops the layout of the rest of the page.
        if (!cellLayout.addCell(child, zOrder, name, true)) {
            throw new UIException("");
        }
        // Every placed child shares the one tapListener, which forwards to onViewTapped.
        child.setOnGestureListener(tapListener);
    }

    /**
     * place the item in the cell layout.
     * 
     * @param layer
     *            Launcher layer index.
     * @param cellX
     *            The cell column.
     * @param cellY
     *            The cell row.
     * @param spanX
     *            The column span.
     * @param spanY
     *            The row span.
     * @param zOrder
     *            The gl hierarchy z-order id.
     * @param name
     *            The gl name.
     */
    public void placeChild(CellLayout3 cellLayout, CellItem child, int layer, int cellX, int cellY,
            int spanX, int spanY, int zOrder, String name) {
        if (cellLayout != null) {
            // With a null layout nothing happens, and the child's cell fields stay unchanged.
            child.cellX = cellX;
            child.cellY = cellY;
            child.hSpan = spanX;
            child.vSpan = spanY;
            addChildToLayout(cellLayout, child, layer, zOrder, name);
        }
    }

    /**
     * Final event handler when user clicked a view. You need to override and
     * process the result.
     * 
     * @param view
     *            clicked IView.
     * @param x
     *            clicked position x coordinate
     * @param y
     *            clicked position y coordinate
     */
    protected boolean onViewTapped(InputView view, float x, float y) {
        // Check if clicked one is an item view
        if (false == view instanceof LauncherItemView)
            return true;

        // Items must carry a SettingItemInfo, or the cast below fails.
        final LauncherItemView itemView = (LauncherItemView) view;
        SettingItemInfo info = (SettingItemInfo) itemView.getItemInfo();
        // Types -2 to 99 notify the listener at once, but only while it reports effects enabled;
        // type 5 with effects disabled, for example, returns false with no effect. Other types
        // play the effect first and notify when it completes.
        if (info.settingItemType >= -2 && info.settingItemType < 100) {
            if (false == onItemClickListener.isEffectEnabled()) {
                return false;
            }
            itemView.startClickEffect(LauncherConfigPrefs.getDrawerConfigCenterClickEffectType(context), null);
            onItemClickListener.onItemClick(view);
        } else {
            Runnable onDone = new Runnable() {
                @Override
                public void run() {
                    onItemClickListener.onItemClick(view);
                    animating2 = false;
                }
            };
            // Checked before the effect starts, so a second tap during a deferred effect returns
            // false and nothing is queued.
            if (animating2) {
                return false;
            }
            animating2 = true;
            itemView.startClickEffect(LauncherConfigPrefs.getDrawerConfigCenterClickEffectType(context), onDone);
        }

        // Types 201 to 204 skip this refresh. For other types, every cached icon stops animating
        // and the tapped one, which must be an IconLabel, updates its shadow; for deferred types
        // this happens before onDone runs.
        if (info.settingItemType != 202
                && info.settingItemType != 203
                && info.settingItemType != 201 && info.settingItemType != 204) {
            refreshAllIcons();
            ((IconLabel) view).updateShadowVisibility();
        }

        return true;
    }

    protected final GestureHandler tapListener = new GestureHandler() {
        @Override
        public void onTap(TouchEvent event, float tapX, float tapY, int tapCount, int button) {
            super.onTap(event, tapX, tapY, tapCount, button);

            // Stage coordinates are passed on, but onViewTapped does not use them.
            final InputView view = (InputView) (event.getTarget());
            onViewTapped(view, event.getStageX(), event.getStageY());
        }
    };

    /**
     * Re update all items' shadow state.
     */
    private void refreshAllIcons() {
        // Only stops the animations of every cached icon; callers do the shadow updates
        // afterwards.
        Iterator<Map.Entry<String, IconLabel>> iter = iconByPackKey.entrySet().iterator();
        while (iter.hasNext()) {

            Map.Entry<String, IconLabel> entry = iter.next();
            final IconLabel iconLabel = entry.getValue();
            iconLabel.stopAllAnimations();
        }
    }

    /**
     * Select specified item which is configured in the preference.
     * 
     * @param pageType
     *            The page type which is grid or live effect list.
     */
    public void selectTab(int pageType) {
        // Page type 0 selects by the apps-order preference and 1 by the effects position; any
        // other value keeps the previous selectedType.
        if (pageType == 0) {
            selectedType = LauncherConfigPrefs.getDrawerAppsOrderType(context);
        } else if (1 == pageType) {
            selectedType = LauncherConfigPrefs.getDrawerEffectsPosition(context,defaultEffectId);
        }

        refreshAllIcons();

        // Needs settingItemInfos set and the matching items already laid out, since a missing
        // atlasName key yields null from the map.
        for (SettingItemInfo itemInfo : settingItemInfos) {
            if (itemInfo.settingItemType == selectedType) {
                iconByPackKey.get(itemInfo.atlasName).updateShadowVisibility();
            }
        }
    }

    /**
     * Creates all pages and layout the items.
     */
    public void populatePages(int itemCount) {
        // Ceiling of items over cells per page: 9 items at 4 per page give 3 pages, the last
        // holding one item; 0 items give 0 pages.
        pageCount = (int) Math.ceil((float) itemCount / (columns * rows));

        for (int i = 0; i < pageCount; ++i) {
            CellLayout3 cellLayout = createCellLayout();

            // Each page is inserted before layoutPage runs, because layoutPage fetches it back
            // through getPage.
            insertPage(cellLayout, i);
            layoutPage(i);
        }

        // To reset the page infos.
        setCurrentPage(0);
    }

    /**
     * When view config changed, re layout the items and pages.
     * 
     */
    public void refreshPages() {
        // Nothing is done before populatePages has created pages.
        if (pageCount == 0) {
            return;
        }

        // Uses the stored pageCount, so items added to the list after populatePages appear only if
        // they fit on the existing pages.
        for (int i = 0; i < pageCount; i++) {
            layoutPage(i);
        }

        // To reset the page infos.
        setCurrentPage(0);
    }

    /**
     * Layouts one page.
     */
    private void layoutPage(final int page) {
        int itemsOnPage = columns * rows;
        // The first item index on this page.
        int begin = page * itemsOnPage;
        // Decides the page end index which consider the last page.
        int end = Math.min(begin + itemsOnPage, this.settingItemInfos.size());

        // The page is cleared first so a relayout starts from an empty grid.
        final CellLayout3 cellLayout = ((CellLayout3) (getPage(page)));
        cellLayout.removeAllCells();

        // Handles every item on this page.
        for (int i = begin; i < end; i++) {
            final SettingItemInfo settingItemInfo = this.settingItemInfos.get(i);
            // A null entry is skipped but still uses up its cell index, leaving a gap.
            if (settingItemInfo == null) {
                continue;
            }

            final int index = i - begin;
            // Layout on the page.
            final int cellX = index % columns;
            final int cellY = 0;
            // Key of the cached icon.
            final String packKey = settingItemInfo.atlasName;

            IconLabel iconLabel = iconByPackKey.get(packKey);
            if (null == iconLabel) {
                iconLabel = new IconLabel(settingItemInfo.icon, settingItemInfo.settingItemName);
                iconLabel.setItemInfo(settingItemInfo);
                iconLabel.enableTouch();
            } else {
                // A reused label is stopped and detached from its old page before it is placed
                // again.
                iconLabel.stopAllAnimations();
                if (iconLabel.getParentNode() != null) {
                    iconLabel.removeFromParent();
                }
            }

            // Type 203 is enabled only while hidden apps exist, and this is checked again on every
            // layout.
            if (203 == settingItemInfo.settingItemType) {
                if (DrawerUtils.hasHiddenApps()) {
                    iconLabel.setEnabledState(true);
                } else {
                    iconLabel.setEnabledState(false);
                }
            }

            placeChild(cellLayout, iconLabel, page, cellX, cellY, 1,
                    1, iconLabel.getZOrder(), settingItemInfo.settingItemName);
            // Children are laid out after placement, using the drawer model from the scene's
            // hotseat view.
            iconLabel.layoutChildren(drawerConfigCenter.getScene().getHotseatView().getDrawerModel());
            // Caching happens after placement, so a new label whose placement throws is not
            // cached.
            iconByPackKey.put(packKey, iconLabel);
            // Item info is set again so that a reused label points at the current info object.
            iconLabel.setItemInfo(settingItemInfo);

        }
    }

    public static class SettingItemInfo extends PendingItemInfo {
        /**
         * The default of -2 falls in onViewTapped's immediate-notify range.
         */
        public int settingItemType = -2;
        /**
         * Also serves as the key of the icon cache.
         */
        public String atlasName;
        public String settingItemName;
        public Sprite icon;

        @Override
        public String toString() {
            return "LiveConfigCenterItemInfo(settingItemType=" + this.settingItemType + ", atlasName="
                    + this.atlasName + ", settingItemName=" + this.settingItemName + ")";
        }
    }

    private DrawerConfigCenter drawerConfigCenter;

}
