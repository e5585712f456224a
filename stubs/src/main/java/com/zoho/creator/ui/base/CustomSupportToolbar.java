// Stand-in for the SDK's toolbar: an AndroidX Toolbar that holds the search UI helper built for it.
package com.zoho.creator.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class CustomSupportToolbar extends Toolbar {

    /** The search UI built in this toolbar, reused by later screens; null until one is built. */
    public SearchUIClientHelperImpl searchUIClientHelper;

    public CustomSupportToolbar(Context context) {
        super(context);
    }

    public CustomSupportToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSupportToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
