package com.brinerio.ioisupport

import android.animation.Animator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.SearchUIClientHelperImpl
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import com.zoho.creator.ui.report.base.FileDownloadService

class CreatorDashboardFragment : ZCFragment() {
    private lateinit var gridView: TouchyGridView
    private lateinit var noAppsTextView: ZCCustomTextView
    lateinit var viewModel: DashboardViewModel
    private var customToolbar: Toolbar? = null
    private var customToolbarTitleLayout: RelativeLayout? = null
    var actionBarTitleTextView: ZCCustomTextView? = null
    var mActivity: ZCBaseActivity? = null
    private var showAppUpdateAlert = false

    companion object {
        @JvmStatic
        var isBackgroundAppRefreshRunning = false
        @JvmStatic
        var loadingTextViewThread: LoadingTextViewThread? = null
            private set

        @JvmStatic
        var fragmentInstance: CreatorDashboardFragment? = null
            private set

        // Enables or disables the view and, for a view group, all of its descendants
        @JvmStatic
        private fun setEnabledPropertyForView(view: View?, isEnabled: Boolean) {
            if (view != null) {
                if (view is ViewGroup) {
                    view.isEnabled = isEnabled

                    val viewCount = view.childCount
                    for (i in 0 until viewCount) {
                        setEnabledPropertyForView(view.getChildAt(i), isEnabled)
                    }
                } else {
                    view.isEnabled = isEnabled
                }
            }
        }

        @JvmStatic
        fun showDialogForSaveOfflineResumeIfRequired(activityContext: ZCBaseActivity?) {
            val mActivity: ZCBaseActivity? = activityContext
            if (mActivity is ZohoCreatorDashBoardActivity) {
                val dashBoardActivity = mActivity
                if (!dashBoardActivity.isFileDownloadDialogShown) {
                    // Resume handling is skipped while the download service is still running,
                    // because downloads are already in progress.
                    if (!MobileUtil.isMyServiceRunning(
                            FileDownloadService::class.java,
                            dashBoardActivity
                        )
                    ) {
                        // Throws if the record database helper is not available, so this must only
                        // run after the framework has set it up.
                        val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
                        val viewsTableInfo = recordDBHelper.fileDownloadPausedViewTableNamesInfo
                        if (viewsTableInfo != null && viewsTableInfo.isNotEmpty()) {
                            var message: String? = null

                            if (viewsTableInfo.size > 1) {
                                val multipleViewNames = StringBuilder()

                                for (viewTableInfoMap in viewsTableInfo) {
                                    if (multipleViewNames.isNotEmpty()) {
                                        multipleViewNames.append(", ")
                                    }
                                    // Display names are joined with ", ", so views "A" and "B"
                                    // give "A, B" in the message.
                                    multipleViewNames.append(viewTableInfoMap["VIEW_DISP_NAME"] as String)
                                }

                                message =
                                    mActivity.resources.getString(R.string.offline_report_files_download_resume_message_multiplereport,
                                        multipleViewNames.toString())
                            } else {
                                val viewName = viewsTableInfo[0]["VIEW_DISP_NAME"] as String

                                message =
                                    mActivity.resources.getString(R.string.offline_report_files_download_resume_message_forfiles,
                                        viewName)
                                val sharedPreferences =
                                    mActivity.getSharedPreferences("FileDownloadService", Context.MODE_PRIVATE)
                                val value =
                                    sharedPreferences.getInt("F_TYPES_" + viewsTableInfo[0]["TABLE_NAME"] as String, -1)

                                // The stored file-type value is -1 when the key is absent, which
                                // keeps the plain files message; 0 means images and files, 1
                                // images only and 2 files only.
                                if (value != -1) {
                                    if (value == 0) {
                                        message =
                                            mActivity.resources.getString(R.string.offline_report_files_download_resume_message_forimagesandfiles,
                                                viewName)
                                    } else if (value == 1) {
                                        message =
                                            mActivity.resources.getString(R.string.offline_report_files_download_resume_message_forimages, viewName)
                                    } else if (value == 2) {
                                        message =
                                            mActivity.resources.getString(R.string.offline_report_files_download_resume_message_forfiles, viewName)
                                    }
                                }
                            }

                            // Each paused view's FILES_DOWNLOAD_STATUS in view_details is set to
                            // "1", so the same views are not picked up again on the next check.
                            for (viewTableInfo in viewsTableInfo) {
                                recordDBHelper.updateValuesInOfflineViewsDetailTable(
                                    "view_details",
                                    "1",
                                    "FILES_DOWNLOAD_STATUS",
                                    viewTableInfo["TABLE_NAME"]!!
                                )
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun hideKeyboardAndClearFocus(
            mActivity: AppCompatActivity,
            view: View?,
            clearFocus: Boolean = true
        ) {
            val imm = mActivity.application.getSystemService("input_method") as InputMethodManager
            var viewToken: IBinder? = null

            // The currently focused view's window token is preferred over the passed view. If
            // neither gives a token, the keyboard is left as it is and focus is not cleared.
            if (mActivity.currentFocus != null) {
                mActivity.currentFocus?.let {
                    viewToken = it.windowToken
                }
            } else if (view != null) {
                viewToken = view.windowToken
            }

            if (viewToken != null) {
                imm.hideSoftInputFromWindow(viewToken, 0)

                if (clearFocus) {
                    // Only the activity's current focus is cleared, not the passed view.
                    mActivity.currentFocus?.clearFocus() // Reset focus
                }
            }
        }

        @JvmStatic
        fun configureAndGetSearchLayoutInToolbar(
            mActivity: AppCompatActivity,
            fragmentObject: ZCFragment?,
            customToolbar: CustomSupportToolbar,
            searchUICallback: SearchUICallback,
            hintText: String
        ): SearchUIClientHelper {
            // The search layout is built once per toolbar. Later calls rebind the existing helper
            // to the new activity, fragment and callback instead of inflating a second layout.
            if (customToolbar.searchUIClientHelper != null) {
                customToolbar.searchUIClientHelper.changeCurrentHoldingObject(
                    mActivity,
                    fragmentObject,
                    searchUICallback
                )
                return customToolbar.searchUIClientHelper
            }
            val customToolbarFrameLayout = customToolbar.findViewById<View>(R.id.customToolbar_FrameLayout) as FrameLayout
            val strokeColor: Int

            // A menu icon colour that starts with "#" is parsed as a colour string. Any other
            // value falls back to the activity theme colour.
            if (ZCTheme.getMenuIconColor().startsWith("#")) {
                strokeColor = Color.parseColor(ZCTheme.getMenuIconColor())
            } else {
                strokeColor = ZCBaseUtil.getThemeColor(mActivity)
            }

            val bgColor: Int
            val hintColor: Int

            // The dashboard theme uses fixed search colours, while other themes take the
            // background from the activity theme colour.
            if (ZCTheme.isDashBoardTheme) {
                bgColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_bg_color)
                hintColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_hint_color)
            } else {
                bgColor = ZCBaseUtil.getThemeColor(mActivity)
                hintColor = ContextCompat.getColor(mActivity, R.color.search_hint_color)
            }

            val searchLayoutHolderView = mActivity.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar,
                customToolbarFrameLayout,false)
            val searchUIClientHelper = SearchUIClientHelperImpl(mActivity, fragmentObject, customToolbar,
                customToolbarFrameLayout, searchLayoutHolderView, searchUICallback)
            // The helper is stored on the toolbar before the listeners are attached, so a later
            // call finds it through the early return above.
            customToolbar.searchUIClientHelper = searchUIClientHelper

            val searchLayoutParent = searchLayoutHolderView.findViewById<View>(R.id.custom_Search_Layout_Parent) as RelativeLayout
            val searchEditText = searchLayoutHolderView.findViewById<View>(R.id.custom_Search_Layout_Search_EditText) as EditText
            val backView = searchLayoutHolderView.findViewById<View>(R.id.custom_Search_Layout_Back_ImageView) as ZCCustomTextView
            val clearView = searchLayoutHolderView.findViewById<View>(R.id.custom_Search_Layout_Close_ImageView) as ZCCustomTextView

            backView.setTextColor(strokeColor)
            clearView.setTextColor(strokeColor)

            searchEditText.setTextColor(strokeColor)
            searchEditText.setHintTextColor(hintColor)
            searchEditText.hint = hintText

            // The custom cursor drawable is applied only outside the dashboard theme.
            if (!ZCTheme.isDashBoardTheme) {
                ZCBaseUtil.setEditTextCursorDrawable(searchEditText, R.drawable.cursor_drawable_while)
            }

            ViewCompat.setBackgroundTintMode(searchLayoutParent, PorterDuff.Mode.SRC_OVER)
            ViewCompat.setBackgroundTintList(searchLayoutParent,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.dashboard_search_bg_tint_color
                    )
                )
            )
            searchLayoutParent.setBackgroundColor(bgColor)

            // This makes the keyboard show a search action, which the editor action listener below
            // handles.
            searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
            backView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    searchEditText.clearFocus()
                    ZCBaseUtil.hideSoftKeyboard(mActivity)
                    AnimUtil.slideOutToRightInPageLoad(customToolbarFrameLayout, searchEditText, object: Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            // The search layout is detached only once the slide-out animation
                            // ends, so the animation runs on a view that is still attached.
                            customToolbarFrameLayout.removeView(searchLayoutHolderView)
                        }

                        override fun onAnimationStart(p0: Animator) { }

                        override fun onAnimationCancel(p0: Animator) { }

                        override fun onAnimationRepeat(p0: Animator) { }
                    })
                }
            })

            clearView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    searchEditText.setText("")
                }
            })

            searchEditText.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

                override fun afterTextChanged(s: Editable?) {
                    // Blank text, including whitespace only, hides the clear button. The helper is
                    // still told about every change, including clearing the field.
                    if (s.isNullOrBlank()) {
                        clearView.visibility = View.GONE
                    } else {
                        clearView.visibility = View.VISIBLE
                    }
                    searchUIClientHelper.searchTextChanged(s.toString())
                }
            })

            searchEditText.setOnEditorActionListener { _: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboardAndClearFocus(mActivity, searchEditText)
                    searchUIClientHelper.searchButtonClicked(searchEditText.text.toString())
                    true
                } else false
            }

            customToolbarFrameLayout.addView(searchLayoutHolderView)
            return searchUIClientHelper
        }

        @JvmStatic
        fun getTextViewForFontIconInMenu(
            mActivity: AppCompatActivity,
            unicodeValue: String
        ): ZCCustomTextView {
            // The icon is a font glyph drawn as text, so its colour comes from the text colour and
            // its size from the 16sp text size.
            val fontIconTextView = ZCCustomTextView(mActivity, null)
            fontIconTextView.setFontIcon(true)
            fontIconTextView.gravity = Gravity.CENTER
            fontIconTextView.text = unicodeValue

            if (ZCTheme.getMenuIconColor().startsWith("#")) {
                fontIconTextView.setTextColor(Color.parseColor(ZCTheme.getMenuIconColor()))
            } else {
                fontIconTextView.setTextColor(ZCBaseUtil.getThemeColor(1, mActivity))
            }

            fontIconTextView.textSize = 16f
            return fontIconTextView
        }
    }

    /**
     * This does nothing when the hosting activity is not the dashboard activity.
     */
    private fun showPendingAppUpdateAlertIfAny() {
        (mActivity as? ZohoCreatorDashBoardActivity)?.showPendingAppUpdateAlertIfAny()
    }

    internal fun canShowAppUpdateAlert(): Boolean {
        return showAppUpdateAlert
    }

    fun refreshAppListIfNecessary() {
        val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
        val userDataWorkSpaceImpl = recordDBHelper.userDatabaseImpl.workSpaceTable
        val localDBWorkSpace = userDataWorkSpaceImpl.defaultWorkSpace
        val tempCurrentWorkSpace = viewModel.currentWorkSpace

        // A differing workspace id, including when only one side is null, triggers a reload of the
        // app list for the workspace stored in the local database.
        if (tempCurrentWorkSpace?.workSpaceId != localDBWorkSpace?.workSpaceId) {
            val refreshAppListAsyncProperties1 =
                viewModel.asyncProperties { }

            // The grid and the empty-list text stay hidden while the list is reloaded, so the old
            // workspace's apps are not shown.
            gridView.visibility = View.GONE
            noAppsTextView.visibility = View.GONE

            // The apps filter is reset to 1 before fetching from the cache for the new workspace.
            viewModel.setCurrentAppsFilterId(1)
            viewModel.fetchApplicationListFromCacheIfAvailable(
                localDBWorkSpace,
                refreshAppListAsyncProperties1
            )
        } else if (viewModel.defaultWorkSpace?.isSuperAdmin == true) {
            // For a super admin in the same workspace, the title stops acting as a selector: its
            // drawables are removed, it is made non-clickable and it shows the all-applications
            // label. The check on clickability makes this run only once.
            if (customToolbarTitleLayout?.isClickable == true) {
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout?.isClickable = false
                // Throws if mActivity has not been set.
                actionBarTitleTextView?.text =
                    mActivity!!.resources.getString(R.string.creatordashboard_label_allmyapplications)
            }
        }
    }

    override fun reloadComponent() {}
}
