// Stand-in for the SDK's progress bar: a ProgressBar tinted with the theme colour, or a custom colour when asked.
package com.zoho.creator.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

open class CustomProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    private var isCustomColor = false
    private var isAppSpecific = true

    init {
        applyColor(ZCBaseUtil.getThemeColor(context))
    }

    fun setCustomColor(isCustomColor: Boolean) {
        this.isCustomColor = isCustomColor
    }

    /** Used when setCustomColor(true) was called. */
    fun setProgressColor(color: Int) {
        if (isCustomColor) applyColor(color)
    }

    /** False leaves the tint to the caller (e.g. a colour filter on the drawable). */
    fun setZCAppSpecificProgressBar(isAppSpecific: Boolean) {
        this.isAppSpecific = isAppSpecific
        indeterminateTintList = if (isAppSpecific) ColorStateList.valueOf(ZCBaseUtil.getThemeColor(context)) else null
    }

    private fun applyColor(color: Int) {
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}
