/*
 * Keeps the prefetch settings in one eagerly created instance, built on BasePreference's typed
 * accessors.
 */
package com.melrelix.livesdk.commons.prefetch;

import com.melrelix.livesdk.commons.preference.BasePreference;

/**
 * 预取模块设置类.
 */
public class PrefetchPreference extends BasePreference {
    private static PrefetchPreference instance = new PrefetchPreference();

    private PrefetchPreference() {
    }

    public static PrefetchPreference getInstance() {
        return instance;
    }
    
    public long getSilentDownloadCacheSize() {
        long rs = getLong("l_silent_download_cachesize");
        
        // default cache size: 300 MB
        if (rs <= 0) {
            // Any stored value of zero or below is replaced, giving 300 × 1024 × 1024 = 314572800
            // bytes.
            rs = 300 * 1024 * 1024L;
        }
        return rs;
    }
    
    public boolean isPrefetchEnabled() {
        // Both accessors use the same key string, so reads see what setPrefetchEnabled writes.
        return getBoolean("prefecth_enable");
    }
    
    public void setPrefetchEnabled(boolean enable) {
        setBoolean("prefecth_enable", enable);
    }

}
