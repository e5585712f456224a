/*
 * Abstract base for the section-list screen layouts. Subclasses build the UI, refresh sections,
 * load components and intercept back presses, while this class owns a
 * DefaultSectionListLayoutHandler for the shared work. Error handling and the offline-entries
 * layout go to that default handler, and its offline-entry updates come back through
 * DefaultUIHandlerCallback to onOfflineEntryDataUpdate. configureToolbar must run before
 * resetActionBarTitle can have any effect, because the reset works only on the view holder that
 * configureToolbar caches.
 */
package com.brinerio.ioisupport.sectionlist

import android.content.Context
import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.RelativeLayout
import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

abstract class SectionListLayoutConstructor(
    protected val activity: ZCBaseActivity,
    protected val viewModel: ApplicationDashboardViewModel
) {
    /**
     * Written only by configureToolbar, so subclasses see the last toolbar passed there, including
     * null.
     */
    protected var mToolbar: CustomSupportToolbar? = null
        private set

    /**
     * Looks up the toolbar's title, dropdown and secondary-title views once, so later resets skip
     * repeated searches; each entry is null if the toolbar layout lacks that id.
     */
    private class ToolBarViewHolder(toolbar: CustomSupportToolbar) {
        val titleTextView: ZCCustomTextView? = toolbar.findViewById(R.id.actionBarTitle)
        val dropDownTextView: ZCCustomTextView? = toolbar.findViewById(R.id.dropdown)
        val actionBarTitleRecordSummarySecondaryParentLayout = toolbar.findViewById<View>(R.id.actionBarTitleRecordSummarySecondaryParentRelativeLayout)
        val secondaryTextView: ZCCustomTextView? = toolbar.findViewById(R.id.actionBarSecondaryTitleView)
    }
    /**
     * Null until configureToolbar gets a non-null toolbar; every use goes through safe calls, so a
     * null holder turns the title reset into a no-op.
     */
    private var toolbarViewHolder: ToolBarViewHolder? = null

    /**
     * Hands offline-entry updates from the default handler to the overridable hook, so subclasses
     * never talk to the handler directly.
     */
    inner class DefaultUIHandlerCallback {
        fun sendOfflineEntryDataUpdateCallback(offlineEntryDataModel: ApplicationDashboardViewModel.OfflineEntryDataModel) {
            onOfflineEntryDataUpdate(offlineEntryDataModel)
        }
    }

    /**
     * True when the app is a single Creator work app, a customer portal app or an individual
     * mobile Creator app; any one of the three is enough.
     */
    fun isShowOfflineLayout(context: Context): Boolean = viewModel.isSingleCreatorWorkApp
            || ZCBaseUtil.isCustomerPortalApp(context) || ZCBaseUtil.isIndividualMobileCreatorApp(context)

    protected fun isShowSettingsLayout(context: Context): Boolean = viewModel.isSingleCreatorWorkApp
            || ZCBaseUtil.isCustomerPortalApp(context) || ZCBaseUtil.isIndividualMobileCreatorApp(context)

    protected fun isShowNotificationLayout(context: Context): Boolean = viewModel.isSingleCreatorWorkApp
            || ZCBaseUtil.isCustomerPortalApp(context) || ZCBaseUtil.isIndividualMobileCreatorApp(context)

/**
 * Built while the base class initializes, using the constructor's activity and view model.
 */
private val defaultUIHandler: DefaultSectionListLayoutHandler = DefaultSectionListLayoutHandler(activity, viewModel, DefaultUIHandlerCallback())

/**
 * Forwards to the handler's initUIObjects; subclasses decide when to call it.
 */
fun initDefaultHandler(){
    defaultUIHandler.initUIObjects()
}

    abstract fun constructLayoutUI()

    abstract fun setOrRefreshData(dataList: List<ZCSection>, forceRefresh: Boolean)

    /**
     * No-op by default; only layouts that keep separate online and offline lists override it.
     */
    open fun onToggleOfflineAndOnlineSectionList(showOnline: Boolean) {

    }

    protected open fun onOfflineEntryDataUpdate(offlineEntryDataModel: ApplicationDashboardViewModel.OfflineEntryDataModel) {

    }

    protected fun configureOfflineEntriesLayout(offlineEntriesRelativeLayout: RelativeLayout) {
        defaultUIHandler.configureOfflineEntriesLayout(offlineEntriesRelativeLayout)
    }

    abstract fun interceptBackPress(): Boolean

    abstract fun loadComponent(zcComponent: ZCComponent, forceRefresh: Boolean)


    /**
     * Caches the toolbar and its view holder, then lets the subclass configure it; a null toolbar
     * clears the holder and reports not handled.
     */
    fun configureToolbar(toolbar: CustomSupportToolbar?): Boolean {
        this.mToolbar = toolbar
        if (toolbar != null) {
            toolbarViewHolder = ToolBarViewHolder(toolbar)
            return internalConfigureToolbar(toolbar)
        }
        this.toolbarViewHolder = null
        return false
    }

    /**
     * Returns the status of whether it is handled or not
     */
    protected open fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean {
        return false
    }


    /**
     * The subclass gets the first chance; only a false result from internalHandleError sends the
     * error to the default handler.
     */
    fun handleError(errorData: ErrorData) {
        val isHandled = internalHandleError(errorData)
        if (!isHandled) {
            defaultUIHandler.handleError(errorData)
        }
    }

    protected open fun internalHandleError(errorData: ErrorData): Boolean {
        return false
    }

    /**
     * Puts the title area back to its plain state: secondary views and dropdown hidden, dropdown
     * color taken from the theme, and the title stripped of click listener and drawables.
     */
    fun resetActionBarTitle() {
        toolbarViewHolder?.actionBarTitleRecordSummarySecondaryParentLayout?.visibility = View.GONE
        toolbarViewHolder?.secondaryTextView?.visibility = View.GONE
        toolbarViewHolder?.dropDownTextView?.apply {
            this.setTextColor(Color.parseColor(ZCTheme.getTitleTextColor()))
            this.visibility = View.GONE
        }
        toolbarViewHolder?.titleTextView?.apply {
            this.setOnClickListener(null)
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // Scrolling on one line and resetting scrollX to 0 shows a long title from its start
            // rather than at an old offset.
            setHorizontallyScrolling(true);
            setScrollX(0)
            setMovementMethod(ScrollingMovementMethod.getInstance());
            // The last flag is true when no network is available, so the theme helper can style
            // the title for the offline state.
            ZCBaseUtil.setTitleTextViewPropertiesFromTheme(
                this,
                true,
                null,
                false,
                !ZCBaseUtil.isNetworkAvailable(activity)
            )
        }
    }

}
