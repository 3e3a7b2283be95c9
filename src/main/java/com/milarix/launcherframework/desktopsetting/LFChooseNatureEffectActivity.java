/*
 * Shows nature effects in a grid. The tapped position comes back under
 * "nature_effect_list_position" with RESULT_OK, and the cancel button returns RESULT_CANCELED.
 * LFDesktopSettingActivity handles the result as request code 106 and maps the position to an
 * effect id through NatureEffects.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.utils.NatureEffects;

/**
 * Choose nature effect activity
 */
public class LFChooseNatureEffectActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_settings_choose_nature_effect_dialog);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.lf_settings_choose_nature_effect_layout);
        // The width is 83% of the Gdx.graphics width, truncated, so 1080 pixels gives 896; the
        // height follows the content.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(((int) (Gdx.graphics.getWidth() * 0.83f)), LinearLayout.LayoutParams.WRAP_CONTENT));
        setupGrid();
    }

    private void setupGrid(){
        GridView gridview = (GridView)findViewById(R.id.desksetting_choose_nature_effect_gridview);
        Button cancel = (Button) this.findViewById(R.id.lf_settings_choose_nature_effect_dialog_button_cancel);
        NatureAdapter adapter = new NatureAdapter(this);
        adapter.setItems(NatureEffects.getEffects(this));
        // When the grid view is missing, neither the item listener nor the cancel listener is
        // attached.
        if(gridview != null){
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    data.putExtra("nature_effect_list_position", position);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

}
