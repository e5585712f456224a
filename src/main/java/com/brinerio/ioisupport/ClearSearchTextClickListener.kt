/*
 * On click, empties the search EditText this listener was built with.
 */
package com.brinerio.ioisupport

import android.view.View
import android.widget.EditText

class ClearSearchTextClickListener(
    private val searchEditText: EditText) : View.OnClickListener {
    override fun onClick(v: View?) {
        searchEditText.setText("")
    }
}
