/*
 * Two entry points share checkAppStore. checkForAppUpdate only records the result and leaves
 * showPendingAppUpdateAlert to the screen, while checkAndShowAppUpdateAlert shows the alert once
 * the answer arrives. Both flags are written and read only on the main thread.
 * isAppUpdateAlertShown limits the alert to one showing per activity instance.
 */
package com.brinerio.ioisupport

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import appstore.AppStoreUpdateSource
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Base of the screens that offer an update of the app: asks the app store off the main thread
 * whether it has a newer version than the installed one, and shows the update alert once.
 */
abstract class InAppUpdateActivity : ZCBaseActivity() {

    /**
     * Set only inside runOnUiThread in checkAppStore; false until a check has finished.
     */
    private var isAppUpdateAvailable = false
    private var isAppUpdateAlertShown = false

    /** Checks the store; the alert waits until the screen calls showPendingAppUpdateAlert. */
    fun checkForAppUpdate(inAppUpdateAlertShowHelper: InAppUpdateAlertShowHelper) {
        checkAppStore(null)
    }

    fun showPendingAppUpdateAlert() {
        if (isAppUpdateAvailable && !isAppUpdateAlertShown && !isFinishing) {
            // Set before the dialog is built, so a second call, e.g. from both entry points, shows
            // nothing.
            isAppUpdateAlertShown = true
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",
                    getString(R.string.inappupdate_message_newversionavailable), getString(R.string.inappupdate_label_update))
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                alertDialog.dismiss()
            }
        }
    }

    /** Checks the store and shows the alert as soon as the answer is there. */
    fun checkAndShowAppUpdateAlert() {
        checkAppStore { showPendingAppUpdateAlert() }
    }

    private fun checkAppStore(onChecked: (() -> Unit)?) {
        val context = applicationContext
        Thread {
            // Both version codes are Longs, e.g. installed 41 and store 42 gives 42 > 41, an
            // update.
            val installedVersionCode = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
            val isUpdateAvailable = AppStoreUpdateSource.getAvailableVersionCode(context, context.packageName) > installedVersionCode
            // Posts the result back so the flags and the dialog are touched only on the main
            // thread.
            runOnUiThread {
                isAppUpdateAvailable = isUpdateAvailable
                onChecked?.invoke()
            }
        }.start()
    }
}
