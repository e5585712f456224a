// Stand-in for the SDK's listener a ZCFragment calls on its host.
package com.zoho.creator.ui.base.interfaces

interface ZCFragmentListener {
    fun setTitleInToolbar(titleText: String)
}
