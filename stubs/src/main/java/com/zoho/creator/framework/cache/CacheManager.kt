// Stand-in for the SDK's cache manager: tells whether an application list was kept for offline use.
package com.zoho.creator.framework.cache

import com.zoho.creator.framework.utils.ZCFileUtil

object CacheManager {

    fun getCacheHelper(): CacheHelper = CacheHelper

    object CacheHelper {
        /** Whether the app list of the workspace (the default one when null) is kept. */
        fun isAppListCacheAvailable(workSpaceId: String?): Boolean = ZCFileUtil.getAppListCacheFile(workSpaceId).exists()
    }
}
