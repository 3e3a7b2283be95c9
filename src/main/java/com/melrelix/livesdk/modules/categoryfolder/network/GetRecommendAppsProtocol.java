/*
 * Fetches recommended apps for a set of app type ids from the launcher service over Thrift and
 * reports the outcome on the default EventBus. The constructor copies the ids out of the request
 * tag and keeps the tag itself. process echoes that tag in a RecommendSuccessEvent or
 * RecommendFailedEvent, so subscribers can match a reply to their own request. process also stores
 * two sizes from the response, and the time of the attempt, in the folder preferences.
 */
package com.melrelix.livesdk.modules.categoryfolder.network;

import android.content.Context;

import com.nq.interfaces.launcher.TAppResource;
import com.nq.interfaces.launcher.TClassFolderAppListReq;
import com.nq.interfaces.launcher.TClassFolderAppListResp;
import com.nq.interfaces.launcher.TLauncherService;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.eventbus.EventBus;
import com.melrelix.livesdk.commons.log.LogFactory;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.net.AbstractNetEvent;
import com.melrelix.livesdk.commons.net.AbstractPrimaryRequest;
import com.melrelix.livesdk.commons.thrift.ThriftClientFactory;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.categoryfolder.CategoryFolderPreference;
import com.melrelix.livesdk.modules.categoryfolder.RecommendRequestTag;
import com.melrelix.livesdk.modules.categoryfolder.model.RecommendApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetRecommendAppsProtocol extends AbstractPrimaryRequest {
    private final static Logger LOG = LogFactory.getLogger("CategoryFolder");
    private List<Integer> appTypeIds;
    private CategoryFolderPreference folderManager;
    private Context context;

    /**
     * The tag is dereferenced here, so a null tag throws before any request exists.
     */
    public GetRecommendAppsProtocol(RecommendRequestTag tag) {
        this.appTypeIds = tag.appTypeIds;
        this.folderManager = CategoryFolderPreference.getInstance();
        this.context = AppContext.getContext();
        setTag(tag);
    }
    
    @Override
    protected int getType() {
        return 56;
    }

    @Override
    protected void onError() {
        //请求失败 通知前台发起时的Tag
        EventBus.getDefault().post(new RecommendFailedEvent(getTag()));
    }

    @Override
    protected void process() {
        LOG.info("GetRecommendAppsProtocol process");
        try {
            TLauncherService.Iface client = ThriftClientFactory.getLauncherClient(getProtocol());
            TClassFolderAppListReq req = new TClassFolderAppListReq();
            req.lqAppTypeIds = appTypeIds;
            TClassFolderAppListResp resp = client.getClassFolderAppList(getUserInfo(), req);
            Map<Integer, List<TAppResource>> map = resp.classFolderAppList;
            // Written before conversion, so these two sizes stay stored even when conversion below
            // fails and a failure event is posted.
            folderManager.setIntValue("empty_folder_appstub_size", resp.empty);
            folderManager.setIntValue("recent_folder_size", resp.recently);
            Map<Integer, List<RecommendApp>> result = convertAppResources(map);
            EventBus.getDefault().post(new RecommendSuccessEvent(result, getTag()));
        } catch (Exception e) {
            LOG.error(e);
            // Any exception from the client call or the conversion ends here and yields a
            // RecommendFailedEvent instead of a success event; a null app list map is one such
            // case.
            onError();
        } finally {
            // Runs on success and failure alike, so the timestamp marks the last attempt, not the
            // last success.
            folderManager.setLongValue("last_get_recommend_time", System.currentTimeMillis());
        }
    }

    /**
     * Rebuilds the map key by key, wrapping each resource as RecommendApp(AppInfo(resource,
     * context)) in list order; e.g. {3: [a, b]} becomes {3: [app(a), app(b)]}. A null list for any
     * key throws.
     */
    private Map<Integer, List<RecommendApp>> convertAppResources(Map<Integer, List<TAppResource>> map) {
        Map<Integer, List<RecommendApp>> result = new HashMap<>();
        for (Integer key : map.keySet()) {
            List<TAppResource> list = map.get(key);
            List<RecommendApp> recommenList = new ArrayList<>();
            for (TAppResource resource : list) {
                RecommendApp app = new RecommendApp(new AppInfo(resource, context));
                recommenList.add(app);
            }
            result.put(key, recommenList);
        }
        return result;
    }
    
    /**
     * 推荐应用请求失败
     */
    public static class RecommendFailedEvent extends AbstractNetEvent {
        public RecommendFailedEvent(Object tag) {
            setTag(tag);
        }
    }
    
    /**
     * 推荐应用请求成功
     */
    public static class RecommendSuccessEvent extends AbstractNetEvent {
        public Map<Integer, List<RecommendApp>> recommendApps;
        public RecommendSuccessEvent(Map<Integer, List<RecommendApp>> recommendApps, Object tag) {
            this.recommendApps = recommendApps;
            setTag(tag);
        }
    }

}
