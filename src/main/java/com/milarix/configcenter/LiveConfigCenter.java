/*
 * Hosts a configuration panel with four tabs that slides up over the home scene. Its contents are
 * the drawer, an effects page, a wallpaper page and a settings menu. loadConfig reads skin regions
 * from XML and onTabsReady builds the tab items from them. setDrawerScreen then builds the pages
 * and hands both lists to initTabs, so it has to run after onTabsReady. Panel motion comes in as
 * drag values and snaps, which become TweenAction updates that move the frame between hiddenY and
 * shownY. During that motion the scene's foreground view is clipped in step. resetToDefault and
 * resumePanel park the tab selection in pendingTab and restore it later.
 */
package com.milarix.configcenter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.LiveMainScene;
import com.milarix.launcher.PageSwitchLayer;
import com.milarix.launcher.display.WallpaperPage;
import com.milarix.launcher.drawer.DrawerAppBar;
import com.milarix.launcher.drawer.LiveAppListView;
import com.milarix.launcher.drawer.LiveDrawerScreen;
import com.milarix.launcher.effects.EffectPageView;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.scene.PageIndexListener;
import com.milarix.launcherframework.views.TabBar;
import com.milarix.launcherframework.views.TabBar.TabItem;
import com.milarix.launcherframework.views.TabFrame;
import com.milarix.launcherframework.views.TabFrame.TabLocation;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.launcherframework.views.menu.BaseMenu;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.ease.EaseElasticOut;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;

import lf.launcher.R;

public class LiveConfigCenter extends TabFrame implements TweenListener, PageIndexListener
{
    private static final String TAG = LiveConfigCenter.class.getSimpleName();

    // config center
    private boolean isPanelActive = false;
    private float tabHeight;
    private float fontSize;
    /**
     * Tab that was selected when resetToDefault forced the first tab; resumePanel switches back to
     * it and nothing clears it.
     */
    private TabBar.TabItem pendingTab;
    /**
     * Black quad at 15% opacity kept behind the header at z -2 and resized to the header by each
     * layoutHeader.
     */
    private ColorQuad fadeView;
    /**
     * Panel Y when fully shown; showPanel sets it to 0 and the show tween ends there.
     */
    private float shownY;
    /**
     * Panel Y when fully hidden, one panel height below the origin; showPanel sets it from the
     * current height.
     */
    private float hiddenY;
    private ClickCallback tabClickListener;
    /**
     * Stays null when a slide indicator is configured, because onTabsReady then builds plain
     * TabItems only.
     */
    private ConfigCenterTab configTab;
    /**
     * App and widget buttons inside the first tab, tagged 1 and 2; the shared click listener and
     * selectTab keep exactly one of them selected.
     */
    private ItemView appTabButton;
    private ItemView widgetTabButton;

    // view
    private Sprite appNormalSprite;
    private Sprite appSelectedSprite;
    private Sprite widgetNormalSprite;
    private Sprite widgetSelectedSprite;

    // resource
    private TextureRegion backgroundRegion;
    private TextureRegion slideIndicatorRegion;
    private TextureRegion itemNormalRegion;
    private TextureRegion itemSelectedRegion;
    private TextureRegion itemPressedRegion;
    private TextureRegion appNormalRegion;
    private TextureRegion appSelectedRegion;
    private TextureRegion widgetNormalRegion;
    private TextureRegion widgetSelectedRegion;
    private LiveDrawerScreen drawerScreen;
    private LiveMainScene mainScene;

    /**
     * The scene's foreground view, taken in attachContent; its Y and clipping rectangle are driven
     * by the show and dismiss progress.
     */
    private Node scrollContent;
    private ArrayList<String> tabNames;
    private XmlReader.Element configRoot;
    private WallpaperPage displayView;
    private ArrayList<TabItem> tabItems;

    /**
     * Only a LiveMainScene is accepted, because folder checks, the workspace, the foreground view
     * and scene listeners all come from it.
     */
    public LiveConfigCenter(LauncherScene scene, String configName, TabLocation location)
    {
        super(configName, location);
        if ( !(scene instanceof LiveMainScene))
        {
            throw new RuntimeException("LiveConfigCenter must be in LiveMainScene");
        }
        mainScene = (LiveMainScene) scene;
        fadeView = createFadeView();
        enableTouch();
    }


    public WallpaperPage getDisplayView()
    {
        return displayView;
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }

    @Override
    protected void layoutTabContent(Node tabContentContent, Node tabWidgetContainer)
    {
        // A null location is laid out like Bottom: the bar sits at the origin and the content sits
        // on top of it. For Top, the content hangs from just under the bar and the bar is centered
        // on the top edge.
        if (location == null || location.equals(TabLocation.Bottom))
        {
            tabWidgetContainer.ignoreAnchorPointForPosition(true);
            tabWidgetContainer.setPosition(0, 0);

            tabContentContent.ignoreAnchorPointForPosition(true);
            tabContentContent.setPosition(0, tabWidgetContainer.getHeight());
        }
        else if (location.equals(TabLocation.Top))
        {
            tabContentContent.ignoreAnchorPointForPosition(false);
            tabContentContent.setAnchorPoint(0, 1);
            tabContentContent.setPosition(0, getHeight() - tabWidgetContainer.getHeight());

            tabWidgetContainer.ignoreAnchorPointForPosition(false);
            tabWidgetContainer.setAnchorPoint(0.5f, 1);
            tabWidgetContainer.setPosition(getWidth() / 2, getHeight());
        }
    }

    @Override
    protected Node createHeader()
    {
        Sprite sprite = new Sprite(backgroundRegion);
        return sprite;
    }
    
    @Override
    protected void loadConfig(XmlReader.Element root)
    {
        configRoot = root;
        // Every region is looked up in the one atlas named by the "atlas" attribute, and the four
        // app and widget sprites are created here once. The skin attributes must be present before
        // onTabsReady runs.
        tabHeight = root.getFloat("tabheight");
        String atlas = root.getAttribute("atlas");

        String configCenterBg = root.getAttribute("live_half_drawer_bg");
        backgroundRegion = TextureAtlasCache.getRegion(atlas, configCenterBg);

        String slideIndicator = root.getAttribute("indicator_slide");
        slideIndicatorRegion = TextureAtlasCache.getRegion(atlas, slideIndicator);

        String itemNormal = root.getAttribute("itemnormal");
        itemNormalRegion = TextureAtlasCache.getRegion(atlas, itemNormal);

        String itemSelected = root.getAttribute("itemselected");
        itemSelectedRegion = TextureAtlasCache.getRegion(atlas, itemSelected);

        String itemPressed = root.getAttribute("itempressed");
        itemPressedRegion = TextureAtlasCache.getRegion(atlas, itemPressed);
        fontSize = root.getFloat("fontsize");

        // 添加配置中心的皮肤资源（app和widget）
        String appNormal = root.getAttribute("live_configcenter_app_nornal");
        appNormalRegion = TextureAtlasCache.getRegion(atlas, appNormal);

        String appSelected = root.getAttribute("live_configcenter_app_selected");
        appSelectedRegion = TextureAtlasCache.getRegion(atlas, appSelected);

        String widgetNormal = root.getAttribute("live_configcenter_widget_normal");
        widgetNormalRegion = TextureAtlasCache.getRegion(atlas, widgetNormal);

        String widgetSelected = root.getAttribute("live_configcenter_widget_selected");
        widgetSelectedRegion = TextureAtlasCache.getRegion(atlas, widgetSelected);
        // 创建皮肤
        appNormalSprite = new Sprite(appNormalRegion);
        appSelectedSprite = new Sprite(appSelectedRegion);
        widgetNormalSprite = new Sprite(widgetNormalRegion);
        widgetSelectedSprite = new Sprite(widgetSelectedRegion);

        // The four names are collected from the add, effects, display and setting attributes;
        // onTabsReady takes its titles from the string resource instead.
        tabNames = new ArrayList<String>();
        String add = root.getAttribute("add");
        tabNames.add(add);
        String effects = root.getAttribute("effects");
        tabNames.add(effects);
        String display = root.getAttribute("display");
        tabNames.add(display);
        String setting = root.getAttribute("setting");
        tabNames.add(setting);
    }

    @Override
    protected void onTabsReady()
    {
        // Tags 1 to 4 are assigned by position, so this array has to be at least as long as the
        // title array.
        int[] tabTagArray = new int[] {1, 2, 3, 4};

        String[] titles = UIAndroidHelper.getContext().getResources().getStringArray(R.array.live_config_center);
        boolean isSlideIndicator = false;
        // If a slide indicator region exists, every tab becomes a plain TabItem sharing that
        // indicator. Otherwise the tabs get selected and pressed sprites, and the first one is a
        // ConfigCenterTab.
        if (slideIndicatorRegion != null)
        {
            Sprite tabIndictor = new Sprite(slideIndicatorRegion);
            setTabSlideIndicator(tabIndictor);
            isSlideIndicator = true;
        }
        tabItems = new ArrayList<TabItem>();
        for (int i = 0; i < titles.length; i++)
        {
            TextLabel title = new TextLabel(titles[i], fontSize);
            InputView textImageView = new InputView();
            textImageView.setSize(title.getSize());
            title.setPosition(title.getWidth() / 2, title.getHeight() / 2);
            textImageView.addChild(title);
            TabItem tabItem;
            if ( !isSlideIndicator)
            {
                Sprite normalSprite = null;

                Sprite selectedSprite = itemSelectedRegion != null ? new Sprite(itemSelectedRegion) : null;

                Sprite pressedSprite = itemPressedRegion != null ? new Sprite(itemPressedRegion) : null;

                // The first tab embeds the app and widget buttons, so the config tab and both
                // buttons are only created here.
                if (i == 0)
                {
                    ItemView app = new ItemView();
                    appTabButton = app;
                    appTabButton.setTag(1);
                    // The listener is built before it is set on either button; it is created only
                    // on this first pass.
                    initClickListener();
                    app.setOnClickListener(tabClickListener);
                    app.setSize(appNormalSprite.getSize());
                    app.setSrc(appNormalSprite, appSelectedSprite);

                    ItemView widget = new ItemView();
                    widgetTabButton = widget;
                    widgetTabButton.setTag(2);
                    widget.setOnClickListener(tabClickListener);
                    widget.setSize(widgetNormalSprite.getSize());
                    widget.setSrc(widgetNormalSprite, widgetSelectedSprite);

                    ConfigCenterTab configTabItem = new ConfigCenterTab(getLocation(),
                            selectedSprite, normalSprite, pressedSprite, textImageView, app, widget);
                    tabItem = configTabItem;
                    configTab = configTabItem;
                }
                else
                {
                    tabItem = new HighlightedDrawerTab(getLocation(),
                            selectedSprite, normalSprite, pressedSprite, textImageView);
                }
            }
            else
            {
                Node animationingBackground = null;
                tabItem = new TabItem(getLocation(), getTabIndicator(),
                        animationingBackground, textImageView);
            }
            tabItem.setTag(tabTagArray[i]);
            tabItems.add(tabItem);
        }
    }

    @Override
    protected TabBar createTabWidget()
    {
        TabWidgetContainer tabWidgetContainer = new TabWidgetContainer(this, getLocation());
        tabWidgetContainer.setSize(getWidth(), tabHeight);

        return tabWidgetContainer;
    }

    private ColorQuad createFadeView()
    {
        ColorQuad fadeColorView = new ColorQuad(Color.BLACK);
        fadeColorView.setOpacity(0.15f);
        fadeColorView.setVisible(true);
        return fadeColorView;
    }

    public void setDrawerScreen(LiveDrawerScreen drawerScreen)
    {
        // The pages are added in tab order: drawer, effects, wallpaper, settings. initTabs
        // receives them with tabItems, so onTabsReady must already have run.
        ArrayList<Node> containList = new ArrayList<Node>();
        this.drawerScreen = drawerScreen;
        drawerScreen.expandDrawer();

        // With a slide indicator there is no ConfigCenterTab, so no config listener is set on the
        // drawer.
        if (configTab != null)
        {
            drawerScreen.getDrawer().setConfigListener(configTab);
        }
        containList.add(drawerScreen);
        // Every page is sized to the drawer's height, which is taken after expandDrawer.
        EffectPageView effects = new EffectPageView(mainScene, drawerScreen.getHeight());
        effects.loadAtlas(configRoot);
        containList.add(effects);

        displayView = new WallpaperPage(mainScene, drawerScreen.getHeight());
        displayView.loadFromConfig(configRoot);
        containList.add(displayView);

        BaseMenu menu = BaseMenu.loadMenu(mainScene, "live_menu_setting.xml", drawerScreen.getHeight());
        containList.add(menu);
        initTabs(tabItems, containList);
    }

    private void resetContentClip()
    {
        // Puts the foreground view back at Y 0 with a clip as tall as the whole panel, undoing the
        // partial reveal.
        if (scrollContent != null)
        {
            scrollContent.setY(0);
            scrollContent.setClippingRect(0, 0, scrollContent.getWidth(), getHeight());
        }
    }

    private void updateShowProgress(float value)
    {
        // The value is the show fraction. With a height of 800 and value 0.25, deltaY is 200, the
        // view goes to Y 600 and is clipped to 200 pixels. At value 0 nothing changes.
        int deltaY = (int) (getHeight() * value);

        if (scrollContent != null && deltaY > 0)
        {
            scrollContent.setY(getHeight() - getHeight() * value);
            scrollContent.setClippingRect(0, 0, scrollContent.getWidth(), deltaY);
        }
    }

    private void updateDismissProgress(float value)
    {
        // Mirrors the show case. With a height of 800 and value 0.25, deltaY is 600 and the view
        // goes to Y 200. At value 1 deltaY is 0 and the last clip stays.
        int deltaY = (int) ((1 - value) * getHeight());

        if (scrollContent != null && deltaY > 0)
        {
            scrollContent.setY(getHeight() * value);
            scrollContent.setClippingRect(0, 0, scrollContent.getWidth(), deltaY);
        }
    }

    public boolean showPanel(int direct, boolean isFromAppListClick)
    {
        // Refused while a folder is open, leaving isPanelActive and the panel state untouched.
        if (mainScene.isFolderOpen())
        {
            return false;
        }
        // Marks a gesture in progress; resetToDefault does nothing until a snap clears this.
        isPanelActive = true;
        stopAllActions();

        // Opening from the app list always lands on the first tab and moves the tab items back to
        // their laid-out positions.
        if (isFromAppListClick)
        {
            switchTabContent(getTabItems().get(0));
            TabWidgetContainer tabWidget = (TabWidgetContainer) getTabWidget();
            tabWidget.restoreTabPositions();
        }

        // When the drawer reports that it handled the direction itself, the panel animates the
        // opposite way: direction 1 dismisses and -1 shows.
        if (drawerScreen.showDrawer(direct))
        {
            snapPanelReverse(direct);
        }

        setVisible(true);

        headerNode.setVisible(true);
        // The edges are recalculated from the current height on every call, because selectTab
        // resizes the frame per tab.
        shownY = 0;
        hiddenY = -getHeight();
        // Direction 1 starts a show from the hidden edge and -1 starts a dismiss from the shown
        // edge; any other value leaves Y unchanged.
        if (direct == 1)
        {
            setY(hiddenY);
        }
        else if (direct == -1)
        {
            setY(shownY);
        }

        return true;
    }

    public boolean dragPanel(int direct, float value)
    {
        if (mainScene.isFolderOpen())
        {
            return false;
        }

        // The value is a 0..1 fraction of the panel height; the frame position and the foreground
        // clip are updated together for the same value.
        if (direct == 1)
        {
            moveForShow(value);
            updateShowProgress(value);
        }
        else if (direct == -1)
        {
            moveForDismiss(value);
            updateDismissProgress(value);
        }

        return true;
    }

    private void moveForShow(float value)
    {
        setVisible(true);
        // With a height of 800 and value 0.25, Y is -800 + 200 = -600, a quarter of the way up
        // from hiddenY.
        float backgroundDesY = hiddenY + getHeight() * value;
        setY(backgroundDesY);
    }

    private void moveForDismiss(float value)
    {
        setVisible(true);
        // With a height of 800 and value 0.25, Y is 0 - 200 = -200, a quarter of the way down from
        // shownY.
        float backgroundDesY = shownY - getHeight() * value;
        setY(backgroundDesY);
    }

    public boolean snapPanel(int direct)
    {
        // Clears the gesture flag even when a folder is open and the snap is refused.
        isPanelActive = false;
        if (mainScene.isFolderOpen())
        {
            return false;
        }

        if (direct == 1)
        {
            // The page switch distance divided by the height becomes the tween start. For example,
            // 200 over 800 starts the animation at 0.25 and runs it to 1.
            float value = PageSwitchLayer.getSwitchDistance() / getHeight();
            animateShow(value);
        }
        else if (direct == -1)
        {
            float value = PageSwitchLayer.getSwitchDistance() / getHeight();
            animateDismiss(value);
        }

        return true;
    }

    private void animateShow(float value)
    {
        stopAllActions();
        setVisible(true);
        // 显示自身的动画实现
        TweenAction tweenAction = TweenAction.make(1.0f, "show", null, value, 1.0f, this);
        // The one-second tween runs under an elastic-out ease with period 0.6. updateTweenAction
        // receives each value under the key "show".
        EaseElasticOut action = EaseElasticOut.create(tweenAction, 0.6f);
        tweenAction.addListener(new Action.NoOpActionListener()
        {
            @Override
            public void onActionStop(Action action)
            {
                setY(shownY);
                resetContentClip();
            }
        });
        runAction(action);
    }

    private void animateDismiss(float value)
    {
        stopAllActions();
        setVisible(true);
        TweenAction tweenAction = TweenAction.make(1.0f, "dismiss", null, value, 1.0f, this);
        EaseElasticOut action = EaseElasticOut.create(tweenAction, 0.6f);
        tweenAction.addListener(new Action.NoOpActionListener()
        {
            @Override
            public void onActionStop(Action action)
            {
                // After a dismiss the panel rests at hiddenY and is hidden. The setVisible
                // override then hides the drawer too.
                setY(hiddenY);
                setVisible(false);
            }
        });
        runAction(action);
    }

    public boolean snapPanelReverse(int direct)
    {
        isPanelActive = false;
        if (mainScene.isFolderOpen())
        {
            return false;
        }

        // Reversed mapping: direction 1 dismisses and -1 shows, both starting from the same
        // switch-distance fraction as snapPanel.
        float value = PageSwitchLayer.getSwitchDistance() / getHeight();
        if (direct == 1)
        {
            //hide
            animateDismiss(value);
        }
        else if (direct == -1)
        {
            //show
            animateShow(value);
        }

        return true;

    }

    /**
     * This method and the three that follow only forward drawer transition steps to the drawer
     * screen. All four are refused while a folder is open.
     */
    public boolean dragDrawer(int direct, float offsetY)
    {
        if (mainScene.isFolderOpen())
        {
            return false;
        }
        setVisible(true);
        drawerScreen.prepareTransition(direct, offsetY);

        return true;
    }

    public boolean dragDrawerContent(int direct, float value)
    {
        if (mainScene.isFolderOpen())
        {
            return false;
        }
        drawerScreen.applyTransitionProgress(direct, value);

        return true;
    }

    public boolean flingDrawerContent(int direct)
    {
        if (mainScene.isFolderOpen())
        {
            return false;
        }
        drawerScreen.animateTransition(direct);

        return true;
    }

    public boolean releaseDrawer(int direct)
    {
        if (mainScene.isFolderOpen())
        {
            return false;
        }
        drawerScreen.reverseTransition(direct);

        return true;
    }

    public void resetToDefault()
    {
        // Skipped while a drag is in progress, so a gesture is not yanked back mid-motion.
        if ( !isPanelActive)
        {
            stopAllActions();
            setY(shownY);
            Node tabWidget = getTabWidget();
            tabWidget.setVisible(false);
            if (drawerScreen != null)
            {
                drawerScreen.setVisible(true);
                drawerScreen.setPosition(0, 0);
                // Pins the content and the tab bar to the top layout, as selectTab does for the
                // Top location.
                tabViewContainer.setPosition(0, getHeight() - getTabWidgetHeight());
                tabWidgetContainer.setPosition(getWidth() / 2, getHeight());
                drawerScreen.collapseDrawer();
                // Saved before selectTab changes selectedItem, so resumePanel can restore it.
                pendingTab = selectedItem;
                selectTab(getTabItems().get(0));
            }

            if (headerNode != null)
            {
                headerNode.setVisible(false);
            }

            setVisible(true);
            if (scrollContent != null)
            {
                scrollContent.setVisible(false);
            }
        }
    }

    public void resumePanel()
    {
        stopAllActions();
        Node tabWidget = getTabWidget();
        tabWidget.setVisible(true);
        drawerScreen.setPosition(0, 0);
        if (pendingTab != null)
        {
            // The switch is posted to run on a later frame, after the current updates finish.
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    switchTabContent(pendingTab);
                }
            });
        }
        if (headerNode != null)
        {
            headerNode.setVisible(true);
        }

        if (scrollContent != null)
        {
            scrollContent.setVisible(true);
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // The previous visibility is read before the change, so content is attached only on a
        // hidden-to-visible transition. drawerScreen is dereferenced in that case, so
        // setDrawerScreen must run before the frame is first made visible.
        boolean lastVisible = super.isVisible();
        super.setVisible(visible);
        // Side effects
        if (lastVisible != visible && visible)
        {
            // Only a half drawer shares the screen with the scene's foreground view, so only then
            // is it attached.
            if (drawerScreen.getDrawer().isHalfDrawer())
            {
                attachContent();
            }
        }

        if (drawerScreen != null)
        {
            drawerScreen.setVisible(visible);
        }
    }

    protected void attachContent()
    {
        // Registers this frame for scene state changes, which onPageChanged uses to restore the
        // clip.
        mainScene.addSceneListener(this);
        scrollContent = mainScene.getForegroundView();
        if (scrollContent != null)
        {
            // The view is moved up by the panel height and clipped to one pixel, so it starts
            // almost fully hidden until show progress grows the clip.
            scrollContent.setY(getHeight());
            scrollContent.setClippingRect(0, 0, scrollContent.getWidth(), 1);
        }
        layoutHeader();
    }

    /**
     * The scene state, heard once attachContent has registered this: back on the home screen (2)
     * the foreground view gets its full clip back.
     */
    @Override
    public void onPageChanged(int sceneState)
    {
        if (sceneState == 2)
        {
            resetContentClip();
        }
    }

    @Override
    protected void layoutHeader()
    {
        // The quad is removed before being re-added, so repeated layouts keep a single copy behind
        // the header.
        super.layoutHeader();
        if (fadeView != null)
        {
            fadeView.setSize(headerNode.getSize());
            fadeView.ignoreAnchorPointForPosition(true);
            fadeView.setPosition(0, 0);
            fadeView.removeFromParent();
            addChild(fadeView, -2);
        }
    }

    @Override
    public void updateTweenAction(float value, String key, Object objectUserData)
    {
        // Keys come from the tweens made in animateShow and animateDismiss; any other key is
        // ignored.
        if (key.equals("show"))
        {
            moveForShow(value);
            updateShowProgress(value);
        }
        else if (key.equals("dismiss"))
        {
            moveForDismiss(value);
            updateDismissProgress(value);
        }
    }

    @Override
    public void selectTab(TabItem item)
    {
        // A workspace swipe in progress is finished first, so the page behind does not keep moving
        // under the panel.
        Workspace2 workSpace = mainScene.getWorkspaceView().getWorkspace();
        if ( !workSpace.isTransitionIdle())
        {
            workSpace.finishSwipe();
        }
        if (tabContents.isEmpty())
        {
            LogcatLogger.d(TAG,
                    "you should initialize the container by call initContainer(ArrayList<TabItem> items,ArrayList<UINode> childs) method");
        }
        // When the item has no page, nothing changes except the header layout at the end.
        Node tabContent = tabContents.get(item);
        if (tabContent != null)
        {
            selectedItem = item;

            tabViewContainer.setSize(tabContent.getWidth(), tabContent.getHeight());
            // The frame is as tall as the chosen page plus the tab bar, so the panel height, and
            // with it hiddenY, varies by tab.
            setSize(getWidth(), tabContent.getHeight() + getTabWidgetHeight());

            // 针对上下滑动方式，需重新调整
            if (location != null && location.equals(TabLocation.Top))
            {
                LiveDrawerScreen drawerScreen = null;
                if (tabContent instanceof LiveDrawerScreen)
                {
                    drawerScreen = (LiveDrawerScreen) tabContent;
                }
                // Drawer state 1 and all other cases give the same top placement here.
                if (drawerScreen != null && drawerScreen.getDrawerState() == 1)
                {
                    tabViewContainer.setPosition(0, getHeight() - getTabWidgetHeight());
                    tabWidgetContainer.setPosition(getWidth() / 2, getHeight());
                }
                else
                {
                    resetTabWidgetPosition();
                }
            }
            else
            {
                tabViewContainer.setPosition(0, getTabWidgetHeight());
                tabWidgetContainer.setPosition(0, 0);
            }

            tabViewContainer.showContent(tabContent);
            // Switching tabs always restores the foreground view's full clip.
            resetContentClip();


            // 更新按钮状态
            if (drawerScreen != null)
            {
                // The app and widget buttons follow the drawer's current tab tag. This check uses
                // the field, because the local drawerScreen exists only inside the Top branch;
                // tags other than "WIDGETS" and "APPS" leave the buttons as they are.
                DrawerAppBar liveAppBarView = (DrawerAppBar) drawerScreen.getAppBar();
                String tabTag = liveAppBarView.getCurrentTabTag();
                if(tabTag.equals("WIDGETS")) {
                    appTabButton.deselect();
                    widgetTabButton.select();
                } else if(tabTag.equals("APPS")) {
                    appTabButton.select();
                    widgetTabButton.deselect();
                }
            }
        }

        layoutHeader();
    }

    /**
     * @param item
     * 只显示内容的方法，区别于高亮状态
     */
    private void showTabContent(TabItem item)
    {
        if (tabContents.isEmpty())
        {
            LogcatLogger.d(TAG,
                    "you should initialize the container by call initContainer(ArrayList<TabItem> items,ArrayList<UINode> childs) method");
        }
        Node tabContent = tabContents.get(item);
        if (tabContent != null)
        {
            selectedItem = item;

            tabViewContainer.setSize(tabContent.getWidth(), tabContent.getHeight());
            setSize(getWidth(), tabContent.getHeight() + getTabWidgetHeight());

            setVisible(false);
            // 针对上下滑动方式，需重新调整
            if (location != null && location.equals(TabLocation.Top))
            {
                tabViewContainer.setPosition(0, getHeight() - getTabWidgetHeight());
                tabWidgetContainer.setPosition(getWidth() / 2, getHeight());
            }
            else
            {
                tabViewContainer.setPosition(0, getTabWidgetHeight());
                tabWidgetContainer.setPosition(0, 0);
            }
            setVisible(true);
            tabViewContainer.showContent(tabContent);
            tabWidgetContainer.selectTabItem(item);
        }
    }

    /**
     * Changes the page and the tab bar highlight without selectTab's workspace handling, clip
     * reset or button update.
     */
    private void switchTabContent(TabItem item)
    {
        if (tabContents.isEmpty())
        {
            LogcatLogger.d(TAG,
                    "you should initialize the container by call initContainer(ArrayList<TabItem> items,ArrayList<UINode> childs) method");
        }
        Node tabContent = tabContents.get(item);
        if (tabContent != null)
        {
            selectedItem = item;

            tabViewContainer.setSize(tabContent.getWidth(), tabContent.getHeight());
            setSize(getWidth(), tabContent.getHeight() + getTabWidgetHeight());
            // Hiding the frame here also hides the drawer, through the setVisible override;
            // showPanel makes both visible again afterwards.
            setVisible(false);

            // 针对上下滑动方式，需重新调整
            if (location != null && location.equals(TabLocation.Top))
            {
                tabViewContainer.setPosition(0, getHeight() - getTabWidgetHeight());
                tabWidgetContainer.setPosition(getWidth() / 2, getHeight());
            }
            else
            {
                tabViewContainer.setPosition(0, getTabWidgetHeight());
                tabWidgetContainer.setPosition(0, 0);
            }

            // Unlike selectTab, the page is shown through showContentHidden.
            tabViewContainer.showContentHidden(tabContent);

            tabWidgetContainer.selectTabItem(item);
        }
    }

    /**
     * 复位Tab的位置
     */
    private void resetTabWidgetPosition()
    {
        tabViewContainer.setPosition(0, getHeight() - getTabWidgetHeight());
        tabWidgetContainer.setPosition(getWidth() / 2, getHeight());
    }

    private void initClickListener()
    {
        tabClickListener = new ClickDetector()
        {
            @Override
            public void onClick(InputView view, TouchEvent event)
            {
                // Tag 1 is the app button; any other tag, in practice 2, is treated as widgets.
                // Both branches switch the drawer's list by tab name at index 0.
                int tag = view.getTag();
                LiveAppListView appList = drawerScreen.getDrawer();
                if (tag == 1)
                {
                    widgetTabButton.deselect();
                    appTabButton.select();
                    appList.onTabSelected(0, "APPS");
                }
                else
                {
                    appTabButton.deselect();
                    widgetTabButton.select();
                    appList.onTabSelected(0, "WIDGETS");
                }

            }
        };
    }

}
