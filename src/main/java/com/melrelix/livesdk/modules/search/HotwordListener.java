/*
 * Declares a single success callback that receives the hot words as a plain array.
 */
package com.melrelix.livesdk.modules.search;

import com.melrelix.livesdk.commons.net.ErrorListener;

/**
 * Receives the search hot words; failures go through ErrorListener.
 */
public interface HotwordListener extends ErrorListener {

	void onGetHotwords(String[] hotwords);
}
