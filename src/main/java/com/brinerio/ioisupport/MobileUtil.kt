/*
 * Static helpers, marked JvmStatic so Java can call them as MobileUtil methods, over ZOHOCreator,
 * SharedPreferences and Android system services. Two volatile flags record whether the current
 * launch came through the splash or the login path, and logOut resets them. Several preference
 * files use an application's "<owner>_<linkName>" as the key, which keeps each application's
 * translation and work-app setup state apart. Sign-out runs in a fixed order: the invalid-ticket
 * flag is saved, the provider signs out, the SDK logout runs on the IO thread, and then
 * SplashScreen starts in a cleared task. Both schedule helpers share one alarm path, keyed by the
 * hash of the tag.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.app.AlarmManager
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.firebase.jobdispatcher.JobService
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * App-wide helpers that Java and Kotlin callers reach statically: sign-in and sign-out, language,
 * the rooted-device check, preferences flags, scheduled jobs and offline bookkeeping.
 */
object MobileUtil {
    const val IS_COMPLETE_OAUTH_FLOW = true

    /**
     * The event id passed to the SDK's analytics with each translation event.
     */
    private const val TRANSLATION_APPLIED_EVENT = 8011
    private const val LOGIN_PREF = "Login"
    private const val ACCESSED_COMPONENTS_PREF = "AccessedComponents"

    /**
     * Volatile makes a write from one thread visible to reads on other threads. There is no lock,
     * so a set and a later read are separate steps.
     */
    @Volatile
    private var fromSplash = false
    @Volatile
    private var fromLogin = false

    // ---- build flavour: this build is neither Bookings nor a work app ----

    @JvmStatic
    fun isBookingsService(): Boolean = ZOHOCreator.isBookingsService

    /**
     * An exact, case-sensitive match on the SDK's service name.
     */
    @JvmStatic
    fun isWorkApp(): Boolean = ZOHOCreator.serviceName == "ZohoWorkApp"

    // ---- flags of the launch path ----

    @JvmStatic
    fun setIsFromSplash(isFromSplash: Boolean) {
        fromSplash = isFromSplash
    }

    @JvmStatic
    fun isFromSplash(): Boolean = fromSplash

    @JvmStatic
    fun setIsFromLogin(isFromLogin: Boolean) {
        fromLogin = isFromLogin
    }

    @JvmStatic
    fun isFromLogin(): Boolean = fromLogin

    // ---- services ----

    @JvmStatic
    fun getOfflineService(): OfflineService? = OfflineService.runningInstance

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isMyServiceRunning(serviceClass: Class<*>, context: Context?): Boolean {
        // A null context, or a service that is not an ActivityManager, gives false.
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        // Matches on the fully qualified class name. Since API 26, getRunningServices returns only
        // the caller's own services, and OfflineService is one of them.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /**
     * Starts the offline download service again when offline setups are still pending and it is
     * not already running.
     */
    @JvmStatic
    fun restartServiceFroDownload(context: Context, isFromSync: Boolean, forceRestart: Boolean) {
        // With no records DB helper, nothing is started, even when forceRestart is set.
        val dbHelper = ZOHOCreator.getRecordDBHelper() ?: return
        // forceRestart skips the running check. Calling startService on a running service only
        // delivers another onStartCommand.
        if (!forceRestart && isMyServiceRunning(OfflineService::class.java, context)) return
        // isFromSync starts the service without asking the DB whether offline components exist.
        if (isFromSync || dbHelper.isOfflineComponentsAvailable(false)) {
            context.startService(Intent(context, OfflineService::class.java))
        }
    }

    @JvmStatic
    fun initializeAndStartOfflineSyncingServiceIfRequired(application: Application) {
        // Binds only when the DB reports offline components. A null helper counts as none.
        if (ZOHOCreator.getRecordDBHelper()?.isOfflineComponentsAvailable(false) == true) {
            OfflineComponentSyncingServiceApplicationBindingHelper.bindToOfflineService()
        }
    }

    // ---- analytics ----

    @JvmStatic
    fun addJAnalyticsNonFatalException(message: String, throwable: Throwable?) {
        // When no throwable is given, a new Exception carrying the message is passed, so the SDK
        // always receives one.
        ZOHOCreator.addJAnalyticsNonFatelException(message, throwable ?: Exception(message))
    }

    @JvmStatic
    fun addTranslationEvent(context: Context?, languageCode: String, translationLangCode: String, appLinkName: String?, appOwner: String?) {
        val params = HashMap<String, String>(4)
        params["Language"] = languageCode
        params["TranslationLanguage"] = translationLangCode
        // A null app name or owner is sent as an empty string, so every event carries all four
        // keys.
        params["AppLinkName"] = appLinkName ?: ""
        params["AppOwner"] = appOwner ?: ""
        ZOHOCreator.addJAnalyticsEvent(TRANSLATION_APPLIED_EVENT, params)
    }

    // ---- preference counters and flags ----

    /**
     * Counts launches between 20:00 and 06:00; reset clears the count.
     */
    @JvmStatic
    fun checkAndIncrementCountForAccessingAppInNight(context: Context, reset: Boolean) {
        val pref = context.getSharedPreferences("NightAccess", Context.MODE_PRIVATE)
        if (reset) {
            // clear() empties the whole NightAccess file, not only the counter.
            pref.edit().clear().apply()
            return
        }
        // The hour is in the device's default time zone. For example, 21:30 and 05:59 increment
        // the count, while 06:00 and 19:59 do not.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        if (hour >= 20 || hour < 6) {
            pref.edit().putInt("NIGHT_ACCESS_COUNT", pref.getInt("NIGHT_ACCESS_COUNT", 0) + 1).apply()
        }
    }

    /**
     * Records once that the app ran in multi-window mode; reset forgets it.
     */
    @JvmStatic
    fun checkAndNotifyMultiWindowModePref(context: Context, reset: Boolean) {
        val pref = context.getSharedPreferences("MultiWindowMode", Context.MODE_PRIVATE)
        if (reset) {
            pref.edit().clear().apply()
            return
        }
        // isInMultiWindowMode exists only from API 24 and only on an Activity, so other contexts
        // and older devices never set the flag. Once the flag is set, later calls leave it
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context is Activity && context.isInMultiWindowMode
            && !pref.getBoolean("IS_MULTI_WINDOW_MODE_NOTIFIED", false)) {
            pref.edit().putBoolean("IS_MULTI_WINDOW_MODE_NOTIFIED", true).apply()
        }
    }

    @JvmStatic
    fun toggleAppBaihuiPreference(context: Context, isBaihui: Boolean) {
        context.getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE).edit().putBoolean("IS_BAIHUI", isBaihui).apply()
    }

    @JvmStatic
    fun isBaihui(context: Context): Boolean =
        context.getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE).getBoolean("IS_BAIHUI", false)

    @JvmStatic
    fun isOfflineSetupFlowNotified(context: Context): Boolean =
        context.getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE).getBoolean("IS_OFFLINE_SETUP_FLOW_NOTIFIED", false)

    @JvmStatic
    fun isNeedToCheckWorkAppSetupCompletion(context: Context, zcApp: ZCApplication?, zohoUser: ZOHOUser?): Boolean {
        // Returns false when this is not a work app or when either argument is null. Otherwise it
        // stays true until updateWorkAppSetupCompletionPreference marks the "<owner>_<linkName>"
        // key as true.
        if (!isWorkApp() || zcApp == null || zohoUser == null) return false
        return !context.getSharedPreferences("WorkAppSetup", Context.MODE_PRIVATE)
            .getBoolean(zcApp.getAppOwner() + "_" + zcApp.getAppLinkName(), false)
    }

    @JvmStatic
    fun updateWorkAppSetupCompletionPreference(context: Context, zcApp: ZCApplication?, isCompleted: Boolean) {
        if (zcApp == null) return
        context.getSharedPreferences("WorkAppSetup", Context.MODE_PRIVATE).edit()
            .putBoolean(zcApp.getAppOwner() + "_" + zcApp.getAppLinkName(), isCompleted).apply()
    }

    // ---- language ----

    /**
     * "zh_CN" sets language and country, "en" only the language.
     */
    @JvmStatic
    fun changeLang(lang: String, context: Context?) {
        // A null context or an empty code leaves the locale untouched.
        if (context == null || lang.isEmpty()) return
        val parts = lang.split("_")
        // Only the first two parts are used. "zh_CN" gives Locale(zh, CN), "en" gives Locale(en),
        // and in a code with three parts the third is dropped.
        val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
        // Changes the JVM-wide default, which formatting anywhere in the process uses, and then
        // the given context's resources.
        Locale.setDefault(locale)
        val resources = context.resources
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        // updateConfiguration changes the resources in place, so strings loaded afterwards from
        // this context use the new locale.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Applies the application's translation language and keeps it as that application's choice.
     */
    @JvmStatic
    fun changeLang(lang: String, context: Context?, zcApplication: ZCApplication) {
        changeLang(lang, context)
        // The key is "<owner>_<linkName>_APPLIED". getUserSelectedLanguageFromSharedPreferences
        // reads a different key, the one without the suffix.
        context?.getSharedPreferences("Translation", Context.MODE_PRIVATE)?.edit()
            ?.putString(zcApplication.getAppOwner() + "_" + zcApplication.getAppLinkName() + "_APPLIED", lang)?.apply()
    }

    @JvmStatic
    fun getUserSelectedLanguageFromSharedPreferences(context: Context?, zcApplication: ZCApplication?): String? {
        if (context == null || zcApplication == null) return null
        return context.getSharedPreferences("Translation", Context.MODE_PRIVATE)
            .getString(zcApplication.getAppOwner() + "_" + zcApplication.getAppLinkName(), null)
    }

    @JvmStatic
    fun setUserSelectedLanguageInSharedPreferences(context: Context, zcApplication: ZCApplication, language: String) {
        context.getSharedPreferences("Translation", Context.MODE_PRIVATE).edit()
            .putString(zcApplication.getAppOwner() + "_" + zcApplication.getAppLinkName(), language).apply()
    }

    /**
     * "<translation code>_<language>": the user's choice for the application, else the device
     * language, else the given default.
     */
    @JvmStatic
    fun getLanguageCode(zcApplication: ZCApplication, defaultLanguage: String, context: Context?): String {
        // A stored choice wins. Otherwise the device locale's language is used, and
        // defaultLanguage only when that language is empty.
        val translationCode = getUserSelectedLanguageFromSharedPreferences(context, zcApplication)
            ?: ZOHOCreator.getDeviceLocale().language.ifEmpty { defaultLanguage }
        // The second half drops any region after "-". For example, a stored "zh-CN" gives
        // "zh-CN_zh", and a device language "en" gives "en_en".
        return translationCode + "_" + translationCode.substringBefore("-")
    }

    // ---- rooted devices ----

    @JvmStatic
    fun checkDeviceRootedIfRequired(context: Context?): Boolean {
        if (context == null) return false
        // Once the user has accepted the alert, the root check is skipped and false is returned,
        // so the alert does not come back.
        if (context.getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE).getBoolean("IS_ROOTED_DEVICE_ALERT_ACCEPTED", false)) return false
        return ZCreatorApplication.isDeviceRooted()
    }

    /**
     * Shows the rooted-device warning once; continuing stores the choice and runs the listener.
     * Returns true when the alert was shown.
     */
    @JvmStatic
    fun showAlertDialogForRootedDevice(activity: Activity?, onContinue: View.OnClickListener): Boolean {
        // No dialog is shown for a null or finishing activity, because a finishing window should
        // not host a new dialog.
        if (activity == null || activity.isFinishing) return false
        AlertDialog.Builder(activity)
            .setTitle(R.string.rooted_device_alert_title)
            .setMessage(R.string.rooted_device_alert_message)
            .setNegativeButton(R.string.rooted_device_alert_cancel, null)
            .setPositiveButton(R.string.rooted_device_alert_continue) { dialog: android.content.DialogInterface, _: Int ->
                activity.getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE).edit().putBoolean("IS_ROOTED_DEVICE_ALERT_ACCEPTED", true).apply()
                // The listener receives the positive button as its view. Cancel only dismisses and
                // stores nothing, so the alert appears again on the next check.
                onContinue.onClick((dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
            }
            .show()
        return true
    }

    // ---- sign-in ----

    @JvmStatic
    fun handleOAuthError(activity: Activity, errorCode: CreatorOAuthProvider.OAuthErrorCode) {
        // Network and unconfirmed-user errors have their own text. Every other code shows the
        // generic failure message with the IAM error code filled in.
        val message = when (errorCode) {
            CreatorOAuthProvider.OAuthErrorCode.NETWORK_ERROR -> activity.getString(R.string.signin_error_network)
            CreatorOAuthProvider.OAuthErrorCode.UNCONFIRMED_USER -> activity.getString(R.string.signin_error_unconfirmed_user)
            else -> activity.getString(R.string.signin_error_failed, errorCode.getIAMErrorCode())
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * The stored user, or the user fetched from the server when none is stored yet.
     */
    @JvmStatic
    fun getZohoUserObjectFromNetworkIfRequired(context: Context, isOAuthEnabled: Boolean): ZOHOUser {
        // The first call passes false. Only when it returns null is a second call made, passing
        // true when OAuth is enabled or the network is available. If both calls give null, a
        // ZCException is thrown instead of returning null.
        return ZOHOCreator.getZohoUser(false)
            ?: ZOHOCreator.getZohoUser(isOAuthEnabled || ZCBaseUtil.isNetworkAvailable(context))
            ?: throw ZCException(context.getString(R.string.signin_error_failed, ""), 5, "No user")
    }

    @JvmStatic
    fun doInitialWorkAfterLogin(context: Context) {
        // Skipped silently when no application delegate exists.
        ZCreatorApplication.delegate?.registerNotification()
        AppInviteUtil.applyReferralCodeIfExists(context)
        if (ZOHOCreator.getRecordDBHelper()?.isOfflineComponentsAvailable(false) == true) {
            OfflineSyncingUtil.scheduleAutoSyncIfEnabledByUser(context)
        }
    }

    @JvmStatic
    fun isBookingsAppSectionsCached(zcApplication: ZCApplication?): Boolean {
        if (zcApplication == null) return false
        // Looks for the "<owner>_SPLIT_<linkName>" entry in the list of offlined applications. A
        // missing helper or a missing list gives false.
        return ZOHOCreator.getRecordDBHelper()?.getOfflinedApplicationList()
            ?.contains(zcApplication.getAppOwner() + "_SPLIT_" + zcApplication.getAppLinkName()) == true
    }

    // ---- sign-out ----

    /**
     * Clears this process's state of the signed-in user: flags, notifications, the offline
     * service and stored files. Preferences of the Login store stay for the caller.
     */
    @JvmStatic
    fun logOut() {
        // The flags are reset before the delegate check, so they are cleared even when there is no
        // delegate and nothing else runs.
        fromSplash = false
        fromLogin = false
        val context: Context = ZCreatorApplication.delegate ?: return
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // Stops OfflineService only when OfflineService.runningInstance is set.
        if (getOfflineService() != null) {
            context.stopService(Intent(context, OfflineService::class.java))
        }
        deleteStoredFiles(context)
    }

    @JvmStatic
    @JvmOverloads
    fun signOut(activity: Activity, isInvalidTicket: Boolean, isFromPasscodeScreen: Boolean = false) {
        // The application context keeps the preference writes and the provider's sign-out
        // independent of this activity.
        val context = activity.applicationContext
        if (isFromPasscodeScreen) {
            LockManager.getInstance().appLock.setPasscode(null)
        }
        // The user is read here because the SDK logout runs later, inside the provider's callback.
        val user = ZOHOCreator.getZohoUser(false)
        if (isInvalidTicket) {
            // This flag goes into the LoginPreferences file, not the Login file, together with the
            // first email address when the user has one.
            val editor = context.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).edit()
            editor.putBoolean("IS_INVALID_TICKET_LOGOUT", true)
            if (user != null && user.getEmailAddresses().isNotEmpty()) {
                editor.putString("PREVIOUS_LOGIN_USER_NAME", user.getEmailAddresses()[0])
            }
            editor.apply()
        }
        // The restart waits for the provider's sign-out callback. The SDK logout runs off the main
        // thread, and the activity is started and finished back on Main.
        CreatorOAuthUtil.getOAuthProvider().logOutFromApp(context) {
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    // The SDK clears the user's data and runs each module's sign-out callback.
                    ZOHOCreator.logout(true)
                }
                val intent = Intent(activity, SplashScreen::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back
                // cannot return to signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    @JvmStatic
    fun deleteAccessedComponents(context: Context) {
        context.getSharedPreferences(ACCESSED_COMPONENTS_PREF, Context.MODE_PRIVATE).edit().clear().apply()
    }

    @JvmStatic
    fun insertAccessedComponents(context: Context, appName: String?, zcComponent: ZCComponent) {
        // There is one key per component, so opening the same component again overwrites its entry
        // and updates only the time.
        val key = zcComponent.appOwner + "/" + zcComponent.appLinkName + "/" + zcComponent.componentLinkName
        // Seven tab-separated fields: owner, link name, component link name, component name, type
        // name, app name and epoch millis. getAccessedComponents reads them by these indexes.
        val value = listOf(zcComponent.appOwner, zcComponent.appLinkName, zcComponent.componentLinkName, zcComponent.componentName,
            zcComponent.type.name, appName ?: "", System.currentTimeMillis().toString()).joinToString("\t")
        context.getSharedPreferences(ACCESSED_COMPONENTS_PREF, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * The components opened before, most recent first.
     */
    @JvmStatic
    fun getAccessedComponents(context: Context): List<ZCComponent> =
        context.getSharedPreferences(ACCESSED_COMPONENTS_PREF, Context.MODE_PRIVATE).all.values
            .mapNotNull { (it as? String)?.split("\t")?.takeIf { parts -> parts.size == 7 } }
            .sortedByDescending { it[6].toLongOrNull() ?: 0L }
            .map { ZCComponent(it[0], it[1], ZCComponentType.valueOf(it[4]), it[3], it[2], -1) }

    /**
     * Deletes the files kept for the user in the app's files and cache folders.
     */
    @JvmStatic
    fun deleteStoredFiles(context: Context) {
        // Only the "user" subfolder of each directory is removed. A folder that does not exist
        // needs nothing done.
        for (dir in listOf(File(context.filesDir, "user"), File(context.cacheDir, "user"))) {
            dir.deleteRecursively()
        }
    }

    // ---- components and theme ----

    /**
     * Marks each component stored for offline use; without network only those stay visible.
     */
    @JvmStatic
    fun doWorkOnComponentsForOfflineAndReturnSectionList(isNetworkAvailable: Boolean, zcApplication: ZCApplication, sectionList: List<ZCSection>): List<ZCSection> {
        // Changes the components in place and returns the same list. Components are only ever
        // hidden here, never unhidden, so one hidden earlier stays hidden even with network.
        for (section in sectionList) {
            for (component in section.getComponentsWithSameInstance()) {
                component.setStoredInOffline(OfflineSyncingUtil.isComponentStoredInOffline(zcApplication, component))
                if (!isNetworkAvailable && !component.isStoredInOffline()) {
                    component.setComponentHidden(true)
                }
            }
        }
        return sectionList
    }

    @JvmStatic
    fun setIconForComponent(zcComponent: ZCComponent, context: Context, textView: TextView) {
        ApplicationDashboardUtil.setSectionOrComponentIconInTextView(context, zcComponent, textView)
    }

    @JvmStatic
    fun setZCThemeForDashboardTheme() {
        ZCTheme.setLayoutType(0)
    }

    @JvmStatic
    fun getThemeColorType(): Int = ZOHOCreator.getCurrentApplication()?.getThemeColor() ?: 1

    // ---- device details ----

    @JvmStatic
    fun getPackageInfo(context: Context?): PackageInfo {
        val ctx = context ?: ZCreatorApplication.delegate
        // A null context falls back to the application delegate.
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0)
    }

    @JvmStatic
    fun getAppDeviceDetails(context: Context): String {
        val packageInfo = getPackageInfo(context)
        // Four newline-separated lines. The locale shown is the JVM default, which changeLang may
        // have replaced.
        return "App Version: " + packageInfo.versionName +
                "\nAndroid Version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")" +
                "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL +
                "\nLocale: " + Locale.getDefault()
    }

    // ---- scheduled jobs (AppUpdateService runs them by tag) ----

    @JvmStatic
    fun createAppUpdateSchedule(context: Context, replaceCurrent: Boolean, intervalInSeconds: Int, tag: String) {
        // Uses the same scheduling as createOfflineFormAccessSchedule. Only the tag tells
        // AppUpdateService which job to run.
        scheduleAppUpdateServiceJob(context, replaceCurrent, intervalInSeconds, tag)
    }

    @JvmStatic
    fun createOfflineFormAccessSchedule(context: Context, replaceCurrent: Boolean, intervalInSeconds: Int, tag: String) {
        scheduleAppUpdateServiceJob(context, replaceCurrent, intervalInSeconds, tag)
    }

    /**
     * One job for the tag, AppUpdateService started with it once the interval has passed. Without
     * replaceCurrent a job already scheduled for the tag stays as it is.
     */
    private fun scheduleAppUpdateServiceJob(context: Context, replaceCurrent: Boolean, intervalInSeconds: Int, tag: String) {
        // The tag travels in JobService.EXTRA_TAG so that AppUpdateService can tell the jobs
        // apart.
        val intent = Intent(context, AppUpdateService::class.java).putExtra(JobService.EXTRA_TAG, tag)
        // FLAG_NO_CREATE returns an existing matching PendingIntent without creating one. The
        // match uses the request code tag.hashCode() and the intent's target, not its extras, so
        // two tags with equal hashes share one slot.
        if (!replaceCurrent && PendingIntent.getService(context, tag.hashCode(), intent, PendingIntent.FLAG_NO_CREATE) != null) {
            return
        }
        // FLAG_UPDATE_CURRENT reuses that slot and replaces its extras with this tag.
        val pendingIntent = PendingIntent.getService(context, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // A one-shot alarm in wall-clock time that wakes the device, and delivery may come later
        // than requested. The 1000L keeps the product in Long, so 86400 seconds gives 86,400,000
        // ms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalInSeconds * 1000L, pendingIntent)
    }
}
