/*
 * Runs one application-list refresh off the UI thread for the dashboard fragment: it shows the
 * fragment's loading bar, blocks on the fetch, and then either reloads the list from cache or
 * stops the loading-text thread. The fragment is read again from the static
 * CreatorDashboardFragment.fragmentInstance at each step, because it may be detached or replaced
 * while the fetch runs. isAppBackgroundRefreshThreadRunning is cleared on every way out of run,
 * either directly or through stopAppRefresh. Calling interrupt makes run take the stopAppRefresh
 * path once the fetch returns.
 */
package com.brinerio.ioisupport

import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.asyncProperties

class AppBackgroundRefreshThread : Thread() {

    private var refreshAsyncTask: ZCAsyncTask<*>? = null
    /**
     * Set true when run starts and cleared on every exit, so other code can check whether a
     * refresh is in flight; only this class can write it.
     */
    var isAppBackgroundRefreshThreadRunning = false
        private set

    override fun run() {
        try {
            val preMillis = System.currentTimeMillis()
            isAppBackgroundRefreshThreadRunning = true
            val creatorDashboardFragmentInstance = CreatorDashboardFragment.fragmentInstance
            if (creatorDashboardFragmentInstance != null && creatorDashboardFragmentInstance.isAdded) {
                creatorDashboardFragmentInstance.activity!!.runOnUiThread {
                    creatorDashboardFragmentInstance.showLoadingBar()
                }
            }
            // Blocks this thread until the fetch returns; interruption is only checked after the
            // fetch ends.
            ZOHOCreator.getApplicationList(false)
            if (isInterrupted) {
                stopAppRefresh()
                return
            }
            val postMillis = System.currentTimeMillis()
            // Keep the loading bar visible for at least half a second
            if (postMillis - preMillis < 500) {
                // Sleeps the full 500 ms rather than the rest of it, so a 200 ms fetch keeps the
                // bar up for about 700 ms.
                sleep(500)
            }
            // Read again, since the fragment seen before the fetch may no longer be current.
            val currentFragmentInstance = CreatorDashboardFragment.fragmentInstance
            if (currentFragmentInstance != null) {
                // Set whether or not the fragment is attached.
                currentFragmentInstance.viewModel.isInitialAppListRefreshed = true
            }
            if (currentFragmentInstance != null && currentFragmentInstance.isAdded) {
                // showLoading is false so the cache reload does not show a second loader over the
                // refresh's bar.
                val refreshAsyncProperties = currentFragmentInstance.viewModel.asyncProperties {
                    showLoading = false
                }
                currentFragmentInstance.viewModel.fetchApplicationListFromCacheIfAvailable(null, refreshAsyncProperties)
                isAppBackgroundRefreshThreadRunning = false
                return
            }
            // With no attached fragment, the only cleanup left is to stop the loading-text thread
            // if one exists.
            if (CreatorDashboardFragment.loadingTextViewThread == null) {
                isAppBackgroundRefreshThreadRunning = false
                return
            }
            CreatorDashboardFragment.loadingTextViewThread!!.stopThread()
            isAppBackgroundRefreshThreadRunning = false
            return
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stopAppRefresh()
    }

    override fun interrupt() {
        super.interrupt()
        cancelAsyncTask()
    }

    private fun cancelAsyncTask() {
        if (refreshAsyncTask != null) {
            refreshAsyncTask!!.cancel(true)
        }
    }

    /**
     * Shared cleanup for the interrupted and failed paths. It dismisses the bar on the UI thread
     * and clears CreatorDashboardFragment.isBackgroundAppRefreshRunning only when the fragment is
     * attached and still has an activity.
     */
    private fun stopAppRefresh() {
        cancelAsyncTask()
        val creatorDashboardFragmentInstance = CreatorDashboardFragment.fragmentInstance
        if (creatorDashboardFragmentInstance != null) {
            creatorDashboardFragmentInstance.viewModel.isInitialAppListRefreshed = true
        }
        if (creatorDashboardFragmentInstance != null && creatorDashboardFragmentInstance.isAdded && creatorDashboardFragmentInstance.activity != null) {
            creatorDashboardFragmentInstance.activity!!.runOnUiThread {
                creatorDashboardFragmentInstance.dismissLoadingBar()
            }
            CreatorDashboardFragment.isBackgroundAppRefreshRunning = false
        }
        isAppBackgroundRefreshThreadRunning = false
    }
}
