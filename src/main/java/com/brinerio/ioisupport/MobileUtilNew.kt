/*
 * Groups three helpers that work on the Login and Translation shared preferences and on the user
 * data the framework has stored.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.content.SharedPreferences

import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

object MobileUtilNew {
    fun notifyChineseUserLoginInCreator(context: Context, user: ZOHOUser?) {
        // The domain match ignores case. The event is sent once per install, guarded by a flag in
        // the Login preferences that is set only after the event call.
        if (user != null && ZOHOCreator.getCreatorServerDomain().equals("creator.zoho.com.cn", true)) {
            val sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
            if (!sharedPreferences.getBoolean("IS_CHINEASE_SERVER_USER_NOTIFIED_TO_JANALYTICS", false)) {
                ZOHOCreator.addJAnalyticsEvent(11001)
                val edit = sharedPreferences.edit()
                edit.putBoolean("IS_CHINEASE_SERVER_USER_NOTIFIED_TO_JANALYTICS", true)
                edit.apply()
            }
        }
    }

    /**
     * Clears the previous user's stored files, accessed-component records, app shortcuts and form
     * media cache, and empties the whole Translation preference file.
     */
    fun removeOldUserData(context: Context) {
        MobileUtil.deleteStoredFiles(context)
        ZCAPI.deleteAllUserAccessedInfoFiles()
        AppShortcutsUtil.removeAllShortcuts(context)
        MobileUtil.deleteAccessedComponents(context)
        ZCBaseUtil.deleteFormMediaInternalCache(context)
        context.getSharedPreferences("Translation", Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun clearAutomationPreference(context: Context) {
        // Removes the automation keys and the login markers from the Login preferences, then sets
        // the default OAuth provider to 1.
        val edit = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
        edit.remove("Automation_URL")
        edit.remove("Automation_UserName")
        edit.remove("Is_Automation")
        edit.remove("IS_USER_LOGGED_IN_AFTER_THE_5_4_4_UPDATE")
        edit.remove("IS_USER_LOGGED_IN_AFTER_THE_5_5_0_UPDATE")
        edit.remove("IS_LOGGED_IN_WITH_SCOPES_ADDED_IN_V2_UPDATE")
        edit.apply()
        CreatorOAuthUtil.setDefaultOAuthProvider(1)
    }
}
