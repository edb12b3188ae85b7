package com.huawei.camera.ui.adjust;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal track of the beauty adjust page: it lays out one item view per entry of its
 * adapter, and lays them out again when the adapter's data changes.
 */
public class AdjustViewTrack extends LinearLayout {
    private AdjustViewAdapter mAdapter;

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

    /**
     * The constructor of AdjustViewTrack.
     *
     * @param context the context
     */
    public AdjustViewTrack(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * The constructor of AdjustViewTrack.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public AdjustViewTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Sets the adapter whose items the track shows, replacing the views of the former one.
     *
     * @param adapter the adapter, or null to empty the track
     */
    public void setAdapter(AdjustViewAdapter adapter) {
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
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int index = 0; index < mAdapter.getCount(); index++) {
            addView(mAdapter.getView(index, null, this));
        }
    }
}
