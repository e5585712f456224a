// Stand-in for the SDK's coroutine helpers: builds AsyncProperties for a view model and runs a block off the main thread, reporting LOADING/SUCCESS/ERROR.
package com.zoho.creator.ui.base

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Properties tied to this view model, so its observers (ZCBaseUtilKt.initViewModel) see the call's status. */
fun <T> BaseViewModel.asyncProperties(init: AsyncProperties.() -> T): AsyncProperties {
    val properties = AsyncProperties(this)
    properties.init()
    return properties
}

@JvmName("asyncPropertiesFor")
fun <T> asyncProperties(viewModel: BaseViewModel, init: AsyncProperties.() -> T): AsyncProperties =
    viewModel.asyncProperties(init)

/**
 * Posts LOADING to [liveData] and to the properties' view model, runs [block] on Dispatchers.IO and
 * returns its result. SUCCESS goes to the view model only (callers post their own data); an
 * exception posts ERROR to both and makes the call return null.
 */
suspend fun <T> executeAsync(
    context: Context,
    asyncProperties: AsyncProperties,
    liveData: MutableLiveData<out Resource<*>>? = null,
    block: suspend () -> T
): T? {
    @Suppress("UNCHECKED_CAST")
    val target = liveData as MutableLiveData<Resource<*>>?
    val viewModelStatus = asyncProperties.boundViewModel()?.screenResource
    val loading = Resource.loading<Any?>(asyncProperties)
    target?.postValue(loading)
    viewModelStatus?.postValue(loading)
    return try {
        val result = withContext(Dispatchers.IO) { block() }
        viewModelStatus?.postValue(Resource.success(result, asyncProperties))
        result
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        val zcException = e as? ZCException
            ?: ZCException(e.message ?: context.getString(android.R.string.unknownName), 2, e.toString())
        val error = Resource.failure<T>(zcException, asyncProperties)
        target?.postValue(error)
        viewModelStatus?.postValue(error)
        null
    }
}
