package com.brinerio.ioisupport

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.brinerio.ioisupport.dashboard.WorkSpaceListAdapter
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomButton
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

class CreatorDashboardFragment : ZCFragment() {
    var mActivity: ZCBaseActivity? = null
    lateinit var viewModel: DashboardViewModel
    private var isMenuShouldShown = true
    private var searchLayoutInToolbar: FrameLayout? = null
    private var isMenuItemEnabled = true
    private var isUserHaveInstallGalleryAppPermission = false

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.add_and_search_menu, menu)
        val resouces = resources
        val density = resouces.displayMetrics.density
        val addAppMenuItem = menu.findItem(R.id.action_create_app_menu_item)
        val searchAppMenuItem = menu.findItem(R.id.action_search_app_menu_item)
        val filterAppMenuItem = menu.findItem(R.id.action_application_filter_item)
        // The theme value is parsed only when it starts with "#", so other values fall back to the
        // theme colour. A malformed "#" value makes parseColor throw.
        val menuIconColorCode: Int = if (ZCTheme.getMenuIconColor().startsWith("#")) {
            Color.parseColor(ZCTheme.getMenuIconColor())
        } else {
            ZCBaseUtil.getThemeColor(1, mActivity)
        }
        val inflater = LayoutInflater.from(context)
        val filterLayout = inflater.inflate(R.layout.creator_dashboard_filter_icon_layout, null, false) as LinearLayout
        val actionBarFontIcon: ZCCustomTextView = filterLayout.getChildAt(0) as ZCCustomTextView
        // 4.5 dp in pixels, truncated: density 2 gives 9 px.
        val paddingSize: Int = (4.5 * density).toInt()
        actionBarFontIcon.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        // 35 dp wide: density 3 gives 105 px.
        val linearParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        actionBarFontIcon.text = resources.getString(R.string.icon_filter)
        actionBarFontIcon.setTextColor(menuIconColorCode)
        filterLayout.layoutParams = linearParams
        // A filter id other than 1 counts as applied, except when at most one filter exists and no
        // workspace filter id is set. Only an applied filter gets the notification badge.
        var isAnyApplicationFilterApplied = viewModel.currentAppsFilterId != 1
        if(isAnyApplicationFilterApplied){
            if((viewModel.zcApplicationFilters.value?.size ?: 0) <= 1 && viewModel.currentAppsFilteredWorkSpaceId == null){
                isAnyApplicationFilterApplied = false
            }
        }
        if (isAnyApplicationFilterApplied){
            actionBarFontIcon.setSupportForegroundDrawable(ContextCompat.getDrawable(mActivity!!,R.drawable.dashboard_apps_filtered_notification_drawable),0)
        }
        filterAppMenuItem.actionView = filterLayout
        // Clicks on a custom action view do not reach onOptionsItemSelected, so each action view
        // gets its own listener.
        filterLayout.setOnClickListener { onClickForFilterMenuItem() }

        val searchString = getString(R.string.icon_search)
        val searchIconTextView = getTextViewForFontIconInMenu(searchString)
        val searchMenuParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        searchIconTextView.gravity = Gravity.CENTER
        searchIconTextView.layoutParams = searchMenuParams
        searchAppMenuItem.actionView = searchIconTextView
        searchIconTextView.setOnClickListener { onClickForSearchMenuItem() }
        val addIconString = getString(R.string.icon_add_dashboard)
        val addIconTextView = getTextViewForFontIconInMenu(addIconString)
        val createMenuParams = ActionBar.LayoutParams((ACTION_BAR_ICON_WIDTH * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        addIconTextView.gravity = Gravity.CENTER
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 8
        // px.
        addIconTextView.setPadding(0, 0, (5 * density + 0.5).toInt(), 0)

        addIconTextView.layoutParams = createMenuParams
        addAppMenuItem.actionView = addIconTextView
        addIconTextView.setOnClickListener {
            val optionIntent = Intent(mActivity, DashboardOptionsActivity::class.java)
            optionIntent.putExtra("ZOHOUSER", viewModel.zohoUser.value)
            optionIntent.putExtra("LOAD_SCREEN", 103)
            startActivityForResult(optionIntent, REQUEST_CODE_FOR_INSTALL_GALLERY_LANDING)
        }
        val zohoUser = viewModel.zohoUser.value
        if (zohoUser != null) {
            // The create item is kept only for a non-work app whose user has the permission and a
            // non-empty login name without "@"; every other case removes it. The flag consulted in
            // onPrepareOptionsMenu is set only on the kept path.
            if (MobileUtil.isWorkApp()|| !zohoUser.isUserHaveInstallGalleryAppPermission) {
                menu.removeItem(R.id.action_create_app_menu_item)
            }else{
                val loginName = zohoUser.loginName
                if(!loginName.isNullOrEmpty()){
                    if(loginName.contains("@")){
                        menu.removeItem(R.id.action_create_app_menu_item)
                    }else{
                        isUserHaveInstallGalleryAppPermission = true
                    }
                }else{
                    menu.removeItem(R.id.action_create_app_menu_item)
                }
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    private fun getTextViewForFontIconInMenu(menuItemFontIcon: String): ZCCustomTextView {
        val fontIconTextView = ZCCustomTextView(mActivity, null)
        fontIconTextView.setFontIcon(true)
        fontIconTextView.gravity = Gravity.CENTER
        fontIconTextView.text = menuItemFontIcon
        val themeColor = if (ZCTheme.getMenuIconColor().startsWith("#")) {
            Color.parseColor(ZCTheme.getMenuIconColor())
        } else {
            ZCBaseUtil.getThemeColor(1, mActivity)
        }
        fontIconTextView.setTextColor(themeColor)
        fontIconTextView.textSize = 16f
        return fontIconTextView
    }

    /**
     * Requires mActivity to be set. The popup is shown here as well as returned.
     */
    fun getPopUpWindowForWorkSpaceSwitcher(workSpaceSelectorLayout: RelativeLayout, listOfWorkSpaces: List<ZCWorkSpace>, currentWorkSpace: ZCWorkSpace?): PopupWindow {
        val display = mActivity!!.windowManager.defaultDisplay
        val width = display.width
        val height = display.height
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val spinnerLayout = inflater.inflate(com.brinerio.ioisupport.R.layout.spinnerlayout, null)
        // The layout holds both a ListView and a RecyclerView; only the RecyclerView is used.
        val oldListView = spinnerLayout.findViewById<View>(com.brinerio.ioisupport.R.id.spinnerlistView)

        // Hide default ListView
        oldListView.visibility = View.GONE
        val listView = spinnerLayout.findViewById<View>(com.brinerio.ioisupport.R.id.spinner_recyclerview) as CustomRecyclerView
        val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        listView.layoutManager = layoutManager
        listView.visibility = View.VISIBLE
        // The list is capped at 60% of the display height, e.g. 2000 px tall gives 1200 px.
        listView.setMaxHeight((height * 0.6).toInt())
        val adapter = WorkSpaceListAdapter(mActivity!!, listOfWorkSpaces, currentWorkSpace)
        listView.adapter = adapter

        // Prepare the popup window
        val workSpaceListPopUpWindow = PopupWindow(spinnerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        workSpaceListPopUpWindow.isFocusable = true
        workSpaceListPopUpWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.dashboard_app_filter_popup_bg))
        workSpaceListPopUpWindow.showAsDropDown(workSpaceSelectorLayout, 0, 0)
        workSpaceListPopUpWindow.setWindowLayoutMode(width, height)
        return workSpaceListPopUpWindow
    }

    private fun onClickForSearchMenuItem() {
        if (searchLayoutInToolbar != null) {
            searchLayoutInToolbar!!.visibility = View.VISIBLE
            val searchEditText = searchLayoutInToolbar!!.findViewById<View>(com.brinerio.ioisupport.R.id.custom_Search_Layout_Search_EditText) as EditText
            searchEditText.setText("")
            searchEditText.requestFocus()
            val inputManager = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
            // The flag must be cleared before invalidating, since the rebuild runs
            // onPrepareOptionsMenu, which hides every item while search is open.
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
            if(mActivity is ZohoCreatorDashBoardActivity){
                (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(false)

            }
        }
    }

    private fun onClickForFilterMenuItem() {
        val filterIntent = Intent(mActivity!!, DashboardOptionsActivity::class.java)
        filterIntent.putExtra("LOAD_APPLICATION_FILTER_SCREEN", true)
        filterIntent.putExtra("Selected_Option", viewModel.currentAppsFilterId)
        filterIntent.putExtra("Selected_Workspace_Name", viewModel.listOfWorkSpaceMapInApplications[viewModel.currentAppsFilteredWorkSpaceId])
        // Requires the filter list to hold a value, or this throws.
        filterIntent.putIntegerArrayListExtra("Available_Filters", ArrayList(viewModel.zcApplicationFilters.value!!))
        filterIntent.putStringArrayListExtra("WorkspaceNameList",ArrayList(viewModel.listOfWorkSpaceMapInApplications.values))
        startActivityForResult(filterIntent, REQUEST_CODE_FOR_APPLICATION_FILTER)
    }

    private fun retainSearch(searchedString: String?) {
        // Null or empty input leaves the search layout and menu untouched.
        if (searchedString == null || searchedString.isEmpty()) {
            return
        }
        if (searchLayoutInToolbar != null) {
            searchLayoutInToolbar!!.visibility = View.VISIBLE
            val searchEditText = searchLayoutInToolbar!!.findViewById<View>(com.brinerio.ioisupport.R.id.custom_Search_Layout_Search_EditText) as EditText
            searchEditText.setText(searchedString)
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        var isMenuItemSelected = true
        when (menuItem.itemId) {
            R.id.action_search_app_menu_item -> onClickForSearchMenuItem()
            R.id.action_application_filter_item -> onClickForFilterMenuItem()
            else -> isMenuItemSelected = super.onOptionsItemSelected(menuItem)
        }

        return isMenuItemSelected
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val size = menu.size()
        for (i in 0 until size) {
            val menuItem = menu.getItem(i)
            if(menuItem.itemId == R.id.action_create_app_menu_item){
                // Visibility is set for every item first; the filter item may then be hidden
                // below, so that check must stay after this one.
                menuItem.isVisible = (isUserHaveInstallGalleryAppPermission && isMenuShouldShown)
            }else {
                menuItem.isVisible = isMenuShouldShown
            }
            if (menuItem.itemId == R.id.action_application_filter_item) {
                val currentWorkSpace = viewModel.currentWorkSpace
                val isCurrentAccountNotOrgOwner = (currentWorkSpace != null && !currentWorkSpace.isSuperAdmin)
                // With two or more filters the icon always shows. With fewer, a member who is not
                // super admin of the current workspace never sees it; otherwise it shows only
                // while the workspace map is non-empty.
                var shouldFilterIconHidden = (viewModel.zcApplicationFilters.value?.size ?: 0) <= 1
                if (shouldFilterIconHidden && !isCurrentAccountNotOrgOwner) {
                    // Without a workspace or as its super admin, the filter stays available while workspaces are listed
                    if (viewModel.currentWorkSpace == null || viewModel.currentWorkSpace?.isSuperAdmin == true) {
                        shouldFilterIconHidden = viewModel.listOfWorkSpaceMapInApplications.isEmpty()
                    }
                }
                if (shouldFilterIconHidden) {
                    menuItem.isVisible = false
                }
            }
            // MenuItem.isEnabled does not recolour a custom action view, so the view is enabled or
            // disabled and recoloured separately.
            if (menuItem.actionView != null) {
                setEnabledPropertyForView(menuItem.actionView, isMenuItemEnabled)
            }
            menuItem.isEnabled = isMenuItemEnabled
        }
    }

    companion object {
        private const val REQUEST_CODE_FOR_APPLICATION_FILTER = 2003
        const val REQUEST_CODE_FOR_INSTALL_GALLERY_LANDING = 2000
        /**
         * Width of each action bar icon in dp, scaled by display density where used.
         */
        private val ACTION_BAR_ICON_WIDTH = 35
        /**
         * ViewGroups are walked recursively, font icons are recoloured, and custom buttons drop to
         * 0.6 alpha when disabled. Any non-null view then gets isEnabled set.
         */
        fun setEnabledPropertyForView(view: View?, shouldViewEnabled: Boolean) {
            if (view is ViewGroup) {
                setEnabledPropertyForViewGroup(view, shouldViewEnabled)
            } else if (view is ZCCustomTextView) {
                setEnabledPropertyForFontIcon(view, shouldViewEnabled)
            }else if (view is ZCCustomButton){
                if (!shouldViewEnabled){
                    view.alpha = 0.6F
                }else{
                    view.alpha = 1.0F
                }
            }
            if (view != null) {
                view.isEnabled = shouldViewEnabled
            }
        }

        /**
         * Requires a non-null group. Font icon children are only recoloured; their own isEnabled
         * is not changed here.
         */
        private fun setEnabledPropertyForViewGroup(viewGroup: ViewGroup?, shouldViewEnabled: Boolean) {
            viewGroup?.isEnabled = shouldViewEnabled
            val childCount = viewGroup!!.childCount
            for (i in 0 until childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is ZCCustomTextView) {
                    setEnabledPropertyForFontIcon(child, shouldViewEnabled)
                } else if (child is ViewGroup) {
                    setEnabledPropertyForViewGroup(child, shouldViewEnabled)
                } else {
                    child.isEnabled = shouldViewEnabled
                }
            }
        }

        fun setEnabledPropertyForFontIcon(textView: ZCCustomTextView?, shouldEnabled: Boolean) {
            if (shouldEnabled) {
                // The configured string is parsed even when its flag is off, so it must always be
                // a valid colour string.
                var iconSuccessColor = Color.parseColor(ALLTABS.iconSuccessColor)
                if(!ALLTABS.isIconSuccessColorEnable){
                    iconSuccessColor = ZCTheme.getThemeBaseColor()
                }
                textView?.setTextColor(iconSuccessColor)
            } else {
                var iconErrorColor = Color.parseColor(ALLTABS.iconErrorColor)
                if(!ALLTABS.isIconErrorColorEnable){
                    // Fallback disabled colour is a light grey.
                    iconErrorColor = Color.rgb(204, 204, 204)
                }
                textView?.setTextColor(iconErrorColor)
            }
        }
    }
}
