/*
 * Drawer page list that keeps only one tab's pages in the pager at a time. Switching tabs first
 * rebuilds the app and widget pages, then removes the other tab's pages and moves to the new tab's
 * first page with one of three transitions, and finally tells the app bar so its indicator and
 * toolbar follow. refreshPages and restoreWidgetPages apply the same pruning after other rebuilds.
 */
package com.milarix.launcher.drawer;

import com.milarix.launcherframework.scene.LauncherScene;

public class TabbedDrawer extends LiveAppListView {

    public TabbedDrawer(LauncherScene panel) {
        super(panel);
    }

    @Override
    public synchronized void onTabSelected(int pageAnim, String targetTab) {
        // Selecting the current tab again does nothing. currentTabTag still holds the old tab
        // while the pages are rebuilt.
        if (!currentTabTag.equals(targetTab)) {
            consumePendingSort();
            if ("APPS".equals(targetTab)) {
                removeWidgetPages();

                appsPageNode = getPage(0);
                // If the rebuilt tab has no pages, the switch stops here without updating
                // currentTabTag or the app bar.
                if (appsPageNode == null) {
                    return;
                }

                switch (pageAnim) {
                case 0:
                    moveToPage(0, false, 0.45f);
                    fadeInNode(appsPageNode);
                    break;
                case 1:
                    scrollToPage(0);
                    break;
                case 2:
                    removePage(appsPageNode);
                    // Transition 2 moves the first page to index appPageCount - 1 and scrolls
                    // there; with 3 app pages, the first page ends at index 2.
                    insertPage(appsPageNode, appPageCount - 1);
                    scrollToPage(appPageCount - 1);
                    break;
                default:
                    moveToPage(0, false, 0.45f);
                    fadeInNode(appsPageNode);
                    break;
                }

            } else if ("WIDGETS".equals(targetTab)) {
                // Removing the app pages leaves the widget pages starting at index 0 and sets
                // appPageCount to 0, so the moves below target index 0.
                refreshCellLayouts();

                widgetsPageNode = getPage(0);
                if (widgetsPageNode == null) {
                    return;
                }

                switch (pageAnim) {
                case 0:
                    moveToPage(appPageCount, false, 0.45f);
                    fadeInNode(widgetsPageNode);
                    break;
                case 1:
                    scrollToPage(appPageCount);
                    break;
                case 2:
                    removePage(widgetsPageNode);
                    insertPage(widgetsPageNode, 1);
                    scrollToPage(1);
                    break;
                default:
                    moveToPage(appPageCount, false, 0.45f);
                    fadeInNode(widgetsPageNode);
                    break;
                }

            }

            ((DrawerAppBar) drawerScreen.getAppBar()).onPageChanged(this, 0);

            currentTabTag = targetTab;
        }
    }

    /**
     * Rebuilds from scratch. The item list is reset from allItems, and the widget pages are
     * restored through the superclass, which skips this class's override; that override would do
     * nothing while the tag is still APPS.
     */
    private void consumePendingSort() {
        removeAllPages();
        rebuildAppPages();
        items.clear();
        items.addAll(allItems);
        // the widget list back first: removeWidgetPages emptied it on the apps tab
        super.restoreWidgetPages();
    }

    @Override
    public void refreshPages() {
        super.refreshPages();

        // No pruning happens while hiding, editing, in hide mode or while a filter is active.
        if (hideOperating || editMode || hideMode || filterActive) {
            return;
        }

        if (currentTabTag == "APPS") {
            removeWidgetPages();
        } else {
            refreshCellLayouts();
        }
    }

    @Override
    public void restoreWidgetPages() {
        if (currentTabTag != "APPS") {
            super.restoreWidgetPages();
        }
    }

    /**
     * Removes the first appPageCount pages, which are the app pages at the front, and sets the
     * count to zero; with 3 app pages, page 0 is removed three times.
     */
    public void refreshCellLayouts() {
        for (int j = 0; j < appPageCount; j++) {
            removePageAt(0);
        }
        appPageCount = 0;
    }

}
