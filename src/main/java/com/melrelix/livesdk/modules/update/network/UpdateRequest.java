/*
 * Starts an update check asynchronously by submitting an UpdateProtocol, which carries the
 * caller's listener, to the inherited executor.
 */
package com.melrelix.livesdk.modules.update.network;

import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.net.BundleListener;

public class UpdateRequest extends AbstractService {

    public void requestUpdate(BundleListener listener) {
        getExecutor().submit(new UpdateProtocol(listener));
    }


}
