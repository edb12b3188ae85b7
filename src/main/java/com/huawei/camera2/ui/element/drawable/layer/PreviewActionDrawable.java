/*
 * Draws a capture button whose innermost layer rotates with device orientation while the outer and
 * middle layers stay upright. Orientation comes from bus events and is turned into a degree by
 * RotateHelper. Its callback stores rotateDegree and invalidates the drawable so draw runs again.
 * A UI type callback re-applies the stored orientation when the UI type changes, and
 * removeUiTypeCallBack detaches it.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.drawable.layer.base.CaptureDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import app.shortcut.AltProductUtil;

import org.greenrobot.eventbus.Subscribe;

public class PreviewActionDrawable extends CaptureDrawable {
    private RotateHelper rotateHelper;
    private int orientation = 0;
    private int rotateDegree;
    private UiServiceInterface uiService;
    /**
     * Kept in a field so removeUiTypeCallBack removes the same instance that was added.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallBack = (uiType, isEnabled) -> {
        if (rotateHelper == null) {
            return;
        }
        // Passes false as the second argument, the value the orientation handler uses for events
        // produced by a register call.
        rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(orientation), false);
    };

    public PreviewActionDrawable(Context context, CircleDrawable[] circleDrawable) {
        super(context, circleDrawable);
        Bus bus = ActivityUtil.getBus(context);
        if (bus != null) {
            // Created before the first onOrientationChanged call, which skips the helper while it
            // is null.
            rotateHelper = new RotateHelper(this::updateRotateDegree);
            // Applies the orientation event fetched from the bus before registering for later
            // changes.
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(this);
        }

        uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeChangedCallBack);
        }
    }

    /**
     * Applies a rotation degree the rotate helper reports, as the drawable's own callback does.
     *
     * @param drawable the drawable
     * @param rotateDegree the new rotation degree
     */
    public static void applyRotation(PreviewActionDrawable drawable, int rotateDegree) {
        drawable.updateRotateDegree(rotateDegree);
    }

    private void updateRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        outDrawable.draw(canvas);
        midDrawable.draw(canvas);
        // Rotates about the bounds center, e.g. 90 degrees around (50, 50) for bounds 0..100, and
        // only miniDrawable is drawn after it; restore undoes the rotation.
        canvas.rotate(rotateDegree, getBounds().centerX(), getBounds().centerY());
        miniDrawable.draw(canvas);
        canvas.restore();
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        orientation = event.getOrientationChanged();
        if (rotateHelper != null) {
            rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(orientation), !event.isProducedByRegisterCall());
        }
    }

    /**
     * remove the ui type callback from the ui service.
     */
    public void removeUiTypeCallBack() {
        if (uiService != null) {
            uiService.removeUiTypeCallback(uiTypeChangedCallBack);
        }
    }
}
