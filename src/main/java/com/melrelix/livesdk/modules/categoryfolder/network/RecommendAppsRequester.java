/*
 * Hands a GetRecommendAppsProtocol to the executor; the caller gets nothing back, and outcomes
 * arrive only as tagged EventBus events.
 */
package com.melrelix.livesdk.modules.categoryfolder.network;

import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.modules.categoryfolder.RecommendRequestTag;

public class RecommendAppsRequester extends AbstractService {

    public void requestRecommendApps(RecommendRequestTag tag) {
        getExecutor().submit(new GetRecommendAppsProtocol(tag));
    }
}
