/*
 * Coordinates banner loading and a per-plate banner cache. Callers register a BannerListener, and
 * at most one BannerRequester request is in flight at a time, tracked by the requesting flag and
 * pendingRequests under lock. The result comes back as a BannerResponse event on the default
 * EventBus, and onEvent passes it to the DispatchListener, which drains the waiting listeners and
 * notifies each one. Cached banners are saved through BannerStorage, with a save timestamp in
 * LiveSdkSettings that isCacheExpired checks.
 */
package com.melrelix.livesdk.modules.banner;

import android.content.Context;

import com.melrelix.livesdk.commons.eventbus.EventBus;
import com.melrelix.livesdk.commons.moduleframework.AbsManager;
import com.melrelix.livesdk.modules.banner.network.BannerNetworkEvent;
import com.melrelix.livesdk.modules.banner.network.BannerRequester;
import com.melrelix.livesdk.utils.LiveSdkSettings;
import com.melrelix.livesdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BannerManager extends AbsManager {

	private static BannerManager instance;
	private Object lock;
	private boolean requesting;
	private ArrayList<PendingRequest> pendingRequests;
	private Context appContext;

	public BannerManager(Context context) {
		appContext = context.getApplicationContext();
		lock = new Object();
		requesting = false;
		pendingRequests = new ArrayList<PendingRequest>();
		init();
	}

	/**
	 * Lazily creates one shared instance, and the context passed on any later call is ignored.
	 */
	public synchronized static BannerManager getInstance(Context context) {
		if (instance == null) {
			instance = new BannerManager(context);
		}
		return instance;
	}

	private class PendingRequest {
		BannerListener listener;

		public PendingRequest(BannerListener listener) {
			this.listener = listener;
		}
		
	}
	
	/**
	 * A null listener is dropped silently, and an offline caller gets onComplete at once without
	 * being queued.
	 */
	public void requestBanners(int plate, BannerListener listener){
		if(listener == null){
			return;
		}
		if(!NetworkUtils.isNetworkConnected(appContext)){
			listener.onComplete();
			return ;
		}
		// Only one network request runs at a time; later callers wait for its result.
		synchronized (lock) {
			this.pendingRequests.add(new PendingRequest(listener));
			// A caller that arrives while a request is in flight joins that request and gets its
			// result, whatever plate it passed.
			if(!requesting){
				BannerRequester.getInstance().request(appContext, plate, new DispatchListener());
				requesting = true;
			}
		}
	}
	
	class DispatchListener implements BannerListener {
		@Override
		public void onErr() {
			// Copies and clears the queue under the lock, then notifies outside it, so a listener
			// may call requestBanners again and start a fresh request.
			List<PendingRequest> requests = new ArrayList<PendingRequest>();
			synchronized (lock) {
				requesting = false;
				requests.addAll(pendingRequests);
				pendingRequests.clear();
			}
			for(PendingRequest pending: requests){
				pending.listener.onErr();
			}
			
		}
		@Override
		public void onBannersLoaded(List<Banner> banners) {

			List<PendingRequest> requests = new ArrayList<PendingRequest>();
			synchronized (lock) {
				requesting = false;
				requests.addAll(pendingRequests);
				pendingRequests.clear();
			}
			for(PendingRequest pending: requests){
				pending.listener.onBannersLoaded(banners);
			}
			
		}
		@Override
		public void onComplete() {
			List<PendingRequest> listeners = new ArrayList<PendingRequest>();
			synchronized (lock) {
				requesting = false;
				listeners.addAll(pendingRequests);
				pendingRequests.clear();
			}
			for(PendingRequest pending: listeners){
				pending.listener.onComplete();
			}
			
		}
	}
	
	public boolean cacheBanners(ArrayList<Banner> banners, int plat){
		BannerStorage.getInstance(appContext).save(banners, plat);
		// The key ends with the plate number, so each plate has its own expiry, and plate 3 uses
		// store_banner_list_cache_time3.
		String key = "store_banner_list_cache_time" + plat;
        LiveSdkSettings.getInstance(appContext).putLong(key, new Date().getTime());
		return true;
	}
	
	public List<Banner> getCachedBanners(int plate){
		return BannerStorage.getInstance(appContext).load(plate);
	}

	public boolean isCacheExpired(int plat) {
		Long lastModified = 0L;
		String key = "store_banner_list_cache_time" + plat;
		lastModified = LiveSdkSettings.getInstance(appContext).getLong(key);
        Long current = new Date().getTime();
        
        // cache is valid for one day
        if (current - lastModified > 86400000L) {
        	return true;
        }
		
		return false;
	}

	@Override
	public void init() {
		// Registering lets onEvent receive BannerResponse events, and this runs once for each
		// manager constructed.
		EventBus.getDefault().register(this);
	}
	
	public void onEvent(BannerNetworkEvent.BannerResponse event){
		// The tag must be the DispatchListener handed to the requester, or the cast throws
		// ClassCastException.
		DispatchListener listener = (DispatchListener) event.getTag();
		if(event.isSuccess()){
			listener.onBannersLoaded(event.getBanners());
		}else{
			listener.onErr();
		}
	}
	
}
