/*
 * Opens the workspace switcher popup when the filter layout is clicked and hooks a selection
 * handler onto its list.
 */
package com.brinerio.ioisupport

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.ioisupport.dashboard.WorkSpaceListAdapter

class FilterLayoutClickListener(val fragment: CreatorDashboardFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Does nothing until the workspace list LiveData holds a value.
        fragment.viewModel.workSpaceListLiveData.value?.let {
            // The clicked view must be a RelativeLayout, or the cast throws.
            val popupWindow = fragment.getPopUpWindowForWorkSpaceSwitcher(
                v as RelativeLayout,
                it,
                fragment.viewModel.currentWorkSpace
            )
            val adapter =
                popupWindow.contentView.findViewById<RecyclerView>(R.id.spinner_recyclerview).adapter
                    as? WorkSpaceListAdapter
            // The handler is attached only if the adapter is a WorkSpaceListAdapter.
            adapter?.onItemClickListener = FilterWorkSpaceItemClickListener(this, adapter, popupWindow)
        }
    }
}
