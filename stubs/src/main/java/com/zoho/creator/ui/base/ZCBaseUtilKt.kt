// Stand-in for the SDK's coroutine screen handling: shows the loader and error layouts (found by id in a root view) for the status of async calls.
package com.zoho.creator.ui.base

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewTreeLifecycleOwner
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

object ZCBaseUtilKt {

    /** Observes the status of every executeAsync call made with [viewModel]'s AsyncProperties. */
    @JvmStatic
    fun initViewModel(
        activity: AppCompatActivity,
        viewModel: BaseViewModel,
        rootView: View,
        handling: ZCCommonCoroutineCallbackHandling?
    ) {
        val owner = ViewTreeLifecycleOwner.get(rootView) ?: activity
        viewModel.screenResource.observe(owner, Observer { resource ->
            doDefaultScreenHandlingForResource(activity, rootView, resource, handling)
        })
    }

    /** LOADING shows the loader (when asked), SUCCESS hides loader and error page, ERROR reports the error. */
    @JvmStatic
    fun doDefaultScreenHandlingForResource(
        activity: Activity,
        rootView: View,
        resource: Resource<*>?,
        handling: ZCCommonCoroutineCallbackHandling?
    ) {
        if (resource == null) return
        val properties = resource.asyncProperties
        val progressLayout = findLayout(rootView, properties.progressbarId, "relativelayout_progressbar")
        val networkErrorLayout = findLayout(rootView, properties.networkErrorId, "networkerrorlayout")
        when (resource.status) {
            ResourceStatus.LOADING -> {
                networkErrorLayout?.visibility = View.GONE
                if (properties.showLoading) {
                    ZCBaseUtil.setLoaderType(properties.loaderType)
                    ZCBaseUtil.showProgressBar(activity, progressLayout, properties.loaderText)
                }
                handling?.onLoading(properties)
            }
            ResourceStatus.SUCCESS -> {
                ZCBaseUtil.dismissProgressBar(progressLayout)
                networkErrorLayout?.visibility = View.GONE
                handling?.onSuccess(properties)
            }
            ResourceStatus.ERROR -> {
                ZCBaseUtil.dismissProgressBar(progressLayout)
                val e = resource.zcException
                if (e != null) doDefaultHandlingForError(activity, rootView, e, networkErrorLayout, properties)
                handling?.onError(properties, e)
            }
        }
    }

    /** An alert dialog or a toast when the properties ask for one, otherwise the reload page. */
    @JvmStatic
    fun doDefaultHandlingForError(
        activity: Activity,
        rootView: View,
        zcException: ZCException,
        networkErrorLayout: ViewGroup?,
        asyncProperties: AsyncProperties
    ) {
        val message = zcException.message ?: ""
        when {
            asyncProperties.showAlertDialogForErrorOccurredCase -> {
                val dialog = ZCBaseUtil.showAlertDialog(activity, message, "")
                if (asyncProperties.finishActivityWhileCancelingErrorReporting) {
                    dialog.setOnDismissListener { activity.finish() }
                }
            }
            asyncProperties.showCrouton -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            else -> ZCBaseUtil.showReloadPageForKotlinCoroutine(
                activity,
                networkErrorLayout ?: findLayout(rootView, asyncProperties.networkErrorId, "networkerrorlayout"),
                zcException, asyncProperties
            )
        }
    }

    /** The view of [id], or when no id was set the layout of the SDK's default id [defaultName]. */
    private fun findLayout(rootView: View, id: Int, defaultName: String): ViewGroup? {
        val resolved = if (id != 0) id
        else rootView.resources.getIdentifier(defaultName, "id", rootView.context.packageName)
        return if (resolved == 0) null else rootView.findViewById<View>(resolved) as? ViewGroup
    }
}
