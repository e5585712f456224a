/*
 * Compile-time constants that pair each toolbar icon colour, given as a "#RRGGBB" string, with an
 * on/off flag; both flags are false here.
 */
package com.brinerio.ioisupport

/**
 * Colours of the enabled and disabled toolbar font icons. While a flag is off the icons use the
 * theme colour (enabled) or light grey (disabled) instead.
 */
object ALLTABS {
    const val iconSuccessColor = "#FFFFFF"
    const val isIconSuccessColorEnable = false
    const val iconErrorColor = "#CCCCCC"
    const val isIconErrorColorEnable = false
}
