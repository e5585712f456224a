/*
 * A no-argument function object that hides the profile popup by setting its container, overlay,
 * image layout and card to GONE. Callers invoke it like a function, as SettingsClickListener does.
 * Calling it again changes nothing.
 */
package com.brinerio.ioisupport.sectionlist

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

internal class DismissProfileLayoutAction(private val parentProfileLayout: RelativeLayout,
                                 private val transparentView: LinearLayout,
                                 private val profileImageViewLayout: LinearLayout,
                                 private val profileView: LinearLayout) : () -> Unit {
    override fun invoke() {
        parentProfileLayout.visibility = View.GONE
        transparentView.visibility = View.GONE
        profileImageViewLayout.visibility = View.GONE
        profileView.visibility = View.GONE
    }
}
