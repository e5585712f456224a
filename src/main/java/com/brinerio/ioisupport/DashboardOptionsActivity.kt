/*
 * Sets up a themed toolbar whose back area goes through onBackPressed. On first creation it places
 * either ApplicationFilterFragment or DashboardOptionsFragment in the single fragment slot. Back
 * presses are offered to that fragment first. The companion builds an intent for SettingsActivity,
 * not for this activity.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment

/**
 * Hosts one dashboard option screen (LOAD_SCREEN 100 to 105) in DashboardOptionsFragment, or the
 * application filter when LOAD_APPLICATION_FILTER_SCREEN is true. The intent's extras are the
 * fragment's arguments.
 */
class DashboardOptionsActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_options)
        ZCBaseUtil.setTitleBarFromTheme(this, findViewById<Toolbar>(R.id.activityToolBar), 1, "")
        findViewById<android.view.View>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        // After a recreation the fragment manager restores the fragment already in the slot, so
        // replacing it here would discard that fragment and its state.
        if (savedInstanceState != null) {
            return
        }
        val fragment: Fragment = if (intent.getBooleanExtra("LOAD_APPLICATION_FILTER_SCREEN", false)) {
            ApplicationFilterFragment()
        } else {
            DashboardOptionsFragment()
        }
        // Every extra, including LOAD_SCREEN, passes straight through as the fragment's arguments.
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(R.id.dashboard_options_fragment_place, fragment).commit()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.dashboard_options_fragment_place)
        // A ZCFragment that returns true from interceptBackPressed has consumed the press, and the
        // activity stays.
        if (fragment is ZCFragment && fragment.interceptBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * The offline setup screen, opened from the auto-sync notification.
         */
        @JvmStatic
        fun getIntentForOffline(context: Context): Intent {
            // Here LOAD_SCREEN is a string key read by SettingsActivity, unlike the integer codes
            // DashboardOptionsFragment reads.
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra("LOAD_SCREEN", "settings_offline_setup")
            return intent
        }
    }
}
