/*
 * Shows an application's sections in a navigation drawer and loads the chosen component into the
 * `fragment_place` container. `constructLayoutUI` builds the drawer: its header, the optional
 * notification icon and settings footer, the offline entries view, the list and a drawer listener.
 * `internalConfigureToolbar` adds the menu button that opens the drawer. `setOrRefreshData` passes
 * sections to the adapter, and adapter clicks go through `loadComponent`, which updates the view
 * model, the highlighted row and the shown fragment. `constructLayoutUI` must run before
 * `setOrRefreshData` or `loadComponent`, because those read lateinit views that are only assigned
 * there. Back presses close the drawer first, then may return to the initial component, and only
 * then go to the fragment.
 */
package com.brinerio.ioisupport.sectionlist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.DashboardOptionsActivity
import com.brinerio.ioisupport.MobileUtil
import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomLinearLayoutManager
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.listreport.ListReportFragment

/**
 * `zcApp` supplies the app name shown in the drawer and toolbar, and the theme color used for the
 * header and the menu icon.
 */
class SectionListHamburgerLayoutConstructor(activity: ZCBaseActivity, viewModel: ApplicationDashboardViewModel, private val zcApp: ZCApplication) : SectionListLayoutConstructor(activity, viewModel) {

    /**
     * Assigned in `constructLayoutUI`; reading it before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var hamburgerListView: CustomRecyclerView
    private lateinit var noComponentsAvailableTxtView: ZCCustomTextView
    /**
     * The last list passed to `setOrRefreshData`, empty until then; it builds the adapter and is
     * searched by `loadComponent` to find the component's fragment.
     */
    private var sectionList: List<ZCSection> = listOf()

    /**
     * Both are set only in `internalConfigureToolbar`, so title and badge updates are skipped
     * while they are still null.
     */
    private var actionBarTextView: ZCCustomTextView? = null
    private var actionBarNotificationTextView: ZCCustomTextView? = null
    /**
     * Null when the layout has no drawer with this id; every use goes through a safe call or a
     * null check.
     */
    var mSlideHolder: DrawerLayout? = null

    @SuppressLint("NewApi")
    override fun constructLayoutUI() {
        mSlideHolder = activity.findViewById(R.id.startup_drawer_layout)
        val drawerHeaderLayout = activity.findViewById<RelativeLayout>(R.id.drawerHeaderLayout)
        val drawerTitleTextView = activity.findViewById<ZCCustomTextView>(R.id.drawerTitleTextview)
        drawerTitleTextView.text = zcApp.appName

        mSlideHolder?.setScrimColor(0x4C000000)

        // The notification icon stays hidden unless `isShowNotificationLayout` allows it.
        if (isShowNotificationLayout(activity)) {
            val drawerNotificationListIcon = activity.findViewById<ZCCustomTextView>(R.id.drawerNotificationListIcon)
            drawerNotificationListIcon.visibility = View.VISIBLE
            // `RippleDrawable` needs API 21; the existing background becomes the ripple content
            // and the oval is the mask, so the ripple is clipped to a circle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val circleBackground = ShapeDrawable()
                circleBackground.shape = OvalShape()
                circleBackground.paint.color = Color.parseColor("#d6d6d6")
                val ripple = RippleDrawable(ColorStateList.valueOf(Color.parseColor("#d6d6d6")), drawerNotificationListIcon.background, circleBackground)
                drawerNotificationListIcon.background = ripple
            }
            // Opens the same options activity as the settings footer below, with a different
            // `LOAD_SCREEN` value.
            drawerNotificationListIcon.setOnClickListener {
                val intent = Intent(activity, DashboardOptionsActivity::class.java)
                intent.putExtra("LOAD_SCREEN", 102)
                intent.putExtra("FROM_COMPONENTS", true)
                activity.startActivity(intent)
            }
        }

        // The header color reflects connectivity only at build time;
        // `onToggleOfflineAndOnlineSectionList` repaints it later with the same rule.
        if (ZCBaseUtil.isNetworkAvailable(activity)) {
            drawerHeaderLayout.setBackgroundColor(activity.resources.getColor(ZCBaseUtil.getThemeColorId(zcApp.themeColor)))
        } else {
            drawerHeaderLayout.setBackgroundColor(Color.BLACK)
        }

        val offlineEntriesLayout = activity.findViewById<RelativeLayout>(R.id.offline_entries_layout_hamburger)
        super.configureOfflineEntriesLayout(offlineEntriesLayout)
        if (isShowSettingsLayout(activity)) {
            val settingsLayout = activity.findViewById<RelativeLayout>(R.id.footerLayout)
            settingsLayout.visibility = View.VISIBLE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is given as 60 dp and converted to pixels for the current display.
                settingsLayout.elevation = ZCBaseUtil.dpToPx(60, activity).toFloat()
            }

            val settingsIconTextView = activity.findViewById<ZCCustomTextView>(R.id.settingsIconTextView)
            // A new-feature badge sits at the top-right of the settings icon until the offline
            // setup flow is marked as notified.
            val isOfflineFlowNotified = MobileUtil.isOfflineSetupFlowNotified(activity)
            if (!isOfflineFlowNotified) {
                settingsIconTextView.setSupportForegroundDrawable(ContextCompat.getDrawable(activity, R.drawable.dashboard_settings_new_feature_notification_drawable), Gravity.RIGHT or Gravity.TOP)
            }
            settingsLayout.setOnClickListener {
                // The flag is read again at click time rather than reusing
                // `isOfflineFlowNotified`; the badge is removed 500 ms later, while the next
                // screen opens at once.
                if (!MobileUtil.isOfflineSetupFlowNotified(activity)) {
                    settingsIconTextView.postDelayed({ settingsIconTextView.setSupportForegroundDrawable(null, Gravity.NO_GRAVITY) }, 500)
                }
                val intent = Intent(activity, DashboardOptionsActivity::class.java)
                intent.putExtra("FROM_COMPONENTS", true)
                intent.putExtra("LOAD_SCREEN", 105)
                activity.startActivity(intent)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Wraps the footer's existing background in a ripple, so its look stays and only
                // touch feedback is added.
                val selectableBackground = settingsLayout.background
                val ripple = ZCBaseUtil.getRippleDrawable(selectableBackground)
                settingsLayout.background = ripple
            }
        }


        hamburgerListView = activity.findViewById(R.id.lstViewStratScreenHamburger)
        // Vertical, not reversed, so sections render top to bottom in adapter order.
        hamburgerListView.layoutManager = CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        noComponentsAvailableTxtView = activity.findViewById(R.id.textview_to_display_no_components_available)
        val navigationDrawerLayout = activity.findViewById<RelativeLayout>(R.id.navigationDrawerLayout)

        // `setDrawerListener` replaces any listener set earlier. `onDrawerSlide` fires on every
        // slide step, so offline counts may be refreshed many times during one drag.
        mSlideHolder?.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if (isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerOpened(drawerView: View) {
                // Raises the drawer above sibling views, then relayouts so the new z-order takes
                // effect.
                navigationDrawerLayout.bringToFront()
                mSlideHolder?.requestLayout()
                // Re-evaluates online or offline mode with the current network state each time the
                // drawer opens or closes.
                activity.toggleOfflineAndOnlineMode(false, ZCBaseUtil.isNetworkAvailable(activity))
                if (isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerClosed(drawerView: View) {
                activity.toggleOfflineAndOnlineMode(false, ZCBaseUtil.isNetworkAvailable(activity))
                if (isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })
    }

    override fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean {

        // The title is the loaded component's name, or empty when none is loaded; it is applied
        // through the base class's `mToolbar`, not the `toolbar` parameter.
        ZCBaseUtil.setTitleBarFromTheme(activity, mToolbar, 0, viewModel.loadedComponentReference?.componentName ?: "")
        actionBarTextView = mToolbar?.findViewById(R.id.actionBarTitle)
        actionBarNotificationTextView = toolbar.findViewById(R.id.actionBarNotificationTextView)

        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.startup_drawer_layout)

        val navigationLayout = toolbar.findViewById<LinearLayout>(R.id.navigationLayout)
        val humbergerIcon = toolbar.findViewById<ZCCustomTextView>(R.id.navigationIcon)
        navigationLayout.setVisibility(View.VISIBLE)

        val defaultColor = ZCBaseUtil.getThemeColor(zcApp.themeColor, activity)
        // A theme value that starts with `#` is parsed, for example "#FF0000" gives red, while ""
        // falls back to the app theme color; a malformed value such as "#12" makes `parseColor`
        // throw.
        var color = if (ZCTheme.getMenuIconColor().startsWith("#")) Color.parseColor(ZCTheme.getMenuIconColor()) else defaultColor
        humbergerIcon.text = activity.resources.getString(R.string.icon_humberger)
        humbergerIcon.setTextColor(color)


        // Opening from this button also dismisses a list report's snackbar and hides the soft
        // keyboard; opening by swipe does neither.
        navigationLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                drawerLayout.openDrawer(Gravity.START)
                actionsToExecuteWhenDrawerOpened()
                if (activity.currentFocus != null) {
                    val inputMethodManager: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
                }
            }
        })
        return true
    }

    override fun setOrRefreshData(sectionList: List<ZCSection>, isRefreshed: Boolean) {
        this.sectionList = sectionList
        // The adapter is created on the first call and reused afterwards, with only its section
        // list swapped.
        var adapter = hamburgerListView.adapter as HamburgerListAdapterKt?
        if (adapter == null) {
            // `getAdapterForHamburgerDrawer` reads `this.sectionList`, so the assignment above
            // must come first.
            adapter = getAdapterForHamburgerDrawer()
            hamburgerListView.adapter = adapter
        } else {
            adapter.sectionList = sectionList
            adapter.notifyDataSetChanged()
        }

        // With no sections, the current fragment is removed, the title reverts to the app name,
        // the empty message shows and the row selection is cleared.
        if (sectionList.isEmpty()) {
            val fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
            if (fragment != null) {
                val fTransaction = activity.getSupportFragmentManager().beginTransaction()
                fTransaction.remove(fragment)
                fTransaction.commit()
            }

            actionBarTextView?.text = zcApp.appName
            noComponentsAvailableTxtView.setText(activity.resources.getString(R.string.sectionlist_nocomponents))
            noComponentsAvailableTxtView.visibility = View.VISIBLE
            adapter.selectedComponentLinkName = ""
            adapter.notifyDataSetChanged()
        } else {
            noComponentsAvailableTxtView.visibility = View.GONE
        }
    }

    private fun getAdapterForHamburgerDrawer(): HamburgerListAdapterKt {
        val adapter = HamburgerListAdapterKt(activity, sectionList)
        adapter.onItemClickListener = object : HamburgerListAdapterKt.OnItemClickListener {
            override fun onSectionClick(section: ZCSection?) {
                // Posting closes the drawer after the current click finishes dispatching; the
                // no-argument `Handler` uses the calling thread's looper.
                Handler().post { mSlideHolder?.closeDrawer(Gravity.START) }
            }

            override fun onItemClick(section: ZCSection?, component: ZCComponent?) {
                Handler().post { mSlideHolder?.closeDrawer(Gravity.START) }
                // A null component returns here, so only the drawer closes.
                loadComponent(component ?: return, false)
            }
        }
        return adapter
    }

    override fun loadComponent(zcComponent: ZCComponent, isUserSelected: Boolean) {
        // Hides the empty message and retitles the toolbar before the view model and list are told
        // about the new component.
        noComponentsAvailableTxtView.visibility = View.GONE
        resetActionBarTitle()
        actionBarTextView?.text = zcComponent.componentName
        viewModel.onOpeningComponent(zcComponent, true)

        // The adapter is null before the first `setOrRefreshData`, so selection updates are
        // skipped then.
        val adapter = hamburgerListView.adapter as HamburgerListAdapterKt?
        adapter?.selectedComponentLinkName = zcComponent.componentLinkName
        adapter?.notifyDataSetChanged()
        // `commitNowAllowingStateLoss` runs the replace at once and does not throw after state is
        // saved; if no fragment is found, the previous one stays in place.
        Handler(Looper.getMainLooper()).post {
            val fragment = ApplicationDashboardUtil.getFragmentForComponent(sectionList, zcComponent, null, false)
            if (fragment != null) {
                val fTransaction = activity.getSupportFragmentManager().beginTransaction()
                fTransaction.replace(R.id.fragment_place, fragment)
                fTransaction.commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * A zero count hides the badge. Failed entries get a different background from pending offline
     * entries, and the text is the record count.
     */
    override fun onOfflineEntryDataUpdate(model: ApplicationDashboardViewModel.OfflineEntryDataModel) {
        // Without a badge view, that is before the toolbar is configured, updates are dropped.
        if (actionBarNotificationTextView != null) {
            if (model.recordsCount > 0) {
                actionBarNotificationTextView!!.visibility = View.VISIBLE
                if (model.isFailedEntries) {
                    actionBarNotificationTextView!!.background = ContextCompat.getDrawable(activity, R.drawable.bg_falied_entries_batch_icon)
                } else {
                    actionBarNotificationTextView!!.background = ContextCompat.getDrawable(activity, R.drawable.bg_offline_batch_icon)
                }
                actionBarNotificationTextView!!.text = model.recordsCount.toString()
            } else {
                actionBarNotificationTextView!!.visibility = View.GONE
            }
        }
    }

    /**
     * The order is: close an open drawer, then return to the initial component, then let the
     * current fragment decide; the first step that applies consumes the press.
     */
    override fun interceptBackPress(): Boolean {
        val fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
        if (mSlideHolder != null && mSlideHolder!!.isDrawerOpen(Gravity.START)) {
            if (activity.currentFocus != null) {
                val inputMethodManager: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }
            // A list report closes the drawer itself through the holder; other screens close it
            // after a 150 ms delay.
            if (fragment is ListReportFragment) {
                fragment.interceptBackPressed(mSlideHolder)
            } else {
                Handler().postDelayed({ mSlideHolder?.closeDrawer(Gravity.START) }, 150)
            }
            return true
        }

        val toLoadInitialComponent = viewModel.toLoadInitialComponent
        val loadedComponent = viewModel.loadedComponentReference
        // For example, with initial "home" and loaded "orders", the press loads "home" and is
        // consumed; once "home" is loaded it falls through.
        if (viewModel.shouldNavigateToFirstComponentBeforeExit && toLoadInitialComponent != null && loadedComponent != null && toLoadInitialComponent.componentLinkName != loadedComponent.componentLinkName) {
            loadComponent(toLoadInitialComponent, false)
            return true
        }

        // A missing fragment or one that is not a `ZCFragment` returns false, leaving the press
        // unhandled.
        return (fragment as? ZCFragment)?.interceptBackPressed() ?: false
    }

    /**
     * The base class handles the toggle first, then the header gets the theme color when online or
     * black when offline.
     */
    override fun onToggleOfflineAndOnlineSectionList(isOnline: Boolean) {
        super.onToggleOfflineAndOnlineSectionList(isOnline)
        val drawerHeaderLayout = activity.findViewById<RelativeLayout>(R.id.drawerHeaderLayout)
        if (isOnline) {
            drawerHeaderLayout.setBackgroundColor(ContextCompat.getColor(activity, ZCBaseUtil.getThemeColorId(zcApp.themeColor)))
        } else {
            drawerHeaderLayout.setBackgroundColor(Color.BLACK)
        }
    }


    /**
     * Called only from the toolbar menu button, not from the drawer listener.
     */
    private fun actionsToExecuteWhenDrawerOpened() {
        val fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
        if (fragment is ListReportFragment) {
            fragment.dismissSnackBar()
        }
    }
}
