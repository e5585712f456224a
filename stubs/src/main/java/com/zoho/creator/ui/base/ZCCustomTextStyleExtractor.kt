// Stand-in for the SDK's mapping of text weights to font assets.
package com.zoho.creator.ui.base

class ZCCustomTextStyleExtractor private constructor() {

    /** The assets font file of [style]. */
    fun getFontAssetName(style: ZCCustomTextStyle): String = when (style) {
        ZCCustomTextStyle.NORMAL -> "regular-font.ttf"
        ZCCustomTextStyle.SEMI_BOLD -> "semibold-font.ttf"
    }

    companion object {
        private val instance = ZCCustomTextStyleExtractor()

        @JvmStatic
        fun getInstance(): ZCCustomTextStyleExtractor = instance
    }
}
