// Stand-in for the SDK's theme holder: the current layout type (0 = the dashboard's light theme) and the colours that follow from it.
package com.zoho.creator.framework.model

import android.graphics.Color
import com.zoho.creator.framework.utils.ZOHOCreator

object ZCTheme {

    private var layoutType = 1

    fun getLayoutType(): Int = layoutType

    fun setLayoutType(type: Int) {
        layoutType = type
    }

    fun isDashBoardTheme(): Boolean = layoutType == 0

    /** "#" colour of toolbar titles: dark on the dashboard's light toolbar, white on an application's coloured one. */
    fun getTitleTextColor(): String = if (isDashBoardTheme()) "#212121" else "#FFFFFF"

    fun getMenuIconColor(): String = if (isDashBoardTheme()) "#616161" else "#FFFFFF"

    fun getThemeBaseColor(): Int = Color.parseColor("#0288D1")

    /** The section list layout of the current application (1 when none is open). */
    fun getSectionListingType(): Int = ZOHOCreator.getCurrentApplication()?.getSectionListLayoutType() ?: 1

    fun isFilterGroupScreenGroupByScreenIsDividerRequired(): Boolean = true
}
