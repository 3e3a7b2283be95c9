package com.melrelix.livesdk.commons.net;

/**
 * Callback invoked when a request fails.
 */
public interface ErrorListener
{
    void onErr();
}
