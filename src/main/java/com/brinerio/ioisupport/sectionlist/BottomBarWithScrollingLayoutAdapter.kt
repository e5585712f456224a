/*
 * Adapts a list of ZCSection or ZCComponent items into a horizontally scrolling bottom bar of
 * tabs, each with an icon and a name. The minimum tab width is computed once from the screen width
 * and the size of the list given at construction, then applied to every holder that is created.
 * Binding compares each item's link name with the stored selected key, and the matching tab gets
 * the app theme color and a larger text size. Callers set the key and a click listener, clicks
 * pass the bound item to that listener, and getItemPosition maps a link name back to its index.
 */
package com.brinerio.ioisupport.sectionlist

import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.R
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseUtil

class BottomBarWithScrollingLayoutAdapter<T>(
    private val activity: AppCompatActivity,
    zcApp: ZCApplication,
    private var itemList: List<T>
) : AbstractBaseAdapter() {
    private val layoutInflater: LayoutInflater
    private var onItemClickListener: OnItemClickListener<T>? = null
    /**
     * Link name of the selected tab, compared in onBindViewHolder against each item's
     * sectionLinkName or componentLinkName, so changing it restyles tabs only once they are bound
     * again.
     */
    private var selectedIndexUniqueKey: String = ""
    private val themeColor: Int

    init {
        this.layoutInflater = LayoutInflater.from(activity)
        // Resolved once here from the application's theme color and reused for every selected tab.
        this.themeColor = ZCBaseUtil.getThemeColor(zcApp.themeColor, this.activity)
    }

    private val minimumItemWidth: Int

    init {
        // Items take two ninths of the screen width when there are more than four, otherwise an equal share.
        val displayMetrics = DisplayMetrics()
        this.activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenViewWidth = displayMetrics.widthPixels
        // For example, on a 1080 pixel wide screen, six items get 1080 * 2 / 9 = 240 pixels each,
        // so about four and a half show at once, while three items get 1080 / 3 = 360. The value
        // uses the list size at construction, and setItemsForAdapter does not recompute it.
        minimumItemWidth = if (this.itemList.size > 4) screenViewWidth * 2 / 9 else screenViewWidth / this.itemList.size
    }


    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>?) {
        this.onItemClickListener = onItemClickListener
    }

    fun getOnItemClickListener(): OnItemClickListener<T>? {
        return onItemClickListener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomBaseViewHolder {
        val vhItem = layoutInflater.inflate(R.layout.layout_for_tabs_in_sectionsastab, viewGroup, false) as LinearLayout

        //To have view width same to as it's content width.
        vhItem.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        val viewHolder = ViewHolder(vhItem)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vhItem.background =
                ContextCompat.getDrawable(this.activity, R.drawable.bottom_bar_ripple_background)
        } else {
            vhItem.background =
                ContextCompat.getDrawable(this.activity, R.drawable.bottom_bar_selector_background)
        }
        vhItem.gravity = Gravity.CENTER_HORIZONTAL

        //To set fixed minimum item view width to horizontal linear layout view of each item.
        vhItem.minimumWidth = minimumItemWidth
        viewHolder.nameTextView.gravity = Gravity.CENTER_HORIZONTAL
        viewHolder.iconTextView.gravity = Gravity.CENTER_HORIZONTAL
        return viewHolder
    }

    override fun onBindViewHolder(holder: CustomBaseViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val item = itemList[position]
        ApplicationDashboardUtil.setSectionOrComponentIconInTextView(
            this.activity,
            item,
            viewHolder.iconTextView
        )
        var itemLinkName: String? = ""
        if (item is ZCSection) {
            viewHolder.nameTextView.text = item.sectionName
            // A null section link name becomes an empty string before the comparison with the
            // selected key.
            itemLinkName = item.sectionLinkName ?: ""
        } else if (item is ZCComponent) {
            viewHolder.nameTextView.text = item.componentName
            itemLinkName = item.componentLinkName
        }
        if (itemLinkName == selectedIndexUniqueKey) {
            viewHolder.nameTextView.setTextColor(themeColor)
            viewHolder.iconTextView.setTextColor(themeColor)
            // Both text size dimensions are read in pixels through getDimension, so they are
            // passed with COMPLEX_UNIT_PX to avoid scaling them a second time.
            viewHolder.nameTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                this.activity.resources.getDimension(R.dimen.seleceted_bottom_bar_textsize)
            )
        } else {
            // To change the textColor and Size for non-selected tabs, which was disturbed in onBindViewHolder due to recyclerview recycling of viewholders
            viewHolder.nameTextView
                .setTextColor(ContextCompat.getColor(this.activity, R.color.bottom_bar_text_color))
            viewHolder.iconTextView.setTextColor(
                ContextCompat.getColor(
                    this.activity,
                    R.color.bottom_bar_text_icon_color_
                )
            )
            viewHolder.nameTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                this.activity.resources.getDimension(R.dimen.bottom_bar_fixed_textsize)
            )
        }
        // The listener is replaced on each bind, so it captures the item now at this position
        // rather than the one the recycled holder showed before. While no listener is set, a click
        // does nothing.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClickListener?.onItemClick(item)
            }
        })
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    interface OnItemClickListener<T> {
        fun onItemClick(item: T)
    }

    private class ViewHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        val nameTextView: TextView
        val iconTextView: TextView

        init {
            this.nameTextView = itemView.findViewById<TextView>(R.id.textViewSecAsTab)
            this.iconTextView = itemView.findViewById<TextView>(R.id.textViewSecIcon)
        }
    }

    /**
     * Only swaps the list reference, and getItemCount and later binds read the new list.
     */
    fun setItemsForAdapter(items: List<T>) {
        itemList = items
    }

    fun getSelectedIndexUniqueKey(): String {
        return selectedIndexUniqueKey
    }

    fun setSelectedIndexUniqueKey(selectedIndexUniqueKey: String) {
        this.selectedIndexUniqueKey = selectedIndexUniqueKey
    }

    /**
     * Scans in list order and returns the index at the first match of compLinkName against a
     * section or component link name, or -1 otherwise.
     */
    fun getItemPosition(compLinkName: String): Int {
        for ((index, item) in itemList.withIndex()) {
            if (item is ZCSection) {
                if (item.sectionLinkName == compLinkName) {
                    return index
                }
            } else if (item is ZCComponent){
                if (item.componentLinkName == compLinkName) {
                    return index
                }
            } else {
                return -1
            }
        }
        return -1
    }
}
