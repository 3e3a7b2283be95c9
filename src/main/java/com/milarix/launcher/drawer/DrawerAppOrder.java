/*
 * Orders the app drawer's items and keeps that order in a saved preference string of
 * comma-separated "screen;key" entries, where the key is an app's flattened component name or a
 * folder id. sortApps picks a sort by type code; code 300 and a missing comparator both lead to
 * applySavedOrder, which rebuilds the list page by page from the saved string and pads pages with
 * EmptyItemInfo placeholders. buildOrderString turns a padded list back into that string.
 * removeAppFromOrder edits the saved string and removeEmptyPages rewrites it after entries or
 * pages go away. The page size used for the saved string is the drawer cell count X times Y from
 * LauncherConfigPrefs, so saving and reading agree only while that grid stays the same.
 */
package com.milarix.launcher.drawer;

import android.text.TextUtils;
import android.util.Log;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.EmptyItemInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.views.drawer.utils.DrawerSortUtils;
import com.milarix.launcherframework.views.drawer.utils.DrawerUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 应用排序（保存、移除、读取、删除多余的空屏结点）
 */
public class DrawerAppOrder {

	/**
	 * Sorts the list in place by type code: 301, 302 and 304 go through a comparator, 303 sorts by
	 * frequency and 300 restores the saved order. Any other code leaves the list unchanged.
	 */
	public static void sortApps(ArrayList<PendingItemInfo> apps, int type) {
		switch (type) {
			case 301:
			case 302:
			case 304:
			    sortAppsByComparator(apps, type);
				break;
			case 303:
				DrawerUtils.sortByFrequency(apps);
				break;
	        case 300:
	            sortAppsInDrawer(apps);
	            break;
			default:
				break;
		}
	}

	/**
	 * EmptyItemInfo placeholders are removed first, so a comparator sort returns a list without
	 * page padding.
	 */
	public static void sortAppsByComparator(ArrayList<PendingItemInfo> infos, int type) {
	    
		ArrayList<PendingItemInfo> emptyInfo = new ArrayList<PendingItemInfo>();
        for (PendingItemInfo pendingItemInfo : infos) {
            if (pendingItemInfo instanceof EmptyItemInfo) {
                emptyInfo.add(pendingItemInfo);
            }
        }
        infos.removeAll(emptyInfo);
        
		// When DrawerUtils has no comparator for this type, the saved order is applied instead. If
		// the sort throws IllegalArgumentException, the exception is only logged and the method
		// returns normally.
		Comparator<PendingItemInfo> comparator = DrawerUtils.getComparator(type);
		if (comparator != null) {
		    try {
		        // ignore IllegalArgumentException: Comparison method violates its general contract!
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                
                Collections.sort(infos, comparator);
            } catch (IllegalArgumentException e) {
                Log.e("LiveDrawerUtils", e.getMessage());
            }
			
		}else{
		    sortAppsInDrawer(infos);
		}
	}
	
    /**
     * Applies the saved order without writing it back; only when no order was saved yet does
     * applySavedOrder sort by title and save.
     */
    public static void sortAppsInDrawer(ArrayList<PendingItemInfo> infos) {
        applySavedOrder(infos, false);
    }

	/* 获得上次保存的排列顺序 ,设置到apps中*/
	public static void applySavedOrder(ArrayList<PendingItemInfo> apps, boolean isSave) {
	    // Items per page are recomputed from the configured grid, e.g. 4 columns by 5 rows gives
	    // 20 slots per page.
	    int mCellCountX = LauncherConfigPrefs.getDefaultDrawerCellCountX(UIAndroidHelper.getContext());
	    int mCellCountY = LauncherConfigPrefs.getDefaultDrawerCellCountY(UIAndroidHelper.getContext());
	    int appsCountEachScreen = mCellCountX * mCellCountY;
	    String orderStr = LauncherConfigPrefs.getSortSelf(UIAndroidHelper.getContext());
	    // With a saved string, each entry's item is gathered into a per-screen list and matched
	    // items and placeholders are pulled out of apps. Screens 0 to the highest index are then
	    // laid out, every page but the last padded to a full page, trailing placeholders dropped
	    // and unmatched items appended. Example with 20 slots: three items saved on screen 0 and
	    // one on screen 2 give 3 items plus 17 placeholders, then 20 placeholders for screen 1,
	    // then the screen 2 item followed by any unsaved apps.
	    if (!"".equals(orderStr) && orderStr != null) {
	        String[] screenNames = orderStr.split(",");
            // appMap keys are screen indexes; a screen named in no entry has no key and becomes an
            // all-placeholder page below.
            HashMap<Integer, ArrayList<PendingItemInfo>> appMap = new HashMap<Integer, ArrayList<PendingItemInfo>>();
            ArrayList<PendingItemInfo> emptyInfo = new ArrayList<PendingItemInfo>();

            ArrayList<PendingItemInfo> removeEmptyInfo = new ArrayList<PendingItemInfo>();

            // maxScreenIndex decides how many pages are emitted; it stays 0 when no entry parses,
            // so only screen 0 is laid out.
            int maxScreenIndex = 0;
            for (String screenName : screenNames) {
                String[] screenAndName = screenName.split(";");
                // An entry without exactly one ';' is skipped before both halves are trimmed.
                if (screenAndName.length != 2) {
                    continue;
                }
                screenAndName[0] = screenAndName[0].trim();
                screenAndName[1] = screenAndName[1].trim();

                if (screenAndName.length != 2 || !TextUtils.isDigitsOnly(screenAndName[0])) {
                    continue;
                }

                int screen = Integer.parseInt(screenAndName[0]);
                if (screen > maxScreenIndex) {
                    maxScreenIndex = screen;
                }

                ArrayList<PendingItemInfo> appsInScreen = appMap.get(screen);
                if (appsInScreen == null) {
                    appsInScreen = new ArrayList<PendingItemInfo>();
                    appMap.put(screen, appsInScreen);
                }

                // A flattened component name contains a slash and so is not all digits, and
                // parseFolderId returns 0 for it; only folder entries give a positive id here.
                long folderId = parseFolderId(screenAndName[1]);
                if (folderId > 0) {
                    // 文件夹
                    for (PendingItemInfo info : apps) {
                        if (!(info instanceof FolderInfo)) {
                            continue;
                        }
                        FolderInfo folderInfo = (FolderInfo) info;
                        if (folderInfo.id == folderId) {
                            appsInScreen.add(info);
                            removeEmptyInfo.add(info);
                        }
                    }
                } else {
                    for (PendingItemInfo info : apps) {
                        if (!(info instanceof AppInfo)) {
                            continue;
                        }
                        AppInfo appInfo = (AppInfo) info;
                        // Only apps whose container is -200 are matched, and only the first match
                        // per entry is taken, so duplicate entries do not place one app twice.
                        if (appInfo.container != -200L
                                || !appInfo.getComponentName().flattenToString().equals(screenAndName[1])) {
                            continue;
                        }
                        appsInScreen.add(info);
                        removeEmptyInfo.add(info);
                        break;
                    }
                }
            }

            // After the matched items are removed, apps holds only items the saved string did not
            // mention, plus placeholders, which are dropped next so old padding is not carried
            // over.
            apps.removeAll(removeEmptyInfo);
            removeEmptyInfo.clear();

            for(PendingItemInfo pendingItemInfo : apps){
                if(pendingItemInfo instanceof EmptyItemInfo){
                    removeEmptyInfo.add(pendingItemInfo);
                }
            }

            apps.removeAll(removeEmptyInfo);
            removeEmptyInfo.clear();

            // lastInfo keeps the unmatched items in their incoming order; they are appended after
            // the last laid-out item.
            ArrayList<PendingItemInfo> lastInfo = new ArrayList<PendingItemInfo>(apps);
            apps.clear();
            for (int i = 0; i <= maxScreenIndex; i++) {
                ArrayList<PendingItemInfo> appsInScreen = appMap.get(i);
                if (appsInScreen == null) {
                    appsInScreen = new ArrayList<PendingItemInfo>();
                }

                // Padding fills a page up to appsCountEachScreen; a page already holding that many
                // items or more gets none.
                if (i != maxScreenIndex) {
                    // 非最后一个屏幕，需要补空格
                    int addCount = appsInScreen.size();
                    for (int j = 0; j < appsCountEachScreen - addCount; j++) {
                        appsInScreen.add(new EmptyItemInfo());
                    }
                } else {
                    // 最后一个屏幕，追加屏幕索引为 -1 的应用
                    ArrayList<PendingItemInfo> newPendingItemInfo = appMap.get(-1);
                    if (newPendingItemInfo != null) {
                        appsInScreen.addAll(newPendingItemInfo);
                    }
                }

                apps.addAll(appsInScreen);
            }

            // Scanning back from the end collects placeholders only until the first real item, so
            // only the trailing run is removed.
            int allSize = apps.size();
            for(int i = allSize - 1; i >= 0; i--){
                PendingItemInfo pendingItemInfo = apps.get(i);
                if(pendingItemInfo instanceof EmptyItemInfo){
                    removeEmptyInfo.add(pendingItemInfo);
                }else{
                    break;
                }
            }
            apps.removeAll(removeEmptyInfo);

            apps.addAll(lastInfo);

            // The rebuilt order is written back only when isSave is set.
            if (isSave) {
                LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), buildOrderString(apps));
            }
        }else{
            // With no saved string (empty or null), items are sorted by title ascending and that
            // order becomes the saved string.
            Collections.sort(apps, DrawerSortUtils.titleAscComparator);
            LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), buildOrderString(apps));
        }
	}
    
    /**
     * Gives 0 for any value with a non-digit character; callers treat only ids above 0 as folders.
     */
    private static long parseFolderId(String value){
        return TextUtils.isDigitsOnly(value) ? Long.parseLong(value) : 0;
    }

	/**
	 * 根据apps, 构建排序的字符串
	 */
	public static String buildOrderString(ArrayList<PendingItemInfo> appList) {
	    // Each item's page is its list position divided by the page size, so placeholders write
	    // nothing but still push later items onto later pages; with 20 slots, position 23 is saved
	    // as page 1. Items that are neither AppInfo nor FolderInfo are skipped in the same way.
	    int mCellCountX = LauncherConfigPrefs.getDefaultDrawerCellCountX(UIAndroidHelper.getContext());
	    int mCellCountY = LauncherConfigPrefs.getDefaultDrawerCellCountY(UIAndroidHelper.getContext());
	    int appsCountEachScreen = mCellCountX * mCellCountY;
		StringBuilder order = new StringBuilder();
		int size = appList.size();
		PendingItemInfo appInfo;
		for (int i = 0; i < size; i++) {
			appInfo = appList.get(i);
			
			int pageIndex = i / appsCountEachScreen;
			
			if(appInfo instanceof AppInfo){
			    AppInfo appItemInfo = (AppInfo) appInfo;
			    order.append(pageIndex + ";" + appItemInfo.getComponentName().flattenToString() + ",");
			}else if(appInfo instanceof FolderInfo){
			    order.append(pageIndex + ";" + appInfo.id + ",");
			}

		}
		// Drops the trailing comma; an empty list gives an empty string.
		if (order.length() > 0) {
			order.replace(order.length() - 1, order.length(), "");
		}
		return order.toString();
	}

    /**
     * 从排序的order中移除指定屏幕上的项.
     *
     * @param screenIndex
     *            Screen索引
     */
    public static void removeAppFromOrder(int screenIndex, String folderID) {
        // Nothing is changed for an empty key or an empty saved string.
        if (TextUtils.isEmpty(folderID)) {
            return;
        }

        String orderStr = LauncherConfigPrefs.getSortSelf(UIAndroidHelper.getContext());
        if ("".equals(orderStr)) {
            return;
        }

        // The added comma lets the last entry match the "screen;key," pattern like the others.
        // Example: "0;5,1;7" with screen 1 and key "7" becomes "0;5,1;7,", then "0;5,", and the
        // trailing comma is cut to give "0;5". Every matching occurrence is removed, not just the
        // first.
        orderStr += ",";
        String replaceStr = screenIndex + ";" + folderID + ",";
        if (!orderStr.contains(replaceStr)) {
            return;
        }

        orderStr = orderStr.replace(replaceStr, "");
        // The result is empty only when every entry was removed; otherwise it ends with the
        // leftover comma, which is cut here.
        orderStr = "".equals(orderStr) ? "" : orderStr.substring(0, orderStr.length() - 1);
        LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), orderStr);
    }
    
    /**
     * 移除所有的空屏结点
     */
    public static void postRemoveEmptyPages(final PageControl pc, final ArrayList<PendingItemInfo> fullApps, 
            final ArrayList<PendingItemInfo> apps, final int countPerPage, final DrawerRefreshListener onRefreshDrawer) {
        // Defers the removal to the libGDX application thread through Gdx.app.postRunnable, so it
        // runs there alongside the page views rather than on the caller's thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                removeEmptyPages(pc, fullApps, apps, countPerPage, onRefreshDrawer);
            }
        });
    }
    
    /**
     * 移除所有的空屏结点
     */
    public static void removeEmptyPages(PageControl pc, ArrayList<PendingItemInfo> fullApps, 
            ArrayList<PendingItemInfo> apps, int countPerPage, DrawerRefreshListener onRefreshDrawer) {
        // A page counts as empty when its CellLayout3 has no children. Its slots in fullApps are
        // queued for removal only when all countPerPage of them are placeholders; with 20 per
        // page, empty page 2 checks positions 40 to 59.
        int pageCount = pc.getPageCount();
        ArrayList<Integer> pages = new ArrayList<Integer>();
        ArrayList<PendingItemInfo> removeApps = new ArrayList<PendingItemInfo>();
        ArrayList<CellLayout3> uiCellLayoutToBeRemoved = new ArrayList<CellLayout3>();
        LogcatLogger.d("abcdef", "LiveDrawerUtils.removeAllEmptyScreen()==11==" + pageCount);
        for (int j1 = 0; j1 < pageCount; j1++) {
            // 记录空结点的index
            CellLayout3 uicl = (CellLayout3) pc.getPage(j1);
            int childCount = uicl.getChildrenContainer().getChildrenCount();
            if (childCount == 0) {
                pages.add(j1);
                uiCellLayoutToBeRemoved.add(uicl);
            }
        }
        
        for (int page : pages) {
            int count = 0;
            ArrayList<PendingItemInfo> fullAppsremoveApps = new ArrayList<PendingItemInfo>();

            for (int i = page * countPerPage; i < page * countPerPage + countPerPage && page * countPerPage
                    + countPerPage < fullApps.size(); i++) {
                PendingItemInfo emptyInfo = fullApps.get(i);
                if(emptyInfo instanceof EmptyItemInfo){
                    count++;
                    fullAppsremoveApps.add(emptyInfo);
                }
                // count reaches countPerPage only if every slot in the range is a placeholder;
                // otherwise nothing from this page is queued.
                if (count == countPerPage) {
                    removeApps.addAll(fullAppsremoveApps);
                    break;
                }
            }
        }
        
        // Pages are removed, the lists trimmed, the listener called and the order saved from
        // fullApps only when at least one page was empty.
        if (!uiCellLayoutToBeRemoved.isEmpty()) {
            for (CellLayout3 uiCellLayout : uiCellLayoutToBeRemoved) {
                pc.removePage(uiCellLayout);
            }
            
            fullApps.removeAll(removeApps);
            
            // apps is trimmed only when it holds every queued placeholder; otherwise it is left as
            // is and the mismatch is logged.
            if (apps.containsAll(removeApps)) {
                apps.removeAll(removeApps);
            } else {
                LogcatLogger.d("LiveDrawerUtils", "fullApps emptyInfo not match apps emptyInfo!");
            }
            
            onRefreshDrawer.refresh();
            LauncherConfigPrefs.setSortSelf(UIAndroidHelper.getContext(), buildOrderString(fullApps));
        }
    }
    
    /**
     * Callback that removeEmptyPages calls after pages are removed and before the order is saved.
     */
    public interface DrawerRefreshListener {
        void refresh();
    }
}
