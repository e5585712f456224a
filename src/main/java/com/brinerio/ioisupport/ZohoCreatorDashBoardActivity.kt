/*
 * Hosts the main dashboard screen: a single content area (main_Content_Layout) whose fragment is
 * chosen from a bottom bar of tabs, plus the toolbar and any dialogs opened from notifications. A
 * tab click goes through setSelectedItemInBottomBarLayout, which moves the highlight and stores
 * the tab code in both bottomBarSelectedOption and the bar's tag, then calls
 * selectOptionInDashboardOption to swap fragments. The dashboard fragment is kept hidden on the
 * back stack while other tabs are shown, and is popped back when its tab is chosen again. onCreate
 * must look up the views before the listeners, background and highlight code touch them.
 */
package com.brinerio.ioisupport

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.SaveOfflineFileDownloadNotification

/**
 * Update checks come from the parent class through checkForAppUpdate and
 * showPendingAppUpdateAlert.
 */
class ZohoCreatorDashBoardActivity : InAppUpdateActivity() {

    companion object {
        /**
         * Static and shared by every instance; JvmField exposes it to Java as a plain static
         * field. This class only resets it, in onDestroy.
         */
        @JvmField
        var isCustomMessageShownToUser = false
    }

    /**
     * Tab codes as mapped by getViewGroupForBottomBarLayout: 1 applications, 2 favorites, 3
     * notifications, 4 settings, 6 recently visited. It is saved in onSaveInstanceState and read
     * back in onCreate.
     */
    private var bottomBarSelectedOption = 1

    /**
     * Both messages stay held until showAlertDialogForMessageFromNotification consumes them; null
     * or empty means nothing to show.
     */
    private var customMessageToShownToUserFromNotification: String? = null
    private var rateUsMessage: String? = null

    /**
     * Assigned in onCreate, so enableActions, disableActions or setNotificationAccessed called
     * before then would throw UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: DashboardViewModel
    /**
     * These views are looked up once in onCreate and are null until then, so the !! uses assume
     * onCreate has run.
     */
    private var softKeyboardHandledLinearLayout: SoftKeyboardHandledLinearLayout? = null
    private var customToolbar: Toolbar? = null
    private var bottomBarLayout: LinearLayout? = null
    private var applicationsLayoutInBottomBar: LinearLayout? = null
    private var favoritesLayoutInBottomBar: LinearLayout? = null
    private var settingsLayoutInBottomBar: LinearLayout? = null
    private var recentlyVisitedLayoutInBottomBar: LinearLayout? = null
    private var notificationLayoutInBottomBar: LinearLayout? = null
    private var settingsIconTextView: ZCCustomTextView? = null
    @JvmField
    var isFileDownloadDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setIsActivityCanChangeToOfflineMode(false)

        if (intent.getBooleanExtra("EXTERNAL_NOTIFICATION", false)) {
            ZOHOCreator.setIsAppMemoryNotCleared(true)
        }

        // The object overrides nothing, so every callback keeps the interface's default behaviour.
        checkForAppUpdate(object : InAppUpdateAlertShowHelper {})

        // ViewModelProviders returns the same instance across configuration changes, so
        // isNotificationAccessed and isActionsAreDisabled survive a rotation.
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)

        setContentView(R.layout.activity_zoho_creator_dashboard)

        val recordsDBHelper = ZOHOCreator.getRecordDBHelper()
        // A helper is created when none exists or when its tables have all been deleted, so later
        // database calls have a usable helper.
        if (recordsDBHelper == null || recordsDBHelper.isAllTablesDeleted) {
            ZOHOCreator.setRecordsDBHelper(RecordsDBHelper(this))
        }

        customToolbar = findViewById<Toolbar>(R.id.activityToolBar)
        setSupportActionBar(customToolbar)
        MobileUtil.setZCThemeForDashboardTheme()
        ZCBaseUtil.setTitleBarFromTheme(this, customToolbar, 0, "")
        if (intent.getBooleanExtra("EXTERNAL_NOTIFICATION", false)) {
            // Read only for notification launches; otherwise both stay null and no dialog appears.
            customMessageToShownToUserFromNotification = intent.getStringExtra("Description")
            rateUsMessage = intent.getStringExtra("Rate_us_message")
        }

        AppShortcutsUtil.initializeAppShortcuts(this)

        bottomBarLayout = findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Layout)
        applicationsLayoutInBottomBar = findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Applications_Layout)
        favoritesLayoutInBottomBar = findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Favorites_Layout)
        settingsLayoutInBottomBar = findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Settings_Layout)
        recentlyVisitedLayoutInBottomBar = findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Recently_Visited_Layout)
        notificationLayoutInBottomBar = findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Notification_Layout)
        softKeyboardHandledLinearLayout = findViewById<SoftKeyboardHandledLinearLayout>(R.id.activity_Dashboard_SoftKeyboardHandledLinearLayout)
        settingsIconTextView = findViewById(R.id.activity_Dashboard_Bottom_Bar_Settings_Icon_TextView)

        softKeyboardHandledLinearLayout!!.setOnSoftKeyboardVisibilityChangeListener(
                object : SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {
                    override fun onSoftKeyboardShow() {
                        // A keyboard shown while a non-EditText view has focus leaves the bar as
                        // it is.
                        if (currentFocus != null && currentFocus is EditText) {
                            var fragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
                            // The refresh loader is hidden while typing and brought back in
                            // onSoftKeyboardHide if the refresh is still running.
                            if (fragment is CreatorDashboardFragment && CreatorDashboardFragment.isBackgroundAppRefreshRunning) {
                                fragment.hideAppRefreshLoader()
                            }
                            toggleBottomBarVisibility(false)
                        }
                    }

                    override fun onSoftKeyboardHide() {
                        var fragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
                        if (fragment is CreatorDashboardFragment && CreatorDashboardFragment.isBackgroundAppRefreshRunning) {
                            fragment.checkAndShowAppRefreshLoader()
                        }
                        // The loader comes back first. The bar hidden for the keyboard returns,
                        // even when focus has already left the EditText.
                        if (bottomBarLayout?.visibility != View.VISIBLE) {
                            toggleBottomBarVisibility(true)
                        }
                    }

                })

        // The badge stays on the settings icon until the offline setup flow counts as notified;
        // selectOptionInDashboardOption removes it on the next tab switch after that.
        if (!MobileUtil.isOfflineSetupFlowNotified(this)) {
            settingsIconTextView?.setSupportForegroundDrawable(ContextCompat.getDrawable(this, R.drawable.dashboard_settings_new_feature_notification_drawable)
                    , Gravity.RIGHT or Gravity.TOP)
        }

        // Ripple backgrounds need API 21; on older versions the layout's own backgrounds stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applicationsLayoutInBottomBar!!.background = ZCBaseUtil.getRippleDrawable(null)
            recentlyVisitedLayoutInBottomBar!!.background = ZCBaseUtil.getRippleDrawable(null)
            favoritesLayoutInBottomBar!!.background = ZCBaseUtil.getRippleDrawable(null)
            notificationLayoutInBottomBar!!.background = ZCBaseUtil.getRippleDrawable(null)
            settingsLayoutInBottomBar!!.background = ZCBaseUtil.getRippleDrawable(null)
        }

        // The bar's background is two layers: the stroke-coloured GradientDrawable underneath and
        // the tinted fill on top.
        val bgShape = ShapeDrawable()
        bgShape.paint.color = ContextCompat.getColor(this, R.color.dashboard_bottom_bar_bg_color)
        val tintedBgShape = DrawableCompat.wrap(bgShape)
        DrawableCompat.setTint(tintedBgShape, ContextCompat.getColor(this, R.color.dashboard_bottom_bar_bg_tint_color))
        // SRC_OVER draws the tint colour over the shape's paint colour, so an opaque tint hides
        // the paint colour and a translucent one blends with it.
        DrawableCompat.setTintMode(tintedBgShape, PorterDuff.Mode.SRC_OVER)
        val topStroke = GradientDrawable()
        topStroke.setColor(ContextCompat.getColor(this, R.color.dashboard_bottom_bar_top_stroke_color))
        val backgrounds = arrayOf(topStroke, tintedBgShape)
        val backgroundDrawable = LayerDrawable(backgrounds)

        // Insetting the fill layer from the top lets a thin band of the stroke layer show as a top
        // line. At density 2.0 the inset is 2 px; at 1.5 toInt truncates 1.5 to 1 px.
        backgroundDrawable.setLayerInset(
                1,				//index of the drawable to adjust [bg]
                0,						//number of pixels to add to the left bound [left]
                (1 * resources.displayMetrics.density).toInt(),			//number of pixels to add to the top bound [top]
                0,						//number of pixels to add to the right bound [right]
                0						//number of pixels to add to the bottom bound [bottom]
        )

        bottomBarLayout!!.background = backgroundDrawable

        // Each click passes the same code that getViewGroupForBottomBarLayout maps back to this
        // view.
        applicationsLayoutInBottomBar!!.setOnClickListener {
            setSelectedItemInBottomBarLayout(1)
        }
        favoritesLayoutInBottomBar!!.setOnClickListener {
            setSelectedItemInBottomBarLayout(2)
        }
        settingsLayoutInBottomBar!!.setOnClickListener {
            setSelectedItemInBottomBarLayout(4)
        }
        recentlyVisitedLayoutInBottomBar!!.setOnClickListener {
            // The analytics event fires before the switch, so it is recorded even when the tab is
            // already selected and the switch returns early.
            ZOHOCreator.addJAnalyticsEvent(6009)
            setSelectedItemInBottomBarLayout(6)
        }
        notificationLayoutInBottomBar!!.setOnClickListener {
            ZOHOCreator.addJAnalyticsEvent(6011)
            setSelectedItemInBottomBarLayout(3)
        }

        // On first launch the dashboard is added here. On recreation the FragmentManager restores
        // the fragments itself, so only the selected tab is read back.
        if (savedInstanceState == null) {
            val dashboardFragment = CreatorDashboardFragment()
            val bundle = Bundle()
            bundle.putBoolean("LOAD_APPS_FROM_CACHE", true)
            dashboardFragment.arguments = bundle
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.main_Content_Layout, dashboardFragment)
            fragmentTransaction.commit()
        } else {
            bottomBarSelectedOption = savedInstanceState.getInt("BOTTOM_BAR_SELECTED_OPTION", 1)
        }
        // The tag has to hold the current code before any click, because
        // setSelectedItemInBottomBarLayout reads it to find and clear the previous highlight.
        bottomBarLayout!!.tag = bottomBarSelectedOption
        val currentSelectedBottomBarView = getViewGroupForBottomBarLayout(bottomBarSelectedOption)
        // Child 0 is taken as the icon and child 1 as the label; a different child order in the
        // layout would throw ClassCastException.
        val currentSelectedIconTextView = currentSelectedBottomBarView!!.getChildAt(0) as ZCCustomTextView
        val currentSelectedLabelTextView = currentSelectedBottomBarView.getChildAt(1) as ZCCustomTextView
        currentSelectedIconTextView.setTextColor(ContextCompat.getColor(this, R.color.default_creator_theme_color))
        currentSelectedLabelTextView.setTextColor(ContextCompat.getColor(this, R.color.default_creator_theme_color))
        currentSelectedLabelTextView.visibility = View.VISIBLE
    }

    /**
     * Lets other classes return to the applications tab; it does nothing if that tab is already
     * selected.
     */
    fun openApplicationsList() {
        setSelectedItemInBottomBarLayout(1)
    }

    /**
     * Builds the fragment and arguments for a tab code, then picks one of three transaction paths
     * by what is currently shown and what is coming in. Code 5 builds no fragment and only
     * triggers sign-out.
     */
    private fun selectOptionInDashboardOption(optionSelected: Int) {
        var bundle: Bundle? = null
        var fragmentToLoad: Fragment? = null
        when (optionSelected) {

            1 -> {
                fragmentToLoad = CreatorDashboardFragment()
                bundle = Bundle()
                bundle.putBoolean("LOAD_APPS_FROM_CACHE", true)
            }

            2 -> {
                fragmentToLoad = DashboardOptionsFragment()
                bundle = Bundle()
                bundle.putInt("LOAD_SCREEN", 104)
            }

            3 -> {
                fragmentToLoad = DashboardOptionsFragment()
                bundle = Bundle()
                bundle.putInt("LOAD_SCREEN", 102)
                // The cache flag for the notifications screen follows whatever
                // setNotificationAccessed last stored.
                bundle.putBoolean("LOAD_APPS_FROM_CACHE", viewModel.isNotificationAccessed)
            }

            4 -> {
                fragmentToLoad = DashboardOptionsFragment()
                bundle = Bundle()
                bundle.putInt("LOAD_SCREEN", 105)
            }

            5 -> {
                // Comparing with false means a LiveData that has never been set (null) also blocks
                // sign-out. Because postValue is asynchronous, a value just posted by
                // enableActions may not be visible yet.
                if (viewModel.isActionsAreDisabled.value == false) {
                    // Posting defers sign-out until the current click handling has returned.
                    Handler().post {
                        MobileUtil.signOut(this, false)
                    }
                }
                return
            }

            6 -> {
                fragmentToLoad = DashboardOptionsFragment()
                bundle = Bundle()
                bundle.putInt("LOAD_SCREEN", 100)
            }
        }

        // Codes with no case leave fragmentToLoad null, so nothing changes.
        if (fragmentToLoad != null) {
            if (MobileUtil.isOfflineSetupFlowNotified(this)) {
                settingsIconTextView?.setSupportForegroundDrawable(null, 0)
            }
            fragmentToLoad.arguments = bundle
            val fragmentManager = supportFragmentManager
            val oldFragmentToReplace = fragmentManager.findFragmentById(R.id.main_Content_Layout)
            val fragmentTransaction = fragmentManager.beginTransaction()

            // Leaving the dashboard: it is cleared and hidden, not removed, and the new fragment
            // is added in a back-stack transaction, so the dashboard instance is kept for later.
            if (oldFragmentToReplace is CreatorDashboardFragment) {
                oldFragmentToReplace.clearAllViews()
                fragmentTransaction.add(R.id.main_Content_Layout, fragmentToLoad)
                fragmentTransaction.hide(oldFragmentToReplace)
                fragmentTransaction.addToBackStack("creatorDashboardFragment")
                fragmentTransaction.commit()
            } else if (fragmentToLoad is CreatorDashboardFragment) {
                if (fragmentManager.backStackEntryCount > 0) {
                    // commitNow finishes the removal before popBackStackImmediate runs, so the pop
                    // does not act on a fragment that is pending removal.
                    fragmentTransaction.remove(oldFragmentToReplace!!)
                    fragmentTransaction.commitNowAllowingStateLoss()
                    try {
                        fragmentManager.popBackStackImmediate()
                    } catch (ex: IllegalStateException) {
                        ex.printStackTrace()
                        MobileUtil.addJAnalyticsNonFatalException("selectOptionInDashboardOption Old Fragment which is to be replaced$oldFragmentToReplace", ex)
                    }

                    val toolbar = findViewById<Toolbar>(R.id.activityToolBar)
                    val currentFragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
                    if (currentFragment is CreatorDashboardFragment && currentFragment.isAdded) {
                        // The dashboard fragment restored from the back stack is still attached
                        currentFragment.constructLayoutForToolbar(toolbar)
                        invalidateOptionsMenu()
                        showPendingAppUpdateAlertIfAny()
                        currentFragment.refreshAppListIfNecessary()
                        return
                    }
                    // Otherwise a fresh dashboard replaces whatever is left, in a new transaction.
                    fragmentManager.beginTransaction().replace(R.id.main_Content_Layout, fragmentToLoad)
                            .commitNowAllowingStateLoss()
                } else {
                    fragmentTransaction.replace(R.id.main_Content_Layout, fragmentToLoad)
                    fragmentTransaction.commitNowAllowingStateLoss()
                }
            } else {
                // Switching between two non-dashboard tabs: remove and add happen without a
                // back-stack entry, so the stack still holds only the one dashboard entry. For
                // example, going applications to favorites to settings leaves exactly one entry.
                fragmentTransaction.remove(oldFragmentToReplace!!)
                fragmentTransaction.add(R.id.main_Content_Layout, fragmentToLoad)
                fragmentTransaction.commitNowAllowingStateLoss()

            }
        }
    }

    /**
     * Ignores a repeat of the current code. Otherwise it clears the old highlight, records the new
     * code, swaps the fragment and then highlights the new tab.
     */
    private fun setSelectedItemInBottomBarLayout(selectedOption: Int) {
        val lastSelectedOption = bottomBarLayout!!.tag
        if (lastSelectedOption != null) {
            // The cast holds because this class only ever stores Int values in the tag.
            val lastSelectedOptionValue = lastSelectedOption as Int
            if (lastSelectedOptionValue == selectedOption) {
                return
            }

            val lastSelectedBottomBarView = getViewGroupForBottomBarLayout(lastSelectedOptionValue)
            if (lastSelectedBottomBarView != null) {
                val lastSelectedIconTextView = lastSelectedBottomBarView.getChildAt(0) as ZCCustomTextView
                val lastSelectedLabelTextView = lastSelectedBottomBarView.getChildAt(1) as ZCCustomTextView
                lastSelectedIconTextView.setTextColor(ContextCompat.getColor(this, R.color.dashboard_bottom_bar_unselected_item_color))
                lastSelectedLabelTextView.setTextColor(ContextCompat.getColor(this, R.color.dashboard_bottom_bar_unselected_item_color))
                lastSelectedLabelTextView.visibility = View.GONE
            }
        }
        // Both stores are updated before the fragment swap, so the tag and the saved state agree
        // even if the swap returns early.
        bottomBarLayout!!.tag = selectedOption
        bottomBarSelectedOption = selectedOption

        selectOptionInDashboardOption(selectedOption)

        val currentSelectedBottomBarView = getViewGroupForBottomBarLayout(selectedOption)
        if (currentSelectedBottomBarView != null) {
            val currentSelectedIconTextView = currentSelectedBottomBarView.getChildAt(0) as ZCCustomTextView
            val currentSelectedLabelTextView = currentSelectedBottomBarView.getChildAt(1) as ZCCustomTextView
            currentSelectedIconTextView.setTextColor(ContextCompat.getColor(this, R.color.default_creator_theme_color))
            currentSelectedLabelTextView.setTextColor(ContextCompat.getColor(this, R.color.default_creator_theme_color))
            currentSelectedLabelTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Maps a tab code to its bar view; code 5 and any unknown code give null, and callers skip the
     * highlight step in that case.
     */
    private fun getViewGroupForBottomBarLayout(position: Int): ViewGroup? {
        var viewGroup: ViewGroup? = null
        when (position) {

            1 -> {
                viewGroup = applicationsLayoutInBottomBar
            }

            2 -> {
                viewGroup = favoritesLayoutInBottomBar
            }

            3 -> {
                viewGroup = notificationLayoutInBottomBar
            }

            4 -> {
                viewGroup = settingsLayoutInBottomBar
            }

            6 -> {
                viewGroup = recentlyVisitedLayoutInBottomBar
            }
        }

        return viewGroup
    }

    /**
     * The current fragment gets the first chance to consume back; only if it does not does the
     * default back-stack handling run.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
        if (fragment is ZCFragment) {
            if (fragment.interceptBackPressed()) {
                return
            }
        }

        super.onBackPressed()
    }

    /**
     * The current application is cleared and the dashboard theme applied before super.onResume, so
     * that work sees the dashboard state.
     */
    override fun onResume() {
        ZOHOCreator.setCurrentApplication(null)
        MobileUtil.setZCThemeForDashboardTheme()
        super.onResume()
        toggleBottomBarVisibility(true)
        SaveOfflineFileDownloadNotification.cancelSaveOfflineFileDownloadNotificationIfCompleted(this)
        if (MobileUtil.isBaihui(this)) {
            // The locale string is built as language_country, for example "zh_CN"; the other path
            // passes only the device language, for example "en".
            MobileUtil.changeLang(Resources.getSystem().configuration.locale.language + "_" + Resources.getSystem().configuration.locale.country, this)
        } else {
            MobileUtil.changeLang(ZOHOCreator.getDeviceLocale().language, this)
        }
        // Rebuilding the options menu lets it pick up the language just applied.
        invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Forwards only when the dashboard fragment is the current content; on any other tab the call
     * does nothing.
     */
    fun showLayoutForOfflineOrFailedEntriesIfEntryExists() {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_Content_Layout)
        if (fragment is CreatorDashboardFragment) {
            fragment.showLayoutForOfflineOrFailedEntriesIfEntryExists()
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isModeChanged: Boolean) {

    }

    fun enableActions() {
        // postValue can be called from any thread; the value is applied later on the main thread.
        viewModel.isActionsAreDisabled.postValue(false)
    }

    fun disableActions() {
        viewModel.isActionsAreDisabled.postValue(true)
    }

    fun toggleBottomBarVisibility(showBottomBar: Boolean) {
        if (showBottomBar) {
            // Showing waits 300 ms while hiding is immediate. The keyboard-shown flag is reset at
            // once rather than after the delay.
            Handler().postDelayed({
                bottomBarLayout?.visibility = View.VISIBLE
            }, 300)
            softKeyboardHandledLinearLayout?.setKeyboardShown(false)
        } else {
            bottomBarLayout?.visibility = View.GONE
        }
    }

    /**
     * Shows at most one dialog per call, and rate-us wins over the custom message. Returns true
     * when a dialog was shown. A message is cleared only through the dialog's action button
     * (positive for rate-us, neutral for the custom message), so a dialog closed any other way
     * shows again on the next call.
     */
    fun showAlertDialogForMessageFromNotification(): Boolean {
        if (rateUsMessage != null && rateUsMessage!!.isNotEmpty()) {
            val alertDialog: AlertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                    this@ZohoCreatorDashBoardActivity,
                    "",
                    rateUsMessage,
                    resources.getString(R.string.creatordashboard_settings_label_rateus)
            )
            // Setting the listener directly on the button replaces the dialog's default dismiss,
            // so the dialog closes only through the explicit dismiss below.
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val goToMarket = Intent(Intent.ACTION_VIEW)
                    goToMarket.data = Uri.parse("market://details?id=com.brinerio.ioisupport")
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        goToMarket.data = Uri.parse("https://play.google.com/store/apps/details?id=com.brinerio.ioisupport")
                        startActivity(Intent.createChooser(goToMarket, getString(R.string.generalinfo_choosermessage_choosetocompleteaction)))
                    }
                rateUsMessage = null
                alertDialog.dismiss()
            }
            return true
        } else if (customMessageToShownToUserFromNotification != null && customMessageToShownToUserFromNotification!!.isNotEmpty()) {
            val alertDialog: AlertDialog = ZCBaseUtil.showAlertDialog(
                    this@ZohoCreatorDashBoardActivity,
                    customMessageToShownToUserFromNotification,
                    ""
            )
            // Same pattern on the neutral button: the message is cleared and the dialog dismissed
            // only through this button.
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                customMessageToShownToUserFromNotification = null
                alertDialog.dismiss()
            }
            return true
        }

        return false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // New extras overwrite both messages, with null when an extra is absent, and a dialog is
        // shown straight away without waiting for another caller.
        if (intent.getBooleanExtra("EXTERNAL_NOTIFICATION", false)) {
            customMessageToShownToUserFromNotification = intent.getStringExtra("Description")
            rateUsMessage = intent.getStringExtra("Rate_us_message")
            showAlertDialogForMessageFromNotification()
        }
    }

    /**
     * Lets other classes queue a message for the next showAlertDialogForMessageFromNotification
     * call.
     */
    fun setCustomMessageToShownToUserFromNotification(customMessage: String?) {
        customMessageToShownToUserFromNotification = customMessage
    }

    /**
     * Queues a rate-us message, which takes priority over the custom message when both are set.
     */
    fun setRateUsMessage(message: String?) {
        rateUsMessage = message
    }

    /**
     * Resetting the shared static flag means the next instance of this activity starts with it
     * false.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isCustomMessageShownToUser) {
            isCustomMessageShownToUser = false
        }
    }

    fun touchEventEmptyOnSpaceGridView() {

    }

    /**
     * Stored in the ViewModel and read when the notifications tab (code 3) is built.
     */
    fun setNotificationAccessed(accessed: Boolean) {
        viewModel.isNotificationAccessed = accessed
    }

    /**
     * Restored in onCreate, with 1 as the default when the key is missing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("BOTTOM_BAR_SELECTED_OPTION", bottomBarSelectedOption)
    }

    /**
     * Exposes the parent's pending update alert within the module; it is also called when the
     * dashboard is uncovered from the back stack.
     */
    internal fun showPendingAppUpdateAlertIfAny() {
        showPendingAppUpdateAlert()
    }
}
