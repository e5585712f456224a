// Stand-in for the SDK's sectioned list adapter: lays sections and their items out as one list of rows (a header row before each section's items when the subclass shows headers).
package com.zoho.creator.customviews.customrecyclerview;

import android.view.ViewGroup;

public abstract class AbstractSectionBaseAdapter<S, I> extends AbstractBaseAdapter {

    static final int VIEW_TYPE_SECTION = 0;
    static final int VIEW_TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getItemCountForSection(int sectionIndex);

    public abstract S getSection(int sectionIndex);

    public abstract I getItem(int sectionIndex, int itemIndex);

    public abstract CustomBaseViewHolder onCreateViewHolderForSection(ViewGroup parent, int viewType);

    public abstract CustomBaseViewHolder onCreateViewHolderForItem(ViewGroup parent, int viewType);

    public abstract void onBindViewHolderForSection(CustomBaseViewHolder holder, int sectionIndex);

    public abstract void onBindViewHolderForItem(CustomBaseViewHolder holder, int sectionIndex, int itemIndex);

    /** True when each section gets a header row before its items. */
    public boolean isHeaderViewAdapter() {
        return false;
    }

    /** True when the header of the section at the top stays pinned while its items scroll under it. */
    public boolean getShouldPinHeader() {
        return false;
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        int headerRows = isHeaderViewAdapter() ? 1 : 0;
        for (int section = 0, sections = getSectionCount(); section < sections; section++) {
            count += headerRows + getItemCountForSection(section);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        return locate(position)[1] == -1 ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public final CustomBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_SECTION ? onCreateViewHolderForSection(parent, viewType) : onCreateViewHolderForItem(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(CustomBaseViewHolder holder, int position) {
        int[] sectionAndItem = locate(position);
        if (sectionAndItem[1] == -1) {
            onBindViewHolderForSection(holder, sectionAndItem[0]);
        } else {
            onBindViewHolderForItem(holder, sectionAndItem[0], sectionAndItem[1]);
        }
    }

    /** The section index of the row at the position. */
    int getSectionIndex(int position) {
        return locate(position)[0];
    }

    /** The position of the header row of the section. */
    int getSectionHeaderPosition(int sectionIndex) {
        int position = 0;
        for (int section = 0; section < sectionIndex; section++) {
            position += 1 + getItemCountForSection(section);
        }
        return position;
    }

    /** {sectionIndex, itemIndex} of the row at the position; itemIndex is -1 for a header row. */
    private int[] locate(int position) {
        boolean headers = isHeaderViewAdapter();
        int remaining = position;
        for (int section = 0, sections = getSectionCount(); section < sections; section++) {
            if (headers) {
                if (remaining == 0) {
                    return new int[]{section, -1};
                }
                remaining--;
            }
            int items = getItemCountForSection(section);
            if (remaining < items) {
                return new int[]{section, remaining};
            }
            remaining -= items;
        }
        throw new IndexOutOfBoundsException("No row at position " + position + " of " + getItemCount());
    }
}
