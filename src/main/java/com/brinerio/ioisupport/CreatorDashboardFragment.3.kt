package com.brinerio.ioisupport

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.framework.cache.CacheManager
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.common.ResourceStatus

class CreatorDashboardFragment : ZCFragment() {

    lateinit var viewModel: DashboardViewModel
    private var fragmentView: View? = null
    var mActivity: ZCBaseActivity? = null
    var actionBarTitleTextView: ZCCustomTextView? = null
    private var isLoadAppsListFromCache: Boolean = false
    private var customToolbarTitleLayout: RelativeLayout? = null
    private var activityOptionsCompat: ActivityOptionsCompat? = null
    private var showAppUpdateAlert: Boolean = false
    private fun registerObservers() {
        SplashScreen.initViewModel(mActivity!!,
                viewModel,
                fragmentView!!,
                object : ZCCommonCoroutineCallbackHandling {
                    override fun onLoading(properties: AsyncProperties) {
                        // Action 1 leaves actions enabled, action 2 also shows install progress,
                        // and action 4 holds back the update alert until it succeeds or fails.
                        if (properties.actionID != 1)
                            disableActions()
                        if (properties.actionID == 2)
                            showProgressBarForInstallingGalleryApplication()
                        if (properties.actionID == 4)
                            showAppUpdateAlert = false
                    }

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
                        // If action 3 fails before the first load finishes, the pending update
                        // alert is shown from here.
                        if (!viewModel.isInitialLoadingDone && (properties.actionID == 3)) {
                            showAppUpdateAlert = true
                            showPendingAppUpdateAlertIfAny()
                        }
                    }
                }
        )

        viewModel.dashboardAppList.observe(viewLifecycleOwner, Observer { appList ->
            setAdapterForZohoBoxApps(appList)
            // The first emission either waits on a running background refresh or starts a refresh
            // itself.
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

        viewModel.sectionListLoaded.observerEvent(viewLifecycleOwner) {
            // Null events are ignored, so the dashboard activity is never started without an
            // application.
            if (it == null) return@observerEvent
            doWorkForTranslationAfterFetchingSectionList(it!!)
            ZOHOCreator.setCurrentSectionList(viewModel.currentSectionList)
            ZCTheme.setLayoutType(1)
            val applicationDashboardActivity = Intent(mActivity, ApplicationDashboardActivityKt::class.java)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", viewModel.zohoUser.value)
            applicationDashboardActivity.putExtra("ISCACHED", true)
            applicationDashboardActivity.putExtra("ISFROMDASHBOARD", true)
            applicationDashboardActivity.putExtra("ZCAPPLICATION", it)
            applicationDashboardActivity.putExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", viewModel.isOfflineSectionListLoaded)
            applicationDashboardActivity.putExtras(bundle)

            if (activityOptionsCompat != null)
                startActivity(applicationDashboardActivity, activityOptionsCompat!!.toBundle())
            else
                startActivity(applicationDashboardActivity)
        }
        viewModel.toastMessage.observerEvent(viewLifecycleOwner) {
            Toast.makeText(mActivity, it, Toast.LENGTH_SHORT).show()
        }

        viewModel.zcApplicationFilters.observe(viewLifecycleOwner, Observer {
            isHidden
        })

        viewModel.workSpaceListLiveData.observe(viewLifecycleOwner, Observer {
            // A hidden fragment leaves the toolbar title untouched.
            if (isHidden)
                return@Observer
            // Super admins get a fixed title with no workspace dropdown.
            if (viewModel.defaultWorkSpace?.isSuperAdmin == true) {
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout?.setClickable(false)
                actionBarTitleTextView?.text = mActivity!!.resources.getString(com.brinerio.ioisupport.R.string.creatordashboard_label_allmyapplications)
                return@Observer
            }

            // The dropdown icon and click are enabled only with more than one workspace; a null
            // list counts as zero.
            if ((it?.size ?: 0) > 1) {
                // The title colour is used only when it is a "#" hex string; otherwise the theme
                // colour applies.
                val iconColor = if (ZCTheme.getTitleTextColor().startsWith("#"))
                    Color.parseColor(ZCTheme.getTitleTextColor())
                else
                    ZCBaseUtil.getThemeColor(1, mActivity)
                val fontIconDrawable = FontIconDrawable(mActivity, resources.getString(com.brinerio.ioisupport.R.string.icon_dropdown), 6, iconColor)
                fontIconDrawable.setPadding(ZCBaseUtil.dp2px(5, mActivity), ZCBaseUtil.dp2px(5, mActivity), 0, 0)
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, fontIconDrawable, null)
                customToolbarTitleLayout?.setClickable(true)
            } else {
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout?.setClickable(false)
            }
            // The title is changed only for a non-empty list, falling back to the all-applications
            // label when no current workspace is set.
            if (!it.isNullOrEmpty()) {
                val name = viewModel.currentWorkSpace?.name
                        ?: getString(com.brinerio.ioisupport.R.string.creatordashboard_label_allmyapplications)
                actionBarTitleTextView?.setText(name)
            }
        })

        viewModel.appFilterModifiedEvent.observerEvent(viewLifecycleOwner) {
            mActivity?.invalidateOptionsMenu()
        }

        viewModel.installAppLiveData.observerEvent(viewLifecycleOwner) {
            if (it.status == ResourceStatus.ERROR){
                // Falls back to a generic message when the error has none.
                ZCBaseUtil.showAlertDialog(mActivity, (it.zcException?.message ?: mActivity!!.resources.getString(com.brinerio.ioisupport.R.string.commonerror_erroroccured)),"")
            }
        }

        // With no cached app list there is nothing stale to refresh, so the first emission does
        // not trigger another refresh.
        val isAppListCacheExists = CacheManager.getCacheHelper().isAppListCacheAvailable(null) ||
                ZOHOCreator.getRecordDBHelper()?.userDatabaseImpl?.workSpaceTable?.isAppListCacheExists(null) == true

        if (!isAppListCacheExists)
            viewModel.isInitialAppListRefreshed = true
    }

    // Stores the "Don't keep activities" setting and reports it when it is or was enabled.
    private fun addEventForDontKeepActivitiesIfRequired() {
        // Skipped when the app list was loaded from cache, so the setting is only checked and
        // reported on a fresh load.
        if (isLoadAppsListFromCache) return
        val sharedPreferences = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
        var keepActivitiesPropertyValue: Int
        // The setting's key is taken from Settings.Global on API 17 and later, and from
        // Settings.System before that.
        keepActivitiesPropertyValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.getInt(mActivity!!.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, -1)
        } else {
            Settings.System.getInt(mActivity!!.contentResolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, -1)
        }
        // The -2 default differs from the -1 used when the setting is absent, so a missing
        // preference never matches and the first run always stores the value.
        if (sharedPreferences.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -2) != keepActivitiesPropertyValue) {
            // Reports when the option is enabled now or was stored as enabled, so turning it off
            // is also reported; a missing preference reads as -1 here and does not count.
            if (keepActivitiesPropertyValue > 0 || sharedPreferences.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -1) > 0) {
                val exceptionString = "Dont Keep Activities: $keepActivitiesPropertyValue"
                MobileUtil.addJAnalyticsNonFatalException(exceptionString, null)
            }
            sharedPreferences.edit().putInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", keepActivitiesPropertyValue).apply()
        }
    }

    private fun doFirstLoadCasesOnly() {
        // Set to true only at the end of this method, so later app list emissions do not repeat
        // the first-load dialogs and setup.
        if (viewModel.isInitialLoadingDone) return
        // Both flags are cleared so the announcement and schedule setup run once per splash or
        // login.
        if (MobileUtil.isFromSplash() || MobileUtil.isFromLogin()) {
            MobileUtil.setIsFromLogin(false)
            MobileUtil.setIsFromSplash(false)
            showAnnouncementDialogIfRequired()
            val offlineFormAccessSchedule = mActivity!!.getSharedPreferences("OFFLINE_FORM_ACCESS_SCHEDULE", Context.MODE_PRIVATE)

            // The stored flag keeps the offline form access schedule from being created again on
            // later launches.
            if (!offlineFormAccessSchedule.getBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", false)) {
                MobileUtil.createOfflineFormAccessSchedule(mActivity!!.applicationContext, true, 1209600, "OFFLINE_FORM_ACCESS_SCHEDULE")
                val editor = offlineFormAccessSchedule.edit()
                editor.putBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", true)
                editor.apply()
            }

        }
        addEventForDontKeepActivitiesIfRequired()
        showNotificationDialogIfRequired()
        // Only when this returns false are the crash dialog and the pending update alert shown
        // here.
        if (!CreatorJAnalyticsUtil.setUserInstanceAndShowConsentDialog(mActivity!!, viewModel.zohoUser.value, null)) {
            CreatorJAnalyticsUtil.showLastSessionCrashedDialog(mActivity!!)
            showAppUpdateAlert = true
            showPendingAppUpdateAlertIfAny()
        }
        showAlertDialogForTLSVersionIfRequired()
        showDialogForSaveOfflineResumeIfRequired(mActivity)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
        viewModel.isInitialLoadingDone = true
    }
    companion object {
        /**
         * Companion state is shared by every instance of this fragment.
         */
        var isBackgroundAppRefreshRunning: Boolean = false
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null
    }
}
