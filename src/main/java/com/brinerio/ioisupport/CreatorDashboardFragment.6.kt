package com.brinerio.ioisupport

import android.content.res.Configuration
import android.database.SQLException
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties

class CreatorDashboardFragment : ZCFragment() {

    private var isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
    private var searchLayoutInToolbar: FrameLayout? = null
    private var customToolbarTitleLayout: RelativeLayout? = null
    private var actionBarTitleTextView: ZCCustomTextView? = null
    private var customToolbar: Toolbar? = null
    private var mActivity: ZCBaseActivity? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var fragmentView: View? = null
    internal var isMenuShouldShown = true
    private var disablePullToRefresh = false
    private var isLoadAppsListFromCache = false

    lateinit var viewModel: DashboardViewModel

    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    private var offlineEntriesCountLayout: RelativeLayout? = null
    private var offlineEntriesCountTextView: ZCCustomTextView? = null

    private fun enableActions() {
        // While a background refresh is running, its spinner and the disabled state stay as they
        // are; only the menu and title are re-enabled.
        if (!isBackgroundAppRefreshRunning) {
            swipeRefreshLayout.isRefreshing = false
            // Restores the enabled state saved by disableActions, unless pull-to-refresh is
            // switched off for this screen.
            swipeRefreshLayout.isEnabled =
                !disablePullToRefresh && isSwipeRefreshLayoutEnabledBeforeAsyncTask
        }


        isMenuItemEnabled = true

        mActivity!!.invalidateOptionsMenu()

        isLoadAppsListFromCache = false
        if (customToolbarTitleLayout != null) {
            customToolbarTitleLayout!!.isEnabled = true
        }
        viewModel.isActionsAreDisabled().setValue(false)
    }

    private var isMenuItemEnabled = true
    private fun disableActions() {

        // Saved so that enableActions can put back whatever state the layout had before, rather
        // than always enabling it.
        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
        // A refresh already in progress keeps the layout enabled; only an idle layout is disabled.
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isEnabled = false
        }

        isMenuItemEnabled = false
        // Rebuilds the options menu so that it picks up the new isMenuItemEnabled value.
        mActivity!!.invalidateOptionsMenu()
        customToolbarTitleLayout?.isEnabled = false
        viewModel.isActionsAreDisabled().setValue(true)
    }

    private fun pullToRefreshAction() {

        swipeRefreshLayout.isRefreshing = true
        val asyncProperties = viewModel.asyncProperties { }
        viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace, asyncProperties)
    }


    fun showLayoutForOfflineOrFailedEntriesIfEntryExists() {
        val recordsDBHelper: ZCRecordsDBHelper? = ZOHOCreator.recordDBHelper
        if (offlineEntriesCountLayout != null && offlineEntriesCountTextView != null && recordsDBHelper != null && recordsDBHelper.isTableAvailable(
                "offline_action"
            )
        ) {
            val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(mActivity)
            val offlineOrFailedEntriesCount = try {
                if (isNetworkAvailable) {
                    recordsDBHelper.allFailedEntriesCount
                } else {
                    // If network is unavailable then showing offline entries total count, else showing total count for failed entries.
                    recordsDBHelper.offlineUnsyncedEntriesCount
                }
            } catch (exe: SQLException) {
                exe.printStackTrace()
                // On a database error the banner is left exactly as it was.
                return
            }
            // Also runs when the count has dropped to zero while the banner is still shown, so the
            // app list can switch back too.
            if (offlineEntriesCountLayout!!.visibility == View.VISIBLE || offlineOrFailedEntriesCount > 0) {
                viewModel.toggleOnlineAndOfflineAppListIfRequired(!isNetworkAvailable)
            }
            // getString needs the fragment attached; when it is detached or the count is zero, the
            // banner is hidden instead.
            if (offlineOrFailedEntriesCount > 0 && isAdded) {
                offlineEntriesCountLayout!!.visibility = View.VISIBLE
                if (isNetworkAvailable) {
                    // A count of exactly one uses its own string; any other count is prefixed to
                    // the plural label, e.g. "3 " plus the label.
                    if (offlineOrFailedEntriesCount == 1) {
                        offlineEntriesCountTextView!!.text =
                            getString(R.string.one_failed_entry)
                    } else {
                        offlineEntriesCountTextView!!.text =
                            offlineOrFailedEntriesCount.toString() + " " + getString(R.string.ui_label_failedentries)
                    }
                    offlineEntriesCountLayout!!.setBackgroundColor(
                        ContextCompat.getColor(
                            mActivity!!, R.color.dashboard_failed_entries_layout_bg_color
                        )
                    )
                } else {
                    if (offlineOrFailedEntriesCount == 1) {
                        offlineEntriesCountTextView!!.text =
                            getString(R.string.one_offline_entry)
                    } else {
                        offlineEntriesCountTextView!!.text =
                            offlineOrFailedEntriesCount.toString() + " " + getString(R.string.applicationlist_label_offlineentries)
                    }
                    offlineEntriesCountLayout!!.setBackgroundColor(
                        ContextCompat.getColor(
                            mActivity!!, R.color.dashboard_offline_entries_layout_bg_color
                        )
                    )
                }
            } else {
                offlineEntriesCountLayout!!.visibility = View.GONE
            }
        }
    }

    override fun interceptBackPressed(): Boolean {
        if (searchLayoutInToolbar != null && searchLayoutInToolbar!!.visibility == View.VISIBLE) {
            val customTextView =
                searchLayoutInToolbar!!.findViewById<View>(R.id.custom_Search_Layout_Back_ImageView) as ZCCustomTextView
            // An open toolbar search is closed through its own back button's click handling rather
            // than leaving the screen.
            customTextView.callOnClick()
        } else {
            finish()
        }
        // The back press is always consumed, whichever branch ran.
        return true
    }

    private fun finish() {
        // Cleared before the activity finishes.
        ZCBaseUtil.setAppStarted(false)
        mActivity!!.finish()
    }

    override fun onResume() {
        super.onResume()

        if (this.canShowAppUpdateAlert()) {
            this.showPendingAppUpdateAlertIfAny()
        }

        // Update the grid columns if the screen width changed while the fragment was paused
        val gridView = mActivity!!.findViewById<View>(R.id.gridView1) as TouchyGridView?
        if (gridView != null) {
            if (zohoCreatorDashBoardAdapter != null) {
                val windowManager = mActivity!!.windowManager
                val display = windowManager.defaultDisplay
                // Columns are only recomputed when the display width differs from the width the
                // adapter last stored.
                if (display.width != zohoCreatorDashBoardAdapter!!.getScreenWidth()) {
                    val orientation = resources.configuration.orientation
                    // Landscape uses 5 columns and portrait uses 3; the adapter gets the same
                    // count as the grid.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                            display.width,
                            5.toShort()
                        )
                        gridView.numColumns = 5
                    } else {
                        zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                            display.width,
                            3.toShort()
                        )
                        gridView.numColumns = 3
                    }
                }
            }
        }
        // The offline banner is only refreshed when the grid is present.
        if (gridView != null) {
            showLayoutForOfflineOrFailedEntriesIfEntryExists()
        }
        // Runs on every resume, so the app list follows the current network state even without a
        // banner update.
        viewModel.toggleOnlineAndOfflineAppListIfRequired(!ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val windowManager = mActivity!!.windowManager
        val display = windowManager.defaultDisplay
        val gridView = mActivity!!.findViewById<View>(R.id.gridView1) as TouchyGridView?
        if (gridView != null) {
            if (zohoCreatorDashBoardAdapter != null) {
                // Uses the incoming configuration's orientation, and applies it without comparing
                // widths.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                        display.width,
                        5.toShort()
                    )
                    gridView.numColumns = 5
                } else {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                        display.width,
                        3.toShort()
                    )
                    gridView.numColumns = 3
                }
            }
        }
    }

    override fun onDestroyView() {
        // Close an open toolbar search and restore the toolbar controls
        if (searchLayoutInToolbar != null && searchLayoutInToolbar!!.visibility == View.VISIBLE) {
            if (searchLayoutInToolbar != null) searchLayoutInToolbar!!.visibility = View.GONE
            // Posted so that clearFocus runs after the current message on this thread has
            // finished.
            Handler().post { clearFocus() }
            isMenuShouldShown = true
            mActivity?.invalidateOptionsMenu()
        }
        if (customToolbar != null) {
            if (customToolbarTitleLayout != null) customToolbarTitleLayout!!.setOnClickListener(
                null
            )
            if (searchLayoutInToolbar != null) searchLayoutInToolbar!!.removeAllViews()
            if (actionBarTitleTextView != null) actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            if (actionBarTitleTextView != null) {
                // Int.MAX_VALUE removes any width limit that was set on the shared title view.
                actionBarTitleTextView!!.maxWidth = Int.MAX_VALUE
            }
        }
        super.onDestroyView()
    }

    /**
     * Stop and destroy AppBackgroundRefreshThread.
     */
    override fun onDestroy() {

        // The thread is interrupted before the fragment is torn down, then both static references
        // are dropped.
        appBackgroundRefreshThread?.interrupt()
        super.onDestroy()
        appBackgroundRefreshThread = null
        fragmentInstance = null
    }

    companion object {

        /**
         * Companion state is shared by every instance, so it outlives a single fragment until
         * onDestroy clears it.
         */
        private var isBackgroundAppRefreshRunning = false
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null
        private var fragmentInstance: CreatorDashboardFragment? = null
    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

}
