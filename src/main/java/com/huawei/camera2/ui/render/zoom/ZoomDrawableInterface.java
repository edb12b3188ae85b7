/*
 * Declares what a zoom bar drawable must provide: drawing on a Canvas, fade steps, touch down,
 * move and up handling (one form takes only coordinates, the other also takes the pointer count),
 * checks for a down event outside its area, size changes, and setting paint color, zoom value or
 * slide offset.
 */
package com.huawei.camera2.ui.render.zoom;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uiservice.UiType;

public interface ZoomDrawableInterface {
    void draw(@NonNull Canvas canvas);
    void fadeInOut(float delta);
    void init(boolean isFromEnable);
    boolean isDownEventOutsideArea(float x, float y, LinearLayout layout2Array, UiType type);
    boolean isDownEventOutsideAreaOld(float x, float y);
    boolean newOnActionDown(float x, float y, int pointerCount);
    boolean newOnActionMove(float x, float y, int pointerCount);
    boolean newOnActionUp(float x, float y, int pointerCount);
    boolean onActionDown(float x, float y);
    boolean onActionMove(float x, float y);
    boolean onActionUp(float x, float y);
    void onSizeChanged();
    boolean setCurrentValue(float currentValue);
    void setPaintColor(int paintColor);
    void slideBy(float offset);
    void updateZoomValue(float updateZoomValue);
}
