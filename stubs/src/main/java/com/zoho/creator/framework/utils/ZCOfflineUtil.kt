// Stand-in for the SDK's offline helper: finds and removes a component's offline copy in the records database.
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.components.ZCComponent

object ZCOfflineUtil {

    fun getSavedViewTableName(zcComponent: ZCComponent): String? =
        ZOHOCreator.getRecordDBHelper()?.getSavedViewTableName(zcComponent.getAppLinkName(), zcComponent.getAppOwner(), zcComponent.getComponentLinkName())

    fun removeSavedZCView(zcComponent: ZCComponent) {
        ZOHOCreator.getRecordDBHelper()?.deleteSavedView(zcComponent.getAppLinkName(), zcComponent.getAppOwner(), zcComponent.getComponentLinkName())
    }

    fun deleteOfflineForm(zcComponent: ZCComponent) {
        ZOHOCreator.getRecordDBHelper()?.deleteOfflineForm(zcComponent.getAppLinkName(), zcComponent.getAppOwner(), zcComponent.getComponentLinkName())
    }
}
