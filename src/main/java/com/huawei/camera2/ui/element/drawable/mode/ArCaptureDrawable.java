/*
 * Draws the loading shutter button rotated to follow the device orientation. The constructor looks
 * up the event bus from the context. Only when a bus exists does it create a RotateHelper, seed
 * the angle from the current sticker orientation event, and register for later OrientationChanged
 * events. The helper reports each degree through applyRotateDegree, which stores it and
 * invalidates. draw then rotates the canvas around the bounds' center before the parent layers
 * paint.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.drawable.layer.LoadingDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

public class ArCaptureDrawable extends LoadingDrawableUnStop {


    private int rotateDegree;

    private Context cameraContext;

    private RotateHelper rotateHelper;

    /**
     * Constructor
     * @param context Context
     * @param videoDrawable VideoDrawableUnStop
     * @param loadingRingDrawable LoadingRingDrawable
     */
    public ArCaptureDrawable(Context context, VideoDrawableUnStop videoDrawable, LoadingRingDrawable loadingRingDrawable) {
        super(videoDrawable, loadingRingDrawable);
        cameraContext = context;
        Bus cameraBus = ActivityUtil.getBus(context);
        if (cameraBus != null) {
            rotateHelper = new RotateHelper(this::applyRotateDegree);
            // Called before register so the first frame already uses the current orientation
            // instead of 0 degrees.
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(cameraBus));
            cameraBus.register(this);
        }
    }

    /**
     * Static form of {@link #applyRotateDegree(int)} for the outlined rotation listeners.
     */
    public static void applyRotateDegree(ArCaptureDrawable drawable, int rotateDegree) {
        drawable.applyRotateDegree(rotateDegree);
    }

    private void applyRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // save and restore bracket the rotation so later drawing on the same canvas is not
        // rotated.
        canvas.save();
        // The ALT_FOLD UI type adds a fixed -90 degrees; a helper degree of 90 gives a canvas
        // rotation of 0 there and 90 elsewhere.
        int angle = ActivityUtil.getUiService(cameraContext).getUiType() == UiType.ALT_FOLD ? -90 : 0;
        canvas.rotate(angle + rotateDegree, getBounds().centerX(), getBounds().centerY());
        super.draw(canvas);
        canvas.restore();
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // rotateHelper stays null when the constructor found no bus, so a direct call then does
        // nothing.
        if (rotateHelper != null) {
            // The second argument is false for events produced by the register call and true for
            // all others.
            rotateHelper.setRotation(event.getOrientationChanged(), !event.isProducedByRegisterCall());
        }
    }
}
