package com.melrelix.livesdk.modules.feedback;

import com.melrelix.livesdk.commons.net.ErrorListener;

/**
 * @description 反馈回调接口
 */
public interface FeedbackCallback extends ErrorListener {

    /**
     * @description 反馈完成
     */
    public void onFeedbackDone();
}
