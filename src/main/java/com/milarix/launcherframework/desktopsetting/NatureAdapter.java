/*
 * Grid adapter for the nature effect chooser. Each item shows the effect's icon and title. The
 * item whose id equals the saved nature effect id gets the selection mark. The saved id is read
 * once in the constructor, so later changes to the preference are not reflected while the adapter
 * lives. Rows use a view holder and reuse the transition item layout and its view ids.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.android.BaseListAdapter;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.utils.NatureEffects;

/**
 * Nature adapter
 */
public class NatureAdapter extends BaseListAdapter<NatureEffects.NatureEffect>{
    private final LayoutInflater inflater;
    /**
     * The saved nature effect id, compared in getView against the id of each position.
     */
    private int selectedValue;

    public NatureAdapter(Activity context) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedValue = LauncherConfigPrefs.getNatureEffectId(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NatureItemHolder holder;
        // New rows are inflated once, and their child views are cached in a holder stored as the
        // tag; recycled rows get the holder back from the tag.
        if (convertView == null) {
            holder = new NatureItemHolder();
            convertView = this.inflater.inflate(R.layout.lf_settings_choose_enterdrawer_transition_dialog_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.desksetting_choose_enterdrawer_image);
            holder.label = (TextView) convertView.findViewById(R.id.desksetting_choose_enterdrawer_textview);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.desksetting_choose_click_prompts_id);
            holder.container = (RelativeLayout)convertView.findViewById(R.id.desksetting_choose_enterdrawer_linearlayout);
            convertView.setTag(holder);
        } else {
            holder = (NatureItemHolder) convertView.getTag();
        }
        // The icon is set only when the effect has one.
        if (items.get(position).hasIcon()) {
            holder.icon.setImageResource(items.get(position).getIconResId());
        }
        holder.label.setText(items.get(position).getTitle());
        // Each position is mapped to an id with NatureEffects.getEffectId, so the mark follows the
        // id, not the list order; rows that don't match hide the mark with GONE, which clears a
        // mark left on a recycled row.
        if (this.selectedValue == NatureEffects.getEffectId(this.context, position)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class NatureItemHolder {
        public ImageView icon;
        public TextView label;
        public ImageView selectedMark;
        public RelativeLayout container;
    }
}
