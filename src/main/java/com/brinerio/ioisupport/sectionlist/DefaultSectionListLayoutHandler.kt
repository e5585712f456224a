/*
 * Drives the parts of the section list screen outside the list itself: an error message area and a
 * banner that counts offline or failed form entries. initUIObjects looks up the error views and
 * must run before handleError, whose null-safe calls otherwise change nothing.
 * configureOfflineEntriesLayout keeps the banner, asks the view model to update offline entry data
 * and observes its LiveData for the activity's lifecycle. Each emission is first forwarded to the
 * callback, and then the banner is either shown, colored and made clickable or hidden when there
 * are no records.
 */
package com.brinerio.ioisupport.sectionlist

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout

import com.brinerio.ioisupport.DashboardOptionsActivity
import com.brinerio.ioisupport.OfflineFormActivity
import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomTextView

class DefaultSectionListLayoutHandler(
    private val activity: ZCBaseActivity,
    private val viewModel: ApplicationDashboardViewModel,
    private val defaultUIHandlerCallback: SectionListLayoutConstructor.DefaultUIHandlerCallback
) {

    /**
     * Null until initUIObjects runs, and it shows the GenericError message.
     */
    private var noComponentsAvailableTxtView: ZCCustomTextView? = null
    /**
     * Stub for the title and description message, and making it visible inflates it.
     */
    private var messageLayout: ViewStub? = null
    /**
     * Both are set only when configureOfflineEntriesLayout receives a non-null layout. While the
     * layout is null, the observer only forwards data to the callback.
     */
    private var offlineEntriesCountTextView: ZCCustomTextView? = null
    private var offlineEntriesLayout: RelativeLayout? = null


    fun initUIObjects() {
        noComponentsAvailableTxtView = activity.findViewById(R.id.textview_to_display_no_components_available)
        messageLayout = activity.findViewById(R.id.message_layout_container)
    }

    fun configureOfflineEntriesLayout(offlineEntriesLayout: RelativeLayout?){
        if (offlineEntriesLayout != null) {
            this.offlineEntriesLayout = offlineEntriesLayout
            offlineEntriesCountTextView = offlineEntriesLayout.findViewById<ZCCustomTextView>(R.id.OfflineEntriesCountLayout_TextView_ComponentsInBottomBar)
            offlineEntriesLayout.bringToFront()
            offlineEntriesLayout.requestFocus()
            // This is requested before the observer is attached. LiveData hands its latest value
            // to a newly active observer, so a value set in between is still delivered.
            viewModel.updateOfflineEntry()
        }
        // Registered even without a layout, so the callback still receives every offline data
        // update.
        setOfflineEntriesObserver()
    }

    private fun setOfflineEntriesObserver(){
        viewModel.offlineDataModelLiveData.observe(activity) {
            defaultUIHandlerCallback.sendOfflineEntryDataUpdateCallback(it)
            if (offlineEntriesLayout == null) {
                return@observe
            }
            // A null model or a zero count falls to the else branch and hides the banner.
            if (it != null && it.recordsCount > 0) {
                offlineEntriesLayout?.run {
                    bringToFront()
                    requestFocus()
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                }

                // Set again on each emission, so a click uses the count and component from the
                // latest model rather than the first one.
                setOnClickListenerForOfflineEntriesLayout(offlineEntriesLayout, it)
                if (it.isFailedEntries) {
                    offlineEntriesLayout?.setBackgroundColor(Color.parseColor("#F0492D"))
                    // Exactly one entry uses a fixed singular string. Any other count is placed
                    // before the plural label, so 3 becomes "3 " followed by the failed entries
                    // label.
                    if (it.recordsCount == 1) {
                        offlineEntriesCountTextView?.text =
                            activity.resources.getString(R.string.one_failed_entry)
                    } else {
                        offlineEntriesCountTextView?.text =
                            "${it.recordsCount} ${activity.resources.getString(R.string.ui_label_failedentries)}"
                    }
                } else {
                    offlineEntriesLayout?.setBackgroundColor(Color.parseColor("#0076FF"))
                    if (it.recordsCount == 1) {
                        offlineEntriesCountTextView?.text =
                            activity.resources.getString(R.string.one_offline_entry)
                    } else {
                        offlineEntriesCountTextView?.text =
                            "${it.recordsCount} ${activity.resources.getString(R.string.applicationlist_label_offlineentries)}"
                    }
                }

            } else {
                offlineEntriesLayout?.visibility = View.GONE
            }
        }
    }

    private fun setOnClickListenerForOfflineEntriesLayout(
        layout: RelativeLayout?,
        offlineEntryDataModel: ApplicationDashboardViewModel.OfflineEntryDataModel
    ) {
        layout?.setOnClickListener {
            // A single entry opens its offline form directly and passes the component reference
            // when the model has one. With several entries, the dashboard options screen opens
            // instead.
            if (offlineEntryDataModel.recordsCount == 1) {
                val intent = Intent(activity, OfflineFormActivity::class.java)
                if (offlineEntryDataModel.singleComponentReference != null)
                    intent.putExtra(
                        "ZCCOMPONENT",
                        offlineEntryDataModel.singleComponentReference
                    )
                intent.putExtra("ISFAILEDENTRIES", offlineEntryDataModel.isFailedEntries)
                intent.putExtra("FROM_COMPONENT_ACTIVITY", true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, DashboardOptionsActivity::class.java)
                intent.putExtra("POSITION", 2)
                intent.putExtra("FROM_OFFLINE", false)
                intent.putExtra("OFFLINE_ENTRY_EDIT", false)
                intent.putExtra("FROM_COMPONENTS", true)
                intent.putExtra("LOAD_SCREEN", 101)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Only GenericError and WorkAppSetupInCompleteError change the screen, and any other ErrorData
     * is ignored.
     */
    fun handleError(errorData: ErrorData) {
        if (errorData is GenericError) {
            noComponentsAvailableTxtView?.text = errorData.message
            noComponentsAvailableTxtView?.visibility = View.VISIBLE
        } else if (errorData is WorkAppSetupInCompleteError) {
            noComponentsAvailableTxtView?.visibility = View.GONE
            // Making the ViewStub visible inflates its layout, so the title and description views
            // can only be found after this line. The lookups are null-safe in case those views are
            // absent.
            messageLayout?.visibility = View.VISIBLE
            val titleTextView =
                activity.findViewById<ZCCustomTextView>(R.id.title_msg_textview)
            titleTextView?.setText(R.string.sectionlist_workapp_incompletesetup_titlemsg)
            val descriptionTextView =
                activity.findViewById<ZCCustomTextView>(R.id.description_msg_textview)
            descriptionTextView?.setText(R.string.sectionlist_workapp_incompletesetup_errormsg)
        }
    }
}
