/*
 * Live desktop settings screen. checkSdCardAvailable finds each row and switch, attaches this
 * activity as click and check listener, and fills inherited fields that the base class's label and
 * hint methods use. Tapping a row or switch writes the scroll-loop or icon-shadow preference,
 * opens a chooser activity for a result, or calls the base backup, restore and reset dialogs.
 * performBackup and performRestore extend the base versions by copying shared preference XML files
 * between the app's preference storage and the directory from StoragePaths.getXmlPath. Each resume
 * shows an update badge when the SDK reports one.
 */
package com.milarix.launcher.livedesktopsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.defaulthome.DefaultHomeChecker;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.desktopsetting.LFChooseEnterDrawerTransitionActivity;
import com.milarix.launcherframework.desktopsetting.LFChooseNatureEffectActivity;
import com.milarix.launcherframework.desktopsetting.LFDesktopSettingActivity;
import com.milarix.launcherframework.desktopsetting.view.SwitchButton;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.utils.FileUtils;
import com.milarix.launcherframework.utils.ReflectionUtil;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.File;
import java.io.IOException;

import lf.launcher.R;

public class LiveDesktopSettingActivity extends LFDesktopSettingActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    protected View iconShadowLayout;
    private SwitchButton iconShadowSwitch;

    /**
     * This override and the three below each give the base class 0.
     */
    @Override
    protected int getEffectType() {
        return 0;
    }

    @Override
    protected int getEffectOption() {
        return 0;
    }

    @Override
    protected int getEffectValue() {
        return 0;
    }

    @Override
    protected int getNatureEffectType() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before checkSdCardAvailable so that findViewById can find the
        // rows.
        setContentView(R.layout.live_desktop_settings);

        // Fills the inherited switch, row and label fields before the four update calls below run.
        checkSdCardAvailable();

        updateTransitionLabel();
        updateBackupHint();
        updateRestoreHint();
        updateNatureLabel();
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Runs on every resume, so the update badge can appear after the user returns to this
         // screen.
         startBackupThread();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.live_settings_back:
            // Any exception from the base back handling is printed and swallowed.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        // Tapping the row flips the switch, then saves whatever state the switch ends in.
        case R.id.live_settings_screen_circularly_layout:
            if (switchButton != null) {
                if (switchButton.isChecked()) {
                    switchButton.setChecked(false);
                } else {
                    switchButton.setChecked(true);
                }
            }
            LauncherConfigPrefs.setScrollLoop(this, switchButton.isChecked());
            break;
        case R.id.lf_settings_screen_circularly_switch:
            // A direct click on the switch saves its current state.
            LauncherConfigPrefs.setScrollLoop(this, switchButton.isChecked());
            break;
        case R.id.live_settings_default_desktop_layout: {
            // Opens the default-desktop page only when this launcher is not the default home.
            // Otherwise it shows a hint toast.
            if (!DefaultHomeChecker.isDefaultHome()) {
                Intent intent = new Intent();
                intent.setClass(this, LiveDesktopSettingDefaultDesktopActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.default_desktop_hint), Toast.LENGTH_SHORT).show();
            }
        }
            break;
         case R.id.live_settings_enterdrawer_transition_layout: {
             Intent enterDrawerTransitionIntent = new Intent(this, LFChooseEnterDrawerTransitionActivity.class);
             // Started for a result with request code 105; the nature effect chooser below uses
             // 106.
             startActivityForResult(enterDrawerTransitionIntent, 105);

         }
         break;
         case R.id.live_settings_nature_effect_id_layout:
         {
         Intent natureEffectIntent = new Intent(this, LFChooseNatureEffectActivity.class);
         startActivityForResult(natureEffectIntent, 106);
         }
         break;
        // Same flip-then-save pattern as the scroll-loop row, applied to the icon shadow.
        case R.id.live_settings_icon_shadow_button_layout:
            if (iconShadowSwitch != null) {
                if (iconShadowSwitch.isChecked()) {
                    iconShadowSwitch.setChecked(false);
                } else {
                    iconShadowSwitch.setChecked(true);
                }
            }
            LauncherConfigPrefs.setIconShadow(this, iconShadowSwitch.isChecked());
            break;
        case R.id.live_settings_icon_shadow_button:
            LauncherConfigPrefs.setIconShadow(this, iconShadowSwitch.isChecked());
            break;
        case R.id.live_settings_key_backup:
            showBackupDialog();
            break;
        case R.id.live_settings_key_restore:
            showRestoreDialog();
            break;
        case R.id.live_settings_restore_defaults_layout:
            showRestoreDefaultsDialog();
            break;
        case R.id.live_settings_check_update_layout:
            // Update checking is handed to LauncherSdk together with this activity.
            LauncherSdk.checkUpdate(this);
            break;
        default:
            break;
        }
    }

    /**
     * Any state change on either switch is persisted, including changes made by setChecked from
     * the row handlers.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.lf_settings_screen_circularly_switch:
            LauncherConfigPrefs.setScrollLoop(this, switchButton.isChecked());
            break;
        case R.id.lf_settings_icon_shadow_button_switch:
            LauncherConfigPrefs.setIconShadow(this, iconShadowSwitch.isChecked());
            break;
        default:
            break;
        }
    }

    /**
     * Binds every row, switch and summary label to this activity. A view missing from the layout
     * is skipped, except the four labels, which are assigned as found.
     */
    private void checkSdCardAvailable() {
        switchButton = (SwitchButton) findViewById(R.id.lf_settings_screen_circularly_switch);

        if (switchButton != null) {
            switchButton.setOnClickListener(this);
            switchButton.setOnCheckedChangeListener(this);
            // The initial switch state comes from the saved preference.
            switchButton.setChecked(LauncherConfigPrefs.getScrollLoop(this));
        }

        // backupRow holds the screen-circularly row, and restoreRow below holds the enter-drawer
        // transition row.
        backupRow = findViewById(R.id.live_settings_screen_circularly_layout);

        if (backupRow != null) {
            backupRow.setOnClickListener(this);
        }
        
        restoreRow = findViewById(R.id.live_settings_enterdrawer_transition_layout);

        if (restoreRow != null) {
            restoreRow.setOnClickListener(this);
        }
        
        natureRow = findViewById(R.id.live_settings_nature_effect_id_layout);
        if (natureRow != null) {
            natureRow.setOnClickListener(this);
        }

        iconShadowSwitch = (SwitchButton) findViewById(R.id.lf_settings_icon_shadow_button_switch);

            if (iconShadowSwitch != null) {
                iconShadowSwitch.setOnClickListener(this);
                iconShadowSwitch.setOnCheckedChangeListener(this);
                iconShadowSwitch.setChecked(LauncherConfigPrefs.getIconShadow(this));
            }

        iconShadowLayout = findViewById(R.id.live_settings_icon_shadow_button_layout);

        if (iconShadowLayout != null) {
            iconShadowLayout.setOnClickListener(this);
        }

        View setting_key_backup = findViewById(R.id.live_settings_key_backup);

        if (setting_key_backup != null) {
            setting_key_backup.setOnClickListener(this);
        }

        View setting_key_restore = findViewById(R.id.live_settings_key_restore);

        if (setting_key_restore != null) {
            setting_key_restore.setOnClickListener(this);
        }

        View setting_restore_defaults = findViewById(R.id.live_settings_restore_defaults_layout);

        if (setting_restore_defaults != null) {
            setting_restore_defaults.setOnClickListener(this);
        }
        
        View setting_key_check_update = findViewById(R.id.live_settings_check_update_layout);

        if (setting_key_check_update != null) {
            setting_key_check_update.setOnClickListener(this);
        }

        LinearLayout desktop_setting_back = (LinearLayout) findViewById(R.id.live_settings_back);

        if (desktop_setting_back != null) {
            desktop_setting_back.setOnClickListener(this);
        }

        RelativeLayout default_desktop = (RelativeLayout) findViewById(R.id.live_settings_default_desktop_layout);

        if (default_desktop != null) {
            default_desktop.setOnClickListener(this);
        }

        // These labels are kept in inherited fields for the update methods called in onCreate.
        backupHintLabel = (TextView) findViewById(R.id.live_settings_key_backup_summary);
        restoreHintLabel = (TextView) findViewById(R.id.live_settings_key_restore_summary);
        transitionLabel = (TextView) findViewById(R.id.live_settings_enterdrawer_transition_summary);
        natureLabel = (TextView) findViewById(R.id.live_settings_nature_effect_summary);
    }

    /**
     * Runs the base backup first, then copies three shared preference files into the XML backup
     * directory as name.xml. Each file is found by reflectively calling getSharedPrefsFile with
     * the preference name. An IOException is logged and skips any copies that remain.
     */
    @Override
    protected void performBackup() {
        super.performBackup();

        try {
            String backupXmlpath = StoragePaths.getXmlPath(this);
            FileUtils.copyFile(
                    (File) ReflectionUtil.invokeMethod(this, "getSharedPrefsFile", new Class[] { String.class },
                            new Object[] { "launcher.self.order.config" }),
                    new File(backupXmlpath, "launcher.self.order.config.xml"));

            FileUtils
                    .copyFile((File) ReflectionUtil.invokeMethod(this, "getSharedPrefsFile", new Class[] { String.class },
                            new Object[] { "launcher_config_preferences" }),
                            new File(backupXmlpath, "launcher_config_preferences.xml"));

            FileUtils.copyFile((File) ReflectionUtil.invokeMethod(this, "getSharedPrefsFile", new Class[] { String.class },
                    new Object[] { "themeConfigFile" }), new File(backupXmlpath, "themeConfigFile.xml"));

        } catch (IOException e) {
            LogcatLogger.error("DesktopAction", e);
        }
    }

    /**
     * Copies two of the backed-up preference files over the live ones, then returns the base
     * restore's result. A copy failure is printed, and the base restore still runs.
     */
    @Override
    protected boolean performRestore() {

        try {
            File source = new File(StoragePaths.getXmlPath(this), "launcher.self.order.config.xml");
            File target = (File) ReflectionUtil.invokeMethod(this, "getSharedPrefsFile", new Class[] { String.class },
                    new Object[] { "launcher.self.order.config" });
            FileUtils.copyFile(source, target);
            source = new File(StoragePaths.getXmlPath(this), "launcher_config_preferences.xml");
            target = (File)ReflectionUtil.invokeMethod(this, "getSharedPrefsFile", new Class[] { String.class },
                    new Object[] { "launcher_config_preferences" });
            FileUtils.copyFile(source, target);

        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }

        return super.performRestore();
    }

    private void startBackupThread() {
    	// Only shows the badge here; nothing in this class hides it again.
    	final boolean haveUpdate = LauncherSdk.isAvailable(UIAndroidHelper.getContext());
    	if (haveUpdate){
    		ImageView item_update_image = (ImageView)findViewById(R.id.desksetting_screen_item_update_id);
    		item_update_image.setVisibility(View.VISIBLE);
    	}
	}
}
