/*
 * Shows an application's sections and components so the user can choose which components to
 * download for offline use. Its state lives in an OfflineSetupViewModel shared at activity scope,
 * which fetches the section list and holds the in-progress set, the unsupported map and the
 * pending error. LiveData observers registered in onViewCreated push those values into a single
 * OfflineSetupComponentListAdapter, which is built on the first successful load and reused
 * afterwards. A tap on a component starts OfflineComponentSyncingService and marks the component
 * as in progress. Toolbar search re-filters the list and hides every menu item until the search UI
 * closes.
 */
package com.brinerio.ioisupport

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinerio.ioisupport.viewmodel.OfflineSetupViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

class OfflineSetupComponentListFragment : ZCFragment() {

    private lateinit var noComponentsTextView: ZCCustomTextView
    lateinit var customRecyclerView: CustomRecyclerView
    lateinit var viewModel: OfflineSetupViewModel
    lateinit var mActivity: AppCompatActivity
    /**
     * Assigned in onViewCreated and returned by getFragmentView. The observers dereference it with
     * !!, which is sound because they are bound to viewLifecycleOwner.
     */
    private var fragmentView: View? = null
    /**
     * Stays null until configureToolbarForSearch runs, so search taps before then, or for a null
     * application, do nothing.
     */
    private var searchUIClientHelper: SearchUIClientHelper? = null
    var mActivityListener: OfflineSyncingFragmentListener? = null
    var zcApplication: ZCApplication? = null

    /**
     * Read by onPrepareOptionsMenu. It is false only while the search UI is open, and set back to
     * true when the search is hidden or its back icon is pressed.
     */
    private var isMenuShouldShown = true

    /**
     * Pairs a section with the components left after the search filter. It is built by
     * viewModel.searchAndGetComponentList and consumed by the adapter.
     */
    class SearchableSectionList(val section: ZCSection, val components: List<ZCComponent>)

    override fun reloadComponent() {

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Runs after each invalidateOptionsMenu call, so one flag shows or hides all items
        // together, including the search item.
        menu.forEach {
            it.isVisible = isMenuShouldShown
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a ZCBaseActivity or this cast throws. Scoping the view model to the
        // activity keeps fetched data across view recreation of this fragment.
        mActivity = activity as ZCBaseActivity
        viewModel =
            ViewModelProviders.of(mActivity).get(OfflineSetupViewModel::class.java)
        // If the argument is missing, zcApplication stays null and onViewCreated returns before
        // anything is wired up.
        zcApplication = arguments?.getParcelable("ZC_APPLICATION")
        // Runs on every create, before any fetch below, so details from an earlier application are
        // cleared first.
        viewModel.clearOldApplicationDetails()
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Falls back to an empty title when the application or its name is null.
        zcFragmentListener?.setTitleInToolbar(zcApplication?.appName ?: "")
        return LayoutInflater.from(mActivity)
            .inflate(
                R.layout.layout_for_offline_setup_components_listing,
                container,
                false
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentView = view

        // With no application, no views are looked up and no observers, fetch or search toolbar
        // are set up.
        if (zcApplication == null) {
            return
        }

        noComponentsTextView =
            fragmentView!!.findViewById(R.id.offline_setup_components_list_no_components_found_textView)
        customRecyclerView =
            fragmentView!!.findViewById(R.id.offline_setup_components_list_recyclerview)
        // Views must be assigned before this, because the observers and setDataToAdapter use
        // customRecyclerView and noComponentsTextView.
        registerObserver()
        configureToolbarForSearch()
    }

    private fun registerObserver() {
        viewModel.sectionList.observe(viewLifecycleOwner,
        object : Observer<Resource<List<ZCSection>>> {
            override fun onChanged(resource: Resource<List<ZCSection>>?) {
                // Lets the shared helper handle the loading and error screens. The list is rebuilt
                // only for SUCCESS or a null resource, so loading and error states leave the
                // current items in place.
                ZCBaseUtilKt.doDefaultScreenHandlingForResource(
                    mActivity, fragmentView!!,
                    resource,
                    null
                )
                if (resource == null ||
                    resource.status == ResourceStatus.SUCCESS
                ) {
                    // Uses the search string stored in the view model, so a recreated view shows
                    // the same filtered list.
                    setDataToAdapter(viewModel.componentListSearchString, resource?.data)
                }
            }
        })

        viewModel.offlineInProgressList.observe(viewLifecycleOwner,
        object : Observer<Set<String>> {
            override fun onChanged(inProgressList: Set<String>?) {
                // If the adapter does not exist yet, nothing is lost: the constructor reads
                // offlineInProgressList.value when it is first built.
                val adapter = customRecyclerView.adapter
                if (adapter != null) {
                    (adapter as OfflineSetupComponentListAdapter).setOfflineInProgressList(
                        inProgressList
                    )
                    adapter.notifyDataSetChanged()
                }
            }
        })

        viewModel.unSupportedComponentList.observe(viewLifecycleOwner,
        object : Observer<HashMap<String, OfflineSetupViewModel.UnSupportedComponentInfo>> {
            override fun onChanged(unSupportedComponents: HashMap<String, OfflineSetupViewModel.UnSupportedComponentInfo>?) {
                // Same pattern as the in-progress set. A not-yet-built adapter picks up
                // unSupportedComponentList.value at construction.
                val adapter = customRecyclerView.adapter
                if (adapter != null) {
                    (adapter as OfflineSetupComponentListAdapter).setOfflineUnSupportedList(
                        unSupportedComponents
                    )
                    adapter.notifyDataSetChanged()
                }
            }
        })

        // Inside the retry lambda, this is the properties object itself, so a retry refetches with
        // the same progress bar and network error views.
        val asyncProperties = asyncProperties(viewModel, {
            this.progressbarId = R.id.relativelayout_progressbar
            this.networkErrorId = R.id.networkerrorlayout
            this.retryFun = {
                viewModel.fetchSectionList(
                    zcApplication!!,
                    this
                )
            }
        })

        // Fetches only when no data is cached, so returning to this fragment reuses the loaded
        // list instead of hitting the network again.
        if (viewModel.sectionList.value?.data == null) {
            viewModel.fetchSectionList(
                zcApplication!!,
                asyncProperties
            )
        }

        viewModel.errorInfo.observe(viewLifecycleOwner,
        object : Observer<OfflineSetupViewModel.ErrorInfo> {
            override fun onChanged(errorInfo: OfflineSetupViewModel.ErrorInfo?) {
                if (errorInfo != null) {
                    val componentDisplayName =
                        errorInfo.componentDisplayName ?: ""
                    // 5001: offline not supported, 5003: download error
                    when (errorInfo.errorCode ?: -1) {
                        5003 -> {
                            ZCBaseUtil.showAlertDialogWithOneButton(
                                activity,
                                resources.getString(R.string.offlinesetup_download_error_form),
                                componentDisplayName
                            )
                        }
                        5001 -> {
                            ZCBaseUtil.showAlertDialogWithOneButton(
                                activity,
                                resources.getString(R.string.offlinesetup_download_offlinenotsupported_alert_form),
                                componentDisplayName
                            )
                        }
                    }
                    // Resetting to null stops a new observer, for example after view recreation,
                    // from receiving the same error again and showing a second dialog. The null
                    // check above then ignores the reset.
                    viewModel.errorInfo.value = null
                }
            }

        })
    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search, menu)

        val item: MenuItem = menu.findItem(R.id.action_search)

        // The icon width is 38dp converted to pixels. For example, density 2.0 gives (38 *
        // 2.0).toInt() = 76 px, and the height fills the action bar.
        val displayDensity: Float = resources.displayMetrics.density
        val searchView: TextView = CreatorDashboardFragment.getTextViewForFontIconInMenu(
            mActivity, mActivity.resources.getString(R.string.icon_search)
        )
        val params = ActionBar.LayoutParams(
            (38 * displayDensity).toInt(),
            ActionBar.LayoutParams.MATCH_PARENT
        )
        searchView.layoutParams = params
        // Because the item has a custom action view, taps land on that view. The click listener
        // sends them to the same handler that onOptionsItemSelected uses.
        item.actionView = searchView
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                onClickForSearchMenuItem()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            onClickForSearchMenuItem()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun configureToolbarForSearch() {
        // Built once per view. onTextChanged re-filters the latest cached section list on each
        // keystroke, and onBackIconPressed restores the menu.
        searchUIClientHelper = CreatorDashboardFragment.configureAndGetSearchLayoutInToolbar(
            mActivity,
            this,
            mActivity.findViewById<CustomSupportToolbar>(
                R.id.activityToolbar
            ),
            object : SearchUICallback {
                override fun onTextChanged(searchString: String) {
                    setDataToAdapter(searchString, viewModel.sectionList.value?.data)
                }

                override fun onBackIconPressed() {
                    isMenuShouldShown = true
                    mActivity.invalidateOptionsMenu()
                }

                override fun onEditorActionPerformed() {

                }
            },
            mActivity.getString(R.string.ui_label_search)
        )
    }

    private fun onClickForSearchMenuItem() {
        val staticSearchUIClientHelper = searchUIClientHelper
        if (staticSearchUIClientHelper != null) {
            // Hides the menu only when showSearchUI reports that it opened. The search starts with
            // an empty string.
            if(staticSearchUIClientHelper.showSearchUI(this, "")) {
                isMenuShouldShown = false
                mActivity.invalidateOptionsMenu()
            }
        }
    }

    private fun setDataToAdapter(searchString: String, sectionList: List<ZCSection>?) {
        // A null result leaves the adapter and the empty-state views untouched.
        val mSectionList: List<SearchableSectionList>? = viewModel.searchAndGetComponentList(searchString, sectionList)
        if (mSectionList == null) {
            return
        }

        // The first call creates the adapter with the current in-progress and unsupported values
        // and sets the layout manager. Later calls only swap in the new items.
        if (customRecyclerView.adapter == null) {
            customRecyclerView.adapter = OfflineSetupComponentListAdapter(mActivity,
                zcApplication!!, mSectionList,
                viewModel.offlineInProgressList.value,
                viewModel.unSupportedComponentList.value,
                object: OfflineSetupComponentListAdapter.OnItemClickListener {
                    override fun onItemClick(zcSection: ZCSection, zcComponent: ZCComponent) {
                        // Taps do nothing for components already stored offline or already in
                        // progress. Only other components start a download.
                        if (zcComponent.isStoredInOffline) {
                        } else {
                            val inProgresslist = viewModel.offlineInProgressList.value
                            if (inProgresslist != null &&
                                inProgresslist
                                    .contains(OfflineSetupViewModel
                                        .getUniqueKeyForComponent(zcComponent))) {
                            } else {
                                downloadComponent(zcSection, zcComponent)
                            }
                        }
                    }

                    override fun onDeleteIconClicked(zcSection: ZCSection, zcComponent: ZCComponent) {
                        // Stopping is delegated to the activity listener. If mActivityListener is
                        // null, the tap has no effect.
                        mActivityListener?.stopDownload(zcApplication!!, zcComponent)
                    }

                    private fun downloadComponent(zcSection: ZCSection, zcComponent: ZCComponent) {
                        // Without a network, only a dialog is shown and the component is not added
                        // to the in-progress list.
                        if (!ZCBaseUtil.isNetworkAvailable(mActivity)) {
                            ZCBaseUtil.showAlertDialog(mActivity,
                                mActivity.getString(R.string.commonerror_nonetwork), "")
                            return
                        }
                        val intent = Intent(mActivity, OfflineComponentSyncingService::class.java)
                        intent.putExtra("ZC_APPLICATION", zcApplication)
                        intent.putExtra("ZC_COMPONENT", zcComponent)
                        // From Android O, a service started this way must run in the foreground.
                        // Earlier versions use a plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mActivity.startForegroundService(intent)
                        } else {
                            mActivity.startService(intent)
                        }
                        // The component joins offlineInProgressList as soon as the service start
                        // is requested, so a second tap sees it in progress and does not start
                        // the service again.
                        viewModel.addToInProgressList(zcComponent)
                    }
                })
            customRecyclerView.layoutManager = LinearLayoutManager(mActivity);
        } else {
            (customRecyclerView.adapter as OfflineSetupComponentListAdapter).setItems(mSectionList)
            customRecyclerView.adapter?.notifyDataSetChanged()
        }

        // A missing offline subscription takes precedence over search results. For example, an
        // unsupported app with matching components still hides the list and shows the subscription
        // message.
        if (mSectionList.isEmpty() || !zcApplication!!.isOfflineSupported) {
            noComponentsTextView.visibility = View.VISIBLE
            customRecyclerView.visibility = View.GONE
            if (!zcApplication!!.isOfflineSupported) {
                // appCategory values 1 and 3 get the admin message. Any other value gets the
                // shared-user message, which is HTML formatted with the app name.
                if (zcApplication!!.appCategory == 1 || zcApplication!!.appCategory == 3) {
                    noComponentsTextView.text =  mActivity.getString(R.string.offlinesetup_subscription_message_foradmin)
                } else {
                    noComponentsTextView.text =  Html.fromHtml(mActivity.getString(R.string.offlinesetup_subscription_message_forshareduser, zcApplication!!.appName))
                }
            } else {
                // A non-empty search string means the filter removed everything. Otherwise the app
                // has no listable components.
                if (searchString.length > 0) {
                    noComponentsTextView.text =
                        mActivity.getString(R.string.zc_message_no_results_found)
                } else {
                    noComponentsTextView.text =
                        mActivity.getString(R.string.sectionlist_nocomponents)
                }
            }
            return
        }

        noComponentsTextView.visibility = View.GONE
        customRecyclerView.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The search UI is hidden before it is removed so that isMenuShouldShown is reset and the
        // menu is invalidated.
        hideSearchUIIfShowing()
        searchUIClientHelper?.removeSearchUI(this)
    }

    override fun onDetach() {
        super.onDetach()
        if (zcApplication != null) {
            // The activity-scoped view model outlives this fragment, so this application's
            // unsupported entries are cleared here.
            viewModel.clearUnSupportedComponents(zcApplication!!)
        }
    }

    private fun hideSearchUIIfShowing(): Boolean {
        val staticSearchUIClientHelper = searchUIClientHelper
        if (staticSearchUIClientHelper != null) {
            if(staticSearchUIClientHelper.hideSearchUI(this)) {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
                return true
            }
        }
        return false
    }

    /**
     * Consumes the back press only when an open search UI was just hidden. Otherwise it returns
     * false and the press goes on.
     */
    override fun interceptBackPressed(): Boolean{
        return hideSearchUIIfShowing()
    }
}
