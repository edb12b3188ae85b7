/*
 * ArrayAdapter of Action items that builds one AdjustView per position and passes their progress
 * changes to a single ProgressChangedListener. getView sets each item's width from mMargin and the
 * item width, so the first, last and middle items differ, sets its height to mItemHeight, and tags
 * it with its position. That tag is used both to reuse views and by setSelected, which redraws the
 * old and new selected children of the container given to setContainer. That container must be an
 * AdjustViewTrack, and setContainer must be called before setSelected.
 */
package com.huawei.camera.ui.adjust;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.huawei.camera.util.Log;

/**
 * Adapter for the adjust view.
 *
 */
public class AdjustViewAdapter extends ArrayAdapter<Action> {

    private static final String TAG = "CAMERA3_" 
            + AdjustViewAdapter.class.getSimpleName();
    private ProgressChangedListener mListener;
    private int mMargin;
    private int mItemHeight;
    private View mContainer;
    /**
     * Position of the selected view, taken from its tag.
     */
    private int mSelectedPosition;

    public interface ProgressChangedListener {
    	/** the callback when the progress changed */
        void onProgressChanged(int index, int progress);
    }

    public AdjustViewAdapter(Context context, int resource) {
        super(context, resource);
    }

    public AdjustViewAdapter(Context context) {
        this(context, 0);
    }

    @Override
    public void clear() {
        super.clear();
    }

    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    @Override
    public void add(Action object) {
        super.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        int margin;
        // The last item is built with different alignment; a view keeps the alignment and index it
        // was created with, so it is reused only for the position it was built for.
        boolean isLastView = position == getCount() - 1;
        
        AdjustView adjustView = (convertView != null && Integer.valueOf(position).equals(convertView.getTag()))
                ? (AdjustView) convertView
                : new AdjustView(getContext(), isLastView, position);
        
        Action action = getItem(position);

        adjustView.setAction(action, this);
        
        // With mMargin 100 and an item width of 60, the first item is 130 wide, the last is 170
        // wide with a left padding of 40, and the rest are 100 wide.
        if (position == 0) {
            margin = mMargin + adjustView.getItemWidth() / 2;
        } else if (isLastView) {
            margin = 2 * mMargin - adjustView.getItemWidth() / 2;
            adjustView.setPadding(mMargin - adjustView.getItemWidth(), 0, 0, 0);
        } else {
            margin = mMargin;
        }
        
        adjustView.setLayoutParams(new RelativeLayout.LayoutParams(
                margin, mItemHeight));
        // The position tag is needed for reuse above and for setSelected.
        adjustView.setTag(position);
        adjustView.invalidate();
        return adjustView;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    public void setSelected(View view) {
        int last = mSelectedPosition;
        // The view must carry the Integer tag that getView sets.
        mSelectedPosition = (Integer) view.getTag();
        if (last != -1) {
            invalidateView(last);
        }
        invalidateView(mSelectedPosition);
    }

    private void invalidateView(int position) {
        AdjustViewTrack container = (AdjustViewTrack) mContainer;
        // Looks up the container child at the same index as the position; no child there means
        // nothing is redrawn.
        View view = container.getChildAt(position);
        if (view != null) {
            view.invalidate();
        }
    }

    public void setContainer(View container) {
        mContainer = container;
    }

    /**
     * Items cannot be removed one at a time; only clear() empties the list.
     */
    @Override
    public void remove(Action object) {
        // don't support this method
    }

    public void onProgressChanged(int index, int progress) {
        Log.v(TAG, String.format("AdjustViewAdapter"
                + " onProgressChanged(index:%d ,progress:%d)", index, progress));
        // With no listener set, the change is only logged.
        if (mListener != null) {
            mListener.onProgressChanged(index, progress);
        }
    }

    public void setListener(ProgressChangedListener listener) {
        this.mListener = listener;
    }

}
