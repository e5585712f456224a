/*
 * Reacts to each state of the dashboard load result on the activity. It hides or shows the
 * progress layout, shows a reload page on error, reveals the section list on success, and
 * recreates the activity once when resources need updating. The checks are separate ifs, so one
 * SUCCESS can both reveal the section list and schedule the recreate.
 */
package com.brinerio.ioisupport.sectionlist

import android.os.Handler
import android.widget.RelativeLayout

import androidx.lifecycle.Observer

import com.brinerio.ioisupport.R
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus

internal class DashboardResourceObserver(private val activity: ApplicationDashboardActivityKt) : Observer<Resource<Boolean>> {
    override fun onChanged(responseResult: Resource<Boolean>) {
        // Any finished state, success or error, removes the progress bar.
        if (responseResult.status != ResourceStatus.LOADING) {
            ZCBaseUtil.dismissProgressBar(activity.progressBarLayout)
        }
        // A LOADING result shows the bar only when its asyncProperties ask for it.
        if (responseResult.status == ResourceStatus.LOADING && responseResult.asyncProperties.showLoading) {
            ZCBaseUtil.showProgressBar(activity, activity.progressBarLayout)
        }
        if (responseResult.status == ResourceStatus.ERROR) {
            // Exception type 5 puts the reload page in the message-display layout; any other type,
            // or a null exception, falls to networkErrorLayout.
            if(responseResult.zcException?.type == 5){
                val parent = activity.findViewById<RelativeLayout>(R.id.relativelayoutformessagedisplay)
                ZCBaseUtil.showReloadPageForKotlinCoroutine(activity, parent, responseResult.zcException, responseResult.asyncProperties)
            }else{
                val parent = activity.networkErrorLayout
                ZCBaseUtil.showReloadPageForKotlinCoroutine(activity, parent, responseResult.zcException, responseResult.asyncProperties)
            }
        }
        if (responseResult.status == ResourceStatus.SUCCESS) {
            activity.showSectionListLayoutAfterSplash()
        }
        if (responseResult.status == ResourceStatus.SUCCESS && activity.isNeedToUpdateAndroidResource) {
            // The flag is cleared before posting, so a later SUCCESS does not schedule a second
            // recreate.
            activity.isNeedToUpdateAndroidResource = false
            // Recreate the activity so updated Android resources get applied
            Handler().postDelayed({
                activity.recreate()
            }, 150L)
        }
    }
}
