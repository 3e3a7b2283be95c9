/*
 * Holds one-shot actions (effect, batch add, app store, sort orders) and two hide and show flows,
 * each with a start and a choice of confirm or cancel. onConfigTabSelecting answers with a boolean
 * for a tab mode. onSortByName alone receives the clicked view and returns an int.
 */
package com.milarix.launcher.drawer;

import com.milarix.uiengine.nodes.InputView;

/**
 * What the drawer's config center asks of the drawer content: the effect, the batch add and app
 * store entries, hiding and showing apps, the sort orders and the tab it may switch to.
 */
public interface ConfigCenterDrawerListener {

	boolean onConfigTabSelecting(int tabMode);

	void onEffectSelected(int effectId);

	void onAddBatch();

	void onOpenAppStore();

	void onHideAppsStart();

	void onHideAppsConfirm();

	void onHideAppsCancel();

	void onShowAppsStart();

	void onShowAppsConfirm();

	void onShowAppsCancel();

	void onSortDefault();

	/** Returns how the sort changed. */
	int onSortByName(InputView view);

	void onSortByInstallTime();

	void onSortByRecentUse();
}
