package com.milarix.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 桌面启动后的监听
 * 
 *
 */
public interface LauncherEventListener {
	
	/**
	 * Called when the activity's configuration changed.
	 * 
	 * @param configuration
	 * @param activity 
	 */
	void attachActivity(android.content.res.Configuration configuration, Activity activity);

	/**
	 * 	在Activity onStart()时的回调
	 */
	void onStart();

	/**
	 * 	在Activity onResume()时的回调
	 */
	void onResume2();

	/**
	 *	在Activity onStop()时的回调 
	 */
	void onStop();

	/**
	 * 	在Activity onDestroy()时的回调
	 */
	void onDestroy();
	
	/**
	 * 	清除全部数据
	 */
	void clearAll();

	/**
	 * 	开始拖拽时的回调
	 */
	void startDrag();

	
	/**
	 * 	绑定完成时的回调
	 */
	void finishBinding();

	/**
	 * 	通知界面刷新
	 */
	void notifyRefresh();

	/**
	 * 	绑定在线文件夹
	 */
	void bindOnlineFolder(com.milarix.launcherframework.views.folder.online.OnlineFolderTag onlineFolderInfo,LauncherModel launcherModel);
	
	/**
	 * The model's game list is loaded: the scene puts a game folder with it on the desktop when
	 * there is none (GameFolderReceiver calls it).
	 */
	void onGameListLoaded(LauncherModel mModel);
	
	
	/**
	 * 	绑定指定包名的数据
	 */
	void onGameInstalled(LauncherModel model, String pkgName);
	
	/**
	 * 	绑定数据
	 * 	@param items 绑定数据
	 */
	void bindItems(ArrayList<PendingItemInfo> items);
	/**
	 * 	绑定指定范围的数据
	 * 	@param items 绑定数据
	 */
	void bindItemsRange(ArrayList<PendingItemInfo> items, int start, int end);
	
	/**
	 * 	绑定Widget
	 * 	@param shortcuts 绑定数据
	 * 	@param widgets 绑定数据
	 */
	void bindWidgets(ArrayList<PendingItemInfo> shortcuts, ArrayList<Object> widgets);
	
	/**
	 * 	添加Widget
	 * 	@param widgets 绑定数据
	 */
	void addWidgets(ArrayList<Object> widgets);
	
	/**
	 * 	移除Widget
	 * 	@param widgets 绑定数据
	 */
	void removeWidgets(ArrayList<Object> widgets);
	
	/**
	 * 	绑定包对应的数据
	 * 	@param packages 包名
	 */
	void bindPackageItems(ArrayList<String> packages, ArrayList<PendingItemInfo> shortcuts2, boolean add);
	
	/**
	 * 	设置数据是否可用
	 * 	@param list 绑定数据
	 */
	void setItemsEnabled(final ArrayList<PendingItemInfo> list, final boolean enabled);
	
	/**
	 * 	绑定文件夹
	 * 	@param folders 绑定数据
	 */
	void bindFolders(HashMap<Long, FolderInfo> folders);

	/**
	 *  根据容器的ID、spanX，spanY查找合适的位置。
	 * @param screenIndex 
	 * @param xy X和Y的最小数组
	 * @param spanX 新元素的X
	 * @param spanY 新元素的Y
	 * @return 返回是否可用,true表示成功
	 */
	boolean findEmptyCell(final long container, final int screenIndex,
			final int[] xy, int spanX, int spanY);
	
	
	/**
	 * 添加Widget到Screen上方
	 * @param appWidgetInfo AppWidgetProviderInfo
	 * @param info PendingItemInfo
	 * @param cellX int
	 * @param cellY int
	 * @param runnable Runnable
	 * @return boolean
	 */
	public boolean addAppWidget(final AppWidgetProviderInfo appWidgetInfo,
			final PendingItemInfo info, int cellX, int cellY, final Runnable runnable);


	/**
	 * 
	 * 根据容器的ID、spanX，spanY查找合适的位置。
	 * 
	 * @param container
	 *            容器ID
	 * @param screen
	 * @param cellX
	 * @param cellY
	 * @param spanX
	 *            X所占
	 * @param spanY
	 *            Y所占
	 * @param spanXMin
	 * @param spanYMin
	 * @param minXY
	 *            X和Y的最小数组
	 * @param spanXY
	 *            返回的X和Y的值
	 * @return 返回合适的X和Y的值
	 */
	public int[] findSpanPosition(final long container,
			final int screen, final int cellX, final int cellY, int spanX, int spanY, int spanXMin, int spanYMin, final int[] minXY, final int[] spanXY);

	/**
	 * 是否可以放置当前的ItemInfo
	 * @param itemInfo
	 * @param screen
	 * @return
	 */
	public boolean canAddItem(PendingItemInfo itemInfo, final int screen);
	
	/**
	 * An add request came back (LiveLauncher.onActivityResult); a failed desktop add loses its cell.
	 * @param screen 屏幕
	 * @param cellX cell
	 * @param data intent
	 * @param container container
	 * @param spanX x span
	 * @param spanY y span
	 * @param source 来源
	 */
	void handleActivityResult(int screen, int cellX, Intent data,
			long container, int spanX, int spanY, int source);

	/**
	 * 移动到另一个屏幕
	 * @param id app或者widget的ID
	 * @param target 屏幕
	 * @param cellX x
	 * @param cellY y
	 * @param animated 是否需要动画
	 * @param spanX spanX
	 * @param spanY spanY
	 * @param runnable 完成后的回调
	 */
	void moveItemToScreen(long id, int target, int cellX, int cellY, boolean animated, int spanX, int spanY, Runnable runnable);
	
	/**
	 * 添加AppWidget到指定的位置
	 * @param screenIndex 屏幕
	 * @param cell cell
	 * @param data data
	 * @param appWidgetInfo 信息
	 * @param runnable 完成后的回调
	 */
	void addItemAtPosition(int screenIndex, int cell, int data,
			LauncherWidgetInfo appWidgetInfo, Runnable runnable);

	/**
	 * 移除AppWidget
	 * @param appWidgetInfo
	 */
	void removeAppWidget(LauncherWidgetInfo appWidgetInfo);
	
	/**
	 * 移除Shortcut
	 * @param info
	 */
	void removeShortcut(ShortcutInfo info);
	
	/**
	 * 移动到此位置 
	 * @param info
	 * @param container
	 * @param screen
	 * @param targetCell
	 * @param cell
	 * @param useAnimation 
	 * @param spanX
	 * @param spanY
	 * @param runnable
	 */
	void moveShortcut(ShortcutInfo info, long container,
			int screen, int[] targetCell, int[] cell, boolean useAnimation, int spanX, int spanY, Runnable runnable);
	
	/**
	 * 移动到此位置
	 * @see moveShortcut
	 */
	void moveShortcutAnimated(ShortcutInfo info, long container,
			int screen, int[] targetCell, int[] cell, boolean useAnimation, int spanX, int spanY, Runnable runnable);
	
	/**
	 * 删除数据
	 * @param items
	 */
	void removeItems(final ArrayList<PendingItemInfo> items);

	/**
	 * 更新数据
	 * @param items
	 */
	void updateItems(ArrayList<PendingItemInfo> items);

	/**
	 * 清除指定包名的数据
	 * @param packages
	 */
	void removePackages(ArrayList<String> packages);

}
