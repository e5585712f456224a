/*
 * When run, makes the bottom bar visible; a null layout means nothing happens.
 */
package com.brinerio.ioisupport

import android.view.View
import android.widget.LinearLayout

class ShowBottomBarRunnable(private val bottomBarLayout: LinearLayout?) : Runnable {
    override fun run() {
        bottomBarLayout?.visibility = View.VISIBLE
    }
}
