/*
 * Keeps the picked application and the send status in LiveData that outlives activity recreation.
 * sendFeedback sets status 1 on the caller's thread, then runs the SDK calls on the IO dispatcher
 * and posts 2 or 3 from there.
 */
package com.brinerio.ioisupport

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the feedback screen's state: the application picked to share for edit access and
 * submitStatus, 0 before sending, 1 while sending, 2 sent and 3 failed.
 */
class FeedbackViewModel(applicationInstance: Application) : AndroidViewModel(applicationInstance) {

    val editAccessApplication = MutableLiveData<ZCApplication?>()
    /**
     * Starts at 0, so the status text is empty and done is enabled.
     */
    val submitStatus = MutableLiveData(0)

    /**
     * Grants edit access to the picked application, if any, then sends the message through the
     * SDK's reportError, as ReportErrorViewModel does.
     */
    fun sendFeedback(message: String) {
        // setValue must run on the main thread. It is set before the launch, so done is disabled
        // before any network call.
        submitStatus.value = 1
        // Read once here, so picking another application during the send does not affect it.
        val application = editAccessApplication.value
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var feedbackMessage = message
                if (application != null) {
                    // Edit access is granted before sending. If this throws, the catch marks the
                    // send failed and no message goes out. A null owner or link name becomes an
                    // empty string.
                    ZOHOCreator.enableEditAccessToTheApplication(application.appOwner ?: "", application.appLinkName ?: "")
                    // E.g. owner owner1 and link name app1 append "Edit Access Application: owner1
                    // / app1" after a blank line.
                    feedbackMessage += "\n\n Edit Access Application: " + application.appOwner + " / " + application.appLinkName
                }
                // The callback's onSuccess or onFailure decides the final status, posted with
                // postValue because this code is off the main thread.
                ZOHOCreator.reportError(getApplication(), "Platform: Android\nTitle: Feedback\nMessage: $feedbackMessage",
                    false, ArrayList<Uri>(), object : TaskStatusCallback {
                        override fun onSuccess() {
                            submitStatus.postValue(2)
                        }

                        override fun onFailure() {
                            submitStatus.postValue(3)
                        }
                    })
            } catch (e: Exception) {
                // Exceptions thrown before or by reportError itself end in status 3.
                submitStatus.postValue(3)
            }
        }
    }
}
