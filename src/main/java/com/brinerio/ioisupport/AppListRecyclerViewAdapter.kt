/*
 * Shows the applications whose appCategory is 1 as single-choice radio rows. The current choice is
 * read from viewModel.editAccessApplication. A tapped row checks its own radio and unchecks the
 * one remembered in previousCheckedButton, then writes the chosen app to the view model and pops
 * the fragment back stack. The list is loaded once, when the adapter is built.
 */
package com.brinerio.ioisupport

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

class AppListRecyclerViewAdapter(
    val activity: FragmentActivity,
    private val viewModel: FeedbackViewModel
    ) : RecyclerView.Adapter<AppListRecyclerViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    private val appList: List<ZCApplication>
    private var previousCheckedButton: RadioButton? = null

    init {
        // Fetched and filtered once on whatever thread builds the adapter; later changes to the
        // application list are not shown.
        this.appList = ZOHOCreator.getApplicationList(true).filter { it.appCategory == 1 }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppListRecyclerViewHolder {
        val singleRowView = layoutInflater.inflate(R.layout.feedbackapp_single_select_layout, parent, false)
        val holder = AppListRecyclerViewHolder(singleRowView)
        holder.choiceButton.visibility = View.VISIBLE
        holder.appNameTextView.setTextColor(activity.resources.getColor(android.R.color.black))
        holder.appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        return holder
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(holder: AppListRecyclerViewHolder, position: Int) {
        val zcApplication = appList[position]
        // Checked when this row's application equals the view model's current selection.
        holder.choiceButton.isChecked = (viewModel.editAccessApplication.value == zcApplication)
            if(holder.choiceButton.isChecked) {
                // Remembered so the next tap can uncheck this radio.
                previousCheckedButton = holder.choiceButton
            }

        holder.appNameTextView.text = zcApplication.appName
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                holder.choiceButton.isChecked = true
                previousCheckedButton?.isChecked = false
                previousCheckedButton = holder.choiceButton
                // Uses the position captured when the row was bound.
                viewModel.editAccessApplication.value = appList[position]
                // Closes the picker as soon as a choice is made.
                activity.supportFragmentManager.popBackStack()
            }
        })
    }
}
