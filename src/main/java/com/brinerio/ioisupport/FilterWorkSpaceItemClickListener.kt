/*
 * Handles a workspace picked in the switcher popup. It hides the app grid and empty-state text,
 * then loads that workspace's apps with filter properties. It then marks the workspace current in
 * the list, shows its name in the action bar and closes the popup.
 */
package com.brinerio.ioisupport

import android.view.View
import android.widget.PopupWindow
import com.brinerio.ioisupport.dashboard.WorkSpaceListAdapter
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.asyncProperties

class FilterWorkSpaceItemClickListener(
    private val listener: FilterLayoutClickListener,
    private val adapter: WorkSpaceListAdapter,
    private val popupWindow: PopupWindow
) :
    WorkSpaceListAdapter.OnItemClickListener {
    override fun onItemClick(workSpace: ZCWorkSpace) {
        val asyncProperties =
            listener.fragment.viewModel.asyncProperties(FilterAsyncPropertiesConfigurer)
        listener.fragment.gridView.visibility = View.GONE
        listener.fragment.noAppsTextView.visibility = View.GONE
        // The apps filter id is set to 1 before the fetch starts.
        listener.fragment.viewModel.currentAppsFilterId = 1
        listener.fragment.viewModel.fetchApplicationListFromCacheIfAvailable(
            workSpace,
            asyncProperties
        )
        adapter.setCurrentWorkSpace(workSpace)
        // Rebinds every row, so the old and new current rows both redraw.
        adapter.notifyDataSetChanged()
        // Requires actionBarTitleTextView to be non-null.
        listener.fragment.actionBarTitleTextView!!.text = workSpace.name
        popupWindow.dismiss()
    }
}
