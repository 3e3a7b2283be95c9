/*
 * Callback for banner loading that adds a loaded-banners result to completion callbacks.
 */
package com.melrelix.livesdk.modules.banner;

import com.melrelix.livesdk.commons.net.CompletionListener;

import java.util.List;

public interface BannerListener extends CompletionListener{
	
	public void onBannersLoaded(List<Banner> banners);

}
