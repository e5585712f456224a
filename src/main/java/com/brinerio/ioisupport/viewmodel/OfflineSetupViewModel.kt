/*
 * ViewModel behind an offline setup screen that lists applications, loads the sections of one
 * chosen application, and tracks which of its components are stored offline, still syncing, or
 * unsupported. fetchApplicationList fills applicationList and offlineApplicationList together.
 * fetchSectionList then matches the offline entries against the loaded sections, so it only marks
 * components after the offline list has arrived. The `application` field, set by fetchSectionList,
 * lets removeFromOffline and markAsCompleted decide whether the displayed sections must change.
 * Components are identified across all maps and sets by the string key built in the companion
 * object.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.brinerio.ioisupport.OfflineSetupComponentListFragment
import com.brinerio.ioisupport.OfflineSyncingUtil
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

import java.util.Locale

import kotlinx.coroutines.launch

class OfflineSetupViewModel(val applicationInstance : Application) : BaseViewModel(applicationInstance) {

    /**
     * Holds the applications shown in the list, wrapped in a Resource. It is posted only when the
     * fetch returns a non-null list.
     */
    val applicationList = MutableLiveData<Resource<List<ZCApplication>>>()
    /**
     * Offline applications read from the record database. Each one carries its
     * offlineComponentList, and methods here mutate that list in place before reassigning it.
     */
    val offlineApplicationList = MutableLiveData<MutableList<ZCApplication>>()
    /**
     * Keys from getUniqueKeyForComponent for components whose sync is running. A set, so adding
     * the same component twice keeps one entry.
     */
    val offlineInProgressList = MutableLiveData<MutableSet<String>>()
    /**
     * Maps the same component keys to an UnSupportedComponentInfo. markAsCompleted fills it when
     * no offline component can be found.
     */
    val unSupportedComponentList = MutableLiveData<HashMap<String, UnSupportedComponentInfo>>()

    /**
     * Updated on every call to searchAndGetApplicationList, even when the list passed in is null,
     * so the last typed query is kept.
     */
    var appListSearchString: String = ""
        private set
    val sectionList = MutableLiveData<Resource<List<ZCSection>>>()
    var componentListSearchString: String = ""
        private set

    /**
     * Application whose sections are currently loaded. markAsCompleted and removeFromOffline
     * compare incoming owner and link name against it.
     */
    private var application: ZCApplication? = null

    /**
     * Serves only as a marker value in unSupportedComponentList; the constructor's exception is
     * not kept as a property.
     */
    class UnSupportedComponentInfo(e: Exception?) {

    }

    /**
     * Splits the lowercased query on single spaces and keeps an app only when every term occurs in
     * its name or its owner. For example, "sales ann" keeps an app named "Sales Desk" owned by
     * "ann". An empty query copies the whole list, and a null list gives null. The `!!` calls
     * throw if an app lacks a name or owner.
     */
    fun searchAndGetApplicationList(
        searchString: String,
        list: List<ZCApplication>?
    ): List<ZCApplication>? {
        appListSearchString = searchString
        if (list == null) {
            return null
        }
        val finalList = ArrayList<ZCApplication>()
        if (searchString.isEmpty()) {
            finalList.addAll(list)
        } else {
            val searchArray = searchString.lowercase(Locale.getDefault()).split(" ")
            for (application in list) {
                // Acts as a flag: -1 means one term matched neither field, and the inner loop
                // stops at that term.
                var criteriaSatisfied: Int = 0
                for (i in searchArray.indices) {
                    if (!application.appName!!.lowercase(Locale.getDefault()).contains(searchArray[i])) {
                        if (!application.appOwner!!.lowercase(Locale.getDefault()).contains(searchArray[i])) {
                            criteriaSatisfied = -1
                            break
                        }
                    }
                }
                // Any value other than -1 means every term was found in the name or the owner.
                if (criteriaSatisfied != -1) {
                    finalList.add(application)
                }
            }
        }

        return finalList
    }

    /**
     * Returns a new structure and leaves the sections untouched. Each section keeps only the
     * components whose name contains every query term, and sections with no matching component are
     * left out. An empty query keeps every component, so only sections that were already empty
     * drop out.
     */
    fun searchAndGetComponentList(
        searchString: String,
        list: List<ZCSection>?
    ): List<OfflineSetupComponentListFragment.SearchableSectionList>? {
        componentListSearchString = searchString
        list?.let {
            val searchableSectionList = ArrayList<OfflineSetupComponentListFragment.SearchableSectionList>()
            // Computed even for an empty query, but only consulted when the query is non-empty.
            val searchArray = searchString.lowercase(Locale.getDefault()).split(" ")
            for (section in it) {
                val filteredArrayList: ArrayList<ZCComponent> = ArrayList<ZCComponent>()
                for (component in section.getComponentsWithSameInstance()) {
                    var criteriaSatisfied = true
                    if (searchString.isNotEmpty()) {
                        for (j in searchArray.indices) {
                            if (!component.componentName.lowercase(Locale.getDefault()).contains(searchArray[j])) {
                                criteriaSatisfied = false
                                break
                            }
                        }
                    }

                    if (criteriaSatisfied) {
                        filteredArrayList.add(component)
                    }
                }
                // Sections with no surviving components are skipped, so the screen never shows an
                // empty header.
                if (!filteredArrayList.isEmpty()) {
                    searchableSectionList.add(
                        OfflineSetupComponentListFragment.SearchableSectionList(
                            section,
                            filteredArrayList
                        )
                    )
                }
            }
            return searchableSectionList
        }
        return null
    }

    /**
     * The block picks the app source by mode. Outside customer-portal and individual-app mode it
     * loads the full application list. Otherwise it wraps the current application in a one-item
     * list. It then reads offline apps from the database and copies the three theme colours from
     * the live app with the same owner and link name.
     */
    fun fetchApplicationList(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            // Set from inside the async block so the offline list can be posted after it, together
            // with the app list.
            var tempOfflineApplicationList: MutableList<ZCApplication>? = null
            val appListHomeScreenList = executeAsync(applicationInstance, asyncProperties, applicationList) {
                var appList: List<ZCApplication>
                if (!ZCBaseUtil.isCustomerPortalApp(applicationInstance) &&
                    !ZCBaseUtil.isIndividualMobileCreatorApp(applicationInstance)) {
                    appList = ZOHOCreator.getApplicationList(true)
                } else {
                    appList = mutableListOf(ZOHOCreator.getCurrentApplication()!!)
                }

                val offlineAppList = ZOHOCreator.getRecordDBHelper()!!
                    .getOfflineApplicationListWithComponents(null, null)
                tempOfflineApplicationList = offlineAppList
                offlineAppList?.let {
                    for (app in offlineAppList) {
                        for (listApp in appList) {
                            if (app.appOwner == listApp.appOwner && app.appLinkName == listApp.appLinkName) {
                                app.setThemeColorFromResponse(listApp.getThemeColorFromResponse())
                                app.setThemeColor(listApp.getThemeColor())
                                app.setActualThemeColor(listApp.getActualThemeColor())
                                break
                            }
                        }
                    }
                }

                appList
            }

            // Both LiveData values are posted only when the block produced a list. A null result
            // leaves the offline list unposted as well.
            appListHomeScreenList?.let {
                applicationList.postValue(Resource.success(it, asyncProperties))
                offlineApplicationList.postValue(tempOfflineApplicationList)
            }
        }


    }

    /**
     * Resets the selected-app state before another app is opened. It uses setValue, so it must run
     * on the main thread.
     */
    fun clearOldApplicationDetails() {
        application = null
        sectionList.value = null
        componentListSearchString = ""
    }

    /**
     * Mutates and returns the same list instance. It drops hidden sections and sections whose
     * components are all hidden. Within the rest it removes every component that is neither a list
     * report nor a form, then drops any section left empty.
     */
    internal fun filterSectionList(sectionList: MutableList<ZCSection>): List<ZCSection> {
        val listIterator: MutableListIterator<ZCSection> = sectionList.listIterator()
        while (listIterator.hasNext()) {
            val section: ZCSection = listIterator.next()
            if (section.isAllComponentsHidden || section.isHidden) {
                listIterator.remove()
            } else {

                // Removals go through the iterator of the returned component list, so the
                // section's own list shrinks only if that getter hands back its backing list.
                section.getComponentsWithSameInstance().also { list ->
                    val iterator: MutableIterator<ZCComponent> = list.iterator()
                    while (iterator.hasNext()) {
                        val component = iterator.next()
                        if (!component.isListReportComponent && component.type != ZCComponentType.FORM) {
                            iterator.remove()
                        }
                    }
                    if (list.isEmpty()) {
                        listIterator.remove()
                    }
                }
            }
        }
        return sectionList
    }

    /**
     * Stores the app first so callbacks arriving during the load already compare against it. The
     * block loads the app's details, passing whether the network is up. It keeps only forms and
     * reports, then marks each component that has an offline counterpart. Hidden components are
     * removed last. The matching needs offlineApplicationList to be loaded already; otherwise
     * nothing is marked.
     */
    fun fetchSectionList(
        zcApplication: ZCApplication,
        asyncProperties: AsyncProperties
    ) {
        application = zcApplication

        viewModelScope.launch {
            val finalInProgressList = LinkedHashSet<String>()
            val list = executeAsync(applicationInstance, asyncProperties, sectionList) {

                // This local list shadows the sectionList LiveData field inside the block.
                val sectionList = ZOHOCreator.getSelectedApplicationDetails(
                    zcApplication,
                    ZCBaseUtil.isNetworkAvailable(applicationInstance)
                )
                filterSectionList(sectionList)

                getOfflineApplicationObj(
                    zcApplication.getAppOwner()!!,
                    zcApplication.getAppLinkName()!!
                )?.let { offlineApp ->
                    for (offlineComponent in offlineApp.offlineComponentList!!) {
                        // Matches by component link name alone, since all sections belong to the
                        // same application.
                        for (section in sectionList) {
                            val matchedComponent = section.getComponentsWithSameInstance().firstOrNull {
                                it.componentLinkName == offlineComponent.componentLinkName
                            }
                            if (matchedComponent != null) {
                                // 1: sync in progress
                                if (offlineComponent.syncStatus == 1) {
                                    finalInProgressList.add(
                                        OfflineSetupViewModel.getUniqueKeyForComponent(matchedComponent)
                                    )
                                }
                                matchedComponent.setStoredInOffline(offlineComponent.isStoredInOffline)
                                // Stops at the first section holding the component, so a later
                                // duplicate link name is never marked.
                                break
                            }
                        }
                    }
                }
                filterUnNecessaryComponents(sectionList)
                sectionList
            }
            // Merges into the existing set instead of replacing it, so keys added by
            // addToInProgressList before this load stay in the set. It uses assignment, which
            // relies on viewModelScope resuming on the main dispatcher.
            offlineInProgressList.value =
                offlineInProgressList.value?.also {
                    it.addAll(finalInProgressList)
                } ?: finalInProgressList

            list?.let {
                sectionList.postValue(Resource.success(it, asyncProperties))
            }
        }
    }

    /**
     * Scans the in-memory offline list by owner and link name. It returns null when the list has
     * not been loaded yet.
     */
    internal fun getOfflineApplicationObj(appOwner: String, appLinkName: String): ZCApplication? {
        offlineApplicationList.value?.let {
            for (offlineApplication in it) {
                if (offlineApplication.appOwner == appOwner && offlineApplication.appLinkName == appLinkName) {
                    return offlineApplication
                }
            }
        }
        return null
    }

    /**
     * Mutates and returns the same list. It removes hidden or empty sections and every component
     * reporting isComponentHidden, then removes sections that this pass has emptied.
     */
    internal fun filterUnNecessaryComponents(sectionList: MutableList<ZCSection>): List<ZCSection> {
        val listIterator: MutableListIterator<ZCSection> = sectionList.listIterator()
        while (listIterator.hasNext()) {
            val section: ZCSection = listIterator.next()
            with(section) {

                if (this.isHidden || this.isAllComponentsHidden || this.getComponentsWithSameInstance().isEmpty()) {
                    listIterator.remove()
                } else {
                    val componentListIterator: MutableListIterator<ZCComponent> = section.getComponentsWithSameInstance().listIterator()
                    while (componentListIterator.hasNext()) {
                        if (componentListIterator.next().isComponentHidden()) {
                            componentListIterator.remove()
                        }
                    }
                    if (this.getComponentsWithSameInstance().isEmpty()) {
                        listIterator.remove()
                    }
                }
            }
        }
        return sectionList
    }

    /**
     * Returns the first displayed component matching owner, app link name and component link name.
     * It returns null for a null list or no match.
     */
    private fun getComponentFromSection(
        sectionList: List<ZCSection>?,
        appOwner: String,
        appLinkName: String,
        componentLinkName: String
    ): ZCComponent? {
        sectionList?.let {
            for (section in it) {
                for (component in section.getComponentsWithSameInstance()) {
                    if (component.getAppOwner() == appOwner &&
                        component.getAppLinkName() == appLinkName &&
                        component.getComponentLinkName() == componentLinkName
                    ) {
                        return component
                    }
                }
            }
        }
        return null
    }

    /**
     * Deletes the stored data through OfflineSyncingUtil, then updates the in-memory state. Every
     * offline entry with the same component link name is removed. The app leaves
     * offlineApplicationList once it has no components left. If that app is the one currently
     * open, its displayed component is flagged as not stored.
     */
    fun removeFromOffline(zcApp: ZCApplication, zcComp: ZCComponent) {
        OfflineSyncingUtil.deleteStoredComponent(zcApp, zcComp)
        val offlineApplicationObj =
            getOfflineApplicationObj(zcApp.getAppOwner()!!, zcApp.getAppLinkName()!!)

        offlineApplicationObj?.let { offlineApp ->
            offlineApp.offlineComponentList?.let { offlineCompList ->
                offlineCompList.listIterator().let {
                    while (it.hasNext()) {
                        val tempOffComp = it.next()
                        if (tempOffComp.componentLinkName == zcComp.componentLinkName) {
                            it.remove()
                        }
                    }
                }

                // Checked after the removal loop, so removing the last component also removes its
                // app.
                if (offlineApp.offlineComponentList!!.isEmpty()) {
                    offlineApplicationList.value?.remove(offlineApp)
                }

                // Reassigns the same list so observers see the in-place changes; this is a
                // setValue call and needs the main thread.
                offlineApplicationList.value = offlineApplicationList.value

                application?.let {

                    if (application?.getAppOwner() == zcApp.getAppOwner() &&
                        application?.getAppLinkName() == zcApp.getAppLinkName()
                    ) {
                        val component: ZCComponent? = getComponentFromSection(
                            sectionList.value?.data,
                            zcApp.getAppOwner()!!,
                            zcApp.getAppLinkName()!!,
                            zcComp.getComponentLinkName()
                        )
                        component?.setStoredInOffline(false)
                    }
                }
            }
        }
    }

    /**
     * Finds the live app in applicationList, which is the source of theme colours for offline apps
     * created later.
     */
    private fun getOriginalApplicationInstance(
        appOwner: String,
        appLinkName: String
    ): ZCApplication? {
        applicationList.value?.let {
            it.data?.let { appList ->
                for (app in appList) {
                    if (app.appOwner == appOwner && app.appLinkName == appLinkName) {
                        return app
                    }
                }
            }
        }
        return null
    }

    private fun removeFromUnSupportedList(
        appOwner: String,
        appLinkName: String,
        componentLinkName: String
    ) {
        // Removes the key in place and reassigns the map so observers are notified. If the map was
        // never created, nothing happens.
        unSupportedComponentList.value?.let {
            it.remove(
                getUniqueKeyForComponent(
                    appOwner,
                    appLinkName,
                    componentLinkName
                )
            )
            unSupportedComponentList.value = it
        }
    }

    /**
     * Creates an insertion-ordered set on first use and adds one key per component. A null list
     * leaves the LiveData untouched.
     */
    fun addToInProgressList(list: List<ZCComponent>?) {
        list?.let {
            offlineInProgressList.value =
                (offlineInProgressList.value
                    ?: LinkedHashSet<String>()).also {
                    for (component in list) {
                        it.add(getUniqueKeyForComponent(component))
                    }
                }
        }
    }

    fun addToInProgressList(zcComp: ZCComponent) {
        offlineInProgressList.value =
            (offlineInProgressList.value
                ?: LinkedHashSet<String>()).also {
                it.add(getUniqueKeyForComponent(zcComp))
            }
    }

    /**
     * Always assigns a set back to the LiveData, even when it was empty before, so observers fire
     * after every removal.
     */
    private fun removeFromInProgressList(
        appOwner: String,
        appLinkName: String,
        componentLinkName: String
    ) {
        offlineInProgressList.value =
            (offlineInProgressList.value
                ?: LinkedHashSet<String>()).also {
                it.remove(
                    getUniqueKeyForComponent(
                        appOwner,
                        appLinkName,
                        componentLinkName
                    )
                )
            }
    }

    /**
     * Builds the key from the component's own owner and link name; zcApp is not consulted.
     */
    fun markAsCancelled(zcApp: ZCApplication, zcComp: ZCComponent) {
        removeFromInProgressList(
            zcComp.getAppOwner(),
            zcComp.getAppLinkName(),
            zcComp.getComponentLinkName()
        )
    }

    /**
     * Removes the component from the in-progress set and the unsupported map, then asks
     * OfflineSyncingUtil for its offline record using a temporary component built from the
     * identifiers. Without a record, the component is recorded as unsupported with the exception.
     * With one, its stored flag, last-sync time and sync status are copied to the displayed
     * component and the matching offline app entry.
     */
    fun markAsCompleted(
        appOwnerName: String,
        appLinkName: String,
        componentLinkName: String,
        componentDisplayName: String,
        componentType: ZCComponentType,
        e: Exception?
    ) {

        removeFromInProgressList(appOwnerName, appLinkName, componentLinkName)
        removeFromUnSupportedList(appOwnerName, appLinkName, componentLinkName)

        val component = ZCComponent(
            appOwnerName, appLinkName, componentType,
            componentDisplayName, componentLinkName, -1
        )

        val offlineComponent: ZCComponent? =
            OfflineSyncingUtil.getOfflineComponentForComponent(component)

        if (offlineComponent == null) {
            unSupportedComponentList.value =
                (unSupportedComponentList.value ?: HashMap<String, UnSupportedComponentInfo>()).also {
                    it.put(
                        getUniqueKeyForComponent(appOwnerName, appLinkName, componentLinkName),
                        UnSupportedComponentInfo(e)
                    )
                }
        } else {

            application?.let {
                // The displayed sections change only when the completed component belongs to the
                // app currently open.
                if (application?.getAppOwner() == appOwnerName &&
                    application?.getAppLinkName() == appLinkName
                ) {
                    val matchedComponent: ZCComponent? = getComponentFromSection(
                        sectionList.value?.data,
                        appOwnerName,
                        appLinkName,
                        componentLinkName
                    )
                    matchedComponent?.setStoredInOffline(offlineComponent.isStoredInOffline)
                    matchedComponent?.setLastSyncedTime(offlineComponent.getLastSyncedTime())
                    matchedComponent?.setSyncStatus(offlineComponent.syncStatus)
                    // Self-assignment notifies observers after the component was changed in place.
                    sectionList.value = sectionList.value
                }
            }

            var offlineAppObj = getOfflineApplicationObj(appOwnerName, appLinkName)

            // Creates an offline app entry on the first completed component. It borrows theme
            // colours from the live list when that app is there. If offlineApplicationList has no
            // value, the new entry is not added anywhere.
            if (offlineAppObj == null) {
                offlineAppObj = ZCApplication(appOwnerName, appLinkName, appLinkName, false, null)
                getOriginalApplicationInstance(appOwnerName, appLinkName)?.let {
                    offlineAppObj.setThemeColor(it.getThemeColor())
                    offlineAppObj.setThemeColorFromResponse(it.getThemeColorFromResponse())
                    offlineAppObj.setActualThemeColor(it.getActualThemeColor())
                }
                offlineApplicationList.value?.add(offlineAppObj)
            }

            // Every entry with the same link name is updated. A new entry is appended only when
            // none matched.
            var isCompAvailable = false
            offlineAppObj.offlineComponentList?.let {
                for (offCom in it) {
                    if (offCom.componentLinkName == offlineComponent.componentLinkName) {
                        offCom.setStoredInOffline(offlineComponent.isStoredInOffline)
                        offCom.setLastSyncedTime(offlineComponent.getLastSyncedTime())
                        offCom.setSyncStatus(offlineComponent.syncStatus)
                        isCompAvailable = true
                    }
                }
            }
            if (!isCompAvailable) {
                offlineAppObj.addOfflineComponent(offlineComponent)
            }
            offlineApplicationList.value = offlineApplicationList.value
        }
        // Runs for both outcomes, so a ZCException reaches errorInfo even when the component was
        // stored.
        if (e is ZCException) {
            errorInfo.setValue(ErrorInfo(componentDisplayName, e.getType()))
        }
    }

    /**
     * Removes every unsupported entry belonging to one app by key prefix. For owner "a" and app
     * "b" the prefix is "a@zc-sep@b@", which matches the key "a@zc-sep@b@zc-sep@c". The map is
     * then reassigned so observers update.
     */
    fun clearUnSupportedComponents(zcApp: ZCApplication) {
        unSupportedComponentList.value?.let {
            it.iterator().let {
                val startStr: String =
                    zcApp.getAppOwner() + OfflineSetupViewModel.uniqueKeySeparator + zcApp.getAppLinkName() + "@"
                while (it.hasNext()) {
                    val entry = it.next()
                    if (entry.key.startsWith(startStr)) {
                        it.remove()
                    }
                }
                unSupportedComponentList.value = unSupportedComponentList.value
            }
        }
    }

    /**
     * Display name and error type of the component whose completion carried a ZCException.
     */
    class ErrorInfo(val componentDisplayName: String?, val errorCode: Int?)

    /**
     * Set with setValue in markAsCompleted, so observers receive each error on the main thread.
     */
    val errorInfo = MutableLiveData<ErrorInfo>()

    companion object {
        private const val uniqueKeySeparator = "@zc-sep@"
        /**
         * Joins the three identifiers with the separator. Owner "a", app "b" and component "c"
         * give "a@zc-sep@b@zc-sep@c". The same key is used by the in-progress set, the unsupported
         * map and the prefix match in clearUnSupportedComponents.
         */
        fun getUniqueKeyForComponent(appOwnerName: String, appLinkName: String, componentLinkName: String): String {
            return appOwnerName + uniqueKeySeparator + appLinkName + uniqueKeySeparator + componentLinkName
        }
        fun getUniqueKeyForComponent(component: ZCComponent): String {
            return getUniqueKeyForComponent(
                component.getAppOwner(),
                component.getAppLinkName(),
                component.getComponentLinkName()
            )
        }
    }
}
