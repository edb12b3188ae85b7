/*
 * Shows the rounded capture thumbnail on a rotatable image view and reports update start and end
 * to one optional listener. update rounds the incoming bitmap, then either clears the image at
 * once and fires the end callback, or hands the rounded bitmap to SnapShotAnimation. Any running
 * animation is cleared when the window loses focus.
 */
package com.huawei.camera.ui.component.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.element.RotateImageView;
import com.huawei.camera.util.BitmapUtil;
import com.huawei.camera.util.HwCameraCustUtils;
import com.huawei.camera.util.HwCustCustomConfigurationUtil;

public class ThumbnailView extends RotateImageView {
    private static final String TAG = "CAMERA3_" + ThumbnailView.class.getSimpleName();
    /**
     * Holds a single listener: setting a new one replaces the old, and null turns both callbacks
     * into no-ops.
     */
    private ThumbnailUpdateListener mTumbnailUpdateListener;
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
        // cust stays null when the custom-configuration extension is unavailable, so anything
        // reading it has to allow for null.
        try {
            cust = (HwCustCustomConfigurationUtil) HwCameraCustUtils.createObj(HwCustCustomConfigurationUtil.class);
        } catch (NoExtAPIException e) {
            cust = null;
        }
    }

    public void setTumbnailUpdateListener(ThumbnailUpdateListener listener) {
        mTumbnailUpdateListener = listener;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * A null or recycled result counts as no thumbnail: the image is cleared and the end callback
     * fires right here, since no animation is started.
     */
    public void update(final Bitmap bitmap, boolean needAnimation) {
        Bitmap thumbPic = BitmapUtil.toRoundBitmap(bitmap);
        if (thumbPic == null || thumbPic.isRecycled()) {
            setImageBitmap(null);
            onThumbnailUpdateEnd();
        } else {
            SnapShotAnimation.startAnimation(this, thumbPic);
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter,
            boolean setToDeviceImmediately) {
        super.onParameterChanged(parameter, setToDeviceImmediately);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Stops any running animation as soon as focus is lost, before the base view handles the
        // change.
        if (!hasWindowFocus) {
            clearAnimation();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setScale(float scale) {
        this.setScaleX(scale);
        this.setScaleY(scale);
    }

    HwCustCustomConfigurationUtil cust;
}
