package com.huawei.camera.ui.element.zalnoria;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.ui.bestPhoto.MyGallery;
import com.huawei.camera.util.AppUtil;

/**
 * Adapter for ZalnoRiaGallery.
 */
public class ZalnoRiaAdapter extends ZalnoRiaGalleryAdapterBase {
    private int mWidth;

    /**
     * The constructor of ZalnoRiaAdapter.
     * @param width view width
     * @param context Context
     */
    public ZalnoRiaAdapter(Context context, int width) {
        super(context);
        mWidth = width;
    }

    @Override
    protected View generateRealView(int position) {
        // Every real item is a text view sized in dp: mWidth wide and 33 tall, converted to pixels
        // here.
        ZalnoRiaTextView textView = new ZalnoRiaTextView(mContext, mTextArray.get(position));
        int width = AppUtil.dpToPixel(mWidth);
        int height = AppUtil.dpToPixel(33);
        MyGallery.LayoutParams layoutParams = new MyGallery.LayoutParams(width, height);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    protected View generateStubView(int position) {
        // A stub is an empty 33x33 dp text view, shown when no text exists for the position.
        TextView textView = new TextView(mContext);
        int width = AppUtil.dpToPixel(33);
        int height = AppUtil.dpToPixel(33);
        MyGallery.LayoutParams layoutParams = new MyGallery.LayoutParams(width, height);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Get the view at the specified position.
     * @param position the position of the view
     * @return the view
     */
    public ZalnoRiaTextView getViewAt(int position) {
        // The cast relies on the cache holding only views built by generateRealView; null when
        // nothing is cached at that position.
        return (ZalnoRiaTextView) mViewArray.get(position);
    }
}
