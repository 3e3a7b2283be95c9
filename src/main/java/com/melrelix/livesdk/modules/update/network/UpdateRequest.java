package com.melrelix.livesdk.modules.update.network;

import com.melrelix.livesdk.commons.net.AbsService;
import com.melrelix.livesdk.commons.net.BundleListener;

public class UpdateRequest extends AbsService {

    /**
     * Returns at once; the listener is called from the executor's thread, not the caller's.
     */
    public void requestUpdate(BundleListener listener) {
        getExecutor().submit(new UpdateProtocol(listener));
    }


}
