/*
 * Shows the available drawer-entry transitions in a grid. The tapped position comes back under
 * "animation_list_position" with RESULT_OK, and the cancel button returns RESULT_CANCELED. The
 * grid's adapter marks the currently saved transition. LFDesktopSettingActivity turns the returned
 * position into a transition id for request code 105.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.utils.TransitionManager;

/**
 * Choose enterdrawer transition activity
 */
public class LFChooseEnterDrawerTransitionActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_settings_choose_enterdrawer_transition_dialog);
        DisplayMetrics dm = new DisplayMetrics();
        // Width comes from the window's display metrics here, while the other two chooser screens
        // read Gdx.graphics.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.lf_settings_choose_enterdrawer_transition_layout);
        // The width is 83% of the display width, truncated, and the height follows the content; a
        // 720-pixel-wide display gives 597.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(((int) (dm.widthPixels * 0.83f)), LinearLayout.LayoutParams.WRAP_CONTENT));
        setupGrid();
    }

    private void setupGrid(){
        GridView gridview = (GridView) findViewById(R.id.desksetting_choose_enterdrawer_gridview);
        Button cancel = (Button) this.findViewById(R.id.lf_settings_choose_enterdrawer_transition_dialog_button_cancel);
        TransitionAdapter adapter = new TransitionAdapter(this);
        adapter.setItems(TransitionManager.getTransitions(this));
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Only the grid position is returned; the caller maps it to an id through
                // TransitionManager.getTransitionId.
                data.putExtra("animation_list_position", position);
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
