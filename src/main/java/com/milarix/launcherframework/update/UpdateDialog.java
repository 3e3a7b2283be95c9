/*
 * A themed Dialog with a fixed layout and two listener interfaces for its buttons. The content
 * view is set in the constructor, so the setters find their views whenever they are called.
 */
package com.milarix.launcherframework.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milarix.launcherframework.R;

/**
 * Asks whether to install a new version of the launcher: a title, the release notes and two
 * buttons. Texts may be set before or after show().
 */
public class UpdateDialog extends Dialog {

	public interface OnNegativeClickListener {
		void onClick(View v);
	}

	public interface OnPositiveClickListener {
		void onClick(View v);
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.update_dialog_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied when the dialog is first created, so a touch outside closes it without calling
		// either button listener.
		setCanceledOnTouchOutside(true);
	}

	public void setTitleText(CharSequence title) {
		((TextView) findViewById(R.id.updatedialog_title)).setText(title);
	}

	public void setContent(CharSequence content) {
		((TextView) findViewById(R.id.updatedialog_content)).setText(content);
	}

	public void setNegativeButton(int textId, final OnNegativeClickListener listener) {
		Button button = (Button) findViewById(R.id.no_update);
		// Each call replaces the button's earlier text and click handler. A click does not dismiss
		// the dialog, so the listener must do that, and a null listener leaves a button that does
		// nothing.
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void setPositiveButton(int textId, final OnPositiveClickListener listener) {
		// The same rules as the negative button, applied to the ok_update view.
		Button button = (Button) findViewById(R.id.ok_update);
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
