// Stand-in for the SDK's callback told of each async call's status after the default loader/error handling.
package com.zoho.creator.ui.base

import com.zoho.creator.framework.exception.ZCException

interface ZCCommonCoroutineCallbackHandling {
    fun onLoading(properties: AsyncProperties)
    fun onSuccess(properties: AsyncProperties)
    fun onError(properties: AsyncProperties, e: ZCException?)
}
