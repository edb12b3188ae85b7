package com.huawei.camera2.function.melbelor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.UiTypeDispatcher;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;

/**
 * MelbeLorRenderer provide level line information.
 *
 */
public abstract class MelbeLorRenderer {
    protected static final int defaultLineWidth = UiUtil.COMMON_ACTIVABLE_LINE_WIDTH;
    /**
     * Both widths are the same value, so the width change in setElapsed does nothing visible until
     * one of them changes.
     */
    protected static final int activeLineWidth = MelbeLorRenderer.defaultLineWidth;

    protected Paint shadowPaint;
    protected Paint linePaint;
    protected Paint tickPaint;
    protected int tickLength;
    protected int markerSize;
    protected int currentLineWidth;
    protected int centerOffset;

    /**
     * One dispatcher per renderer, so register and unregister work on the same listener object.
     */
    private final UiTypeDispatcher uiTypeCallback = new UiTypeDispatcher(this, 2);

    public abstract void drawLevel(@NonNull Canvas canvas, float angle, int width, int height);

    /**
     * Applies the style according to current UI type.
     *
     * @param renderer provide level line information.
     * @param uiType the current UI type
     */
    public static void applyUiType(MelbeLorRenderer renderer, UiType uiType) {
        int markerId;
        // Picks the level marker size by UI type; any type not listed here gets the default
        // dimension.
        if (uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD) {
            markerId = 2131165910;
        } else if (uiType == UiType.LAND_PAD) {
            markerId = 2131165909;
        } else {
            markerId = 2131165908;
        }
        renderer.markerSize = AppUtil.getDimensionPixelSize(markerId);
    }

    /**
     * Registers the UI type change listener.
     *
     * @param context A Context object
     */
    public final void registerUiCallback(@NonNull Context context) {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        // Without a UI service nothing is registered, so UI type changes do not reach this
        // renderer.
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeCallback);
        }
    }

    /**
     * Unregisters the UI type change listener.
     *
     * @param context A Context object
     */
    public void unregisterUiCallback(@NonNull Context context) {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
    }
}
