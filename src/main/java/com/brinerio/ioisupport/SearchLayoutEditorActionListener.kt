/*
 * On the keyboard's search action, posts a ClearFocusRunnable so the fragment's focus is cleared
 * later, and consumes the event. Other actions return false.
 */
package com.brinerio.ioisupport

import android.os.Handler
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchLayoutEditorActionListener(val fragment: CreatorDashboardFragment) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Handler().post(ClearFocusRunnable(this))
            true
        } else false
    }
}
