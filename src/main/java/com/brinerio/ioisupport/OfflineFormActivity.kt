/*
 * Reads the component from the intent and finishes at once when it is missing. Otherwise it fills
 * an ArrayAdapter from the records DB's offline or failed entries. The entries list is the
 * adapter's backing store, so loadEntries refills it in place and then notifies the adapter. A
 * swipe delete removes an entry by position and reloads, and the empty view appears once no
 * entries are left.
 */
package com.brinerio.ioisupport

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Lists the offline entries (or, with ISFAILEDENTRIES, the failed entries) that the records DB holds
 * for the component given in ZCCOMPONENT.
 */
class OfflineFormActivity : ZCBaseActivity() {

    private lateinit var zcComponent: ZCComponent
    private var isFailedEntries = false
    private val entries = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = intent.getParcelableExtra<ZCComponent>("ZCCOMPONENT")
        // Checked before setContentView, so no layout is built for a missing component.
        if (component == null) {
            finish()
            return
        }
        zcComponent = component
        isFailedEntries = intent.getBooleanExtra("ISFAILEDENTRIES", false)
        setContentView(R.layout.offline_form_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, component.componentName)
        toolbar.findViewById<View>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries)
        val listView = findViewById<ListView>(R.id.offlineEntriesListView)
        listView.adapter = adapter
        listView.emptyView = findViewById(R.id.noOfflineEntriesTextView)
        loadEntries()
    }

    private fun loadEntries() {
        entries.clear()
        // Without a DB helper the list stays empty and the empty view shows.
        ZOHOCreator.getRecordDBHelper()?.let { entries.addAll(it.getOfflineEntries(zcComponent, isFailedEntries)) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Deletes the entry shown at the position; opened from a component's banner, the screen closes
     * with its last entry.
     */
    fun deleteRecordEntryOnSwipe(position: Int) {
        // Positions outside the current list do nothing.
        if (position < 0 || position >= entries.size) return
        // The position is an index into the DB's list. It matches the adapter's row because
        // entries is reloaded after every change.
        ZOHOCreator.getRecordDBHelper()?.deleteOfflineEntry(zcComponent, isFailedEntries, position)
        loadEntries()
        // FROM_COMPONENT_ACTIVITY decides whether the now-empty screen closes or stays open
        // showing its empty view.
        if (entries.isEmpty() && intent.getBooleanExtra("FROM_COMPONENT_ACTIVITY", false)) {
            finish()
        }
    }

    /**
     * Mode changes are ignored, and the list reflects only the DB.
     */
    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isFromAttachedToWindow: Boolean) {
    }
}
