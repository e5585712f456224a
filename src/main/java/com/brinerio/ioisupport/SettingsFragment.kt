/*
 * Shows three analytics switches and keeps them in step with CreatorJAnalyticsUtil. onCreateView
 * sets the toolbar title and inflates the layout. onViewCreated keeps the view for
 * getFragmentView, reads each setting for the signed-in user and then wires each switch to the
 * matching setter.
 */
package com.brinerio.ioisupport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat

import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCFragment

/**
 * The privacy settings: the analytics switches CreatorJAnalyticsUtil offers. Without an analytics
 * backend (isJAnalyticsExists() false) they are shown off and disabled, as the calls behind them
 * would fail.
 */
class SettingsFragment : ZCFragment() {

    /**
     * Holds the view from onViewCreated so that getFragmentView can return it. It is null until
     * the view has been created.
     */
    private var fragmentView: View? = null

    override fun reloadComponent() {

    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        zcFragmentListener?.setTitleInToolbar(getString(R.string.settings_label_privacy))
        return inflater.inflate(R.layout.fragment_settings_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentView = view
        val crashSwitch = view.findViewById<SwitchCompat>(R.id.settings_privacy_crash_reports_switch)
        val usageSwitch = view.findViewById<SwitchCompat>(R.id.settings_privacy_usage_stats_switch)
        val anonymousSwitch = view.findViewById<SwitchCompat>(R.id.settings_privacy_anonymous_tracking_switch)
        val isAvailable = CreatorJAnalyticsUtil.isJAnalyticsExists()
        // Every switch starts unchecked with its enabled state set, before the availability check
        // returns. Both paths therefore leave the switches in a known state.
        for (switch in listOf(crashSwitch, usageSwitch, anonymousSwitch)) {
            switch.isEnabled = isAvailable
            switch.isChecked = false
        }
        if (!isAvailable) {
            return
        }
        // The three setting queries take the user's first email address. With no current user or
        // no address, an empty string is passed instead.
        val email = ZOHOCreator.currentUser?.emailAddresses?.firstOrNull() ?: ""
        crashSwitch.isChecked = CreatorJAnalyticsUtil.isCrashReportingEnabled(email)
        usageSwitch.isChecked = CreatorJAnalyticsUtil.isUsageStatsEnabled(email)
        anonymousSwitch.isChecked = CreatorJAnalyticsUtil.isTrackingAnonymously(email)
        // Listeners are attached only after the stored values are written to isChecked. This keeps
        // that first setChecked from calling the enable methods back with the value just read.
        crashSwitch.setOnCheckedChangeListener { _, isChecked -> CreatorJAnalyticsUtil.enableCrashReporting(isChecked) }
        usageSwitch.setOnCheckedChangeListener { _, isChecked -> CreatorJAnalyticsUtil.sendUsageStats(requireActivity().application, isChecked) }
        anonymousSwitch.setOnCheckedChangeListener { _, isChecked -> CreatorJAnalyticsUtil.trackAnonymously(isChecked) }
    }
}
