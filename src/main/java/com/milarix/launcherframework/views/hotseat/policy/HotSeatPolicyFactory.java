/*
 * Maps the hot seat policy number to a hot seat: policy 1 builds a ConfiguredHotSeat on the scene,
 * and every other number returns null, which callers must handle.
 */
package com.milarix.launcherframework.views.hotseat.policy;

import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.launcherframework.views.hotseat.ConfiguredHotSeat;

/**
 * Picks the hot seat class by the "policy" number of the theme's hot seat file.
 */
public class HotSeatPolicyFactory {

    public static AbstractHotSeat createHotSeat(LauncherScene scene, int policy) {
        return policy == 1 ? new ConfiguredHotSeat(scene) : null;
    }
}
