/*
 * One helper that plays a 250 ms slide-and-fade on two views through an AnimatorSet and resets
 * both views when it ends, so the same views can be animated again.
 */
package com.brinerio.ioisupport

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

object AnimUtil {

    /**
     * Slides the page out to the right while its content fades, then puts both back in place so
     * the page can be shown again; the listener hears the end before they are put back.
     */
    fun slideOutToRightInPageLoad(pageView: View, contentView: View, listener: Animator.AnimatorListener) {
        val animatorSet = AnimatorSet()
        // The end position comes from the page's width at call time, so a page that is not laid
        // out yet (width 0) stays where it is and only the fade shows.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(pageView, View.TRANSLATION_X, 0f, pageView.width.toFloat()),
                ObjectAnimator.ofFloat(contentView, View.ALPHA, 1f, 0f))
        animatorSet.duration = 250
        animatorSet.addListener(listener)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                pageView.translationX = 0f
                contentView.alpha = 1f
            }
        })
        animatorSet.start()
    }
}
