/*
 * Binds each effect model to a reused list row that shows an optional drawable icon and a
 * checkable title. The check mark follows the effect id given at construction, not the row
 * position. Rows are read from the inherited items list.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.android.BaseListAdapter;
import com.milarix.launcherframework.utils.EffectUtils;

/**
 * Effect list of the choose-effect screen; the entry whose id is the selected effect is checked.
 */
public class EffectListAdapter extends BaseListAdapter<EffectUtils.EffectModel> {

	private final LayoutInflater inflater;
	/**
	 * Compared with each model's id, so at most one row is checked when the ids are distinct.
	 */
	private final int selectedEffect;

	public EffectListAdapter(Activity context, int selectedEffect, int effectCategory) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		// The category is already applied to the items the screen hands in.
		this.selectedEffect = selectedEffect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused, so every field below is set on each call and
			// no value carries over from a recycled row.
			convertView = inflater.inflate(R.layout.lf_settings_checkbox_list_dialog_item1, null);
		}
		EffectUtils.EffectModel model = items.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.lf_settings_list_dialog_icon);
		// getIdentifier returns 0 when no drawable has the icon name, so such a row hides its icon
		// instead of showing a stale one.
		int iconId = context.getResources().getIdentifier(model.getIconName(), "drawable", context.getPackageName());
		if (iconId > 0) {
			icon.setImageResource(iconId);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		CheckedTextView check = (CheckedTextView) convertView.findViewById(R.id.lf_settings_list_dialog_checkbox);
		check.setText(model.getTitle());
		check.setChecked(model.getId() == selectedEffect);
		return convertView;
	}
}
