/*
 * Declares no methods of its own, only what ErrorListener defines.
 */
package com.melrelix.livesdk.modules.locker;

import com.melrelix.livesdk.commons.net.ErrorListener;

public interface LockerEventListener extends ErrorListener {

}
