/*
 * Callback that hands over a LockerEngine, on top of what CompletionListener declares.
 */
package com.melrelix.livesdk.modules.locker;

import com.melrelix.livesdk.commons.net.CompletionListener;
import com.melrelix.livesdk.modules.locker.model.LockerEngine;

public interface LockerEngineCallback extends CompletionListener{
	
	public void onLockerEngine(LockerEngine engine);
}
