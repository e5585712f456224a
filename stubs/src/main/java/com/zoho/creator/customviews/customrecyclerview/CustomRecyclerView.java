// Stand-in for the SDK's list view: a RecyclerView with an optional maximum height that pins the top section's header for section adapters that ask for it.
package com.zoho.creator.customviews.customrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    private int maxHeight = -1;

    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addItemDecoration(new PinnedHeaderDecoration());
    }

    /** Caps the measured height at the given pixels; -1 removes the cap. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight >= 0) {
            int size = MeasureSpec.getSize(heightSpec);
            int mode = MeasureSpec.getMode(heightSpec);
            heightSpec = MeasureSpec.makeMeasureSpec(mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Draws the header of the section whose rows are at the top over the list, pushed up by the next header. */
    private static final class PinnedHeaderDecoration extends ItemDecoration {
        private Adapter<?> headerAdapter;
        private CustomBaseViewHolder headerHolder;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
            Adapter<?> adapter = parent.getAdapter();
            if (!(adapter instanceof AbstractSectionBaseAdapter) || parent.getChildCount() == 0) {
                return;
            }
            AbstractSectionBaseAdapter<?, ?> sectionAdapter = (AbstractSectionBaseAdapter<?, ?>) adapter;
            if (!sectionAdapter.getShouldPinHeader() || !sectionAdapter.isHeaderViewAdapter()) {
                return;
            }
            int topPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (topPosition == NO_POSITION || topPosition >= sectionAdapter.getItemCount()) {
                return;
            }
            int section = sectionAdapter.getSectionIndex(topPosition);
            if (headerHolder == null || headerAdapter != adapter) {
                headerAdapter = adapter;
                headerHolder = sectionAdapter.onCreateViewHolderForSection(parent, AbstractSectionBaseAdapter.VIEW_TYPE_SECTION);
            }
            View header = headerHolder.itemView;
            // Bound on every draw, so the header follows changes of the adapter's data.
            sectionAdapter.onBindViewHolderForSection(headerHolder, section);
            header.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            int offset = 0;
            if (section + 1 < sectionAdapter.getSectionCount()) {
                int nextHeaderPosition = sectionAdapter.getSectionHeaderPosition(section + 1);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (parent.getChildAdapterPosition(child) == nextHeaderPosition) {
                        offset = Math.min(0, child.getTop() - header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(0, offset);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
