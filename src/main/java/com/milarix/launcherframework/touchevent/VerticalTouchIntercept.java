/*
 * Posts a boolean under the key "vertical_touch_intercept" through the shared NotificationCenter:
 * true from the enable method and false from the disable method.
 */
package com.milarix.launcherframework.touchevent;

import com.milarix.uiengine.utils.NotificationCenter;

public class VerticalTouchIntercept {

    public static void enableVerticalTouchIntercept(){
        NotificationCenter.getInstance().postNotification("vertical_touch_intercept", true);
    }

    public static void disableVerticalTouchIntercept(){
        NotificationCenter.getInstance().postNotification("vertical_touch_intercept", false);
    }

}
