package com.brinerio.ioisupport

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import java.util.HashMap
import java.util.Locale

class CreatorDashboardFragment : ZCFragment() {
    var isMenuShouldShown = true
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var isUserHaveInstallGalleryAppPermission: Boolean = false
    private var welcomeLayout: RelativeLayout? = null
    private var zcApplicationFiltersHashMap: HashMap<Int, String> = HashMap()
    private var isLoadAppsListFromCache: Boolean = false
    private var activityOptionsCompat: ActivityOptionsCompat? = null
    private var disablePullToRefresh: Boolean = false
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
    private val iconsMap = HashMap<String, Bitmap>()
    private var isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
    private var isMenuItemEnabled = true
    internal var searchEditText: EditText? = null
    internal var mActivity: ZCBaseActivity? = null
    lateinit var viewModel: DashboardViewModel

    //Localization
    private fun doWorkForTranslationAfterFetchingSectionList(zcApplication: ZCApplication) {
        var currentExtLangCode: String = Locale.US.language
        val translationAppLanguage = MobileUtil.getLanguageCode(zcApplication, currentExtLangCode, mActivity)
        // The language code has the form "<translation code>_<language>"
        val languageCodes: Array<String> = translationAppLanguage.split("_").toTypedArray()
        // Without an underscore this is the whole string, and currentExtLangCode keeps the
        // Locale.US fallback.
        val translationLangCode = languageCodes[0]
        if (languageCodes.size >= 2) {
            currentExtLangCode = languageCodes[1]
        } else {
            // A code that does not split into two parts is reported as analytics event 8010 with
            // the raw value and the fallback language.
            val params = HashMap<String, String>(3)
            params["Error Occurred Place"] = "Translation"
            params["LangType"] = translationAppLanguage
            params["DefaultAppLang"] = Locale.US.language
            ZOHOCreator.addJAnalyticsEvent(8010, params)
        }

        //For JAnalytics
        MobileUtil.addTranslationEvent(mActivity, currentExtLangCode, translationLangCode, zcApplication.appLinkName, zcApplication.appOwner)

        // The language is switched before the search operator map is rebuilt, so the map is built
        // for the new language.
        MobileUtil.changeLang(currentExtLangCode, mActivity, zcApplication)

        //For ZCFramework
        ZCBaseUtil.recreateSearchOperatorMap(mActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // This throws if the host activity is not a ZCBaseActivity.
        mActivity = activity as ZCBaseActivity
        // The view model is scoped to the activity, so its state is shared with the activity and
        // survives recreation of this fragment.
        viewModel = ViewModelProviders.of(mActivity!!).get(DashboardViewModel::class.java)

        // Filter labels are keyed 1 to 4.
        zcApplicationFiltersHashMap[1] = getString(R.string.creatordashboard_label_allmyapplications)
        zcApplicationFiltersHashMap[2] = getString(R.string.creatordashboard_label_ownedbyme)
        zcApplicationFiltersHashMap[3] = getString(R.string.creatordashboard_label_sharedwithme)
        zcApplicationFiltersHashMap[4] = getString(R.string.creatordashboard_label_sharedwithmygroupes)

        val intent = mActivity!!.intent
        val bundle: Bundle? = intent.extras
        if (bundle != null && bundle.containsKey("ZOHOUSER")) {
            viewModel.zohoUser.value = bundle["ZOHOUSER"] as ZOHOUser
        }

        // The intent extra wins when present; otherwise the value already held by the shared view
        // model is kept.
        viewModel.isInitialAppListRefreshed = mActivity!!.intent.getBooleanExtra("isAppListFetched", viewModel.isInitialAppListRefreshed)

        // If the intent did not supply a user, the framework's stored user is used. A failure
        // there is only logged, so zohoUser can stay null.
        if (viewModel.zohoUser.value == null) {
            try {
                viewModel.zohoUser.value = ZOHOCreator.getZohoUser(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fragmentInstance = this
        if (arguments != null) {
            isLoadAppsListFromCache = arguments!!.getBoolean("LOAD_APPS_FROM_CACHE")
            disablePullToRefresh = arguments!!.getBoolean("DISABLE_PULL_TO_REFRESH")
        }

        val thread: AppBackgroundRefreshThread? = appBackgroundRefreshThread
        // A background refresh counts as running only when this screen was not opened from splash
        // or login and the thread reports itself as running.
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

        swipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            val backgroundRefreshThread: AppBackgroundRefreshThread? = appBackgroundRefreshThread
            // A running background refresh is interrupted and stopped first, so it does not run at
            // the same time as the user-triggered refresh.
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

        offlineEntriesCountLayout!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val intent = Intent(mActivity, DashboardOptionsActivity::class.java)
                intent.putExtra("POSITION", 2)
                val bundle = Bundle()
                // A null user is passed through as a null extra.
                bundle.putParcelable("ZOHOUSER", viewModel.zohoUser.value as Parcelable?)
                intent.putExtras(bundle)
                intent.putExtra("LOAD_SCREEN", 101)
                startActivity(intent)
            }

        })


        gridView = view.findViewById(R.id.gridView1)

        gridView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, i: Int, i2: Int, i3: Int) {
                if (view.firstVisiblePosition == 0) {
                    // Pull-to-refresh stays enabled only while the grid sits at its very top
                    // (first item visible with a top offset of 0 or more); an empty grid counts as
                    // top 0. While a refresh is running, isEnabled is left alone and only the
                    // desired state is recorded in isSwipeRefreshLayoutEnabledBeforeAsyncTask.
                    val top: Int = if (view.childCount == 0)
                        0
                    else
                        view.getChildAt(0).top

                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = top >= 0
                    } else {
                        swipeRefreshLayout.isEnabled = top >= 0 && disablePullToRefresh == false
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

            override fun onScrollStateChanged(absListView: AbsListView, i: Int) {

            }
        })

        fragmentView = view


        registerObservers()
        initViews()
        // This runs after initViews, so the argument's setting is the one that remains. The scroll
        // listener also respects it.
        if (disablePullToRefresh) {
            swipeRefreshLayout.isEnabled = false
        }

        if (MobileUtil.checkDeviceRootedIfRequired(mActivity)) {
            val result: Boolean = MobileUtil.showAlertDialogForRootedDevice(mActivity, object : View.OnClickListener {
                override fun onClick(v: View) {
                    val asyncProperties: AsyncProperties = asyncProperties(viewModel) { }
                    // updated based on whether dashboard loads offline data first or not.
                    if (isLoadAppsListFromCache) {
                        viewModel.fetchApplicationListFromCacheIfAvailable(viewModel.currentWorkSpace, asyncProperties)
                    } else {
                        viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace, asyncProperties)
                    }
                }

            })

            // When this returns true, the view is returned early and
            // retainInstanceDuringLoadIfRequired is skipped. Loading then starts only from the
            // dialog's click listener, from the cache or from the network depending on
            // LOAD_APPS_FROM_CACHE.
            if (result) {
                return view
            }
        }

        retainInstanceDuringLoadIfRequired()

        return view
    }

}
