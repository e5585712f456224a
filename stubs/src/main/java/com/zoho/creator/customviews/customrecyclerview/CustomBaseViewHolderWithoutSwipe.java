// Stand-in for the SDK's list row holder for rows that have no swipe actions.
package com.zoho.creator.customviews.customrecyclerview;

import android.view.View;

public abstract class CustomBaseViewHolderWithoutSwipe extends CustomBaseViewHolder {
    public CustomBaseViewHolderWithoutSwipe(View itemView) {
        super(itemView);
    }
}
