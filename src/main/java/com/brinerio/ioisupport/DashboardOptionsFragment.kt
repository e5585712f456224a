/*
 * Picks a screen code from the arguments and titles the host's action bar. It then launches a
 * main-thread coroutine that loads the rows on the IO dispatcher through loadRows. Each Row
 * carries a title, an optional subtitle and a click lambda, and RowAdapter binds them into the
 * offline-setup item layout with its remove icon hidden. A coroutine scope is created for each
 * view and cancelled in onDestroyView.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.github.orangegangsters.lollipin.lib.managers.AppLock
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One dashboard option screen, chosen by LOAD_SCREEN: 100 recently visited components, 101
 * components with offline or failed entries, 102 notifications, 103 gallery applications to
 * install, 104 favourite applications, 105 settings. Rows are computed off the main thread; a tap
 * opens what the row names.
 */
class DashboardOptionsFragment : ZCFragment() {

    /**
     * Rows are immutable, and each click lambda captures what loadRows looked up, so a tap uses
     * that snapshot rather than reloading.
     */
    private class Row(val title: String, val subTitle: String?, val onClick: () -> Unit)

    private var fragmentView: View? = null
    /**
     * Recreated in each onViewCreated and cancelled in onDestroyView; null until the first view
     * exists.
     */
    private var scope: CoroutineScope? = null

    override fun reloadComponent() {

    }

    /**
     * Returns the view saved in onViewCreated, or null before it.
     */
    override fun getFragmentView(): View? {
        return fragmentView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentView = view
        // Missing arguments or a missing key fall back to 105. Any code outside 100 to 104 also
        // ends up on the settings screen, both in the title and in loadRows.
        val screen = arguments?.getInt("LOAD_SCREEN", 105) ?: 105
        activity?.findViewById<TextView>(R.id.actionBarTitle)?.text = getString(when (screen) {
            100 -> R.string.dashboardoptions_label_recentlyvisited
            101 -> R.string.applicationlist_label_offlineentries
            102 -> R.string.dashboardoptions_label_notifications
            103 -> R.string.dashboardoptions_label_gallery
            104 -> R.string.dashboardoptions_label_favourites
            else -> R.string.dashboardoptions_label_settings
        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.dashboard_options_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val emptyTextView = view.findViewById<TextView>(R.id.dashboard_options_empty_textview)
        // In any other host, as? yields null and nothing happens.
        if (screen == 102) {
            (activity as? ZohoCreatorDashBoardActivity)?.setNotificationAccessed(true)
        }
        val newScope = CoroutineScope(Dispatchers.Main)
        scope = newScope
        // The coroutine runs on Dispatchers.Main, so every view update after withContext happens
        // on the UI thread.
        newScope.launch {
            val rows = try {
                withContext(Dispatchers.IO) { loadRows(screen) }
            } catch (e: Exception) {
                emptyTextView.text = e.message
                emptyTextView.visibility = View.VISIBLE
                return@launch
            }
            // The empty view doubles as the no-results label and is shown only for an empty row
            // list.
            emptyTextView.text = getString(R.string.zc_message_no_results_found)
            emptyTextView.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            recyclerView.adapter = RowAdapter(rows)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here keeps a load that finishes later from setting an adapter on the
        // destroyed view.
        scope?.cancel()
    }

    /**
     * Runs off the main thread; the rows' taps run on it.
     */
    private fun loadRows(screen: Int): List<Row> {
        // The application context is used for the stored list of recently accessed components.
        val context = requireContext().applicationContext
        return when (screen) {
            100 -> {
                // The application list is fetched once per load. Each row's tap searches this copy
                // by owner and link name, and a component whose application is not in it does
                // nothing when tapped.
                val appList = ZOHOCreator.getApplicationList(true)
                MobileUtil.getAccessedComponents(context).map { component ->
                    Row(component.componentName, component.appLinkName) {
                        appList.firstOrNull { it.appOwner == component.appOwner && it.appLinkName == component.appLinkName }
                            ?.let { openApplication(it) }
                    }
                }
            }
            // The network state is read twice: here for the query, and again at tap time for
            // ISFAILEDENTRIES. The two readings can differ if connectivity changes in between.
            101 -> ZOHOCreator.getRecordDBHelper()!!.getComponentsWithOfflineEntries(ZCBaseUtil.isNetworkAvailable(requireContext())).map { component ->
                Row(component.componentName, component.appLinkName) {
                    val intent = Intent(requireContext(), OfflineFormActivity::class.java)
                    intent.putExtra("ZCCOMPONENT", component)
                    intent.putExtra("ISFAILEDENTRIES", ZCBaseUtil.isNetworkAvailable(requireContext()))
                    startActivity(intent)
                }
            }
            // The push service stores each notification's rfid; the server tells the record behind it.
            102 -> ZOHOCreator.getRecordDBHelper()!!.getNotificationList().map { notification ->
                val recordInfo = try {
                    // Makes one server call per notification, in sequence. A failure for one
                    // notification only drops its record details, and its row falls back to the
                    // rfID as title with no subtitle.
                    ZOHOCreator.getRecordInfoFromRefId(notification.rfID!!, notification.appOwnerName)
                } catch (e: Exception) {
                    null
                }
                Row(recordInfo?.appDisplayName ?: notification.rfID!!, recordInfo?.compLinkName) {
                    // The click key joins rfID and owner with a comma, e.g. rfID 42 and owner
                    // owner1 give "42,owner1". Without record details, Kotlin string concatenation
                    // makes it end in "null".
                    startActivity(ZCreatorApplication.delegate.getOnClickIntent(
                        notification.rfID + "," + recordInfo?.appOwnerName, notification, recordInfo))
                }
            }
            // A tap hands the gallery application back as TO_INSTALL_APP and closes the host. The
            // result only reaches a caller that started the host for a result.
            103 -> ZOHOCreator.getGalleryApplications().map { galleryApp ->
                Row(galleryApp.appName ?: "", null) {
                    requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("TO_INSTALL_APP", galleryApp))
                    requireActivity().finish()
                }
            }
            // The owner is the subtitle, so two favourites with the same name can still be told
            // apart.
            104 -> ZOHOCreator.getFavouriteApplications().map { app ->
                Row(app.appName ?: "", app.appOwner) { openApplication(app) }
            }
            else -> getSettingsRows()
        }
    }

    private fun getSettingsRows(): List<Row> {
        val rows = ArrayList<Row>()
        // Each plain entry opens SettingsActivity with a string LOAD_SCREEN key.
        // IS_DASHBOARD_THEME is read from the host at tap time, not when the row is built.
        fun settingsRow(titleId: Int, loadScreen: String) = Row(getString(titleId), null) {
            val intent = Intent(requireContext(), SettingsActivity::class.java)
            intent.putExtra("LOAD_SCREEN", loadScreen)
            intent.putExtra("IS_DASHBOARD_THEME", activity is ZohoCreatorDashBoardActivity)
            startActivity(intent)
        }
        rows.add(settingsRow(R.string.creatordashboard_settings_label_offlinesetup, "settings_offline_setup"))
        rows.add(settingsRow(R.string.creatordashboard_settings_label_defaultworkspace, "settings_default_workspace"))
        rows.add(settingsRow(R.string.settings_label_shortcuts, "settings_shortcuts_default"))
        rows.add(settingsRow(R.string.settings_label_privacy, "settings_privacy"))
        // The PIN lock is on while its passcode is stored, as AppLifecycleTracker checks it.
        if (PreferenceManager.getDefaultSharedPreferences(requireContext()).contains("PASSCODE")) {
            rows.add(Row(getString(R.string.settings_label_passcode_off), null) {
                // recreate() rebuilds the view, and onViewCreated then reloads the rows, which
                // reads the PASSCODE preference again to choose the toggle row.
                LockManager.getInstance().appLock.setPasscode(null)
                requireActivity().recreate()
            })
        } else {
            rows.add(Row(getString(R.string.settings_label_passcode_on), null) {
                // Turning the lock on goes through the PIN screen in ENABLE_PINLOCK mode.
                val intent = Intent(requireContext(), CustomPinActivity::class.java)
                intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK)
                startActivity(intent)
            })
        }
        rows.add(Row(getString(R.string.settings_label_signout), null) { MobileUtil.signOut(requireActivity(), false) })
        return rows
    }

    private fun openApplication(zcApplication: ZCApplication) {
        // The application is set in the SDK and also sent as the ZCAPPLICATION extra, as
        // openLinkedScreen in DeepLinkingUtil does.
        ZOHOCreator.setCurrentApplication(zcApplication)
        val intent = Intent(requireContext(), ApplicationDashboardActivityKt::class.java)
        intent.putExtra("ZCAPPLICATION", zcApplication)
        intent.putExtra("ISFROMDASHBOARD", true)
        startActivity(intent)
    }

    private class RowAdapter(private val rows: List<Row>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // An anonymous holder is enough because each bind looks the views up by id.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.offline_setup_application_item_layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            holder.itemView.findViewById<TextView>(R.id.offline_setup_application_title_textview).text = row.title
            holder.itemView.findViewById<TextView>(R.id.offline_setup_application_subtitle_textview).text = row.subTitle ?: ""
            // Hidden on every bind, so a recycled view never shows the remove icon.
            holder.itemView.findViewById<View>(R.id.offline_setup_application_remove_icon).visibility = View.GONE
            // Replacing the listener on each bind keeps a recycled view from firing a previous
            // row's action.
            holder.itemView.setOnClickListener { row.onClick() }
        }
    }
}
