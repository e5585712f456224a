// Stand-in for the SDK's button: an AppCompatButton.
package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class ZCCustomButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs)
