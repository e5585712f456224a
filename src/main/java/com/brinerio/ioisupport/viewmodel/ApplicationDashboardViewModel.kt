/*
 * Holds the state behind an application dashboard: it receives an app either directly or by
 * resolving a notification's rfid, loads the app's sections from a list it was given or from the
 * network, and posts them through LiveData. Every network load runs through fetchSectionListSync,
 * which hands the list to processSectionListAndSendToUI. That step resolves a link-name-only
 * initial component against the sections and may strip empty sections before posting. An init
 * method must run before loading, because fetchSectionListSync dereferences zcApp with !!; opened
 * components are recorded, and offline entry details are fetched into a separate LiveData.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.MobileUtil
import com.brinerio.ioisupport.sectionlist.ErrorData
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ApplicationDashboardViewModel(app: Application) : BaseViewModel(app) {
    var zcApp: ZCApplication? = null
    var zohoUser: ZOHOUser? = null
    /**
     * Seeded by initWithDetails and overwritten by every processed list; while non-null,
     * loadInitialSectionList reuses it instead of downloading.
     */
    private var initialSectionList: List<ZCSection>? = null
    /**
     * Makes initWithNotificationDetails run only once.
     */
    private var rfidWithAppOwner: String? = null
    /**
     * May hold a placeholder of type UNKNOWN that carries only a link name; after sections are
     * processed it becomes the resolved component or null.
     */
    var toLoadInitialComponent: ZCComponent? = null
    var pendingErrorCall: ErrorData? = null
    var pendingLoadComponentCall: ZCComponent? = null
    var loadedComponentReference: ZCComponent? = null
    var shouldNavigateToFirstComponentBeforeExit = false
    var searchString: String? = null
    var isViewModelInitialized: Boolean = false
        private set
    var isSingleCreatorWorkApp = false
    var isSectionListFetchedFromOffline = false
    /**
     * True when the settings section is in the list; it decides whether empty sections are
     * stripped before posting.
     */
    var isOtherSectionAdded = false
        private set
    var isInitialComponentLoaded = false
    /**
     * Shared by loadInitialSectionList and the notification flow, so one observer sees either kind
     * of initial load.
     */
    val initialLoadLiveData: MutableLiveData<Resource<Boolean>> = MutableLiveData()
    val sectionList = MutableLiveData<List<ZCSection>>()
    val offlineDataModelLiveData = MutableLiveData<OfflineEntryDataModel>()

    init {
        initZohoUser()
    }

    /**
     * Subclasses may override this; the base value is always false.
     */
    open val disableOfflineToggle: Boolean
        get() = false

    private fun initZohoUser() {
        try {
            // On failure zohoUser stays null and the error is only logged.
            zohoUser = ZOHOCreator.getZohoUser(false)
        } catch (e: Exception) {
            Log.e("SectionList View Model", e.message ?: "")
        }
    }

    fun initWithDetails(
        zcApp: ZCApplication, initialSectionList: List<ZCSection>? = null, toLoadInitialComponent: ZCComponent? = null
    ) {
        // Only the first call takes effect; later calls are ignored even with a different app, and
        // a null list keeps any list already stored.
        if (this.zcApp != null) return

        this.zcApp = zcApp
        this.toLoadInitialComponent = toLoadInitialComponent
        if (initialSectionList != null) {
            this.initialSectionList = initialSectionList
        }
        isViewModelInitialized = true
    }

    fun initWithNotificationDetails(rfidWithAppOwner: String) {
        if (this.rfidWithAppOwner != null) return

        this.rfidWithAppOwner = rfidWithAppOwner
        // The flag is set once the fetch is launched, so zcApp can still be null until that
        // coroutine assigns it.
        fetchUsingNotificationDetails(rfidWithAppOwner)
        isViewModelInitialized = true
    }

    open fun loadInitialSectionList(isNetworkAvailable: Boolean = false) {
        val asyncProperties = asyncProperties {}
        val initialSectionList = initialSectionList
        if (initialSectionList != null) {
            // Success is posted before processing because the list is already in memory; the
            // sections reach the UI through sectionList, with the stored offline flag.
            initialLoadLiveData.postValue(Resource.success(true, asyncProperties))
            processSectionListAndSendToUI(initialSectionList, isSectionListFetchedFromOffline)
        } else {
            downloadSectionListFromNetwork(isNetworkAvailable, initialLoadLiveData, asyncProperties)
        }
    }

    fun fetchSectionList(
        isNetworkAvailable: Boolean,
        asyncProperties: AsyncProperties? = null,
        liveData: MutableLiveData<Resource<Boolean>>? = null
    ): MutableLiveData<Resource<Boolean>> {
        // Falls back to fresh properties and a fresh LiveData when the caller supplies none, and
        // returns the LiveData so the caller can observe it.
        val properties = asyncProperties ?: asyncProperties { }
        val data = liveData ?: MutableLiveData()
        downloadSectionListFromNetwork(isNetworkAvailable, data, properties)
        return data
    }

    private fun downloadSectionListFromNetwork(
        isNetworkAvailable: Boolean,
        data: MutableLiveData<Resource<Boolean>>,
        asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            val isSuccess = executeAsync(
                getApplication(), asyncProperties, data
            ) {
                fetchSectionListSync(isNetworkAvailable)
                true
            }
            // The block returns true once the fetch finishes, even when interceptSectionListFetch
            // returned true and nothing was posted.
            if (isSuccess == true) {
                data.postValue(Resource.success(true, asyncProperties))
            }
        }
    }

    /**
     * Hook for subclasses: returning true skips the standard fetch, so sectionList is not posted.
     */
    protected open suspend fun interceptSectionListFetch(): Boolean = false

    internal suspend fun fetchSectionListSync(isNetworkAvailable: Boolean): List<ZCSection>? {
        return withContext(Dispatchers.Default) {
            if (interceptSectionListFetch()) return@withContext null
            val app = getApplication<Application>()
            val sectionList: List<ZCSection> =
                ApplicationDashboardUtil.getSectionListForUser(app, zcApp!!, isNetworkAvailable)
            // The offline flag is the inverse of the network flag: a fetch with isNetworkAvailable
            // false marks the list as fetched from offline.
            processSectionListAndSendToUI(sectionList, !isNetworkAvailable)
            sectionList
        }
    }

    private fun fetchUsingNotificationDetails(rfidWithAppOwner: String) {
        val asyncProperties = asyncProperties {}
        viewModelScope.launch {
            executeAsync(getApplication(), asyncProperties, initialLoadLiveData) {
                val recordInfo = ZOHOCreator.getRecordInfoFromRfidAndAppOwner(rfidWithAppOwner)
                val zcApp = ZCApplication(
                    recordInfo.appOwnerName,
                    recordInfo.appDisplayName,
                    recordInfo.appLinkName,
                    false,
                    null
                )
                ZOHOCreator.getRecordDBHelper()?.setApplicationSpecificPropertiesFromZCAppTable(zcApp)
                this@ApplicationDashboardViewModel.zcApp = zcApp
                // The component is built with type UNKNOWN and id -1 so that
                // processSectionListAndSendToUI later resolves it by link name.
                if (recordInfo.compLinkName != null) {
                    toLoadInitialComponent = ZCComponent(
                        zcApp.appOwner!!,
                        zcApp.appLinkName!!,
                        ZCComponentType.UNKNOWN,
                        recordInfo.compLinkName!!,
                        recordInfo.compLinkName!!,
                        -1
                    )
                }

                // This path always fetches as if the network were available.
                fetchSectionListSync(true)
                true
            }
        }
    }

    private fun processSectionListAndSendToUI(
        initialSectionList: List<ZCSection>, isSectionListFetchedFromOffline: Boolean
    ): List<ZCSection> {
        this@ApplicationDashboardViewModel.initialSectionList = initialSectionList
        // A component of unknown type is only a link name; resolve it against the loaded sections
        if (toLoadInitialComponent?.type == ZCComponentType.UNKNOWN) {
            val zcComponent = ApplicationDashboardUtil.getComponentFromLinkName(
                initialSectionList, toLoadInitialComponent!!.componentLinkName, toLoadInitialComponent!!.queryString
            )
            toLoadInitialComponent = zcComponent

            // A lookup that still yields UNKNOWN is dropped to null so no placeholder is loaded; a
            // null lookup also leaves it null.
            if (zcComponent?.type == ZCComponentType.UNKNOWN) {
                toLoadInitialComponent = null
            }
        }

        isOtherSectionAdded = ApplicationDashboardUtil.isSettingsSectionAdded(initialSectionList)
        // With the settings section present the list is posted unchanged. Otherwise empty sections
        // are removed from a copy. The offline flag is updated in both cases.
        if (isOtherSectionAdded) {
            this.isSectionListFetchedFromOffline = isSectionListFetchedFromOffline
            sectionList.postValue(initialSectionList)
        } else {
            // Filtering works on a copy, so the stored initialSectionList and the returned list
            // keep their empty sections.
            val list = initialSectionList.toMutableList()
            ApplicationDashboardUtil.removeEmptySection(list)
            this.isSectionListFetchedFromOffline = isSectionListFetchedFromOffline
            sectionList.postValue(list)
        }
        return initialSectionList
    }

    fun onOpeningComponent(zcComponent: ZCComponent, setAsLoaded: Boolean) {
        // The current component is set even for settings and global search; only the
        // accessed-components record skips those two types.
        ZOHOCreator.setCurrentComponent(zcComponent)
        if (setAsLoaded) {
            loadedComponentReference = zcComponent
        }

        if (zcComponent.type == ZCComponentType.SETTINGS || zcComponent.type == ZCComponentType.GLOBAL_SEARCH) return

        MobileUtil.insertAccessedComponents(getApplication(), zcApp?.appName, zcComponent)
    }

    fun updateOfflineEntry() {
        val asyncProperties = asyncProperties {}
        viewModelScope.launch {
            // Assigning value directly is fine here because viewModelScope runs on the main
            // dispatcher.
            offlineDataModelLiveData.value = executeAsync(getApplication(), asyncProperties) {
                ApplicationDashboardUtil.getOfflineEntriesDetails(getApplication());
            }
        }
    }

    fun setInitiallyLoaded(isLoaded: Boolean) {}

    /**
     * Carries the record count and whether failed entries exist; nothing here sets
     * singleComponentReference.
     */
    class OfflineEntryDataModel(val recordsCount: Int, val isFailedEntries: Boolean) {
        var singleComponentReference: ZCComponent? = null
    }
}
