/*
 * Handles the search back icon. It clears the query, hides the keyboard and drops focus, and hides
 * the toolbar search layout. Last, it notifies the search callback if one is set.
 */
package com.brinerio.ioisupport

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.SearchUIClientHelperImpl

class SearchBackIconClickListener(
    private val searchEditText: EditText,
    private val activity: AppCompatActivity,
    private val searchLayoutInToolbar: FrameLayout,
    private val searchUIClientHelper: SearchUIClientHelperImpl
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        searchEditText.setText("")

        CreatorDashboardFragment.hideKeyboardAndClearFocus(activity, searchEditText)
        searchLayoutInToolbar.visibility = View.GONE

        // Runs last, so the callback sees the search UI already cleared and hidden.
        searchUIClientHelper.mSearchUICallback?.onBackIconPressed()
    }

}
