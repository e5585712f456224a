// Stand-in for the SDK's async result wrapper: status, data, error and the AsyncProperties of the call.
package com.zoho.creator.ui.base.common

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.ui.base.AsyncProperties

class Resource<out T>(
    val status: ResourceStatus,
    val data: T?,
    val zcException: ZCException?,
    val asyncProperties: AsyncProperties
) {
    companion object {
        fun <T> success(data: T?, asyncProperties: AsyncProperties): Resource<T> =
            Resource(ResourceStatus.SUCCESS, data, null, asyncProperties)

        fun <T> loading(asyncProperties: AsyncProperties): Resource<T> =
            Resource(ResourceStatus.LOADING, null, null, asyncProperties)

        /** A failure carries no data, so it fits a LiveData of any data type. */
        @Suppress("UNUSED_TYPE_PARAMETER")
        fun <T> failure(zcException: ZCException?, asyncProperties: AsyncProperties): Resource<Nothing> =
            Resource(ResourceStatus.ERROR, null, zcException, asyncProperties)
    }
}
