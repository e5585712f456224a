package com.brinerio.ioisupport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Tells the activity in front that the network came back or went away, so it can switch between
 * online and offline mode.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val activity = ZCBaseUtil.getActivity() as? ZCBaseActivity ?: return
        val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(context)
        activity.toggleOfflineAndOnlineMode(!isNetworkAvailable, isNetworkAvailable)
    }
}
