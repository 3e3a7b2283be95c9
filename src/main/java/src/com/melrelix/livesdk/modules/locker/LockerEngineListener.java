/*
 * Receives a single LiveLocker, on top of ErrorListener's callbacks.
 */
package com.melrelix.livesdk.modules.locker;

import com.melrelix.livesdk.commons.net.ErrorListener;

public interface LockerEngineListener extends ErrorListener {

    void onLockerInfo(LiveLocker locker);
}
