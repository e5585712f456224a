/*
 * Clears local per-user state when the application module signs a user out. handleAppSignOut
 * resets the night-access and multi-window counters, shortcuts, accessed components, the
 * background sync task, the lock passcode, two preference files and the stored profile-picture
 * files, then removes the user from analytics. afterAllModulesCleared restores the device
 * language, clears the OAuth helper's cache and sends usage stats when analytics is present.
 * clearPortalSharedPref resets the customer-portal preferences to blank values.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Context
import android.os.Environment

import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule

import java.io.File

object ApplicationModuleSignOutCallbackImpl : SignOutCallbackForModule {
    override fun handleAppSignOut(context: Context, user: ZOHOUser?) {
        MobileUtil.checkAndIncrementCountForAccessingAppInNight(context, true)
        MobileUtil.checkAndNotifyMultiWindowModePref(context, true)
        AppShortcutsUtil.removeAllShortcuts(context)
        MobileUtil.deleteAccessedComponents(context)
        OfflineSyncingUtil.removeSyncTaskInWorkManager(context)
        val lockManager = LockManager.getInstance()
        // Clearing the passcode removes the app lock's stored passcode, so the next user does not
        // inherit it.
        lockManager.appLock.setPasscode(null)
        MobileUtil.logOut()
        // apply writes the cleared preferences in the background, so sign-out does not wait on
        // disk.
        context.getSharedPreferences("Translation", Context.MODE_PRIVATE).edit().clear().apply()
        SharedPreferencesUtil.getSharedPreferencesObj("FileDownloadService").edit().clear().apply()
        try {
            // The profile-picture folder is resolved under external storage; only plain files
            // directly inside it are deleted.
            val directory = File(Environment.getExternalStorageDirectory(), ZCBaseUtil.getUserProfilePicFileLocation(context))
            if (directory.isDirectory && directory.listFiles() != null) {
                val files = directory.listFiles()
                for (file in files)
                    file.delete()
            }
        } catch (e: Exception) {
            // A failure here is only logged, so the analytics step below still runs.
            e.printStackTrace()
        }
        CreatorJAnalyticsUtil.removeUserInstanceFromAnalytics(user)
    }

    override fun afterAllModulesCleared(context: Context) {
        if (context is Activity) {
            // The language change needs an Activity; with any other context the current language
            // is left as it is.
            MobileUtil.changeLang(ZOHOCreator.getDeviceLocale().language, context)
        }

        if (ZOHOCreator.getZCOAuthHelper() is OAuthHelperImplementation) {
            (ZOHOCreator.getZCOAuthHelper() as OAuthHelperImplementation).clearCache()
        }
        // Usage stats are sent only when the analytics library exists; otherwise this method stops
        // here.
        if (!CreatorJAnalyticsUtil.isJAnalyticsExists()) {
            return
        }

        CreatorJAnalyticsUtil.sendUsageStats(ZCreatorApplication.delegate, true)
    }

    fun clearPortalSharedPref(context: Context) {
        // Only customer-portal apps are touched; for other apps this method does nothing.
        if (ZCBaseUtil.isCustomerPortalApp(context)) {
            val customerPortalPrefs = context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE)
            // The region flags are read before they are removed below, so the default accounts
            // domain still follows the portal's region; with neither flag set the domain is left
            // unchanged.
            if (customerPortalPrefs.getBoolean("ISEUDOMAIN", false)) {
                ZOHOCreator.setDefaultAccountsDomain("accounts.zoho.eu")
            } else if (customerPortalPrefs.getBoolean("ISCNDOMAIN", false)) {
                ZOHOCreator.setDefaultAccountsDomain("accounts.zoho.com.cn")
            }
            val editorPref = customerPortalPrefs.edit()
            // The app stays marked as a customer portal while the portal identity fields are
            // blanked and PORTALID is reset to 0.
            editorPref.putBoolean("ISCUSTOMERPORTAL", true)
            editorPref.putString("PORTALSHAREDBY", "")
            editorPref.putString("PORTALURL", "")
            editorPref.putString("PORTALAPPLINKNAME", "")
            editorPref.putLong("PORTALID", 0)
            editorPref.putBoolean("PORTALSELFSIGNUP", false)
            editorPref.putBoolean("AUTHGEN", false)
            editorPref.putString("PORTALAPPLICATIONID", "")
            editorPref.putString("PORTALSUBDOMAIN", "")
            editorPref.remove("IS_LOGIN_SUCCESS_IN_PORTAL")
            editorPref.remove("ISEUDOMAIN")
            editorPref.remove("ISCNDOMAIN")
            editorPref.apply()
        }
    }
}
