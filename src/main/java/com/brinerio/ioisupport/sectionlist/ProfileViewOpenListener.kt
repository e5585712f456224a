/*
 * Opens the profile popup on click, but only while the card is hidden. It shows the container,
 * card and overlay and then asks the activity to animate the card in. In right-to-left layouts,
 * the animation waits for the image layout's next layout pass and receives the measured widths of
 * card and image layout. Otherwise it starts at once with widths of 0.
 */
package com.brinerio.ioisupport.sectionlist

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.zoho.creator.ui.base.ZCBaseUtil

internal class ProfileViewOpenListener(private val activity: ApplicationDashboardActivityKt, private val profileView: LinearLayout,
                              private val parentProfileLayout: RelativeLayout,
                              private val profileImageViewLayout: LinearLayout,
                              private val transparentView: LinearLayout) : View.OnClickListener {
    override fun onClick(view: View) {
        // A click while the card is already visible does nothing.
        if (profileView.visibility == View.GONE) {
            parentProfileLayout.visibility = View.VISIBLE
            profileView.visibility = View.VISIBLE
            // The image layout is hidden first so that making it visible below, after the listener
            // is attached, causes the layout pass that the listener waits for.
            profileImageViewLayout.visibility = View.GONE
            transparentView.visibility = View.VISIBLE
            if (ZCBaseUtil.isRTL(profileView)) {
                // In RTL the widths are only known after layout, so animate once the layout is done
                profileImageViewLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // The listener removes itself, so only the first layout change starts the
                        // animation.
                        profileImageViewLayout.removeOnLayoutChangeListener(this)
                        activity.startProfileLayoutAnimate(profileView, profileImageViewLayout, profileView.width.toFloat(), profileImageViewLayout.width.toFloat())
                    }
                })
                profileImageViewLayout.visibility = View.VISIBLE
            } else {
                profileImageViewLayout.visibility = View.VISIBLE
                // Left-to-right needs no measured widths, so 0f is passed for both.
                activity.startProfileLayoutAnimate(profileView, profileImageViewLayout, 0f, 0f)
            }
        }
    }
}
