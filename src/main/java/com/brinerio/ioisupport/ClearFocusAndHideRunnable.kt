/*
 * When run, clears the listener's fragment focus, then hides its toolbar search layout.
 */
package com.brinerio.ioisupport

import android.view.View

class ClearFocusAndHideRunnable(private val listener: SearchLayoutClearClickListener) : Runnable {
    override fun run() {
        listener.fragment.clearFocus()
        // Requires searchLayoutInToolbar to be non-null when this runs.
        listener.fragment.searchLayoutInToolbar!!.visibility = View.GONE
    }
}
