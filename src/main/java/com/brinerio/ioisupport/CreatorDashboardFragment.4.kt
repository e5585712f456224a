package com.brinerio.ioisupport

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

class CreatorDashboardFragment : ZCFragment() {

	private val DASHBOARD_MENU_ITEM_ID = 1

	private var fragmentView: View? = null

	var mActivity: ZCBaseActivity? = null

	lateinit var viewModel: DashboardViewModel

	private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null

	lateinit var gridView: TouchyGridView

	private lateinit var noAppsTextView: ZCCustomTextView
	private var welcomeLayout: RelativeLayout? = null

	private var actionBarTitleTextView: ZCCustomTextView? = null

	private var customToolbarTitleLayout: RelativeLayout? = null

	private val iconsMap = HashMap<String, Bitmap>()

	var searchLayoutInToolbar: FrameLayout? = null
	var searchEditText: EditText? = null


	/**
	 * Hides the keyboard using the focused view's token, or the root view's token when nothing has
	 * focus.
	 */
	fun clearFocus() {
		if (mActivity != null) {
			if (mActivity!!.currentFocus != null) {
				val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
				mActivity!!.currentFocus!!.clearFocus()
			} else {
				if (fragmentView != null) {
					if (fragmentView!!.rootView != null) {
						val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
						imm.hideSoftInputFromWindow(fragmentView!!.rootView.windowToken, 0)
					}
				}
			}
		}
		// The bottom bar is shown again only when hosted by the dashboard activity; a null
		// activity fails this check.
		if (mActivity is ZohoCreatorDashBoardActivity) {
			(mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(true)
		}
	}

	internal class FilterLayoutOnClickListener(var fragment: CreatorDashboardFragment) : View.OnClickListener {
		override fun onClick(view: View?) {
			// Does nothing when the fragment is detached from its activity.
			fragment.mActivity?.also {
				fragment.viewModel.openWorkSpaceDialog(
					it,
					fragment.getString(R.string.creatordashboard_label_allmyapplications)
				)
			}
		}

	}

	fun constructLayoutForToolbar(toolbar: Toolbar?) {
		// The views looked up below exist only in the custom toolbar layout, so other toolbars are
		// skipped.
		if (toolbar == null || toolbar !is CustomSupportToolbar)
			return
		val density = resources.displayMetrics.density
		// Converts 5dp to pixels and truncates, e.g. density 2.75 gives 13 px.
		val fontIconDrawablePaddingValue = (5 * density).toInt()
		customToolbarTitleLayout = toolbar.findViewById(R.id.customToolbarTitleLayout) as RelativeLayout
		actionBarTitleTextView = toolbar.findViewById(R.id.actionBarTitle) as ZCCustomTextView
		val dropdownTextView = toolbar.findViewById(R.id.dropdown) as ZCCustomTextView?
		dropdownTextView?.visibility = View.GONE
		// A theme value starting with "#" is parsed as a hex colour (Color.parseColor throws if
		// the rest is malformed). Any other value falls back to the theme colour looked up by
		// DASHBOARD_MENU_ITEM_ID.
		val toolbarIconColor = if (ZCTheme.getTitleTextColor().startsWith("#")) {//No I18n
			Color.parseColor(ZCTheme.getTitleTextColor())
		} else {
			ZCBaseUtil.getThemeColor(DASHBOARD_MENU_ITEM_ID, mActivity)
		}

		actionBarTitleTextView!!.setPadding(0, 0, fontIconDrawablePaddingValue, 0)

		// The dropdown arrow appears only when workspaces exist and the default workspace is not
		// super-admin. A null default workspace also passes, because null != true.
		if (viewModel.workSpaceListLiveData.value?.isNotEmpty() == true && viewModel.getDefaultWorkSpace()?.isSuperAdmin != true) {
			val drawableMore = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, toolbarIconColor)
			drawableMore.setPadding(ZCBaseUtil.dp2px(5, mActivity), fontIconDrawablePaddingValue, 0, 0)
			actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableMore, null)
			actionBarTitleTextView!!.compoundDrawablePadding = (7 * density).toInt()
		}

		actionBarTitleTextView!!.text = viewModel.currentWorkSpace?.name ?: getString(R.string.creatordashboard_label_allmyapplications)
		customToolbarTitleLayout!!.setOnClickListener(FilterLayoutOnClickListener(this@CreatorDashboardFragment))

		val textColor = if (ZCTheme.getMenuIconColor().startsWith("#")) {//No I18n
			Color.parseColor(ZCTheme.getMenuIconColor())
		} else {
			ZCBaseUtil.getThemeColor(DASHBOARD_MENU_ITEM_ID, mActivity)
		}
		val searchTextBackgroundColor = ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_color)
		val searchLayoutTextSearchHintColor = ContextCompat.getColor(mActivity!!, R.color.dashboard_search_hint_color)
		searchLayoutInToolbar = toolbar.findViewById(R.id.customToolbar_FrameLayout) as FrameLayout
		// Inflated without attaching so the parent supplies layout params. It is added to the
		// toolbar only after all listeners are wired.
		val searchLayout = mActivity!!.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar, searchLayoutInToolbar, false)
		val searchLayoutParent = searchLayout.findViewById(R.id.custom_Search_Layout_Parent) as RelativeLayout
		searchEditText = searchLayout.findViewById(R.id.custom_Search_Layout_Search_EditText) as EditText
		val searchLayoutImageBack = searchLayout.findViewById(R.id.custom_Search_Layout_Back_ImageView) as ZCCustomTextView
		val searchLayoutCloseText = searchLayout.findViewById(R.id.custom_Search_Layout_Close_ImageView) as ZCCustomTextView

		searchLayoutImageBack.setTextColor(textColor)
		searchLayoutCloseText.setTextColor(textColor)
		searchEditText!!.setTextColor(textColor)
		searchEditText!!.setHintTextColor(searchLayoutTextSearchHintColor)
		searchEditText!!.hint = getString(R.string.sectionlist_toolbarsearch_message_searchby)

		ViewCompat.setBackgroundTintMode(searchLayoutParent, PorterDuff.Mode.SRC_OVER)
		ViewCompat.setBackgroundTintList(searchLayoutParent, ColorStateList.valueOf(ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_tint_color)))
		searchLayoutParent.setBackgroundColor(searchTextBackgroundColor)
		searchEditText!!.imeOptions = EditorInfo.IME_ACTION_SEARCH

		searchLayoutImageBack.setOnClickListener(SearchBackClickListener(this))

		searchLayoutCloseText.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// Clearing goes through the text watcher, so the search is rerun with "" and the
				// close button hides itself.
				searchEditText!!.setText("")
			}
		})

		searchEditText!!.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {

			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
			}

			// Every edit reaches performSearch, including the empty string left after a clear.
			// Empty text hides the close button.
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
				val text = s.toString()
				if (text.isEmpty()) {
					searchLayoutCloseText.visibility = View.GONE
				} else {
					searchLayoutCloseText.visibility = View.VISIBLE
				}
				viewModel.performSearch(text)
			}
		})

		searchEditText!!.setOnEditorActionListener(SearchEditorActionListener(this))

		searchLayoutInToolbar!!.addView(searchLayout)
		retainSearch(viewModel.searchString)
	}

	private fun setAdapterForZohoBoxApps(appList: List<ZCApplication>) {
		if (!appList.isEmpty()) {
			noAppsTextView.visibility = View.GONE
			welcomeLayout!!.visibility = View.GONE
			gridView.visibility = View.VISIBLE
			// The adapter is built once and the column count is set only then. Later lists reuse
			// it and just refresh.
			if (zohoCreatorDashBoardAdapter == null) {
				zohoCreatorDashBoardAdapter = ZohoCreatorDashBoardAdapter(mActivity, appList, iconsMap)
				gridView.numColumns = zohoCreatorDashBoardAdapter!!.noOfColumns
				gridView.adapter = zohoCreatorDashBoardAdapter
			} else {
				zohoCreatorDashBoardAdapter!!.set(appList)
				zohoCreatorDashBoardAdapter!!.notifyDataSetChanged()
			}
		} else {
			// An empty list while the view model still holds apps means the search filtered
			// everything out, so the title and its dropdown stay usable.
			if (!viewModel.isAppListEmpty()) {
				noAppsTextView.text = resources.getString(R.string.creatordashboard_message_noappsfound)
				noAppsTextView.visibility = View.VISIBLE
			} else {
				noAppsTextView.text = getString(R.string.creatordashboard_message_noapps)
				noAppsTextView.visibility = View.VISIBLE

				// With no apps at all, the workspace arrow is removed and the title stops being
				// clickable. This relies on constructLayoutForToolbar having already set both
				// views, or the !! fails.
				actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
				customToolbarTitleLayout!!.isClickable = false
			}
			gridView.visibility = View.GONE
		}
	}

	internal class SearchBackClickListener(private var fragment: CreatorDashboardFragment) : View.OnClickListener {
		override fun onClick(v: View) {
			fragment.viewModel.toggleSearch(fragment.mActivity, false)
		}
	}

	internal class SearchEditorActionListener(private var fragment: CreatorDashboardFragment) : TextView.OnEditorActionListener {
		override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
			// Only the search action is consumed: it hides the keyboard and keeps focus. Returning
			// false leaves other actions to the default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				(fragment.mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
						.hideSoftInputFromWindow(fragment.searchEditText!!.windowToken, 0)
				return true
			}
			return false
		}

	}
}
