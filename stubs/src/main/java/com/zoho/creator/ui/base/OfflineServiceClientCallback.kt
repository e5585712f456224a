// Stand-in for the SDK's callback of the offline component syncing service.
package com.zoho.creator.ui.base

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent

interface OfflineServiceClientCallback {
    fun onInitializedFromDB()
    fun onJobFinished(zcApp: ZCApplication, zcComp: ZCComponent, e: Exception?)
    fun onJobCancelled(zcApp: ZCApplication, zcComp: ZCComponent)
}
