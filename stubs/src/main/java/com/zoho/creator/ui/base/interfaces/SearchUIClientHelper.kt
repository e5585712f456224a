// Stand-in for the SDK's handle on the toolbar search UI a screen shows and hides.
package com.zoho.creator.ui.base.interfaces

import com.zoho.creator.ui.base.ZCFragment

interface SearchUIClientHelper {
    val isSearchUIShowing: Boolean

    /** Shows the search layout with [searchString]; true when it was shown now. */
    fun showSearchUI(fragment: ZCFragment?, searchString: String?, animate: Boolean = true): Boolean

    /** Hides the search layout; true when it was showing. */
    fun hideSearchUI(fragment: ZCFragment?): Boolean

    fun removeSearchUI(fragment: ZCFragment?)
}
