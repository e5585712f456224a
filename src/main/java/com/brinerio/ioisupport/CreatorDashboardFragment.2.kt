package com.brinerio.ioisupport

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.brinerio.ioisupport.viewmodel.DashboardViewModel
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import org.askerov.dynamicgrid.DynamicGridView

class CreatorDashboardFragment : ZCFragment() {

    lateinit var viewModel: DashboardViewModel
    private var isLoadAppsListFromCache: Boolean = false
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    private var activityOptionsCompat: ActivityOptionsCompat? = null

    var searchEditText: EditText? = null
    private lateinit var gridView: TouchyGridView

    var mActivity: ZCBaseActivity? = null

    private fun retainInstanceDuringLoadIfRequired()
    {
        val asyncProperties = asyncProperties(viewModel) {}
        // Loading starts only while the list is still null, so a list already held by the view
        // model is reused; the flag picks cache or network as the source.
        if (viewModel.dashboardAppList.value == null) {
            if (isLoadAppsListFromCache) {
                viewModel.fetchApplicationListFromCacheIfAvailable(viewModel.currentWorkSpace,asyncProperties)
            } else {
                viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace, asyncProperties)
            }
        }
    }


    private fun showProgressBarForInstallingGalleryApplication() {
        try {
            val asyncTaskProgressBar = ZCBaseUtil.getAsyncTaskProgressBar()
                    ?: return
            val relayout = asyncTaskProgressBar.findViewById<RelativeLayout>(R.id.relLayoutActionLoader)
            val textView = asyncTaskProgressBar.findViewById<ZCCustomTextView>(R.id.textViewLoadingProgressBar)
            val context = context

            if (relayout != null && context != null && textView != null) {
                // Sizes are in dp scaled to pixels, e.g. 130 dp at density 2.0 gives 260 px.
                relayout.minimumHeight = (130 * context.resources.displayMetrics.density).toInt()
                var layoutParams: ViewGroup.MarginLayoutParams = relayout.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.width = (context.resources.displayMetrics.density * 270f).toInt()
                relayout.layoutParams = layoutParams

                layoutParams = textView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = (5 * context.resources.displayMetrics.density).toInt()

                // A missing window throws here; the catch below reports it as analytics event
                // 12006 instead of letting it escape.
                var lp: WindowManager.LayoutParams? = asyncTaskProgressBar.window?.attributes
                        ?: throw NullPointerException()

                lp?.width = (270f * context.resources.displayMetrics.density).toInt()
                asyncTaskProgressBar.window!!.attributes = lp
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            val map = HashMap<String, String>(3)
            map["Error Occurred Place"] = "Gallery app install loader"
            map["Error Message"] = ex.message ?: ""
            map["Module"] = "Dashboard"
            ZOHOCreator.addJAnalyticsEvent(12006, map)
            return
        }
    }


    private fun initViews() {

        gridView.setOnDragListener(object : DynamicGridView.OnDragListener {
            override fun onDragStarted(position: Int) {
                Log.d("1", "drag started at position " + position + " -- " + gridView.getChildAt(position))

            }

            override fun onDragPositionsChanged(oldPosition: Int, newPosition: Int) {
                Log.d("2", String.format("drag item position changed from %d to %d", oldPosition, newPosition))

            }
        })
        gridView.onItemClickListener = object : AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>?, v: View, position: Int, id: Long) {

                // If the search field has focus, the keyboard is hidden and the bottom bar is
                // shown again after 300 ms.
                if (searchEditText != null && searchEditText!!.hasFocus()) {
                    val imm = context!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(searchEditText?.windowToken, 0)

                    val mBottomBar = mActivity!!.findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Layout)
                    Handler().postDelayed({ mBottomBar?.visibility = View.VISIBLE }, 300)
                }
                val appInfoObject = zohoCreatorDashBoardAdapter?.getItem(position) ?: throw NullPointerException()
                // Taps are ignored while an item has an installation task.
                if (appInfoObject.installationTaskId != null) {
                    return
                }
                // A missing link name or owner throws here, before the current application is
                // changed.
                val appLinkName = appInfoObject.appLinkName ?: throw NullPointerException()
                val appOwner = appInfoObject.appOwner ?: throw NullPointerException()

                ZOHOCreator.setCurrentApplication(appInfoObject)

                // The scale-up animation starts from the centre of the tapped cell at zero size.
                activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(v, v.width / 2, v.height / 2, 0, 0)

                val asyncProperties = asyncProperties(viewModel) {}

                // A language saved for this app is applied before its section list is fetched.
                val userSelectedLanguageFromSharedPreferences = MobileUtil.getUserSelectedLanguageFromSharedPreferences(mActivity,appInfoObject)
                if(userSelectedLanguageFromSharedPreferences!=null) {
                    ZOHOCreator.setSelectedLanguageForApplication(appLinkName,appOwner, userSelectedLanguageFromSharedPreferences)
                }

                // With a network the list is always fetched live. Offline, it is read from the
                // cache only when the meta file exists and the app supports offline use; otherwise
                // an alert is shown.
                if (ZCBaseUtil.isNetworkAvailable(mActivity)) {

                    viewModel.fetchSectionList(appInfoObject,false,asyncProperties)
                } else if (ZCFileUtil.isSectionListMetaFileExists(appOwner, appLinkName) && appInfoObject.isOfflineSupported) {

                    viewModel.fetchSectionList(appInfoObject,true, asyncProperties)
                } else {
                    ZCBaseUtil.showAlertDialog(mActivity, resources.getString(R.string.commonerror_nonetwork), "")
                }
            }

        }
        gridView.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {

            override fun onItemLongClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long): Boolean {
                val appInfoObject = zohoCreatorDashBoardAdapter!!.getItem(position)

                // Returning true consumes the long press even when pinning is unsupported, so no
                // click follows.
                if (!ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity ?: throw NullPointerException())) {
                    return true
                }
                // The icon is a square of 72 dp, e.g. 216 px at density 3.0, filled with the app's
                // theme colour.
                val iconSize = (72 * mActivity!!.resources.displayMetrics.density).toInt()
                val newBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444)
                newBitmap.eraseColor(ZCBaseUtil.getThemeColor(appInfoObject!!.themeColorFromResponse, mActivity))

                val canvas = Canvas(newBitmap)

                var textSizeOfIcon: Int
                var textInIcon: String? = appInfoObject.appIconText

                // Icon type 1 names a glyph of the brand icon font through a string resource
                when (appInfoObject.appIconType) {
                    1 -> {
                        // Resource names cannot contain hyphens, so "a-b" is looked up as "a_b".
                        val appIconResourceString = textInIcon!!.replace("-", "_")

                        val resId = mActivity!!.resources.getIdentifier(appIconResourceString, "string", mActivity!!.packageName)

                        try {
                            // An id of 0 means no such string; the raw icon text is then drawn at
                            // size 12 instead of the glyph at 22.
                            if (resId != 0) {
                                textInIcon = mActivity!!.resources.getString(resId)
                                textSizeOfIcon = 22
                            } else {
                                textSizeOfIcon = 12
                            }
                        } catch (exe: Exception) {
                            textSizeOfIcon = 12
                            Log.e("Dashboard screen", "App icon resource not found")
                        }

                    }
                    else -> textSizeOfIcon = 12
                }

                val iconWithResourceId = FontIconDrawable(mActivity, "zc-app-brand-icons.ttf", textInIcon, textSizeOfIcon, Color.WHITE)
                iconWithResourceId.setBounds(0, 0, iconSize, iconSize)
                iconWithResourceId.draw(canvas)

                AppShortcutsUtil.pinApplicationToLauncher(mActivity, appInfoObject, newBitmap, parent)
                return true
            }
        }
    }
}
