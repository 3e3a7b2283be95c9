/*
 * Grid adapter for the drawer-entry transition chooser. Each item shows the transition's icon and
 * title. The item whose id equals the saved transition preference gets the selection mark. The
 * preference is read once in the constructor. Each row keeps a holder in its view tag, so recycled
 * views skip inflation and view lookups.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.android.BaseListAdapter;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.utils.TransitionManager;

/**
 * Transition adapter
 */
public class TransitionAdapter extends BaseListAdapter<TransitionManager.TransitionModel> {

    private final LayoutInflater inflater;
    private int selectedValue;

    public TransitionAdapter(Activity context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        // Compared in getView against TransitionManager.getTransitionId for each position.
        this.selectedValue = LauncherConfigPrefs.getEnterDrawerTransitionAnimation(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransitionItemHolder holder;
        if (convertView == null) {
            holder = new TransitionItemHolder();
            // The same item layout is used by NatureAdapter, so both choosers share these view
            // ids.
            convertView = this.inflater.inflate(R.layout.lf_settings_choose_enterdrawer_transition_dialog_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.desksetting_choose_enterdrawer_image);
            holder.label = (TextView) convertView.findViewById(R.id.desksetting_choose_enterdrawer_textview);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.desksetting_choose_click_prompts_id);
            convertView.setTag(holder);
        } else {
            holder = (TransitionItemHolder) convertView.getTag();
        }
        TransitionManager.TransitionModel model = this.items.get(position);
        // Without an icon, the image view keeps whatever it already shows.
        if (model.hasIcon()) {
            holder.icon.setImageResource(model.getIconResId());
        }

        holder.label.setText(model.getTitle());
        // The mark is shown only where the position's id matches the saved one; all other rows are
        // set to GONE, so a recycled row loses a stale mark.
        if (this.selectedValue == TransitionManager.getTransitionId(this.context, position)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        return convertView;
    }

    class TransitionItemHolder {
        public ImageView icon;
        public TextView label;
        public ImageView selectedMark;
    }
}
