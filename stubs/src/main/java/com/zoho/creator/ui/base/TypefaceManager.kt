// Stand-in for the SDK's font cache: loads fonts from assets (text weights through the registered extractor, and the icon font), falling back to the default typeface.
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Typeface

object TypefaceManager {
    /** The icon font of font-icon text views and drawables. */
    const val ICON_FONT = "icon-font.ttf"

    private var extractor: ZCCustomTextStyleExtractor? = null
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    fun addTextStyleExtractor(extractor: ZCCustomTextStyleExtractor) {
        this.extractor = extractor
    }

    @JvmStatic
    fun getTypeface(context: Context, style: ZCCustomTextStyle): Typeface {
        val assetName = extractor?.getFontAssetName(style)
            ?: return if (style == ZCCustomTextStyle.SEMI_BOLD) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        return getTypefaceFromAssets(context, assetName)
    }

    @JvmStatic
    fun getTypefaceFromAssets(context: Context, assetName: String): Typeface = synchronized(cache) {
        cache.getOrPut(assetName) {
            try {
                Typeface.createFromAsset(context.assets, assetName)
            } catch (e: RuntimeException) {
                Typeface.DEFAULT
            }
        }
    }
}
