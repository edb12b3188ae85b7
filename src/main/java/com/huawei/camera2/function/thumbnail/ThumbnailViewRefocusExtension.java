/*
 * Thumbnail extension that takes thumbnails from the flow's callback instead of the base request
 * when the mode's capture flow is a RefocusFlowImpl. prepareThumbnailRequest builds a request that
 * registers one callback instance on the flow. The callback decodes the byte array into a 540 by
 * 540 bitmap rotated for the current orientation and camera, then passes it to
 * updateThumbnialBitmap. detach unregisters the callback before the base detach, and other flows
 * fall back to the base behaviour.
 */
package com.huawei.camera2.function.thumbnail;

import android.graphics.Bitmap;

import com.huawei.camera2.api.internal.RefocusFlowImpl;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.squareup.otto.Subscribe;

import android.content.Context;

/**
 * support update the thumbnail from refocusFlowImpl callback
 *
 */
public class ThumbnailViewRefocusExtension extends ThumbnailViewExtension {
    private static final String TAG = "OSGI_NCAM_" + ThumbnailViewRefocusExtension.class.getSimpleName();
    /**
     * A single final instance, so the same object is registered on every refocus flow; the flag
     * check means nothing is decoded while capture data updates are turned off.
     */
    private final RefocusFlowImpl.ThumbnailViewCallback mThumbnailViewCallback = new RefocusFlowImpl.ThumbnailViewCallback() {
        @Override
        public void createThumbnailView(byte[] bits) {
            if (mUpdateThumbnailFromCapturedata) {
                Bitmap pic = QuickThumbnailUtil.createThumbnailBitmap(bits, CameraUtil.getJpegRotation(mOrientation,
                        cameraService.getCameraCharacteristics()), false, 540, 540, false);
                Log.d(TAG, "[ThumbnailUpdate] start refresh");
                updateThumbnialBitmap(pic);
            }
        }
    };

    public ThumbnailViewRefocusExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected void prepareThumbnailRequest() {
        if (mode.getCaptureFlow() instanceof RefocusFlowImpl) {
            mThumbnailRequest = new Mode.Request() {
                @Override
                public void apply(Mode mode) {
                    // The flow is read again when the request is applied, not when it was built,
                    // so the request relies on the mode still using a RefocusFlowImpl at that
                    // point.
                    RefocusFlowImpl refocusFlow = (RefocusFlowImpl) mode.getCaptureFlow();
                    refocusFlow.registerThumbnailViewCallback(mThumbnailViewCallback);
                }
            };
        } else {
            // Reset first, so a refocus request built earlier does not survive if the base method
            // leaves the field as it is.
            mThumbnailRequest = null;
            super.prepareThumbnailRequest();
        }
    }

    @Override
    public void detach() {
        // The refocus callback is unregistered only when the mode still uses a RefocusFlowImpl at
        // detach.
        if (mode.getCaptureFlow() instanceof RefocusFlowImpl) {
            RefocusFlowImpl refocusFlow = (RefocusFlowImpl) mode.getCaptureFlow();
            refocusFlow.unRegisterThumbnailViewCallback();
        }
        super.detach();
    }

    @Subscribe
    @Override
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientation) {
        super.onOrientationChanged(orientation);
    }

    @Subscribe
    @Override
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged previewSize) {
        super.onPreviewSizeChanged(previewSize);
    }
}
