// Stand-in for the SDK's list adapter base: a RecyclerView.Adapter of CustomBaseViewHolder rows.
package com.zoho.creator.customviews.customrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractBaseAdapter extends RecyclerView.Adapter<CustomBaseViewHolder> {
}
