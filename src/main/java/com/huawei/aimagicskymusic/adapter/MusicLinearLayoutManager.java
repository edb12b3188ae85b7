/*
 * Linear layout manager that makes accessibility services see only music rows. Row counts, event
 * item counts and the last visible position are all taken from IMusicAdapter.getMusicListCount, so
 * any bottom row is left out.
 */
package com.huawei.aimagicskymusic.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.accessibility.AccessibilityEvent;

import com.huawei.aimagicskymusic.interfaces.IMusicAdapter;

public class MusicLinearLayoutManager extends LinearLayoutManager {
    private IMusicAdapter mAdapter;

    public MusicLinearLayoutManager(Context context, IMusicAdapter adapter) {
        super(context);
        this.mAdapter = adapter;
    }

    @Override
    public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int rowCount = super.getRowCountForAccessibility(recycler, state);
        // When the parent reports more than one row, the music count replaces it. For example, 5
        // songs plus a bottom row gives the parent 6, and this returns 5.
        return rowCount > 1 ? this.mAdapter.getMusicListCount() : 1;
    }

    @Override
    public void onInitializeAccessibilityEvent(RecyclerView.Recycler recycler, RecyclerView.State state, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(recycler, state, event);
        int itemCount = this.mAdapter.getMusicListCount();
        // With no music items, the count set by the parent is kept.
        if (itemCount > 0) {
            event.setItemCount(itemCount);
        }
    }

    @Override
    public int findLastVisibleItemPosition() {
        int index = super.findLastVisibleItemPosition();
        int count = this.mAdapter.getMusicListCount();
        // Clamps the index to the last music row. With 5 songs and the bottom row at index 5
        // visible, it returns 4. With an empty list, any index of 0 or more becomes -1.
        if (index >= count) {
            return count - 1;
        }
        return index;
    }
}
