// Stand-in for the SDK's layout that tells when the soft keyboard shows or hides (seen as the layout shrinking or growing by more than 100dp).
package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class SoftKeyboardHandledLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface SoftKeyboardVisibilityChangeListener {
        fun onSoftKeyboardShow()
        fun onSoftKeyboardHide()
    }

    private var listener: SoftKeyboardVisibilityChangeListener? = null
    private var isKeyboardShown = false

    fun getKeyboardState(): Boolean = isKeyboardShown

    fun setKeyboardShown(shown: Boolean) {
        isKeyboardShown = shown
    }

    fun setOnSoftKeyboardVisibilityChangeListener(listener: SoftKeyboardVisibilityChangeListener) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (oldh == 0) return
        val threshold = ZCBaseUtil.dp2px(100, context)
        if (!isKeyboardShown && oldh - h > threshold) {
            isKeyboardShown = true
            listener?.onSoftKeyboardShow()
        } else if (isKeyboardShown && h - oldh > threshold) {
            isKeyboardShown = false
            listener?.onSoftKeyboardHide()
        }
    }
}
