/*
 * Opens DashboardOptionsActivity from the profile popup with LOAD_SCREEN set to 105 and both FROM
 * flags set to true. After starting it, the listener dismisses the popup.
 */
package com.brinerio.ioisupport.sectionlist

import android.content.Intent
import android.view.View

import com.brinerio.ioisupport.DashboardOptionsActivity
import com.brinerio.ioisupport.MobileUtil
import com.zoho.creator.ui.base.ZCCustomTextView

internal class SettingsClickListener(private val activity: ApplicationDashboardActivityKt, private val settingsTextView: ZCCustomTextView, private val dismissProfileLayout : DismissProfileLayoutAction) : View.OnClickListener {
    override fun onClick(view: View) {

        // If the offline setup flow has not yet been notified, the settings text loses its
        // compound drawables 500 ms after the click.
        if (!MobileUtil.isOfflineSetupFlowNotified(activity)) {
            settingsTextView.postDelayed({ settingsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) }, 500)
        }

        val componentIntent = Intent(activity,
                DashboardOptionsActivity::class.java)
        componentIntent.putExtra("LOAD_SCREEN",
                105)
        componentIntent.putExtra("FROM_COMPONENTS", true)
        componentIntent.putExtra("FROM_PROFILE_POPUP", true)
        activity.startActivity(componentIntent)
        // The popup is dismissed after startActivity returns, not before.
        dismissProfileLayout()
    }

}
