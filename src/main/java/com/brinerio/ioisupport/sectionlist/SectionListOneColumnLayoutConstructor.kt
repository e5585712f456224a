/*
 * One-column section-list layout that hosts OneColumnComponentListFragmentKt in
 * R.id.fragment_place and sends data, component loads, back presses and errors to it. When that
 * fragment is not there, component loads and errors are stored on the view model as pending calls,
 * and each one clears the other, so only the most recent call is kept. The toolbar is left as the
 * base class sets it.
 */
package com.brinerio.ioisupport.sectionlist

import android.os.Bundle
import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment

class SectionListOneColumnLayoutConstructor(
    activity: ZCBaseActivity,
    viewModel: ApplicationDashboardViewModel,
    zcApp: ZCApplication
) :
    SectionListLayoutConstructor(activity, viewModel) {

    override fun constructLayoutUI() {
        configureOfflineEntriesLayout(activity.findViewById(R.id.offline_entries_layout_for_one_col_layout))

        val componentListFragment =
            activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
        // A fragment of this type that is already attached, such as one restored after recreation,
        // is kept so its state survives.
        if (componentListFragment is OneColumnComponentListFragmentKt) {
            return
        }

        val newComponentListFragment = OneColumnComponentListFragmentKt()

        newComponentListFragment.arguments = Bundle()
        activity.supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_place, newComponentListFragment)
            // Lets the replace go through even after the activity has saved its state, at the risk
            // of losing it on restore.
            commitAllowingStateLoss()
        }
    }

    override fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean {
        return false
    }

    /**
     * With no fragment attached, the section list is not kept anywhere here.
     */
    override fun setOrRefreshData(sectionList: List<ZCSection>, forceRefresh: Boolean) {
        val currentFragment = activity.supportFragmentManager
            .findFragmentById(R.id.fragment_place) as OneColumnComponentListFragmentKt?
        currentFragment?.setSectionList(sectionList)
    }

    override fun loadComponent(component: ZCComponent, forceRefresh: Boolean) {
        val currentFragment = activity.supportFragmentManager
            .findFragmentById(R.id.fragment_place) as OneColumnComponentListFragmentKt?
        if (currentFragment != null) {
            currentFragment.loadComponent(component, forceRefresh)
        } else {
            // if fragment is null, save the values in viewmodel
            viewModel.pendingLoadComponentCall = component
            // Clears any pending error, so that only this component load stays queued.
            viewModel.pendingErrorCall = null
        }
    }

    /**
     * Asks any ZCFragment in the container first; with none, false leaves the back press to the
     * caller.
     */
    override fun interceptBackPress(): Boolean {
        var isOverridden = false
        val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
        if (currentFragment is ZCFragment) {
            isOverridden = currentFragment.interceptBackPressed()
        }
        return isOverridden
    }

    override fun internalHandleError(errorData: ErrorData): Boolean {
        val currentFragment = activity.supportFragmentManager
            .findFragmentById(R.id.fragment_place) as OneColumnComponentListFragmentKt?
        if (currentFragment != null) {
            currentFragment.handleError(errorData)
        } else {
            viewModel.pendingLoadComponentCall = null
            viewModel.pendingErrorCall = errorData
        }
        // Always reports handled, so the base class never sends errors from this layout to the
        // default handler.
        return true
    }


}
