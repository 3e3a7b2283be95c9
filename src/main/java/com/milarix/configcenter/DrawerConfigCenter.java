/*
 * Builds the app drawer's settings panel as a tab frame with three tabs: sort/edit, transition
 * effects and app operations. loadConfig reads the atlas, tab textures and item keys from the XML
 * element, and also creates a hidden confirm dialog. Then onTabsReady builds the tab buttons, and
 * showTabContent builds one SettingPagedView per tab; effect items are loaded on a worker thread
 * and filled in later on the GDX thread. Clicks come back through onItemClick, which turns each
 * item's numeric type into a ConfigCenterDrawerListener call. The slide methods move the whole
 * frame vertically between restY and hiddenY, and require prepareSlide to run first.
 */
package com.milarix.configcenter;

import android.content.Context;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.configcenter.SettingConfirmDialog.ConfirmListener;
import com.milarix.configcenter.SettingPagedView.SettingItemInfo;
import com.milarix.launcher.PageSwitchLayer;
import com.milarix.launcher.drawer.ConfigCenterDrawerListener;
import com.milarix.launcher.drawer.LiveAppListView;
import com.milarix.launcher.effects.EffectPageView;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.EffectUtils;
import com.milarix.launcherframework.utils.EffectUtils.EffectModel;
import com.milarix.launcherframework.views.TabBar;
import com.milarix.launcherframework.views.TabBar.TabItem;
import com.milarix.launcherframework.views.TabFrame;
import com.milarix.launcherframework.views.TabSwitchListener;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Action.NoOpActionListener;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.ease.EaseElasticOut;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;

import lf.launcher.R;

/**
 * Acts as the TweenListener for its own slide tweens, so each tween step ends in updateTweenAction
 * setting this frame's Y.
 */
public class DrawerConfigCenter extends TabFrame implements EffectAvailability, TweenListener {
    private LauncherScene scene;
    private SettingConfirmDialog detailPanel;
    private TextureRegion slideIndicatorTexture;
    private TextureRegion selectedTexture;
    private TextureRegion normalTexture;
    private TextureRegion pressedTexture;
    private TextureRegion backgroundTexture;
    /**
     * Tab buttons built in onTabsReady, with tags 0, 1 and 2; showTabContent pairs them by
     * position with the edit, effects and operate containers.
     */
    private ArrayList<TabItem> tabItems;

    /**
     * Receives every tab-change check and item action; it must be set before any tab is switched
     * or item clicked, because it is dereferenced without a null check.
     */
    private ConfigCenterDrawerListener drawerListener;

    private SettingPagedView operateContainer;
    private SettingPagedView editContainer;
    private EffectPageView effectPanel;

    private ArrayList<String> tabKeys;
    /**
     * Parallel lists of item keys and sprites for the two name-sort directions; they differ only
     * at index 1, and the other three sprite objects are shared between both lists.
     */
    private ArrayList<String> ascSortKeys;
    private ArrayList<String> descSortKeys;
    private ArrayList<String> operateKeys;
    private String atlasName;
    private XmlReader.Element configRoot;

    private ArrayList<Sprite> ascSprites;
    private ArrayList<Sprite> descSprites;
    private float tabHeight;
    private float cellHeight;

    /**
     * Slide bounds set by prepareSlide: restY is always 0 and hiddenY is the negative hide height.
     * savedAnchorY keeps the anchor to restore after a slide ends without animation.
     */
    private float restY;
    private float hiddenY;
    private float savedAnchorY;

    public DrawerConfigCenter(LauncherScene scene, String kcmPath, TabLocation location,
            CenterAlignment centerLocation) {
        super(kcmPath, location, centerLocation);
        this.scene = scene;
        // Turns on touch for the frame so tab and item taps reach it.
        enableTouch();
    }

    public LauncherScene getScene() {
        return scene;
    }

    public void setDrawerListener(ConfigCenterDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public Sprite getAscSprite(int index) {
        // Returns null until loadSettingItems has built the lists; after that the lists hold four
        // entries, so an index outside 0..3 throws.
        return ascSprites == null ? null : ascSprites.get(index);
    }

    public Sprite getDescSprite(int index) {
        return descSprites == null ? null : descSprites.get(index);
    }

    @Override
    protected void loadConfig(XmlReader.Element configRoot) {
        this.configRoot = configRoot;
        // atlasName has to be read before loadSettingItems runs at the end of this method, since
        // every icon lookup there uses it.
        atlasName = configRoot.getAttribute("atlas");
        // XmlReader getters without a default throw when the attribute is missing, so tabheight,
        // config_center_bg, itemselected and itempressed are required, while itemnormal and
        // indicator_slide are optional.
        tabHeight = configRoot.getFloat("tabheight");
        // Integer division on the screen height before widening to float: a 1920 px screen gives
        // 384, and a 1001 px screen gives 200 rather than 200.2.
        cellHeight = Gdx.graphics.getHeight() / 5;

        String configCenterBg = configRoot.getAttribute("config_center_bg");
        backgroundTexture = TextureAtlasCache.getRegion(atlasName, configCenterBg);
        String itemNormal = configRoot.getAttribute("itemnormal", null);
        if (itemNormal != null) {
            normalTexture = TextureAtlasCache.getRegion(atlasName, itemNormal);
        }
        String itemSelected = configRoot.getAttribute("itemselected");
        selectedTexture = TextureAtlasCache.getRegion(atlasName, itemSelected);
        String itemPressed = configRoot.getAttribute("itempressed");
        pressedTexture = TextureAtlasCache.getRegion(atlasName, itemPressed);
        String slideIndicator = configRoot.getAttribute("indicator_slide", null);
        if (slideIndicator != null) {
            slideIndicatorTexture = TextureAtlasCache.getRegion(atlasName, slideIndicator);
        }

        // Item keys and sprites are loaded before the dialog is created, and both read the same
        // config element that is stored in configRoot for the containers built later.
        loadSettingItems(configRoot);
        createDetailPanel(configRoot);
    }

    @Override
    protected void onTabsReady() {
        Context context = UIAndroidHelper.getContext();
        String[] tabLabels = context.getResources().getStringArray(R.array.live_drawerconfig_tab_name);
        boolean isSlideIndicator = false;
        // When the theme supplies a slide indicator, every tab shares that single moving
        // indicator; otherwise each tab gets its own normal, selected and pressed sprites.
        if (slideIndicatorTexture != null) {
            isSlideIndicator = true;
            Sprite tabWidget = new Sprite(slideIndicatorTexture);
            setTabSlideIndicator(tabWidget);
        }
        tabItems = new ArrayList<TabItem>();
        // The base offset is 0, so tags are simply 0, 1, 2 in the order of the label string array.
        int type = 0;
        for (int i = 0; i < tabLabels.length; i++) {
            TextLabel title = new TextLabel(tabLabels[i], context.getResources().getDimension(R.dimen.lf_button_fontSize));
            InputView textImageView = new InputView();
            textImageView.setSize(title.getSize());
            // Because the InputView has the label's size, this puts the label's center at the
            // container's center.
            title.setPosition(title.getWidth() / 2, title.getHeight() / 2);
            textImageView.addChild(title);
            TabItem tabItem;

            if (isSlideIndicator) {
                tabItem = new TabItem(getLocation(), getTabIndicator(), textImageView);
            } else {
                Sprite normalSprite = null;
                if (normalTexture != null) {
                    normalSprite = new Sprite(normalTexture);
                }
                Sprite selectedSprite = null;
                if (selectedTexture != null) {
                    selectedSprite = new Sprite(selectedTexture);
                }
                Sprite pressedSprite = null;
                if (pressedTexture != null) {
                    pressedSprite = new Sprite(pressedTexture);
                }
                // Any of the three state sprites can be null when its texture was not configured.
                tabItem = new HighlightedDrawerTab(getLocation(), selectedSprite, normalSprite, pressedSprite, textImageView);
            }
            tabItem.setTag(type + i);
            tabItems.add(tabItem);
        }

        setTabListener(new TabSwitchListener() {
            @Override
            public void onTabSelected(TabItem item) {

            }

            @Override
            public boolean canSelectTab(TabItem item) {
                // The effect panel is hidden before the listener is asked, even if the listener
                // then refuses the switch.
                if (effectPanel != null) {
                    effectPanel.setVisible(false);
                }
                // The listener decides whether the switch happens, using the tab's numeric tag.
                return drawerListener.onConfigTabSelecting(item.getTag());
            }

        });
    }

    @Override
    protected void layoutTabContent(Node tabContentContent, Node tabWidgetContainer) {
        // A null location is treated like Bottom: the tab bar sits at the origin and the content
        // starts just above it.
        if (location == null || location.equals(TabLocation.Bottom)) {
            tabWidgetContainer.ignoreAnchorPointForPosition(true);
            tabWidgetContainer.setPosition(0, 0);

            tabContentContent.ignoreAnchorPointForPosition(true);
            tabContentContent.setPosition(0, tabWidgetContainer.getHeight());
        } else if (location.equals(TabLocation.Top)) {
            // With the tabs on top, the content is anchored at its top-left corner and placed just
            // under the tab bar, which hangs centered from the frame's top edge.
            tabContentContent.ignoreAnchorPointForPosition(false);
            tabContentContent.setAnchorPoint(0.0f, 1.0f);
            tabContentContent.setPosition(0, getHeight() - tabWidgetContainer.getHeight());

            tabWidgetContainer.ignoreAnchorPointForPosition(false);
            tabWidgetContainer.setAnchorPoint(0.5f, 1.0f);
            tabWidgetContainer.setPosition(getWidth() / 2, getHeight());
        }
    }

    @Override
    public void selectTab(TabItem item) {
        // initTabs (called from showTabContent) must have filled tabContents first.
        if (tabContents.isEmpty()) {
            throw new RuntimeException("you should initialize the container by call initContainer(ArrayList<TabItem> items,ArrayList<UINode> childs) method");
        }
        Node tabContent = tabContents.get(item);
        if (tabContent != null) {
            selectedItem = item;
            // The frame is resized to the selected content's height plus the tab bar, so each
            // switch can change the frame's height.
            tabViewContainer.setSize(tabContent.getWidth(), tabContent.getHeight());
            setSize(getWidth(), tabContent.getHeight() + getTabWidgetHeight());
            if (location != null && location.equals(TabLocation.Top)) {
                // For top tabs, a Top or null center alignment puts the frame's origin at the
                // screen's top edge; any other alignment puts it at the bottom.
                if (centerLocation == null || centerLocation.equals(CenterAlignment.Top)) {
                    setPosition(0, Gdx.graphics.getHeight());
                } else {
                    setPosition(0, 0);
                }
                tabViewContainer.setPosition(0, getHeight() - getTabWidgetHeight());
                tabWidgetContainer.setPosition(getWidth() / 2, getHeight());
            } else {
                tabViewContainer.setPosition(0, getTabWidgetHeight());
                tabWidgetContainer.setPosition(0, 0);
            }
            tabViewContainer.showContent(tabContent);
        }
        // The header is laid out again even when the item has no content mapped to it.
        layoutHeader();
    }

    private SettingPagedView createEditSortContainer() {
        Context mContext = UIAndroidHelper.getContext();
        String[] editItems = mContext.getResources().getStringArray(R.array.live_drawerconfig_editsort_name);
        final SettingPagedView editSortContainer = new SettingPagedView(this, Gdx.graphics.getWidth(), (int) cellHeight);

        ArrayList<SettingItemInfo> settingItemInfos = new ArrayList<SettingItemInfo>();
        // Sort item types are 300 + index. In ascending mode the items are 300, 301, 302 and 303;
        // in descending mode index 1 becomes 304, giving 300, 304, 302 and 303. onItemClick sends
        // 301 and 304 to the same onSortByName call.
        int type = 300;
        boolean ascOrder = LauncherConfigPrefs.getDrawerAppsOrderNameAsc(mContext);
        // Indexes both key lists and both sprite lists by position, so the string array may hold
        // at most four entries.
        for (int i = 0; i < editItems.length; i++) {
            SettingItemInfo liveConfigCenterItemInfo = new SettingItemInfo();
            if (ascOrder) {
                liveConfigCenterItemInfo.atlasName = ascSortKeys.get(i);
                liveConfigCenterItemInfo.icon = ascSprites.get(i);
                liveConfigCenterItemInfo.settingItemType = type + i;
            } else {
                liveConfigCenterItemInfo.atlasName = descSortKeys.get(i);
                liveConfigCenterItemInfo.icon = descSprites.get(i);
                if (i == 1) {
                    liveConfigCenterItemInfo.settingItemType = 304;
                } else {
                    liveConfigCenterItemInfo.settingItemType = type + i;
                }
            }
            liveConfigCenterItemInfo.settingItemName = editItems[i];
            settingItemInfos.add(liveConfigCenterItemInfo);
        }

        // Config is applied, then item data and the click listener are set, before populatePages
        // lays out that many items.
        editSortContainer.applyConfig(configRoot);
        editSortContainer.setSettingItemInfos(settingItemInfos);
        editSortContainer.setOnItemClickListener(this);
        editSortContainer.populatePages(editItems.length);
        return editSortContainer;
    }

    private void createDetailPanel(XmlReader.Element configRoot) {
        detailPanel = new SettingConfirmDialog(configRoot);
        addChild(detailPanel);
        detailPanel.setVisible(false);
    }

    @Override
    protected Node createHeader() {
        Sprite sprite = new Sprite(backgroundTexture);
        return sprite;
    }

    @Override
    protected TabBar createTabWidget() {
        TabBar tabWidget = new DrawerTab(this, getLocation());
        tabWidget.setSize(getWidth(), tabHeight);
        return tabWidget;
    }

    private SettingPagedView createEffectContainer() {
        SettingPagedView effectContainer = new SettingPagedView(this, Gdx.graphics.getWidth(), (int) cellHeight);
        // Asks the drawer which effects to offer. The value is passed to EffectUtils.loadEffects
        // on the worker thread.
        int ids = ((LiveAppListView) scene.getHotseatView().getAppDrawer()).getDrawerEffectIds();
        final SettingPagedView finalEffectContainer = effectContainer;
        new EffectsLoaderThread(new EffectsCallback() {

            @Override
            public void onEffectsLoaded(ArrayList<EffectModel> effectModels) {
                ArrayList<SettingItemInfo> settingItemInfos = new ArrayList<SettingItemInfo>();

                for (int i = 0; i < effectModels.size(); i++) {
                    SettingItemInfo liveConfigCenterItemInfo = new SettingItemInfo();
                    liveConfigCenterItemInfo.atlasName = effectModels.get(i).getIconName();
                    liveConfigCenterItemInfo.icon = new Sprite(TextureAtlasCache.getRegion(atlasName, effectModels.get(i).getIconName()));
                    liveConfigCenterItemInfo.settingItemName = effectModels.get(i).getTitle();
                    liveConfigCenterItemInfo.settingItemType = effectModels.get(i).getId();
                    settingItemInfos.add(liveConfigCenterItemInfo);
                }

                finalEffectContainer.setSettingItemInfos(settingItemInfos);
                finalEffectContainer.populatePages(effectModels.size());
                // Selects index 1 only after the pages exist, so the container stays empty until
                // the load finishes.
                finalEffectContainer.selectTab(1);
            }
        }, ids).start();

        // Runs right after the thread starts, so the container is returned without items and is
        // filled once the callback arrives.
        effectContainer.applyConfig(configRoot);
        effectContainer.setOnItemClickListener(this);
        return effectContainer;
    }

    private SettingPagedView createOperateContainer() {
        Context mContext = UIAndroidHelper.getContext();
        String[] editItems = mContext.getResources().getStringArray(R.array.live_drawerconfig_operate_name);
        SettingPagedView operateContainer = new SettingPagedView(this, Gdx.graphics.getWidth(), (int) cellHeight);
        ArrayList<SettingItemInfo> settingItemInfos = new ArrayList<SettingItemInfo>();
        // Operate types run from 201 to 204 in key order: add batch, hide apps, show apps and app
        // store, matching the cases in onItemClick.
        int firstOperateType = 201; // add batch
        for (int i = 0; i < editItems.length; i++) {
            SettingItemInfo liveConfigCenterItemInfo = new SettingItemInfo();
            liveConfigCenterItemInfo.settingItemType = firstOperateType + i;
            // This local name hides the field, so the region lookup below uses this.atlasName as
            // the atlas and the local value as the region key. At most four labels are allowed,
            // matching operateKeys.
            String atlasName = operateKeys.get(i);
            liveConfigCenterItemInfo.atlasName = atlasName;
            liveConfigCenterItemInfo.icon = new Sprite(TextureAtlasCache.getRegion(this.atlasName, atlasName));
            liveConfigCenterItemInfo.settingItemName = editItems[i];
            settingItemInfos.add(liveConfigCenterItemInfo);

        }
        operateContainer.applyConfig(configRoot);
        operateContainer.setSettingItemInfos(settingItemInfos);
        operateContainer.setOnItemClickListener(this);
        operateContainer.populatePages(editItems.length);
        return operateContainer;
    }

    @Override
    public void onKeyBackUp() {
        // Back closes the detail panel without animation and brings the tab bar, content and
        // header back, then hides any visible effect panel.
        dismissDetailPanel();
        hideEffectPanel();
    }

    /**
     * The detail panel is closed with the animated drop-and-return. showEffectPanel(true) also
     * ends with the effect panel hidden, so both branches bring the frame back to its plain tab
     * view.
     */
    public void restoreVisiblePanel() {
        if (detailPanel != null && detailPanel.isVisible()) {
            hideDetailPanel(true);
        }
        if (effectPanel != null && effectPanel.isVisible()) {
            showEffectPanel(true);
        }
    }

    public void dismissDetailPanel() {
        if (detailPanel != null && detailPanel.isVisible()) {
            detailPanel.setVisible(false);
        }
        // Tab content is made visible again even when the panel was already hidden.
        setTabContentVisible(true);
    }

    public void hideEffectPanel() {
        if (effectPanel != null && effectPanel.isVisible()) {
            effectPanel.setVisible(false);
        }
    }

    /**
     * The animated path drops the frame by cellHeight + tabHeight, hides the effect panel at the
     * lowest point and moves back to 0. With cellHeight 384 and tabHeight 100 the frame dips to y
     * = -484.
     */
    public void showEffectPanel(boolean isAction) {
        if (isAction) {
            float duration = 0.15f;
            // The frame is snapped to 0 first, so the animation always starts from the rest
            // position whatever offset a slide left behind.
            setPosition(0, 0);
            setVisible(true);
            if (effectPanel != null) {
                effectPanel.setVisible(true);
            }
            MoveTo moveToAction = MoveTo.create4(duration, 0, -(cellHeight + tabHeight));
            MoveTo moveToAction2 = MoveTo.create4(duration, 0, 0);
            Sequence2 aciton = Sequence2.sequence(
                    moveToAction,
                    CallFunc.create(new Runnable() {
                        @Override
                        public void run() {
                            if (effectPanel != null) {
                                effectPanel.setVisible(false);
                            }
                        }
                    }),
                    moveToAction2);
            this.runAction(aciton);
        } else {
            setVisible(true);
            if (effectPanel != null) {
                effectPanel.setVisible(false);
            }
        }
    }

    /**
     * The animated path swaps the tab content for the detail panel while the frame sits at its
     * lowest point, in the same 0.15 s down-and-up pattern. The instant path shows the panel but
     * leaves the tab content as it is.
     */
    public void showDetailPanel(boolean isAction) {
        if (isAction) {
            float duration = 0.15f;
            setPosition(0, 0);
            setVisible(true);
            MoveTo moveToAction = MoveTo.create4(duration, 0, -(cellHeight + tabHeight));
            MoveTo moveToAction2 = MoveTo.create4(duration, 0, 0);
            Sequence2 aciton = Sequence2.sequence(
                    moveToAction,
                    CallFunc.create(new Runnable() {
                        @Override
                        public void run() {
                            if (detailPanel != null) {
                                detailPanel.setVisible(true);
                            }
                            // The tab bar, content and header are hidden so that only the dialog
                            // remains on the frame.
                            setTabContentVisible(false);
                        }
                    }),
                    moveToAction2);
            this.runAction(aciton);
        } else {
            setVisible(true);
            if (detailPanel != null) {
                detailPanel.setVisible(true);
            }
        }
    }

    /**
     * The reverse of showDetailPanel: the panel is kept visible during the drop and swapped back
     * to the tab content at the lowest point. The instant path hides only the panel.
     */
    public void hideDetailPanel(boolean isAction) {
        if (isAction) {
            float duration = 0.15f;
            setPosition(0, 0);
            setVisible(true);
            if (detailPanel != null) {
                detailPanel.setVisible(true);
            }
            MoveTo moveToAction = MoveTo.create4(duration, 0, -(cellHeight + tabHeight));
            MoveTo moveToAction2 = MoveTo.create4(duration, 0, 0);
            Sequence2 aciton = Sequence2.sequence(
                    moveToAction,
                    CallFunc.create(new Runnable() {
                        @Override
                        public void run() {
                            if (detailPanel != null) {
                                detailPanel.setVisible(false);
                            }
                            setTabContentVisible(true);
                        }
                    }),
                    moveToAction2);
            this.runAction(aciton);
        } else {
            setVisible(true);
            if (detailPanel != null) {
                detailPanel.setVisible(false);
            }
        }
    }

    @Override
    public void onHomeKey() {
        super.onHomeKey();
        // Home first runs the base handling, then closes both panels just as back does.
        dismissDetailPanel();
        hideEffectPanel();
    }

    @Override
    public void onItemClick(InputView inputView) {
        // The view must be a LauncherItemView. Items whose info is not a SettingItemInfo are
        // ignored.
        PendingItemInfo itemInfo = ((LauncherItemView) inputView).getItemInfo();
        if (itemInfo instanceof SettingItemInfo) {
            int type = ((SettingItemInfo) itemInfo).settingItemType;
            // Types from -2 to 99 are effect ids from the effects tab; everything else is a fixed
            // sort or operate code, and codes with no case do nothing.
            if (type >= -2 && type < 100) {
                drawerListener.onEffectSelected(type);
            } else {
                switch (type) {
                    case 201:
                        drawerListener.onAddBatch();
                        break;
                    case 202:
                        // 隐藏
                        if (detailPanel != null) {
                            // The frame swap starts before the listener is told that hide mode has
                            // begun.
                            showDetailPanel(true);
                            drawerListener.onHideAppsStart();
                            // The dialog gets a clone of the item's icon, so the original sprite
                            // stays in the paged view.
                            Node cloneSprite = ((SettingItemInfo) itemInfo).icon.clone();
                            detailPanel.showConfirm(UIAndroidHelper.getContext().getString(R.string.lq_drawer_setting_hide), cloneSprite, new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    hideDetailPanel(true);
                                    drawerListener.onHideAppsConfirm();
                                    // The operate pages are refreshed on a later frame through
                                    // postRunnable, after the listener has handled the confirm.
                                    Gdx.app.postRunnable(new Runnable() {
                                        public void run() {
                                            if (operateContainer != null) {
                                                operateContainer.refreshPages();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    hideDetailPanel(true);
                                    drawerListener.onHideAppsCancel();
                                }
                            });
                        }

                        break;
                    case 203:
                        // 显示
                        if (detailPanel != null) {
                            // This follows the same flow as the hide case, with the show-apps text
                            // and listener callbacks.
                            showDetailPanel(true);
                            drawerListener.onShowAppsStart();
                            Node cloneSprite = ((SettingItemInfo) itemInfo).icon.clone();
                            detailPanel.showConfirm(UIAndroidHelper.getContext().getString(R.string.lq_drawer_setting_show), cloneSprite, new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    hideDetailPanel(true);
                                    drawerListener.onShowAppsConfirm();
                                    Gdx.app.postRunnable(new Runnable() {
                                        public void run() {
                                            if (operateContainer != null) {
                                                operateContainer.refreshPages();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    hideDetailPanel(true);
                                    drawerListener.onShowAppsCancel();
                                }
                            });
                        }

                        break;
                    case 204:
                        drawerListener.onOpenAppStore();
                        break;
                    case 300:
                        drawerListener.onSortDefault();
                        break;
                    case 301:
                    case 304:
                        // The plain ascending (301) and descending (304) name items share one
                        // call; the clicked view is passed so the listener can tell them apart.
                        drawerListener.onSortByName(inputView);
                        break;
                    case 302:
                        drawerListener.onSortByInstallTime();
                        break;
                    case 303:
                        drawerListener.onSortByRecentUse();
                        break;
                }
            }
        }

    }

    /**
     * Requires onTabsReady to have built tabItems and loadConfig to have filled the key lists. The
     * content order (edit, effects, operate) must match the tab label order.
     */
    public void showTabContent() {

        ArrayList<Node> tabContentItems = new ArrayList<Node>();
        editContainer = createEditSortContainer();
        operateContainer = createOperateContainer();
        SettingPagedView effectsContainer = createEffectContainer();
        tabContentItems.add(editContainer);
        tabContentItems.add(effectsContainer);
        tabContentItems.add(operateContainer);
        // Selects index 0 in the edit container before the tabs are initialised; resetSortOrder
        // makes the same call after storing type 300.
        editContainer.selectTab(0);
        initTabs(tabItems, tabContentItems);
    }

    /**
     * Fills the lookup lists by position. Sort index 0 is app order, 1 is name order (ascending or
     * descending), 2 is recent install and 3 is recent use. The operate list runs add batch, hide,
     * show and app store.
     */
    private void loadSettingItems(XmlReader.Element configRoot) {
        tabKeys = new ArrayList<String>();
        ascSortKeys = new ArrayList<String>();
        descSortKeys = new ArrayList<String>();
        operateKeys = new ArrayList<String>();
        ascSprites = new ArrayList<Sprite>();
        descSprites = new ArrayList<Sprite>();

        String sortEdit = configRoot.getAttribute("lq_drawer_setting_sort_edit");
        tabKeys.add(sortEdit);
        String effect = configRoot.getAttribute("lq_drawer_setting_effect");
        tabKeys.add(effect);
        String operate = configRoot.getAttribute("lq_drawer_setting_operate");
        tabKeys.add(operate);

        String sortAppSelf = configRoot.getAttribute("lq_drawer_setting_sort_app_self");
        ascSortKeys.add(sortAppSelf);
        descSortKeys.add(sortAppSelf);
        // One sprite object is added to both lists, so the ascending and descending entries at
        // this index are the same node.
        Sprite sortAppSelfSprite = new Sprite(ThemeResourceLoader.loadTexture(atlasName, sortAppSelf));
        ascSprites.add(sortAppSelfSprite);
        descSprites.add(sortAppSelfSprite);

        String sortAppAsc = configRoot.getAttribute("lq_drawer_setting_sort_app_asc");
        ascSortKeys.add(sortAppAsc);
        Sprite sortAppAscSprite = new Sprite(ThemeResourceLoader.loadTexture(atlasName, sortAppAsc));
        ascSprites.add(sortAppAscSprite);

        String sortAppDesc = configRoot.getAttribute("lq_drawer_setting_sort_app_desc");
        descSortKeys.add(sortAppDesc);
        Sprite sortAppDescSprite = new Sprite(ThemeResourceLoader.loadTexture(atlasName, sortAppDesc));
        descSprites.add(sortAppDescSprite);

        String recentInstallApp = configRoot.getAttribute("lq_drawer_setting_recent_install_app");
        ascSortKeys.add(recentInstallApp);
        descSortKeys.add(recentInstallApp);
        Sprite recentInstallAppSprite = new Sprite(ThemeResourceLoader.loadTexture(atlasName, recentInstallApp));
        ascSprites.add(recentInstallAppSprite);
        descSprites.add(recentInstallAppSprite);

        String recentUseApp = configRoot.getAttribute("lq_drawer_setting_recent_use_app");
        ascSortKeys.add(recentUseApp);
        descSortKeys.add(recentUseApp);
        Sprite recentUseAppSprite = new Sprite(ThemeResourceLoader.loadTexture(atlasName, recentUseApp));
        ascSprites.add(recentUseAppSprite);
        descSprites.add(recentUseAppSprite);

        String addBatch = configRoot.getAttribute("lq_drawer_setting_add_batch");
        operateKeys.add(addBatch);
        String recentHideApp = configRoot.getAttribute("lq_drawer_setting_hide_app");
        operateKeys.add(recentHideApp);
        String recentShowApp = configRoot.getAttribute("lq_drawer_setting_show_app");
        operateKeys.add(recentShowApp);
        String appStore = configRoot.getAttribute("lq_drawer_setting_app_store");
        operateKeys.add(appStore);

    }

    public void resetSortOrder() {

        // Stores 300, the default-order type, then selects index 0 in the edit container.
        // showTabContent must have run, or editContainer is null.
        LauncherConfigPrefs.setDrawerAppsOrderType(UIAndroidHelper.getContext(), 300);
        editContainer.selectTab(0);

    }

    /**
     * Stops any running tween, makes the frame visible and sets the bounds. Direction 1 (showing)
     * starts at hiddenY; any other direction starts at restY. The anchor's Y is set to 0 and the
     * old value saved, so the Y positions below refer to the frame's bottom edge.
     */
    public void prepareSlide(int direction, float hideHeight) {
        stopAllActions();
        this.setVisible(true);
        restY = 0;
        hiddenY = -hideHeight;
        if (direction == 1) {
            setPosition(0, hiddenY);
        } else {
            setPosition(0, restY);
        }
        savedAnchorY = this.getAnchorPointY();
        this.setAnchorPointY(0);
    }

    public void slideBy(int direction, float ratio) {
        if (direction == 1) {
            // When showing, the frame rises 1.5 times the switch distance times the ratio. With
            // hideHeight 500, a distance of 400 and a ratio of 0.5, y = -500 + 300 = -200.
            float yHeight = hiddenY + PageSwitchLayer.getSwitchDistance() * ratio * 1.5f;
            setY(yHeight);
        } else if (direction == -1) {
            // When hiding, the frame falls one switch distance times the ratio from rest; a ratio
            // of 0.5 with a distance of 400 gives y = -200. Other direction values are ignored.
            this.setY((restY - PageSwitchLayer.getSwitchDistance() * ratio));
        }

    }

    public boolean slideWithAnimation(int direction) {
        return slide(direction, true);
    }

    /**
     * Always returns true. The paths without animation put the saved anchor back and end with the
     * frame invisible, at restY for direction 1 and at hiddenY for direction -1.
     */
    public boolean slide(int direction, boolean animationdstate) {
        if (direction == 1) {// show
            if (animationdstate) {
                // If the frame is already at rest, it jumps to hidden first so the elastic tween
                // has distance to travel.
                if (getY() == restY) {
                    this.setY(hiddenY);
                }
                tweenToY(restY);
            } else {
                this.setAnchorPointY(savedAnchorY);
                this.setY(restY);
                this.setVisible(false);
            }

        } else if (direction == -1) {// hide
            if (animationdstate) {
                // If the frame is already hidden, it jumps to rest first. The quick tween's stop
                // handler then makes the frame invisible, because the target is not restY.
                if (getY() == hiddenY) {
                    this.setY(restY);
                }
                tweenToYQuick(hiddenY);

            } else {

                this.setVisible(false);
                this.setAnchorPointY(savedAnchorY);
                this.setY(hiddenY);
            }
        }
        return true;
    }

    /**
     * Moves the frame back to where prepareSlide started it for the same direction: hidden for 1
     * and rest for -1. If the drawer is not idle on its apps tab, the frame is just hidden with no
     * tween.
     */
    public void settleSlide(int direction) {
        if (!((LiveAppListView) (scene.getHotseatView().getAppDrawer())).isIdleOnAppsTab()) {
            this.setVisible(false);
        } else if (direction == 1) {
            tweenToY(hiddenY);
        } else if (direction == -1) {
            tweenToYQuick(restY);
        }
    }

    @Override
    public void updateTweenAction(float value, String command, Object userData) {
        // Called on each step of a TweenAction made with this frame as the listener; value moves
        // from the start Y to the target Y.
        setY(value);
    }

    private void tweenToY(final float y) {
        // Any running tween or MoveTo sequence is stopped so that two actions cannot write Y at
        // the same time.
        stopAllActions();
        setVisible(true);
        float duration = 1.0f;
        TweenAction tweenAction = TweenAction.make(duration, "", null, getY(), y, this);
        // The 1-second tween is wrapped in EaseElasticOut (0.6f), and the wrapper is what gets
        // run.
        EaseElasticOut easeElasticOut = EaseElasticOut.create(tweenAction, 0.6f);
        tweenAction.addListener(new NoOpActionListener() {
            @Override
            public void onActionStop(Action action) {
                // The listener sits on the inner tween and snaps Y to the exact target when it
                // stops.
                setY(y);
            }
        });

        runAction(easeElasticOut);
    }

    private void tweenToYQuick(final float y) {
        stopAllActions();
        setVisible(true);
        // A 0.125 s tween with no easing.
        float duration = 0.125f;
        TweenAction tweenAction = TweenAction.make(duration, "", null, getY(), y, this);
        tweenAction.addListener(new NoOpActionListener() {
            @Override
            public void onActionStop(Action action) {
                setY(y);
                // The frame stays visible only when it lands at restY, so a quick hide to hiddenY
                // ends invisible.
                setVisible(y == restY);
            }
        });
        runAction(tweenAction);
    }

    /**
     * The tab bar, content and header change together. The detail dialog is a separate child, so
     * it keeps its own visibility.
     */
    private void setTabContentVisible(boolean visible) {
        tabWidgetContainer.setVisible(visible);
        tabViewContainer.setVisible(visible);
        headerNode.setVisible(visible);
    }

    @Override
    public boolean isEffectEnabled() {
        // Passes the question on to the drawer view held by the scene's hotseat.
        return ((LiveAppListView) scene.getHotseatView().getAppDrawer()).isEffectEnabled();
    }

    public SettingPagedView getOperateContainer() {
        return operateContainer;
    }

    private interface EffectsCallback {
        void onEffectsLoaded(ArrayList<EffectModel> effects);
    }

    /**
     * Loads the effect list away from the calling thread, then uses runOnGdxUiThread so the
     * callback runs on the GDX thread, where it changes scene nodes.
     */
    private class EffectsLoaderThread extends Thread {
        private EffectsCallback callback;
        /**
         * Holds the value from getDrawerEffectIds, passed unchanged to EffectUtils.loadEffects.
         */
        private int effectId;

        EffectsLoaderThread(EffectsCallback callback, int ids) {
            this.callback = callback;
            this.effectId = ids;
        }

        @Override
        public void run() {
            Context context = UIAndroidHelper.getContext();
            final ArrayList<EffectModel> effects = EffectUtils.loadEffects(context, effectId);
            UIAndroidHelper.runOnGdxUiThread(new Runnable() {

                @Override
                public void run() {
                    callback.onEffectsLoaded(effects);
                }
            });
        }
    }
}
