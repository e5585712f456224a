/*
 * Sets up the app process at launch: user storage, the OAuth provider and sign-in state,
 * analytics, runtime broadcast receivers, offline auto-sync, a crash handler, an app PIN lock and
 * the shake-feedback default. onCreate stores the instance in the static delegate, which the
 * messaging service in this document uses to build notification intents and channels and to
 * register push tokens. Crash reporting works in two stages: doWorkAfterCrash tries to report the
 * crash log and heap figures at once, and when that runs out of memory it saves them in
 * "CrashLogPreferences", which the next onCreate reports and then clears. Deep linking is handled
 * by switching which of two activity components is enabled, and static helpers check the device
 * and look for root access.
 */
package com.brinerio.ioisupport;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper;
import com.zoho.creator.framework.model.ZCNotification;
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZCAPI;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.StorageUtil;
import com.zoho.creator.ui.base.TypefaceManager;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomTextStyleExtractor;
import com.zoho.creator.ui.report.base.DetailViewListActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCreatorApplication extends Application {
    /**
     * Assigned at the start of onCreate and null before it; static callers such as the messaging
     * service depend on onCreate having run, which Android does before creating any service or
     * receiver of the app.
     */
    public static ZCreatorApplication delegate;
    public static boolean isCodeSignedApp = false;
    public static boolean isPortalDetailsFromFile = false;
    public static boolean isCustomizedPortalApp = false;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Written only in onCreate from the accelerometer system feature and read through
     * isAccerlerometerAvailable().
     */
    private boolean isAccerlerometerAvailable;
    /**
     * Evaluated while the object is being constructed, before attachBaseContext and onCreate have
     * run.
     */
    public final String oAuthScopes = ZCreatorApplicationExtension.getOAuthScopes(this);

    public ZCreatorApplication() {
        ZCreatorApplicationExtension.getOAuthScopes(this, 2);
    }

    @Override
    public void onCreate() {
        // Steps are ordered: delegate and user storage come first because the OAuth provider,
        // configuration and preference loading below work through them.
        super.onCreate();
        delegate = this;
        ZOHOUser.setUserStorage(new MobileUserStorage(getApplicationContext()));

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        ZCBaseUtil.setApplicationContext(getApplicationContext());
        CreatorOAuthUtil.getOAuthProvider().init(getApplicationContext());
        SharedPreferences spref = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // When the "Is_Automation" flag is set in the "Login" preferences, the default provider is
        // replaced, and the replacement is initialised again because only the earlier provider
        // received init.
        if (spref.getBoolean("Is_Automation", false)) {
            CreatorOAuthUtil.setDefaultOAuthProvider(3);
            CreatorOAuthUtil.getOAuthProvider().init(getApplicationContext());
        }

        ZCAppConfiguration.initializeAppConfigurationSettings(this);
        CreatorJAnalyticsUtil.Companion.initZAnalytics(this);
        TypefaceManager.addTextStyleExtractor(ZCCustomTextStyleExtractor.getInstance());
        loadPreferences();

        // A signed-in OAuth user turns OAuth mode on and loads the user; otherwise a stored token
        // in a code-signed or customer-portal app turns it off, and in every other case the flag
        // is left as it was.
        if (CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(getApplicationContext())) {
            ZOHOCreator.INSTANCE.setOAuthImplementationEnabled(true);
            CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(getApplicationContext());
        } else {
            if (ZOHOUser.getAuthTokenForOAuth() != null && (ZCreatorApplication.isCodeSignedApp || ZCBaseUtil.isCustomerPortalApp(this))) {
                ZOHOCreator.INSTANCE.setOAuthImplementationEnabled(false);
            }
        }
        // Restores the primary deep-link component in case an earlier run disabled it through
        // disableDeepLinkingIntentFilter.
        enableDeepLinkingIntentFilter();
        ZOHOCreator.INSTANCE.setMobileInterface(new MobileInterfaceImplementation());
        StorageUtil.init(getApplicationContext());

        // On Android N and later, CONNECTIVITY_ACTION reaches only receivers registered at
        // runtime, so this block registers it there; these registrations last only as long as the
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // To Restart the Offline Service when the phone restarts, date or time changes
            // or timezone changes
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(new AlarmRescheduleReceiver(), intentFilter);
            // To Re schedule Auto Sync when app opens again
            IntentFilter broadCastReceiverFilter = new IntentFilter(AutoSyncTaskScheduleBroadcastReceiver.Companion.getActionString(this));
            registerReceiver(new AutoSyncTaskScheduleBroadcastReceiver(), broadCastReceiverFilter);
        }

        scheduleOfflineSync();

        // The previous handler is kept before it is replaced so the new handler can pass every
        // crash on to it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The outer try makes sure that a failure inside the cleanup still reaches the
                // catch below, which forwards the crash or kills the process, so the crash is
                // never swallowed.
                try {
                    // Do your custom logging here
                    ZCreatorApplication.doWorkAfterCrash(ZCreatorApplication.this, e);

                    // Stop the offline service if it is running
                    try {
                        // This has its own try so that a failure while stopping the service does
                        // not skip the notification cleanup and the forwarding.
                        if (MobileUtil.getOfflineService() != null && MobileUtil.isMyServiceRunning(OfflineService.class, getApplicationContext())) {
                            Intent stopOfflineServiceIntent = new Intent(getApplicationContext(), OfflineService.class);
                            stopService(stopOfflineServiceIntent);
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }

                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(666);
                    notificationManager.cancelAll();


                    e.printStackTrace();

                    // With no previous handler, the crash is reported as non-fatal and the process
                    // kills itself, because returning would leave the crashed thread's app
                    // running.
                    if (defaultExceptionHandler != null) {
                        // Call original handler
                        defaultExceptionHandler.uncaughtException(t, e);
                    } else {
                        MobileUtil.addJAnalyticsNonFatalException("Exception not reported", e);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                } catch (Throwable handlerError) {
                    // The handler's own failure is reported together with the original exception
                    // message, and the original crash is still forwarded afterwards.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Error Message", e.getMessage());
                    } catch (JSONException e2) {
                        Log.e("Uncaught Exception", e.getMessage());
                    }
                    ZOHOCreator.INSTANCE.addJAnalyticsNonFatalException("Uncaught Exception Handler", handlerError, jsonObject);
                    if (defaultExceptionHandler != null) {
                        defaultExceptionHandler.uncaughtException(t, e);
                    } else {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);


        // Report the crash log that was saved in shared preferences after a crash by out of memory.
        SharedPreferences preferences = getSharedPreferences("CrashLogPreferences", Context.MODE_PRIVATE);
        String log_message = preferences.getString("LOG_MESSAGE", null);
        if (log_message != null && !log_message.isEmpty()) {
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("LOG", log_message);
                ZOHOCreator.INSTANCE.addJAnalyticsEvent(12004, hashMap);
            } catch (Throwable e) {
                e.printStackTrace();
                ZOHOCreator.INSTANCE.addJAnalyticsNonFatelException("Reporting out of memory", e);
            }
            // The key is removed only after writeCrashLog succeeds, so a failed write leaves the
            // message to be reported again on the next launch.
            try {
                ZCAPI.writeCrashLog(log_message);
                preferences.edit().remove("LOG_MESSAGE").apply();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Here ends the block.

        // Report the memory log that was saved in shared preferences after a crash by out of memory.
        try {
            // MEMORY_INFO is cleared only after the analytics call returns; if it throws, the
            // value stays for the next launch.
            String memory_info = preferences.getString("MEMORY_INFO", null);
            if (memory_info != null && !memory_info.isEmpty()) {
                HashMap<String, String> hashMap = new HashMap<>(1);
                hashMap.put("LOG", memory_info);
                ZOHOCreator.INSTANCE.addJAnalyticsEvent(12005, hashMap);
                preferences.edit().remove("MEMORY_INFO").apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Here ends the block.

        LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
        // The PIN lock shows CustomPinActivity, and AppLifecycleTracker is registered to follow
        // activity changes.
        lockManager.enableAppLock(this, CustomPinActivity.class);
        lockManager.getAppLock().setLogoId(R.mipmap.ic_launcher);
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

        final SharedPreferences preferenceFeedbackMobile = getApplicationContext().getSharedPreferences("SHAKE_FEEDBACK_PREFERENCES", MODE_PRIVATE);
        // If the key exists, the sensor check has already run on an earlier launch, and the
        // feature is read again. On the first launch the preference is seeded from the
        // accelerometer feature. commit() writes the value synchronously.
        if (preferenceFeedbackMobile.contains("IS_SHAKE_FEEDBACK_ENABLED")) {
            boolean isShakeFeedbackMobileEnabled = preferenceFeedbackMobile.getBoolean("IS_SHAKE_FEEDBACK_ENABLED", false);
            isAccerlerometerAvailable = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        } else {
            if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) { // user do not have an acceleromerter.
                SharedPreferences.Editor editor = preferenceFeedbackMobile.edit();
                editor.putBoolean("IS_SHAKE_FEEDBACK_ENABLED", false);
                editor.commit();
                isAccerlerometerAvailable = false;
            } else { // user do has an acceleromerter.
                SharedPreferences.Editor editor = preferenceFeedbackMobile.edit();
                editor.putBoolean("IS_SHAKE_FEEDBACK_ENABLED", true);
                editor.commit();
                isAccerlerometerAvailable = true;
            }
        }

    }

    /**
     * Auto sync is scheduled only when a records database helper exists and reports offline
     * components; the utility then checks whether the user enabled it.
     */
    private void scheduleOfflineSync() {
        ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.INSTANCE.getRecordDBHelper();
        if (recordsDBHelper != null && recordsDBHelper.isOfflineComponentsAvailable(false)) {
            OfflineSyncingUtil.INSTANCE.scheduleAutoSyncIfEnabledByUser(ZCreatorApplication.this);
        }
    }


    public void disableDeepLinkingIntentFilter() {
        try {
            PackageManager packageManager = this.getPackageManager();
            ComponentName componentName = new ComponentName(this.getPackageName(), "com.brinerio.ioisupport.DeepLinkingActivity");
            // Both ENABLED and DEFAULT (the manifest state) count as active; a component that is
            // already disabled is left alone, and in that case the second component is not touched
            // either.
            if (packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                    packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                //enabling the other intent-filter so that the app gets the intentUri on newIntent
                ComponentName componentNameOther = new ComponentName(this.getPackageName(), "com.brinerio.ioisupport.DeepLinkingActivity2");
                packageManager.setComponentEnabledSetting(componentNameOther, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Log.e("ZCreatorApplication", e.getMessage());
        }
    }

    /**
     * Inverse of disableDeepLinkingIntentFilter: it acts only when the primary component is
     * explicitly disabled, so a component still in its DEFAULT state causes no change.
     */
    public void enableDeepLinkingIntentFilter() {
        try {
            PackageManager pm = this.getPackageManager();
            ComponentName componentName = new ComponentName(this.getPackageName(), "com.brinerio.ioisupport.DeepLinkingActivity");
            if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                //disabling the other intent-filter so that the intentUri can be obtained on onCreate()
                ComponentName componentNameOther = new ComponentName(this.getPackageName(), "com.brinerio.ioisupport.DeepLinkingActivity2");
                pm.setComponentEnabledSetting(componentNameOther, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Log.e("ZCreatorApplication", e.getMessage());
        }
    }

    public void setShakeFeedbackEnabled(boolean isShakeFeedbackMobileEnabled) {
    }

    public boolean isAccerlerometerAvailable() {
        return isAccerlerometerAvailable;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private void loadPreferences() {
        SharedPreferences spref = getApplicationContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
        String insId = ZOHOCreator.INSTANCE.getInsIdFromPref(getApplicationContext());
        // The insId from "Login" preferences is copied into the framework store only when the
        // store has none, so an existing value is never overwritten.
        if (insId == null || insId.isEmpty()) {
            if (spref.getString("insId", null) != null) {
                ZOHOCreator.INSTANCE.storeInsIdInPref(getApplicationContext(), spref.getString("insId", null));
            }
        }
        // For a device that is already registered, the current Firebase token is stored again;
        // when no Firebase app is initialised or the token is not yet available, nothing is
        // stored.
        if (ZOHOCreator.INSTANCE.isPushNotificationRegistered(this)) {
            if (!FirebaseApp.getApps(this).isEmpty()) {
                String registeredid = FirebaseInstanceId.getInstance().getToken();
                if (registeredid != null) {
                    ZOHOCreator.INSTANCE.storePushNotificationDeviceId(ZCreatorApplication.this, registeredid);
                }
            }

        }
    }

    /**
     * Builds the tap intent for a push notification, which opens DetailViewListActivity;
     * themeColor falls back to 1 when the record detail could not be loaded.
     */
    public Intent getOnClickIntent(String refId, ZCNotification zcNotification, ZCNotificationRecordInfo zcNotificationDetail) {
        Intent intent = new Intent(getApplicationContext(), DetailViewListActivity.class);
        intent.putExtra("ZC_NOTIFICATION", zcNotification);
        intent.putExtra("ZC_NOTIFICATION_DETAIL", zcNotificationDetail);
        intent.putExtra("notification", true);
        intent.putExtra("EXTERNAL_NOTIFICATION", true);
        intent.putExtra("themeColor", zcNotificationDetail != null ? zcNotificationDetail
                .getThemeColor() : 1);
        intent.putExtra("RFIDCONTENT", refId);
        // a unique action keeps every notification intent distinct
        intent.setAction(System.currentTimeMillis() + "");

        return intent;
    }

    /**
     * Called from onNewToken in the messaging service and from registerNotification.
     */
    void registerWithAppServer(final String regid) {
        ZOHOCreator.INSTANCE.registerPushNotification(getApplicationContext(), regid, null);
    }

    /**
     * On API 26 and later this returns a new channel object that the caller must create; on
     * earlier versions it returns null, and the caller then builds without a channel.
     */
    public NotificationChannel getNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String name = getResources().getString(R.string.generalinfo_notification_channel_reportnotifications);
            return new NotificationChannel("1001", name, importance);
        } else {
            return null;
        }
    }

    /**
     * Bookings-service builds never register. Otherwise registration happens only when not yet
     * registered and a Firebase token is already available; a token that arrives later goes
     * through onNewToken instead.
     */
    public void registerNotification() {
        if (MobileUtil.isBookingsService()) {
            return;
        }
        if (!ZOHOCreator.INSTANCE.isPushNotificationRegistered(this)) {
            if (!FirebaseApp.getApps(this).isEmpty()) {
                String registeredId = FirebaseInstanceId.getInstance().getToken();
                if (registeredId != null) {
                    registerWithAppServer(registeredId);
                }
            }
        }

    }

    public void cancelAllNotificaiton() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Returns normally or throws UnsupportedOperationException, for example "Device must be at
     * least API Level 8 (instead of 7)" on an older device, or when the com.google.android.gsf
     * package is not installed.
     */
    public static void checkDevice(Context context)
            throws UnsupportedOperationException {
        final int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException(
                    "Device must be at least API Level "
                            + Build.VERSION_CODES.FROYO + " (instead of "
                            + version + ")");
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.google.android.gsf", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException(
                    "Device does not have package com.google.android.gsf");
        }
    }

    /**
     * Builds a crash report from the time, exception message, heap sizes in MB and the current
     * activity component, then writes it with writeCrashLog and reports the heap line; anything
     * that runs out of memory along the way is saved to preferences for the next onCreate.
     */
    public static void doWorkAfterCrash(Context context, Throwable throwable) {
        String log_message = "CRASH:\nTime: ";
        log_message += (new Date()).toString() + "\tException: " + throwable.getMessage();
        Runtime rt = Runtime.getRuntime();
        // Example: a maxMemory of 268435456 bytes appears as "MaximumHeap:256".
        String memory_info = "\nMaximumHeap:" + getInMBytes(rt.maxMemory()) + "\tFreeHeap:" + getInMBytes(rt.freeMemory()) + "\tTotalHeap:" + getInMBytes(rt.totalMemory());
        log_message += memory_info;
        Activity activity = ZCBaseUtil.getActivity();
        if (activity != null && activity.getComponentName() != null) {
            log_message += "\nActivity: " + activity.getComponentName().flattenToString();
        }
        // An OutOfMemoryError sends the log event at once; any other throwable instead gets the
        // always_finish_activities setting appended, or -1 when that setting is absent.
        if (throwable instanceof OutOfMemoryError) {
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("LOG", log_message);
                ZOHOCreator.INSTANCE.addJAnalyticsEvent(12004, hashMap);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                log_message += "\nDont Keep Activities: " + Settings.System.getInt(context.getContentResolver(), "always_finish_activities", -1);
            } else {
                log_message += "\nDont Keep Activities: " + Settings.System.getInt(context.getContentResolver(), "always_finish_activities", -1);
            }
        }

        // Only OutOfMemoryError is caught here; any other throwable from writeCrashLog goes back
        // to the caller, which in the crash handler is its outer catch.
        try {
            log_message += "\n\n\n";
            ZCAPI.writeCrashLog(log_message);
            try {
                HashMap<String, String> hashMap = new HashMap<>(1);
                hashMap.put("LOG", memory_info);
                ZOHOCreator.INSTANCE.addJAnalyticsEvent(12005, hashMap);
            } catch (OutOfMemoryError error) {
                SharedPreferences preferences = context.getSharedPreferences("CrashLogPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("MEMORY_INFO", memory_info);
                editor.apply();
            }
        } catch (OutOfMemoryError error) {
            SharedPreferences preferences = context.getSharedPreferences("CrashLogPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LOG_MESSAGE", log_message);
            editor.putString("MEMORY_INFO", memory_info);
            editor.apply();
        }
    }

    /**
     * Integer division truncates, so 1572863 bytes gives 1.
     */
    public static long getInMBytes(long bytes) {
        return (bytes / 1048576);
    }

    /**
     * Returns true on the first sign of root: build tags containing "test-keys", any of the listed
     * su paths existing, or any of three "which su" commands printing a line; errors during the
     * file checks are ignored.
     */
    static boolean isDeviceRooted() {
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
                    "/data/local/su", "/su/bin/su"};
            // Walks exactly the ten entries of paths.
            for (int i = 0; i < 10; i++) {
                String path = paths[i];
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }

        String[] whichPath = new String[]{"/system/xbin/which", "su"};
        if (canExecuteCommand(whichPath)) {
            return true;
        }

        whichPath = new String[]{"/system/bin/which", "su"};
        if (canExecuteCommand(whichPath)) {
            return true;
        }

        whichPath = new String[]{"which", "su"};
        if (canExecuteCommand(whichPath)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only if the command starts and prints at least one line; a command that cannot
     * be started returns false, and the process is destroyed in every case.
     */
    private static boolean canExecuteCommand(String[] command) {
        Process process = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec(command);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String responseForWhichSuCommand = in.readLine();
            return responseForWhichSuCommand != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
