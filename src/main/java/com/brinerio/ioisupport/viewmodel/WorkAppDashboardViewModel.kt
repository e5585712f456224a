/*
 * Holds back the application dashboard until work-app setup is done, which it judges by whether
 * the "Company Details" report has any records. getWorkAppStatusLiveData returns
 * workAppSetupCompleted at once and fills it later from a coroutine. checkWorkAppSetupCompleted
 * counts the records on Dispatchers.Default and saves a completion flag through MobileUtil once a
 * record exists. Section loading is skipped while MobileUtil says the check is still needed, and
 * interceptSectionListFetch runs the same check before each fetch.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brinerio.ioisupport.MobileUtil
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.executeAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WorkAppDashboardViewModel(application: Application) :  ApplicationDashboardViewModel(application) {

    val workAppSetupCompleted = MutableLiveData<Boolean>()
    override val disableOfflineToggle: Boolean = true

    fun getWorkAppStatusLiveData() : MutableLiveData<Boolean>{

        viewModelScope.launch {
            // When no check is needed, true is posted without counting any records.
            if (!MobileUtil.isNeedToCheckWorkAppSetupCompletion(getApplication(), this@WorkAppDashboardViewModel.zcApp, zohoUser)){
                workAppSetupCompleted.postValue(true)
            } else {
                val result = executeAsync(getApplication(), asyncProperties(this@WorkAppDashboardViewModel) {   }, null){ checkWorkAppSetupCompleted() }
                workAppSetupCompleted.postValue(result)
            }
        }

        return workAppSetupCompleted
    }

    private suspend fun checkWorkAppSetupCompleted() = withContext(Dispatchers.Default){
        if (!MobileUtil.isNeedToCheckWorkAppSetupCompletion(getApplication(), this@WorkAppDashboardViewModel.zcApp, zohoUser)){
            return@withContext true
        }
        // The `!!` throws if zcApp, its owner or its link name is null.
        val zcComponent = ZCReport(zcApp?.appOwner!!, zcApp?.appLinkName!!, ZCComponentType.REPORT, "Company Details", "Company_Details")
        val count = ZOHOCreatorReportUtil.getRecordsCountForReport(zcComponent, false)

        // With 3 records the flag is saved and true is returned. With 0 nothing is saved, so the
        // next call counts again.
        if (count > 0){
            MobileUtil.updateWorkAppSetupCompletionPreference(getApplication(), this@WorkAppDashboardViewModel.zcApp, true)
            return@withContext true
        }
        return@withContext false
    }

    override fun loadInitialSectionList(refresh: Boolean) {
        // The base load is skipped while setup is unconfirmed.
        if (MobileUtil.isNeedToCheckWorkAppSetupCompletion(getApplication(), this@WorkAppDashboardViewModel.zcApp, zohoUser)) return

        super.loadInitialSectionList(refresh)
    }

    // Intercepts the fetch while the work app setup isn't completed
    override suspend fun interceptSectionListFetch(): Boolean {
        // When setup is incomplete, observers get false and true is returned.
        if (!checkWorkAppSetupCompleted()) {
            workAppSetupCompleted.postValue(false)
            return true
        }
        return false
    }
}
