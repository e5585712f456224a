// Stand-in for the SDK's report helper: record counts of reports, answered by the stand-in server.
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent

object ZOHOCreatorReportUtil {

    /** The number of records the report shows; [applyFilters] has no effect as the stand-in reports carry no filters. */
    @Throws(ZCException::class)
    fun getRecordsCountForReport(zcComponent: ZCComponent, applyFilters: Boolean): Int =
        StandInServer.countRecords(zcComponent.getAppOwner(), zcComponent.getAppLinkName(), zcComponent.getComponentLinkName())
}
