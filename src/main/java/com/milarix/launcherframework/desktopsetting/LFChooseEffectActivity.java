/*
 * Dialog-style activity that lists effects for a subclass-supplied category and selected effect.
 * Tapping an item returns its list position under "list_position" with RESULT_OK, and the cancel
 * button returns RESULT_CANCELED. The subclass getters are read in onCreate before the list is
 * built, because both the adapter and the item list depend on them.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.utils.EffectUtils;

/**
 * Choose effect screen
 */
public abstract class LFChooseEffectActivity extends Activity{

    protected int effectCategory;
    protected int selectedEffect;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_settings_choose_effect_dialog);
        // Both values must be set before initEffectList runs, since it passes them to
        // EffectListAdapter and EffectUtils.getEffects.
        this.selectedEffect = this.getSelectedEffect();
        this.effectCategory = this.getEffectCategory();
        this.initEffectList();
    }

    private void initEffectList(){
        ListView desktopeffectList = (ListView) this.findViewById(R.id.lf_settings_list_dialog_list);
        Button cancel = (Button) this.findViewById(R.id.lf_settings_list_dialog_button_cancel);
        EffectListAdapter effectAdapter = new EffectListAdapter(this, this.selectedEffect, this.effectCategory);
        // The item list is built from selectedEffect alone; effectCategory goes only to the
        // adapter.
        effectAdapter.setItems(EffectUtils.getEffects(this.selectedEffect, this));
        if(desktopeffectList != null){
            desktopeffectList.setAdapter(effectAdapter);
            desktopeffectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckedTextView check = (CheckedTextView) view.findViewById(R.id.lf_settings_list_dialog_checkbox);
                    check.setChecked(true);
                    Intent data = new Intent();
                    // The caller turns this position into an effect id; LFDesktopSettingActivity
                    // reads it for request code 102 through EffectUtils.getEffectId.
                    data.putExtra("list_position", position);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.lf_settings_list_dialog_list_layout);
        // Sizes the dialog body to 83% of the width and 80% of the height reported by
        // Gdx.graphics, truncated to int; a 1080x1920 surface gives 896x1536.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                (int)(Gdx.graphics.getWidth() *0.83f), (int)(Gdx.graphics.getHeight() * 0.8f)));
    }

    protected abstract int getSelectedEffect();

    protected abstract int getEffectCategory();
}
