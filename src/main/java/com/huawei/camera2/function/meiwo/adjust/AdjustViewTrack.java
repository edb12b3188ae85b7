package com.huawei.camera2.function.meiwo.adjust;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Horizontal track that lays out one adjust item view per entry of its adapter, refreshed when the adapter's data changes.
 */
public class AdjustViewTrack extends LinearLayout {
    private static final String TAG = "AdjustViewTrack";

    private Adapter mAdapter;

    /**
     * Any change or invalidation rebuilds every item view from scratch.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public AdjustViewTrack(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AdjustViewTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Sets the adapter whose items the track shows, replacing the views of the former one.
     *
     * @param adapter the adapter (the meiwo or the camera1 AdjustViewAdapter), or null to empty the track
     */
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this
        // track.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    private void populate() {
        // No views are reused: convertView is always null, so the adapter builds a new view for
        // each item.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int index = 0; index < mAdapter.getCount(); index++) {
            addView(mAdapter.getView(index, null, this));
        }
    }
}
