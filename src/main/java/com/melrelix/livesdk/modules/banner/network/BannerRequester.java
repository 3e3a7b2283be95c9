/*
 * Runs a banner fetch on the service executor and reports the result through the event bus. The
 * request calls getBannerList_New for the plate, wraps each TAppResource in a Banner, hands the
 * list to BannerManager for caching, then posts a BannerResponse. Any exception instead posts a
 * response with null banners. The caller's tag is set on the request and copied into either
 * response.
 */
package com.melrelix.livesdk.modules.banner.network;

import android.content.Context;

import com.melrelix.livesdk.commons.eventbus.EventBus;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.net.AbstractPrimaryRequest;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.thrift.ThriftClientFactory;
import com.melrelix.livesdk.modules.banner.Banner;
import com.melrelix.livesdk.modules.banner.BannerManager;
import com.nq.interfaces.launcher.TAppResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a plate's banners; the answer comes as a BannerResponse carrying the caller's tag, and
 * the banners are cached for the plate.
 */
public class BannerRequester extends AbstractService {

	private static BannerRequester instance = new BannerRequester();

	public static BannerRequester getInstance() {
		return instance;
	}

	public void request(final Context context, final int plate, Object tag) {
		AbstractPrimaryRequest request = new AbstractPrimaryRequest() {
			@Override
			protected int getType() {
				return 20;
			}

			@Override
			protected void process() {
				try {
					List<TAppResource> resources = ThriftClientFactory.getLauncherClient(getProtocol())
							.getBannerList_New(getUserInfo(), plate);
					ArrayList<Banner> banners = new ArrayList<Banner>();
					// A null list from the client throws here, which ends in a failure response.
					for (TAppResource resource : resources) {
						banners.add(new Banner(resource, context));
					}
					// Caching runs before the post. If caching throws, the catch posts a failure
					// even though the banners were fetched.
					BannerManager.getInstance(context).cacheBanners(banners, plate);
					EventBus.getDefault().post(new BannerNetworkEvent.BannerResponse(banners, getTag()));
				} catch (Exception e) {
					Logger.error(e);
					onError();
				}
			}

			@Override
			protected void onError() {
				EventBus.getDefault().post(new BannerNetworkEvent.BannerResponse(null, getTag()));
			}
		};
		request.setTag(tag);
		getExecutor().submit(request);
	}
}
