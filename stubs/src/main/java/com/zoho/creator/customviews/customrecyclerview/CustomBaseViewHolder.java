// Stand-in for the SDK's list row holder: a RecyclerView.ViewHolder that every adapter of the SDK's lists binds.
package com.zoho.creator.customviews.customrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CustomBaseViewHolder extends RecyclerView.ViewHolder {
    public CustomBaseViewHolder(View itemView) {
        super(itemView);
    }
}
