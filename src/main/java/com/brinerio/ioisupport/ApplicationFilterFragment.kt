/*
 * Shows a picker of application filters inside a host activity and returns the user's choice to
 * it. onCreateView reads the fixed filter ids, the optional workspace names and the current
 * selection from the fragment arguments, then hands them to FilterFragmentListAdapter. The adapter
 * lists the fixed filters first, then a header row and one row per workspace, and marks the
 * selected row with a tick icon. Tapping a row puts the chosen filter id and workspace name into
 * the activity's result intent and finishes the activity, so the choice travels back under the
 * same keys the arguments used.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

class ApplicationFilterFragment : ZCFragment() {
    private lateinit var mActivity: ZCBaseActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast assumes the host is a ZCBaseActivity; the stored activity later supplies the
        // inflater, toolbar, strings and the result target.
        mActivity = activity as ZCBaseActivity
    }

    override fun getFragmentView(): View? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = mActivity.layoutInflater.inflate(R.layout.fragment_application_filter_layout, null)

        // The toolbar belongs to the host activity, not to this fragment's layout, so its title is
        // changed only when the activity has that toolbar.
        val toolBar: Toolbar? = mActivity.findViewById(R.id.activityToolBar)
        toolBar?.apply {
            val actionBarTitle = findViewById<ZCCustomTextView>(R.id.actionBarTitle)
            actionBarTitle.text = mActivity.resources.getString(R.string.approval_message_filterby)
        }

        // Missing arguments fall back to filter 1 selected and a list holding only filter 1, so
        // the adapter always has at least one row.
        val selectedOption = arguments?.getInt("Selected_Option", 1) ?: 1
        // A null workspace name means no workspace row is ticked unless a workspace is selected
        // with id 5.
        val selectedWorkspaceName = arguments?.getString("Selected_Workspace_Name", null)
        val defaultFilterList = arguments?.getIntegerArrayList("Available_Filters") ?: arrayListOf(1)
        // A null or empty workspace list removes the header and all workspace rows, because
        // getItemCount counts only the fixed filters in that case.
        val workSpaceList = arguments?.getStringArrayList("WorkspaceNameList")

        val recyclerView = view.findViewById<CustomRecyclerView>(R.id.application_filter_recycler_view).apply {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        }

        val adapter = FilterFragmentListAdapter(mActivity, defaultFilterList, workSpaceList)
        // The selection must be set before the adapter is attached so the first bind already shows
        // the tick on the right row.
        adapter.setSelectedOption(selectedOption, selectedWorkspaceName)
        recyclerView.adapter = adapter

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun reloadComponent() {

    }

    /**
     * Lays out rows as fixed filters, then one header, then workspaces; e.g. filters [1,2,3] and
     * workspaces ["A","B"] give 6 rows: positions 0 to 2 are filters, 3 is the header, 4 is "A"
     * and 5 is "B".
     */
    private class FilterFragmentListAdapter(private val activity: ZCBaseActivity, private val defaultFilters: List<Int>, private val workSpaceNameList: List<String>?) :
            AbstractBaseAdapter() {
        private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
        /**
         * Starts at -1, which matches no row, so nothing is ticked until setSelectedOption runs.
         */
        private var selectedFilterId = -1
        private var selectedWorkSpaceName: String? = null
        /**
         * A single tick drawable is built once and reused on every selected row.
         */
        private val tickIconDrawable: FontIconDrawable = FontIconDrawable(activity,
                activity.resources.getString(R.string.icon_checkbox_tick), 15,
                ContextCompat.getColor(activity, R.color.default_creator_theme_color))

        override fun getItemViewType(position: Int): Int {
            // Only the position just after the last fixed filter is the header (type 2); in the
            // example, only position 3.
            return if (position == defaultFilters.size) 2 else 1
        }

        fun setSelectedOption(selectedFilterId: Int, selectedWorkSpaceName: String?) {
            this.selectedFilterId = selectedFilterId
            this.selectedWorkSpaceName = selectedWorkSpaceName
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
            return if (viewType == 2) {
                val view = layoutInflater.inflate(R.layout.application_filter_header_layout, parent, false)
                val headerItemHolder = HeaderItemHolder(view)
                headerItemHolder.headerTextView = view.findViewById(R.id.application_filter_header_item_textView)
                headerItemHolder
            } else {
                val view = layoutInflater.inflate(R.layout.application_filter_item_layout, parent, false)
                val holder = NormalItemHolder(view)
                holder.textView = view.findViewById(R.id.application_filter_item_textView)
                holder
            }
        }

        override fun onBindViewHolder(holder: CustomBaseViewHolder, position: Int) {
            if (holder is NormalItemHolder) {
                // Rows past the fixed filters keep 5 as their filter id, so every workspace row
                // reports filter 5 together with its name.
                var filterId = 5
                var workSpaceName: String? = null
                if (position < defaultFilters.size) {
                    filterId = defaultFilters[position]
                    // Ids other than 1 to 4 get an empty label but still take part in selection
                    // and clicks.
                    when (filterId) {
                        1 ->
                            //all my applications
                            holder.textView.text = activity.getString(R.string.creatordashboard_label_allmyapplications)
                        2 ->
                            //owned by me
                            holder.textView.text = activity.getString(R.string.creatordashboard_label_ownedbyme)
                        3 ->
                            //shared with me
                            holder.textView.text = activity.getString(R.string.creatordashboard_label_sharedwithme)
                        4 ->
                            //shared with my groups
                            holder.textView.text = activity.getString(R.string.creatordashboard_label_sharedwithmygroupes)
                        else -> holder.textView.text = ""
                    }
                    if (selectedFilterId == filterId) {
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, tickIconDrawable, null)
                    } else {
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                } else {
                    // Skips the fixed filters and the header; position 4 in the example gives
                    // index 4 - 3 - 1 = 0, which is "A".
                    workSpaceName = workSpaceNameList!![position - defaultFilters.size - 1]
                    holder.textView.text = workSpaceName
                    // A workspace row is ticked only when filter 5 is selected and its name equals
                    // the stored workspace name.
                    if (selectedFilterId == 5 && (selectedWorkSpaceName == workSpaceName)) {
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, tickIconDrawable, null)
                    } else {
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                }

                // Copies this row's final id and name into vals so the click listener returns
                // exactly this row's values.
                val rowFilterId = filterId
                val rowWorkSpaceName = workSpaceName

                holder.itemView.setOnClickListener {
                    // Updates the adapter's selection and then returns it to the caller; setResult
                    // finishes the activity, so the list is not redrawn.
                    setSelectedOption(rowFilterId, rowWorkSpaceName)
                    setResult(rowFilterId, rowWorkSpaceName)
                }
            } else if (holder is HeaderItemHolder) {
                holder.headerTextView.text = activity.getString(R.string.creatordashboard_label_workspaces)
            }
        }

        override fun getItemCount(): Int {
            return if (workSpaceNameList == null || workSpaceNameList.isEmpty()) {
                defaultFilters.size
            } else {
                (defaultFilters.size + 1 + workSpaceNameList.size)
            }
        }

        /**
         * Uses the same keys that onCreateView reads, so the caller can pass the returned extras
         * back as arguments the next time it opens the picker.
         */
        private fun setResult(operationId: Int, workSpaceName: String?) {
            val intent = Intent()
            intent.putExtra("Selected_Option", operationId)
            intent.putExtra("Selected_Workspace_Name", workSpaceName)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        private class HeaderItemHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
            lateinit var headerTextView: ZCCustomTextView
        }

        private class NormalItemHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
            lateinit var textView: ZCCustomTextView
        }
    }
}
