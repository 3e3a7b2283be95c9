/*
 * Asks whatever observes the "request_window_view" notification to show or hide a window, sending
 * each request as a NotificationCenter post rather than a direct call. A show request carries the
 * content node, the window size and a true "window_state". A hide request carries only a false
 * "window_state", so observers registered through addWindowListener must read that flag before
 * reading the other keys.
 */
package com.milarix.launcherframework.views.window;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

import java.util.HashMap;

public class RequestWindowHelper{
    public static void showWindow(Node node){
        // Defaults the window to the full size of the current render surface.
        showWindowSized(node, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
    public static void showWindowSized(Node node, float windowW, float windowH){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("content_view", node);
        hashMap.put("window_width", windowW);
        hashMap.put("window_height", windowH);
        hashMap.put("window_state", true);
        NotificationCenter.getInstance().postNotification("request_window_view", hashMap);
    }

    public static void hideWindow(){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("window_state", false);
        NotificationCenter.getInstance().postNotification("request_window_view", hashMap);
    }

    public static void addWindowListener(Object target, NotificationReceiver observer, Object sender){
        NotificationCenter.getInstance().addObserver(target, observer, "request_window_view", sender);
    }
}
