/*
 * Turns a Thrift TAppTypeInfo into an AppType, returning null for null input and passing the
 * package name and both classifications through StringUtils.nullToEmpty, while the code is copied
 * unchanged.
 */
package com.melrelix.livesdk.modules.apptype.model;

import com.nq.interfaces.launcher.TAppTypeInfo;
import com.melrelix.livesdk.utils.StringUtils;

public class AppTypeFactory {

    public static AppType create(TAppTypeInfo appTypeRes) {
        if (appTypeRes == null) {
            return null;
        }

        AppType app = new AppType();
        app.setPackageName(StringUtils.nullToEmpty(appTypeRes.getPackageName()));
        app.setCode(appTypeRes.getCode());
        app.setClassification1(StringUtils.nullToEmpty(appTypeRes.getClassification1()));
        app.setClassification2(StringUtils.nullToEmpty(appTypeRes.getClassification2()));

        return app;
    }
}
