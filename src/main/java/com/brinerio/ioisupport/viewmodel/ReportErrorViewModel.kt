/*
 * Collects and sends an error report for a ZCException while tracking progress in LiveData a
 * screen can observe. init must run first: it picks the reporting user's email and an application
 * that may receive edit access, and builds a log block from the exception, device details and API
 * details. The two toggles switch the optional parts on or off. submitError then assembles
 * service, platform, title and message lines and hands them with any attached log file to
 * ZOHOCreator.reportError, moving submitStatus from 0 to 1 and then to 2 or 3.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.brinerio.ioisupport.MobileUtil
import com.brinerio.ioisupport.R
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator

import java.io.File

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReportErrorViewModel(applicationInstance: Application) :
    AndroidViewModel(applicationInstance) {

    /**
     * Starts empty and is filled by init; submitError appends to it and puts it after "Message: ".
     */
    private var feedbackMessage = ""
    val submitStatus = MutableLiveData(0)
    val emailAddress = MutableLiveData<String?>(null)
    val editAccessApplication = MutableLiveData<ZCApplication?>()
    val includeErrorLog = MutableLiveData(false)
    val allowEditAccess = MutableLiveData(false)
    val hideEditAccessField =  MutableLiveData(false)


    fun init(exception : ZCException) {

        // Takes the first address of the signed-in user, or null when there is no current user.
        emailAddress.value =  ZOHOCreator.currentUser?.emailAddresses?.get(0)

        // Only an application whose appCategory is 1 is offered for edit access; any other
        // application clears the field.
        if(ZOHOCreator.getCurrentApplication()?.appCategory == 1) {
            editAccessApplication.value = ZOHOCreator.getCurrentApplication()
        }else {
            editAccessApplication.value = null
        }


        // Prefers the API call stored on the exception, falls back to the last API call
        // ZOHOCreator accessed, and uses an empty string when neither exists.
        val zcAPIDetails: String = (if (exception.zcApi != null) exception.zcApi!!.getZCAPIDetails(false)
            else if (ZOHOCreator.lastAccessedZCAPI != null) ZOHOCreator.lastAccessedZCAPI!!.getZCAPIDetails(
                false
            ) else "")

        // Without a log message the whole block is empty, so the report carries no device or API
        // details.
        feedbackMessage = (if (exception.logMessage != null) {

            "\n\n------- Log Details -------\n" +
                    exception.logMessage +
                    "\n\n" +
                    MobileUtil.getAppDeviceDetails(getApplication()) +
                    "\n\n" +
                    zcAPIDetails
        } else {
            ""
        })


    }

    fun toggleAllowEditAccess() {
        // The LiveData starts as false, so the first call makes it true.
        allowEditAccess.value = !(allowEditAccess.value!!)
    }

    fun toggleIncludeErrorLog() {
        includeErrorLog.value = !(includeErrorLog.value!!)
    }

    fun submitError(context: Context) {

        // Every path below sets the status again, to 3 at once or to 2 or 3 through the callback.
        submitStatus.value = 1 // submit in-progress

        // Code-signed apps only report errors when running as the Bookings service
        if (ZOHOCreator.isCodeSignedApp && !ZOHOCreator.isBookingsService) {
            submitStatus.value = 3
            return
        }

        // Uses postValue, which can be called from any thread, unlike the value setter used
        // elsewhere in this class.
        val taskStatusCallback = object : TaskStatusCallback {
            override fun onSuccess() {
                submitStatus.postValue(2) // submit Success
            }

            override fun onFailure() {
                submitStatus.postValue(3) // submit Failure
            }

        }

        val uris = ArrayList<Uri>()

        // Attaches the user-access information file only when the option is on and the framework
        // returns a path for it.
        if (includeErrorLog.value!!) {

            val filePathOfUserAccessedInformation = ZCAPI.getFilePathOfUserAccessedInformations()

            if (filePathOfUserAccessedInformation != null) {
                uris.add(Uri.fromFile(File(filePathOfUserAccessedInformation)))
            }
        }

        if (allowEditAccess.value!!) {
            // Appends owner and link name to the stored message, so they travel in the report's
            // message text.
            feedbackMessage += "\n\n Edit Access Application: " + editAccessApplication.value?.appOwner + " / " + editAccessApplication.value?.appLinkName

            val application = editAccessApplication.value

            if(application?.appCategory == 1) {
                // The edit-access request runs on its own IO scope while the report continues, and
                // the empty handler drops any exception it throws.
                CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {

                    ZOHOCreator.enableEditAccessToTheApplication(application?.appOwner?: "",application?.appLinkName?: "")

                }
            }
        }

        // For example, serviceName "ZohoMCreator" gives "Service: AppCreator\n", and a Bookings
        // service gives "Service: Bookings\n".
        val serviceName = "Service: " + when{
            ZOHOCreator.serviceName == "ZohoMCreator" -> "AppCreator"
            ZOHOCreator.isBookingsService -> "Bookings"
            else -> ""
        } + "\n"

        val title = (getApplication<Application>().resources.getString(R.string.form_feedback_erroroccurred) +
                " - " +
                ZOHOCreator.currentComponent?.componentName +
                " - " +
                ZOHOCreator.getCurrentApplication()?.appName + "\n")

        // With component "Orders" and app "Sales" the title is "<error text> - Orders - Sales\n",
        // and for a category 1 application it is prefixed with "[owner] ".
        val titleLine = ("Title: " + if (editAccessApplication.value?.appCategory == 1) "[owner] $title" else title)

        val feedbackMessageText = "Message: $feedbackMessage"
        val platformName = "Platform: Android\n"

        ZOHOCreator.reportError(context,serviceName + platformName + titleLine + feedbackMessageText, includeErrorLog.value?: false, uris, taskStatusCallback)
    }
}
