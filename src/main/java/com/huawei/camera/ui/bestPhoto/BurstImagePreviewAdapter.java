/*
 * Supplies the large preview views of the burst gallery. Positions with a bitmap get a
 * BurstImagePreviewView sized to the width from setViewWidth; the others get a blank stub sized
 * from the parent. Cached views are reused and given the new bitmap instead of being rebuilt, and
 * updateViewForImageHeight passes a new height to every cached view before asking the gallery to
 * refresh.
 */
package com.huawei.camera.ui.bestPhoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BurstImagePreviewAdapter extends BurstImageGalleryAdapterBase {
    private int mViewWidth = 0;

    public BurstImagePreviewAdapter(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        // Removes click listeners from cached views stored under keys 0 to size-1 before the base
        // class empties the caches.
        int count = mViewArray.size();
        for (int i = 0; i < count; i++) {
            View view = mViewArray.get(i);
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
        super.clear();
    }

    @Override
    protected View generateRealView(int position, ViewGroup parent) {
        BurstImagePreviewView view = getViewAt(position);
        if (view == null) {
            // mViewWidth is applied only here, when a view is first created; views that already
            // exist keep their width.
            view = new BurstImagePreviewView(mContext,mBitmapArray.get(position));
            view.setWidth(mViewWidth);
        } else {
            view.updateView(mBitmapArray.get(position));
        }
        return view;
    }

    /**
     * Set the view width.
     * @param width The view width.
     */
    public void setViewWidth(int width) {
        mViewWidth = width;
    }

    @Override
    protected View generateStubView(int position, ViewGroup parent) {
        ImageView stubView = new ImageView(mContext);
        // The stub is 90 percent of the parent height at a 3:4 ratio; for example, a parent of 500
        // gives 450 and 450*3/4 = 337.
        int height = (int) ((double) parent.getHeight() * 0.9);
        int width = height * 3 / 4;
        MyGallery.LayoutParams params = new MyGallery.LayoutParams(height, width);
        stubView.setLayoutParams(params);
        return stubView;
    }

    /**
     * Update view for image height
     * @param imageHeight The new image height
     */
    void updateViewForImageHeight(int imageHeight) {
        // Checks every key below MAX_VIEW_COUNT because the cache is sparse.
        for (int i = 0; i < MAX_VIEW_COUNT; i++) {
            BurstImagePreviewView targetView = (BurstImagePreviewView) mViewArray
                    .get(i);
            if (targetView != null) {
                targetView.onHeightChange(imageHeight);
            }
        }
        notifyDataChangedByHandler();
    }
    
    /**
     * Get the view with specified position.
     * @param position The position of view.
     * @return The corresponding view.
     */
    public BurstImagePreviewView getViewAt(int position) {
        return (BurstImagePreviewView) mViewArray.get(position);
    }
}
