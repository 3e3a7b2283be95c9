/*
 * Custom ClientInfo that ClientInfoFactory loads by this exact class name. Moving or renaming it
 * makes the factory log "not existing" and use DefaultClientInfo.
 */
package com.melrelix.livesdk.commons.info;

import java.util.Map;

/**
 * 定制的clientinfo，由ClientInfoFactory按类名加载
 *
 */
public class e extends DefaultClientInfo {

    /**
     * Separate from DefaultClientInfo's private field, so this class reports disabled while the
     * default reports enabled.
     */
    private static boolean enabled = false;

    @Override
    public int getVersionCode() {
        return 138;
    }

    @Override
    public String getChannel() {
        return "1979";
    }

    @Override
    public int getAppId() {
        return 39021;
    }

    @Override
    public String getPackageName() {
        return "lf.launcher";
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Map<String, Boolean> getFeatureMap() {
        return null;
    }
}
