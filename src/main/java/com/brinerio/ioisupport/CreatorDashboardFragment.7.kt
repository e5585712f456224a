package com.brinerio.ioisupport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.Html
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties

class CreatorDashboardFragment : ZCFragment() {
    internal var mActivity: ZCBaseActivity? = null
    private var fragmentView: View? = null
    internal var searchLayoutInToolbar: FrameLayout? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var viewModel: DashboardViewModel

    fun showLoadingBar() {
        val loading = fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)!!
        // A failed animation is logged and the loader is still made visible.
        try {
            loading.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_up))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        loading.visibility = View.VISIBLE
        loadingTextViewThread = LoadingTextViewThread(mActivity!!.resources.getString(R.string.ui_label_updating))
        loadingTextViewThread?.start()
    }

    fun setTextToLoading(text: String) {
        // Posted to the UI thread so it can be called from a background thread.
        mActivity?.runOnUiThread {
            val loadingText = fragmentView?.findViewById<ZCCustomTextView>(R.id.loadingTextView)!!
            loadingText.text = text
        }
    }

    fun dismissLoadingBar() {
        // Clearing the flag here means any path that dismisses the loader also ends the running
        // state.
        isBackgroundAppRefreshRunning = false
        loadingTextViewThread?.stopThread()
        val loading = fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)!!
        // Slides down only when the loader is visible, so dismissing an already hidden loader does
        // not play the animation.
        if (loading.visibility == View.VISIBLE) {
            try {
                loading.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_down))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            loading.visibility = View.GONE
        }
    }

    fun checkAndShowAppRefreshLoader() {
        if (isBackgroundAppRefreshRunning == true) {
            val loading = fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)!!
            loading.visibility = View.VISIBLE
        }
    }

    /*
   * The method to hide loader
   * */
    fun hideAppRefreshLoader() {
        fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)?.visibility = View.GONE
    }

    /**
     * The method to refresh app list
     */
    private fun refreshAppList() {
        // The flag is set before the thread starts so checkAndShowAppRefreshLoader sees the
        // refresh as running, and pull-to-refresh stays disabled meanwhile.
        isBackgroundAppRefreshRunning = true
        swipeRefreshLayout.isEnabled = false
        appBackgroundRefreshThread = AppBackgroundRefreshThread()
        appBackgroundRefreshThread?.start()
    }

    private fun stopAppRefresh() {
        appBackgroundRefreshThread?.interrupt()
        dismissLoadingBar()
    }

    fun clearAllViews() {
        searchLayoutInToolbar?.removeAllViews()
    }

    private fun showAlertDialogForTLSVersionIfRequired() {
        val sharedpreference =
            mActivity?.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // The dialog appears every time while "IS_LOWER_SSL_VERSION_REPORTED" stays true in
        // "Login" preferences.
        if (sharedpreference!!.getBoolean("IS_LOWER_SSL_VERSION_REPORTED", false)) {
            val message =
                mActivity!!.resources.getString(R.string.creatordashboard_message_lowertlsversion, mActivity!!.resources.getString(R.string.ui_label_appname))
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                mActivity,
                "", message, mActivity!!.resources.getString(R.string.ui_label_knowmore)
            )

            val negativeButton = ZCBaseUtil.getAlertDialogButton(
                alertDialog,
                AlertDialog.BUTTON_NEGATIVE
            ) as TextView
            negativeButton.text = mActivity!!.resources.getString(R.string.ui_label_close)
            val positiveButton = ZCBaseUtil.getAlertDialogButton(
                alertDialog,
                AlertDialog.BUTTON_POSITIVE
            )
            positiveButton.setOnClickListener {
                ZCBaseUtil.loadURLInChromeTab(
                    mActivity, this, "https://help.zoho.com/portal/community/topic/tls-v1-2-upgrade",
                    null,
                    false, -1
                )
                alertDialog.dismiss()
            }
            /** Setting listener for negative button **/
            val negativeBtn = ZCBaseUtil.getAlertDialogButton(
                alertDialog,
                AlertDialog.BUTTON_NEGATIVE
            )
            negativeBtn.setOnClickListener { alertDialog.dismiss() }
        }
    }

    private fun showAnnouncementDialogIfRequired() {
        try {
            val announcementSPref = mActivity!!.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", Context.MODE_PRIVATE)
            val recordId = announcementSPref.getLong("announcementRecId", -1)
            // -1 means no announcement is pending.
            if (recordId == -1L) {
                return
            }
            val appVersionSPref = mActivity!!.getSharedPreferences("AppRecord", Context.MODE_PRIVATE)
            val currentAppVersionRecordId = appVersionSPref.getLong("recordId", -1)
            var currentVerName: String? = MobileUtil.getPackageInfo(mActivity).versionName
            // The id already stored in "AppRecord" marks an announcement that was handled before,
            // so each announcement is shown at most once.
            if (recordId == currentAppVersionRecordId) {
                return
            }
            // The id is saved with commit before any dialog appears, so a failure further on does
            // not bring the same announcement back.
            val edit = appVersionSPref.edit()
            edit.putLong("recordId", recordId)
            edit.commit()
            val message = announcementSPref.getString("message", "")
            val tempButtonText = announcementSPref.getString("button_Text", "")
            val showToAll = announcementSPref.getBoolean("showToAll", false)
            val show = announcementSPref.getBoolean("show", false)
            val tempButtonLink = announcementSPref.getString("button_Link", "")



            // Pending announcement data is reset to its defaults whether or not a dialog follows.
            val editor = announcementSPref.edit()
            editor.putLong("announcementRecId", -1)
            editor.putString("message", "")
            editor.putString("button_Text", "")
            editor.putBoolean("showToAll", false)
            editor.putBoolean("show", false)
            editor.putString("button_Link", "")
            editor.apply()
            // The dialog appears only if at least one loaded application has appCategory 1.
            val hasAnnouncement = viewModel.allApplicationList.any { it.appCategory == 1 }
            if (hasAnnouncement && (showToAll || show)) {
                // With button text, a two-button dialog is used; without it, a single-button
                // dialog whose neutral button reads Close.
                if (tempButtonText.isNullOrEmpty().not()) {
                    val tempAlertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity, "",
                            Html.fromHtml(message).toString(), Html.fromHtml(tempButtonText).toString())
                    (ZCBaseUtil.getAlertDialogButton(tempAlertDialog, AlertDialog.BUTTON_NEGATIVE) as? Button)
                            ?.text = getString(R.string.ui_label_close)
                    val positiveBtn = ZCBaseUtil.getAlertDialogButton(tempAlertDialog,
                            AlertDialog.BUTTON_POSITIVE)
                    positiveBtn.setOnClickListener {
                        if (tempButtonLink.isNullOrEmpty().not()) {
                            val buttonUri = Uri.parse(Html.fromHtml(Html.fromHtml(tempButtonLink).toString()).toString())
                            val hyperLinkIntent = Intent(Intent.ACTION_VIEW, buttonUri)
                            startActivity(Intent.createChooser(hyperLinkIntent,
                                    mActivity!!.resources.getString(R.string.generalinfo_choosermessage_completeactionusing)))
                            tempAlertDialog.dismiss()
                        }
                    }

                } else {
                    (ZCBaseUtil.getAlertDialogButton(ZCBaseUtil.showAlertDialog(mActivity, message, ""),
                            AlertDialog.BUTTON_NEUTRAL) as? Button)?.text = getString(R.string.ui_label_close)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNotificationDialogIfRequired() {

        val isExternalNotification = mActivity!!.intent
                .getBooleanExtra("EXTERNAL_NOTIFICATION", false)

        // A notification that launched the activity takes priority and skips the queued messages
        // entirely.
        if (isExternalNotification == true && mActivity is ZohoCreatorDashBoardActivity) {
            (mActivity as ZohoCreatorDashBoardActivity).showAlertDialogForMessageFromNotification()
            return
        }

        /**
         * Message from Notification is shown to the user only if isCustomMessageShownToUser is false.
         */
        var noOfPendingNotification: Int
        var messageCount: Int
        var customMessage: String?
        val ssPrefs: SharedPreferences
        // Pending notification messages form a queue in "NotifiationPref":
        // "NoOfNotificationPending" is the count, "StartIndexOfNotificationMsg" the index of the
        // head, and each message is stored under its index as a string key.
        if (ZohoCreatorDashBoardActivity.isCustomMessageShownToUser == false
            ) {
            ssPrefs = mActivity!!.getSharedPreferences("NotifiationPref",
                    Context.MODE_PRIVATE)
            noOfPendingNotification = ssPrefs.getInt("NoOfNotificationPending",
                    0)

            if (noOfPendingNotification > 0) {
                messageCount = ssPrefs.getInt("StartIndexOfNotificationMsg", 0)
                customMessage = ssPrefs.getString("" + messageCount.toString(), null)
                // The announcement marker is not shown as text; if more messages are pending, the
                // queue moves past it to the next entry, otherwise nothing custom is shown.
                if (customMessage != null && customMessage == "###zc_announcement###") {
                    mActivity!!.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", 0)


                    if (noOfPendingNotification > 1) {
                        val edit = ssPrefs.edit()
                        val nextPendingCount = noOfPendingNotification - 1
                        edit
                                .putInt("NoOfNotificationPending",
                                        nextPendingCount)
                        val StartIndexOfNotificationMsg = messageCount + 1
                        edit
                                .putInt("StartIndexOfNotificationMsg",
                                        StartIndexOfNotificationMsg)
                        edit.apply()
                        val result = ssPrefs.getString("" + StartIndexOfNotificationMsg.toString(), null)
                        // The next entry replaces the marker only when it is not also a marker;
                        // otherwise the head and count stay where they were.
                        if (result == null || result != "###zc_announcement###") {
                            customMessage = ssPrefs.getString("" + StartIndexOfNotificationMsg.toString(), null)
                            noOfPendingNotification = nextPendingCount
                            messageCount = StartIndexOfNotificationMsg
                        }
                    } else {
                        customMessage = null
                    }
                }

                if (customMessage != null && customMessage.startsWith("###zc_rateus###")) {
                    var rateUsMessage = ""
                    // The "###zc_rateus###" prefix is 15 characters, so "###zc_rateus###Enjoying?"
                    // gives "Enjoying?" and the bare prefix gives an empty message.
                    if (customMessage.length > 15) {
                        rateUsMessage = customMessage.substring(15)
                    }
                    (mActivity as ZohoCreatorDashBoardActivity?)!!.rateUsMessage = rateUsMessage
                } else {
                    (mActivity as ZohoCreatorDashBoardActivity?)!!.customMessageToShownToUserFromNotification = customMessage
                }

                ZohoCreatorDashBoardActivity.isCustomMessageShownToUser = (mActivity as ZohoCreatorDashBoardActivity?)!!.showAlertDialogForMessageFromNotification()
                // One message is used up per call; with count 3 and index 5 this stores count 2
                // and index 6. On the last one the whole file is cleared, stored messages
                // included.
                val edit = ssPrefs.edit()
                if (noOfPendingNotification > 1) {
                    edit.putInt("NoOfNotificationPending", noOfPendingNotification - 1)
                    edit.putInt("StartIndexOfNotificationMsg", messageCount + 1)
                } else {
                    edit.clear()
                }
                edit.apply()
            }
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isOnlineMode: Boolean) {
        super.onToggleOfflineAndOnlineMode(isOffline, isOnlineMode)
        // The offline or failed-entries layout is re-evaluated after each mode switch.
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2000 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val zcGalleryApplication = data?.getParcelableExtra<ZCGalleryApplication>("TO_INSTALL_APP")
                    if (zcGalleryApplication != null) {
                        viewModel.installGalleryApp(zcGalleryApplication, viewModel.asyncProperties {
                            progressbarId = R.id.relativelayout_progressbar
                            networkErrorId = R.id.networkerrorlayout
                            loaderType = 999
                            loaderText = mActivity!!.resources.getString(R.string.creatordashboard_galleryinstall_message_settingupapplication)
                            showCrouton = true
                            showAlertDialogForErrorOccurredCase = true
                            actionID = 2
                        })
                    }
                }
            }
            2003 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Position 1 is used when no data or no "Selected_Option" extra comes back.
                    val filterOptionPosition = data?.getIntExtra("Selected_Option", 1) ?: 1
                    val workSpaceName = data?.getStringExtra("Selected_Workspace_Name")
                    var workSpaceId: String? = null
                    // Without a workspace name the filter is set with a null workspace id.
                    if (workSpaceName != null) {
                        workSpaceId = ZOHOCreator.recordDBHelper!!.userDatabaseImpl.workSpaceTable.getWorkSpaceId(workSpaceName)
                    }
                    viewModel.setFilter(filterOptionPosition, workSpaceId)
                }
            }
        }
    }

    /**
     * These are static, so the running refresh thread, the text-cycling thread and the running
     * flag are shared by every instance of this fragment and outlive a recreated view;
     * checkAndShowAppRefreshLoader relies on this to show the loader again.
     */
    companion object {
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null
        private var loadingTextViewThread: LoadingTextViewThread? = null
        private var isBackgroundAppRefreshRunning = false
    }
}
