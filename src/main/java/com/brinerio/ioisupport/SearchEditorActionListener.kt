/*
 * Reacts to the keyboard's search action. It hides the keyboard, clears focus and tells the search
 * callback, if one is set, that the action was performed.
 */
package com.brinerio.ioisupport

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.SearchUIClientHelperImpl

class SearchEditorActionListener(
    private val activity: AppCompatActivity,
    private val searchEditText: EditText,
    private val searchUIClientHelper: SearchUIClientHelperImpl
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            CreatorDashboardFragment.hideKeyboardAndClearFocus(activity, searchEditText)
            searchUIClientHelper.mSearchUICallback?.onEditorActionPerformed()
            // Returning true consumes the search action; any other action id returns false, so
            // default handling continues.
            true
        } else false
    }
}
