/*
 * Shows an app's sections and their components as one vertical list, with pull-to-refresh, a
 * toolbar search that filters by component name, and messages for empty results and errors. The
 * activity-scoped view model is obtained in onCreate, so it must run before onViewCreated, which
 * wires the views and then shows any cached section list. Data flows from viewModel.sectionList
 * through setSectionList into constructAdapterDataSet, which refills adapterDataSetHolder for the
 * adapter. Search visibility is coordinated through isMenuShouldShown: each change calls
 * invalidateOptionsMenu, and onPrepareOptionsMenu applies the flag to the search item. Component
 * loads and errors that arrive before the views exist are parked in the view model and replayed by
 * onViewCreated.
 */
package com.brinerio.ioisupport.sectionlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.CreatorDashboardFragment
import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.brinerio.ioisupport.viewmodel.WorkAppDashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.observerOnce
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

class OneColumnComponentListFragmentKt: ZCFragment() {
    private lateinit var mActivity: ZCBaseActivity
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var viewModel: ApplicationDashboardViewModel
    private lateinit var customRecyclerView: CustomRecyclerView
    private lateinit var messageLayout: ViewStub
    private lateinit var noFormsOrReportsAvailableTextView: ZCCustomTextView
    private var isMenuShouldShown: Boolean = false
    private var searchUIClientHelper: SearchUIClientHelper? = null
    /**
     * The list object handed to the adapter; constructAdapterDataSet clears and refills it in
     * place, one entry per section that has at least one component to show.
     */
    private val adapterDataSetHolder: MutableList<OneColumnComponentsListAdapter.DataHolder> = mutableListOf()
    /**
     * -1 means nothing loaded yet; setSectionList compares it with the app's current layout type
     * to detect a change and rebuild the adapter.
     */
    private var loadedSectionListLayoutType = -1

    /**
     * When the toolbar is not a CustomSupportToolbar, the search item is hidden and no helper is
     * created here; otherwise typed text is stored in the view model and the list is re-filtered.
     */
    private fun configureSearchLayout() {
        val customSupportToolbar = mActivity.activityToolbar
        if (customSupportToolbar !is CustomSupportToolbar) {
            isMenuShouldShown = false
            mActivity.invalidateOptionsMenu()
            return
        }
        searchUIClientHelper = CreatorDashboardFragment.configureAndGetSearchLayoutInToolbar(mActivity, this, customSupportToolbar, object : SearchUICallback {
            override fun onTextChanged(searchString: String) {
                // Re-filters only on a real change: with nothing stored, an incoming "" is
                // ignored; with "ab" stored, an incoming "" is stored and the full list comes
                // back.
                if (viewModel.searchString != null && viewModel.searchString != searchString || (viewModel.searchString == null && searchString.isNotEmpty())) {
                    viewModel.searchString = searchString
                    setSectionList(viewModel.sectionList.value)
                }
            }

            // Leaving search brings the toolbar search icon back.
            override fun onBackIconPressed() {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
            }

            override fun onEditorActionPerformed() {}
        }, mActivity.getString(R.string.ui_label_search))

        // Restore the search UI for a pending search string

        if (!viewModel.searchString.isNullOrEmpty()) {
            // The search field takes the icon's place, so the item is hidden only when the helper
            // reports the UI as shown.
            if (searchUIClientHelper?.showSearchUI(this@OneColumnComponentListFragmentKt, viewModel.searchString, false) == true) {
                isMenuShouldShown = false
                mActivity.invalidateOptionsMenu()
            }
        }
    }

    /**
     * Does nothing before the view exists; layout type 6 gets the card background colour, every
     * other type gets the normal one.
     */
    private fun updateLayout() {
        view?.findViewById<LinearLayout>(R.id.componentsParentLayout)?.let {
            if (loadedSectionListLayoutType == 6) {
                it.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.column_card_bg))
            }
            else {
                it.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.sectionlist_one_column_normal_layout_bg))
            }
        }
    }

    /**
     * Entry point for new data and for search changes; it also stops the pull-to-refresh
     * indicator.
     */
    fun setSectionList(sectionList: List<ZCSection>?) {
        swipeRefreshLayout.setRefreshing(false)

        // A layout type change drops the adapter, so a new one is built below with the matching
        // card flag.
        if (loadedSectionListLayoutType != viewModel.zcApp!!.sectionListLayoutType) {
            loadedSectionListLayoutType = viewModel.zcApp!!.sectionListLayoutType
            updateLayout()
            customRecyclerView.adapter = null
        }
        constructAdapterDataSet(sectionList, viewModel.searchString)

        // Empty also when a search matches nothing, e.g. "xyz" against no matching names shows the
        // no-components text.
        val hasNoSectionList = adapterDataSetHolder.isEmpty() || sectionList.isNullOrEmpty()
        if (!hasNoSectionList) {
            // Compares with false, so nothing happens while the helper is null or search is open.
            if(searchUIClientHelper?.isSearchUIShowing == false) {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
            }
            customRecyclerView.visibility = View.VISIBLE
            noFormsOrReportsAvailableTextView.visibility = View.GONE
            // A new adapter receives the holder directly; an existing one is handed the refilled
            // list and fully redrawn.
            if (customRecyclerView.adapter == null) {
                customRecyclerView.adapter = getAdapterForRecyclerView()
            } else {
                if (customRecyclerView.adapter is OneColumnComponentsListNewCardLayoutAdapter) {
                    (customRecyclerView.adapter as OneColumnComponentsListNewCardLayoutAdapter).setSectionList(adapterDataSetHolder)
                }
                else if (customRecyclerView.adapter is OneColumnComponentsListAdapter) {
                    (customRecyclerView.adapter as OneColumnComponentsListAdapter).setSectionList(adapterDataSetHolder)

                }
                customRecyclerView.adapter?.notifyDataSetChanged()
            }
        } else {
            customRecyclerView.visibility = View.GONE
            noFormsOrReportsAvailableTextView.text = mActivity.resources.getString(R.string.sectionlist_nocomponents)
            noFormsOrReportsAvailableTextView.visibility = View.VISIBLE
            // An open search that matches nothing keeps its field; only a closed search hides the
            // icon.
            if (searchUIClientHelper?.isSearchUIShowing == false) {
                isMenuShouldShown = false
                mActivity.invalidateOptionsMenu()
            }
        }

    }

    /**
     * Filtering is a case-insensitive substring match on componentName, e.g. "inv" keeps
     * "Invoices"; sections left with no components are dropped. With no search text, each
     * section's own component list is used as is.
     */
    private fun constructAdapterDataSet(sectionList: List<ZCSection>?, curSearchString: String?) {
        adapterDataSetHolder.clear()
        sectionList?.let {
            for (curSection in it) {
                var componentsToBeShown: MutableList<ZCComponent> = mutableListOf()
                if (curSearchString.isNullOrEmpty()) {
                    componentsToBeShown = curSection.componentsWithSameInstance
                } else {
                    for (curComponent: ZCComponent in curSection.componentsWithSameInstance) {
                        if (curComponent.componentName.contains(curSearchString, true)) {
                            componentsToBeShown.add(curComponent)
                        }
                    }
                }
                if (componentsToBeShown.isNotEmpty()) {
                    val curDataHolder = OneColumnComponentsListAdapter.DataHolder(curSection, componentsToBeShown)
                    adapterDataSetHolder.add(curDataHolder)
                }
            }
        }
    }

    /**
     * Section taps are ignored, and a tap with a null component returns early; any other component
     * opens through loadComponent as a normal, not pending, load.
     */
    private fun getAdapterForRecyclerView(): AbstractBaseAdapter? {
        val sectionListItemClickListener = object : OneColumnComponentsListAdapter.OnItemClickListener {
            override fun onSectionClick(section: ZCSection?) {}
            override fun onComponentClick(section: ZCSection?, component: ZCComponent?) {
                loadComponent(component ?: return, false)
            }
        }
        val oneColumnComponentsListAdapter = OneColumnComponentsListAdapter(mActivity, adapterDataSetHolder, (loadedSectionListLayoutType == 6))
        oneColumnComponentsListAdapter.itemClickListener = sectionListItemClickListener

        return oneColumnComponentsListAdapter
    }

    /**
     * Opens search with empty text, hiding the icon only if the helper confirms the UI is shown.
     */
    private fun onClickForSearchMenuItem() {
        if (searchUIClientHelper?.showSearchUI(this@OneColumnComponentListFragmentKt,"") == true) {
            isMenuShouldShown = false
            mActivity.invalidateOptionsMenu()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.one_column_component_frag_layout_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before updateLayout so the first background matches the app's layout type.
        loadedSectionListLayoutType = viewModel.zcApp!!.sectionListLayoutType

        // Resizes the window for the soft keyboard while this list is shown.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout)
        noFormsOrReportsAvailableTextView = view.findViewById(R.id.noFormsOrReportsAvailableTextView)
        customRecyclerView = view.findViewById(R.id.sectionsCustomRecyclerView)
        messageLayout = view.findViewById(R.id.message_layout_container)

        swipeRefreshLayout.isEnabled = true
        val themeColorId = ZCBaseUtil.getThemeColorId(viewModel.zcApp!!.themeColor)
        // -1 means no theme colour resource, so the default indicator colours stay.
        if (themeColorId != -1) {
            swipeRefreshLayout.setColorSchemeResources(themeColorId)
        }
        val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        customRecyclerView.layoutManager = layoutManager
        updateLayout()

        // Pull-to-refresh is allowed only while the first row is fully visible, so dragging down
        // mid-list scrolls instead; the setting is left alone during a refresh.
        customRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isEnabled = layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                }
            }
        })
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            // The fetch is requested with showLoading off; the swipe indicator is cleared on the
            // first result observed.
            observerOnce(viewModel.fetchSectionList(true, asyncProperties(viewModel){
                showLoading = false
            }), this) {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        // Runs after the views are bound, because its callbacks and the restored search call
        // setSectionList.
        configureSearchLayout()

        // Shows data the view model already holds, e.g. after the view is recreated.
        viewModel.sectionList.value?.let {
            setSectionList(it)
        }

        // Replayed once with isPendingLoad true and then cleared, so it does not repeat on the
        // next view creation.
        viewModel.pendingLoadComponentCall?.let {
            loadComponent(it,true)
            viewModel.pendingLoadComponentCall = null
        }

        // handleError stores errors here when it runs before the views exist; they are shown now
        // and cleared.
        viewModel.pendingErrorCall?.let {
            handleError(it)
            viewModel.pendingErrorCall = null

        }

        if (viewModel is WorkAppDashboardViewModel) {
            // Only an explicit false triggers the message; a null value leaves the list as is.
            if ((viewModel as WorkAppDashboardViewModel).workAppSetupCompleted.value == false) {
                handleError(WorkAppSetupInCompleteError())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws if the host activity is not a ZCBaseActivity; the activity-scoped view
        // model is shared with the activity and outlives this view.
        mActivity = activity as ZCBaseActivity
        viewModel = ViewModelProvider(mActivity).get(ApplicationDashboardActivityKt.getViewModelClass())

        setHasOptionsMenu(true)
    }

    /**
     * The search item gets a custom 38dp font-icon action view, so its clicks are wired directly
     * to onClickForSearchMenuItem.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.sectionlist_menu, menu);

        val density = resources.displayMetrics.density
        // Search related configs
        val searchItem = menu.findItem(R.id.sectionlist_search);

        val searchIconTextView = CreatorDashboardFragment.getTextViewForFontIconInMenu(mActivity, mActivity.resources.getString(R.string.icon_search))
        searchIconTextView.layoutParams = ActionBar.LayoutParams((38 * density).toInt(), ActionBar.LayoutParams.MATCH_PARENT)
        searchItem.actionView = searchIconTextView

        searchIconTextView.setOnClickListener { onClickForSearchMenuItem() }
    }


    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        for (item in menu) {
            when(item.itemId) {
                R.id.sectionlist_search -> {
                    item.isVisible  = isMenuShouldShown
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // Takes the same path as tapping the icon's action view.
            R.id.sectionlist_search -> {
                onClickForSearchMenuItem()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getFragmentView(): View? {
        return null
    }

    override fun reloadComponent() {}

    /**
     * Returns true only when a showing search UI was closed; interceptBackPressed uses this to
     * consume the back press.
     */
    private fun hideSearchUIIfShowing(): Boolean {
        if (searchUIClientHelper?.hideSearchUI(this) == true) {
            isMenuShouldShown = true
            mActivity.invalidateOptionsMenu()
            return true
        }
        return false
    }

    /**
     * The search UI lives in the activity's toolbar, which outlives this view, so it is closed and
     * removed here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideSearchUIIfShowing()
        searchUIClientHelper?.removeSearchUI(this)
    }

    override fun interceptBackPressed(): Boolean {
        if (hideSearchUIIfShowing()) {
            return true
        }
        return super.interceptBackPressed()
    }

    /**
     * Before onViewCreated has bound the text view, the error is parked in the view model for
     * replay. For the incomplete setup case, making the ViewStub visible inflates it, which is why
     * its title and description views can be found afterwards.
     */
    fun handleError(error: ErrorData) {
        if (!::noFormsOrReportsAvailableTextView.isInitialized) {
            viewModel.pendingErrorCall = error
            return
        }
        when(error) {
            is GenericError -> {
                noFormsOrReportsAvailableTextView.text = error.message
                noFormsOrReportsAvailableTextView.visibility = View.VISIBLE
            }
            is WorkAppSetupInCompleteError -> {
                customRecyclerView.visibility = (View.GONE)
                noFormsOrReportsAvailableTextView.visibility = (View.GONE)

                messageLayout.visibility = (View.VISIBLE)
                view?.findViewById<ZCCustomTextView>(R.id.title_msg_textview)?.setText(R.string.sectionlist_workapp_incompletesetup_titlemsg)
                view?.findViewById<ZCCustomTextView>(R.id.description_msg_textview)?.setText(R.string.sectionlist_workapp_incompletesetup_errormsg)
            }
        }
        swipeRefreshLayout.setRefreshing(false)
    }

    /**
     * The view model's section list must be non-null here. After opening, the activity finishes
     * when the list has exactly one section holding one component, e.g. one section with one form,
     * unless the app is a single creator work app, a customer portal app or an individual mobile
     * creator app.
     */
    fun loadComponent(zcComponent: ZCComponent, isPendingLoad: Boolean) {
        val list = viewModel.sectionList.value!!
        ApplicationDashboardUtil.startComponentIntent(
            mActivity,
            this@OneColumnComponentListFragmentKt,
            list,
            zcComponent,
            viewModel.zohoUser,
            isPendingLoad
        )
        viewModel.onOpeningComponent(zcComponent, false)

        if (viewModel.isSingleCreatorWorkApp
            || ZCBaseUtil.isCustomerPortalApp(mActivity)
            || ZCBaseUtil.isIndividualMobileCreatorApp(mActivity)
        ) {
            // DO NOTHING
        } else if (list.size == 1 && list[0].componentsWithSameInstance.size == 1) {
            mActivity.finish()
        }
    }
}
