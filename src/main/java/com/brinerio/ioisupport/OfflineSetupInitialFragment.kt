/*
 * Shows the first offline setup screen, built on an activity-scoped OfflineSetupViewModel.
 * onViewCreated wires the auto-sync switch, the search box and two observers, then asks the view
 * model for the application list if it has none. Every trigger, whether a text change or a change
 * in either observed list, ends in showApplications. That method filters the applications,
 * interleaves each with its stored components as rows, and swaps in a new adapter. Rows either
 * open the component list fragment on the back stack or ask the view model to remove a component.
 */
package com.brinerio.ioisupport

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinerio.ioisupport.viewmodel.OfflineSetupViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties

/**
 * The offline setup's first screen: the auto-sync switch and the applications, searchable by name
 * or owner, each followed by its components already stored offline (each removable). Tapping an
 * application opens its component list.
 */
class OfflineSetupInitialFragment : ZCFragment() {

    private lateinit var viewModel: OfflineSetupViewModel
    private var fragmentView: View? = null
    private var mActivityListener: OfflineSyncingFragmentListener? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyTextView: TextView

    /** A row is an application when zcComponent is null, else one of its stored components. */
    private class Row(val zcApp: ZCApplication, val zcComponent: ZCComponent?)

    fun setMActivityListener(listener: OfflineSyncingFragmentListener) {
        mActivityListener = listener
    }

    override fun reloadComponent() {

    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the lists and search text outlive this fragment's view being
        // recreated.
        viewModel = ViewModelProviders.of(requireActivity()).get(OfflineSetupViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        zcFragmentListener?.setTitleInToolbar(getString(R.string.creatordashboard_settings_label_offlinesetup))
        return inflater.inflate(R.layout.layout_for_offline_setup_initial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentView = view
        recyclerView = view.findViewById(R.id.offline_setup_applications_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        emptyTextView = view.findViewById(R.id.offline_setup_applications_empty_textview)

        val autoSyncSwitch = view.findViewById<SwitchCompat>(R.id.offline_setup_autosync_switch)
        // The checked state is set before the listener is attached, so restoring it does not
        // toggle auto-sync.
        autoSyncSwitch.isChecked = OfflineSyncingUtil.isAutoSyncEnabledByUser(requireContext())
        autoSyncSwitch.setOnCheckedChangeListener { _, isChecked ->
            val context = requireContext()
            OfflineSyncingUtil.enableDisableAutoSync(context, isChecked)
            // Turning off also removes the scheduled work; turning on schedules it only when the
            // view model holds offline applications.
            if (!isChecked) {
                OfflineSyncingUtil.removeSyncTaskInWorkManager(context)
            } else if (!viewModel.offlineApplicationList.value.isNullOrEmpty()) {
                OfflineSyncingUtil.scheduleAutoSyncIfEnabledByUser(context, true)
            }
        }

        val searchEditText = view.findViewById<EditText>(R.id.offline_setup_search_edittext)
        // The text is restored before the watcher is added, so restoring it does not trigger a
        // rebuild from the watcher.
        searchEditText.setText(viewModel.appListSearchString)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showApplications(s.toString())
            }
        })

        viewModel.applicationList.observe(viewLifecycleOwner) { showApplications(viewModel.appListSearchString) }
        viewModel.offlineApplicationList.observe(viewLifecycleOwner) { showApplications(viewModel.appListSearchString) }
        // Fetches only when no data is loaded yet; the retry reruns the fetch with the same
        // progress and network-error views.
        if (viewModel.applicationList.value?.data == null) {
            viewModel.fetchApplicationList(asyncProperties(viewModel, {
                this.progressbarId = R.id.relativelayout_progressbar
                this.networkErrorId = R.id.networkerrorlayout
                this.retryFun = { viewModel.fetchApplicationList(this) }
            }))
        }
    }

    private fun showApplications(searchString: String) {
        // A null result from the search leaves the current adapter in place.
        val appList = viewModel.searchAndGetApplicationList(searchString, viewModel.applicationList.value?.data) ?: return
        val rows = ArrayList<Row>()
        for (app in appList) {
            rows.add(Row(app, null))
            // Owner and link name are required to find the offline copy; an application with
            // nothing stored adds only its own row.
            val offlineApp = viewModel.getOfflineApplicationObj(app.appOwner!!, app.appLinkName!!)
            // An application with three offline components, two of them stored, yields three rows:
            // itself and the two stored components.
            offlineApp?.offlineComponentList?.filter { it.isStoredInOffline }?.forEach { rows.add(Row(app, it)) }
        }
        emptyTextView.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is made on each call, so every filter or data change rebuilds the whole
        // list.
        recyclerView.adapter = ApplicationAdapter(rows)
    }

    private fun openComponentList(zcApp: ZCApplication) {
        val fragment = OfflineSetupComponentListFragment()
        fragment.arguments = Bundle().apply { putParcelable("ZC_APPLICATION", zcApp) }
        // Added to the back stack so Back returns to this screen; the application travels under
        // ZC_APPLICATION.
        parentFragmentManager.beginTransaction().replace(R.id.fragment_place, fragment).addToBackStack(null).commit()
    }

    private inner class ApplicationAdapter(private val rows: List<Row>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.offline_setup_application_item_layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val titleTextView = holder.itemView.findViewById<TextView>(R.id.offline_setup_application_title_textview)
            val subTitleTextView = holder.itemView.findViewById<TextView>(R.id.offline_setup_application_subtitle_textview)
            val removeIcon = holder.itemView.findViewById<TextView>(R.id.offline_setup_application_remove_icon)
            val component = row.zcComponent
            // Each bind sets visibility and both click listeners for the row's kind, since holders
            // are reused between application rows and component rows.
            if (component == null) {
                titleTextView.text = row.zcApp.appName
                subTitleTextView.text = row.zcApp.appOwner
                removeIcon.visibility = View.GONE
                holder.itemView.setOnClickListener { openComponentList(row.zcApp) }
            } else {
                // Four spaces indent a component under its application.
                titleTextView.text = "    " + component.componentName
                subTitleTextView.text = getString(R.string.offlinesetup_label_storedoffline)
                removeIcon.visibility = View.VISIBLE
                // Removal goes through the view model; the list rebuilds when one of its observed
                // lists changes.
                removeIcon.setOnClickListener { viewModel.removeFromOffline(row.zcApp, component) }
                // Clears any application click left by an earlier bind of this holder.
                holder.itemView.setOnClickListener(null)
            }
        }
    }
}
