/*
 * Lists the app's enabled launcher shortcuts and lets each one be removed. Shortcuts are collected
 * once from ShortcutManager into a mutable list, and an anonymous adapter reads that list. A row's
 * remove icon updates the system, drops the row from the list and notifies the adapter, so the
 * list and the RecyclerView stay the same length. On devices below API level 25 only the empty
 * list is set up.
 */
package com.brinerio.ioisupport

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zoho.creator.ui.base.ZCFragment

/**
 * Lists the launcher shortcuts the app publishes, each with a remove icon. The shortcut whose id
 * is SHORTCUT_ACTION_KEY is shown selected.
 */
class ShortcutSettingsFragment : ZCFragment() {

    private var fragmentView: View? = null

    override fun reloadComponent() {

    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        zcFragmentListener?.setTitleInToolbar(getString(R.string.settings_label_shortcuts))
        return inflater.inflate(R.layout.recycler_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentView = view
        val recyclerView = view.findViewById<RecyclerView>(R.id.fragment_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // ShortcutManager exists from API 25 (N_MR1). On older devices the RecyclerView keeps a
        // layout manager but gets no adapter, so it stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return
        }
        val shortcutManager = requireContext().getSystemService(ShortcutManager::class.java)
        val selectedKey = arguments?.getString("SHORTCUT_ACTION_KEY")
        // A shortcut that is both dynamic and pinned appears in both lists. distinctBy keeps the
        // first copy, which is the dynamic one, so it is listed once. Disabled shortcuts are
        // dropped before that step.
        val shortcuts = (shortcutManager.dynamicShortcuts + shortcutManager.pinnedShortcuts).filter { it.isEnabled }.distinctBy { it.id }.toMutableList()
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // The count is read from the mutable list, so removals in the click handler shrink it.
            override fun getItemCount(): Int = shortcuts.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // The anonymous holder caches no child views, so onBindViewHolder looks each one
                // up with findViewById on every bind.
                return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.offline_setup_application_item_layout, parent, false)) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val shortcut: ShortcutInfo = shortcuts[position]
                holder.itemView.findViewById<TextView>(R.id.offline_setup_application_title_textview).text = shortcut.shortLabel
                // Only the shortcut whose id equals the SHORTCUT_ACTION_KEY argument gets the
                // "selected" subtitle. Every other row, and every row when the argument is
                // missing, gets an empty subtitle.
                holder.itemView.findViewById<TextView>(R.id.offline_setup_application_subtitle_textview).text =
                    if (shortcut.id == selectedKey) getString(R.string.settings_label_shortcut_selected) else ""
                holder.itemView.findViewById<TextView>(R.id.offline_setup_application_remove_icon).setOnClickListener {
                    // The shortcut is removed from the dynamic set and also disabled, which covers
                    // pinned copies, since removeDynamicShortcuts leaves those in place.
                    shortcutManager.removeDynamicShortcuts(listOf(shortcut.id))
                    shortcutManager.disableShortcuts(listOf(shortcut.id))
                    // The holder's current adapterPosition is used instead of the bound position,
                    // because earlier removals shift the rows below them.
                    shortcuts.removeAt(holder.adapterPosition)
                    notifyItemRemoved(holder.adapterPosition)
                }
            }
        }
    }
}
