package com.huawei.camera.ui.element.zalnoria;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ZalnoRiaAdapter Base class.
 */
public abstract class ZalnoRiaGalleryAdapterBase extends BaseAdapter {
    protected static final int MAX_VIEW_COUNT = 20;

    /**
     * Texts and views are keyed by position 0..mCount-1; 20 is only the initial capacity, not a
     * limit.
     */
    protected SparseArray<String> mTextArray = new SparseArray<String>(MAX_VIEW_COUNT);
    // cache the view to show in gallery
    protected SparseArray<View> mViewArray = new SparseArray<View>(MAX_VIEW_COUNT);
    protected final Context mContext;
    /**
     * Count of items to show.
     */
    protected int mCount = 0;

    /**
     * The Base Constructor of ZalnoRiaGalleryAdapterBase.
     * @param context Context
     */
    public ZalnoRiaGalleryAdapterBase(Context context) {
        mContext = context;
    }

    /**
     * Notifications go through a handler so adapter changes reach the gallery on a later loop pass
     * rather than mid-update.
     */
    private Handler mNotifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        };
    };

    protected void notifyDataChangedByHandler() {
        mNotifyHandler.sendEmptyMessage(0);
    }

    /**
     * initialize all.
     */
    public void init() {
        clear();
        mCount = 0;
    }

    /**
     * clear all.
     */
    public void clear() {
        mTextArray.clear();
        mViewArray.clear();
        mCount = 0;
        // Drops pending change notifications so a stale one cannot refresh the gallery after
        // clearing.
        mNotifyHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Update array and generate view.
     * @param text texts
     */
    public void updateViewForPosition(List<String> text) {
        // Views are not cleared here, so each position's cached view is replaced by append for the
        // new texts.
        mTextArray.clear();
        mCount = 0;
        for (String scene : text) {
            mTextArray.append(mCount, scene);
            View realView = generateRealView(mCount);
            mViewArray.append(mCount, realView);
            ++mCount;
        }
        notifyDataChangedByHandler();
    }

    /**
     * Get count.
     * @return count
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Get item.
     * @param position the position
     * @return the object
     */
    public Object getItem(int position) {
        return mViewArray.get(position);
    }

    /**
     * Get item id.
     * @param position the position
     * @return the id
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get view.
     * @param position the position
     * @param convertView the convertView
     * @param parent the parent
     * @return the view
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is returned unchanged; otherwise the cached view, then a newly built
        // real view, then a stub is used.
        if (view == null) {
            if (mViewArray.get(position) != null) {
                view = mViewArray.get(position);
            } else {
                if (mTextArray.get(position) != null) {
                    View realView = generateRealView(position);
                    mViewArray.append(position, realView);
                    view = realView;
                } else {
                    view = generateStubView(position);
                }
            }
        }
        return view;
    }

    /**
     * Generate Real View.
     * @param position the position
     * @return the view
     */
    protected abstract View generateRealView(int position);

    /**
     * Generate stub view.
     * @param position the position
     * @return the view
     */
    protected abstract View generateStubView(int position);
}
