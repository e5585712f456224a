/*
 * Supplies the dashboard grid with one tile per application, built in getView from the layout's
 * name text, icon image and progress bar. Icons are drawn once per key and then reused from the
 * caller's iconsMap. The caller can swap the list with set, or change screen width and column
 * count with setScreenWidthValue, which redraws the grid.
 */
package com.brinerio.ioisupport

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The dashboard grid's adapter: one tile per application with its icon and name. A tile whose
 * application is still being installed shows a progress bar over its icon.
 */
class ZohoCreatorDashBoardAdapter(
    private val activity: ZCBaseActivity?,
    appList: List<ZCApplication>,
    private val iconsMap: HashMap<String, Bitmap>
) : BaseAdapter() {

    private var appList: List<ZCApplication> = appList
    /**
     * Falls back to 0 when there is no activity or window manager.
     */
    private var screenWidth = activity?.windowManager?.defaultDisplay?.width ?: 0
    // Landscape shows 5 columns and portrait 3.
    var noOfColumns: Int = if (activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 3
        private set

    /**
     * Replaces the list without notifyDataSetChanged, so the caller has to notify the grid itself.
     */
    fun set(appList: List<ZCApplication>) {
        this.appList = appList
    }

    fun getScreenWidth(): Int {
        return screenWidth
    }

    /**
     * Takes the column count as a Short and stores it as an Int. This call, unlike set, notifies
     * the grid.
     */
    fun setScreenWidthValue(screenWidth: Int, noOfColumns: Short) {
        this.screenWidth = screenWidth
        this.noOfColumns = noOfColumns.toInt()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return appList.size
    }

    override fun getItem(position: Int): ZCApplication {
        return appList[position]
    }

    /**
     * Ids are positions, so they change when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled tile is reused, but its name, icon and progress bar are all set again. This
        // keeps a recycled tile from showing the previous application's values.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.dashboard_app_grid_item_layout, parent, false)
        val zcApplication = getItem(position)
        view.findViewById<TextView>(R.id.dashboard_App_Grid_Item_Name_TextView).text = zcApplication.appName
        view.findViewById<ImageView>(R.id.dashboard_App_Grid_Item_Icon_ImageView).setImageBitmap(getAppIconBitmap(zcApplication, parent))
        view.findViewById<ProgressBar>(R.id.dashboard_App_Grid_Item_ProgressBar).visibility =
                if (zcApplication.installationTaskId != null) View.VISIBLE else View.GONE
        return view
    }

    /**
     * Draws the icon like the launcher shortcut: a 72 dp square in the application's theme colour
     * with a white glyph of the brand icon font (icon type 1 with a matching string) or the icon
     * text. Bitmaps are kept in iconsMap by owner, link name, icon text and colour.
     */
    private fun getAppIconBitmap(zcApplication: ZCApplication, parent: ViewGroup): Bitmap {
        // The activity may be null, in which case resources come from the grid's context.
        val context = activity ?: parent.context
        // The key includes owner, link name, icon text and theme colour, so changing any of them
        // draws a fresh bitmap. The old bitmap stays in the map.
        val key = zcApplication.appOwner + "_" + zcApplication.appLinkName + "_" + zcApplication.appIconText + "_" + zcApplication.themeColorFromResponse
        iconsMap[key]?.let { return it }
        // 72 dp in pixels: at a density of 2.0 the bitmap is 144 × 144.
        val iconSize = (72 * context.resources.displayMetrics.density).toInt()
        val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444)
        bitmap.eraseColor(ZCBaseUtil.getThemeColor(zcApplication.themeColorFromResponse, activity))
        var textInIcon: String? = zcApplication.appIconText
        var textSizeOfIcon = 12
        // For icon type 1 the text names a string resource, with hyphens turned into underscores
        // as resource names need (for example "a-b" becomes "a_b"). If it is found, its glyph is
        // drawn at size 22. Otherwise the raw text is drawn at 12.
        if (zcApplication.appIconType == 1 && textInIcon != null) {
            val resId = context.resources.getIdentifier(textInIcon.replace("-", "_"), "string", context.packageName)
            if (resId != 0) {
                textInIcon = context.resources.getString(resId)
                textSizeOfIcon = 22
            }
        }
        val iconDrawable = FontIconDrawable(activity, "zc-app-brand-icons.ttf", textInIcon, textSizeOfIcon, Color.WHITE)
        iconDrawable.setBounds(0, 0, iconSize, iconSize)
        iconDrawable.draw(Canvas(bitmap))
        // Stored in the caller's map, so it is shared with whoever passed iconsMap in.
        iconsMap[key] = bitmap
        return bitmap
    }
}
