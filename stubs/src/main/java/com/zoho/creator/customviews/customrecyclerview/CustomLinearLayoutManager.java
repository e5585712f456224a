// Stand-in for the SDK's layout manager: a LinearLayoutManager for the SDK's lists.
package com.zoho.creator.customviews.customrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
