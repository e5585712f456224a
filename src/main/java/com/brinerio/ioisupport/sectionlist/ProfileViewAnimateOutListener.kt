/*
 * On click, shrinks the profile card and its image indicator together over 300 ms, then hides all
 * four popup views once that time has passed.
 */
package com.brinerio.ioisupport.sectionlist

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

internal class ProfileViewAnimateOutListener(private val profileView: LinearLayout, private val profileImageViewLayout: LinearLayout,
                                    private val transparentView: LinearLayout, private val parentProfileLayout: RelativeLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        // The card shrinks to 0.26 of its size and the indicator to 0.3, both starting from full
        // size.
        val profileViewScaleX = ObjectAnimator.ofFloat(profileView, View.SCALE_X, 1f, 0.26f)
        val profileViewScaleY = ObjectAnimator.ofFloat(profileView, View.SCALE_Y, 1f, 0.26f)

        val imageIndicatorScaleX = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_X, 1f, 0.3f)
        val imageIndicatorScaleY = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_Y, 1f, 0.3f)

        val animation = AnimatorSet()
        animation.playTogether(imageIndicatorScaleX, imageIndicatorScaleY, profileViewScaleX, profileViewScaleY)
        animation.duration = 300
        animation.start()

        // The hide is delayed by the same 300 ms as the animation duration; if only one value
        // changes, the views vanish mid-shrink or linger shrunk.
        transparentView.handler.postDelayed({
            parentProfileLayout.visibility = View.GONE
            transparentView.visibility = View.GONE
            profileImageViewLayout.visibility = View.GONE
            profileView.visibility = View.GONE
        }, 300)
    }
}
