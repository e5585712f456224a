/*
 * Detects the app coming to the foreground by counting started activities, and then opens
 * CustomPinActivity if a PASSCODE preference exists. Splash screens are left out of the count, so
 * they cannot raise it from zero. onActivityStopped records whether the stop came from a
 * configuration change, and the next onActivityStarted reads that flag. After a rotation, count
 * returns to 1 but no new lock screen is shown. It only acts once registered as the application's
 * lifecycle callbacks.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager

import com.github.orangegangsters.lollipin.lib.managers.AppLock
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Number of started non-splash activities; a value of 1 right after a start means the app has
     * just become visible.
     */
    private var count = 0
    private var isConfigChange = false

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        if(activity !is SplashScreen && activity !is SplashScreenForCustomerPortal && activity !is SplashScreenForOnPremise) {
            count++
        }
        // Show the passcode screen when the app comes to the foreground
        if(count == 1) {
            // Only checks whether the key exists, not its value.
            val isSet = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).contains("PASSCODE")
            // isConfigChange prevents a restart caused by rotation or a similar configuration
            // change from locking again. An UNLOCK_PIN AppLockActivity does not start another lock
            // screen here.
            if (isSet && (activity !is AppLockActivity || activity.type != AppLock.UNLOCK_PIN) && !isConfigChange) {
                val lockIntent = Intent()
                lockIntent.setClass(activity, CustomPinActivity::class.java)
                // EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent-apps list.
                lockIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                activity.startActivity(lockIntent)
            } else if(activity is AppLockActivity && !isConfigChange) {
                if((activity.requestCode == 14 || activity.requestCode == 13) && isSet) {
                    val lockIntent = Intent()
                    lockIntent.setClass(activity, CustomPinActivity::class.java)
                    lockIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(lockIntent)
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if(activity !is SplashScreen && activity !is SplashScreenForCustomerPortal && activity !is SplashScreenForOnPremise) {
            count--
        }
        // Recorded on every stop, splash screens included, and kept until the next stop overwrites
        // it.
        isConfigChange = activity.isChangingConfigurations
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityResumed(activity: Activity) {}

}
