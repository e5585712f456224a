/*
 * Watches the search field, showing the clear icon only while the text is non-empty, and passes
 * each change to the search callback if set.
 */
package com.brinerio.ioisupport

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.zoho.creator.ui.base.SearchUIClientHelperImpl
import com.zoho.creator.ui.base.ZCCustomTextView

class SearchTextWatcher(
    private val closeImageView: ZCCustomTextView,
    private val searchUIClientHelper: SearchUIClientHelperImpl
) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Also runs on setText calls, so clearing the field to empty hides the icon and sends an empty
     * query.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val updatedText = s.toString()
        if (updatedText.isEmpty()) closeImageView.visibility = View.GONE
        else closeImageView.visibility = View.VISIBLE
        searchUIClientHelper.mSearchUICallback?.onTextChanged(updatedText)
    }
}
