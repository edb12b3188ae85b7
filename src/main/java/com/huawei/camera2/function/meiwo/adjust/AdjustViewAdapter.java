package com.huawei.camera2.function.meiwo.adjust;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.huawei.camera2.utils.Log;

/**
 * AdjustViewAdapter.
 */
public class AdjustViewAdapter extends ArrayAdapter<Action> {
    private int mItemHeight;
    private int mMargin;

    private static final String TAG = AdjustViewAdapter.class.getSimpleName();
    private ProgressChangedListener mListener;

    /**
     * Construct an adapter for adjusting.
     * @param context An Android context.
     */
    public AdjustViewAdapter(Context context) {
        this(context, 0);
    }

    /**
     * Construct an adapter for adjusting.
     * @param context An Android context.
     * @param textViewResourceId  The resource ID for a layout file containing a TextView to use when instantiating views.
     */
    public AdjustViewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void add(Action action) {
        super.add(action);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void remove(Action action) {
    }

    /**
     * Set the height of view.
     * @param height The height of View
     */
    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the last item gets special width and padding, so a single item counts as both first
        // and last.
        boolean isLast = position == (getCount() - 1) ? true : false;
        // Recycled views keep the isLast and index they were built with, so they are reused only for
        // the position they were built for; only the action and layout are refreshed.
        AdjustView itemView = (convertView == null || !Integer.valueOf(position).equals(convertView.getTag()))
                ? new AdjustView(getContext(), isLast, position)
                : (AdjustView) convertView;
        Action action = getItem(position);
        itemView.setAction(action, this);
        int width = mMargin;

        if (position == 0) {
            // The first item is half an item wider than the margin.
            width += itemView.getItemWidth() / 2;
        } else if (isLast) {
            // Example: margin 100 and item width 60 give width 170 and left padding 40.
            width = mMargin * 2 - itemView.getItemWidth() / 2;
            itemView.setPadding(mMargin - itemView.getItemWidth(), 0, 0, 0);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, mItemHeight);
        itemView.setLayoutParams(lp);
        itemView.setTag(position);
        itemView.invalidate();
        return itemView;
    }

    /**
     * Set the margin used to size the items.
     * @param margin The item margin
     */
    public void setMargin(int margin) {
        mMargin = margin;
    }

    /**
     * Notify the listener that the progress of an item has changed.
     * @param index  Item index
     * @param progress  The beauty Me parameter progress
     * @param seekBarProgress  The seek bar progress relative to its minimum default progress
     */
    public void onProgressChanged(int index, int progress, int seekBarProgress) {
        // Logged on every change, including each drag step and each bind.
        Log.v(TAG, String.format("AdjustViewAdapter onProgressChanged(index:%d ,progress:%d)", index, progress));
        if (mListener != null) {
            mListener.onProgressChanged(index, progress, seekBarProgress);
        }
    }

    /**
     * Set adjusting progress changed listener.
     * @param listener  Adjusting progress changed listener
     */
    public void setListener(ProgressChangedListener listener) {
        mListener = listener;
    }

    /**
     * Adjusting progress changed listener.
     */
    public interface ProgressChangedListener {
        /**
         * Called when the progress of an item has changed.
         * @param index  Item index
         * @param progress  The beauty Me parameter progress
         * @param seekBarProgress  The seek bar progress relative to its minimum default progress
         */
        void onProgressChanged(int index, int progress, int seekBarProgress);
    }
}
