/*
 * Base settings screen that shows backup, restore and reset dialogs and applies the choices
 * returned by the effect, transition and nature chooser activities. A backup first saves home
 * screen and screen count through DesktopSettingStore, then copies the app's databases folder to
 * external storage on a worker thread. A restore copies that folder back, reloads the two values
 * into LauncherConfigPrefs and restarts the launcher. The worker thread reports through handler,
 * so toasts and hints are updated on the thread that created the activity. Label fields stay null
 * until assigned, and every update method skips a null label.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.desktopsetting.view.SwitchButton;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.utils.EffectUtils;
import com.milarix.launcherframework.utils.FileUtils;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.NatureEffects;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.utils.TransitionManager;
import com.milarix.launcherframework.utils.ToastUtils;
import com.milarix.launcherframework.views.PageTransition;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Base desktop settings screen: backup, restore and effect choices.
 */
public abstract class LFDesktopSettingActivity extends Activity {
    /**
     * Message codes posted to handler: a finished backup, a failed copy, and missing external
     * storage.
     */
    private final int BACK_TO_SDCARD = 1000;
    private final int ERROR_BACK_TO_SDCARD = 1001;
    private final int NO_SDCARD = 1002;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity; performBackup runs on a worker thread and relies on this to
     * reach views and toasts.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BACK_TO_SDCARD) {
                // After a successful backup both hints are refreshed, so they reflect the new
                // launcher.db and its modification time.
                LFDesktopSettingActivity.this.updateBackupHint();
                LFDesktopSettingActivity.this.updateRestoreHint();
                Toast.makeText(LFDesktopSettingActivity.this, R.string.lf_settings_backup_success, Toast.LENGTH_SHORT).show();
            } else if (msg.what == ERROR_BACK_TO_SDCARD) {
                Toast.makeText(LFDesktopSettingActivity.this, R.string.lf_settings_backup_fail, Toast.LENGTH_SHORT).show();
            } else if (msg.what == NO_SDCARD) {
                Toast.makeText(LFDesktopSettingActivity.this, R.string.lf_settings_no_sdcard_content, Toast.LENGTH_SHORT).show();
            }
        }
    };
    protected int effectType;
    protected int effectOption;
    protected int effectValue;
    protected int natureEffectType;
    protected TextView effectLabel;
    protected TextView transitionLabel;
    protected TextView natureLabel;
    protected View backupRow;
    protected View restoreRow;
    protected View natureRow;
    protected TextView backupHintLabel;
    protected TextView restoreHintLabel;
    protected SwitchButton switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onActivityResult later uses effectType to map an effect list position to
        // an id.
        this.effectType = this.getEffectType();
        this.effectOption = this.getEffectOption();
        this.effectValue = this.getEffectValue();
        this.natureEffectType = this.getNatureEffectType();
        // Does nothing while transitionLabel is still null.
        this.updateTransitionLabel();
    }

    protected abstract int getEffectType();

    protected abstract int getEffectOption();

    protected abstract int getEffectValue();

    protected abstract int getNatureEffectType();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results leave preferences and labels unchanged; data is only read on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            int list_position;
            int effect_id;
            // These request codes must match the ones used when the chooser activities are
            // started, and each case reads the extra key that its chooser writes.
            switch (requestCode) {
                case 102: // effect chosen
                    list_position = data.getIntExtra("list_position", 0);
                    // The position is mapped to an id through effectType, and the id, not the
                    // position, is what gets saved.
                    effect_id = EffectUtils.getEffectId(this, this.effectType, list_position);
                    this.effectLabel.setText(this.getString(R.string.lf_settings_current_effect) + EffectUtils.getEffectTitle(this, this.effectType, list_position));
                    LauncherConfigPrefs.setWorkspaceEffectsPosition(this, effect_id);
                    break;
                case 105: // enter drawer transition chosen
                    int position = data.getIntExtra("animation_list_position", 0);
                    int transitionActionValue = TransitionManager.getTransitionId(this, position);
                    LauncherConfigPrefs.setEnterDrawerTransitionAnimation(this, transitionActionValue);
                    // The new transition is also set on PageTransition at once, while the other
                    // two cases only save a preference and update a label.
                    PageTransition.setTransitionType(transitionActionValue);
                    this.transitionLabel.setText(this.getString(R.string.lf_settings_current_effect) + TransitionManager.getTitle(this, position));
                    break;
                case 106: // nature effect chosen
                    int nature_list_position = data.getIntExtra("nature_effect_list_position", 0);
                    int nature_effect_id = NatureEffects.getEffectId(this, nature_list_position);
                    LauncherConfigPrefs.setNatureEffectId(this, nature_effect_id);
                    this.natureLabel.setText(this.getString(R.string.lf_settings_current_effect) + NatureEffects.getTitle(this, nature_list_position));
                    break;
                default:
                    break;
            }
        }
    }

    protected void showBackupDialog() {
        // Without mounted external storage, only the NO_SDCARD toast is shown, through handler.
        if (!StoragePaths.isExternalStorageMounted()) {
            this.handler.sendEmptyMessage(NO_SDCARD);
        } else {
            final com.common.android.commonui.CommonDialog backDialog = new com.common.android.commonui.CommonDialog(this, R.style.commonDialogBackground);
            //if match backup file,show hint string
            if (!hasBackupFile()) {
                // hasBackupFile may show its own toast first when the storage root path is empty,
                // and in that case the first-backup message is chosen.
                backDialog.setTitleAndMessage(R.string.lf_settings_backup_title_back, R.string.lf_settings_backup_to_sd_first);
            } else {
                backDialog.setTitleAndMessage(R.string.lf_settings_backup_title_back, R.string.lf_settings_backup_to_sd);
            }
            backDialog.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action, new com.common.android.commonui.CommonDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy runs off the UI thread, and the dialog is dismissed right after it
                    // starts; the outcome arrives later as a handler message.
                    startBackupThread();
                    backDialog.dismiss();
                }
            });
            backDialog.show();
        }
    }

    protected void showRestoreDialog() {
        if (!StoragePaths.isExternalStorageMounted()) {
            this.handler.sendEmptyMessage(NO_SDCARD);
        } else {
            if (!hasBackupFile()) {//no backup file: tell the user and refresh the hints
                ToastUtils.showToast(this, R.string.lf_settings_backup_not_exist);
                updateBackupHint();
                updateRestoreHint();
            } else {
                final com.common.android.commonui.CommonDialog restoreDialog = new com.common.android.commonui.CommonDialog(this, R.style.commonDialogBackground);//创建一个自定义对话框
                restoreDialog.setTitleAndMessage(R.string.lf_settings_backup_title_restore, R.string.lf_settings_backup_restore_summary);
                restoreDialog.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action, new com.common.android.commonui.CommonDialog.OnButtonClickListener() {
                    public void onClick(View v) {
                        // performRestore runs on the UI thread here; the launcher is restarted
                        // only when the copy succeeded, and on failure performRestore has already
                        // shown a toast.
                        if (performRestore()) {
                            LauncherUtils.restartLauncher();
                        }
                        restoreDialog.dismiss();
                    }
                });
                restoreDialog.show();
            }
        }
    }

    protected void showRestoreDefaultsDialog() {
        final com.common.android.commonui.CommonDialog restoreDefaultsDialog = new com.common.android.commonui.CommonDialog(this, R.style.commonDialogBackground);
        restoreDefaultsDialog.setTitleAndMessage(R.string.lf_settings_restore_defaults, R.string.lf_settings_restore_defaults_summary);
        restoreDefaultsDialog.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action, new com.common.android.commonui.CommonDialog.OnButtonClickListener() {
            public void onClick(View v) {
                // The SDK's defaults are reset before the local settings, and restoreDefaults then
                // restarts the launcher.
                com.melrelix.livesdk.LauncherSDK.getInstance(UIAndroidHelper.getContext()).resetDefaults();
                restoreDefaults();
                restoreDefaultsDialog.dismiss();
            }
        });
        restoreDefaultsDialog.show();
    }

    protected void restoreDefaults() {
        DesktopSettingDefaults.restore(this);
        // The restart comes last, after DesktopSettingDefaults.restore has written its values.
        LauncherUtils.restartLauncher();
    }

    /**
     * check sdcard is available or not
     */
    private boolean checkSdCardAvailable() {
        if (!StoragePaths.isExternalStorageMounted()) {//SdCard no available
            // This method is called from the worker thread in performBackup, so the toast goes
            // through handler instead of being shown directly.
            this.handler.sendEmptyMessage(NO_SDCARD);
            return false;
        }
        return true;
    }

    /**
     * Check the backup file exists or not
     */
    protected boolean hasBackupFile() {
        boolean hasBackup = false;
        if (TextUtils.isEmpty(StoragePaths.getRootPath(this))) {//has no sdcard
            ToastUtils.showToast(this, R.string.lf_settings_restore_no_sd);
        } else {
            // Only launcher.db in the backup folder is checked, although the backup copies the
            // whole databases folder.
            File backupFile = new File(StoragePaths.getBackupPath(this), "launcher.db");
            hasBackup = backupFile.exists();
        }
        return hasBackup;
    }

    private void startBackupThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                performBackup();
            }
        }).start();
    }

    protected void performBackup() {
        if (checkSdCardAvailable()) {
            // Home screen and screen count are written through the provider before the copy, so
            // applyDesktopSetting can read them back after a restore.
            saveDesktopSettingState();
            // The source is the parent of launcher.db, so the whole databases directory is copied
            // and not just that file.
            String fromFilePath = this.getDatabasePath("launcher.db").getParent();
            String toFilePath = StoragePaths.getBackupPath(this);
            try {
                FileUtils.copyDirectory(fromFilePath, toFilePath, true);
                // Success and failure are reported only as handler messages, because this method
                // runs on the worker thread.
                this.handler.sendEmptyMessage(BACK_TO_SDCARD);
            } catch (IOException e) {
                this.handler.sendEmptyMessage(ERROR_BACK_TO_SDCARD);
                LogcatLogger.logError("DesktopAction", e);
            }
        }
    }

    /**
     * Restore the databases backup file to application databases folder
     */
    protected boolean performRestore() {
        boolean restoreResult = true;
        // The reverse of performBackup: the backup folder is copied over the app's databases
        // folder.
        String toFilePath = this.getDatabasePath("launcher.db").getParent();
        String fromFile = StoragePaths.getBackupPath(this);
        try {
            FileUtils.copyDirectory(fromFile, toFilePath, true);
        } catch (IOException e) {
            restoreResult = false;
            // The toast is shown directly here, unlike in performBackup, because showRestoreDialog
            // calls this from a click listener on the UI thread.
            Toast.makeText(this, getString(R.string.lf_settings_restore_fail), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if (restoreResult) {
            // Home screen and screen count are reloaded from the provider into LauncherConfigPrefs
            // only after a successful copy.
            applyDesktopSetting();
        }
        return restoreResult;
    }

    private void saveDesktopSettingState() {
        DesktopSettingStore.saveDesktopSetting(this);
    }

    private void applyDesktopSetting() {
        DesktopSettingModel desktopSettingModel = DesktopSettingStore.loadDesktopSetting(this);
        // A null model, from an empty table or a failed query, leaves the current preferences
        // untouched.
        if (desktopSettingModel != null) {
            LauncherConfigPrefs.setDefaultScreen(this, desktopSettingModel.homeScreen);
            LauncherConfigPrefs.setDefaultScreenCount(this, desktopSettingModel.screenCount);
        }
    }

    protected void updateBackupHint() {
        if (this.backupHintLabel != null) {
            File backupFile = new File(StoragePaths.getBackupPath(this), "launcher.db");
            String backupHint = null;
            // The hint is either a not-found string or the latest-backup string followed by the
            // file's last modification time.
            if (!backupFile.exists()) {
                backupHint = this.getString(R.string.lf_settings_backup_not_exist);
            } else {
                long time = backupFile.lastModified();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                // Uses year/month/day with 24-hour time, in the device's default locale and time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                backupHint = this.getString(R.string.lf_settings_backup_latest) + "  " + sdf.format(calendar.getTime());
            }
            this.backupHintLabel.setText(backupHint);
        }
    }

    protected void updateRestoreHint() {
        if (this.restoreHintLabel != null) {
            File backupFile = new File(StoragePaths.getBackupPath(this), "launcher.db");
            String restoreHint = null;
            // The restore hint depends only on whether launcher.db exists in the backup folder.
            if (backupFile.exists()) {
                restoreHint = this.getString(R.string.lf_settings_key_restore);
            } else {
                restoreHint = this.getString(R.string.lf_settings_key_restore_not_exist);
            }
            this.restoreHintLabel.setText(restoreHint);
        }
    }

    protected void updateTransitionLabel() {
        if (this.transitionLabel != null) {
            // The saved transition id is turned back into a title with getTitleById, while
            // onActivityResult builds the same label from the list position.
            this.transitionLabel.setText(this.getString(R.string.lf_settings_current_effect) + TransitionManager.getTitleById(this, LauncherConfigPrefs.getEnterDrawerTransitionAnimation(this)));
        }
    }

    protected void updateNatureLabel() {
        if (this.natureLabel != null) {
            // Same pattern for the nature effect, using the stored id from LauncherConfigPrefs.
            this.natureLabel.setText(this.getString(R.string.lf_settings_current_effect) + NatureEffects.getTitleById(this, LauncherConfigPrefs.getNatureEffectId(this)));
        }
    }
}
