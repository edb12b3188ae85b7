/*
 * The animated thumbnail layer that shows a freshly captured bitmap. update hands a usable bitmap
 * to SnapShotAnimation, which calls back onThumbnailUpdateStart and onThumbnailUpdateEnd at the
 * animation's start and end. These calls are forwarded to the single optional listener. setScale
 * gives the animation's "scale" property a setter that moves both axes together.
 */
package com.huawei.camera2.function.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.huawei.camera2.ui.element.AntiColorImageView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera.util.HwCameraCustUtils;
import com.huawei.camera.util.HwCustCustomConfigurationUtil;

/**
 * This class is for the view of thumbnail.
 *
 */

public class ThumbnailView extends AntiColorImageView {
    private static final String TAG = "OSGI_NCAM_" + ThumbnailView.class.getSimpleName();
    private Context context;
    private ThumbnailUpdateListener mTumbnailUpdateListener;

    HwCustCustomConfigurationUtil cust;

    public interface ThumbnailUpdateListener {
        void onThumbnailUpdateStart();
        void onThumbnailUpdateEnd();
    }

    public void onThumbnailUpdateStart() {
        if (mTumbnailUpdateListener != null) { 
            mTumbnailUpdateListener.onThumbnailUpdateStart();
        }
    }

    public void onThumbnailUpdateEnd() {
        if (mTumbnailUpdateListener != null) {
            mTumbnailUpdateListener.onThumbnailUpdateEnd();
        }
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for clearAnimation, which casts it to Activity, so the view must be inflated with
        // an Activity context.
        this.context = context;
        
        // Any exception from the reflective creation leaves cust null.
        try {
            cust = (HwCustCustomConfigurationUtil) HwCameraCustUtils
                    .createObj(HwCustCustomConfigurationUtil.class);
        } catch (Exception e) {
            cust = null;
        }
    }

    public void setTumbnailUpdateListener(ThumbnailUpdateListener mTumbnailUpdateListener) {
        this.mTumbnailUpdateListener = mTumbnailUpdateListener;
    }

    /**
     * Update the thumbnail view
     * @param bitmap Snap bitmap or null
     */
    public void update(final Bitmap bitmap, boolean isBurst, int delayTime) {
        // A null or recycled bitmap is not animated: the image is cleared and only the end
        // callback fires, with no matching start.
        if (bitmap != null && !bitmap.isRecycled()) {
            SnapShotAnimation.startAnimation(ThumbnailView.this, bitmap, delayTime, isBurst);
        } else {
            setImageBitmap(null);
            onThumbnailUpdateEnd();
        }

        // The last shot is taken.
        CameraPerformanceRadar.reportShot2SeeEnd();

    }
    @Override
    public void clearAnimation() {
        // The super call is posted to the UI thread through the activity, so callers off the UI
        // thread can use this override; onWindowFocusChanged calls it when focus is lost.
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                ThumbnailView.super.clearAnimation();
            }
        });
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus)
        {
            clearAnimation();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
