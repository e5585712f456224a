/*
 * Picks one settings screen from the launching intent's "LOAD_SCREEN" extra, applies either the
 * dashboard theme or the app theme, and hosts the chosen fragment in fragment_place, passing the
 * screen key as its argument. Only the offline-setup screen creates an OfflineSetupViewModel and
 * registers with the syncing-service helper, whose callbacks then feed job starts, completions and
 * cancellations into that view model. Every attached fragment gets the activity as its listener,
 * and back presses go first to a ZCFragment's interceptBackPressed before default handling.
 */
package com.brinerio.ioisupport

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.brinerio.ioisupport.dashboard.DefaultWorkSpaceChooserFragment
import com.brinerio.ioisupport.viewmodel.DashboardOptionViewModel
import com.brinerio.ioisupport.viewmodel.OfflineSetupViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.ZCFragmentListener

/**
 * This activity is for showing fragment based settings screens
 * or with intent to load any settings option screen
 */
class SettingsActivity : ZCBaseActivity(), OfflineSyncingFragmentListener, ZCFragmentListener, OfflineServiceClientCallback {

    private var mToolbar: Toolbar? = null
    private lateinit var screenType: String
    private var isDashBoardTheme: Boolean = false
    private var offlineViewModel: OfflineSetupViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing intent, missing extras or missing key all fall back to "settings_privacy",
        // which the when below sends to SettingsFragment through its else branch.
        screenType = if(intent  != null){
            intent.extras?.getString("LOAD_SCREEN", "settings_privacy") ?: "settings_privacy"
        }else{
            "settings_privacy"
        }

        isDashBoardTheme = intent?.extras?.getBoolean("IS_DASHBOARD_THEME") ?: false
        // When "FROM_COMPONENTS" is present it overrides IS_DASHBOARD_THEME: true gives the app
        // theme, false gives the dashboard theme.
        if(intent != null && intent.hasExtra("FROM_COMPONENTS")) {
            isDashBoardTheme = (!(intent?.extras?.getBoolean("FROM_COMPONENTS") ?: false))
        }
        var shortCutActionKey : String? = intent?.extras?.getString("SHORTCUT_ACTION_KEY")

        // setTheme runs before setContentView so that the inflated layout uses the chosen style.
        if (isDashBoardTheme) {
            setTheme(R.style.ZohoCreatorDashboardActivityTheme)
            super.setIsActivityCanChangeToOfflineMode(false)
            if (!ZCTheme.isDashBoardTheme()) {
                MobileUtil.setZCThemeForDashboardTheme()
            }
        } else {
            // Leaving dashboard mode resets the global ZCTheme layout type to 1 before the app
            // theme colors are applied.
            if (ZCTheme.isDashBoardTheme()) {
                ZCTheme.setLayoutType(1)
            }
            ZCBaseUtil.setTheme(MobileUtil.getThemeColorType(), this)
        }

        setContentView(R.layout.activity_settings)

        val bundle = Bundle()
        bundle.putString("LOAD_SCREEN", screenType)
        // Only the offline-setup and default-workspace branches find and show the toolbar; in the
        // others mToolbar stays null, so setTitleInToolbar does nothing.
        val fragment = when (screenType) {
            "settings_offline_setup" -> {
                mToolbar = findViewById(R.id.activityToolbar)
                mToolbar!!.visibility = View.VISIBLE
                // offlineViewModel is assigned only here, and the job callbacks below use ?. so
                // they do nothing on other screens.
                offlineViewModel = ViewModelProviders.of(this).get(OfflineSetupViewModel::class.java)
                val toolBarText = resources.getString(R.string.creatordashboard_settings_label_offlinesetup)
                configureToolbar(mToolbar!!, toolBarText)
                // Registration happens only on this screen, but onDestroy unregisters on every
                // screen.
                OfflineComponentSyncingServiceApplicationBindingHelper.registerCallback(this)
                OfflineSetupInitialFragment()
            }
            "settings_default_workspace" -> {
                mToolbar = findViewById(R.id.activityToolbar)
                mToolbar!!.visibility = View.VISIBLE
                // The returned instance is not kept; the call only creates the activity-scoped
                // view model.
                ViewModelProviders.of(this).get(DashboardOptionViewModel::class.java)
                ZCBaseUtil.setTitleBarFromTheme(this, mToolbar, 4, resources.getString(R.string.creatordashboard_settings_label_defaultworkspace))
                setSupportActionBar(mToolbar)
                setListenerForToolbarButtons(mToolbar)
                DefaultWorkSpaceChooserFragment()
            }
            "settings_shortcuts_default",
            "settings_shortcuts_actionmapping" -> {
                bundle.putString("SHORTCUT_ACTION_KEY", shortCutActionKey)
                ShortcutSettingsFragment()
            }
            else -> {
                SettingsFragment()
            }
        }
        // Every fragment receives LOAD_SCREEN; the shortcut screens also get SHORTCUT_ACTION_KEY,
        // which may be null.
        fragment.arguments = bundle
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_place, fragment)
        ft.commit()
    }

    /**
     * Uses title-bar style 1, unlike the style 4 used by the default-workspace screen.
     */
    private fun configureToolbar(toolbar: Toolbar, toolbarTitle: String) {
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, toolbarTitle)
        setListenerForToolbarButtons(toolbar)
        setSupportActionBar(toolbar)
    }

    private fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if (toolbar != null) {
            // The back/cancel area goes through onBackPressed so the current fragment can
            // intercept it.
            toolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout).setOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_place)
        if (fragment is ZCFragment) {
            // A true result means the fragment consumed the press and the activity stays open.
            val isBackPressHandled = fragment.interceptBackPressed()
            if (isBackPressHandled) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineComponentSyncingServiceApplicationBindingHelper.unRegisterCallback(this)
    }

    /**
     * Runs for each fragment attached, so listeners are wired for any fragment placed in this
     * activity, not only the one created in onCreate.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is ZCFragment) {
            fragment.zcFragmentListener = this
        }
        if (fragment is OfflineSetupInitialFragment) {
            fragment.setMActivityListener(this)
        } else if (fragment is OfflineSetupComponentListFragment) {
            fragment.mActivityListener = this
        }
    }

    override fun setTitleInToolbar(titleText: String) {
        mToolbar?.let { it.findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = titleText }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, refreshComponentStatus: Boolean) {

    }

    override fun stopDownload(zcApplication: ZCApplication, zcComponent: ZCComponent) {
        // Owner and link name are force-unwrapped, so a ZCApplication missing either throws here.
        OfflineComponentSyncingServiceApplicationBindingHelper.stopJob(zcApplication.appOwner!!, zcApplication.appLinkName!!, zcComponent.componentLinkName)
    }

    override fun onInitializedFromDB() {
        // Once the helper has loaded its jobs from the database, all of them are added to the view
        // model's in-progress list.
        offlineViewModel?.addToInProgressList(OfflineComponentSyncingServiceApplicationBindingHelper.getAllJobs())
    }

    override fun onJobFinished(zcApp: ZCApplication, zcComp: ZCComponent, e: Exception?) {
        // The optional exception is forwarded unchanged; owner, link name and component type are
        // force-unwrapped.
        offlineViewModel?.markAsCompleted(zcApp.appOwner!!, zcApp.appLinkName!!, zcComp.componentLinkName, zcComp.componentName, zcComp.type!!, e)
    }

    override fun onJobCancelled(zcApp: ZCApplication, zcComp: ZCComponent) {
        offlineViewModel?.markAsCancelled(zcApp, zcComp)
    }
}
