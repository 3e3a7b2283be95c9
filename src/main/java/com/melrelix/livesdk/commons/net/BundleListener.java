/*
 * Callback that receives a Bundle result, or an error through onErr.
 */
package com.melrelix.livesdk.commons.net;

import android.os.Bundle;

public interface BundleListener extends ErrorListener
{
    void onResult(Bundle result);
}
