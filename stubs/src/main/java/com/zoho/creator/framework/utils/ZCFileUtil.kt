// Stand-in for the SDK's file helper: where the SDK keeps its files (section lists, app lists, bookings details, user data) in the app's files folder.
package com.zoho.creator.framework.utils

import java.io.File

object ZCFileUtil {

    fun getUserPrivateDirectory(): File = File(ZOHOCreator.context.filesDir, "user_private").apply { mkdirs() }

    internal fun getSectionListMetaFile(appOwner: String, appLinkName: String) =
        File(ZOHOCreator.context.filesDir, "sections_" + appOwner + "_" + appLinkName + "List.xml")

    fun isSectionListMetaFileExists(appOwner: String, appLinkName: String): Boolean =
        getSectionListMetaFile(appOwner, appLinkName).exists()

    internal fun getAppListCacheFile(workSpaceId: String?) =
        File(ZOHOCreator.context.filesDir, "applist_" + (workSpaceId ?: "default") + ".json")

    fun getBookingsAppDetailsFile(): File = File(ZOHOCreator.context.filesDir, "bookings_app_details.json")
}
