/*
 * Implementers report whether effects are on and receive the InputView of each clicked setting
 * item.
 */
package com.milarix.configcenter;

import com.milarix.uiengine.nodes.InputView;

/**
 * Item click listener of the drawer config center's setting pages; effect items only fire while
 * effects are enabled.
 */
public interface EffectAvailability {

	boolean isEffectEnabled();

	void onItemClick(InputView inputView);
}
