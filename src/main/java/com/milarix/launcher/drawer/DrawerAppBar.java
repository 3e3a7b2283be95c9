/*
 * Builds and drives the drawer's top bar: a tab background with a sliding indicator, search, edit
 * and menu buttons at the right, and search and edit panels that start hidden above the bar.
 * applyResources reads sizes and texture names from a theme element and only then creates every
 * child, so the buttons, panels and search field stay null until it runs. Clicks arrive through
 * onClick and the panels' own callbacks and are passed to the three listeners. The open and close
 * methods slide a panel with MoveTo and toggle the toolbar and tabs, and collapse and expand
 * choose how slideToTab animates.
 */
package com.milarix.launcher.drawer;

import android.content.res.Resources;
import android.util.TypedValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.PressableNode;
import com.milarix.launcherframework.views.drawer.DrawerTabView;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.pagectrol.PageControl;
import com.milarix.uiengine.widgets.textlabels.TextField;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import lf.launcher.R;

/**
 * 抽屉应用栏
 */
public class DrawerAppBar extends DrawerTabView implements ClickCallback {
    /**
     * 图标边距
     */
    public static float margin = 10 * Gdx.graphics.getDensity();

    /**
     * Both insets are in pixels and are computed once, when the class loads, from the display
     * density, so Gdx.graphics must already exist by then; at density 3, margin is 30 and padding
     * is 21. padding is trimmed from the top and bottom of the search box.
     */
    private static float padding = 7 * Gdx.graphics.getDensity();

    /**
     * Theme textures, all looked up in the same atlas by applyResources; each stays null until
     * that call.
     */
    private TextureRegion backIconRegion;
    private TextureRegion tabSelectedBgRegion;
    private TextureRegion menuIconRegion;
    private TextureRegion searchIconRegion;
    private TextureRegion editIconRegion;
    private TextureRegion searchBoxRegion;
    private TextureRegion clearIconRegion;
    private TextureRegion tabBarBgRegion;

    /**
     * Toolbar buttons and the two slide-in panels. They are created and added as children in
     * applyResources and read by every show, hide and page-change method, so those methods must
     * not run before it.
     */
    private InputView searchButton;
    private InputView editButton;
    private InputView menuButton;
    private InputView searchPanel;
    private InputView editPanel;

    /**
     * These two occupy the same point in the search panel, and updateSearchClear shows exactly one
     * of them.
     */
    private InputView clearButton;
    private InputView searchIconView;

    /**
     * Search text size in pixels, converted from sp.
     */
    private float searchTextSize;
    /**
     * Kept so that listeners and IME calls can reach the field after the panel is built; it is
     * null before applyResources, which hideKeyboard and setSearchListener check for.
     */
    private TextField searchField;

    /**
     * Each listener may be null; onClick ignores a button whose listener is missing.
     */
    private SearchListener searchListener;
    private DrawerMenuListener menuListener;
    private DrawerActionListener actionListener;

    /**
     * These defaults are raw numbers that applyResources replaces with pixel values converted from
     * dp. menuItemMarginRight is the gap from the bar's right edge to the menu button,
     * menuIconMarginRight is the gap between neighbouring buttons, and menuItemWidth is added to
     * every icon's width to size its touch area.
     */
    private float menuIconMarginRight = 15;
    private float menuItemMarginRight = 15;
    private float menuItemWidth = 10;

    /**
     * Full-width background sprite and the indicator that slides between tabs while the bar is
     * collapsed.
     */
    private Sprite tabBar = null;
    private Sprite tabIndicator;

    /**
     * Bar height as read from the theme; it sizes the background, the indicator and the tabs while
     * collapsed.
     */
    private float appBarHeight;
    /**
     * True between collapse and expand; it switches slideToTab to the local indicator animation.
     */
    private boolean collapsed = false;

    /**
     * 用LauncherScene作为抽屉屏幕构造实例。
     *
     * @param drawerScreen 抽屉应用列表屏幕。
     */
    public DrawerAppBar(LauncherScene drawerScreen) {
        super(drawerScreen);
        enableTouch();
    }

    public void setMenuListener(DrawerMenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * Works whether it is called before or after applyResources: if the search field already
     * exists it gets the listener now, otherwise createSearchPanel attaches it when it builds the
     * field.
     */
    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
        if (searchField != null) {
            searchField.setListener(searchListener);
        }
    }

    public void setActionListener(DrawerActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Must run before any other method that touches the buttons or panels. The superclass is
     * applied first, and the layout below then reads getWidth and getHeight.
     */
    @Override
    public void applyResources(XmlReader.Element root) {
        super.applyResources(root);

        Resources res = UIAndroidHelper.getContext().getResources();
        String atlas = root.getAttribute("atlas");

        String menuIconNormal = root.getAttribute("live_drawer_menu_icon_normal");
        appBarHeight = root.getFloat("half_drawer_appbar_height");

        // dp values become pixels through the display metrics; for example, the default 14 dp is
        // 42 px at density 3. Missing attributes fall back to 14, 14 and 10 dp.
        menuIconMarginRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("menu_icon_margin_right", 14.0f), res.getDisplayMetrics());
        menuItemMarginRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("menu_item_margin_right", 14.0f), res.getDisplayMetrics());
        menuItemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("menu_item_width", 10.0f), res.getDisplayMetrics());
        menuIconRegion = ThemeResourceLoader.loadTexture(atlas, menuIconNormal);

        String searchIconNormal = root.getAttribute("live_drawer_search_normal");
        searchIconRegion = ThemeResourceLoader.loadTexture(atlas, searchIconNormal);

        String editIconNoraml = root.getAttribute("live_drawer_edit_icon_normal");
        editIconRegion = ThemeResourceLoader.loadTexture(atlas, editIconNoraml);

        String searchBackNoraml = root.getAttribute("live_drawer_search_back_normal");
        backIconRegion = ThemeResourceLoader.loadTexture(atlas, searchBackNoraml);

        String searchBox = root.getAttribute("live_drawer_search_box");
        searchBoxRegion = ThemeResourceLoader.loadTexture(atlas, searchBox);

        String searchClearNoraml = root.getAttribute("live_drawer_search_clear_normal");
        clearIconRegion = ThemeResourceLoader.loadTexture(atlas, searchClearNoraml);

        // Text size uses sp, so it also follows the user's font scale; the default is 15 sp.
        searchTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, root.getFloatAttribute("live_drawer_search_box_text_size", 15.0f), res.getDisplayMetrics());

        String halfDrawerTabBg = root.getAttribute("half_drawer_tab_bg");
        tabBarBgRegion = ThemeResourceLoader.loadTexture(atlas, halfDrawerTabBg);

        String halfDrawerTabSelected = root.getAttribute("half_drawer_tab_selected");
        tabSelectedBgRegion = ThemeResourceLoader.loadTexture(atlas, halfDrawerTabSelected);
        // The background sits at z-order -1, behind everything else, anchored at its lower-left
        // corner at the origin.
        tabBar = new Sprite(tabBarBgRegion);
        tabBar.setSize(getWidth(), appBarHeight);
        tabBar.ignoreAnchorPointForPosition(true);
        tabBar.setPosition(0, 0);
        addChild(tabBar, -1);

        tabIndicator = new Sprite(tabSelectedBgRegion);
        // The indicator is two sevenths of the screen width in integer arithmetic, so 1080 px
        // gives 308. It starts at half its own size, the apps-tab position that slideToTab returns
        // it to.
        tabIndicator.setSize(Gdx.graphics.getWidth() * 2 / 7, appBarHeight);
        tabIndicator.setPosition(tabIndicator.getWidth() / 2, tabIndicator.getHeight() / 2);
        addChild(tabIndicator, 0);

        // All buttons must exist before placement, because the edit and search positions are
        // computed from the menu and edit button widths.
        menuButton = createMenuButton();
        editButton = createEditButton();
        searchButton = createSearchButton();
        searchPanel = createSearchPanel();
        editPanel = createEditPanel();
        placeMenuButton();
        placeEditButton();
        placeSearchButton();
        addSearchPanel();
        addEditPanel();
    }

    @Override
    public void onClick(InputView view, TouchEvent touchEvent) {
        // Each branch needs both its listener and a matching view, so a click on a button whose
        // listener is null does nothing.
        if (menuListener != null && view == menuButton) {
            menuListener.onActionSwipe();
        } else if (searchListener != null && view == searchButton) {
            searchListener.onHideStart();
        } else if (actionListener != null && view == editButton) {
            actionListener.onEditStart();
        }
    }

    /**
     * The touch area is the icon width plus menuItemWidth, at full bar height. The pressed state
     * is a nine-patch of the inherited pressed texture with one-pixel insets.
     */
    private InputView createMenuButton() {
        new PressableNode();
        PressableNode menuIcon = new PressableNode();
        Sprite menuNormal = new Sprite(menuIconRegion);
        NinePatchSprite menuSelected = new NinePatchSprite(pressedTexture, 1, 1, 1, 1);
        menuIcon.setNormalNode(menuNormal);
        menuIcon.setPressedNode(menuSelected);
        menuIcon.setSize(menuNormal.getWidth() + menuItemWidth, appbarHeight);
        return menuIcon;
    }

    private InputView createEditButton() {
        PressableNode editIcon = new PressableNode();
        Sprite searchIconSprite = new Sprite(editIconRegion);
        NinePatchSprite srcPressed = new NinePatchSprite(pressedTexture, 1, 1, 1, 1);
        editIcon.setNormalNode(searchIconSprite);
        editIcon.setPressedNode(srcPressed);
        editIcon.setSize(searchIconSprite.getWidth() + menuItemWidth, appbarHeight);
        return editIcon;
    }

    private InputView createSearchButton() {
        PressableNode searchIcon = new PressableNode();
        Sprite searchIconSprite = new Sprite(searchIconRegion);
        NinePatchSprite srcPressed = new NinePatchSprite(pressedTexture, 1, 1, 1, 1);
        searchIcon.setNormalNode(searchIconSprite);
        searchIcon.setPressedNode(srcPressed);
        searchIcon.setSize(searchIconSprite.getWidth() + menuItemWidth, appbarHeight);
        return searchIcon;
    }

    /**
     * Sized like the search button but with no pressed node, so it gives no press feedback.
     */
    private InputView createSearchIconView() {
        PressableNode searchIcon = new PressableNode();
        Sprite searchIconSprite = new Sprite(searchIconRegion);
        searchIcon.setNormalNode(searchIconSprite);
        searchIcon.setSize(searchIconSprite.getWidth() + menuItemWidth, appbarHeight);
        return searchIcon;
    }

    /**
     * Sized like the other icons, with no pressed state.
     */
    private InputView createClearButton() {
        PressableNode searchClear = new PressableNode();
        Sprite searchClearSprite = new Sprite(clearIconRegion);
        searchClear.setNormalNode(searchClearSprite);
        searchClear.setSize(searchClearSprite.getWidth() + menuItemWidth, appbarHeight);
        return searchClear;
    }

    /**
     * The panel covers the whole bar: a back button on the left, a stretched search box filling
     * the rest, a text field inside the box, and at the box's right end a search icon that swaps
     * with a clear button.
     */
    private InputView createSearchPanel() {
        InputView searchBox = new InputView();
        searchBox.setSize(getWidth(), getHeight());

        InputView backView = createBackButton();
        backView.setOnClickListener(new BackButtonListener());
        searchBox.addChild(backView);

        // Each nine-patch inset is half the region minus one, so only the middle couple of pixels
        // stretch; for example, a 60 px wide region gives 29 px on the left and on the right.
        int left = searchBoxRegion.getRegionWidth() / 2 - 1;
        int top = searchBoxRegion.getRegionHeight() / 2 - 1;
        NinePatchSprite searchSprite = new NinePatchSprite(searchBoxRegion, left, left, top, top);
        // The width leaves one margin before the back button, one after it and one at the right
        // edge. Example: with a 1080 px screen, margin 30 and a 100 px back button, the width is
        // 890 and the centre is 445 + 60 + 100 = 605, so the box spans 160 to 1050.
        searchSprite.setSize(Gdx.graphics.getWidth() - margin * 3 - backView.getWidth(), getHeight() - padding * 2);
        searchSprite.ignoreAnchorPointForPosition(false);
        searchSprite.setAnchorPoint(0.5f, 0.5f);
        searchSprite.setPosition(searchSprite.getWidth() / 2 + margin * 2 + backView.getWidth(), getHeight() / 2);
        searchBox.addChild(searchSprite, -1);

        TextField textField = new TextField("", "Helvetica", searchTextSize);
        this.searchField = textField;
        textField.setAnchorPoint(0.0f, 0.5f);
        textField.ignoreAnchorPointForPosition(false);
        textField.setHorizontalAlignment(1);
        // The text starts half a margin inside the box's left edge; with the numbers above, that
        // is x = 175.
        textField.setPosition(margin * 2 + backView.getWidth() + margin / 2, getHeight() / 2);
        // The listener may arrive later, in which case setSearchListener attaches it.
        if(searchListener!=null){
            textField.setListener(searchListener);
        }
        searchBox.addChild(textField);

        InputView seachIcon = createSearchIconView();
        this.searchIconView = seachIcon;
        seachIcon.ignoreAnchorPointForPosition(false);
        seachIcon.setAnchorPoint(0.5f, 0.5f);
        // Since the box is centred on its x, this puts the icon's right edge on the box's right
        // edge.
        seachIcon.setPosition(searchSprite.getX() + searchSprite.getWidth() / 2 - seachIcon.getWidth() / 2, getHeight() / 2);

        searchBox.addChild(seachIcon);
        searchBox.enableTouch();
        // A tap anywhere on the panel focuses the field and opens the keyboard.
        searchBox.setOnClickListener(new ClickCallback() {
            @Override
            public void onClick(InputView nodeView, TouchEvent touchEvent) {
                searchField.attachToIME();
            }
        });

        // Clear button
        InputView searchClear = createClearButton();
        this.clearButton = searchClear;
        searchClear.setVisible(false);
        searchClear.ignoreAnchorPointForPosition(false);
        searchClear.setAnchorPoint(0.5f, 0.5f);
        // Takes the search icon's position so the two can swap in place.
        searchClear.setPosition(this.searchIconView.getPosition());
        searchBox.addChild(searchClear);
        searchBox.enableTouch();
        // Clearing empties the field, tells the search listener to reset and swaps the search icon
        // back in.
        clearButton.setOnClickListener(new ClickDetector() {
            @Override
            public void onClick(InputView view, TouchEvent event) {
                searchField.setString("");
                searchListener.clearSearch();
                searchIconView.setVisible(true);
                clearButton.setVisible(false);
            }
        });

        return searchBox;
    }

    /**
     * Mirrors the left part of the search panel: a back button that ends edit mode, and a label
     * placed where the search text starts, with its text and size taken from Android resources.
     */
    private InputView createEditPanel() {
        Resources res = UIAndroidHelper.getContext().getResources();

        InputView editBox = new InputView();
        editBox.setSize(getWidth(), getHeight());

        InputView backView = createBackButton();
        backView.setOnClickListener(new EditButtonListener());
        editBox.addChild(backView);

        TextLabel textField = new TextLabel(res.getString(R.string.edit_mode), res.getDimension(R.dimen.lf_drawer_appbar_font_size));
        textField.setAnchorPoint(0.0f, 0.5f);
        textField.ignoreAnchorPointForPosition(false);
        textField.setHorizontalAlignment(1);
        textField.setPosition(margin * 2 + backView.getWidth() + margin / 2, getHeight() / 2);

        editBox.addChild(textField);
        editBox.enableTouch();

        return editBox;
    }

    /**
     * Centred half its width past one margin from the left edge and vertically centred in the bar;
     * for example, margin 30 and width 100 give x = 80.
     */
    private InputView createBackButton() {
        PressableNode backView = new PressableNode();
        Sprite back = new Sprite(backIconRegion);
        NinePatchSprite srcPressed = new NinePatchSprite(pressedTexture, 1, 1, 1, 1);
        backView.setNormalNode(back);
        backView.setPressedNode(srcPressed);
        backView.setSize(back.getWidth() + menuItemWidth, appbarHeight);
        backView.ignoreAnchorPointForPosition(false);
        backView.setAnchorPoint(0.5f, 0.5f);
        backView.setPosition(margin + backView.getWidth() / 2, getHeight() / 2);
        return backView;
    }

    private void placeMenuButton() {
        menuButton.ignoreAnchorPointForPosition(false);
        menuButton.setAnchorPoint(0.5f, 0.5f);
        // Right-aligned: x is the centre, so the right edge sits menuItemMarginRight from the
        // bar's edge. Example: bar width 1080, margin 42 and a 90 px button give x = 993.
        menuButton.setPosition(getWidth() - menuItemMarginRight - menuButton.getWidth() / 2, getHeight() / 2);
        menuButton.setOnClickListener(this);
        addChild(menuButton);
    }

    private void placeEditButton() {
        editButton.ignoreAnchorPointForPosition(false);
        editButton.setAnchorPoint(0.5f, 0.5f);
        // Placed left of the menu button with a gap of menuIconMarginRight; with the same numbers
        // and a 90 px edit button, x = 1080 - 42 - 42 - 90 - 45 = 861.
        editButton.setPosition(getWidth() - menuItemMarginRight -  menuIconMarginRight - menuButton.getWidth() - editButton.getWidth() / 2, getHeight() / 2);
        editButton.setOnClickListener(this);
        addChild(editButton);
    }

    private void placeSearchButton() {
        searchButton.ignoreAnchorPointForPosition(false);
        searchButton.setAnchorPoint(0.5f, 0.5f);
        // One more step to the left with a second gap; with 90 px buttons, x = 1080 - 42 - 84 - 90
        // - 90 - 45 = 729, which leaves 42 px between each pair of button edges.
        searchButton.setPosition(getWidth() - menuItemMarginRight - 2*menuIconMarginRight - menuButton.getWidth() - editButton.getWidth() - searchButton.getWidth() / 2, getHeight() / 2);
        searchButton.setOnClickListener(this);
        addChild(searchButton);
    }

    private void addSearchPanel() {
        // The panels are anchored at their lower-left corner and start one bar height above their
        // resting place. showSearch and showEdit move them to y 0, and the hide methods move them
        // back.
        searchPanel.ignoreAnchorPointForPosition(true);
        searchPanel.setPosition(0, searchPanel.getHeight());
        searchPanel.setVisible(false);
        addChild(searchPanel);
    }

    private void addEditPanel() {
        editPanel.ignoreAnchorPointForPosition(true);
        editPanel.setPosition(0, editPanel.getHeight());
        editPanel.setVisible(false);
        addChild(editPanel);
    }

    /**
     * openSearch stops any running panel action before calling this. The panel becomes visible
     * before the 0.3 s slide so it is seen moving in, and the keyboard is requested at once rather
     * than after the slide.
     */
    void showSearch() {
        float duration = 0.3f;
        searchPanel.setVisible(true);
        MoveTo moveToAction = MoveTo.create4(duration, 0, 0);
        searchPanel.runAction(moveToAction);

        // Hide other widgets
        menuButton.setVisible(false);
        searchButton.setVisible(false);
        editButton.setVisible(false);
        appTab.setVisible(false);
        selectedTabBg.setVisible(false);
        widgetTab.setVisible(false);
        searchField.attachToIME();

    }

    /**
     * Works like showSearch but does not request the keyboard.
     */
    void showEdit() {
        float duration = 0.3f;
        editPanel.setVisible(true);
        MoveTo moveToAction = MoveTo.create4(duration, 0, 0);
        editPanel.runAction(moveToAction);

        // Hide other widgets
        menuButton.setVisible(false);
        searchButton.setVisible(false);
        editButton.setVisible(false);
        appTab.setVisible(false);
        selectedTabBg.setVisible(false);
        widgetTab.setVisible(false);

    }

    /**
     * The panel stays visible during the 0.3 s slide out. Only when the move stops is it hidden,
     * the toolbar faded back in, and the text and keyboard released.
     */
    void hideSearch() {
        float duration = 0.3f;
        MoveTo moveToAction = MoveTo.create4(duration, 0, searchPanel.getHeight());
        moveToAction.addListener(new Action.NoOpActionListener() {
            @Override
            public void onActionStop(Action action) {
                searchPanel.setVisible(false);
                fadeInToolbarButtons();
                searchField.setString("");
                searchField.detachFromIME();
            }
        });
        searchPanel.runAction(moveToAction);
    }

    /**
     * Nodes are made visible at opacity 0 so they do not flash at full opacity before the fade
     * starts. Each node runs its own copy of the 0.3 s fade, so no two nodes share one action
     * instance.
     */
    private void fadeInToolbarButtons() {

        FadeIn uifadeinaction = FadeIn.create(0.3f);

        menuButton.setVisible(true);
        menuButton.setOpacity(0);

        searchButton.setVisible(true);
        searchButton.setOpacity(0);

        editButton.setVisible(true);
        editButton.setOpacity(0);

        appTab.setVisible(true);
        appTab.setOpacity(0);

        selectedTabBg.setVisible(true);
        selectedTabBg.setOpacity(0);

        widgetTab.setVisible(true);
        widgetTab.setOpacity(0);

        menuButton.runAction(uifadeinaction);
        searchButton.runAction(uifadeinaction.copy());
        editButton.runAction(uifadeinaction.copy());
        appTab.runAction(uifadeinaction.copy());
        selectedTabBg.runAction(uifadeinaction.copy());
        widgetTab.runAction(uifadeinaction.copy());
    }

    /**
     * Immediate version of hideSearch with no slide or fade: it stops any running panel action and
     * restores the visibility of the toolbar and tabs at once.
     */
    public void resetSearch(){
        searchPanel.stopAllActions();
        searchPanel.setVisible(false);

        menuButton.setVisible(true);
        searchButton.setVisible( true );
        editButton.setVisible( true );
        appTab.setVisible( true );
        selectedTabBg.setVisible( true );
        widgetTab.setVisible( true );

        searchField.setString("");
        searchField.detachFromIME();
    }

    /**
     * Both panels get the bar's height when created, so the search panel's height also fits here.
     * The toolbar and tabs reappear only when the move stops, and without a fade.
     */
    void hideEdit() {
        float duration = 0.3f;
        MoveTo moveToAction = MoveTo.create4(duration, 0, searchPanel.getHeight());
        moveToAction.addListener(new Action.NoOpActionListener() {
            @Override
            public void onActionStop(Action action) {
                editPanel.setVisible(false);
                menuButton.setVisible(true);
                searchButton.setVisible( true );
                editButton.setVisible( true );
                appTab.setVisible( true );
                selectedTabBg.setVisible( true );
                widgetTab.setVisible( true );
            }
        });
        editPanel.runAction(moveToAction);
    }

    /**
     * The public open and close methods stop the panel's current action first, so a half-finished
     * slide in the other direction does not keep running against the new one.
     */
    public void openSearch() {
        searchPanel.stopAllActions();
        showSearch();
    }

    public void openEdit() {
        editPanel.stopAllActions();
        showEdit();
    }

    public void closeSearch() {
        searchPanel.stopAllActions();
        hideSearch();
    }

    public void closeEdit() {
        editPanel.stopAllActions();
        hideEdit();
    }

    private void hideToolbarButtons() {
        searchButton.setVisible(false);
        menuButton.setVisible(false);
        editButton.setVisible(false);
    }

    private void showToolbarButtons() {
        searchButton.setVisible(true);
        menuButton.setVisible(true);
        editButton.setVisible(true);
    }

    /**
     * A LiveAppListView holds its app pages first and its widget pages after them, so an index at
     * or past the app page count means a widget page; with 3 app pages, index 3 is the first
     * widget page. Work is done only when the page crosses into the other tab.
     */
    @Override
    public void onPageChanged(PageControl pageControl, int newPageIndex) {
        if (pageControl instanceof LiveAppListView) {
            int appCount = ((LiveAppListView) pageControl).getAppPageCount();

            if (newPageIndex >= appCount) {
                if (!currentTabTag.equals("WIDGETS")) {
                    pressedBg.removeFromParent();

                    // pendingAnim suppresses the indicator slide once and is then cleared.
                    if (!pendingAnim) {
                        slideToTab(0);
                    }
                    pendingAnim = false;

                    ((LiveAppListView) pageControl).setCurrentTabTag("WIDGETS");

                    // The toolbar is hidden on the widgets tab.
                    this.searchButton.setVisible(false);
                    this.menuButton.setVisible(false);
                    this.editButton.setVisible(false);
                }
            } else {
                if (!currentTabTag.equals("APPS")) {
                    pressedBg.removeFromParent();

                    slideToTab(1);

                    ((LiveAppListView) pageControl).setCurrentTabTag("APPS");

                    // On the apps tab the toolbar returns only in the full drawer and outside edit
                    // mode.
                    if (!((LiveAppListView) pageControl).isHalfDrawer() && !((LiveAppListView) pageControl).editMode) {
                        this.searchButton.setVisible(true);
                        this.menuButton.setVisible(true);
                        this.editButton.setVisible(true);
                    }else {
                        this.searchButton.setVisible(false);
                        this.menuButton.setVisible(false);
                        this.editButton.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * 收起应用栏
     */
    public void collapse() {
        // Collapsing hides the bar and its chrome, drops its height to 0, and resizes both tabs to
        // the indicator's width and appBarHeight, which is the width the collapsed branch of
        // slideToTab moves the indicator by.
        collapsed = true;
        setVisible(false);
        hideToolbarButtons();
        setHeight(appBarHeight);
        setHeight(0);
        background.setVisible(false);
        tabBar.setVisible(false);
        selectedTabBg.setVisible(false);
        tabIndicator.setVisible(false);

        appTab.setSize(tabIndicator.getWidth(), appBarHeight);
        appLabel.setPosition(appTab.getWidth() / 2, appTab.getHeight() / 2);

        widgetTab.setSize(tabIndicator.getWidth(), appBarHeight);
        widgetLabel.setPosition(widgetTab.getWidth() / 2, widgetTab.getHeight() / 2);

        selectedPressedBg.setHeight(appBarHeight);
        pressedBg.setHeight(appBarHeight);

        widgetTab.setVisible(false);
        appTab.setVisible(false);
    }

    /**
     * 展开应用栏
     */
    public void expand() {
        // Reverses collapse, using the inherited appbarHeight and the selectedTabBg width. tabBar
        // and tabIndicator stay hidden; with collapsed false, slideToTab uses the superclass
        // animation again.
        collapsed = false;
        setVisible(true);
        showToolbarButtons();
        setHeight(appbarHeight);

        background.setVisible(true);
        tabBar.setVisible(false);
        selectedTabBg.setVisible(true);
        tabIndicator.setVisible(false);

        appTab.setSize(selectedTabBg.getWidth(), appbarHeight);
        appLabel.setPosition(appTab.getWidth() / 2, appTab.getHeight() / 2);

        widgetTab.setSize(selectedTabBg.getWidth(), appbarHeight);
        widgetLabel.setPosition(widgetTab.getWidth() / 2, widgetTab.getHeight() / 2);

        selectedPressedBg.setHeight(appbarHeight);
        pressedBg.setHeight(appbarHeight);

        widgetTab.setVisible(true);
        appTab.setVisible(true);
    }

    /**
     * 0 selects the widgets tab and 1 the apps tab, as onPageChanged uses them. While collapsed,
     * the indicator is first snapped to the opposite tab and then moved one appTab width in 0.2 s.
     * A callback then snaps it to its end point, clears animating and records the new tab tag.
     */
    @Override
    public synchronized void slideToTab(int appsOrWidgets) {
        if (!collapsed) {
            super.slideToTab(appsOrWidgets);
        } else {
            animating = true;

            if (appsOrWidgets == 0) {
                // Slide the indicator from the apps tab to the widgets tab
                tabIndicator.setPosition(tabIndicator.getWidth() / 2, tabIndicator.getHeight() / 2);
                MoveTo action = MoveTo.create4(0.2f, tabIndicator.getWidth() / 2 + appTab.getWidth(), tabIndicator.getHeight() / 2);
                Sequence2 seq = Sequence2.sequence(action, CallFunc.create(new Runnable() {
                    @Override
                    public void run() {
                        tabIndicator.setPosition(tabIndicator.getWidth() / 2 + appTab.getWidth(), tabIndicator.getHeight() / 2);
                        animating = false;
                        setCurrentTabTag("WIDGETS");
                    }
                }));
                // Naming the sequence lets a repeated slide to the same tab stop the earlier one
                // before it starts.
                seq.setName("WIDGETS");
                tabIndicator.stopActionByName("WIDGETS");
                tabIndicator.runAction(seq);
            } else {
                tabIndicator.setPosition(tabIndicator.getWidth() / 2 + appTab.getWidth(), tabIndicator.getHeight() / 2);
                MoveTo action = MoveTo.create4(0.2f, tabIndicator.getWidth() / 2, tabIndicator.getHeight() / 2);
                Sequence2 seq = Sequence2.sequence(action, CallFunc.create(new Runnable() {
                    @Override
                    public void run() {
                        tabIndicator.setPosition(tabIndicator.getWidth() / 2, tabIndicator.getHeight() / 2);
                        animating = false;
                        setCurrentTabTag("APPS");
                    }
                }));
                seq.setName("APPS");
                tabIndicator.stopActionByName("APPS");
                tabIndicator.runAction(seq);
            }
        }
    }

    /**
     * Any positive size shows the clear button in the search icon's place; zero or a negative
     * value shows the search icon.
     */
    public void updateSearchClear(int size) {
        if (size > 0) {
            searchIconView.setVisible(false);
            clearButton.setVisible(true);
        } else {
            searchIconView.setVisible(true);
            clearButton.setVisible(false);
        }
    }

    /**
     * Does nothing until the search field exists.
     */
    public void hideKeyboard() {
        if (searchField != null) {
            searchField.detachFromIME();
        }
    }

    /**
     * Back button on the edit panel; it ends edit mode through the action listener.
     */
    class EditButtonListener implements ClickCallback {

        @Override
        public void onClick(InputView view, TouchEvent event) {
            actionListener.onEditEnd();
        }
    }

    /**
     * Back button on the search panel; it forwards to the search listener's onHideEnd.
     */
    class BackButtonListener implements ClickCallback {

        @Override
        public void onClick(InputView view, TouchEvent event) {
            searchListener.onHideEnd();
        }
    }
}
