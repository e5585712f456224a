/*
 * Holds the identifiers of one approval record and runs two requests on it: fetching its approval
 * details and sending an approval action. init must be called first, because both requests
 * force-unwrap the owner, app and form names. Each request sets asyncStatus to 1, runs the call
 * inside executeAsync on viewModelScope, and then sets it to 2. The result is stored in
 * recordApprovalElement or response.
 */
package com.brinerio.ioisupport

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalHistory
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.executeAsync

import kotlinx.coroutines.launch

class ApprovalDetailsViewModel(applicationInstance: Application) : AndroidViewModel(applicationInstance) {
    // 0 = idle, 1 = loading, 2 = finished
    val asyncStatus = MutableLiveData<Int>(0)

    /**
     * viewModelScope runs on the main thread, so the coroutines write asyncStatus directly once
     * executeAsync returns; it is cancelled when the screen is gone.
     */
    private val mainThreadCoroutineScope = viewModelScope

    internal var appLinkName: String? = null
    internal var appOwnerName: String? = null
    internal var formLinkName: String? = null
    var state = 1001
    /**
     * Holds "-1" until init replaces it with the real record id.
     */
    internal var approvalRecordId = "-1"
    var recordApprovalElement: ZCRecordApprovalElement? = null
    internal var approvalId: String? = null
    var response: ZCActionResult ?=null

    var approvalRecordFields: List<ZCField> ?=null
    var approvalRecordValues : List<String> ?=null
    var recordApprovalHistoryList: MutableList<ZCRecordApprovalHistory>?=null

    /**
     * Stores all five identifiers. Call this before either request, or the force-unwraps there
     * will throw.
     */
    fun init(appOwnerName: String, appLinkName: String, formLinkName: String, approvalRecordId: String, approvalId: String) {
        this.appOwnerName = appOwnerName
        this.appLinkName = appLinkName
        this.formLinkName = formLinkName
        this.approvalRecordId = approvalRecordId
        this.approvalId = approvalId
    }

    fun getApprovalDetails(context: Context, asyncProperties: AsyncProperties){
        // Set before the coroutine launches, so observers see loading straight away.
        asyncStatus.value = 1
        mainThreadCoroutineScope.launch {
            executeAsync(context, asyncProperties) {
                recordApprovalElement = ZOHOCreator.getApprovalDetails(appOwnerName!!, appLinkName!!, formLinkName!!, approvalRecordId, approvalId!!)
            }
            // Runs only after executeAsync returns, so a value of 2 comes after the block that
            // assigns recordApprovalElement.
            asyncStatus.value = 2
        }
    }

    fun executeApprovalAction(context: Context, asyncProperties: AsyncProperties, actionState: String, comment: String){
        asyncStatus.value = 1
        mainThreadCoroutineScope.launch {
            executeAsync(context, asyncProperties) {
                // approvalId is not passed here; the action is addressed by approvalRecordId and
                // actionState alone.
                response = ZOHOCreator.approvalActionOnRecord(appOwnerName!!, appLinkName!!, formLinkName!!, approvalRecordId, actionState, comment)
            }
            asyncStatus.value = 2
        }
    }


}
