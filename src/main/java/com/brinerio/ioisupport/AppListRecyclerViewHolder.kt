/*
 * Holds one row's name text view and radio button, found once by id when the holder is created, so
 * binding reuses them.
 */
package com.brinerio.ioisupport

import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AppListRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val appNameTextView: TextView = itemView.findViewById(R.id.recText)
    val choiceButton: RadioButton = itemView.findViewById(R.id.radioButton)
}
