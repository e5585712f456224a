/*
 * Builds a bottom tab bar for an application dashboard and swaps the chosen component's fragment
 * into the fragment container. constructLayoutUI must run first: it looks up the views that
 * setOrRefreshData and reBuildUI use, and these lateinit fields throw if read before then.
 * Assigning sectionList refills zcComponents, and that list decides how many tabs are built and
 * which component each tab opens. With more than four components, the fourth tab becomes a "more"
 * tab that opens a dialog of the components from index 3 onward. Tab clicks share
 * tabBarSelectionPosition so that the previously highlighted tab can be unselected.
 */
package com.brinerio.ioisupport.sectionlist

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

class SectionListBottomBarWithoutScrollConstructor(activity: ZCBaseActivity, viewModel: ApplicationDashboardViewModel, private val zcApp: ZCApplication) : SectionListLayoutConstructor(activity, viewModel) {

    /**
     * Each assignment clears zcComponents and refills it from the new sections, so the tabs only
     * ever reflect the latest list. The setter reads the list with !!, so it expects a non-null
     * value.
     */
    var sectionList: List<ZCSection>? = null
        set(value) {
            field = value
            zcComponents.clear()
            ApplicationDashboardUtil.fillAllComponentsFromSectionList(zcComponents, sectionList!!)
        }

    val zcComponents: MutableList<ZCComponent> = ArrayList()

    private lateinit var bottomBarContainer: LinearLayout

    private lateinit var linearLayoutForTabMenu: LinearLayout
    private lateinit var noComponentsAvailableTxtView: ZCCustomTextView

    /**
     * Index among linearLayoutForTabMenu's children of the tab currently drawn as selected.
     * reBuildUI resets it to 0 because it always highlights the first tab.
     */
    private var tabBarSelectionPosition: Int = 0

    private lateinit var fragmentContainer: FrameLayout

    override fun constructLayoutUI() {
        fragmentContainer = activity.findViewById<FrameLayout>(R.id.fragment_place)
        bottomBarContainer = activity.findViewById<LinearLayout>(R.id.bottomBarContainer)
        linearLayoutForTabMenu = bottomBarContainer.findViewById<LinearLayout>(R.id.layoutForTabMenuStartScreen)
        noComponentsAvailableTxtView = activity.findViewById<ZCCustomTextView>(R.id.textview_to_display_no_components_available)
        configureOfflineEntriesLayout(activity.findViewById(R.id.offline_entries_layout_for_bottom_bar_layout))
        // Elevation is given in dp and converted to pixels. For example, a density of 2.0 gives 15
        // * 2 = 30px. The elevation and outline APIs exist only from Lollipop on, so older devices
        // get no shadow.
        val scalef: Float = activity.resources.displayMetrics.density
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomBarContainer.elevation = 15 * scalef
            bottomBarContainer.outlineProvider = ViewOutlineProvider.BOUNDS
        }

        reBuildUI()
    }

    /**
     * Chooses between three layouts. With no components it shows the empty message. With one
     * component it hides the whole bar, because there is nothing to switch between. With more
     * components it rebuilds the tabs only when the current tab count differs from the component
     * count.
     */
    override fun setOrRefreshData(sectionList: List<ZCSection>, forceRefresh: Boolean) {
        this.sectionList = sectionList
        // Makes everything visible first, so that views hidden by an earlier empty or
        // single-component state come back when the data grows.
        bottomBarContainer.visibility = View.VISIBLE
        linearLayoutForTabMenu.visibility = View.VISIBLE
        fragmentContainer.visibility = View.VISIBLE
        if (zcComponents.size <= 0) {
            linearLayoutForTabMenu.visibility = View.GONE
            fragmentContainer.visibility = View.GONE


            // The title bar falls back to the app name here.
            activity.findViewById<TextView>(R.id.actionBarTitle).text = zcApp.appName
            noComponentsAvailableTxtView.text = activity.resources.getString(R.string.sectionlist_nocomponents)
            noComponentsAvailableTxtView.visibility = View.VISIBLE
        } else if (zcComponents.size == 1) {
            bottomBarContainer.visibility = View.GONE
            linearLayoutForTabMenu.visibility = View.GONE
        } else {
            if (linearLayoutForTabMenu.childCount != zcComponents.size) {
                reBuildUI()
            }
        }
    }

    protected fun reBuildUI() {
        val display = activity.windowManager.defaultDisplay

        var moreVisible = false
        // Caps the bar at four tabs. For example, 6 components give maxCount 4 and moreVisible
        // true, so tabs show components 0 to 2 plus a "More" tab.
        val maxCount = if (zcComponents.size > 4) {
            moreVisible = true
            4
        } else {
            zcComponents.size
        }

        // The array is sized to all components, but only the first maxCount slots are filled, and
        // only those are read below. Each tab gets an equal integer share of the display width,
        // for example 1080 / 4 = 270px.
        val widths = IntArray(zcComponents.size)
        for (i in 0 until maxCount) {
            widths[i] = (display.width) / maxCount
        }

        val inflater = activity.layoutInflater
        // Clears the old tabs so rebuilding never appends duplicates.
        linearLayoutForTabMenu.removeAllViews()
        tabBarSelectionPosition = 0

        val themeColor = ZCBaseUtil.getThemeColor(zcApp.themeColor, activity)

        for (i in 0 until maxCount) {
            val singleTabLayout = inflater.inflate(R.layout.layout_for_single_tab_menu, null) as LinearLayout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                singleTabLayout.background = ContextCompat.getDrawable(activity, R.drawable.bottom_bar_ripple_background)
            } else {
                singleTabLayout.background = ContextCompat.getDrawable(activity, R.drawable.bottom_bar_selector_background)
            }
            val viewHolder = BottomBarViewHolder(singleTabLayout)
            if (i == 0) {
                // Only marks the first tab as highlighted, to match tabBarSelectionPosition = 0.
                viewHolder.setSelected(true, themeColor)
            }
            singleTabLayout.layoutParams = LinearLayout.LayoutParams(widths[i], ViewGroup.LayoutParams.MATCH_PARENT)
            // When overflow exists, the last slot becomes the "More" entry instead of showing
            // component maxCount - 1.
            if (i == maxCount - 1 && moreVisible) {
                viewHolder.nameTextView.text = activity.resources.getString(R.string.ui_label_more) + " "
                viewHolder.iconTextView.setVisibility(View.VISIBLE)
                viewHolder.iconTextView.text = activity.resources.getString(R.string.icon_more_components)
            } else {
                viewHolder.nameTextView.text = zcComponents[i].componentName
                viewHolder.nameTextView.visibility = View.VISIBLE
                ApplicationDashboardUtil.setSectionOrComponentIconInTextView(activity, zcComponents[i], viewHolder.iconTextView)
            }
            // The holder is stored as the tag so that a later click can find the previously
            // selected tab's holder from its view.
            singleTabLayout.tag = viewHolder
            linearLayoutForTabMenu.addView(singleTabLayout)
            // The listener captures i, which decides what this tab opens. The old index is read
            // before tabBarSelectionPosition is updated, so the previous tab is the one that gets
            // unselected.
            singleTabLayout.setOnClickListener { view ->
                //unselecting the selected tab
                val oldTabView: View = linearLayoutForTabMenu.getChildAt(tabBarSelectionPosition)
                val oldTabViewHolder = oldTabView.tag as BottomBarViewHolder
                oldTabViewHolder.setSelected(false, themeColor)

                //selecting the new tab
                viewHolder.setSelected(true, themeColor)
                tabBarSelectionPosition = linearLayoutForTabMenu.indexOfChild(view)

                if (i == maxCount - 1 && moreVisible) {
                    loadMoreOptionFragment()
                } else {
                    loadComponent(zcComponents[i], false)
                }
            }
        }
    }

    /**
     * Notifies the view model, then posts the fragment swap to the main looper so that it runs
     * after the current message finishes. If no fragment is found for the component, the container
     * keeps its current fragment.
     */
    override fun loadComponent(zcComponent: ZCComponent, onAppSwitch: Boolean) {
        viewModel.onOpeningComponent(zcComponent, true)
        Handler(Looper.getMainLooper()).post {

            val fragmentToBeLoaded = ApplicationDashboardUtil.getFragmentForComponent(sectionList!!, zcComponent, null, false)
            if (null != fragmentToBeLoaded) {
                val fm = activity.supportFragmentManager
                val ft = fm.beginTransaction()
                ft.replace(R.id.fragment_place, fragmentToBeLoaded)
                // Commits synchronously inside the posted block. The state-loss variant does not
                // throw if the activity's state was already saved.
                ft.commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * Returns true, consuming the back press, only when the view model asks to return to the
     * initial component first and a different component (compared by link name) is loaded. It then
     * reloads the initial component. Otherwise it returns false so the caller handles the back
     * press.
     */
    override fun interceptBackPress(): Boolean {
        val initialComponentToLoad = viewModel.toLoadInitialComponent
        val lastLoadedComponent = viewModel.loadedComponentReference

        return if (viewModel.shouldNavigateToFirstComponentBeforeExit && initialComponentToLoad != null && lastLoadedComponent != null && initialComponentToLoad.componentLinkName != lastLoadedComponent.componentLinkName) {
            loadComponent(initialComponentToLoad, false)
            true
        } else {
            false
        }
    }

    /**
     * Lists the components beyond the third tab and opens the one chosen.
     */
    private fun loadMoreOptionFragment() {
        // Starts at index 3 because tabs 0 to 2 already show the first three components. The
        // dialog's index "which" maps directly into this sublist.
        val moreComponents = zcComponents.subList(3, zcComponents.size)
        AlertDialog.Builder(activity)
            .setItems(moreComponents.map { it.componentName }.toTypedArray()) { _, which -> loadComponent(moreComponents[which], false) }
            .show()
    }

    /**
     * Holds one tab's views, looked up once from the inflated layout, so that selection styling
     * can be toggled without further lookups.
     */
    private class BottomBarViewHolder(parentLayout: LinearLayout) {
        private val context: Context

        val nameTextView: TextView
        private val imgView: ZCCustomTextView
        val iconTextView: ZCCustomTextView

        init {
            context = parentLayout.context
            nameTextView = parentLayout.findViewById<TextView>(R.id.textViewSec1)
            iconTextView = parentLayout.findViewById<ZCCustomTextView>(R.id.textViewSecIcon)
            imgView = parentLayout.findViewById<ZCCustomTextView>(R.id.imgViewSec1)
        }

        /**
         * The selected state uses the app theme colour and the selected text size. The unselected
         * state restores the bar's resource colours and default size. Sizes are passed in pixels,
         * since getDimension already returns pixels.
         */
        fun setSelected(isSelected: Boolean, themeColor: Int) {
            if (isSelected) {
                nameTextView.setTextColor(themeColor)
                imgView.setTextColor(themeColor)
                iconTextView.setTextColor(themeColor)
                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.seleceted_bottom_bar_textsize))
            } else {
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.bottom_bar_text_color))
                imgView.setTextColor(ContextCompat.getColor(context, R.color.bottom_bar_text_icon_color_))
                iconTextView.setTextColor(ContextCompat.getColor(context, R.color.bottom_bar_text_icon_color_))
                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.bottom_bar_textsize))
            }
        }
    }
}
