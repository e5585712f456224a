/*
 * Loads the Bookings app details and section list off the main thread and tells observers only
 * when the result asks for a refresh. fetchBookingsAppDetailsInBackground marks the fetch state,
 * launches a coroutine in viewModelScope and posts the BookingsAppInfo when its refreshUI flag is
 * true. The suspend helper runs on the IO dispatcher. It keeps the passed application unless the
 * cached details file is missing or more than a day old, then fetches sections only when the
 * network is available. The comparison walks sections, then their visible and hidden components,
 * position by position.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.brinerio.ioisupport.BookingsAppInfo
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookingsAppDashboardViewModel(private val applicationInstance : Application) : ApplicationDashboardViewModel(applicationInstance) {

    /**
     * Gets a value only when a fetch result has refreshUI set, so observers are not notified for a
     * fetch that changes nothing.
     */
    val bookingsAppInfo = MutableLiveData<BookingsAppInfo>()
    // 1 = not fetched, 2 = fetching, 3 = fetched
    var bookingsAppDetailsFetchState = 1
    override val disableOfflineToggle: Boolean = true

    fun fetchBookingsAppDetailsInBackground(
        zcApplication: ZCApplication,
        zcSections : List<ZCSection>
    ) {
        // The state is set before the launch, so a caller reading it right after this call sees 2.
        // It becomes 3 after the fetch whether or not anything is posted.
        bookingsAppDetailsFetchState = 2
        viewModelScope.launch {
            val bookingsAppDetails = fetchBookingsAppDetalilsAndCheckDiff(zcApplication, zcSections)
            bookingsAppDetailsFetchState = 3
            if(bookingsAppDetails.refreshUI){
                bookingsAppInfo.postValue(bookingsAppDetails)
            }
        }
    }

    private suspend fun fetchBookingsAppDetalilsAndCheckDiff(
        zcApplication : ZCApplication,
        sectionList: List<ZCSection>
    ): BookingsAppInfo {
        return withContext(Dispatchers.IO) {
            var applicationDetails = zcApplication
            // The cached details file counts as valid only if it was modified within the last day
            val isPreviousDetailsFileValid = with(ZCFileUtil.getBookingsAppDetailsFile()) {
                if (exists()) {
                    val previousDayCalendar = Calendar.getInstance().apply {
                        add(Calendar.DATE, -1)
                    }
                    val lastModifiedDate = Date(lastModified())
                    lastModifiedDate.after(previousDayCalendar.time)
                } else {
                    false
                }
            }
            var isDetailsChanged = false
            if(!isPreviousDetailsFileValid) {
                // If the request throws a ZCException, the code falls back to the passed
                // application. Other exceptions are not caught here.
                applicationDetails = try {
                    ZOHOCreator.getAppDetailsForBookingsService(false)
                } catch (e: ZCException) {
                    zcApplication
                }
            }
            var fetchedSectionList : List<ZCSection>? = null
            // Without a network, fetchedSectionList stays null and isDetailsChanged stays false,
            // so the result does not report a change.
            if(ZCBaseUtil.isNetworkAvailable(applicationInstance)) {
                fetchedSectionList = try {
                    ZOHOCreator.getSectionList(applicationDetails, true)
                } catch (e: ZCException) {
                    null
                }
                // If the section fetch failed and returned null, the result counts as unchanged.
                if (fetchedSectionList != null) {
                    isDetailsChanged = !isSectionsEqual(fetchedSectionList, sectionList)
                }
            }
            BookingsAppInfo(applicationDetails, fetchedSectionList, isDetailsChanged)
        }
    }

    /**
     * The comparison depends on order, so the same sections in a different order compare unequal.
     * A size mismatch, such as 3 fetched against 2 current, returns false at once.
     */
    private fun isSectionsEqual(fetchedSectionList: List<ZCSection>, sectionList: List<ZCSection>): Boolean {
       if(sectionList.size == fetchedSectionList.size){
           for(i in 0 until sectionList.size){
               if(!isComponentsEqual(fetchedSectionList[i].componentsWithSameInstance,
                       sectionList[i].componentsWithSameInstance)){
                   return false
               }
               if(!isComponentsEqual(fetchedSectionList[i].hiddenComponents,
                       sectionList[i].hiddenComponents)){
                   return false
               }
           }
           return true
       }
        return false
    }

    private fun isComponentsEqual(
        fetchedComponentList: List<ZCComponent>,
        componentList: List<ZCComponent>
    ): Boolean {
       if(fetchedComponentList.size == componentList.size){
           for(i in 0 until fetchedComponentList.size){
               val isComponentSame = isComponentEqual(
                   fetchedComponentList[i],
                   componentList[i]
               )
               if(!isComponentSame){
                   return false
               }
           }
           return true
       }
       return false
    }

    private fun isComponentEqual(
        fetchedComponent: ZCComponent,
        component: ZCComponent
    ): Boolean {
        // Only these three fields are compared. A change in any other component property is not
        // seen as a difference.
        return (fetchedComponent.appLinkName == component.appLinkName &&
                fetchedComponent.componentName == component.componentName &&
                fetchedComponent.componentLinkName == component.componentLinkName)
    }
}
