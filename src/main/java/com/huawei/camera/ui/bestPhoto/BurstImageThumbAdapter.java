/*
 * Supplies the thumbnail strip of the burst gallery, giving each position a fixed 68 dp square.
 * The square is a BurstImageThumbView showing its bitmap, or an empty ImageView while the bitmap
 * has not arrived. Real views are always built new here and are reused through the base adapter's
 * view cache; getViewAt returns that cached view for selection or marking.
 */
package com.huawei.camera.ui.bestPhoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.camera.util.AppUtil;

public class BurstImageThumbAdapter extends BurstImageGalleryAdapterBase {

    public BurstImageThumbAdapter(Context context) {
        super(context);
    }

    @Override
    protected View generateRealView(int position, ViewGroup parent) {
        BurstImageThumbView view = new BurstImageThumbView(
                mContext, mBitmapArray.get(position));
        int size = AppUtil.dpToPixel(68);
        MyGallery.LayoutParams params = new MyGallery.LayoutParams(size, size);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    protected View generateStubView(int position, ViewGroup parent) {
        ImageView stubView = new ImageView(mContext);
        int size = AppUtil.dpToPixel(68);
        MyGallery.LayoutParams params = new MyGallery.LayoutParams(size, size);
        stubView.setLayoutParams(params);
        return stubView;
    }
    
    /**
     * Get the view with specified position.
     * @param position The position of view.
     * @return The corresponding view.
     */
    public BurstImageThumbView getViewAt(int position) {
        return (BurstImageThumbView) mViewArray.get(position);
    }

}
