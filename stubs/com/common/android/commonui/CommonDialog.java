/*
 * Stand-in for the maker's common library (com.common.android), which no registry serves:
 * only the members that the launcher calls.
 */
package com.common.android.commonui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and one positive button.
 */
public class CommonDialog extends Dialog {

	private final TextView titleView;
	private final TextView messageView;
	private final Button positiveButton;

	public interface OnButtonClickListener {
		void onClick(View v);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		titleView = new TextView(context);
		titleView.setTextSize(20);
		messageView = new TextView(context);
		positiveButton = new Button(context);
		positiveButton.setVisibility(View.GONE);
		layout.addView(titleView);
		layout.addView(messageView);
		layout.addView(positiveButton);
		setContentView(layout);
	}

	public void setTitleAndMessage(int titleId, int messageId) {
		titleView.setText(titleId);
		messageView.setText(messageId);
	}

	public void setPositiveButton(int textId, final OnButtonClickListener listener) {
		positiveButton.setText(textId);
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
