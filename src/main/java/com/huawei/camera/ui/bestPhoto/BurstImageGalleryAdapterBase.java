package com.huawei.camera.ui.bestPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;

public abstract class BurstImageGalleryAdapterBase extends BaseAdapter {
    protected final Context mContext;
    /**
     * Starts at 1 so that one item shows before init or clear sets it to 0.
     */
    protected int mCount = 1;
    protected SparseArray<Bitmap> mBitmapArray = new SparseArray<Bitmap>(MAX_VIEW_COUNT);
    protected SparseArray<View> mViewArray = new SparseArray<View>(MAX_VIEW_COUNT);
    /**
     * Positions must stay below MAX_VIEW_COUNT or this array and its index checks will throw.
     */
    protected boolean[] mViewValidate = new boolean[MAX_VIEW_COUNT];
    protected static final int MAX_VIEW_COUNT = 30;

    /**
     * Posts the change notification to the handler's looper, so the adapter can be updated from
     * other threads.
     */
    private Handler mNotifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    /**
     * Constructor
     * @param context The context
     */
    public BurstImageGalleryAdapterBase(Context context) {
        mContext = context;
    }

    /**
     * Notify BurstImageGalleryView data change by handler.
     */
    protected void notifyDataChangedByHandler() {
        mNotifyHandler.sendEmptyMessage(0);
    }

    public void init() {
        clear();
        mCount = 0;
    }

    /**
     * Clear BurstImageGalleryView.
     */
    public void clear() {
        mBitmapArray.clear();
        mViewArray.clear();
        mCount = 0;
        Arrays.fill(mViewValidate, false);
        mNotifyHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Update view for position.
     * @param index The position of the image
     * @param bitmap The image bitmap
     */
    public void updateViewForPosition(int index, Bitmap bitmap) {
        // A count is added only the first time an index is filled; replacing a bitmap leaves the
        // count unchanged.
        if(mBitmapArray.get(index) == null) {
            mCount++;
        }
        mBitmapArray.append(index, bitmap);
        // Marks the cached view as stale, so getView rebuilds it from the new bitmap.
        mViewValidate[index] = true;
        notifyDataChangedByHandler();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return mViewArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A cached view is reused only while no newer bitmap has arrived for its position.
            if ((mViewArray.get(position) != null)
                    && !mViewValidate[position]) {
                convertView = mViewArray.get(position);
            } else if (mBitmapArray.get(position) != null) {
                convertView = generateRealView(position, parent);
                mViewValidate[position] = false;
                mViewArray.append(position, convertView);
            } else {
                // Stub views are not cached, so a real view replaces them once a bitmap exists.
                convertView = generateStubView(position, parent);
            }
        }
        return convertView;
    }

    /**
     * Generate stub view when view is not prepared for it.
     * @param position The position of the view
     * @param parent The parent view group
     * @return The stub view
     */
    protected abstract View generateStubView(int position,
            ViewGroup parent);

    /**
     * Generate view for position.
     * @param position The position of the view
     * @param parent The parent view group
     * @return The view showing the image
     */
    protected abstract View generateRealView(int position, ViewGroup parent);
}
