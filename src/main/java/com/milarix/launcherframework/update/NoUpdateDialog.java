/*
 * A notice dialog whose layout is set in the constructor and which also closes when the user
 * touches outside it.
 */
package com.milarix.launcherframework.update;

import android.app.Dialog;
import android.content.Context;

import com.milarix.launcherframework.R;

/**
 * Tells that the launcher is up to date; the caller dismisses it after a while.
 */
public class NoUpdateDialog extends Dialog {

	public NoUpdateDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.noupdate_dialog_layout);
		setCanceledOnTouchOutside(true);
	}
}
