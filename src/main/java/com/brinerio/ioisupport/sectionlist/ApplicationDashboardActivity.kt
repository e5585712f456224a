/*
 * Shows the section list dashboard for one application and the component picked from it. onCreate
 * follows a fixed order: restore saved state, read the intent, apply translation and theme,
 * inflate the layout, choose a SectionListLayoutConstructor from the application's section list
 * layout type, register observers, then start the first load. The intent, the saved bundle or the
 * process-wide current application supplies the application, the section list and an optional
 * starting component, which go into a view model whose class depends on the service type. Every
 * time the view model posts a new section list, the observer rebuilds the layout constructor if it
 * no longer matches the layout type, refreshes the list and loads a starting component. The
 * activity also runs the toolbar profile panel, the back-press order and offline/online switching,
 * and it restores the application context's layout direction when it finishes.
 */
package com.brinerio.ioisupport.sectionlist

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.BookingsAppInfo
import com.brinerio.ioisupport.CreatorJAnalyticsUtil
import com.brinerio.ioisupport.DashboardOptionsActivity
import com.brinerio.ioisupport.FeedbackActivity
import com.brinerio.ioisupport.InAppUpdateActivity
import com.brinerio.ioisupport.MobileUtil
import com.brinerio.ioisupport.NFCImplHelper
import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.SettingsActivity
import com.brinerio.ioisupport.ZCreatorApplication
import com.brinerio.ioisupport.ZohoCreatorDashBoardActivity
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.brinerio.ioisupport.viewmodel.BookingsAppDashboardViewModel
import com.brinerio.ioisupport.viewmodel.WorkAppDashboardViewModel
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.form.FormFragment

class ApplicationDashboardActivityKt : InAppUpdateActivity() {

    /**
     * Set by getSectionLayoutConstructor from the application's section list layout type. It is
     * null when no application is set or when the type is not 1, 3, 4, 5 or 6, and every call made
     * through it is then skipped.
     */
    private var layoutConstructor: SectionListLayoutConstructor? = null
    /**
     * Internal, so other code in the module can reach the progress overlay. In this file it is
     * only dismissed, when the work app setup is reported incomplete.
     */
    internal var progressBarLayout: RelativeLayout? = null
    internal var networkErrorLayout: RelativeLayout? = null
    private lateinit var mToolbar: CustomSupportToolbar
    private var noComponentsAvailableTxtView: ZCCustomTextView? = null
    private var nfcHelper: NFCImplHelper? = null
    /**
     * True until the first section list emission has been handled. The observer sets it back to
     * true whenever it rebuilds the layout constructor, so the new layout receives the next list
     * as an initial load.
     */
    private var isInitialLoad: Boolean = true
    /**
     * Holds the profile panel's transparent backdrop. onBackPressed reads its visibility to tell
     * whether the panel is open and closes the panel by clicking it.
     */
    private var transparentViewForProfilePic: View? = null
    /**
     * Set by executeTranslationChanges. While it is true, the section list observer stops after
     * applying the translation and does not refresh the list or load a component.
     */
    internal var isNeedToUpdateAndroidResource: Boolean = false
    lateinit var viewModel: ApplicationDashboardViewModel
    /**
     * The layout direction that onPause puts back on the application context when this activity
     * finishes. After recreation it comes from the saved bundle, so it keeps the value from the
     * first creation and not a direction this activity set itself.
     */
    private var isRTLEnabledForPreviousActivity = false
    /**
     * This activity's own direction. It is read again after translation and used to undo any
     * direction change that setContentView causes.
     */
    private var isRTLEnabledOnCreate = false

    companion object {

        /**
         * The bookings check comes first, so it wins if both checks are true. ViewModelProvider
         * keys instances by class, so the same class, and therefore the same instance, comes back
         * after a configuration change.
         */
        fun getViewModelClass(): Class<out ApplicationDashboardViewModel> {
            return when {
                MobileUtil.isBookingsService() -> BookingsAppDashboardViewModel::class.java
                MobileUtil.isWorkApp() -> WorkAppDashboardViewModel::class.java
                else -> ApplicationDashboardViewModel::class.java
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The direction saved in onSaveInstanceState is put back on the application context before
        // super.onCreate, so the recreated activity inflates with that direction.
        if (null != savedInstanceState) {
            ZCBaseUtil.setLayoutDirectionInContext(applicationContext, savedInstanceState.getBoolean("IS_RTL_ENABLED_FOR_APP"))
        }
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        if (null != savedInstanceState) {
            // The view model is rebuilt from the bundle only when it is new, as after process
            // death. A view model that survived keeps its own state, and the bundle is ignored.
            if (!viewModel.isViewModelInitialized) {
                val zcApp = savedInstanceState.getParcelable<ZCApplication>("ZC_APPLICATION")
                val sectionList = savedInstanceState.getParcelableArrayList<ZCSection>("ZC_SECTION_LIST")
                val zohoUser = savedInstanceState.getParcelable<ZOHOUser>("ZOHO_USER")
                // If the bundle holds no application, nothing is restored here, and
                // initializeBasicDetailsFromIntent falls back to the intent and the current
                // application.
                if (null != zcApp) {
                    viewModel.initWithDetails(zcApp, sectionList)
                    viewModel.zohoUser = zohoUser
                    val component = savedInstanceState.getParcelable<ZCComponent>("LOADED_COMPONENT")
                    if (null != component) {
                        viewModel.loadedComponentReference = component
                    }
                }
            }
        }
        isRTLEnabledOnCreate = ZCBaseUtil.isRTL(this)
        // Keeps the direction from before this activity's first creation across every recreation,
        // so finishing restores the original direction and not an intermediate one.
        isRTLEnabledForPreviousActivity = if (null != savedInstanceState) {
            savedInstanceState.getBoolean("IS_RTL_ENABLED_PREVIOUSLY")
        } else {
            isRTLEnabledOnCreate
        }
        // Stops the soft keyboard from resizing or panning the dashboard window.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        val isNotificationIntent = intent.getBooleanExtra("notification", false)
        // Both branches force layout type 1 when the dashboard theme is on or the type differs.
        // Only a notification launch also marks app memory as not cleared.
        if (isNotificationIntent) {
            ZOHOCreator.setIsAppMemoryNotCleared(true)
            if (ZCTheme.isDashBoardTheme() || ZCTheme.getLayoutType() != 1) {
                ZCTheme.setLayoutType(1)
            }
        } else {
            if (ZCTheme.isDashBoardTheme() || ZCTheme.getLayoutType() != 1) {
                ZCTheme.setLayoutType(1)
            }
        }
        // False means no application and no RFID content could be resolved, outside the work-app
        // case. The activity finishes before any layout is inflated.
        if (!initializeBasicDetailsFromIntent()) {
            finish()
            return
        }
        // Translation is applied before the direction is read again, because the application's
        // language can switch between LTR and RTL.
        ApplicationDashboardUtil.applyTranslation(this, viewModel.zcApp)
        isRTLEnabledOnCreate = ZCBaseUtil.isRTL(this)
        // Falls back to theme colour 1 when no application is set.
        ZCBaseUtil.setTheme(viewModel.zcApp?.getThemeColor() ?: 1, this)
        setContentView(R.layout.sections_layout_new)
        // If inflating the layout changed the direction, the direction measured after translation
        // is applied again.
        if (ZCBaseUtil.isRTL(this) != isRTLEnabledOnCreate) {
            ZCBaseUtil.setLayoutDirectionInContext(this, isRTLEnabledOnCreate)
        }
        noComponentsAvailableTxtView = findViewById(R.id.textview_to_display_no_components_available)
        progressBarLayout = findViewById<RelativeLayout>(R.id.relativelayout_progressbar)
        networkErrorLayout = findViewById<RelativeLayout>(R.id.networkerrorlayout)
        nfcHelper = NFCImplHelper(this)
        nfcHelper?.initialize()
        mToolbar = findViewById(R.id.toolBarStartScreen)
        setSupportActionBar(mToolbar)
        val drawerLayout = findViewById<DrawerLayout>(R.id.startup_drawer_layout)
        drawerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg))
        // Keeps the drawer locked closed, so it cannot be opened by swiping.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // The order matters. The layout constructor must exist before the observers call into it,
        // and initiateInitialLoad starts the loads that those observers consume.
        constructionLayoutUI()
        initObservers()
        showSplashScreenIfRequired()
        initiateInitialLoad()
    }

    /**
     * Returns false only when no application and no RFID content were resolved and the intent does
     * not carry isNoCreatorWorkAppInstalled. A view model that is already initialized returns true
     * after the two flags are read.
     */
    private fun initializeBasicDetailsFromIntent(): Boolean {
        if (MobileUtil.isWorkApp()) {
            viewModel.isSingleCreatorWorkApp = intent.getBooleanExtra("isSingleCreatorWorkApp", false)
        }
        // These flags are read before the initialized check, so they are refreshed from the intent
        // even when the view model survived recreation.
        viewModel.shouldNavigateToFirstComponentBeforeExit =
            intent.getBooleanExtra(
                "SHOULD_NAVIGATE_TO_FIRST_COMPONENT_BEFORE_EXIT",
                false
            )
        // A surviving view model already holds its application and component, so the remaining
        // intent extras are not read again.
        if(viewModel.isViewModelInitialized){
            return true
        }
        var zcApp: ZCApplication? = null
        var rfidContent: String? = null
        var componentLinkName: String? = null
        // For an external notification, the application is built from the notification record.
        // Without a record, RFIDCONTENT is required, and a missing or empty value finishes the
        // activity.
        if (intent.getBooleanExtra("EXTERNAL_NOTIFICATION", false)) {
            val notificationRecordInfo: ZCNotificationRecordInfo? = intent.getParcelableExtra(
                "ZC_NOTIFICATION_DETAIL"
            )
            if (null != notificationRecordInfo) {
                zcApp = ZCApplication(
                    notificationRecordInfo.getAppOwnerName(),
                    notificationRecordInfo.getAppDisplayName(),
                    notificationRecordInfo.getAppLinkName(),
                    false,
                    null
                )
                componentLinkName = notificationRecordInfo.getCompLinkName()
            } else {
                rfidContent = intent.getStringExtra("RFIDCONTENT")
                if (rfidContent == null || rfidContent.length == 0) {
                    finish()
                    return false
                }
            }
        } else if (intent.getBooleanExtra("notificationList", false)) {
            // Joins two extras with a comma. For example, "abc" and "owner1" give "abc,owner1".
            rfidContent =
                intent.getStringExtra("RFIDCONTENT") + "," + intent.getStringExtra("APP_OWNER")
        }
        viewModel.isSectionListFetchedFromOffline =
            intent.getBooleanExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", false)
        // The intent's application is used only when no notification supplied one. ZCAPPLICATION
        // is checked before OPENURL_ZCAPPLICATION.
        if (zcApp == null) {
            if (intent.hasExtra("ZCAPPLICATION")) {
                zcApp = intent.getParcelableExtra<ZCApplication?>("ZCAPPLICATION")
            } else if (intent.hasExtra("OPENURL_ZCAPPLICATION")) {
                zcApp = intent.getParcelableExtra<ZCApplication?>("OPENURL_ZCAPPLICATION")
            }
        }
        // The process-wide current component is reused only when the launch is an open-url from
        // another application.
        var component =
            if (intent.getBooleanExtra("OTHERAPPLICATION_OPENURL", false)) ZOHOCreator.currentComponent else null

        // The deep-link name is checked last, so it overrides the notification name. It also sets
        // shouldNavigateToFirstComponentBeforeExit.
        if (intent.hasExtra("NOTIFICATION_COMP_LINKNAME")) {
            componentLinkName = intent.getStringExtra("NOTIFICATION_COMP_LINKNAME")
        }

        if (intent.hasExtra("DEEPLINKING_COMPONENT_LINK_NAME")) {
            componentLinkName = intent.getStringExtra("DEEPLINKING_COMPONENT_LINK_NAME")
            viewModel.shouldNavigateToFirstComponentBeforeExit = true
        }
        val queryString: String? = if (intent.hasExtra("DEEPLINKING_QUERY_STRING")) {
            intent.getStringExtra("DEEPLINKING_QUERY_STRING")
        } else {
            null
        }
        // Paired with resetOldZCObjects in onDestroy, which runs only when the activity finishes
        // and the same extra is set.
        if (intent.getBooleanExtra("IS_STORE_EXISTING_APP", false)) {
            storeOldZCObjects()
        }
        // When no component was taken over but a link name and an application are known, a
        // component of type UNKNOWN is built. The link name serves as both name and link name, the
        // id is -1, and the deep-link query string is attached. The !! operators assume the
        // application has an owner and a link name.
        if (component == null && null != componentLinkName && null != zcApp) {
            component = ZCComponent(
                zcApp.getAppOwner()!!,
                zcApp.getAppLinkName()!!,
                ZCComponentType.UNKNOWN,
                componentLinkName,
                componentLinkName,
                -1,
                queryString
            )
        }
        // An application found above becomes the process-wide current one. Otherwise, RFID content
        // goes to the view model. With neither, the existing current application is used.
        if (null != zcApp) {
            ZOHOCreator.setCurrentApplication(zcApp)
        } else if (null != rfidContent) {
            viewModel.initWithNotificationDetails(rfidContent)
        } else {
            zcApp = ZOHOCreator.getCurrentApplication()
        }
        if (zcApp != null) {
            // Any of these flags passes null, which forces a fresh fetch. Otherwise, the cached
            // current section list is reused only if it is a MutableList that belongs to this
            // application.
            val currentSectionList =
                if (intent.getBooleanExtra(
                        "IS_SECTION_LIST_FETCH_NEEDED",
                        false
                    ) || intent.getBooleanExtra("IS_FROM_NOTIFICATION_BACKPRESS", false) || intent.getBooleanExtra(
                        "IS_PORTAL_SECTION_LIST_FETCH_NEEDED",
                        false
                    ) || intent.hasExtra("OPENURL_ZCAPPLICATION") || intent.getBooleanExtra("notification", false) || intent.getBooleanExtra(
                        "LOAD_SECTIONLIST_FROM_CACHE",
                        false
                    )
                ) null
                else (ZOHOCreator.getCurrentSectionList() as? MutableList<ZCSection>).takeIf {
                    ApplicationDashboardUtil.isSectionListIsSectionListOfApplication(
                        zcApp,
                        it
                    )
                }
            viewModel.initWithDetails(zcApp, currentSectionList, component)
        }
        // With nothing resolved, the result is true only when the intent reports no installed work
        // app. handleWorkAppErrorMessageIfExists then shows a message instead of the list.
        if (zcApp == null && rfidContent == null) {
            return intent.getBooleanExtra("isNoCreatorWorkAppInstalled", false)
        }
        return true
    }

    private fun initObservers() {
        // DashboardResourceObserver also receives the fetch started by executeTranslationChanges,
        // which posts to this same LiveData.
        viewModel.initialLoadLiveData.observe(this, DashboardResourceObserver(this))
        viewModel.sectionList.observe(
            this,
            object : Observer<List<ZCSection>?> {
                // Runs on every section list emission, including those from offline toggles and
                // from the bookings info observer below.
                override fun onChanged(sectionList: List<ZCSection>?) {
                    // The !! assumes an application is set whenever a list is posted.
                    val layoutTypeFromApp =
                        viewModel.zcApp!!.getSectionListLayoutType()
                    // If the application's layout type changed, the layout constructor is rebuilt
                    // and the next data counts as an initial load. Otherwise the toolbar is set up
                    // again, by the constructor if it accepts and by configureToolbar if not.
                    if (!isValidLayoutConstructor(layoutTypeFromApp, layoutConstructor)) {
                        constructionLayoutUI()
                        isInitialLoad = true
                    } else if (layoutConstructor != null) {
                        if (layoutConstructor?.configureToolbar(mToolbar) == false) {
                            configureToolbar()
                        }
                    } else {
                        configureToolbar()
                    }
                    ApplicationDashboardUtil.applyTranslation(
                        this@ApplicationDashboardActivityKt,
                        viewModel.zcApp
                    )
                    // After a translation change, processing stops here. The list is not
                    // refreshed, and isInitialLoad stays as it was.
                    if (isNeedToUpdateAndroidResource) {
                        return
                    }
                    // The extra sections are added once per view model, guarded by
                    // isOtherSectionAdded.
                    if (sectionList != null && !viewModel.isOtherSectionAdded) {
                        ApplicationDashboardUtil.addOtherSectionsToZCSections(
                            this@ApplicationDashboardActivityKt,
                            viewModel.zcApp!!,
                            sectionList
                        )
                    }
                    // The one-column layout receives every list, even an empty one, and the
                    // empty-state text view is left untouched for it.
                    if (layoutConstructor is SectionListOneColumnLayoutConstructor) {
                        layoutConstructor?.setOrRefreshData(
                            sectionList ?: ArrayList(),
                            isInitialLoad
                        )
                    } else if (null == sectionList || sectionList.isEmpty()) {
                        noComponentsAvailableTxtView?.visibility = View.VISIBLE
                        layoutConstructor?.setOrRefreshData(
                            sectionList ?: ArrayList(),
                            isInitialLoad
                        )
                        // An empty list clears the remembered component, so nothing is reloaded
                        // from it.
                        viewModel.loadedComponentReference = null
                    } else {
                        noComponentsAvailableTxtView?.visibility = View.GONE
                        layoutConstructor?.setOrRefreshData(sectionList, isInitialLoad)
                    }
                    // Once a component has been loaded, later emissions only refresh the list.
                    // Until one loads, every emission tries again.
                    if (!isInitialLoad && viewModel.isInitialComponentLoaded) {
                        return
                    }
                    // The component loaded before recreation comes first. Next is the component
                    // requested at startup, used only while none has been loaded. Otherwise a
                    // default is chosen from the list and the layout type.
                    var initialComponent =
                        viewModel.loadedComponentReference
                    if (initialComponent == null && !viewModel.isInitialComponentLoaded) {
                        initialComponent = viewModel.toLoadInitialComponent
                    }
                    val componentToShowAfterSectionListLoaded =
                        if (initialComponent != null) {
                            ApplicationDashboardUtil.getComponentFromSectionList(
                                sectionList,
                                initialComponent
                            )
                        } else {
                            ApplicationDashboardUtil.getInitialComponentToLoad(
                                applicationContext, sectionList,
                                viewModel.zcApp!!.getSectionListLayoutType()
                            )
                        }
                    // When no component matches, nothing loads and isInitialComponentLoaded stays
                    // false, so the next emission tries again.
                    if (componentToShowAfterSectionListLoaded != null) {
                        viewModel.isInitialComponentLoaded = true
                        layoutConstructor?.loadComponent(componentToShowAfterSectionListLoaded, true)
                    }
                    isInitialLoad = false
                }
            })
        if (viewModel is BookingsAppDashboardViewModel) {
            (viewModel as BookingsAppDashboardViewModel).bookingsAppInfo.observe(
                this,
                object : Observer<BookingsAppInfo> {
                    override fun onChanged(bookingsAppInfo: BookingsAppInfo) {
                        // Replaces the application with the bookings one and makes it current. It
                        // then posts its sections, which re-enters the section list observer
                        // asynchronously on the main thread.
                        viewModel.zcApp = bookingsAppInfo.zcApplication
                        ZOHOCreator.setCurrentApplication(viewModel.zcApp)
                        val bookingsAppSectionList = bookingsAppInfo.zcSetions
                        viewModel.sectionList.postValue(bookingsAppSectionList)
                    }
                })
        }
    }

    /**
     * Does its work only while isInitialLoad is still true, which is the case when onCreate calls
     * it.
     */
    private fun initiateInitialLoad() {
        if (isInitialLoad.not()) {
            return
        }
        // For a work app, the section list is loaded only after setup reports complete and only if
        // no list is present yet. Incomplete setup hides the progress bar and passes
        // WorkAppSetupInCompleteError to the layout.
        if (viewModel is WorkAppDashboardViewModel) {
            if (viewModel.zcApp != null) {
                (viewModel as WorkAppDashboardViewModel).getWorkAppStatusLiveData().observe(
                    this,
                    object : Observer<Boolean> {
                        override fun onChanged(isWorkAppSetupCompleted: Boolean) {
                            if (isWorkAppSetupCompleted) {
                                if (viewModel.sectionList.value == null) {
                                    viewModel.loadInitialSectionList(ZCBaseUtil.isNetworkAvailable(this@ApplicationDashboardActivityKt))
                                }
                            } else {
                                ZCBaseUtil.dismissProgressBar(progressBarLayout)
                                layoutConstructor?.handleError(WorkAppSetupInCompleteError())
                            }
                        }
                    })
            }
        } else if (viewModel is BookingsAppDashboardViewModel) {
            // For a bookings app restored from cache with bookingsAppDetailsFetchState 1, details
            // are fetched in the background, starting from the current list or an empty one.
            val isBookingsAppLoadedFromCache = intent.getBooleanExtra("isBookingsAppLoadedFromCache", false);
            val bookingsViewModel = viewModel as BookingsAppDashboardViewModel
            if (isBookingsAppLoadedFromCache && bookingsViewModel.bookingsAppDetailsFetchState == 1) {
                val sectionList = viewModel.sectionList.value ?: arrayListOf()
                bookingsViewModel.fetchBookingsAppDetailsInBackground(viewModel.zcApp!!, sectionList)
            }
        }
        // An error message in the intent replaces the normal list load.
        val initialLoadWithError = getErrorCaseObjectFromIntent()
        if(initialLoadWithError != null) {
            layoutConstructor?.handleError(initialLoadWithError)
        } else {
            var isFetchDataFromNetwork = true
            // Being offline while LOAD_SECTIONLIST_FROM_CACHE is set reads cached data. Every
            // other case asks for the network.
            if (!ZCBaseUtil.isNetworkAvailable(this) && intent.getBooleanExtra("LOAD_SECTIONLIST_FROM_CACHE", false)) {
                isFetchDataFromNetwork = false
            }
            // A non-null value means the list survived recreation, so it is not reloaded. Without
            // an application yet (RFID content), the RFID fetch loads the list.
            if (viewModel.sectionList.value == null && viewModel.zcApp != null) {
                viewModel.loadInitialSectionList(isFetchDataFromNetwork)
            }
        }
        // The error page check runs first, then the view model is marked as initially loaded, then
        // the analytics consent and update dialogs run.
        showErrorPageIfRequired()
        viewModel.setInitiallyLoaded(true)
        showDialogForZAnalytics()
    }

    /**
     * Returns a GenericError only for a non-empty ERROR_MESSAGE_INDIVIDUAL_APP. A missing or empty
     * value gives null.
     */
    private fun getErrorCaseObjectFromIntent(): ErrorData? {
        if (intent.hasExtra("ERROR_MESSAGE_INDIVIDUAL_APP")) {
            val errorMsgTxt = intent.getStringExtra("ERROR_MESSAGE_INDIVIDUAL_APP")
            if (errorMsgTxt != null && errorMsgTxt.length != 0) return GenericError(errorMsgTxt)
        }
        return null
    }

    /**
     * Replaces the current layout constructor. With null, from no application or an unknown type,
     * the calls are skipped and the default toolbar is set up, because null never equals true.
     */
    private fun constructionLayoutUI() {
        layoutConstructor = getSectionLayoutConstructor()
        layoutConstructor?.initDefaultHandler()
        layoutConstructor?.constructLayoutUI()
        if (layoutConstructor?.configureToolbar(mToolbar) != true) {
            configureToolbar()
        }
    }

    private fun getSectionLayoutConstructor(): SectionListLayoutConstructor? {
        val zcApplication = viewModel.zcApp
        if (null == zcApplication) {
            return null
        }
        // Types 1 and 6 share the one-column layout. isValidLayoutConstructor must keep the same
        // mapping, or the observer would rebuild the layout on every emission.
        return when (zcApplication.getSectionListLayoutType()) {
            1, 6 ->
                SectionListOneColumnLayoutConstructor(
                    this,
                    viewModel,
                    zcApplication
                )

            3 ->
                SectionListBottomBarWithScrollLayoutConstructor(
                    this,
                    viewModel,
                    zcApplication
                )

            4 ->
                SectionListBottomBarWithoutScrollConstructor(
                    this,
                    viewModel,
                    zcApplication
                )

            5 ->
                SectionListHamburgerLayoutConstructor(
                    this,
                    viewModel,
                    zcApplication
                )

            else -> null
        }
    }

    /**
     * Unknown layout types return false. The observer then calls constructionLayoutUI on each
     * emission, and that yields a null constructor again.
     */
    private fun isValidLayoutConstructor(
        layoutTypeFromApp: Int,
        layoutConstructor: SectionListLayoutConstructor?
    ): Boolean {
        return when (layoutTypeFromApp) {
            1, 6 ->
                layoutConstructor is SectionListOneColumnLayoutConstructor

            3 ->
                layoutConstructor is SectionListBottomBarWithScrollLayoutConstructor

            4 ->
                layoutConstructor is SectionListBottomBarWithoutScrollConstructor

            5 ->
                layoutConstructor is SectionListHamburgerLayoutConstructor

            else -> false
        }
    }

    private fun configureToolbar() {
        // The profile navigation menu appears for code-signed apps, the bookings service or an
        // isSingleCreatorWorkApp. The title style passed below is 0 with the menu and 1 without
        // it.
        val toShowNavigationMenu =
            ZCreatorApplication.isCodeSignedApp || MobileUtil.isBookingsService() || viewModel.isSingleCreatorWorkApp
        val appName = if(viewModel.isSingleCreatorWorkApp) {
            resources.getString(R.string.ui_label_appname)
        } else {
            // The title is the remembered component's name, then the application name, then an
            // empty string.
            viewModel.loadedComponentReference?.componentName ?: viewModel.zcApp?.getAppName() ?: ""
        }
        ZCBaseUtil.setTitleBarFromTheme(this, mToolbar, if (toShowNavigationMenu) 0 else 1, appName)
        val backCancelActionLayout: RelativeLayout? =
            mToolbar.findViewById(R.id.backCancelActionLayout)
        // The back/cancel area goes through onBackPressed, so the same closing order applies as
        // for the system back key.
        backCancelActionLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        if (toShowNavigationMenu) {
            val navigationLayout = mToolbar.findViewById<LinearLayout>(R.id.navigationLayout)
            navigationLayout.setVisibility(View.VISIBLE)
            val activityProfileViewLayout: RelativeLayout =
                findViewById(R.id.activityProfileViewLayout)
            setListenerForProfileViewLayout(
                viewModel.zohoUser,
                navigationLayout,
                activityProfileViewLayout
            )
        }
    }

    /**
     * Fills the profile panel with user details and hides entries by app type. It wires the open
     * and close handlers and each menu item, and every item closes the panel through the shared
     * dismiss action after starting its screen.
     */
    private fun setListenerForProfileViewLayout(
        zohoUser: ZOHOUser?,
        toolbarLayout: LinearLayout,
        profileViewLayout: RelativeLayout
    ) {
        val profileView: LinearLayout = profileViewLayout.findViewById(R.id.profileView)
        val userDisplayNameTextView: TextView = profileViewLayout.findViewById(R.id.userDisplayName)
        val userEmailTextView: TextView = profileViewLayout.findViewById(R.id.userEmailId)
        val signOutTextView: TextView = profileViewLayout.findViewById(R.id.signOutView)
        val privacySettingsView: TextView = profileViewLayout.findViewById(R.id.privacySettingsView)
        val feedbackView: TextView = profileViewLayout.findViewById(R.id.feedbackView)
        val settingsView: LinearLayout = profileViewLayout.findViewById(R.id.settingsLayout)
        val settingsTextView: ZCCustomTextView = profileViewLayout.findViewById(R.id.settingsTextView)
        val profileImage: LinearLayout = profileViewLayout.findViewById(R.id.profileImageView)
        val transparentView: LinearLayout = profileViewLayout.findViewById(R.id.transparentView)
        val profilePic: ImageView = profileViewLayout.findViewById(R.id.userProfilePicImageView)
        // Stored so onBackPressed can detect and close the open panel.
        transparentViewForProfilePic = transparentView
        val profilePicLayout: RelativeLayout? = toolbarLayout.findViewById(R.id.profilePicLayoutInToolbar)
        val profilePicThumbnail: ImageView? = toolbarLayout.findViewById(R.id.toolbarProfilePicThumbnail)
        val navigationIcon: ZCCustomTextView? = toolbarLayout.findViewById(R.id.navigationIcon)
        // The paddings below are in dp converted to pixels. At density 2.0, for example, the start
        // padding is 30 px and the end padding is 20 px.
        val density: Float = resources.displayMetrics.density


        // Relative padding on API 17 and later lets start and end follow the RTL direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbarLayout.setPaddingRelative((15 * density).toInt(), 0, (10 * density).toInt(), 0)
        } else {
            toolbarLayout.setPadding((15 * density).toInt(), 0, (10 * density).toInt(), 0)
        }
        if (null != navigationIcon) {
            navigationIcon.visibility = View.GONE
        }
        profilePicLayout?.visibility = View.VISIBLE
        // Settings carries a new-feature drawable until the offline setup flow has been notified.
        if (!MobileUtil.isOfflineSetupFlowNotified(this)) {
            settingsTextView.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.dashboard_settings_new_feature_notification_drawable
                ), null, null, null
            )
            settingsTextView.compoundDrawablePadding =
                (10 * resources.displayMetrics.density).toInt()
        }

        // Customer portal apps that are not customized hide the privacy and feedback items and
        // their dividers.
        if (ZCBaseUtil.isCustomerPortalApp(this) && ZCreatorApplication.isCustomizedPortalApp.not()) {
            privacySettingsView.visibility = View.GONE
            feedbackView.visibility = View.GONE
            profileViewLayout.findViewById<View>(R.id.privacy_divider).visibility = View.GONE
            profileViewLayout.findViewById<View>(R.id.feedback_divider).visibility = View.GONE
        }

        //privacy settings not available for Individual Apps, Customized portal apps and Work App
        if (viewModel.isSingleCreatorWorkApp || MobileUtil.isBookingsService()) {
            // Both branches hide the same four views, so which branch matches changes nothing in
            // the result.
            feedbackView.visibility = View.GONE
            profileViewLayout.findViewById<View>(R.id.feedback_divider).visibility = View.GONE
            privacySettingsView.visibility = View.GONE
            profileViewLayout.findViewById<View>(R.id.privacy_divider).visibility = View.GONE
        } else if (ZCBaseUtil.isIndividualMobileCreatorApp(this) || ZCreatorApplication.isCustomizedPortalApp) {
            privacySettingsView.visibility = View.GONE
            feedbackView.visibility = View.GONE
            profileViewLayout.findViewById<View>(R.id.privacy_divider).visibility = View.GONE
            profileViewLayout.findViewById<View>(R.id.feedback_divider).visibility = View.GONE
        }
        // One shared action closes the panel after each menu choice.
        val dismissProfileLayout = DismissProfileLayoutAction(profileViewLayout, transparentView, profileImage, profileView)
        // The notifications entry appears for an isSingleCreatorWorkApp, for customer portal apps,
        // and for individual apps outside the bookings service. It opens DashboardOptionsActivity
        // with LOAD_SCREEN 102 and FROM_COMPONENTS.
        if (viewModel.isSingleCreatorWorkApp || ZCBaseUtil.isCustomerPortalApp(this) || (!MobileUtil.isBookingsService() && ZCBaseUtil.isIndividualMobileCreatorApp(this))) {
            val notificationParentLayoutForProfile: LinearLayout = profileViewLayout.findViewById(R.id.notificationParentLayout)
            profileViewLayout.findViewById<View>(R.id.notification_divider).visibility = View.VISIBLE
            notificationParentLayoutForProfile.visibility = View.VISIBLE
            notificationParentLayoutForProfile.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ZOHOCreator.addJAnalyticsEvent(6011)
                    val notificationIntent =
                        Intent(this@ApplicationDashboardActivityKt, DashboardOptionsActivity::class.java)
                    notificationIntent.putExtra(
                        "LOAD_SCREEN",
                        102
                    )
                    notificationIntent.putExtra("FROM_COMPONENTS", true)
                    startActivity(notificationIntent)
                    dismissProfileLayout.invoke()
                }
            })
        }
        // Only the first email address is shown, and the text is left as it is when the list is
        // empty. With no user or no stored picture, both the panel picture and the toolbar
        // thumbnail show the dummy image.
        if (null != zohoUser) {
            userDisplayNameTextView.text = zohoUser.displayName
            if (zohoUser.emailAddresses.size > 0) {
                userEmailTextView.text = zohoUser.emailAddresses.get(0)
            }
            val image = ZOHOUser.getProfilePicImage()
            if (null != image) {
                profilePic.setImageBitmap(image)
                if (null != profilePicThumbnail) {
                    profilePicThumbnail.setImageBitmap(image)
                }
            } else {
                profilePic.setImageResource(R.drawable.ic_dummy_profile)
                if (null != profilePicThumbnail) {
                    profilePicThumbnail.setImageResource(R.drawable.ic_dummy_profile)
                }
            }
        } else {
            profilePic.setImageResource(R.drawable.ic_dummy_profile)
            if (null != profilePicThumbnail) {
                profilePicThumbnail.setImageResource(R.drawable.ic_dummy_profile)
            }
        }
        // A toolbar click opens the panel, and a click on the transparent backdrop animates it
        // out.
        toolbarLayout.setOnClickListener(ProfileViewOpenListener(this, profileView, profileViewLayout, profileImage, transparentView))
        transparentView.setOnClickListener(ProfileViewAnimateOutListener(profileView, profileImage, transparentView, profileViewLayout))
        settingsView.setOnClickListener(SettingsClickListener(this, settingsTextView, dismissProfileLayout))
        feedbackView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val feedbackIntent = Intent(this@ApplicationDashboardActivityKt, FeedbackActivity::class.java)
                startActivity(feedbackIntent)
                dismissProfileLayout.invoke()
            }
        })
        signOutTextView.setOnClickListener({
            MobileUtil.signOut(this, false)
            dismissProfileLayout.invoke()
        })
        privacySettingsView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val settingsIntent = Intent(this@ApplicationDashboardActivityKt, SettingsActivity::class.java)
                settingsIntent.putExtra("LOAD_SCREEN", "settings_privacy")
                startActivity(settingsIntent)
                dismissProfileLayout.invoke()
            }
        })
    }

    /**
     * Scales the profile image up from 26% and the panel up from 35% to full size together over
     * 300 ms. The image pivots on its top edge and the panel 16 dp below its top, while the caller
     * supplies both horizontal pivots.
     */
    internal fun startProfileLayoutAnimate(
        profileImage: View,
        profileView: View,
        profileImagePivotX: Float,
        profileViewPivotX: Float
    ) {
        val density: Float = this.resources.displayMetrics.density
        //start profileImage
        profileImage.pivotX = profileImagePivotX
        profileView.pivotX = profileViewPivotX
        profileView.pivotY = 16 * density
        profileImage.pivotY = 0f
        val imageScaleXAnimator = ObjectAnimator.ofFloat(profileImage, View.SCALE_X, 0.26f, 1f)
        val imageScaleYAnimator = ObjectAnimator.ofFloat(profileImage, View.SCALE_Y, 0.26f, 1f)
        //start profileView
        val viewScaleXAnimator = ObjectAnimator.ofFloat(profileView, View.SCALE_X, 0.35f, 1f)
        val viewScaleYAnimator = ObjectAnimator.ofFloat(profileView, View.SCALE_Y, 0.35f, 1f)
        //end profileView
        val scaleAnim = AnimatorSet()
        scaleAnim.playTogether(viewScaleXAnimator, viewScaleYAnimator, imageScaleXAnimator, imageScaleYAnimator)
        scaleAnim.duration = 300
        scaleAnim.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result for request code 998 refetches the section list with the new
        // translations.
        if (requestCode == 998 && resultCode == RESULT_OK) {
            executeTranslationChanges()
        }
    }

    /**
     * An open profile panel closes first, and the layout constructor may consume the press next.
     * Outside work, customer portal and individual apps, a launch with
     * IS_OPEN_DASHBOARD_ON_BACK_PRESS starts the dashboard before this activity finishes.
     */
    override fun onBackPressed() {
        if (transparentViewForProfilePic?.visibility == View.VISIBLE) {
            transparentViewForProfilePic?.callOnClick()
            return
        }
        if (layoutConstructor?.interceptBackPress() == true) {
            return
        }
        val isOpenDashboardOnBackPress = intent.getBooleanExtra("IS_OPEN_DASHBOARD_ON_BACK_PRESS", false)
        if(MobileUtil.isWorkApp() || ZCBaseUtil.isCustomerPortalApp(this) || ZCBaseUtil.isIndividualMobileCreatorApp(this)) {
            //Do Nothing...
        } else if (isOpenDashboardOnBackPress) {
            val intentToLoadDashboard = Intent(this, ZohoCreatorDashBoardActivity::class.java)
            // These flags clear the existing task, so the dashboard starts as the root of a new
            // one and receives the user.
            intentToLoadDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intentToLoadDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intentToLoadDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentToLoadDashboard.putExtra("IS_FROM_NOTIFICATION_BACKPRESS", true)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", viewModel.zohoUser)
            intentToLoadDashboard.putExtras(bundle)
            startActivity(intentToLoadDashboard)
            // Slides this screen out to the right with no enter animation.
            overridePendingTransition(0, android.R.anim.slide_out_right)
        }
        // Always reached after the checks above, so this activity finishes even after the
        // dashboard was started.
        super.onBackPressed()
    }

    private fun showErrorPageIfRequired() {
        // The exception is passed by a tag in a user-object store and removed after it is read, so
        // it is shown only once.
        val exceptionTagName = intent.getStringExtra("ExceptionToHandle")
        var zcException: ZCException? = null
        if (exceptionTagName != null && ZCBaseUtil.getUserObject(exceptionTagName) is ZCException) {
            val exceptionObject = ZCBaseUtil.getUserObject(exceptionTagName)
            zcException = exceptionObject as ZCException
            ZCBaseUtil.removeUserObject(exceptionTagName)
        }
        // The work-app message takes precedence. The stored exception has already been removed by
        // then and is not shown.
        if(handleWorkAppErrorMessageIfExists()) {
            return
        }
        // A missing application, with no RFID content being resolved, also shows the error page,
        // built with a generic message and code 2.
        if (zcException != null || viewModel.zcApp == null && !viewModel.isViewModelInitialized) {
            val errorException = zcException ?: ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), 2, "ZCApplication not found.")
            val params = viewModel.asyncProperties(ShowErrorPageAsyncProperties)
            ZCBaseUtil.showReloadPageForKotlinCoroutine(
                this, findViewById<RelativeLayout>(R.id.networkerrorlayout),
                errorException, params
            )
        }
    }

    /**
     * Making the ViewStub visible inflates it before its texts are set. Returns true only for a
     * work app whose intent reports no installed app.
     */
    private fun handleWorkAppErrorMessageIfExists(): Boolean {
        if(MobileUtil.isWorkApp() && intent.getBooleanExtra("isNoCreatorWorkAppInstalled", false)) {
            findViewById<ViewStub>(R.id.message_layout_container).visibility = View.VISIBLE
            findViewById<ZCCustomTextView>(R.id.title_msg_textview).setText(R.string.sectionlist_workapp_incompletesetup_titlemsg)
            findViewById<ZCCustomTextView>(R.id.description_msg_textview).setText(R.string.sectionlist_workapp_incompletesetup_errormsg)
            return true
        }
        return false
    }

    private fun showDialogForZAnalytics() {
        // The update alert and the last-session crash dialog run only when the consent dialog is
        // not shown, so the dialogs never stack.
        val shouldShowDialog: Boolean = CreatorJAnalyticsUtil.setUserInstanceAndShowConsentDialog(this, viewModel.zohoUser, null)
        if (shouldShowDialog.not()) {
            checkAndShowAppUpdateAlert()
            CreatorJAnalyticsUtil.showLastSessionCrashedDialog(this)
        }
    }

    override fun onPause() {
        super.onPause()
        nfcHelper?.onPauseCallback()
        // Only when finishing, and not on recreation, is the application context direction
        // restored, so the previous activity keeps its own direction.
        if (isFinishing && ZCBaseUtil.isRTL(applicationContext) != isRTLEnabledForPreviousActivity) {
            ZCBaseUtil.setLayoutDirectionInContext(applicationContext, isRTLEnabledForPreviousActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        nfcHelper?.onResumeCallback()
        // Refreshes the offline entry when the layout shows the offline view. It then matches the
        // list's source to current connectivity unless toggling is disabled.
        if (layoutConstructor?.isShowOfflineLayout(this) == true) {
            viewModel.updateOfflineEntry()
        }
        if (viewModel.disableOfflineToggle.not()) {
            toggleOfflineAndOnlineSectionList(ZCBaseUtil.isNetworkAvailable(this))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        nfcHelper?.onWindowFocusChangedCallback(hasFocus)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The previous-direction flag is always saved. The rest is saved only with an application,
        // which matches onCreate restoring only when ZC_APPLICATION is present.
        outState.putBoolean("IS_RTL_ENABLED_PREVIOUSLY", isRTLEnabledForPreviousActivity)
        if (viewModel.zcApp == null) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            outState.putBoolean("IS_RTL_ENABLED_FOR_APP", this.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL)
        }
        outState.putParcelable("ZC_APPLICATION", viewModel.zcApp)
        val sectionList = viewModel.sectionList.value
        if (null != sectionList) {
            // putParcelableArrayList needs an ArrayList, so other list types are copied into one.
            if (sectionList is ArrayList) {
                outState.putParcelableArrayList("ZC_SECTION_LIST", sectionList)
            } else {
                outState.putParcelableArrayList("ZC_SECTION_LIST", ArrayList(sectionList))
            }
        }
        outState.putParcelable("ZOHO_USER",  viewModel.zohoUser)
        outState.putParcelable("LOADED_COMPONENT", viewModel.loadedComponentReference)
    }

    fun executeTranslationChanges() {
        val params = viewModel.asyncProperties(ExecuteTranslationChangesAsyncProperties)
        val isFetchDataFromNetwork = ZCBaseUtil.isNetworkAvailable(this)
        // The result goes to initialLoadLiveData and its observer. The flag set next makes the
        // section list observer stop after applying the translation.
        viewModel.fetchSectionList(isFetchDataFromNetwork, params, viewModel.initialLoadLiveData)
        isNeedToUpdateAndroidResource = true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later intent reads, such as those in back press and onDestroy, see the new extras, but
        // nothing is reloaded here.
        setIntent(intent)
    }

    /**
     * True only when the application's owner and link name are non-empty and both equal the
     * component's. A null application or component gives false.
     */
    fun isSameApplicationComponent(component: ZCComponent?): Boolean {
        val zcApp = viewModel.zcApp
        if (null != zcApp && component != null) {
            val appOwner = zcApp.getAppOwner()
            if (appOwner != null && appOwner.length != 0) {
                val appLinkName: String? = zcApp.getAppLinkName()
                if (appLinkName != null && appLinkName.length != 0) {
                    return (zcApp.getAppOwner() == component.getAppOwner()) && (zcApp.getAppLinkName() == component.getAppLinkName())
                }
                return false
            }
            return false
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to a FormFragment hosted in fragment_place; any other
        // fragment type gets nothing from here.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_place)
        if (currentFragment is FormFragment) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only when finishing, not on configuration recreation, and undoes storeOldZCObjects
        // from startup.
        if (isFinishing && intent.getBooleanExtra("IS_STORE_EXISTING_APP", false)) {
            resetOldZCObjects()
        }
    }

    /**
     * Only the scrolling bottom bar layout supports this, and every other layout ignores the call.
     */
    fun showOrHideBottomBar(isVisible: Boolean) {
        if (layoutConstructor is SectionListBottomBarWithScrollLayoutConstructor)
            (layoutConstructor as SectionListBottomBarWithScrollLayoutConstructor).showOrHideBottomBar(isVisible)
    }

    fun getFragmentLayoutInDashboard(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.fragment_place)
    }

    override fun onToggleOfflineAndOnlineMode(isInOfflineMode: Boolean, isOnline: Boolean) {
        toggleOfflineAndOnlineSectionList(isOnline)
    }

    /**
     * Acts only when the list's source disagrees with connectivity. An offline list while now
     * online gives true == true, and an online list while now offline gives false == false. The
     * base class then switches mode, the layout updates and the list is fetched again.
     */
    fun toggleOfflineAndOnlineSectionList(isOnline: Boolean) {
        if (viewModel.disableOfflineToggle.not() && viewModel.isSectionListFetchedFromOffline == isOnline) {
            super.toggleOfflineAndOnlineModeOnNetworkChange(isOnline)
            layoutConstructor?.onToggleOfflineAndOnlineSectionList(isOnline)
            viewModel.fetchSectionList(isOnline)
        }
    }

    fun loadComponent(zcComponent: ZCComponent) {
        layoutConstructor?.loadComponent(zcComponent, false)
    }

    private fun showSplashScreenIfRequired() {
    }

    internal fun showSectionListLayoutAfterSplash() {
    }
}
