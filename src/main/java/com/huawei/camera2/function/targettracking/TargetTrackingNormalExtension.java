/*
 * Target tracking variant that follows preview geometry. It subscribes to the event bus between
 * preAttach and detach and stores the preview layout size, the top margin and the camera preview
 * size in fields of the base class. When the preview size changes it then recomputes the current
 * pointer. isForConflict returns false.
 */
package com.huawei.camera2.function.targettracking;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;
import com.squareup.otto.Subscribe;

import android.content.Context;

public class TargetTrackingNormalExtension extends TargetTrackingExtension {

    public TargetTrackingNormalExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        // Registered after the base preAttach, so the subscriber methods below only receive events
        // once the base has prepared; detach removes the registration again.
        bus.register(this);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
    }

    @Override
    public void detach() {
        // Unregistered before the base detach, so no size event reaches this object while the base
        // tears down.
        bus.unregister(this);
        super.detach();
    }

    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if(null == event){
            return;
        }
        previewLayoutWidth = event.getSize().getWidth();
        previewLayoutHeight = event.getSize().getHeight();
        previewMarginTop = event.getPreviewMarginTop();
        Log.i(TAG,String.format("previewlayoutwidth:(%d), previewlayoutheight(%d), previewMarginTop(%d), validTouchAreaMarginTop(%d)",
                previewLayoutWidth, previewLayoutHeight, previewMarginTop,event.getValidTouchAreaTop()));
    }

    @Subscribe
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        if (null == event){
            return;
        }
        // Both dimensions are stored before updateCurrentPointer so that the recomputation on this
        // same call already uses the new size.
        previewWidth = event.getSize().getWidth();
        previewHeight = event.getSize().getHeight();
        Log.d(TAG, "previewWidth : " + previewWidth);
        Log.d(TAG, "previewHeight : " + previewHeight);
        updateCurrentPointer();
    }
    @Override
    public boolean isForConflict() {
        return false;
    }
}
