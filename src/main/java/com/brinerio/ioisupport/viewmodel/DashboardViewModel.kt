/*
 * Builds the dashboard's list of applications and keeps it in sync with the user's filter, search
 * text, network state and pending gallery installs. A fetch loads the apps plus any still-pending
 * gallery installs into internalApplicationList. updateNewApplicationList then rebuilds the cached
 * component index, the workspace map and the available filter ids, applies the current filter and
 * then the search, and publishes the result to dashboardAppList. setFilter and performSearch rerun
 * only the filter and search steps on the stored lists. An installation-monitor callback,
 * registered at construction and removed in onCleared, feeds finished installs back into the same
 * pipeline.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brinerio.ioisupport.AppInstallationMonitor
import com.brinerio.ioisupport.CachedComponent
import com.brinerio.ioisupport.MobileUtil
import com.brinerio.ioisupport.R
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class DashboardViewModel(private val applicationInstance: Application) :
    BaseViewModel(applicationInstance) {

    /**
     * Its login name is used as the owner for gallery installs and pending-install lookups. An
     * empty string is used while it has no value, and workspace info is fetched from the network
     * only once a user is set.
     */
    val zohoUser: MutableLiveData<ZOHOUser> = MutableLiveData<ZOHOUser>()
    val workSpaceListLiveData: MutableLiveData<List<ZCWorkSpace>> =
        MutableLiveData<List<ZCWorkSpace>>()
    /**
     * Set after each successful fetch to the requested space, or to the default workspace when the
     * fetch was for a null space.
     */
    var currentWorkSpace: ZCWorkSpace? = null

    val dashboardAppList: MutableLiveData<List<ZCApplication>> =
        MutableLiveData<List<ZCApplication>>()
    var isInitialAppListRefreshed: Boolean = false
    /**
     * Filter ids that populateFilters finds usable for the current app list. The id 1 is placed
     * first whenever the list would not hold exactly one id.
     */
    val zcApplicationFilters: MutableLiveData<MutableList<Int>> = MutableLiveData()
    /**
     * Maps a workspace id to the owner of an app in it, in insertion order. It is rebuilt on every
     * list update, and it stays empty unless the viewed workspace is the user's own or none is
     * given.
     */
    val listOfWorkSpaceMapInApplications = LinkedHashMap<String, String>()

    /**
     * Sections from the last successful fetchSectionList. They are replaced only on success, so a
     * failed fetch keeps the previous list.
     */
    var currentSectionList: List<ZCSection> = ArrayList()

    val toastMessage: MutableLiveData<ViewModelEvent<String>> =
        MutableLiveData<ViewModelEvent<String>>()

    val appFilterModifiedEvent = MutableLiveData<ViewModelEvent<Boolean>>()

    val sectionListLoaded: MutableLiveData<ViewModelEvent<ZCApplication>> =
        MutableLiveData<ViewModelEvent<ZCApplication>>()

    val installAppLiveData: MutableLiveData<ViewModelEvent<Resource<ZCGalleryApplication>>> =
        MutableLiveData()

    val isActionsAreDisabled = MutableLiveData(false)

    /**
     * Records whether the shown list was built with only offline-supported apps, so
     * toggleOnlineAndOfflineAppListIfRequired can skip a rebuild when the mode has not changed.
     */
    private var isOfflineApplicationLoaded = false
    var isNotificationAccessed: Boolean = false

    /**
     * Full fetched list, including pending gallery installs at the front. Filtering and search
     * always start from here or from filteredApplicationList, never from the displayed list.
     */
    internal var internalApplicationList: MutableList<ZCApplication> = ArrayList()
    /**
     * Result of the current filter before search. performSearch reuses it, so changing the search
     * text never reapplies the filter.
     */
    internal var filteredApplicationList: List<ZCApplication> = ArrayList()
    /**
     * Reusable search buffer that is cleared at the start of every non-empty-or-empty search call.
     * A list previously returned from it changes when the next search runs.
     */
    internal var tempSearchedApplicationList: MutableList<ZCApplication> = ArrayList()
    /**
     * Changed only through performSearch, which compares it with the new text before updating.
     */
    var searchString: String? = null
        private set

    /**
     * Cached components grouped by the filter id their app falls under (2, 3 or 4). Search uses it
     * to match apps by component names as well as by app name or owner.
     */
    private val cachedComponentsHashMap: HashMap<Int, MutableList<CachedComponent>> = HashMap()

    var isInitialLoadingDone: Boolean = false
    /**
     * Defaults to 1 and is overwritten in init from the saved preference. populateFilters may
     * replace it when the saved id is no longer offered.
     */
    var currentAppsFilterId: Int = 1
    var currentAppsFilteredWorkSpaceId: String? = null
        private set
    var isOfflineSectionListLoaded: Boolean = false

    init {
        val preferences = applicationInstance.getSharedPreferences(
            "FilterForZCApplicationsInDashBoard",
            Context.MODE_PRIVATE
        )
        // Same preference file and keys that setFilter writes, so the last chosen filter and
        // workspace survive a restart.
        currentAppsFilterId = preferences.getInt("currentAppsFilterId", 1)
        currentAppsFilteredWorkSpaceId = preferences.getString(
            "currentAppsWorkSpaceIdForWorkSpaceFilter",
            null
        )

        // Registering during construction means install results reach this instance until
        // onCleared removes the callback.
        setListenerForApplicationInstallationMonitor()
    }

    /**
     * Returns the input list itself when there is no search text. Otherwise it returns
     * tempSearchedApplicationList holding direct matches first, then apps matched through their
     * cached components.
     */
    private fun performSearchAndGetApplicationList(
        list: List<ZCApplication>,
        searchString: String?
    ): List<ZCApplication> {

        // Cleared even for an empty search, so the buffer never carries results from an earlier
        // query.
        tempSearchedApplicationList.clear()

        if (searchString == null || searchString.isEmpty()) {
            return list
        } else {

            val problematicApplicationList: MutableList<ZCApplication> = ArrayList()
            // Matching is case-insensitive per word. For example "crm sales" becomes ["crm",
            // "sales"], and an app named "Sales CRM" matches because both words occur in it.
            val splitSearchStrings =
                searchString.lowercase(Locale.getDefault()).split(" ").toTypedArray()
            for (zcApplication in list) {

                // every search word has to be found in the app name or the app owner
                var index =
                    splitSearchStrings.indexOfFirst {
                        !(zcApplication.appName!!.lowercase(Locale.getDefault()).contains(it)
                                || zcApplication.appOwner!!.lowercase(Locale.getDefault()).contains(it))
                    }

                // indexOfFirst returns -1 only when no word failed to match. Apps that fail are
                // kept aside so their components can still be searched.
                if (index == -1) {
                    tempSearchedApplicationList.add(zcApplication)
                } else {
                    problematicApplicationList.add(zcApplication)
                }
            }

            // Filter 1 searches the components stored under every key. Other filters use only
            // their own key, so for filter 5, which has no key, no component search happens.
            when (currentAppsFilterId) {
                1 -> {
                    cachedComponentsHashMap.keys.forEach {
                        searchAndAddFromCachedComponentsInfo(
                            tempSearchedApplicationList, splitSearchStrings,
                            problematicApplicationList, cachedComponentsHashMap[it]
                        )
                    }

                }

                else -> {
                    searchAndAddFromCachedComponentsInfo(
                        tempSearchedApplicationList, splitSearchStrings,
                        problematicApplicationList, cachedComponentsHashMap[currentAppsFilterId]
                    )
                }
            }

            return tempSearchedApplicationList
        }
    }

    private fun setListenerForApplicationInstallationMonitor() {
        // Every outcome of an install task routes back into this view model: errors and plain
        // successes refetch from the network, and a success with a list rebuilds directly from it.
        AppInstallationMonitor.getAppInstallationMonitorInstance(true).setAppInstallationCallback(
            object : AppInstallationMonitor.AppInstallationCallback {
                override fun onErrorOccurred() {
                    refreshAppList(false)
                }

                override fun onSuccess(taskIdList: List<String>) {
                    refreshAppList(false)
                }

                override fun onSuccess(
                    taskIdList: List<String>,
                    zcApplicationList: MutableList<ZCApplication>
                ) {
                    toastMessage.postValue(
                        ViewModelEvent(
                            applicationInstance.resources
                                .getString(R.string.creatordashboard_galleryinstall_message_installedsuccessfully)
                        )
                    )
                    // The offline flags are set before the list is stored, so offline filtering
                    // applies to the new list straight away.
                    updateOfflineVariables(zcApplicationList)
                    internalApplicationList = zcApplicationList
                    // Uses the received list as is, without dropping apps that are not offline
                    // supported.
                    updateNewApplicationList(currentWorkSpace, zcApplicationList)
                }

                override fun onNetworkFailed() {
                    toastMessage.postValue(
                        ViewModelEvent(
                            applicationInstance.resources.getString(R.string.commonerror_nonetwork)
                        )
                    )
                }

                // Refetches every app for a null space, bypassing the cache, with default async
                // properties.
                private fun refreshAppList(loadFromCache: Boolean) {
                    val properties = this@DashboardViewModel.asyncProperties { }
                    fetchApplicationList(null, properties, loadFromCache)
                }
            }
        )
    }

    fun isAppListEmpty(): Boolean {
        return internalApplicationList.isEmpty()
    }

    fun getAllApplicationList(): List<ZCApplication> {
        return internalApplicationList
    }

    fun fetchApplicationListFromCacheIfAvailable(
        space: ZCWorkSpace?,
        asyncProperties: AsyncProperties
    ) {
        fetchApplicationList(space, asyncProperties, true)
    }

    fun fetchApplicationListFromNetwork(space: ZCWorkSpace?, asyncProperties: AsyncProperties) {
        fetchApplicationList(space, asyncProperties, false)
    }

    /**
     * The blocking work runs inside executeAsync. Shared state is updated only after it returns a
     * non-null list, so a failed fetch leaves the current dashboard untouched.
     */
    private fun fetchApplicationList(
        space: ZCWorkSpace?, asyncProperties: AsyncProperties,
        loadFromCache: Boolean
    ) {
        viewModelScope.launch {
            var workSpaceInfo: WorkSpaceInfo? = null

            val applicationList = executeAsync(applicationInstance, asyncProperties) {

                // workSpaceInfo is captured from inside the async block and read after it
                // finishes. It is null when no user is set and no cached table exists.
                workSpaceInfo = getWorkSpaceInfo(zohoUser.value)
                val applicationList = ZOHOCreator.getApplicationList(space, loadFromCache)
                updateOfflineVariables(applicationList)
                val galleryAppList = getGalleryApplicationList(
                    zohoUser.value?.loginName ?: "",
                    applicationList
                )
                // Pending gallery installs are inserted at index 0, so they appear before the
                // fetched apps.
                applicationList.addAll(0, galleryAppList)
                applicationList
            }

            applicationList?.let {

                currentWorkSpace = space ?: workSpaceInfo?.defaultWorkSpace
                workSpaceListLiveData.postValue(workSpaceInfo?.workSpaceList)
                internalApplicationList = applicationList
                // With no network, the list is rebuilt from only offline-supported apps.
                loadApplicationList(!ZCBaseUtil.isNetworkAvailable(applicationInstance))

            }

        }
    }

    /**
     * Queries the network only while a user is known and no workspace list has been received yet.
     * Every later call reads the locally stored workspace info, which may be null if the database
     * helper is missing.
     */
    internal fun getWorkSpaceInfo(user: ZOHOUser?): WorkSpaceInfo? {
        return if (user != null && workSpaceListLiveData.value == null) {
            ZOHOCreator.getWorkSpaceList(user, true)
        } else {

            ZOHOCreator.getRecordDBHelper()?.userDatabaseImpl?.workSpaceTable?.workSpaceInfo
        }
    }

    /**
     * Rebuilds the component index from the database for the given apps. It returns without
     * clearing the map when no database helper exists.
     */
    private fun initializeCachedComponentsHashMapFromDB(applicationList: List<ZCApplication>) {
        val recordDBHelper = ZOHOCreator.getRecordDBHelper() ?: return
        val componentsHashMap = cachedComponentsHashMap

        componentsHashMap.clear()
        // Each component is filed under the first app with the same application id. Components
        // whose app is absent, or whose category matches no branch, are left out.
        for (componentItem in recordDBHelper.componentsInfoListFromComponetsTable) {
            val componentsInfo = componentItem as CachedComponent

            for (application in applicationList) {
                if (application.getApplicationID() == componentsInfo.applicationID) {

                    // map the app category to the filter id the component is searched under
                    var filterType: Int = -1
                    // Uses the same category rules as getFilteredApplicationList. For example,
                    // category 2 with a shared group name goes under 4, and category 2 without one
                    // goes under 3.
                    if (application.getAppCategory() == 1) {
                        filterType = 2
                    } else if ((application.getAppCategory() == 2
                                && application.getAppSharedGroupName() == null)
                        || application.getAppCategory() == 3
                    ) {
                        filterType = 3
                    } else if (application.getAppCategory() == 2
                        && application.getAppSharedGroupName() != null
                    ) {
                        filterType = 4
                    }

                    if (filterType != -1) {

                        val componentsList = componentsHashMap[filterType]
                        if (componentsList == null) {
                            val newComponentList = ArrayList<CachedComponent>()
                            newComponentList.add(componentsInfo)
                            componentsHashMap[filterType] = newComponentList
                        } else {
                            componentsList.add(componentsInfo)
                        }
                    }
                    break
                }
            }
        }
    }

    /**
     * Marks apps as offline supported when their owner and link name appear in the stored offline
     * list. It only ever sets the flag to true and never clears it.
     */
    internal fun updateOfflineVariables(applicationList: List<ZCApplication>) {

        var offlineAppLinkNamesVector =
            ZOHOCreator.getRecordDBHelper()!!.getOfflinedApplicationList()
        applicationList.forEach {

            // Key format compared with the stored entries, for example owner "owner1" and link
            // "app1" give "owner1_SPLIT_app1".
            val appLinkName = it.getAppOwner() + "_SPLIT_" + it.getAppLinkName()

            for (i in 0 until offlineAppLinkNamesVector.size) {
                val offlineAppLinkName = offlineAppLinkNamesVector.get(i)
                if (offlineAppLinkName == appLinkName) {
                    it.setOfflineSupported(true)
                    break
                }
            }
        }

    }

    /**
     * Runs the full rebuild in a fixed order. Components and the workspace map come first, because
     * populateFilters checks the workspace map for filter 5 and may change currentAppsFilterId
     * before filtering uses it.
     */
    private fun updateNewApplicationList(
        space: ZCWorkSpace?,
        applicationList: List<ZCApplication>
    ) {

        initializeCachedComponentsHashMapFromDB(applicationList)
        populateWorkSpaceListFromApplications(space?.workSpaceId, applicationList)
        populateFilters(applicationList)

        filteredApplicationList =
            getFilteredApplicationList(
                applicationList, currentAppsFilterId,
                currentAppsFilteredWorkSpaceId
            )
        updateDashboardAppList(
            performSearchAndGetApplicationList(
                filteredApplicationList,
                searchString
            )
        )

        // Posted after every rebuild, even when the filter did not change.
        appFilterModifiedEvent.postValue(ViewModelEvent(true))
    }

    /**
     * Uses setValue rather than postValue, so LiveData requires this to run on the main thread.
     */
    internal fun updateDashboardAppList(applicationList: List<ZCApplication>?) {

        dashboardAppList.value = applicationList
    }

    /**
     * Builds the display source from internalApplicationList without changing it. Switching back
     * online can therefore restore the apps that offline mode hid.
     */
    internal fun loadApplicationList(loadOffline: Boolean) {

        isOfflineApplicationLoaded = loadOffline
        val allApps = ArrayList<ZCApplication>()
        for (app in internalApplicationList) {
            if (loadOffline && !app.isOfflineSupported) {
                continue
            }
            allApps.add(app)
        }
        updateNewApplicationList(currentWorkSpace, allApps)

    }

    /**
     * Does nothing when the requested mode is already shown, or before any list has been
     * published.
     */
    fun toggleOnlineAndOfflineAppListIfRequired(loadOffline: Boolean) {

        if(isOfflineApplicationLoaded == loadOffline) return

        if (dashboardAppList.value != null) {
            loadApplicationList(loadOffline)
        }
    }

    /**
     * When cached data is available, the second argument asks the framework for a non-network
     * load, and a 300 ms delay is added before offline processing.
     */
    fun fetchSectionList(
        zcApplication: ZCApplication,
        isCacheDataAvailable: Boolean,
        asyncProperties: AsyncProperties
    ) {

        viewModelScope.launch {

            var isNetworkAvailable = false
            val sectionList = executeAsync(applicationInstance, asyncProperties) {
                val sectionList = ZOHOCreator.getSelectedApplicationDetails(
                    zcApplication,
                    !isCacheDataAvailable
                )

                if (isCacheDataAvailable) {
                    delay(300)
                }

                // The network state is read once here and used both for offline processing and for
                // the offline flag set on success.
                isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(applicationInstance)
                MobileUtil.doWorkOnComponentsForOfflineAndReturnSectionList(
                    isNetworkAvailable,
                    zcApplication,
                    sectionList
                )

            }

            sectionList?.let {
                currentSectionList = sectionList
                // True when the sections were prepared without a network connection.
                isOfflineSectionListLoaded = !isNetworkAvailable
                sectionListLoaded.postValue(ViewModelEvent(zcApplication))

            }

        }
    }

    /**
     * Persists the choice and reapplies only filter and search. The filter step uses the passed
     * filterId and workspace id rather than the stored fields.
     */
    fun setFilter(filterId: Int, workSpaceIdToFilter: String?) {

        currentAppsFilterId = filterId
        //store filter info to shared preference
        val pref = applicationInstance.getSharedPreferences(
            "FilterForZCApplicationsInDashBoard",
            Context.MODE_PRIVATE
        )
        val editor = pref.edit()
        editor.putInt("currentAppsFilterId", currentAppsFilterId)

        // filter 5 keeps only the apps of one workspace
        if (currentAppsFilterId == 5) {

            // The workspace id is kept only for filter 5. Every other filter clears it, both in
            // memory and in preferences.
            currentAppsFilteredWorkSpaceId = workSpaceIdToFilter
            editor.putString("currentAppsWorkSpaceIdForWorkSpaceFilter", workSpaceIdToFilter)

        } else {
            currentAppsFilteredWorkSpaceId = null
            editor.remove("currentAppsWorkSpaceIdForWorkSpaceFilter")
        }
        editor.apply()

        filteredApplicationList = getFilteredApplicationList(
            internalApplicationList,
            filterId,
            workSpaceIdToFilter
        )
        updateDashboardAppList(performSearchAndGetApplicationList(filteredApplicationList, searchString))
    }

    /**
     * The early return covers two cases: the old and new text are both null or empty (so changing
     * null to "" is ignored), or the text is unchanged.
     */
    fun performSearch(searchString: String?) {

        if (((this.searchString == null || this.searchString!!.isEmpty())
                    && (searchString == null || searchString.isEmpty()))
            || searchString == this.searchString
        ) {
            return
        }

        this.searchString = searchString
        updateDashboardAppList(
            performSearchAndGetApplicationList(
                filteredApplicationList,
                searchString
            )
        )
    }


    /**
     * The network call and database write run inside executeAsync. The result is read afterwards
     * from fields set on toInstallZCApp: installationTaskId marks success and errorMessage marks
     * failure.
     */
    fun installGalleryApp(
        toInstallZCApp: ZCGalleryApplication,
        asyncProperties: AsyncProperties,
    ) {

        // Read before launching, so every step uses the same login name.
        val loginName = zohoUser.value?.loginName ?: ""

        viewModelScope.launch {

            executeAsync(applicationInstance, asyncProperties) {

                val response: Map<String, String?> = ZOHOCreator.installGalleryApp(
                    loginName,
                    toInstallZCApp.appLinkName!!
                )

                // A non-empty ERROR entry takes precedence over TASK_ID. An empty ERROR with no
                // TASK_ID leaves both fields unset, which leads to the generic error below.
                if (response["ERROR"] != null && response["ERROR"]!!.isNotEmpty()) {

                    toInstallZCApp.errorMessage = response["ERROR"]

                } else if (response["TASK_ID"] != null) {

                    // The pending row lets getGalleryApplicationList restore this placeholder on
                    // later fetches until the install finishes or fails.
                    toInstallZCApp.installationTaskId = response["TASK_ID"]
                    ZOHOCreator.getRecordDBHelper()!!.insertPendingGalleryAppInstallationInfo(
                        toInstallZCApp.installationTaskId!!,
                        loginName,
                        toInstallZCApp.appLinkName!!,
                        toInstallZCApp.appName,
                        toInstallZCApp.themeColor,
                        toInstallZCApp.appIconText
                    )

                }

            }

            // Also reached when executeAsync fails, as long as the task id was already set.
            if (toInstallZCApp.installationTaskId != null) {

                // Placeholder app that uses the login name as owner and category 1, so filter 2
                // and filter 1 show it while the install runs.
                val zcApplication = ZCApplication(
                    loginName, toInstallZCApp.appName,
                    toInstallZCApp.appLinkName, false, null
                )
                zcApplication.installationTaskId = toInstallZCApp.installationTaskId
                zcApplication.appCategory = 1
                zcApplication.setAppIconType(1)
                zcApplication.appIconText = toInstallZCApp.appIconText
                zcApplication.themeColor = toInstallZCApp.themeColor
                zcApplication.setThemeColorFromResponse(toInstallZCApp.themeColor)
                internalApplicationList.add(0, zcApplication)
                // Registered with the monitor so the callback set in init fires when the task
                // ends.
                addZCApplicationToAppInstallationMontior(zcApplication)
                filteredApplicationList =
                    getFilteredApplicationList(
                        internalApplicationList,
                        currentAppsFilterId,
                        currentAppsFilteredWorkSpaceId
                    )
                // Copied into a new list, so the published value is not the buffer that the next
                // search clears.
                tempSearchedApplicationList =
                    performSearchAndGetApplicationList(filteredApplicationList, searchString)
                        .toMutableList()
                updateDashboardAppList(tempSearchedApplicationList)

                val resource = Resource.success(
                    toInstallZCApp,
                    asyncProperties,
                )
                installAppLiveData.postValue(ViewModelEvent(resource))

            } else {

                val errorMessage =
                    toInstallZCApp.errorMessage ?: applicationInstance.resources.getString(R.string.commonerror_erroroccured)
                // The message falls back to a generic string when the response gave none.
                val exception = ZCException(errorMessage, 2)

                val resource = Resource.failure<ZCGalleryApplication?>(
                    exception, asyncProperties
                )
                installAppLiveData.postValue(ViewModelEvent(resource))

            }

        }

    }

    /**
     * The monitor adds the app only when its task id is not already tracked, so repeated calls for
     * one install do not duplicate it.
     */
    internal fun addZCApplicationToAppInstallationMontior(zcApplication: ZCApplication) {

        AppInstallationMonitor.getAppInstallationMonitorInstance(false)
            .addZCApplicationIfTaskIdNotExists(zcApplication)

    }

    /**
     * Keeps the input order and returns a new list. An unknown filterType matches nothing and
     * yields an empty list.
     */
    internal fun getFilteredApplicationList(applicationList: List<ZCApplication>,
                                            filterType: Int,
                                            workSpaceIdToFilter: String?): MutableList<ZCApplication> {

        // Read once per call. Without a network, every app not marked offline supported is
        // skipped, whatever the filter.
        val isNetworkAvailable: Boolean = ZCBaseUtil.isNetworkAvailable(applicationInstance)
        val filteredList = ArrayList<ZCApplication>()
        val size = applicationList.size

        for (i in 0 until size) {

            val zcApplication = applicationList[i]
            if (!(isNetworkAvailable || zcApplication.isOfflineSupported())) {
                continue //application filter for offline
            }

            // filter 1 shows all apps, an app listed twice under the same id is kept once
            if (filterType == 1) {
                var isDuplicate = false
                // Linear scan over the kept apps, so filter 1 costs O(n²) in the number of apps.
                // For example, ids [A(cat 2), B, A(cat 3)] give [A(cat 3), B], with the category 3
                // copy taking the first copy's position.
                for (j in filteredList.indices) {
                    val filteredZCApplication = filteredList[j]

                    if ((zcApplication.getApplicationID() == filteredZCApplication.getApplicationID())
                        && filteredZCApplication.getApplicationID() != "-1"
                    ) {
                        if (filteredZCApplication.getAppCategory() == 2
                            && zcApplication.getAppCategory() == 3
                        ) {
                            // A category 3 copy replaces an already listed category 2 copy with
                            // the same id. Any other repeat is skipped, and entries whose id is
                            // "-1" are never treated as repeats.
                            filteredList[j] = zcApplication
                        }
                        isDuplicate = true
                        break
                    }
                }
                if (!isDuplicate) {
                    filteredList.add(zcApplication)
                }
            } else if (filterType == 2
                && zcApplication.getAppCategory() == 1
            ) {
                filteredList.add(zcApplication)
            } else if (filterType == 3
                && (zcApplication.getAppCategory() == 2 && zcApplication.getAppSharedGroupName() == null
                        || zcApplication.getAppCategory() == 3)
            ) {
                filteredList.add(zcApplication)
            } else if (filterType == 4
                && zcApplication.getAppCategory() == 2 && zcApplication.getAppSharedGroupName() != null
            ) {
                filteredList.add(zcApplication)
            } else if (filterType == 5 && zcApplication.getWorkspaceId() == workSpaceIdToFilter) {
                filteredList.add(zcApplication)
            }

        }
        return filteredList
    }

    /**
     * Keys are collected only for the user's own workspace or a null one, and a later app in the
     * same workspace overwrites the owner.
     */
    private fun populateWorkSpaceListFromApplications(
        currentWorkspaceId: String?,
        appList: List<ZCApplication>
    ) {

        listOfWorkSpaceMapInApplications.clear()

        val myWorkspaceId =
            ZOHOCreator.getRecordDBHelper()?.getUserDatabaseImpl()?.getUserTable()?.myWorkSpaceId

        // When the database helper is missing, myWorkspaceId is null and only a null
        // currentWorkspaceId passes this check.
        if (currentWorkspaceId == myWorkspaceId || currentWorkspaceId == null) {
            for (zcApplication in appList) {
                if (zcApplication.getWorkspaceId() != null) {
                    listOfWorkSpaceMapInApplications[zcApplication.getWorkspaceId()!!] =
                        zcApplication.getAppOwner()!!
                }
            }
        }
    }

    private fun populateFilters(appList: List<ZCApplication>) {

        // Reuses the current LiveData list when one exists, clearing it in place before refilling.
        var filtersList = zcApplicationFilters.value ?: ArrayList()
        filtersList.clear()

        var isPublicAppAdded = false
        var isSharedWithMeAdded = false
        var isUserGroupAdded = false

        var i = 0
        val size = appList.size
        while (i < size) {

            val zcApplication = appList[i]
            if (zcApplication.getAppCategory() == 1) {
                isPublicAppAdded = true
            } else if ((zcApplication.getAppCategory() == 2 && zcApplication.getAppSharedGroupName() == null)
                || zcApplication.getAppCategory() == 3
            ) {
                isSharedWithMeAdded = true
            } else if (zcApplication.getAppSharedGroupName() != null) {
                isUserGroupAdded = true
            }
            // Stops scanning once all three kinds have been seen.
            if (isPublicAppAdded && isSharedWithMeAdded && isUserGroupAdded) {
                break
            }
            i++
        }

        if (isPublicAppAdded) {
            filtersList.add(2)
        }
        if (isSharedWithMeAdded) {
            filtersList.add(3)
        }
        if (isUserGroupAdded) {
            filtersList.add(4)
        }
        // Examples: only category 1 apps give [2] with no 1 added; an empty app list gives [1];
        // two kinds give [1, 2, 3].
        if (filtersList.size != 1) {
            filtersList.add(0, 1)
        }

        //replace filterId if previous saved filters are not available
        if (currentAppsFilterId == 5) {
            if (listOfWorkSpaceMapInApplications.isEmpty()) {
                currentAppsFilterId = filtersList[0]
            }
        } else if (!filtersList.contains(currentAppsFilterId)) {
            currentAppsFilterId = filtersList[0]
        }

        zcApplicationFilters.postValue(filtersList)
    }

    /**
     * Adds apps that failed the name match when any single cached component of theirs contains
     * every search word in its name or link name. It stops at the first such component per app.
     */
    private fun searchAndAddFromCachedComponentsInfo(
        tempSearchedApplicationList: MutableList<ZCApplication>,
        splitSearchStrings: Array<String>,
        problematicApplicationList: MutableList<ZCApplication>,
        cachedComponentList: List<CachedComponent>?
    ) {

        // Null when no component was cached for this filter id.
        if (cachedComponentList == null) {
            return
        }

        for (application in problematicApplicationList) {

            for (component in cachedComponentList) {
                val applicationID = application.getApplicationID()
                if (applicationID == component.applicationID) {

                    // every search word has to be found in the component name or link name
                    var index = splitSearchStrings.indexOfFirst {
                        !(component.componentName.lowercase(Locale.getDefault()).contains(it)
                                || component.componentLinkName.lowercase(Locale.getDefault())
                            .contains(it))
                    }

                    if (index == -1) {
                        tempSearchedApplicationList.add(application)
                        break
                    }
                }
            }

        }
    }

    //Remove listener for app installation callback
    override fun onCleared() {
        super.onCleared()

        // Clears the callback registered in init, so install results stop reaching this instance
        // once it is cleared.
        AppInstallationMonitor.getAppInstallationMonitorInstance(false).setAppInstallationCallback(null)
    }

    /**
     * Reads the stored default workspace and returns null if the database helper or table is
     * missing.
     */
    fun getDefaultWorkSpace(): ZCWorkSpace? {
        return ZOHOCreator.getRecordDBHelper()?.userDatabaseImpl?.workSpaceTable?.defaultWorkSpace
    }

    companion object {

        /**
         * Returns the pending installs that are still unresolved. Entries whose installed link
         * name matches a fetched category 1 app, or whose lookup reports an error, are dropped
         * from the list and from the database.
         */
        internal fun getGalleryApplicationList(
            owner: String,
            applicationList: List<ZCApplication>
        ): List<ZCApplication> {

            // An absent pending list returns an empty list, without any network lookups.
            val pendingAppList =
                (ZOHOCreator.getRecordDBHelper()!!.pendingGalleryAppsInstallationInfo
                        as MutableList<ZCApplication>?)
                    ?: return ArrayList()

            var deleteTaskIdList: MutableList<String>? = null
            var index = 0
            while (index < pendingAppList.size) {

                val zcApplication = pendingAppList[index]

                var isDeleted = false
                // One lookup per pending task, performed on the calling thread.
                val installedAppsOwnAndLinkNameMap: Map<String, String?> =
                    ZOHOCreator.getGalleryAppInstalledAppLinkName(
                        owner,
                        zcApplication.installationTaskId!!
                    )

                val linkName = installedAppsOwnAndLinkNameMap["APP_LINK_NAME"]
                // A reported link name with no matching category 1 app keeps the entry pending.
                if (linkName != null && linkName.isNotEmpty()) {

                    for (zcApp in applicationList) {
                        if (zcApp.appCategory == 1 && zcApp.appLinkName == linkName) {

                            isDeleted = true
                            pendingAppList.remove(zcApplication)

                            if (deleteTaskIdList == null) {
                                deleteTaskIdList = ArrayList()
                            }
                            deleteTaskIdList.add(zcApplication.installationTaskId!!)
                            break
                        }
                    }

                } else if (installedAppsOwnAndLinkNameMap["ERROR"] != null && installedAppsOwnAndLinkNameMap["ERROR"]!!.isNotEmpty()) {

                    isDeleted = true
                    pendingAppList.remove(zcApplication)
                    if (deleteTaskIdList == null) {
                        deleteTaskIdList = ArrayList()
                    }
                    deleteTaskIdList.add(zcApplication.installationTaskId!!)
                }

                // The index advances only when nothing was removed, because a removal shifts the
                // next entry into the current index.
                if (!isDeleted) {
                    index++
                }
            }

            // Database rows are removed in one call after the loop, and only when something
            // resolved.
            if (deleteTaskIdList != null) {
                ZOHOCreator.getRecordDBHelper()!!
                    .removePendingGalleryAppsInstallationInfo(deleteTaskIdList)
            }

            return pendingAppList
        }
    }

}
