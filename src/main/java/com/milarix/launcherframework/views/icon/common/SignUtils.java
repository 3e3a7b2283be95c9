/*
 * Lists, once per process, the activities that handle dialing, sending to an sms address and
 * viewing a web address, and reads back the last stored sign. getInstance builds the single
 * instance on its first call, and the constructor resolves the three intents in turn. Every
 * resolved activity is also appended to the shared package and class lists, so those two lists
 * stay index-aligned across all three kinds. getSignCount and getSignIntent are static and read
 * LauncherConfigPrefs on every call, so they always see the newest stored sign.
 */
package com.milarix.launcherframework.views.icon.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.milarix.launcherframework.config.LauncherConfigPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Which icons carry a sign, and what the sign says. Kind 1 (phone apps) and kind 2 (messaging
 * apps) show a count, kind 3 (browsers) an intent that a click starts instead of the app. The
 * last sign broadcast (see LauncherConfigPrefs.setAppSignIntent) names its package ("package"),
 * count ("count") and intent ("intent", a URI); icons listen to SIGN_CHANGE_NOTIFICATION.
 */
public class SignUtils {

    public static final String SIGN_CHANGE_NOTIFICATION = "icon_sign_change_notification";

    private static SignUtils instance;

    private final ArrayList<String> signComponents1;
    private final ArrayList<String> signComponents2;
    private final ArrayList<String> signComponents3;
    private final ArrayList<String> signPackages = new ArrayList<String>();
    private final ArrayList<String> signClasses = new ArrayList<String>();
    private final ArrayList<String> signActions = new ArrayList<String>();

    public static synchronized SignUtils getInstance(Context context) {
        if (instance == null) {
            // The application context is used when there is one. The context is read only during
            // construction and is not kept.
            instance = new SignUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so the package, class and action lists already
     * exist when resolve fills them.
     */
    private SignUtils(Context context) {
        signComponents1 = resolve(context, new Intent(Intent.ACTION_DIAL));
        signComponents2 = resolve(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
        signComponents3 = resolve(context, new Intent(Intent.ACTION_VIEW, Uri.parse("http://")));
        // The action list holds the three actions in the same order as the three kinds.
        signActions.add(Intent.ACTION_DIAL);
        signActions.add(Intent.ACTION_SENDTO);
        signActions.add(Intent.ACTION_VIEW);
    }

    /** The activities that handle the intent, as ComponentName strings; packages and classes kept too. */
    private ArrayList<String> resolve(Context context, Intent intent) {
        ArrayList<String> components = new ArrayList<String>();
        // An app that handles several of these intents lands in the package and class lists once
        // per intent.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos != null) {
            for (ResolveInfo info : infos) {
                ActivityInfo activity = info.activityInfo;
                if (activity != null) {
                    components.add(new ComponentName(activity.packageName, activity.name).toString());
                    signPackages.add(activity.packageName);
                    signClasses.add(activity.name);
                }
            }
        }
        return components;
    }

    public ArrayList<String> getSignComponents1() {
        return signComponents1;
    }

    public ArrayList<String> getSignComponents2() {
        return signComponents2;
    }

    public ArrayList<String> getSignComponents3() {
        return signComponents3;
    }

    public ArrayList<String> getSignPackages() {
        return signPackages;
    }

    public ArrayList<String> getSignClasses() {
        return signClasses;
    }

    public ArrayList<String> getSignActions() {
        return signActions;
    }

    /** The count that the last sign gives the package; 0 when it is for another one. */
    public static int getSignCount(Context context, String packageName) {
        Intent sign = LauncherConfigPrefs.getAppSignIntent(context);
        // Any mismatch gives 0: no stored sign, a null package, or a sign for another package. For
        // example, a sign for package p carrying count 5 gives p 5 and every other package 0.
        if (sign == null || packageName == null || !packageName.equals(sign.getStringExtra("package"))) {
            return 0;
        }
        // A sign without a count extra also gives 0.
        return sign.getIntExtra("count", 0);
    }

    /** The intent that the last sign asks the package's icon to start; null when there is none. */
    public static Intent getSignIntent(Context context, String packageName) {
        Intent sign = LauncherConfigPrefs.getAppSignIntent(context);
        if (sign == null || packageName == null || !packageName.equals(sign.getStringExtra("package"))) {
            return null;
        }
        String uri = sign.getStringExtra("intent");
        try {
            // A missing or unparsable intent URI gives null, the same as no sign.
            return uri == null ? null : Intent.parseUri(uri, 0);
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }
}
