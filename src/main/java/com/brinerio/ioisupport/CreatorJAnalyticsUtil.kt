package com.brinerio.ioisupport

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.ui.base.CommonInterfaceForJAnalyticsUtil
import java.util.HashMap
import org.json.JSONObject

/**
 * The class to handle AppMonitoring capabilities. This class will have dummy implementation
 */
class CreatorJAnalyticsUtil {

    companion object{

        /**
         * Dummy implementations for AppMonitoring capabilities.
         */

        fun initZAnalytics(application: Application) {}

        /**
         * Always false: no analytics backend is present, and every stub here is built around that.
         */
        fun isJAnalyticsExists(): Boolean {
            return false
        }

        fun setNonFatalException(throwable: Throwable) {}

        fun setNonFatalException(throwable: Throwable, customProps: JSONObject) {}

        fun showLastSessionCrashedDialog(mActivity: Activity) {}

        @JvmStatic
        fun submitFeedback(context: Context, feedbackMessage: String, includeScreenshot: Boolean, includeLogs: Boolean, logsUriList: List<Uri?>, successCallback: TaskStatusCallback) {}

        @JvmStatic
        fun reportError(context: Context, feedbackMessage: String, includeLogs: Boolean, logsUriList: List<Uri?>, successCallback: TaskStatusCallback) {}

        @JvmStatic
        fun addEvent(eventId: Int) {}

        @JvmStatic
        fun addEvent(eventId: Int, customValues: HashMap<String,String>) {}

        /**
         * Dismisses the given consent dialog, if any, without setting a JAnalytics instance.
         *
         * @param activity The from which the method is called
         * @param user The ZOHOUser
         * @param analyticsUserConsent The AnalyticsUserConsentDialog callback.
         *
         * @return always false
         */
        fun setUserInstanceAndShowConsentDialog(activity: Activity, user: ZOHOUser?, analyticsUserConsent: CommonInterfaceForJAnalyticsUtil.AnalyticsUserConsentDialog?): Boolean {

            // OnDismiss still fires although no dialog is shown, so the consent callback always
            // gets its completion; a null callback is skipped.
            analyticsUserConsent?.OnDismiss()

            return false

        }

        /**
         * Delegates to setUserInstance without a consent dialog.
         *
         * @param activity The from which the method is called
         * @param user The ZOHOUser
         */
        fun setUserInstanceOnlyIfAlreadySet(activity: Activity, user: ZOHOUser?) {
            // Passes no consent callback, so nothing is dismissed, and the false result is
            // dropped.
            setUserInstance(activity, user, null, true)
        }

        /**
         * Dismisses the given consent dialog, if any; no JAnalytics instance is set.
         *
         * @param activity The from which the method is called
         * @param user The ZOHOUser
         * @param analyticsUserConsent The AnalyticsUserConsentDialog callback.
         * @param changeOnlyIfAlreadySet unused
         *
         * @return always false
         */
        private fun setUserInstance(activity: Activity, user: ZOHOUser?, analyticsUserConsent: CommonInterfaceForJAnalyticsUtil.AnalyticsUserConsentDialog?, changeOnlyIfAlreadySet: Boolean): Boolean {

            analyticsUserConsent?.OnDismiss()

            return false

        }

        /**
         * Not supported; always throws.
         *
         * @param application The application
         * @param flag The consent flag
         */
        fun sendUsageStats(application: Application, flag: Boolean) {
            // Unlike the no-op stubs, this throws an unchecked exception, so any caller that
            // reaches it fails at runtime.
            throw RuntimeException( "Analytics is not supported")
        }

        /**
         * Not supported; always throws.
         *
         * @param flag The consent flag
         */
        fun enableCrashReporting(flag: Boolean) {
            // Throws on both true and false, so crash reporting cannot even be turned off through
            // this call.
            throw RuntimeException( "Analytics is not supported")
        }

        /**
         * Not supported; always throws.
         *
         * @param flag The anonymous tracking flag
         */
        fun trackAnonymously(flag: Boolean) {
            throw RuntimeException( "Analytics is not supported")
        }

        /**
         * @param emailAddress Email of the user
         * @return always false
         */
        fun isCrashReportingEnabled(emailAddress: String): Boolean {
            // The email is ignored; every user reads as opted out.
            return false
        }

        /**
         * @param emailAddress Email of the user
         * @return always false
         */
        fun isUsageStatsEnabled(emailAddress: String): Boolean {
            return false
        }

        /**
         * @param emailAddress Email of the user
         * @return always false
         */
        fun isTrackingAnonymously(emailAddress: String): Boolean {
            return false
        }

        /**
         * Does nothing.
         *
         * @param user The ZOHOUser
         */
        fun removeUserInstanceFromAnalytics(user: ZOHOUser?) {

        }

    }



}
