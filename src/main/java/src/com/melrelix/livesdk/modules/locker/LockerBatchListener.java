/*
 * Delivers a batch result: request id, total count and a list of locker arrays.
 */
package com.melrelix.livesdk.modules.locker;

import java.util.List;

import com.melrelix.livesdk.commons.net.CompletionListener;

public interface LockerBatchListener extends CompletionListener {

    void onBatchLoaded(int requestId, int total, List<LiveLocker[]> result);

}
