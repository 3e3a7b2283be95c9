/*
 * Callback signalled on completion without data, or on error through onErr.
 */
package com.melrelix.livesdk.commons.net;

public interface CompletionListener extends ErrorListener
{
    void onComplete();
}
