/*
 * Shows one card per section, with a header holding the section name and a vertical stack of rows,
 * one per component, each row holding an icon text view and a name text view. setSectionList fills
 * the data, and each bind resizes the card's row container with checkAndAddViews before filling
 * the rows in order. Rows taken off one card go into a scrap list shared by all cards and can be
 * reused by any other card. A click on a row reports its section and component to
 * itemClickListener.
 */
package com.brinerio.ioisupport.sectionlist

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.R
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.ui.base.ZCCustomTextView
import java.lang.ref.SoftReference

class OneColumnComponentsListNewCardLayoutAdapter(private val context: Context) : AbstractBaseAdapter() {
    /**
     * All sizes scale by this value, the screen density.
     */
    private var deviceScale : Float=context.resources.displayMetrics.density
    /**
     * setSectionList refills this list in place and never replaces it, so it is only changed
     * through that method.
     */
    private var adapterDataHolderList: MutableList<OneColumnComponentsListAdapter.DataHolder> = ArrayList()
    /**
     * Read when a row is clicked, not when it is bound, so setting it later still reaches rows
     * already on screen; while null, clicks do nothing.
     */
    var itemClickListener : OneColumnComponentsListAdapter.OnItemClickListener?=null
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Soft references let the garbage collector reclaim idle rows, so get() may return null and
     * such entries are dropped when taken.
     */
    private var scrapViews: ArrayList<SoftReference<View>> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
        var itemView=layoutInflater.inflate(R.layout.layout_for_section_list_card_item,parent,false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: CustomBaseViewHolder, position: Int) {
        if(viewHolder is ViewHolder){
            // Only the last card keeps 8dp bottom padding and the rest get 0, and recycled holders
            // are reset either way; at density 2 the last card gets 16px on all four sides.
            if (position==adapterDataHolderList.size-1 && viewHolder.itemView.paddingBottom==0){
                viewHolder.itemView.setPadding((8*deviceScale).toInt(),(8*deviceScale).toInt(),(8*deviceScale).toInt(),(8*deviceScale).toInt())
            }else if (position!=adapterDataHolderList.size-1 && viewHolder.itemView.paddingBottom>0){
                viewHolder.itemView.setPadding((8*deviceScale).toInt(),(8*deviceScale).toInt(),(8*deviceScale).toInt(),0)
            }
            var dataHolder=adapterDataHolderList[position]
            var section=dataHolder.section
            var components=dataHolder.components
            // Must run before the loop, which assumes exactly components.size rows; a missing
            // child would make the getChildAt cast fail.
            checkAndAddViews(viewHolder.componentListParentLayout,components.size)
            viewHolder.sectionHeaderView.text=section.sectionName
            var size=components.size
            for (pos in 0 until size){
                var component = components[pos]
                var linearLayout=viewHolder.componentListParentLayout.getChildAt(pos) as ViewGroup
                // Child 0 is the icon and child 1 is the name, the order in which
                // constructAndAddViewForItem adds them.
                var iconTextView=linearLayout.getChildAt(0) as ZCCustomTextView
                var componentNameTextView=linearLayout.getChildAt(1) as ZCCustomTextView
                ApplicationDashboardUtil.setSectionOrComponentIconInTextView(context,component,iconTextView)
                componentNameTextView.text=component.componentName
                // A new listener on each bind replaces the old one, so a reused row never reports
                // a component from a previous bind.
                linearLayout.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        if(itemClickListener !=null){
                            itemClickListener!!.onComponentClick(section,component)
                        }
                    }
                })
            }

        }
    }

    override fun getItemCount(): Int {
        return adapterDataHolderList.size
    }

    // Grows the parent to the needed number of rows, reusing scrapped rows first; surplus rows are moved to the scrap list.
    private fun checkAndAddViews(parentLayout: LinearLayout, componentsSize: Int) {
        if (parentLayout.childCount<componentsSize){
            // Taken from the end so removeAt does not shift the entries still to visit; entries
            // whose view was reclaimed are removed without being added.
            for (pos in (scrapViews.size-1) downTo 0){
                var view=scrapViews.removeAt(pos).get()
                if (view!=null){
                    parentLayout.addView(view)
                }
                if (parentLayout.childCount==componentsSize){
                    break
                }
            }
            // Any rows still missing are built fresh; needing 5 rows with 2 present and one live
            // scrap view gives 3, then two new rows.
            var childCount=parentLayout.childCount
            for (index in childCount until componentsSize){
                constructAndAddViewForItem(parentLayout)
            }
        }else if (parentLayout.childCount>componentsSize){
            // Removes from the last child down so lower indices stay valid; 6 children with 4
            // needed removes index 5, then 4, and scraps both.
            var pos=parentLayout.childCount-1
            while (pos>=componentsSize){
                var removedView=parentLayout.getChildAt(pos)
                parentLayout.removeView(removedView)
                scrapViews.add(SoftReference(removedView))
                pos--
            }
        }
    }

    /**
     * Builds one row 48dp tall and as wide as the parent, with 17dp side and 8dp vertical padding,
     * and appends it to the parent.
     */
    private fun constructAndAddViewForItem(parentLayout: LinearLayout) {
        // Margin start exists from API 17; older versions fall back to a plain left margin of the
        // same 25dp.
        var isMarginStartSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

        var iconTextView= ZCCustomTextView(context,null)
        iconTextView.setTextColor(ContextCompat.getColor(context,R.color.sectionlist_item_icon_text_color))
        // The single-argument setTextSize takes scaled pixels, so text follows the user's font
        // scale.
        iconTextView.setTextSize(21f)
        iconTextView.setGravity(Gravity.CENTER_VERTICAL)
        val iconLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        iconLayoutParams.gravity=Gravity.CENTER_VERTICAL

        var componentNameTextView=ZCCustomTextView(context,null)
        componentNameTextView.setTextColor(ContextCompat.getColor(context,R.color.sectionlist_item_title_text_color))
        componentNameTextView.setTextSize(16f)
        componentNameTextView.setEllipsize(TextUtils.TruncateAt.END)
        componentNameTextView.setGravity(Gravity.CENTER_VERTICAL)
        val leftMargin=(25*deviceScale).toInt()
        val componentNameParams=LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        if (isMarginStartSupported){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                componentNameParams.setMarginStart(leftMargin)
            }
        }else{
            componentNameParams.leftMargin=leftMargin
        }
        componentNameParams.gravity=Gravity.CENTER_VERTICAL

        val componentViewParentLayout= LinearLayout(context)
        componentViewParentLayout.setPadding((17*deviceScale).toInt(),(8*deviceScale).toInt(),(17*deviceScale).toInt(),(8*deviceScale).toInt())
        componentViewParentLayout.setOrientation(LinearLayout.HORIZONTAL)
        componentViewParentLayout.addView(iconTextView,iconLayoutParams)
        componentViewParentLayout.addView(componentNameTextView,componentNameParams)

        var rootLayoutParams=LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(48 * deviceScale).toInt())
        // Only the pressed state has a color; in any other state no entry matches and the row
        // shows no background.
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed),ColorDrawable(ContextCompat.getColor(context,R.color.sectionlist_one_column_card_layout_item_ripple_color)))
        componentViewParentLayout.background=drawable
        parentLayout.addView(componentViewParentLayout,rootLayoutParams)
    }


    fun setSectionList(dataHolderList: List<OneColumnComponentsListAdapter.DataHolder>) {
        // Compares element by element, so an equal list leaves the current contents untouched.
        if(adapterDataHolderList!=dataHolderList){
            adapterDataHolderList.clear()
            adapterDataHolderList.addAll(dataHolderList)
        }
    }
    /**
     * Looks up the card's header text and the container that checkAndAddViews fills with rows.
     */
    private class ViewHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        val sectionHeaderView: ZCCustomTextView=itemView.findViewById(R.id.section_list_header_text_view)
        val componentListParentLayout: LinearLayout=itemView.findViewById(R.id.section_list_item_parent_layout)
    }

}
