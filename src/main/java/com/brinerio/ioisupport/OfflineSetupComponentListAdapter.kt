/*
 * Feeds a recycler list with the components of one application's sections for the offline setup
 * screen. The constructor and setItems flatten the sections into rows, a header row followed by
 * one row per component, and the view type picks the holder from that. Each component row's state
 * is looked up by the view model's unique key in the in-progress set and the unsupported map. The
 * setters replace these, and new values show on the next bind. Row clicks and stop-icon clicks go
 * back to the caller through OnItemClickListener.
 */
package com.brinerio.ioisupport

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.brinerio.ioisupport.viewmodel.OfflineSetupViewModel
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One header row per section, then its components. A component row shows, by its unique key,
 * progress with a stop icon while its download runs, "not supported" when it could not be stored,
 * or its last-synced time once stored.
 */
class OfflineSetupComponentListAdapter(
    private val activity: AppCompatActivity,
    zcApplication: ZCApplication,
    sectionList: List<OfflineSetupComponentListFragment.SearchableSectionList>,
    private var inProgressList: Set<String>?,
    private var unSupportedList: HashMap<String, OfflineSetupViewModel.UnSupportedComponentInfo>?,
    private val onItemClickListener: OnItemClickListener
) : AbstractBaseAdapter() {

    /**
     * Receives taps from component rows only; header rows set no listeners.
     */
    interface OnItemClickListener {
        fun onItemClick(zcSection: ZCSection, zcComponent: ZCComponent)
        fun onDeleteIconClicked(zcSection: ZCSection, zcComponent: ZCComponent)
    }

    /** A row is a section header when zcComponent is null. */
    private class Row(val zcSection: ZCSection, val zcComponent: ZCComponent?)

    private val layoutInflater = LayoutInflater.from(activity)
    /**
     * Twelve-hour clock with AM/PM in the device locale, for example 03:05 PM, handed to the
     * synced-time formatter.
     */
    private val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
    private var rows: List<Row> = emptyList()

    init {
        setItems(sectionList)
    }

    fun setItems(sectionList: List<OfflineSetupComponentListFragment.SearchableSectionList>) {
        // Section A with two components and section B with none give four rows: A, A's first
        // component, A's second component, B.
        rows = sectionList.flatMap { listOf(Row(it.section, null)) + it.components.map { comp -> Row(it.section, comp) } }
    }

    fun setOfflineInProgressList(list: Set<String>?) {
        inProgressList = list
    }

    fun setOfflineUnSupportedList(list: HashMap<String, OfflineSetupViewModel.UnSupportedComponentInfo>?) {
        unSupportedList = list
    }

    override fun getItemCount(): Int = rows.size

    /**
     * 2 marks a header and 1 a component, and onCreateViewHolder must branch on the same values.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position].zcComponent == null) 2 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
        return if (viewType == 2) {
            HeaderHolder(layoutInflater.inflate(R.layout.offline_setup_section_header_layout, parent, false))
        } else {
            ComponentHolder(layoutInflater.inflate(R.layout.offline_setup_component_item_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: CustomBaseViewHolder, position: Int) {
        val row = rows[position]
        if (holder is HeaderHolder) {
            holder.nameTextView.text = row.zcSection.sectionName
            return
        }
        holder as ComponentHolder
        // Non-null here because header rows, the only rows without a component, returned above.
        val component = row.zcComponent!!
        val key = OfflineSetupViewModel.getUniqueKeyForComponent(component)
        holder.nameTextView.text = component.componentName
        val isInProgress = inProgressList?.contains(key) == true
        // Both visibilities are set on every bind, since recycled holders keep the previous row's
        // state.
        holder.progressBar.visibility = if (isInProgress) View.VISIBLE else View.GONE
        holder.stopIcon.visibility = if (isInProgress) View.VISIBLE else View.GONE
        // In-progress wins over unsupported, which wins over the stored time; a component in none
        // of these shows an empty status.
        holder.statusTextView.text = when {
            isInProgress -> activity.getString(R.string.offlinesetup_sync_message)
            unSupportedList?.containsKey(key) == true -> activity.getString(R.string.offlinesetup_label_notsupported)
            component.isStoredInOffline -> OfflineSyncingUtil.getFormattedTimeForSyncedTime(activity, timeFormat, Date(component.lastSyncedTime))
            else -> ""
        }
        // Listeners are set again on every bind, so a recycled holder never acts on an earlier
        // component.
        holder.itemView.setOnClickListener { onItemClickListener.onItemClick(row.zcSection, component) }
        holder.stopIcon.setOnClickListener { onItemClickListener.onDeleteIconClicked(row.zcSection, component) }
    }

    private class HeaderHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.offline_setup_section_name_textview)
    }

    private class ComponentHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.offline_setup_component_name_textview)
        val statusTextView: TextView = itemView.findViewById(R.id.offline_setup_component_status_textview)
        val progressBar: ProgressBar = itemView.findViewById(R.id.offline_setup_component_progressbar)
        val stopIcon: TextView = itemView.findViewById(R.id.offline_setup_component_stop_icon)
    }
}
