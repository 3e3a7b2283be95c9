/*
 * Single-button activity that asks the system to make this launcher the default home. If
 * Build.MODEL contains "MI", or the getprop value of ro.miui.ui.version.name is non-empty, it
 * shows the mi_desktop toast instead. The request is skipped when this launcher is already the
 * default, and any click closes the activity.
 */
package com.milarix.launcher.livedesktopsetting;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.milarix.defaulthome.DefaultHomeChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import lf.launcher.R;

public class LiveDesktopSettingDefaultDesktopActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_desksetting_default_desktop);
        setupButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.live_desksetting_default_desktop_button:
            if (Build.MODEL.contains("MI")
            		|| !isPropEmpty(readSystemProperty("ro.miui.ui.version.name"))) {
                Toast.makeText(this, R.string.mi_desktop, Toast.LENGTH_SHORT).show();
            } else  {
                if (!DefaultHomeChecker.isDefaultHome()) {
                    DefaultHomeChecker.requestDefaultHome();
                }
            }
            break;

        default:
            break;
        }
        // Closes after every click, whether or not a request was made.
        this.finish();
    }

    private boolean isPropEmpty(String str) {
      // A null value, returned by readSystemProperty on an IOException, counts as empty.
      return str == null ? true : str.isEmpty();
    }
    
    private String readSystemProperty(String propName) {
      String line;
      BufferedReader input = null;
      try {
        // Runs the getprop shell command and returns only the first line of its output. The result
        // is null on an IOException or when there is no output.
        Process p = Runtime.getRuntime().exec("getprop " + propName);
        input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
        line = input.readLine();
        input.close();
      } catch (IOException ex) {
        return null;
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (IOException e) {
          }
        }
      }
      return line;
    }

    private void setupButton() {
        Button mDefaultDesktopButton = (Button) (findViewById(R.id.live_desksetting_default_desktop_button));
        if (mDefaultDesktopButton != null) {
            mDefaultDesktopButton.setOnClickListener(this);
        }
    }

}
