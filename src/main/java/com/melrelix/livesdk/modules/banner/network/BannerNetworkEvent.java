/*
 * Defines the event posted when a banner request ends. A null list marks failure, while an empty
 * list still counts as success.
 */
package com.melrelix.livesdk.modules.banner.network;

import com.melrelix.livesdk.commons.net.AbstractNetEvent;
import com.melrelix.livesdk.modules.banner.Banner;

import java.util.List;

/**
 * Events of the banner requests.
 */
public class BannerNetworkEvent {

	/**
	 * A plate's banners, or a failure when no banners came.
	 */
	public static class BannerResponse extends AbstractNetEvent {
		private List<Banner> banners;

		public BannerResponse(List<Banner> banners, Object tag) {
			this.banners = banners;
			// The tag links this response to the request that produced it.
			setTag(tag);
		}

		public boolean isSuccess() {
			return banners != null;
		}

		public List<Banner> getBanners() {
			return banners;
		}
	}
}
