/*
 * Asks the launcher service over Thrift for the app types of a list of package names and posts the
 * answer on the default EventBus. process builds the query, indexes the returned entries by
 * package name, then walks the requested list so the posted list follows request order. Packages
 * the server did not describe get a default AppType with code 0 and empty classifications. An
 * empty request or any exception goes to onError, which posts a fallback event instead. The
 * invoker given to the constructor travels as the tag on every event, so subscribers can match
 * replies to callers.
 */
package com.melrelix.livesdk.modules.apptype.network;

import com.nq.interfaces.launcher.TAppTypeInfo;
import com.nq.interfaces.launcher.TAppTypeInfoQuery;
import com.nq.interfaces.launcher.TAppTypeInfoQueryResult;
import com.nq.interfaces.launcher.TLauncherService;
import com.melrelix.livesdk.commons.eventbus.EventBus;
import com.melrelix.livesdk.commons.log.LogFactory;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.net.AbstractNetEvent;
import com.melrelix.livesdk.commons.net.AbstractPrimaryRequest;
import com.melrelix.livesdk.commons.thrift.ThriftClientFactory;
import com.melrelix.livesdk.modules.apptype.model.AppType;
import com.melrelix.livesdk.modules.apptype.model.AppTypeFactory;
import com.melrelix.livesdk.utils.CollectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTypeRequest extends AbstractPrimaryRequest {
    private static final Logger LOG = LogFactory.getLogger("AppType");

    /**
     * Requested package names; they define both the query and the order and length of the posted
     * list.
     */
    private List<String> packages;

    public AppTypeRequest(List<String> packages, Object invoker) {
        setTag(invoker);
        this.packages = packages;
    }

    @Override
    protected int getType() {
        return 36;
    }

    @Override
    protected void process() {
        // A null or empty list never reaches the server, and onError then posts a fallback with a
        // null list.
        if (CollectionHelper.isEmpty(packages)) {
            onError();
            return;
        }

        try {
            TLauncherService.Iface client = ThriftClientFactory.getLauncherClient(getProtocol());
            TAppTypeInfoQuery req = new TAppTypeInfoQuery();
            req.packageNames = packages;
            TAppTypeInfoQueryResult result = client.getAppTypeInfo(getUserInfo(), req);

            // 保证服务器返回的packages里面一定会包含请求的package，
            // 【重要】而且AppType和包名的顺序也是有关联的。
            Map<String, AppType> appTypeMap = new HashMap<String, AppType>(packages.size());
            // With no result or no entries, the map stays empty and every package gets a default
            // entry below.
            if (result != null && CollectionHelper.isNotEmpty(result.appTypeInfos)) {
                for (TAppTypeInfo at : result.appTypeInfos) {
                    AppType appType = AppTypeFactory.create(at);
                    // Keyed by package name, so if the server repeats a package, its last entry
                    // wins.
                    appTypeMap.put(appType.getPackageName(), appType);
                }
            }

            List<AppType> appTypeList = new ArrayList<AppType>(packages.size());
            // Building from the request keeps order and size, e.g. a request for [a, b] answered
            // only for b yields [default a, server b]. Extra packages from the server are dropped.
            for (String pkgName : packages) {
                AppType appType = appTypeMap.get(pkgName);
                if (appType == null) {
                    appType = new AppType(pkgName, 0, "", "");
                }
                appTypeList.add(appType);
            }

            EventBus.getDefault().post(new AppTypeResultEvent(appTypeList, getTag()));
        } catch (Exception e) {
            LOG.error(e);
            onError();
        }
    }

    @Override
    protected void onError() {
        // Nothing was requested, so the fallback carries a null list rather than an empty one.
        if (CollectionHelper.isEmpty(packages)) {
            EventBus.getDefault().post(new AppTypeFallbackEvent(null, getTag()));
        } else {
            List<AppType> appTypeList = new ArrayList<AppType>(packages.size());
            for (String pkgName : packages) {
                AppType appType = new AppType(pkgName, 0, "", "");
                appTypeList.add(appType);
            }
            EventBus.getDefault().post(new AppTypeFallbackEvent(appTypeList, getTag()));
        }
    }

    /**
     * Posted on success, with one entry per requested package in request order.
     */
    public static class AppTypeResultEvent extends AbstractNetEvent {

        private List<AppType> appTypes;

        public AppTypeResultEvent(List<AppType> apps, Object invoker) {
            setTag(invoker);
            this.appTypes = apps;
        }

        public List<AppType> getAppTypes() {
            return appTypes;
        }
    }

    /**
     * Posted when the query cannot be made or fails, carrying all-default entries or null.
     */
    public static class AppTypeFallbackEvent extends AbstractNetEvent {

        private List<AppType> appTypes;

        public AppTypeFallbackEvent(List<AppType> apps, Object invoker) {
            setTag(invoker);
            this.appTypes = apps;
        }

        public List<AppType> getAppTypes() {
            return appTypes;
        }
    }
}
