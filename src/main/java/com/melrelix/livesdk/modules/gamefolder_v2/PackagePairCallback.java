/*
 * Callback that delivers two strings together through onPairResult, extending ErrorListener.
 */
package com.melrelix.livesdk.modules.gamefolder_v2;

import com.melrelix.livesdk.commons.net.ErrorListener;

public interface PackagePairCallback extends ErrorListener{

	void onPairResult(String first,String second);

}
