/*
 * Shows the signed-in user's applications as a grid, loads them through an activity-scoped
 * DashboardViewModel, and opens an application by fetching its section list and then starting the
 * application dashboard activity. onCreate resolves the view model, the user and the fragment
 * arguments. onCreateView wires the views and the shared toolbar, registers observers and then
 * starts the first cache or network fetch. The observers fill the grid adapter, run the one-time
 * first-load dialogs, and switch menu, swipe and toolbar state on and off around each async action
 * through enableActions and disableActions. Companion statics hold the background refresh thread,
 * its running flag and the live fragment instance, which outlive any one view.
 */
package com.brinerio.ioisupport

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.SharedPreferences
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.animation.AnimationUtils
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brinerio.ioisupport.dashboard.WorkSpaceListAdapter
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.cache.CacheManager
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import com.zoho.creator.ui.base.SearchUIClientHelperImpl
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCCustomButton
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.report.base.FileDownloadService
import java.util.HashMap
import java.util.Locale
import org.askerov.dynamicgrid.DynamicGridView

/**
 * A ZCFragment that owns the dashboard grid and borrows the activity's toolbar for its workspace
 * title and search box. Most of its state lives in the activity-scoped viewModel, so it survives
 * the fragment being recreated.
 */
class CreatorDashboardFragment : ZCFragment() {
    /**
     * Passed to ZCBaseUtil.getThemeColor as the fallback whenever the theme's title or menu icon
     * colour is not a '#' hex string.
     */
    private val DASHBOARD_MENU_ITEM_ID = 1
    /**
     * Set to false while the toolbar search is open and read by onPrepareOptionsMenu, which hides
     * every menu item while it is false. onDestroyView sets it back to true.
     */
    var isMenuShouldShown = true
    /**
     * Created on the first non-empty list in setAdapterForZohoBoxApps and reused after that, so
     * later lists only replace its data.
     */
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Becomes true only in onCreateOptionsMenu, when the user may install gallery apps, the build
     * is not a work app and the login name is non-empty and has no '@'. onPrepareOptionsMenu shows
     * the add item only while this is true.
     */
    private var isUserHaveInstallGalleryAppPermission: Boolean = false
    private var welcomeLayout: RelativeLayout? = null
    /**
     * Filled in onCreate with the four filter labels under the keys 1 to 4.
     */
    private var zcApplicationFiltersHashMap: HashMap<Int, String> = HashMap()
    /**
     * Comes from the LOAD_APPS_FROM_CACHE argument and chooses the cache-first or network fetch
     * for the first load. enableActions sets it back to false once any async action ends.
     */
    private var isLoadAppsListFromCache: Boolean = false
    /**
     * The scale-up animation built from the tapped grid cell, used when the application dashboard
     * activity is started after its section list loads.
     */
    private var activityOptionsCompat: ActivityOptionsCompat? = null
    private var disablePullToRefresh: Boolean = false
    /**
     * Set by the load callbacks of the actions with actionID 3 and 4 and by the first-load consent
     * check. onResume reads it through canShowAppUpdateAlert before showing a pending update
     * alert.
     */
    private var showAppUpdateAlert: Boolean = false
    private var customToolbarTitleLayout: RelativeLayout? = null
    private var customToolbar: Toolbar? = null
    internal var actionBarTitleTextView: ZCCustomTextView? = null
    private var offlineEntriesCountLayout: RelativeLayout? = null
    private var offlineEntriesCountTextView: ZCCustomTextView? = null
    internal lateinit var gridView: TouchyGridView
    internal var searchLayoutInToolbar: FrameLayout? = null
    internal lateinit var noAppsTextView: ZCCustomTextView
    private var fragmentView: View? = null
    /**
     * Handed to the adapter when it is created, so decoded icons are kept for as long as this
     * fragment lives.
     */
    private val iconsMap = HashMap<String, Bitmap>()
    /**
     * Holds the swipe-refresh enabled state that enableActions puts back after an async action.
     * The scroll listener updates it instead of the real flag while a refresh spinner is showing.
     */
    private var isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
    /**
     * Applied to every menu item and its action view in onPrepareOptionsMenu. disableActions and
     * enableActions flip it and then invalidate the menu.
     */
    private var isMenuItemEnabled = true
    internal var searchEditText: EditText? = null
    /**
     * Cast from the host activity in onCreate, so a host that is not a ZCBaseActivity throws
     * there. Most methods dereference it with !!.
     */
    internal var mActivity: ZCBaseActivity? = null
    lateinit var viewModel: DashboardViewModel

    //Localization
    private fun doWorkForTranslationAfterFetchingSectionList(zcApplication: ZCApplication) {
        // Locale.US.language is "en", which stays the language when the code has no second part.
        var currentExtLangCode: String = Locale.US.language
        val translationAppLanguage = MobileUtil.getLanguageCode(zcApplication, currentExtLangCode, mActivity)
        // The language code has the form "<translation code>_<language>"
        val languageCodes: Array<String> = translationAppLanguage.split("_").toTypedArray()
        // For example "t1_de" gives the translation code "t1" and the language "de". A value
        // without '_' such as "de" keeps "en" and sends an analytics event with the raw value
        // instead.
        val translationLangCode = languageCodes[0]
        if (languageCodes.size >= 2) {
            currentExtLangCode = languageCodes[1]
        } else {
            val params = HashMap<String, String>(3)
            params["Error Occurred Place"] = "Translation"
            params["LangType"] = translationAppLanguage
            params["DefaultAppLang"] = Locale.US.language
            ZOHOCreator.addJAnalyticsEvent(8010, params)
        }

        //For JAnalytics
        MobileUtil.addTranslationEvent(mActivity, currentExtLangCode, translationLangCode, zcApplication.appLinkName, zcApplication.appOwner)

        // Applies the resolved language before the application dashboard activity is started by
        // the sectionListLoaded observer.
        MobileUtil.changeLang(currentExtLangCode, mActivity, zcApplication)

        //For ZCFramework
        ZCBaseUtil.recreateSearchOperatorMap(mActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu
        // for this fragment.
        setHasOptionsMenu(true)
        mActivity = activity as ZCBaseActivity
        // The view model is scoped to the activity, so a recreated fragment gets the same instance
        // and may find dashboardAppList already filled. retainInstanceDuringLoadIfRequired then
        // skips the fetch.
        viewModel = ViewModelProviders.of(mActivity!!).get(DashboardViewModel::class.java)

        zcApplicationFiltersHashMap[1] = getString(R.string.creatordashboard_label_allmyapplications)
        zcApplicationFiltersHashMap[2] = getString(R.string.creatordashboard_label_ownedbyme)
        zcApplicationFiltersHashMap[3] = getString(R.string.creatordashboard_label_sharedwithme)
        zcApplicationFiltersHashMap[4] = getString(R.string.creatordashboard_label_sharedwithmygroupes)

        val intent = mActivity!!.intent
        val bundle: Bundle? = intent.extras
        // A user passed in the intent wins. Otherwise the stored user is read, and any failure is
        // only printed, which leaves zohoUser null.
        if (bundle != null && bundle.containsKey("ZOHOUSER")) {
            viewModel.zohoUser.value = bundle["ZOHOUSER"] as ZOHOUser
        }

        // An isAppListFetched extra overrides the flag. With no extra, the current view model
        // value is kept.
        viewModel.isInitialAppListRefreshed = mActivity!!.intent.getBooleanExtra("isAppListFetched", viewModel.isInitialAppListRefreshed)

        if (viewModel.zohoUser.value == null) {
            try {
                viewModel.zohoUser.value = ZOHOCreator.getZohoUser(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The static instance gives code outside the fragment a way to reach the live fragment.
        // onDestroy clears it again.
        fragmentInstance = this
        if (arguments != null) {
            // Missing keys read as false, so pull-to-refresh stays on and the first load goes to
            // the network unless the arguments say otherwise.
            isLoadAppsListFromCache = arguments!!.getBoolean("LOAD_APPS_FROM_CACHE")
            disablePullToRefresh = arguments!!.getBoolean("DISABLE_PULL_TO_REFRESH")
        }

        val thread: AppBackgroundRefreshThread? = appBackgroundRefreshThread
        // True only when the dashboard was not entered from splash or login and an earlier
        // background refresh thread is still running, for example when the fragment is recreated
        // in the middle of a refresh.
        isBackgroundAppRefreshRunning = !MobileUtil.isFromSplash() && !MobileUtil.isFromLogin() && thread != null && thread.isAppBackgroundRefreshThreadRunning
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_zoho_creator_dashboard, container, false)

        //CustomToolbar
        customToolbar = mActivity!!.findViewById(R.id.activityToolBar)
        constructLayoutForToolbar(customToolbar)

        swipeRefreshLayout = view.findViewById(R.id.creatorDashboard_SwipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity!!,
                R.color.default_creator_theme_color))

        // A running background refresh is interrupted and its loader dismissed before the
        // pull-to-refresh network fetch starts, so the two refreshes do not run side by side.
        swipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            val backgroundRefreshThread: AppBackgroundRefreshThread? = appBackgroundRefreshThread
            if (backgroundRefreshThread != null && backgroundRefreshThread.isAppBackgroundRefreshThreadRunning) {
                backgroundRefreshThread.interrupt()
                stopAppRefresh()
            }
            pullToRefreshAction()
        })

        noAppsTextView = view.findViewById(R.id.creator_Dashboard_No_Apps_TextView)

        welcomeLayout = view.findViewById(R.id.creatorDashBoard_Welcome_Layout)

        offlineEntriesCountLayout = view.findViewById(R.id.creatorDashboard_OfflineEntriesCountLayout)
        offlineEntriesCountTextView = view.findViewById(R.id.creatorDashboard_OfflineEntriesCountLayout_TextView)

        // The offline or failed entries banner opens DashboardOptionsActivity with POSITION 2 and
        // LOAD_SCREEN 101, passing the current user in a bundle.
        offlineEntriesCountLayout!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val intent = Intent(mActivity, DashboardOptionsActivity::class.java)
                intent.putExtra("POSITION", 2)
                val bundle = Bundle()
                bundle.putParcelable("ZOHOUSER", viewModel.zohoUser.value)
                intent.putExtras(bundle)
                intent.putExtra("LOAD_SCREEN", 101)
                startActivity(intent)
            }

        })


        gridView = view.findViewById(R.id.gridView1)

        // Allows pull-to-refresh only when the grid is scrolled to the very top. With the first
        // position at 0 and the first child's top at 0, it is enabled. With the top at -20 (partly
        // scrolled), or any later first position, it is disabled. While a refresh is showing, only
        // the remembered state changes, so the running spinner is left alone.
        gridView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (view.firstVisiblePosition == 0) {
                    val top: Int = if (view.childCount == 0)
                        0
                    else
                        view.getChildAt(0).top

                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = top >= 0
                    } else {
                        swipeRefreshLayout.isEnabled = top >= 0 && !disablePullToRefresh
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
                    }
                } else {
                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = false
                    } else {
                        swipeRefreshLayout.isEnabled = false
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
                    }

                }
            }

            // Scroll state changes need no handling. Only positions matter.
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {

            }
        })

        // Stored before registerObservers, which passes fragmentView!! to
        // SplashScreen.initViewModel.
        fragmentView = view


        // Observers are registered before any fetch starts. registerObservers may also set
        // isInitialAppListRefreshed, which the list observer reads.
        registerObservers()
        initViews()
        // The argument overrides whatever the scroll listener or initViews may have set.
        if (disablePullToRefresh) {
            swipeRefreshLayout.isEnabled = false
        }

        // On a device flagged as rooted, a dialog may be shown. If it is shown (result true), the
        // view is returned without fetching, and the dialog's click listener starts the cache or
        // network fetch with the DialogShown properties instead.
        if (MobileUtil.checkDeviceRootedIfRequired(mActivity)) {
            val result: Boolean = MobileUtil.showAlertDialogForRootedDevice(mActivity, object : View.OnClickListener {
                override fun onClick(v: View) {
                    val asyncProperties: AsyncProperties = viewModel.asyncProperties(DialogShownAsyncPropertiesConfigurer)
                    // updated based on whether dashboard loads offline data first or not.
                    if (isLoadAppsListFromCache) {
                        viewModel.fetchApplicationListFromCacheIfAvailable(viewModel.currentWorkSpace, asyncProperties)
                    } else {
                        viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace, asyncProperties)
                    }
                }

            })

            if (result) {
                return view
            }
        }

        // Reached only when no rooted-device dialog blocked the load.
        retainInstanceDuringLoadIfRequired()

        return view
    }

    /**
     * Starts the first fetch only when the view model holds no list yet. A recreated fragment with
     * a list still in the view model just receives that list through its observer.
     */
    private fun retainInstanceDuringLoadIfRequired()
    {
        val asyncProperties = viewModel.asyncProperties(RetainInstanceAsyncPropertiesConfigurer)
        if (viewModel.dashboardAppList.value == null) {
            if (isLoadAppsListFromCache) {
                viewModel.fetchApplicationListFromCacheIfAvailable(viewModel.currentWorkSpace,asyncProperties)
            } else {
                viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace, asyncProperties)
            }
        }
    }


    /**
     * Widens and heightens the shared async progress dialog for the gallery install loader. At
     * density 2.0 the minimum height is 260 px, the width is 540 px and the text top margin is 10
     * px. If there is no progress bar the method returns quietly. Any throwable is printed and
     * sent as an analytics event with its message and module.
     */
    private fun showProgressBarForInstallingGalleryApplication() {
        try {
            val asyncTaskProgressBar = ZCBaseUtil.getAsyncTaskProgressBar()
                    ?: return
            val loaderLayout = asyncTaskProgressBar.findViewById<RelativeLayout>(R.id.relLayoutActionLoader)
            val textView = asyncTaskProgressBar.findViewById<ZCCustomTextView>(R.id.textViewLoadingProgressBar)
            val context = context

            if (loaderLayout != null && context != null && textView != null) {
                loaderLayout.minimumHeight = (130 * context.resources.displayMetrics.density).toInt()
                var layoutParams: ViewGroup.MarginLayoutParams = loaderLayout.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.width = (context.resources.displayMetrics.density * 270f).toInt()
                loaderLayout.layoutParams = layoutParams

                layoutParams = textView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = (5 * context.resources.displayMetrics.density).toInt()

                // A dialog without a window throws here, so that case ends in the catch and is
                // reported like any other failure.
                var lp: WindowManager.LayoutParams? = asyncTaskProgressBar.window?.attributes
                        ?: throw NullPointerException()

                lp?.width = (270f * context.resources.displayMetrics.density).toInt()
                asyncTaskProgressBar.window!!.attributes = lp
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            val map = HashMap<String, String>(3)
            map["Error Occurred Place"] = "Gallery app install loader"
            map["Error Message"] = ex.message ?: ""
            map["Module"] = "Dashboard"
            ZOHOCreator.addJAnalyticsEvent(12006, map)
        }
    }


    private fun initViews() {

        // The drag listener only logs the start position and each position change.
        gridView.setOnDragListener(object : DynamicGridView.OnDragListener {
            override fun onDragStarted(position: Int) {
                Log.d("1", "drag started at position " + position + " -- " + gridView.getChildAt(position))

            }

            override fun onDragPositionsChanged(oldPosition: Int, newPosition: Int) {
                Log.d("2", String.format("drag item position changed from %d to %d", oldPosition, newPosition))

            }
        })
        // Opens an application: it hides the keyboard if the search box has focus, makes the item
        // the current application and starts a section list fetch. The result arrives through the
        // sectionListLoaded observer, which starts the next activity.
        gridView.onItemClickListener = object : AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>?, v: View, position: Int, id: Long) {

                if (searchEditText != null && searchEditText!!.hasFocus()) {
                    val imm = context!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(searchEditText?.windowToken, 0)

                    val mBottomBar = mActivity!!.findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Layout)
                    // The bottom bar is shown again 300 ms later rather than at once, after the
                    // keyboard has started to hide.
                    Handler().postDelayed({ mBottomBar?.visibility = View.VISIBLE }, 300)
                }
                val appInfoObject = zohoCreatorDashBoardAdapter!!.getItem(position)
                // Taps on an item that still has an installationTaskId are ignored.
                if (appInfoObject.installationTaskId != null) {
                    return
                }
                // Both values must be present. A null link name or owner throws here.
                val appLinkName = appInfoObject.appLinkName!!
                val appOwner = appInfoObject.appOwner!!

                ZOHOCreator.setCurrentApplication(appInfoObject)

                // The animation scales up from the centre of the tapped cell, starting at size
                // 0x0.
                activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(v, v.width / 2, v.height / 2, 0, 0)

                val asyncProperties = viewModel.asyncProperties(ItemClickAsyncPropertiesConfigurer)

                // A language the user chose earlier for this application, if any, is applied
                // before its section list is fetched.
                val userSelectedLanguageFromSharedPreferences = MobileUtil.getUserSelectedLanguageFromSharedPreferences(mActivity,appInfoObject)
                if(userSelectedLanguageFromSharedPreferences!=null) {
                    ZOHOCreator.setSelectedLanguageForApplication(appLinkName,appOwner, userSelectedLanguageFromSharedPreferences)
                }

                // With a network, the section list is fetched online. Offline, a cached section
                // list is used only if its meta file exists and the application supports offline
                // use. Otherwise a no-network alert is shown and nothing is fetched.
                if (ZCBaseUtil.isNetworkAvailable(mActivity)) {

                    viewModel.fetchSectionList(appInfoObject,false,asyncProperties)
                } else if (ZCFileUtil.isSectionListMetaFileExists(appOwner, appLinkName) && appInfoObject.isOfflineSupported) {

                    viewModel.fetchSectionList(appInfoObject,true, asyncProperties)
                } else {
                    ZCBaseUtil.showAlertDialog(mActivity, resources.getString(R.string.commonerror_nonetwork), "")
                }
            }

        }
        // Pins a launcher shortcut with a generated icon. It always returns true, so the long
        // press is consumed even when pinning is not supported.
        gridView.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {

            override fun onItemLongClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long): Boolean {
                val appInfoObject = zohoCreatorDashBoardAdapter!!.getItem(position)

                if (!ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity!!)) {
                    return true
                }
                // The icon is 72 dp square, for example 216 px at density 3.0, filled with the
                // application's theme colour.
                val iconSize = (72 * mActivity!!.resources.displayMetrics.density).toInt()
                val newBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444)
                newBitmap.eraseColor(ZCBaseUtil.getThemeColor(appInfoObject.themeColorFromResponse, mActivity))

                val canvas = Canvas(newBitmap)

                var textSizeOfIcon: Int
                var textInIcon: String? = appInfoObject.appIconText

                // Icon type 1 names a glyph of the brand icon font through a string resource
                when (appInfoObject.appIconType) {
                    // The icon text with '-' turned into '_' is looked up as a string resource.
                    // For example "a-b" looks up "a_b". If found, its glyph is drawn at size 22.
                    // If not found, or the lookup throws, the raw text is drawn at size 12.
                    1 -> {
                        val appIconResourceString = textInIcon!!.replace("-", "_")

                        val resId = mActivity!!.resources.getIdentifier(appIconResourceString, "string", mActivity!!.packageName)

                        try {
                            if (resId != 0) {
                                textInIcon = mActivity!!.resources.getString(resId)
                                textSizeOfIcon = 22
                            } else {
                                textSizeOfIcon = 12
                            }
                        } catch (exe: Exception) {
                            textSizeOfIcon = 12
                            Log.e("Dashboard screen", "App icon resource not found")
                        }

                    }
                    else -> textSizeOfIcon = 12
                }

                // The glyph is drawn in white from the brand icon font over the whole bitmap
                // before the shortcut request.
                val iconWithResourceId = FontIconDrawable(mActivity, "zc-app-brand-icons.ttf", textInIcon, textSizeOfIcon, Color.WHITE)
                iconWithResourceId.setBounds(0, 0, iconSize, iconSize)
                iconWithResourceId.draw(canvas)

                AppShortcutsUtil.pinApplicationToLauncher(mActivity, appInfoObject, newBitmap, parent)
                return true
            }
        }
    }

    /**
     * Wires the async callbacks and all view model observers. The callbacks branch on actionID:
     * every action except 1 disables actions while loading, 2 (the gallery install started in
     * onActivityResult) also resizes the loader, and 4 blocks the update alert until it finishes.
     */
    private fun registerObservers() {
        SplashScreen.initViewModel(mActivity!!,
                viewModel,
                fragmentView!!,
                object : ZCCommonCoroutineCallbackHandling {
                    override fun onLoading(properties: AsyncProperties) {
                        if (properties.actionID != 1)
                            disableActions()
                        if (properties.actionID == 2)
                            showProgressBarForInstallingGalleryApplication()
                        if (properties.actionID == 4)
                            showAppUpdateAlert = false
                    }

                    // Success and error both re-enable actions and stop the refresh spinner, so
                    // the screen never stays locked after an action.
                    override fun onSuccess(properties: AsyncProperties) {
                        enableActions()
                        swipeRefreshLayout.setRefreshing(false)
                        if (properties.actionID == 4)
                            showAppUpdateAlert = true
                    }

                    override fun onError(properties: AsyncProperties, e: ZCException?) {
                        enableActions()
                        swipeRefreshLayout.setRefreshing(false)
                        if (properties.actionID == 4)
                            showAppUpdateAlert = true
                        // An action with actionID 3 that fails before the first load is done still
                        // lets the pending update alert show straight away.
                        if (!viewModel.isInitialLoadingDone && (properties.actionID == 3)) {
                            showAppUpdateAlert = true
                            showPendingAppUpdateAlertIfAny()
                        }
                    }
                }
        )

        // Every new list refreshes the grid. Until the first refresh is done, a running background
        // thread only has its loader dismissed, and otherwise a new background refresh starts.
        // doFirstLoadCasesOnly runs last and does its work only once.
        viewModel.dashboardAppList.observe(viewLifecycleOwner, Observer { appList ->
            setAdapterForZohoBoxApps(appList)
            if (!viewModel.isInitialAppListRefreshed) {
                if (appBackgroundRefreshThread != null && appBackgroundRefreshThread!!.isAppBackgroundRefreshThreadRunning)
                    dismissLoadingBar()
                else
                    refreshAppList()
            }
            if (viewModel.isInitialAppListRefreshed && isBackgroundAppRefreshRunning)
                dismissLoadingBar()
            doFirstLoadCasesOnly()
        })

        // A null event is ignored. The language is switched first, so the application dashboard
        // activity starts in the application's language, with the cached section list and the
        // offline flag passed as extras.
        viewModel.sectionListLoaded.observerEvent(viewLifecycleOwner) {
            if (it == null) return@observerEvent
            doWorkForTranslationAfterFetchingSectionList(it)
            ZOHOCreator.setCurrentSectionList(viewModel.currentSectionList)
            ZCTheme.setLayoutType(1)
            val applicationDashboardIntent = Intent(mActivity, ApplicationDashboardActivityKt::class.java)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", viewModel.zohoUser.value)
            applicationDashboardIntent.putExtra("ISCACHED", true)
            applicationDashboardIntent.putExtra("ISFROMDASHBOARD", true)
            applicationDashboardIntent.putExtra("ZCAPPLICATION", it)
            applicationDashboardIntent.putExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", viewModel.isOfflineSectionListLoaded)
            applicationDashboardIntent.putExtras(bundle)

            if (activityOptionsCompat != null)
                startActivity(applicationDashboardIntent, activityOptionsCompat!!.toBundle())
            else
                startActivity(applicationDashboardIntent)
        }
        viewModel.toastMessage.observerEvent(viewLifecycleOwner) {
            Toast.makeText(mActivity, it, Toast.LENGTH_SHORT).show()
        }

        viewModel.zcApplicationFilters.observe(viewLifecycleOwner, Observer {
            isHidden
        })

        // Skipped while the fragment is hidden. A super admin gets a fixed "all my applications"
        // title with no dropdown. Otherwise the dropdown and title clicks are on only for more
        // than one workspace. The title becomes the current workspace name whenever the list is
        // non-empty.
        viewModel.workSpaceListLiveData.observe(viewLifecycleOwner, Observer {
            if (isHidden)
                return@Observer
            if (viewModel.getDefaultWorkSpace()?.isSuperAdmin == true) {
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout?.setClickable(false)
                actionBarTitleTextView?.text = mActivity!!.resources.getString(R.string.creatordashboard_label_allmyapplications)
                return@Observer
            }

            if ((it?.size ?: 0) > 1) {
                val iconColor = if (ZCTheme.getTitleTextColor().startsWith("#"))
                    Color.parseColor(ZCTheme.getTitleTextColor())
                else
                    ZCBaseUtil.getThemeColor(1, mActivity)
                val fontIconDrawable = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, iconColor)
                fontIconDrawable.setPadding(ZCBaseUtil.dp2px(5, mActivity), ZCBaseUtil.dp2px(5, mActivity), 0, 0)
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, fontIconDrawable, null)
                customToolbarTitleLayout?.setClickable(true)
            } else {
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout?.setClickable(false)
            }
            if (!it.isNullOrEmpty()) {
                val name = viewModel.currentWorkSpace?.name
                        ?: getString(R.string.creatordashboard_label_allmyapplications)
                actionBarTitleTextView?.setText(name)
            }
        })

        // Invalidating the menu rebuilds it through onCreateOptionsMenu, which redraws the filter
        // badge for the new filter.
        viewModel.appFilterModifiedEvent.observerEvent(viewLifecycleOwner) {
            mActivity?.invalidateOptionsMenu()
        }

        // Only install errors are shown, with the exception message or a generic error text.
        viewModel.installAppLiveData.observerEvent(viewLifecycleOwner) {
            if (it.status == ResourceStatus.ERROR){
                ZCBaseUtil.showAlertDialog(mActivity, (it.zcException?.message ?: mActivity!!.resources.getString(R.string.commonerror_erroroccured)),"")
            }
        }

        // With no cached list in either the cache helper or the workspace table, the first refresh
        // counts as done, so the list observer does not start a background refresh after the first
        // fetch.
        val isAppListCacheExists = CacheManager.getCacheHelper().isAppListCacheAvailable(null) ||
                ZOHOCreator.getRecordDBHelper()?.userDatabaseImpl?.workSpaceTable?.isAppListCacheExists(null) == true

        if (!isAppListCacheExists)
            viewModel.isInitialAppListRefreshed = true
    }

    // Stores the "Don't keep activities" setting and reports it when it is or was enabled.
    private fun addEventForDontKeepActivitiesIfRequired() {
        // Skipped for cache-first loads.
        if (isLoadAppsListFromCache) return
        val sharedPreferences = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // The setting moved to Settings.Global in API 17, so older releases read it from
        // Settings.System. -1 means the setting could not be read.
        val keepActivitiesPropertyValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.getInt(mActivity!!.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, -1)
        } else {
            Settings.System.getInt(mActivity!!.contentResolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, -1)
        }
        // The default of -2 differs from any read value, so the first run always stores the value.
        // A change is reported when the new or the stored value is positive. For example, stored 0
        // and now 1 is reported, and stored 1 and now 0 is reported too.
        if (sharedPreferences.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -2) != keepActivitiesPropertyValue) {
            if (keepActivitiesPropertyValue > 0 || sharedPreferences.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -1) > 0) {
                val exceptionString = "Dont Keep Activities: $keepActivitiesPropertyValue"
                MobileUtil.addJAnalyticsNonFatalException(exceptionString, null)
            }
            sharedPreferences.edit().putInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", keepActivitiesPropertyValue).apply()
        }
    }

    /**
     * Runs the one-time startup work after the first list arrives. The guard lives in the view
     * model, so a recreated fragment whose observer fires again does not repeat it.
     */
    private fun doFirstLoadCasesOnly() {
        if (viewModel.isInitialLoadingDone) return
        // The splash and login flags are cleared here, so the announcement and schedule setup run
        // once per entry from those screens.
        if (MobileUtil.isFromSplash() || MobileUtil.isFromLogin()) {
            MobileUtil.setIsFromLogin(false)
            MobileUtil.setIsFromSplash(false)
            showAnnouncementDialogIfRequired()
            val offlineFormAccessSchedule = mActivity!!.getSharedPreferences("OFFLINE_FORM_ACCESS_SCHEDULE", Context.MODE_PRIVATE)

            // The offline form access schedule is created only once, tracked by a preference flag
            // set right after.
            if (!offlineFormAccessSchedule.getBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", false)) {
                MobileUtil.createOfflineFormAccessSchedule(mActivity!!.applicationContext, true, 1209600, "OFFLINE_FORM_ACCESS_SCHEDULE")
                val editor = offlineFormAccessSchedule.edit()
                editor.putBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", true)
                editor.apply()
            }

        }
        addEventForDontKeepActivitiesIfRequired()
        showNotificationDialogIfRequired()
        // When the consent helper returns false, the last-session crash dialog is offered and the
        // pending update alert may show at once.
        if (!CreatorJAnalyticsUtil.setUserInstanceAndShowConsentDialog(mActivity!!, viewModel.zohoUser.value, null)) {
            CreatorJAnalyticsUtil.showLastSessionCrashedDialog(mActivity!!)
            showAppUpdateAlert = true
            showPendingAppUpdateAlertIfAny()
        }
        showAlertDialogForTLSVersionIfRequired()
        showDialogForSaveOfflineResumeIfRequired(mActivity)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
        // Set last, so everything above runs only on the first list delivery.
        viewModel.isInitialLoadingDone = true
    }

	/**
	 * Hides the keyboard using the focused view's window, or the root view when nothing has focus,
	 * then shows the host dashboard activity's bottom bar. onDestroyView posts it after closing
	 * the search.
	 */
	fun clearFocus() {
		if (mActivity != null) {
			if (mActivity!!.currentFocus != null) {
				val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
				mActivity!!.currentFocus!!.clearFocus()
			} else {
				if (fragmentView != null) {
					if (fragmentView!!.rootView != null) {
						val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
						imm.hideSoftInputFromWindow(fragmentView!!.rootView.windowToken, 0)
					}
				}
			}
		}
		if (mActivity is ZohoCreatorDashBoardActivity) {
			(mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(true)
		}
	}

	/**
	 * Builds the toolbar title and the search box for this fragment and does nothing unless the
	 * toolbar is a CustomSupportToolbar. Each call adds a new search layout to the toolbar frame,
	 * which onDestroyView removes again.
	 */
	fun constructLayoutForToolbar(toolbar: Toolbar?) {
		if (toolbar !is CustomSupportToolbar)
			return
		val density = resources.displayMetrics.density
		val fontIconDrawablePaddingValue = (5 * density).toInt()
		customToolbarTitleLayout = toolbar.findViewById(R.id.customToolbarTitleLayout) as RelativeLayout
		actionBarTitleTextView = toolbar.findViewById(R.id.actionBarTitle) as ZCCustomTextView
		val dropdownTextView = toolbar.findViewById<ZCCustomTextView>(R.id.dropdown)
		dropdownTextView?.visibility = View.GONE
		// Theme colours that start with '#' are parsed directly. Any other value falls back to the
		// app theme colour.
		val toolbarIconColor = if (ZCTheme.getTitleTextColor().startsWith("#")) {//No I18n
			Color.parseColor(ZCTheme.getTitleTextColor())
		} else {
			ZCBaseUtil.getThemeColor(DASHBOARD_MENU_ITEM_ID, mActivity)
		}

		actionBarTitleTextView!!.setPadding(0, 0, fontIconDrawablePaddingValue, 0)

		// The dropdown arrow appears only when workspaces are loaded and the default workspace is
		// not a super admin one. The workspace observer updates it later.
		if (viewModel.workSpaceListLiveData.value?.isNotEmpty() == true && viewModel.getDefaultWorkSpace()?.isSuperAdmin != true) {
			val drawableMore = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, toolbarIconColor)
			drawableMore.setPadding(ZCBaseUtil.dp2px(5, mActivity), fontIconDrawablePaddingValue, 0, 0)
			actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableMore, null)
			actionBarTitleTextView!!.compoundDrawablePadding = (7 * density).toInt()
		}

		actionBarTitleTextView!!.text = viewModel.currentWorkSpace?.name ?: getString(R.string.creatordashboard_label_allmyapplications)
		// Title clicks go to FilterLayoutClickListener, and onDestroyView removes that listener
		// again.
		customToolbarTitleLayout!!.setOnClickListener(FilterLayoutClickListener(this@CreatorDashboardFragment))

		val textColor = if (ZCTheme.getMenuIconColor().startsWith("#")) {//No I18n
			Color.parseColor(ZCTheme.getMenuIconColor())
		} else {
			ZCBaseUtil.getThemeColor(DASHBOARD_MENU_ITEM_ID, mActivity)
		}
		val searchTextBackgroundColor = ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_color)
		val searchLayoutTextSearchHintColor = ContextCompat.getColor(mActivity!!, R.color.dashboard_search_hint_color)
		searchLayoutInToolbar = toolbar.findViewById(R.id.customToolbar_FrameLayout) as FrameLayout
		val searchLayout = mActivity!!.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar, searchLayoutInToolbar, false)
		val searchLayoutParent: RelativeLayout = searchLayout.findViewById(R.id.custom_Search_Layout_Parent)
		searchEditText = searchLayout.findViewById(R.id.custom_Search_Layout_Search_EditText) as EditText
		val searchLayoutImageBack: ZCCustomTextView = searchLayout.findViewById(R.id.custom_Search_Layout_Back_ImageView)
		val searchLayoutCloseText: ZCCustomTextView = searchLayout.findViewById(R.id.custom_Search_Layout_Close_ImageView)

		searchLayoutImageBack.setTextColor(textColor)
		searchLayoutCloseText.setTextColor(textColor)
		searchEditText!!.setTextColor(textColor)
		searchEditText!!.setHintTextColor(searchLayoutTextSearchHintColor)
		searchEditText!!.hint = getString(R.string.sectionlist_toolbarsearch_message_searchby)

		ViewCompat.setBackgroundTintMode(searchLayoutParent, PorterDuff.Mode.SRC_OVER)
		ViewCompat.setBackgroundTintList(searchLayoutParent, ColorStateList.valueOf(ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_tint_color)))
		searchLayoutParent.setBackgroundColor(searchTextBackgroundColor)
		searchEditText!!.imeOptions = EditorInfo.IME_ACTION_SEARCH

		searchLayoutImageBack.setOnClickListener(SearchLayoutClearClickListener(this))

		searchLayoutCloseText.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// Clearing the text fires onTextChanged, which hides the close icon and runs
				// performSearch with an empty query.
				searchEditText!!.setText("")
			}
		})

		searchEditText!!.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {

			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
			}

			// Every keystroke runs performSearch with the full text, and the close icon is shown
			// only while there is text.
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
				val text = s.toString()
				if (text.isEmpty()) {
					searchLayoutCloseText.visibility = View.GONE
				} else {
					searchLayoutCloseText.visibility = View.VISIBLE
				}
				viewModel.performSearch(text)
			}
		})

		searchEditText!!.setOnEditorActionListener(SearchEditorActionListener(this))

		searchLayoutInToolbar!!.addView(searchLayout)
		// Restores a query kept in the view model, for example after the fragment is recreated.
		retainSearch(viewModel.searchString)
	}

	/**
	 * Shows the grid for a non-empty list, creating the adapter on the first call and only
	 * swapping its data later. An empty list hides the grid and shows one of two messages
	 * depending on viewModel.isAppListEmpty(). Only the case where it reports true also removes
	 * the title dropdown and title clicks.
	 */
	private fun setAdapterForZohoBoxApps(appList: List<ZCApplication>) {
		if (!appList.isEmpty()) {
			noAppsTextView.visibility = View.GONE
			welcomeLayout!!.visibility = View.GONE
			gridView.visibility = View.VISIBLE
			if (zohoCreatorDashBoardAdapter == null) {
				zohoCreatorDashBoardAdapter = ZohoCreatorDashBoardAdapter(mActivity, appList, iconsMap)
				// The column count comes from the adapter at creation. onResume and
				// onConfigurationChanged change it later.
				gridView.numColumns = zohoCreatorDashBoardAdapter!!.noOfColumns
				gridView.adapter = zohoCreatorDashBoardAdapter
			} else {
				zohoCreatorDashBoardAdapter!!.set(appList)
				zohoCreatorDashBoardAdapter!!.notifyDataSetChanged()
			}
		} else {
			if (!viewModel.isAppListEmpty()) {
				noAppsTextView.text = resources.getString(R.string.creatordashboard_message_noappsfound)
				noAppsTextView.visibility = View.VISIBLE
			} else {
				noAppsTextView.text = getString(R.string.creatordashboard_message_noapps)
				noAppsTextView.visibility = View.VISIBLE

				actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
				customToolbarTitleLayout!!.isClickable = false
			}
			gridView.visibility = View.GONE
		}
	}

	/**
	 * Hides the keyboard on the search action and consumes it. Any other action returns false and
	 * gets the default handling.
	 */
	internal class SearchEditorActionListener(private var fragment: CreatorDashboardFragment) : TextView.OnEditorActionListener {
		override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				(fragment.mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
						.hideSoftInputFromWindow(fragment.searchEditText!!.windowToken, 0)
				return true
			}
			return false
		}

	}

    /**
     * Replaces the filter, search and add items with custom font icon views. A click on those
     * views runs their own listener, not onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.add_and_search_menu, menu)
        val density = resources.displayMetrics.density
        val addAppMenuItem = menu.findItem(R.id.action_create_app_menu_item)
        val searchAppMenuItem = menu.findItem(R.id.action_search_app_menu_item)
        val filterAppMenuItem = menu.findItem(R.id.action_application_filter_item)
        val menuIconColorCode: Int = if (ZCTheme.getMenuIconColor().startsWith("#")) {
            Color.parseColor(ZCTheme.getMenuIconColor())
        } else {
            ZCBaseUtil.getThemeColor(1, mActivity)
        }
        val inflater = LayoutInflater.from(context)
        val filterLayout = inflater.inflate(R.layout.creator_dashboard_filter_icon_layout, null, false) as LinearLayout
        val actionBarFontIcon: ZCCustomTextView = filterLayout.getChildAt(0) as ZCCustomTextView
        val paddingSize: Int = (4.5 * density).toInt()
        actionBarFontIcon.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        // ACTION_BAR_ICON_WIDTH is in dp, for example 70 px at density 2.0.
        val linearParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        actionBarFontIcon.text = resources.getString(R.string.icon_filter)
        actionBarFontIcon.setTextColor(menuIconColorCode)
        filterLayout.layoutParams = linearParams
        // A filter id other than 1 shows a badge, unless there is at most one filter and no
        // workspace filter. For example, id 2 with a single filter and no workspace id shows no
        // badge.
        var isAnyApplicationFilterApplied = viewModel.currentAppsFilterId != 1
        if(isAnyApplicationFilterApplied){
            if((viewModel.zcApplicationFilters.value?.size ?: 0) <= 1 && viewModel.currentAppsFilteredWorkSpaceId == null){
                isAnyApplicationFilterApplied = false
            }
        }
        if (isAnyApplicationFilterApplied){
            actionBarFontIcon.setSupportForegroundDrawable(ContextCompat.getDrawable(mActivity!!,R.drawable.dashboard_apps_filtered_notification_drawable),0)
        }
        filterAppMenuItem.actionView = filterLayout
        filterLayout.setOnClickListener { onClickForFilterMenuItem() }

        val searchString = getString(R.string.icon_search)
        val searchIconTextView = getTextViewForFontIconInMenu(searchString)
        val searchMenuParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        searchIconTextView.gravity = Gravity.CENTER
        searchIconTextView.layoutParams = searchMenuParams
        searchAppMenuItem.actionView = searchIconTextView
        searchIconTextView.setOnClickListener { onClickForSearchMenuItem() }
        val addIconString = getString(R.string.icon_add_dashboard)
        val addIconTextView = getTextViewForFontIconInMenu(addIconString)
        val createMenuParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        addIconTextView.gravity = Gravity.CENTER
        // The right padding is 5 dp rounded to the nearest pixel. At density 1.5, 7.5 + 0.5
        // truncates to 8.
        addIconTextView.setPadding(0, 0, (5 * density + 0.5).toInt(), 0)

        addIconTextView.layoutParams = createMenuParams
        addAppMenuItem.actionView = addIconTextView
        addIconTextView.setOnClickListener {
            val optionIntent = Intent(mActivity, DashboardOptionsActivity::class.java)
            optionIntent.putExtra("ZOHOUSER", viewModel.zohoUser.value)
            optionIntent.putExtra("LOAD_SCREEN", 103)
            // The chosen gallery app comes back in onActivityResult under
            // REQUEST_CODE_FOR_INSTALL_GALLERY_LANDING.
            startActivityForResult(optionIntent, REQUEST_CODE_FOR_INSTALL_GALLERY_LANDING)
        }
        val zohoUser = viewModel.zohoUser.value
        if (zohoUser != null) {
            // The add item is removed for work apps, for users without install permission, for
            // empty login names and for login names with '@'. With a null user nothing is removed,
            // but onPrepareOptionsMenu still hides it because the permission flag stays false.
            if (MobileUtil.isWorkApp()|| !zohoUser.isUserHaveInstallGalleryAppPermission) {
                menu.removeItem(R.id.action_create_app_menu_item)
            }else{
                val loginName = zohoUser.loginName
                if(!loginName.isNullOrEmpty()){
                    if(loginName.contains("@")){
                        menu.removeItem(R.id.action_create_app_menu_item)
                    }else{
                        isUserHaveInstallGalleryAppPermission = true
                    }
                }else{
                    menu.removeItem(R.id.action_create_app_menu_item)
                }
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    /**
     * Builds a 16 sp font icon in the menu icon colour, with the same colour rule as the static
     * overload below.
     */
    private fun getTextViewForFontIconInMenu(menuItemFontIcon: String): ZCCustomTextView {
        val fontIconTextView = ZCCustomTextView(mActivity, null)
        fontIconTextView.setFontIcon(true)
        fontIconTextView.gravity = Gravity.CENTER
        fontIconTextView.text = menuItemFontIcon
        val themeColor = if (ZCTheme.getMenuIconColor().startsWith("#")) {
            Color.parseColor(ZCTheme.getMenuIconColor())
        } else {
            ZCBaseUtil.getThemeColor(1, mActivity)
        }
        fontIconTextView.setTextColor(themeColor)
        fontIconTextView.textSize = 16f
        return fontIconTextView
    }

    /**
     * Shows the workspace list as a drop-down under the title layout right away and returns it so
     * the caller can dismiss it. The list height is capped at 60% of the display, for example 1200
     * px on a 2000 px tall display.
     */
    fun getPopUpWindowForWorkSpaceSwitcher(workSpaceSelectorLayout: RelativeLayout, listOfWorkSpaces: List<ZCWorkSpace>, currentWorkSpace: ZCWorkSpace?): PopupWindow {
        val display = mActivity!!.windowManager.defaultDisplay
        val width = display.width
        val height = display.height
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val spinnerLayout = inflater.inflate(R.layout.spinnerlayout, null)
        val oldListView = spinnerLayout.findViewById<View>(R.id.spinnerlistView)

        // Hide default ListView
        oldListView.visibility = View.GONE
        val workSpaceRecyclerView: CustomRecyclerView = spinnerLayout.findViewById(R.id.spinner_recyclerview)
        val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        workSpaceRecyclerView.layoutManager = layoutManager
        workSpaceRecyclerView.visibility = View.VISIBLE
        workSpaceRecyclerView.setMaxHeight((height * 0.6).toInt())
        val adapter = WorkSpaceListAdapter(mActivity!!, listOfWorkSpaces, currentWorkSpace)
        workSpaceRecyclerView.adapter = adapter

        // Prepare the popup window
        val workSpaceListPopUpWindow = PopupWindow(spinnerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        workSpaceListPopUpWindow.isFocusable = true
        workSpaceListPopUpWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.dashboard_app_filter_popup_bg))
        workSpaceListPopUpWindow.showAsDropDown(workSpaceSelectorLayout, 0, 0)
        workSpaceListPopUpWindow.setWindowLayoutMode(width, height)
        return workSpaceListPopUpWindow
    }

    /**
     * Opens the toolbar search with an empty, focused box and the keyboard up, hides the menu
     * items and the bottom bar. It does nothing when constructLayoutForToolbar found no
     * CustomSupportToolbar.
     */
    private fun onClickForSearchMenuItem() {
        if (searchLayoutInToolbar != null) {
            searchLayoutInToolbar!!.visibility = View.VISIBLE
            val searchEditText: EditText = searchLayoutInToolbar!!.findViewById(R.id.custom_Search_Layout_Search_EditText)
            searchEditText.setText("")
            searchEditText.requestFocus()
            val inputManager = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
            if(mActivity is ZohoCreatorDashBoardActivity){
                (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(false)

            }
        }
    }

    /**
     * Sends the current filter, the name of the filtered workspace, the available filters and all
     * workspace names to the filter screen. zcApplicationFilters must hold a value, or the !!
     * throws. The choice comes back in onActivityResult.
     */
    private fun onClickForFilterMenuItem() {
        val filterIntent = Intent(mActivity!!, DashboardOptionsActivity::class.java)
        filterIntent.putExtra("LOAD_APPLICATION_FILTER_SCREEN", true)
        filterIntent.putExtra("Selected_Option", viewModel.currentAppsFilterId)
        filterIntent.putExtra("Selected_Workspace_Name", viewModel.listOfWorkSpaceMapInApplications[viewModel.currentAppsFilteredWorkSpaceId])
        filterIntent.putIntegerArrayListExtra("Available_Filters", ArrayList(viewModel.zcApplicationFilters.value!!))
        filterIntent.putStringArrayListExtra("WorkspaceNameList",ArrayList(viewModel.listOfWorkSpaceMapInApplications.values))
        startActivityForResult(filterIntent, REQUEST_CODE_FOR_APPLICATION_FILTER)
    }

    /**
     * Does nothing for a null or empty query. setText fires the search text watcher, so the search
     * runs again with the restored query.
     */
    private fun retainSearch(searchedString: String?) {
        if (searchedString == null || searchedString.isEmpty()) {
            return
        }
        if (searchLayoutInToolbar != null) {
            searchLayoutInToolbar!!.visibility = View.VISIBLE
            val searchEditText: EditText = searchLayoutInToolbar!!.findViewById(R.id.custom_Search_Layout_Search_EditText)
            searchEditText.setText(searchedString)
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
        }
    }

    /**
     * Handles the search and filter items when the menu dispatches them itself. Everything else
     * goes to the default handling.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        var isMenuItemSelected = true
        when (menuItem.itemId) {
            R.id.action_search_app_menu_item -> onClickForSearchMenuItem()
            R.id.action_application_filter_item -> onClickForFilterMenuItem()
            else -> isMenuItemSelected = super.onOptionsItemSelected(menuItem)
        }

        return isMenuItemSelected
    }

    /**
     * Applies visibility and enabled state after each invalidateOptionsMenu. The add item also
     * needs the install permission. The filter item hides with at most one filter, except that
     * with no workspace or a super admin workspace it stays while any workspace is listed. For
     * example, one filter and a non-admin workspace always hide it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val size = menu.size()
        for (i in 0 until size) {
            val menuItem = menu.getItem(i)
            if(menuItem.itemId == R.id.action_create_app_menu_item){
                menuItem.isVisible = (isUserHaveInstallGalleryAppPermission && isMenuShouldShown)
            }else {
                menuItem.isVisible = isMenuShouldShown
            }
            if (menuItem.itemId == R.id.action_application_filter_item) {
                val currentWorkSpace = viewModel.currentWorkSpace
                val isCurrentAccountNotOrgOwner = (currentWorkSpace != null && !currentWorkSpace.isSuperAdmin)
                var shouldFilterIconHidden = (viewModel.zcApplicationFilters.value?.size ?: 0) <= 1
                if (shouldFilterIconHidden && !isCurrentAccountNotOrgOwner) {
                    // Without a workspace or as its super admin, the filter stays available while workspaces are listed
                    if (viewModel.currentWorkSpace == null || viewModel.currentWorkSpace?.isSuperAdmin == true) {
                        shouldFilterIconHidden = viewModel.listOfWorkSpaceMapInApplications.isEmpty()
                    }
                }
                if (shouldFilterIconHidden) {
                    menuItem.isVisible = false
                }
            }
            if (menuItem.actionView != null) {
                // The action view is recoloured as well, because disabling the item alone does not
                // change its custom view.
                setEnabledPropertyForView(menuItem.actionView, isMenuItemEnabled)
            }
            menuItem.isEnabled = isMenuItemEnabled
        }
    }

    /**
     * Restores the state saved by disableActions. Swipe refresh is left alone while a background
     * refresh is running, since refreshAppList disabled it for that refresh.
     */
    private fun enableActions() {
        if (!isBackgroundAppRefreshRunning) {
            swipeRefreshLayout.isRefreshing = false
            swipeRefreshLayout.isEnabled =
                !disablePullToRefresh && isSwipeRefreshLayoutEnabledBeforeAsyncTask
        }


        isMenuItemEnabled = true

        mActivity!!.invalidateOptionsMenu()

        // After the first action completes, later loads no longer count as cache-first, which also
        // stops addEventForDontKeepActivitiesIfRequired from returning early.
        isLoadAppsListFromCache = false
        if (customToolbarTitleLayout != null) {
            customToolbarTitleLayout!!.isEnabled = true
        }
        viewModel.isActionsAreDisabled.setValue(false)
    }

    /**
     * Saves the swipe state for enableActions and disables swipe, menu and title clicks for the
     * length of an async action. Swipe stays enabled while a refresh spinner is showing.
     */
    private fun disableActions() {

        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isEnabled = false
        }

        isMenuItemEnabled = false
        mActivity!!.invalidateOptionsMenu()
        customToolbarTitleLayout?.isEnabled = false
        viewModel.isActionsAreDisabled.setValue(true)
    }

    /**
     * Shows the spinner first. The success or error callback stops it.
     */
    private fun pullToRefreshAction() {

        swipeRefreshLayout.isRefreshing = true
        val asyncProperties = viewModel.asyncProperties(PullToRefreshAsyncPropertiesConfigurer)
        viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace, asyncProperties)
    }


    /**
     * Shows a banner with the failed entries count when online, or with the offline unsynced count
     * when offline, but only if the offline_action table exists. A SQL error returns and leaves
     * the banner as it was.
     */
    fun showLayoutForOfflineOrFailedEntriesIfEntryExists() {
        val recordsDBHelper: ZCRecordsDBHelper? = ZOHOCreator.getRecordDBHelper()
        if (offlineEntriesCountLayout != null && offlineEntriesCountTextView != null && recordsDBHelper != null && recordsDBHelper.isTableAvailable(
                "offline_action"
            )
        ) {
            val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(mActivity)
            val offlineOrFailedEntriesCount = try {
                if (isNetworkAvailable) {
                    recordsDBHelper.allFailedEntriesCount
                } else {
                    // If network is unavailable then showing offline entries total count, else showing total count for failed entries.
                    recordsDBHelper.offlineUnsyncedEntriesCount
                }
            } catch (exe: SQLException) {
                exe.printStackTrace()
                return
            }
            // The app list is switched between online and offline while the banner is visible or
            // when there are entries, so clearing the last entry still updates the list once.
            if (offlineEntriesCountLayout!!.visibility == View.VISIBLE || offlineOrFailedEntriesCount > 0) {
                viewModel.toggleOnlineAndOfflineAppListIfRequired(!isNetworkAvailable)
            }
            // The isAdded check guards the getString calls. One entry uses the singular text, and
            // for example 3 gives "3 " followed by the plural label.
            if (offlineOrFailedEntriesCount > 0 && isAdded) {
                offlineEntriesCountLayout!!.visibility = View.VISIBLE
                if (isNetworkAvailable) {
                    if (offlineOrFailedEntriesCount == 1) {
                        offlineEntriesCountTextView!!.text =
                            getString(R.string.one_failed_entry)
                    } else {
                        offlineEntriesCountTextView!!.text =
                            offlineOrFailedEntriesCount.toString() + " " + getString(R.string.ui_label_failedentries)
                    }
                    offlineEntriesCountLayout!!.setBackgroundColor(
                        ContextCompat.getColor(
                            mActivity!!, R.color.dashboard_failed_entries_layout_bg_color
                        )
                    )
                } else {
                    if (offlineOrFailedEntriesCount == 1) {
                        offlineEntriesCountTextView!!.text =
                            getString(R.string.one_offline_entry)
                    } else {
                        offlineEntriesCountTextView!!.text =
                            offlineOrFailedEntriesCount.toString() + " " + getString(R.string.applicationlist_label_offlineentries)
                    }
                    offlineEntriesCountLayout!!.setBackgroundColor(
                        ContextCompat.getColor(
                            mActivity!!, R.color.dashboard_offline_entries_layout_bg_color
                        )
                    )
                }
            } else {
                offlineEntriesCountLayout!!.visibility = View.GONE
            }
        }
    }

    /**
     * An open search is closed by clicking its back view, so the same close logic runs. Otherwise
     * the activity finishes. Back is always consumed.
     */
    override fun interceptBackPressed(): Boolean {
        if (searchLayoutInToolbar != null && searchLayoutInToolbar!!.visibility == View.VISIBLE) {
            val customTextView: ZCCustomTextView =
                searchLayoutInToolbar!!.findViewById(R.id.custom_Search_Layout_Back_ImageView)
            customTextView.callOnClick()
        } else {
            finish()
        }
        return true
    }

    /**
     * Clears the app-started flag before finishing the host activity.
     */
    private fun finish() {
        ZCBaseUtil.setAppStarted(false)
        mActivity!!.finish()
    }

    /**
     * Shows a pending update alert if allowed, fixes the column count, refreshes the offline
     * banner and switches the online or offline list by network state.
     */
    override fun onResume() {
        super.onResume()

        if (this.canShowAppUpdateAlert()) {
            this.showPendingAppUpdateAlertIfAny()
        }

        // Update the grid columns if the screen width changed while the fragment was paused
        val gridView = mActivity!!.findViewById<TouchyGridView>(R.id.gridView1)
        if (gridView != null) {
            if (zohoCreatorDashBoardAdapter != null) {
                val windowManager = mActivity!!.windowManager
                val display = windowManager.defaultDisplay
                // The columns change only if the display width differs from the adapter's stored
                // width: 5 columns in landscape, 3 in portrait.
                if (display.width != zohoCreatorDashBoardAdapter!!.getScreenWidth()) {
                    val orientation = resources.configuration.orientation
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                            display.width,
                            5.toShort()
                        )
                        gridView.numColumns = 5
                    } else {
                        zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                            display.width,
                            3.toShort()
                        )
                        gridView.numColumns = 3
                    }
                }
            }
        }
        // The banner is refreshed only while the grid is in the activity's layout.
        if (gridView != null) {
            showLayoutForOfflineOrFailedEntriesIfEntryExists()
        }
        viewModel.toggleOnlineAndOfflineAppListIfRequired(!ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    /**
     * Called only when the activity handles configuration changes itself. It sets 5 columns in
     * landscape and 3 otherwise without comparing widths.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val windowManager = mActivity!!.windowManager
        val display = windowManager.defaultDisplay
        val gridView = mActivity!!.findViewById<TouchyGridView>(R.id.gridView1)
        if (gridView != null) {
            if (zohoCreatorDashBoardAdapter != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                        display.width,
                        5.toShort()
                    )
                    gridView.numColumns = 5
                } else {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(
                        display.width,
                        3.toShort()
                    )
                    gridView.numColumns = 3
                }
            }
        }
    }

    override fun onDestroyView() {
        // Close an open toolbar search and restore the toolbar controls
        if (searchLayoutInToolbar != null && searchLayoutInToolbar!!.visibility == View.VISIBLE) {
            searchLayoutInToolbar!!.visibility = View.GONE
            // clearFocus is posted so it runs after the view is torn down and still restores the
            // bottom bar.
            Handler().post { clearFocus() }
            isMenuShouldShown = true
            mActivity?.invalidateOptionsMenu()
        }
        // The toolbar outlives this view, so the listener, the added search layout, the dropdown
        // and the width cap are all removed. Without this, the next constructLayoutForToolbar
        // would stack a second search layout.
        if (customToolbar != null) {
            if (customToolbarTitleLayout != null) customToolbarTitleLayout!!.setOnClickListener(
                null
            )
            if (searchLayoutInToolbar != null) searchLayoutInToolbar!!.removeAllViews()
            if (actionBarTitleTextView != null) actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            if (actionBarTitleTextView != null) {
                actionBarTitleTextView!!.maxWidth = Int.MAX_VALUE
            }
        }
        super.onDestroyView()
    }

    /**
     * Stop and destroy AppBackgroundRefreshThread.
     */
    override fun onDestroy() {

        // The thread is interrupted before the statics are cleared, so a later fragment does not
        // see it as running.
        appBackgroundRefreshThread?.interrupt()
        super.onDestroy()
        appBackgroundRefreshThread = null
        fragmentInstance = null
    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    /**
     * Requires the fragment view: the !! throws once it is gone. It slides the loader up and
     * starts a new LoadingTextViewThread with the "updating" text.
     */
    fun showLoadingBar() {
        val loading = fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)!!
        try {
            loading.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_up))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        loading.visibility = View.VISIBLE
        loadingTextViewThread = LoadingTextViewThread(mActivity!!.resources.getString(R.string.ui_label_updating))
        loadingTextViewThread?.start()
    }

    /**
     * The text change is posted to the UI thread, so any thread can call this. It still needs the
     * fragment view to exist.
     */
    fun setTextToLoading(text: String) {
        mActivity?.runOnUiThread {
            val loadingText = fragmentView?.findViewById<ZCCustomTextView>(R.id.loadingTextView)!!
            loadingText.text = text
        }
    }

    /**
     * Clears the running flag and stops the text thread first. The slide-down runs only if the
     * loader is visible.
     */
    fun dismissLoadingBar() {
        isBackgroundAppRefreshRunning = false
        loadingTextViewThread?.stopThread()
        val loading = fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)!!
        if (loading.visibility == View.VISIBLE) {
            try {
                loading.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_down))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            loading.visibility = View.GONE
        }
    }

    /**
     * Shows the loader again without animation when a refresh is still marked as running, for
     * example after the view was rebuilt.
     */
    fun checkAndShowAppRefreshLoader() {
        if (isBackgroundAppRefreshRunning) {
            val loading = fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)!!
            loading.visibility = View.VISIBLE
        }
    }

    /*
   * The method to hide loader
   * */
    fun hideAppRefreshLoader() {
        fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)?.visibility = View.GONE
    }

    /**
     * The method to refresh app list
     */
    private fun refreshAppList() {
        // Marks the refresh as running and disables swipe before starting a new thread. The old
        // thread reference is replaced.
        isBackgroundAppRefreshRunning = true
        swipeRefreshLayout.isEnabled = false
        appBackgroundRefreshThread = AppBackgroundRefreshThread()
        appBackgroundRefreshThread?.start()
    }

    private fun stopAppRefresh() {
        appBackgroundRefreshThread?.interrupt()
        dismissLoadingBar()
    }

    fun clearAllViews() {
        searchLayoutInToolbar?.removeAllViews()
    }

    /**
     * Shown only while the Login preference IS_LOWER_SSL_VERSION_REPORTED is true. "Know more"
     * opens a help page in a custom tab, and both buttons dismiss the dialog.
     */
    private fun showAlertDialogForTLSVersionIfRequired() {
        val sharedpreference =
            mActivity?.getSharedPreferences("Login", Context.MODE_PRIVATE)
        if (sharedpreference!!.getBoolean("IS_LOWER_SSL_VERSION_REPORTED", false)) {
            val message =
                mActivity!!.resources.getString(R.string.creatordashboard_message_lowertlsversion, mActivity!!.resources.getString(R.string.ui_label_appname))
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                mActivity,
                "", message, mActivity!!.resources.getString(R.string.ui_label_knowmore)
            )

            val negativeButton = ZCBaseUtil.getAlertDialogButton(
                alertDialog,
                AlertDialog.BUTTON_NEGATIVE
            )
            negativeButton.text = mActivity!!.resources.getString(R.string.ui_label_close)
            val positiveButton = ZCBaseUtil.getAlertDialogButton(
                alertDialog,
                AlertDialog.BUTTON_POSITIVE
            )
            positiveButton.setOnClickListener {
                ZCBaseUtil.loadURLInChromeTab(
                    mActivity, this, "https://help.zoho.com/portal/community/topic/tls-v1-2-upgrade",
                    null,
                    false, -1
                )
                alertDialog.dismiss()
            }
            /** Setting listener for negative button **/
            val negativeBtn = ZCBaseUtil.getAlertDialogButton(
                alertDialog,
                AlertDialog.BUTTON_NEGATIVE
            )
            negativeBtn.setOnClickListener { alertDialog.dismiss() }
        }
    }

    /**
     * Shows a stored announcement once per record id. -1 means there is none, and an id equal to
     * the one stored under AppRecord has already been seen. Any exception is printed and skipped.
     */
    private fun showAnnouncementDialogIfRequired() {
        try {
            val announcementSPref = mActivity!!.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", Context.MODE_PRIVATE)
            val recordId = announcementSPref.getLong("announcementRecId", -1)
            if (recordId == -1L) {
                return
            }
            val appVersionSPref = mActivity!!.getSharedPreferences("AppRecord", Context.MODE_PRIVATE)
            val currentAppVersionRecordId = appVersionSPref.getLong("recordId", -1)
            var currentVerName: String? = MobileUtil.getPackageInfo(mActivity).versionName
            if (recordId == currentAppVersionRecordId) {
                return
            }
            // commit writes the seen id at once, before any dialog appears.
            val edit = appVersionSPref.edit()
            edit.putLong("recordId", recordId)
            edit.commit()
            val message = announcementSPref.getString("message", "")
            val tempButtonText = announcementSPref.getString("button_Text", "")
            val showToAll = announcementSPref.getBoolean("showToAll", false)
            val show = announcementSPref.getBoolean("show", false)
            val tempButtonLink = announcementSPref.getString("button_Link", "")



            // The stored announcement is wiped whether or not it is shown below.
            val editor = announcementSPref.edit()
            editor.putLong("announcementRecId", -1)
            editor.putString("message", "")
            editor.putString("button_Text", "")
            editor.putBoolean("showToAll", false)
            editor.putBoolean("show", false)
            editor.putString("button_Link", "")
            editor.apply()
            // Shown only if some application has appCategory 1 and the announcement targets
            // everyone or is flagged to show.
            val hasAnnouncement = viewModel.getAllApplicationList().any { it.appCategory == 1 }
            if (hasAnnouncement && (showToAll || show)) {
                if (tempButtonText.isNullOrEmpty().not()) {
                    val tempAlertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity, "",
                            Html.fromHtml(message).toString(), Html.fromHtml(tempButtonText).toString())
                    ZCBaseUtil.getAlertDialogButton(tempAlertDialog, AlertDialog.BUTTON_NEGATIVE)
                            ?.text = getString(R.string.ui_label_close)
                    val positiveBtn = ZCBaseUtil.getAlertDialogButton(tempAlertDialog,
                            AlertDialog.BUTTON_POSITIVE)
                    positiveBtn.setOnClickListener {
                        if (tempButtonLink.isNullOrEmpty().not()) {
                            // The link is HTML-decoded twice before parsing. The chooser opens and
                            // the dialog closes only when a link exists.
                            val buttonUri = Uri.parse(Html.fromHtml(Html.fromHtml(tempButtonLink).toString()).toString())
                            val hyperLinkIntent = Intent(Intent.ACTION_VIEW, buttonUri)
                            startActivity(Intent.createChooser(hyperLinkIntent,
                                    mActivity!!.resources.getString(R.string.generalinfo_choosermessage_completeactionusing)))
                            tempAlertDialog.dismiss()
                        }
                    }

                } else {
                    // Without button text, a single-button alert is shown and its neutral button
                    // is labelled Close.
                    ZCBaseUtil.getAlertDialogButton(ZCBaseUtil.showAlertDialog(mActivity, message, ""),
                            AlertDialog.BUTTON_NEUTRAL)?.text = getString(R.string.ui_label_close)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNotificationDialogIfRequired() {

        // A launch from an external notification is handled by the host dashboard activity's own
        // dialog, which skips the queue below.
        val isExternalNotification = mActivity!!.intent
                .getBooleanExtra("EXTERNAL_NOTIFICATION", false)

        if (isExternalNotification && mActivity is ZohoCreatorDashBoardActivity) {
            (mActivity as ZohoCreatorDashBoardActivity).showAlertDialogForMessageFromNotification()
            return
        }

        /**
         * Message from Notification is shown to the user only if isCustomMessageShownToUser is false.
         */
        var noOfPendingNotification: Int
        var messageIndex: Int
        var customMessage: String?
        val notificationPrefs: SharedPreferences
        // Pending messages are stored under their index as the key, with a count and a start
        // index. From here on, the host activity is cast to the dashboard activity type without a
        // check.
        if (!ZohoCreatorDashBoardActivity.isCustomMessageShownToUser) {
            notificationPrefs = mActivity!!.getSharedPreferences("NotifiationPref",
                    Context.MODE_PRIVATE)
            noOfPendingNotification = notificationPrefs.getInt("NoOfNotificationPending",
                    0)

            if (noOfPendingNotification > 0) {
                messageIndex = notificationPrefs.getInt("StartIndexOfNotificationMsg", 0)
                customMessage = notificationPrefs.getString(messageIndex.toString(), null)
                // An announcement marker is skipped to the next message when more remain. As the
                // last message it leaves nothing to show. For example, with count 3, start 0 and
                // the marker at "0", message "1" is used with count 2.
                if (customMessage == "###zc_announcement###") {
                    mActivity!!.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", Context.MODE_PRIVATE)


                    if (noOfPendingNotification > 1) {
                        val edit = notificationPrefs.edit()
                        val nextPendingCount = noOfPendingNotification - 1
                        edit
                                .putInt("NoOfNotificationPending",
                                        nextPendingCount)
                        val nextStartIndex = messageIndex + 1
                        edit
                                .putInt("StartIndexOfNotificationMsg",
                                        nextStartIndex)
                        edit.apply()
                        val nextMessage = notificationPrefs.getString(nextStartIndex.toString(), null)
                        if (nextMessage != "###zc_announcement###") {
                            customMessage = notificationPrefs.getString(nextStartIndex.toString(), null)
                            noOfPendingNotification = nextPendingCount
                            messageIndex = nextStartIndex
                        }
                    } else {
                        customMessage = null
                    }
                }

                // The rate-us marker is 15 characters, and any text after it becomes the rate-us
                // message.
                if (customMessage != null && customMessage.startsWith("###zc_rateus###")) {
                    var rateUsMessage = ""
                    if (customMessage.length > 15) {
                        rateUsMessage = customMessage.substring(15)
                    }
                    (mActivity as ZohoCreatorDashBoardActivity).setRateUsMessage(rateUsMessage)
                } else {
                    (mActivity as ZohoCreatorDashBoardActivity).setCustomMessageToShownToUserFromNotification(customMessage)
                }

                // The queue moves past the shown message: count minus one and index plus one, or
                // cleared if it was the last. In the example above this stores count 1 and index
                // 2.
                ZohoCreatorDashBoardActivity.isCustomMessageShownToUser = (mActivity as ZohoCreatorDashBoardActivity).showAlertDialogForMessageFromNotification()
                val edit = notificationPrefs.edit()
                if (noOfPendingNotification > 1) {
                    edit.putInt("NoOfNotificationPending", noOfPendingNotification - 1)
                    edit.putInt("StartIndexOfNotificationMsg", messageIndex + 1)
                } else {
                    edit.clear()
                }
                edit.apply()
            }
        }
    }

    /**
     * A switch between online and offline changes which count the banner shows, so it is rebuilt.
     */
    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isOnlineMode: Boolean) {
        super.onToggleOfflineAndOnlineMode(isOffline, isOnlineMode)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Installs the returned gallery app with actionID 2, which makes onLoading resize the
            // loader for the install.
            REQUEST_CODE_FOR_INSTALL_GALLERY_LANDING -> {
                if (resultCode == Activity.RESULT_OK) {
                    val zcGalleryApplication = data?.getParcelableExtra<ZCGalleryApplication>("TO_INSTALL_APP")
                    if (zcGalleryApplication != null) {
                        viewModel.installGalleryApp(zcGalleryApplication, viewModel.asyncProperties {
                            progressbarId = R.id.relativelayout_progressbar
                            networkErrorId = R.id.networkerrorlayout
                            loaderType = 999
                            loaderText = mActivity!!.resources.getString(R.string.creatordashboard_galleryinstall_message_settingupapplication)
                            showCrouton = true
                            showAlertDialogForErrorOccurredCase = true
                            actionID = 2
                        })
                    }
                }
            }
            REQUEST_CODE_FOR_APPLICATION_FILTER -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The filter option defaults to 1. A returned workspace name is turned into
                    // its id through the workspace table before setFilter.
                    val filterOptionPosition = data?.getIntExtra("Selected_Option", 1) ?: 1
                    val workSpaceName = data?.getStringExtra("Selected_Workspace_Name")
                    var workSpaceId: String? = null
                    if (workSpaceName != null) {
                        workSpaceId = ZOHOCreator.getRecordDBHelper()!!.userDatabaseImpl.workSpaceTable.getWorkSpaceId(workSpaceName)
                    }
                    viewModel.setFilter(filterOptionPosition, workSpaceId)
                }
            }
        }
    }

    /**
     * Only the host dashboard activity type can show the alert, and any other host does nothing.
     */
    private fun showPendingAppUpdateAlertIfAny() {
        (mActivity as? ZohoCreatorDashBoardActivity)?.showPendingAppUpdateAlertIfAny()
    }

    internal fun canShowAppUpdateAlert(): Boolean {
        return showAppUpdateAlert
    }

    /**
     * When the default workspace stored in the database differs from the current one, the grid and
     * text are hidden, the filter goes back to 1 and the new workspace's list loads from cache.
     * With the same workspace and a super admin default, the dropdown and title clicks are removed
     * once.
     */
    fun refreshAppListIfNecessary() {
        val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
        val userDataWorkSpaceImpl = recordDBHelper.userDatabaseImpl.workSpaceTable
        val localDBWorkSpace = userDataWorkSpaceImpl.defaultWorkSpace
        val tempCurrentWorkSpace = viewModel.currentWorkSpace

        if (tempCurrentWorkSpace?.workSpaceId != localDBWorkSpace?.workSpaceId) {
            val refreshAppListAsyncProperties =
                viewModel.asyncProperties(RefreshAsyncPropertiesConfigurer)

            gridView.visibility = View.GONE
            noAppsTextView.visibility = View.GONE

            viewModel.currentAppsFilterId = 1
            viewModel.fetchApplicationListFromCacheIfAvailable(
                localDBWorkSpace,
                refreshAppListAsyncProperties
            )
        } else if (viewModel.getDefaultWorkSpace()?.isSuperAdmin == true) {
            if (customToolbarTitleLayout?.isClickable == true) {
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout?.isClickable = false
                actionBarTitleTextView?.text =
                    mActivity!!.resources.getString(R.string.creatordashboard_label_allmyapplications)
            }
        }
    }

    /**
     * Nothing needs reloading here.
     */
    override fun reloadComponent() {}

    companion object {
        /**
         * Request codes that tell the two DashboardOptionsActivity results apart in
         * onActivityResult.
         */
        private const val REQUEST_CODE_FOR_APPLICATION_FILTER = 2003
        const val REQUEST_CODE_FOR_INSTALL_GALLERY_LANDING = 2000
        private val ACTION_BAR_ICON_WIDTH = 35

        /**
         * Static so a new fragment instance or another class can see whether a background refresh
         * is still running.
         */
        @JvmStatic
        var isBackgroundAppRefreshRunning = false
        @JvmStatic
        var loadingTextViewThread: LoadingTextViewThread? = null
            private set

        @JvmStatic
        var fragmentInstance: CreatorDashboardFragment? = null
            private set

        /**
         * Shared across instances so a recreated fragment can find, interrupt or reuse the check
         * on a refresh started earlier.
         */
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null

        /**
         * Shows enabled state in the way each view type needs: groups recursively, font icons by
         * colour, buttons at 0.6 alpha when off. The view's own enabled flag is always set last.
         */
        fun setEnabledPropertyForView(view: View?, shouldViewEnabled: Boolean) {
            if (view is ViewGroup) {
                setEnabledPropertyForViewGroup(view, shouldViewEnabled)
            } else if (view is ZCCustomTextView) {
                setEnabledPropertyForFontIcon(view, shouldViewEnabled)
            }else if (view is ZCCustomButton){
                if (!shouldViewEnabled){
                    view.alpha = 0.6F
                }else{
                    view.alpha = 1.0F
                }
            }
            if (view != null) {
                view.isEnabled = shouldViewEnabled
            }
        }

        /**
         * Recurses through the child views. Font icon children are only recoloured and keep their
         * own enabled flag, while other leaf children get the flag. viewGroup must not be null, or
         * the !! throws.
         */
        private fun setEnabledPropertyForViewGroup(viewGroup: ViewGroup?, shouldViewEnabled: Boolean) {
            viewGroup?.isEnabled = shouldViewEnabled
            val childCount = viewGroup!!.childCount
            for (i in 0 until childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is ZCCustomTextView) {
                    setEnabledPropertyForFontIcon(child, shouldViewEnabled)
                } else if (child is ViewGroup) {
                    setEnabledPropertyForViewGroup(child, shouldViewEnabled)
                } else {
                    child.isEnabled = shouldViewEnabled
                }
            }
        }

        /**
         * Enabled icons use the configured success colour if it is turned on, otherwise the theme
         * base colour. Disabled icons use the error colour if it is turned on, otherwise light
         * grey (204, 204, 204).
         */
        fun setEnabledPropertyForFontIcon(textView: ZCCustomTextView?, shouldEnabled: Boolean) {
            if (shouldEnabled) {
                var iconSuccessColor = Color.parseColor(ALLTABS.iconSuccessColor)
                if(!ALLTABS.isIconSuccessColorEnable){
                    iconSuccessColor = ZCTheme.getThemeBaseColor()
                }
                textView?.setTextColor(iconSuccessColor)
            } else {
                var iconErrorColor = Color.parseColor(ALLTABS.iconErrorColor)
                if(!ALLTABS.isIconErrorColorEnable){
                    iconErrorColor = Color.rgb(204, 204, 204)
                }
                textView?.setTextColor(iconErrorColor)
            }
        }

        /**
         * Shown at most once per dashboard activity, and only when the file download service is
         * not running and some offline views have paused file downloads. Each listed view's
         * FILES_DOWNLOAD_STATUS is set to "1" before the alert.
         */
        @JvmStatic
        fun showDialogForSaveOfflineResumeIfRequired(activityContext: ZCBaseActivity?) {
            if (activityContext is ZohoCreatorDashBoardActivity) {
                val dashBoardActivity = activityContext
                if (!dashBoardActivity.isFileDownloadDialogShown) {
                    if (!MobileUtil.isMyServiceRunning(
                            FileDownloadService::class.java,
                            dashBoardActivity
                        )
                    ) {
                        val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
                        val viewsTableInfo = recordDBHelper.fileDownloadPausedViewTableNamesInfo
                        if (viewsTableInfo != null && viewsTableInfo.isNotEmpty()) {
                            var message: String? = null

                            // Several views give one message with their display names joined by ",
                            // ".
                            if (viewsTableInfo.size > 1) {
                                val multipleViewNames = StringBuilder()

                                for (viewTableInfoMap in viewsTableInfo) {
                                    if (multipleViewNames.isNotEmpty()) {
                                        multipleViewNames.append(", ")
                                    }
                                    multipleViewNames.append(viewTableInfoMap["VIEW_DISP_NAME"] as String)
                                }

                                message =
                                    dashBoardActivity.resources.getString(R.string.offline_report_files_download_resume_message_multiplereport,
                                        multipleViewNames.toString())
                            } else {
                                val viewName = viewsTableInfo[0]["VIEW_DISP_NAME"] as String

                                message =
                                    dashBoardActivity.resources.getString(R.string.offline_report_files_download_resume_message_forfiles,
                                        viewName)
                                val sharedPreferences =
                                    dashBoardActivity.getSharedPreferences("FileDownloadService", Context.MODE_PRIVATE)
                                val value =
                                    sharedPreferences.getInt("F_TYPES_" + viewsTableInfo[0]["TABLE_NAME"] as String, -1)

                                // For a single view, the stored type under "F_TYPES_" plus its
                                // table name picks the message: 0, 1 and 2 choose the three
                                // variants. -1 or any other value keeps the files message.
                                if (value != -1) {
                                    if (value == 0) {
                                        message =
                                            dashBoardActivity.resources.getString(R.string.offline_report_files_download_resume_message_forimagesandfiles,
                                                viewName)
                                    } else if (value == 1) {
                                        message =
                                            dashBoardActivity.resources.getString(R.string.offline_report_files_download_resume_message_forimages, viewName)
                                    } else if (value == 2) {
                                        message =
                                            dashBoardActivity.resources.getString(R.string.offline_report_files_download_resume_message_forfiles, viewName)
                                    }
                                }
                            }

                            for (viewTableInfo in viewsTableInfo) {
                                recordDBHelper.updateValuesInOfflineViewsDetailTable(
                                    "view_details",
                                    "1",
                                    "FILES_DOWNLOAD_STATUS",
                                    viewTableInfo["TABLE_NAME"]!!
                                )
                            }
                            ZCBaseUtil.showAlertDialog(dashBoardActivity, message, "")
                            dashBoardActivity.isFileDownloadDialogShown = true
                        }
                    }
                }
            }
        }

        /**
         * Uses the focused view's window token, or the given view's if nothing has focus. With
         * neither token it does nothing, and focus is cleared only when a token was found.
         */
        @JvmStatic
        fun hideKeyboardAndClearFocus(
            mActivity: AppCompatActivity,
            view: View?,
            clearFocus: Boolean = true
        ) {
            val imm = mActivity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            var viewToken: IBinder? = null

            if (mActivity.currentFocus != null) {
                mActivity.currentFocus?.let {
                    viewToken = it.windowToken
                }
            } else if (view != null) {
                viewToken = view.windowToken
            }

            if (viewToken != null) {
                imm.hideSoftInputFromWindow(viewToken, 0)

                if (clearFocus) {
                    mActivity.currentFocus?.clearFocus() // Reset focus
                }
            }
        }

        /**
         * Returns the search helper already attached to the toolbar, after pointing it at the new
         * activity, fragment and callback. Otherwise it builds a search layout, attaches a new
         * helper to the toolbar and adds the layout to the toolbar frame.
         */
        @JvmStatic
        fun configureAndGetSearchLayoutInToolbar(
            mActivity: AppCompatActivity,
            fragmentObject: ZCFragment?,
            customToolbar: CustomSupportToolbar,
            searchUICallback: SearchUICallback,
            hintText: String
        ): SearchUIClientHelper {
            if (customToolbar.searchUIClientHelper != null) {
                customToolbar.searchUIClientHelper.changeCurrentHoldingObject(
                    mActivity,
                    fragmentObject,
                    searchUICallback
                )
                return customToolbar.searchUIClientHelper
            }
            val customToolbarFrameLayout: FrameLayout = customToolbar.findViewById(R.id.customToolbar_FrameLayout)
            val strokeColor: Int

            if (ZCTheme.getMenuIconColor().startsWith("#")) {
                strokeColor = Color.parseColor(ZCTheme.getMenuIconColor())
            } else {
                strokeColor = ZCBaseUtil.getThemeColor(mActivity)
            }

            val bgColor: Int
            val hintColor: Int

            // The dashboard theme uses the dashboard search colours. Other themes use the theme
            // colour as the background and set a separate cursor drawable.
            if (ZCTheme.isDashBoardTheme()) {
                bgColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_bg_color)
                hintColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_hint_color)
            } else {
                bgColor = ZCBaseUtil.getThemeColor(mActivity)
                hintColor = ContextCompat.getColor(mActivity, R.color.search_hint_color)
            }

            val searchLayoutHolderView = mActivity.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar,
                customToolbarFrameLayout,false)
            val searchUIClientHelper = SearchUIClientHelperImpl(mActivity, fragmentObject, customToolbar,
                customToolbarFrameLayout, searchLayoutHolderView, searchUICallback)
            customToolbar.searchUIClientHelper = searchUIClientHelper

            val searchLayoutParent: RelativeLayout = searchLayoutHolderView.findViewById(R.id.custom_Search_Layout_Parent)
            val searchEditText: EditText = searchLayoutHolderView.findViewById(R.id.custom_Search_Layout_Search_EditText)
            val backView: ZCCustomTextView = searchLayoutHolderView.findViewById(R.id.custom_Search_Layout_Back_ImageView)
            val clearView: ZCCustomTextView = searchLayoutHolderView.findViewById(R.id.custom_Search_Layout_Close_ImageView)

            backView.setTextColor(strokeColor)
            clearView.setTextColor(strokeColor)

            searchEditText.setTextColor(strokeColor)
            searchEditText.setHintTextColor(hintColor)
            searchEditText.hint = hintText

            if (!ZCTheme.isDashBoardTheme()) {
                ZCBaseUtil.setEditTextCursorDrawable(searchEditText, R.drawable.cursor_drawable_while)
            }

            ViewCompat.setBackgroundTintMode(searchLayoutParent, PorterDuff.Mode.SRC_OVER)
            ViewCompat.setBackgroundTintList(searchLayoutParent,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.dashboard_search_bg_tint_color
                    )
                )
            )
            searchLayoutParent.setBackgroundColor(bgColor)

            searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
            backView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    searchEditText.clearFocus()
                    ZCBaseUtil.hideSoftKeyboard(mActivity)
                    // The layout is removed only when the slide-out animation ends, so it stays on
                    // screen while it animates.
                    AnimUtil.slideOutToRightInPageLoad(customToolbarFrameLayout, searchEditText, object: Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            customToolbarFrameLayout.removeView(searchLayoutHolderView)
                        }

                        override fun onAnimationStart(animation: Animator) { }

                        override fun onAnimationCancel(animation: Animator) { }

                        override fun onAnimationRepeat(animation: Animator) { }
                    })
                }
            })

            clearView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    searchEditText.setText("")
                }
            })

            searchEditText.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

                // Blank text, including spaces only, hides the clear icon. The helper gets every
                // text change, blank or not.
                override fun afterTextChanged(s: Editable?) {
                    if (s.isNullOrBlank()) {
                        clearView.visibility = View.GONE
                    } else {
                        clearView.visibility = View.VISIBLE
                    }
                    searchUIClientHelper.searchTextChanged(s.toString())
                }
            })

            // The search action hides the keyboard, clears focus and passes the current text to
            // the helper. Other actions are left unhandled.
            searchEditText.setOnEditorActionListener { _: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboardAndClearFocus(mActivity, searchEditText)
                    searchUIClientHelper.searchButtonClicked(searchEditText.text.toString())
                    true
                } else false
            }

            customToolbarFrameLayout.addView(searchLayoutHolderView)
            return searchUIClientHelper
        }

        /**
         * Builds a 16 sp font icon coloured with the menu icon colour, or the app theme colour
         * when that is not a '#' hex string.
         */
        @JvmStatic
        fun getTextViewForFontIconInMenu(
            mActivity: AppCompatActivity,
            unicodeValue: String
        ): ZCCustomTextView {
            val fontIconTextView = ZCCustomTextView(mActivity, null)
            fontIconTextView.setFontIcon(true)
            fontIconTextView.gravity = Gravity.CENTER
            fontIconTextView.text = unicodeValue

            if (ZCTheme.getMenuIconColor().startsWith("#")) {
                fontIconTextView.setTextColor(Color.parseColor(ZCTheme.getMenuIconColor()))
            } else {
                fontIconTextView.setTextColor(ZCBaseUtil.getThemeColor(1, mActivity))
            }

            fontIconTextView.textSize = 16f
            return fontIconTextView
        }
    }
}
