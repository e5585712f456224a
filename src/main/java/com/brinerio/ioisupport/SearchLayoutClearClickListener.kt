package com.brinerio.ioisupport

import android.os.Handler
import android.view.View

/**
 * Clears the search text, then in a handler:
 * 1. Clears the focus
 * 2. Hides the searchLayoutInToolbar
 * Afterwards sets menuShouldShown to true so that the menu items are shown and
 *      calls invalidate options menu
 */
class SearchLayoutClearClickListener(val fragment: CreatorDashboardFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.searchEditText!!.setText("")
        // Posted, so focus clearing and hiding run after this click returns, while the menu update
        // below runs immediately.
        Handler().post(ClearFocusAndHideRunnable(this))
        fragment.isMenuShouldShown = true
        fragment.mActivity!!.invalidateOptionsMenu()
    }
}
