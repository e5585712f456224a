/*
 * On every connectivity broadcast, starts OfflineService when the network is up and the records DB
 * holds unsynced entries. It then tells the ZCBaseActivity in front, if there is one, which mode
 * to switch to.
 */
package com.brinerio.ioisupport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Tells the activity in front that the network came back or went away, so it can switch between
 * online and offline mode; once it is back, OfflineService sends the entries saved without it.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(context)
        // A missing DB helper counts as zero unsynced entries, so nothing is started.
        if (isNetworkAvailable && (ZOHOCreator.getRecordDBHelper()?.offlineUnsyncedEntriesCount ?: 0) > 0) {
            context.startService(Intent(context, OfflineService::class.java))
        }
        // The service start above does not depend on an activity being in front.
        val activity = ZCBaseUtil.getActivity() as? ZCBaseActivity ?: return
        activity.toggleOfflineAndOnlineMode(!isNetworkAvailable, isNetworkAvailable)
    }
}
