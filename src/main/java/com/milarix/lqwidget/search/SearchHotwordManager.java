/*
 * Keeps one shared hotword panel for the search field. Showing it records the edit view, creates
 * the panel if none exists and opens it in a window. Dismissing it detaches the panel, hides the
 * window and asks the edit view to refresh its hotwords. It also listens for home-key events and
 * dismisses the panel when one arrives while the panel is shown and attached.
 */
package com.milarix.lqwidget.search;

import android.util.Log;

import com.milarix.launcherframework.keyevent.HomeKeyEvents;
import com.milarix.launcherframework.views.window.RequestWindowHelper;
import com.milarix.uiengine.utils.NotificationReceiver;

public class SearchHotwordManager implements NotificationReceiver {
	private static SearchHotwordManager sInstance;
	private HotwordGroupView mHotWordGroupView;
	private SearchEditTextView mEditView;
	
	private SearchHotwordManager(){
		HomeKeyEvents.registerObserver(this, this, null);
	}
	/**
	 * Created on the first call; the constructor registers the instance for home-key events, so
	 * onReceive runs from then on.
	 */
	public static SearchHotwordManager getInstance(){
		if(sInstance==null) sInstance = new SearchHotwordManager();
		return sInstance;
	}
	
	public void showSearchHotwordBroad(SearchEditTextView searchEditView, String defalutHotWord){
		mEditView = searchEditView;
		if(mHotWordGroupView == null){
			mHotWordGroupView = new HotwordGroupView();
		}

        mHotWordGroupView.setDefaultHotword(defalutHotWord);
		mHotWordGroupView.setSearchPluginEdit(searchEditView);
		
		RequestWindowHelper.showWindow(mHotWordGroupView);
	}


	/**
	 * Expects the panel to exist. Clearing it here makes isSearchHotwordShow return false and
	 * makes the next show build a fresh panel.
	 */
	public void dismissSearchHotwordBroad(){
		mHotWordGroupView.removeFromParent();
		mHotWordGroupView = null;
		RequestWindowHelper.hideWindow();
		if(mEditView!=null)
			mEditView.refreshHotwords();
		mEditView = null;
	}


	public boolean isSearchHotwordShow(){
		return mHotWordGroupView != null;
	}

	@Override
	public void onReceive(Object userObject) {
		// 热词面板未显示时无需处理
		if(mHotWordGroupView == null) {
			return;
		}
		Log.d("SearchEdit", "onReceive " + mHotWordGroupView.isVisible() + " userObject:"+userObject);
		if(mHotWordGroupView.isVisible()) {
			if(mHotWordGroupView.getParentNode() != null && mHotWordGroupView.isVisible()){
				dismissSearchHotwordBroad();
			}
		}
	}
}
