/*
 * Binds workspaces to radio-button rows, moving the workspace current at construction to the first
 * row. init finds that workspace's index once, and onBindViewHolder uses it to map each row
 * position to a list index. Which radio is checked follows currentWorkSpace, which
 * setCurrentWorkSpace can change without reordering rows. Row taps go to onItemClickListener, then
 * every row is redrawn.
 */
package com.brinerio.ioisupport.dashboard

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import com.brinerio.ioisupport.R
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * A null currentWorkSpace, or one not in the list, shows the list in its own order with no
 * divider.
 */
class WorkSpaceListAdapter(private val activity: ZCBaseActivity,private val workSpaceList:List<ZCWorkSpace>,private var currentWorkSpace: ZCWorkSpace?) : AbstractBaseAdapter() {

    var onItemClickListener: OnItemClickListener?=null
    private val layoutInflater:LayoutInflater=LayoutInflater.from(activity)
    /**
     * Stays -1 when no current workspace is found; set only once, in init.
     */
    private var initialCurrentWorkSpacePosition=-1

    init {
        setCurrentWorkSpacePosition()
    }

    /**
     * Changes only which radio is checked; row order stays tied to the initial index, and the
     * caller must refresh the rows.
     */
    fun setCurrentWorkSpace(currentWorkSpace: ZCWorkSpace?){
        this.currentWorkSpace=currentWorkSpace
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomBaseViewHolder {
        val view=layoutInflater.inflate(R.layout.default_workspace_list_item_layout,viewGroup,false)
        val holder= ItemHolder(view)

        // Keeps taps on the radio from toggling it alone, so the row's click listener handles
        // every selection.
        holder.selectionRadioButton.isClickable=false

        // The ripple background is only applied from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            with(holder){
                itemView.background= ZCBaseUtil.getRippleDrawable(null)
            }
        }

        return holder
    }

    override fun onBindViewHolder(customBaseViewHolder: CustomBaseViewHolder, position: Int) {
        val holder=customBaseViewHolder as ItemHolder
            // The current workspace is shown first, the ones before it shift down by one
            val workSpace: ZCWorkSpace
            // With list [A, B, C, D] and C at index 2, rows are C, A, B, D: row 0 is C, rows 1–2
            // take index position-1, row 3 takes index 3.
            if (initialCurrentWorkSpacePosition!=-1){
                workSpace = if (position==0){
                        workSpaceList[initialCurrentWorkSpacePosition]

                }
                else if (position<=initialCurrentWorkSpacePosition){
                    workSpaceList[position-1]
                }
                else{
                   // Rows after the pinned index map straight across, e.g. row 3 to index 3 when
                   // the pinned one was at 2.
                   workSpaceList[position]
                }
            }
            else{
                workSpace=workSpaceList[position]
            }
            holder.textView.text=workSpace.name

        holder.myWorkSpaceTextView.visibility=if (workSpace.isSuperAdmin) View.VISIBLE else View.GONE

        // The divider only separates the pinned row from the rest.
        if (position==0 && initialCurrentWorkSpacePosition!=-1 ){

            holder.dividerView.visibility=View.VISIBLE
        }
        else{

            holder.dividerView.visibility=View.GONE
        }

        // Row 0 gets an 8dp top and bottom margin, e.g. 16px at density 2.0; other rows are reset
        // to 0 because holders are recycled.
        holder.itemView.layoutParams.apply {
            this as ViewGroup.MarginLayoutParams
            val margin=if (position==0){
                (8 * activity.resources.displayMetrics.density).toInt()
            }
            else{
                0
            }
            topMargin=margin
            bottomMargin=margin

        }
            // Matched by workSpaceId, so a different instance of the same workspace still shows as
            // checked.
            holder.selectionRadioButton.isChecked=workSpace.workSpaceId==currentWorkSpace?.workSpaceId

        // Set on every bind so a recycled holder reports the workspace it now shows.
        holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    onItemClickListener?.onItemClick(workSpace)
                    notifyDataSetChanged()
                }
            })
    }

    override fun getItemCount(): Int {
        // Reordering only moves one row, so the count is the list size.
        return workSpaceList.size
    }

    private fun setCurrentWorkSpacePosition(){
        if (currentWorkSpace==null){
            initialCurrentWorkSpacePosition=-1
            return
        }
        val iterator=workSpaceList.iterator()
        var index=0
        while (iterator.hasNext()){
            // Compares ids over the whole list; with duplicate ids the last match wins.
            if (iterator.next().workSpaceId==currentWorkSpace!!.workSpaceId){
                initialCurrentWorkSpacePosition=index
            }
            index++
        }
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    private class ItemHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        val selectionRadioButton: RadioButton=itemView.findViewById(R.id.settings_screen_default_workspace_layout_radio_button)
        val textView:ZCCustomTextView=itemView.findViewById(R.id.settings_screen_default_workspace_layout_textView)
        val myWorkSpaceTextView:ZCCustomTextView=itemView.findViewById(R.id.settings_screen_default_workspace_layout_my_workspace_notify_textView)
        val dividerView:View =itemView.findViewById(R.id.settings_screen_default_workspace_layout_divider_view)
    }

    interface OnItemClickListener{
        fun onItemClick(workSpace: ZCWorkSpace)
    }
}
