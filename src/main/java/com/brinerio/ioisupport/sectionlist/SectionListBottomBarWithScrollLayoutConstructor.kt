/*
 * Builds a dashboard in which the app's components sit in a horizontally scrolling bottom bar and
 * the chosen component's fragment fills the container above it. constructLayoutUI must run first,
 * because it binds the lateinit views that every other method touches. setOrRefreshData then
 * counts visible components and picks one of three states: an empty message, a single component
 * with the bar strip hidden, or a filled bar adapter. Bar taps and loadComponent both end in
 * loadComponentInternal, which sets the title, informs the view model, marks the selection and
 * swaps the fragment. The isBottomBarCanShow flag, set during refresh, gates showOrHideBottomBar.
 */
package com.brinerio.ioisupport.sectionlist

import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.form.FormFragment

class SectionListBottomBarWithScrollLayoutConstructor(activity: ZCBaseActivity, viewModel: ApplicationDashboardViewModel, private val zcApp: ZCApplication) : SectionListLayoutConstructor(activity, viewModel) {
    private lateinit var noComponentsAvailableTxtView : ZCCustomTextView
    private var actionBarTextView: ZCCustomTextView? = null
    private lateinit var linearLayoutForBottomBar : LinearLayout
    private lateinit var recyclerView : CustomRecyclerView

    /**
     * Set to false by setOrRefreshData when there are no visible components or only one, so
     * showOrHideBottomBar will not bring the bar container back in those states.
     */
    private var isBottomBarCanShow: Boolean = true
    private lateinit var fragmentContainer : FrameLayout
    private lateinit var bottomBarContainer : LinearLayout
    private lateinit var offlineEntriesLayout: RelativeLayout
    /**
     * Kept so that loadComponentInternal can build a component's fragment from the latest
     * sections. Only setOrRefreshData assigns it.
     */
    var sectionList: List<ZCSection> = listOf()
        private set

    /**
     * Calling any other method before this one throws UninitializedPropertyAccessException, since
     * the lateinit views are only bound here.
     */
    override fun constructLayoutUI() {
        fragmentContainer = activity.findViewById(R.id.fragment_place)
        bottomBarContainer = activity.findViewById(R.id.bottomBarContainer)
        linearLayoutForBottomBar = bottomBarContainer.findViewById(R.id.containerscrollViewBottomBar)
        offlineEntriesLayout = activity.findViewById(R.id.offline_entries_layout_for_bottom_bar_layout)
        recyclerView = bottomBarContainer.findViewById(R.id.bottom_bar_recycler_view)
        noComponentsAvailableTxtView = activity.findViewById(R.id.textview_to_display_no_components_available)
        // Converts dp to pixels, so with density 2.0 the bar's 15dp elevation becomes 30px.
        val density = activity.resources.displayMetrics.density
        // Elevation and outline providers exist only from API 21. The BOUNDS outline casts the
        // shadow along the container's rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomBarContainer.elevation = 15f * density
            bottomBarContainer.outlineProvider = ViewOutlineProvider.BOUNDS
        }
        val manager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = manager

        // Only layout type 3 gives the offline entries layout its own 3dp elevation.
        if (zcApp.sectionListLayoutType == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                offlineEntriesLayout.elevation = 3f * density
            }
        }
        
        // Configure offline entries layout
        super.configureOfflineEntriesLayout(offlineEntriesLayout)
    }

    /**
     * Caches the title view from mToolbar so later component loads and refreshes can rewrite the
     * title. It stays null-safe if the view is missing.
     */
    override fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean {
        actionBarTextView = mToolbar?.findViewById(R.id.actionBarTitle)
        return super.internalConfigureToolbar(toolbar)
    }

    /**
     * Worked case: section A is hidden, section B has x hidden and y visible, and section C has z
     * visible. The loop skips A and keeps y, then at z it clears the kept value and stops, so the
     * several-components branch fills the bar.
     */
    override fun setOrRefreshData(sectionList: List<ZCSection>, refresh: Boolean) {
        this.sectionList = sectionList
        val density = activity.resources.displayMetrics.density
        var zcComponent : ZCComponent? = null
        var shouldShowNoComponentsAvailable = true
        // Keep the only visible component; cleared as soon as a second one is found
        outer@ for (section in sectionList) {
            // A hidden section is skipped whole, even when its own components are not hidden.
            if(section.isHidden) {
                continue
            }
            for (component in section.componentsWithSameInstance) {
                if (!component.isComponentHidden) {
                    shouldShowNoComponentsAvailable = false
                    if (zcComponent != null) {
                        zcComponent = null
                        break@outer
                    }
                    zcComponent = component
                }
            }
        }

        // Everything is made visible first so that a refresh after an empty or single-component
        // state restores the views. Each branch then hides only what it needs.
        bottomBarContainer.visibility = View.VISIBLE
        linearLayoutForBottomBar.visibility = View.VISIBLE
        fragmentContainer.visibility = View.VISIBLE
        isBottomBarCanShow = true
        if (shouldShowNoComponentsAvailable) {
            linearLayoutForBottomBar.visibility = View.GONE
            fragmentContainer.visibility = View.GONE
            // Drops any fragment that is still showing, so no stale component stays on screen
            // under the empty message.
            removeFragment()
            actionBarTextView?.text = zcApp.appName
            noComponentsAvailableTxtView.text = activity.resources.getString(R.string.sectionlist_nocomponents)

            noComponentsAvailableTxtView.visibility = View.VISIBLE
            isBottomBarCanShow = false
        } else if (zcComponent != null) {
            linearLayoutForBottomBar.visibility = View.GONE
            isBottomBarCanShow = false
            // Sets the offline entries layout to 40dp, and adding 0.5 rounds to the nearest pixel:
            // at density 1.33, 53.2 + 0.5 = 53.7, which truncates to 53px.
            offlineEntriesLayout.layoutParams.height = ((40f * density) + .5).toInt()
        } else {
            val bottomBarList = ArrayList<ZCComponent>()
            ApplicationDashboardUtil.fillAllComponentsFromSectionList(bottomBarList, sectionList)
            @Suppress("UNCHECKED_CAST")
            val adapter = recyclerView.adapter as BottomBarWithScrollingLayoutAdapter<ZCComponent>?
            if (adapter != null) {
                adapter.setItemsForAdapter(bottomBarList)
                adapter.notifyDataSetChanged()
            } else {
                val adapterForComponents = getAdapterForComponents(bottomBarList)
                recyclerView.setAdapter(adapterForComponents)
            }
        }
    }

    /**
     * The listener compares by componentLinkName, so tapping the item that is already selected
     * does nothing.
     */
    private fun getAdapterForComponents(componentsList: MutableList<ZCComponent>): BottomBarWithScrollingLayoutAdapter<ZCComponent> {
        val adapter = BottomBarWithScrollingLayoutAdapter(activity, zcApp, componentsList)
        adapter.setOnItemClickListener(object : BottomBarWithScrollingLayoutAdapter.OnItemClickListener<ZCComponent> {
            override fun onItemClick(item: ZCComponent) {
                if (item.componentLinkName == adapter.getSelectedIndexUniqueKey()) {
                    return
                }

                val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
                // Leaving a form whose fragment has isExitFormWithAlert set needs confirmation
                // first. The dialog cannot be cancelled, so only its two buttons close it.
                if (ZOHOCreator.currentComponent?.getType() == ZCComponentType.FORM &&
                    fragment is FormFragment &&
                    fragment.isExitFormWithAlert) {
                    val messageToShow = activity.resources.getString(R.string.form_message_exitform_in_bottombar)
                    val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(activity, "", messageToShow , activity.resources.getString(R.string.ui_label_ok))
                    alertDialog.setCancelable(false)
                    val positiveButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE)
                    positiveButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The flag is cleared before loading so the form does not prompt
                            // again. A tap passes no position, so the bar does not scroll.
                            fragment.isExitFormWithAlert = false
                            loadComponentInternal(item)
                            alertDialog.dismiss()
                        }
                    })

                    val cancelButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE)
                    cancelButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            alertDialog.dismiss()
                        }
                    })
                } else {
                    loadComponentInternal(item)
                }
            }
        })
        return adapter
    }

    /**
     * Looks up the item's position by link name so the bar can scroll to it. With no adapter yet,
     * the position is -1 and no scroll happens.
     */
    override fun loadComponent(zcComponent: ZCComponent, animate: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val adapter = recyclerView.adapter as BottomBarWithScrollingLayoutAdapter<ZCComponent>?
        val position = adapter?.getItemPosition(zcComponent.componentLinkName) ?: -1
        loadComponentInternal(zcComponent, position)
    }

    private fun loadComponentInternal(zcComponent: ZCComponent, position: Int = -1) {
        resetActionBarTitle()
        actionBarTextView?.text = zcComponent.componentName
        viewModel.onOpeningComponent(zcComponent, true)
        @Suppress("UNCHECKED_CAST")
        val adapter = recyclerView.adapter as BottomBarWithScrollingLayoutAdapter<ZCComponent>?
        adapter?.setSelectedIndexUniqueKey(zcComponent.componentLinkName)
        adapter?.notifyDataSetChanged()
        if (position != -1) {
            // Posted so the scroll runs after the adapter refresh above has been laid out.
            recyclerView.post { recyclerView.scrollToPosition(position) }
        }
        // The fragment swap is posted to the main looper and so runs after this call returns.
        // commitNowAllowingStateLoss applies it at once and does not throw after state has been
        // saved. If no fragment is built, the previous one stays.
        Handler(Looper.getMainLooper()).post {
            val fragment = ApplicationDashboardUtil.getFragmentForComponent(sectionList, zcComponent, null, false)
            if (fragment != null) {
                val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.fragment_place, fragment)
                fragmentTransaction.commitNowAllowingStateLoss()
            }
        }
    }

    private fun removeFragment() {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
        if (fragment != null) {
            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
            fragmentTransaction.remove(fragment)
            fragmentTransaction.commitNowAllowingStateLoss()
        }
    }

    /**
     * Back press reopens the initial component when the view model asks for that before exit and a
     * different component is loaded, and then consumes the event. Returning false lets the caller
     * handle back normally.
     */
    override fun interceptBackPress(): Boolean {
        val reference = viewModel.toLoadInitialComponent
        val currentComponent = viewModel.loadedComponentReference
        if (viewModel.shouldNavigateToFirstComponentBeforeExit &&
            reference != null &&
            currentComponent != null &&
            reference.componentLinkName != currentComponent.componentLinkName) {
            loadComponent(reference, false)
            return true
        }
        return false
    }

    /**
     * Hiding always works, but showing is ignored while isBottomBarCanShow is false.
     */
    fun showOrHideBottomBar(show: Boolean) {
        if (show) {
            if (isBottomBarCanShow) {
                bottomBarContainer.visibility = View.VISIBLE
            }
        } else {
            bottomBarContainer.visibility = View.GONE
        }
    }

    /**
     * Offline entry updates cause no change in this layout.
     */
    override fun onOfflineEntryDataUpdate(model: ApplicationDashboardViewModel.OfflineEntryDataModel) {
    }
}
