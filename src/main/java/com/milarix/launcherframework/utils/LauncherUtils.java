/*
 * Static helpers the launcher uses for packages, intents, toasts, widgets and storage paths.
 * Several helpers reach platform methods through reflection and fall back to a default value when
 * the call cannot be made. Intent launching and toasts are posted to the Android UI thread through
 * UIAndroidHelper, which also supplies the shared context. Static fields hold the screen size, the
 * GL_QCOM result and a flag set after a launch, and all callers share them.
 */
package com.milarix.launcherframework.utils;

import android.app.ActivityManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.Launcher;
import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.views.drawer.utils.DrawerUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

/**
 * Launcher专用的工具类
 */
public class LauncherUtils {
    /**
     * 屏幕宽度
     */
    public static int screenWidth = -1;
    /**
     * 屏幕高度
     */
    public static int screenHeight = -1;
    /**
     * 高通优化支持
     */
    public static boolean qcomSupported = false;

    /**
     * Set to true after launchIntent starts an activity with an explicit component; no code here
     * sets it back to false.
     */
    public static boolean launchedFromDrawer=false;
    /**
     * 判断某个包是否已安装
     * @param context
     * @param packageName
     * @return boolean
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean hasInstalled;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,0);

            // getPackageInfo throws NameNotFoundException for an unknown package, which the catch
            // turns into false; the null test is a second guard.
            hasInstalled = info != null;
        } catch (PackageManager.NameNotFoundException e) {
            hasInstalled = false;
        }

        return hasInstalled;
    }

    /**
     * 获取Android手机系统的大图标的密度，只适用于API>=11
     */
    public static int getLargeIconDensity(ActivityManager am, int defaultValue){
        // Below API 11 no reflective call is made and defaultValue is returned.
        if(Build.VERSION.SDK_INT >= 11){
            Object value = ReflectionUtil.invokeMethod(am, "getLauncherLargeIconDensity");
            // A null or non-Integer reply also falls through to defaultValue.
            if(value != null && value instanceof Integer){
                int iconDpi = (Integer)value;
                return iconDpi;
            }
        }

        return defaultValue;
    }

    /**
     * 获取对应分辨率的图标，只适用于API>=11
     */
    public static Drawable getDrawableForDensity(Resources resources, int id, int density){
        Drawable drawable = null;
        if(Build.VERSION.SDK_INT >= 11){
            // The reply is cast straight to Drawable; below API 11 the method returns null.
            Object obj = ReflectionUtil.invokeMethod(resources, "getDrawableForDensity",
                    new Class[]{int.class, int.class}, new Object[]{id, density});
            drawable = (Drawable) obj;
        }

        return drawable;
    }

    /**
     * TryAPI for AppWidgetManager#bindAppWidgetId(int appWidgetId, ComponentName provider)
     * @param obj AppWidgetManager实例
     */
    public static boolean bindAppWidgetId(Object obj, int appWidgetId, ComponentName provider){
        try {
            Class<?>[] parameterTypes = new Class<?>[]{int.class, ComponentName.class};
            Object[] parameterValues = new Object[] {appWidgetId, provider};

            // getMethod finds only public methods of the runtime class, inherited ones included.
            Method method = obj.getClass().getMethod("bindAppWidgetId", parameterTypes);
            method.invoke(obj, parameterValues);
            // true only means invoke returned without throwing; any value the target method
            // returns is ignored.
            return true;
        }catch (SecurityException se){

        }catch(RuntimeException re){

        }catch(Exception e){

        }

        // Every exception, a missing method and one thrown inside the target included, ends here
        // with false.
        return false;
    }

    /**
     * 通过反射获取AppWidgetProviderInfo的previewImage，取不到时返回0
     */
    public static int getPreviewImage(AppWidgetProviderInfo info){
        // -999 is a sentinel default passed to ReflectionUtil; it is mapped to 0 so callers see 0
        // whenever the field cannot be read.
        int previewImage = ReflectionUtil.getIntField(info, AppWidgetProviderInfo.class, "previewImage", -999);
        if(previewImage == -999){
            previewImage = 0;
        }
        return previewImage;
    }

    /**
     * 重启Launcher
     */
    public static void restartLauncher() {
        // Without a context nothing is started and the process keeps running.
        final Context context = UIAndroidHelper.getContext();

        if (null != context) {
            final Intent homeIntent = new Intent();
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            try {
                // The HOME intent is first limited to this package; if no activity resolves, the
                // Launcher class is named explicitly, and an ActivityNotFoundException from that
                // second start leaves the method before the process is killed.
                homeIntent.setPackage(context.getPackageName());
                context.startActivity(homeIntent);
            } catch (ActivityNotFoundException err) {
                homeIntent.setComponent(new ComponentName(context, Launcher.class));
                context.startActivity(homeIntent);
            }

            // The process is killed right after the start request, so the home activity comes up
            // in a fresh process.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 卸载App
     * @param context
     * @param appInfo
     */
    public static void uninstallApp(Context context, AppInfo appInfo) {
        if ((appInfo.flags & 1) == 0) {
            showToastMessage(R.string.uninstall_system_app_text);
        } else {
            final String packageName = appInfo.getComponentName().getPackageName();
            final Intent intent = new Intent(Intent.ACTION_DELETE,
                    Uri.parse("package:" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            UIAndroidHelper.startActivity(intent);
        }
    }

    /**
     * 卸载App
     */
    public static void uninstallPackage(final String packageName){
        // isSystemPackage also counts updated system apps, so those get the toast; an unknown
        // package counts as non-system and goes to the uninstall dialog.
        boolean isSystemApp = isSystemPackage(packageName);

        if (isSystemApp) {
            showToastMessage(R.string.uninstall_system_app_text);
        } else {
            final Intent intent = new Intent(Intent.ACTION_DELETE,
                    Uri.parse("package:" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            UIAndroidHelper.startActivity(intent);
        }
    }

    /**
     * 启动一个Intent
     * @param intent
     */
    public static void startIntent(Intent intent){
        startIntentWithTag(intent, null);
    }

    /**
     * Passes straight through to launchIntent, which does all the work.
     */
    public static void startIntentWithTag(final Intent intent, final Object info) {

        launchIntent(intent, info);
    }

    /**
     * 启动一个Intent
     * @param intent
     */
    public static void launchIntent(final Intent intent, final Object info) {
        try {
            // The start runs later on the UI thread, so its exceptions are caught inside the
            // Runnable; the outer catch only sees what runOnAndroidUiThread itself throws.
            UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
                public void run() {
                    int flags = intent.getFlags();
                    // Flags of 0 become NEW_TASK, and the addFlags below then adds NEW_TASK to
                    // every intent, which Android requires when starting from a non-Activity
                    // context.
                    if (0 == flags) {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                        intent.setFlags(flags);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        UIAndroidHelper.startActivity(intent);
                    } catch (ActivityNotFoundException|SecurityException e) {
                        LauncherUtils.showToastMessageWithDuration(R.string.activity_not_found, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Implicit intents have no component, so they neither toggle drawer state nor
                    // set launchedFromDrawer.
                    if(null != intent && null != intent.getComponent()){
                        DrawerUtils.toggleComponent(intent.getComponent());
                        launchedFromDrawer=true;
                    }
                }
            });

            // This runs on the calling thread right after posting, so the usage count for the
            // component goes up even when the start later fails.
            if (null != intent && null != intent.getComponent()) {
                LauncherConfigPrefs.incrementFrequency(UIAndroidHelper.getContext(), intent.getComponent().flattenToString());
            }

        } catch (ActivityNotFoundException|SecurityException e){
            LauncherUtils.showToastMessageWithDuration(R.string.activity_not_found, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 弹出一个Toast
     */
    public static void showToastMessage(final int textId){
        // Posting lets callers on the GL or worker threads show toasts, since a Toast must be
        // shown from a Looper thread.
        UIAndroidHelper.runOnAndroidUiThread(new Runnable(){
            @Override
            public void run() {
                Context context = UIAndroidHelper.getContext();
                ToastUtils.showToast(context, textId);
            }
        });
    }

    /**
     * 弹出一个Toast
     * @param textId
     * @param duration
     */
    public static void showToastMessageWithDuration(final int textId, final int duration){
        UIAndroidHelper.runOnAndroidUiThread(new Runnable(){
            @Override
            public void run() {
                Context context = UIAndroidHelper.getContext();
                ToastUtils.showToast(context, textId, duration);
            }
        });
    }

    /**
     * 判断是否为4.1及以上设备或者系统应用，用于判断是否与获取单个appwidget兼容
     * @return
     */
    public static boolean isSupportedOrDebuggable() {
        // Compatible with Android 4.1
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
            || (UIAndroidHelper.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * 若原始字符串不是以某个字符串结尾，则原始字符串添加指定字符串
     * @param src
     * @param suffix
     * @return
     */
    public static String appendSuffix(String src, String suffix){
        // Example: appendSuffix("dir", "/") gives "dir/", while "dir/" is returned unchanged; a
        // null src throws NullPointerException.
        if(src.endsWith(suffix)){
            return src;
        }
        else{
            return src + suffix;
        }
    }

    /**
     * 手动拼接Intent的描述字符串，数据部分做脱敏处理
     * @param intent
     * @return
     */
    public static String intentToString(Intent intent) {
        // Example: an intent with action android.intent.action.VIEW and data tel:123-45 gives
        // "Intent { act=android.intent.action.VIEW dat=tel:xxx-xx }".
        StringBuilder sb = new StringBuilder(128);

        sb.append("Intent { ");
        // With includeDetail true the data is masked, and with includeSource true the component is
        // printed; explicitCategory is not read.
        appendIntentFields(intent, sb, true, true, true);
        sb.append(" }");

        return sb.toString();
    }

    /**
     * 仿照android.content.Intent的toString拼接各字段
     * @param intent
     * @param sb
     * @param includeDetail
     * @param includeSource
     * @param explicitCategory
     */
    private static void appendIntentFields(Intent intent, StringBuilder sb, boolean includeDetail, boolean includeSource, boolean explicitCategory){
        // first records whether any field has been written, so a space goes before every field
        // except the first.
        boolean first = true;

        String mAction = intent.getAction();
        if (mAction != null) {
            sb.append("act=").append(mAction);
            first = false;
        }
        Set<String> mCategories = intent.getCategories();
        if (mCategories != null) {
            if (!first) {
                sb.append(' ');
            }
            first = false;
            sb.append("cat=[");
            Iterator<String> i = mCategories.iterator();
            boolean didone = false;
            while (i.hasNext()) {
                // Categories are joined with commas and no spaces, e.g.
                // cat=[android.intent.category.HOME,android.intent.category.DEFAULT].
                if (didone) sb.append(",");
                didone = true;
                sb.append(i.next());
            }
            sb.append("]");
        }
        Uri mData = intent.getData();
        if (mData != null) {
            if (!first) {
                sb.append(' ');
            }
            first = false;
            sb.append("dat=");
            if (includeDetail) {
                sb.append(toSecureUriString(mData));
            } else {
                sb.append(mData);
            }
        }
        String mType = intent.getType();
        if (mType != null) {
            if (!first) {
                sb.append(' ');
            }
            first = false;
            sb.append("typ=").append(mType);
        }
        String mPackage = intent.getPackage();
        if (mPackage != null) {
            if (!first) {
                sb.append(' ');
            }
            first = false;
            sb.append("pkg=").append(mPackage);
        }
        ComponentName mComponent = intent.getComponent();
        // The component is printed in short form, where a class inside its own package appears as
        // package/.ClassName.
        if (includeSource && mComponent != null) {
            if (!first) {
                sb.append(' ');
            }
            first = false;
            sb.append("cmp=").append(mComponent.flattenToShortString());
        }

    }

    /**
     * 获取UriString，并隐藏敏感数据，比如电话号码、email字符串等
     */
    private static String toSecureUriString(Uri data) {
        String value;

        String SCHEME_TEL = "tel";
        String SCHEME_SIP = "sip";
        String SCHEME_SMS = "sms";
        String SCHEME_SMSTO = "smsto";
        String SCHEME_MAILTO = "mailto";

        String scheme = data.getScheme();
        String scheme_specific_part = data.getSchemeSpecificPart();

        // Schemes are compared ignoring case, and only these five are masked; any other scheme is
        // printed in full.
        if(scheme != null && (scheme.equalsIgnoreCase(SCHEME_TEL) || scheme.equalsIgnoreCase(SCHEME_SIP)
                || scheme.equalsIgnoreCase(SCHEME_SMS) || scheme.equalsIgnoreCase(SCHEME_SMSTO)
                || scheme.equalsIgnoreCase(SCHEME_MAILTO))){
            StringBuilder builder = new StringBuilder(64);
            builder.append(scheme);
            builder.append(':');

            if(scheme_specific_part != null){
                for(int i = 0; i < scheme_specific_part.length(); ++i){
                    char letter = scheme_specific_part.charAt(i);
                    if(letter == '-' || letter == '@' || letter =='.'){
                        builder.append(letter);
                    }
                    else {
                        builder.append('x');
                    }
                }
            }
            value = builder.toString();
        }
        else {
            // Other URIs keep their scheme-specific part unmasked; the fragment after '#' is left
            // out because getSchemeSpecificPart excludes it.
            StringBuilder builder = new StringBuilder(64);
            if(scheme != null){
                builder.append(scheme);
                builder.append(':');
            }
            if(scheme_specific_part != null){
                builder.append(scheme_specific_part);
            }

            value = builder.toString();
        }
        return value;
    }
    /**
     * Both shared fields stay at -1 until this is called.
     */
    public static void setScreenSize(int width, int height){
        screenWidth = width;
        screenHeight = height;
    }
    // 用于测试内存占用
    private static Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
    /**
     * The clock starts at class load, so the first logMemoryUsage reports the time since the class
     * was loaded.
     */
    private static long lastMemoryLogTime = System.currentTimeMillis();
    /**
     * get info of memory usages
     * @param stage
     */
    public static void logMemoryUsage(String stage) {
        // Fills the one shared MemoryInfo, logs total PSS in KB and the milliseconds since the
        // last call at error level under the tag totalMemory, then resets the clock.
        Debug.getMemoryInfo(memoryInfo);
        Log.e("totalMemory", memoryInfo.getTotalPss() + " KB " + " "
                + stage);
        Log.e("totalMemory", "cost time=" + (System.currentTimeMillis() - lastMemoryLogTime)
                + "  " + stage);
        lastMemoryLogTime = System.currentTimeMillis();
    }
    /**
     * 判断是否支持高通系列优化功能
     * 需要在gl初始化完成后调用
     */
    public static void checkQcomSupport(){
        // Needs Gdx.graphics and a current GL context; the result is also saved to preferences so
        // later starts can read it.
        qcomSupported = Gdx.graphics.supportsExtension("GL_QCOM");

        //保存
        LauncherConfigPrefs.setQcom(UIAndroidHelper.getContext(), qcomSupported);
    }

    public static void showToastAtPosition(final int textId, final int duration, final int x, final int y) {
        UIAndroidHelper.runOnAndroidUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = UIAndroidHelper.getContext();
                ToastUtils.showToastAt(context, textId, x, y);
            }
        });
    }

    /**
     * 根据一个包名判断是否是系统应用
     */
    public static boolean isSystemPackage(String packageName) {
        Context context = UIAndroidHelper.getContext();

        PackageManager pm = context.getPackageManager();
        try {
            int flags = pm.getApplicationInfo(packageName, 0).flags;
            // A flags value with either the system or the updated-system bit counts as system; a
            // missing package prints its trace and returns false.
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过系统安装器安装指定的apk文件
     */
    public static boolean installApk(File cachePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(cachePath), "application/vnd.android.package-archive");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the activity context and always returns true once startActivity returns; if no
        // installer activity exists, startActivity throws instead.
        UIAndroidHelper.getActivityContext().startActivity(i);
        return true;
    }

    /*
    * 获取lqwidget目录下指定文件的绝对路径
    */
    public static String getWidgetFilePath(String imagePath) {
        String fullPath = null;
        // Example: with root /sdcard, getWidgetFilePath("a/b.png") gives
        // /sdcard/lqLauncher/lqwidget/a/b.png; a null root gives null.
        String dirPath = getWidgetDirectory();
        if (null == dirPath) {
            return null;
        }

        File imageFile = new File(dirPath,imagePath);
        fullPath = imageFile.getAbsolutePath();

        return fullPath;
    }

    public static String getWidgetDirectory() {
        String storageRoot = getStorageRoot();

        if (null == storageRoot) {
            return null;
        } else {
            String dirPath = null;
            final String widgetDirName = "lqwidget";

            // launcherDirName starts and ends with a separator and File joins it under the root,
            // giving root/lqLauncher/lqwidget; a missing directory is created on each call and the
            // mkdirs result is not checked.
            final File basedir = new File(storageRoot,launcherDirName + widgetDirName+ File.separator);
            if (!basedir.exists()) {
                basedir.mkdirs();
            }

            dirPath = basedir.getAbsolutePath();

            return dirPath;
        }
    }

    public static String getStorageRoot() {
        Context context = UIAndroidHelper.getContext();
        return getStoragePath(context);
    }

    public static String getStoragePath(Context context) {
        File rootdir = null;

        // Mounted external storage is used first; otherwise the app's internal files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 优先使用外部存储，在没有外部存储或外部存储不可用的情况下，使用手机内置存储
            rootdir = Environment.getExternalStorageDirectory();
        }else{
            rootdir = context.getFilesDir();
        }

        return (rootdir == null) ? null : rootdir.toString();
    }

    /**
     * Used by getWidgetDirectory as the launcher's folder name under the storage root.
     */
    private final static String launcherDirName = File.separator + "lqLauncher" + File.separator;

}
