// Stand-in for the SDK's base fragment: an AndroidX Fragment with the hooks its activity calls (back press, reload, online/offline mode) and its listener.
package com.zoho.creator.ui.base

import android.view.View
import androidx.fragment.app.Fragment
import com.zoho.creator.ui.base.interfaces.ZCFragmentListener

abstract class ZCFragment : Fragment() {
    var zcFragmentListener: ZCFragmentListener? = null

    abstract fun getFragmentView(): View?

    abstract fun reloadComponent()

    /** True when the fragment handled the back press itself. */
    open fun interceptBackPressed(): Boolean = false

    open fun onToggleOfflineAndOnlineMode(isInOfflineMode: Boolean, isNetworkAvailable: Boolean) {}
}
