package com.huawei.camera2.function.focus.ui;

import android.graphics.Point;
import android.view.View;

import com.huawei.camera2.function.focus.TouchEventLimit;
import com.huawei.camera2.function.focus.operation.ManualOperation;

/**
 * A focus, metering or exposure indicator drawn on the preview: the operators show, hide, keep
 * and reset it, and it reports the touches it handles through its manual operation.
 */
public interface Indicator extends View.OnTouchListener {
    /**
     * Shows the indicator at a point.
     *
     * @param point the point on the preview
     * @param animate whether the indicator appears with an animation
     * @param stretch whether the indicator is drawn in its stretched (locked) form
     */
    void show(Point point, boolean animate, boolean stretch);

    /**
     * Hides the indicator at once while it stays attached to the preview.
     */
    void hideOn();

    /**
     * Hides the indicator after a result.
     *
     * @param isLocked whether the result was a success (locked)
     * @param delay whether hiding waits for the result to be seen
     */
    void hide(boolean isLocked, boolean delay);

    /**
     * Hides the indicator.
     */
    void hide();

    /**
     * Keeps the indicator shown until it is reset.
     */
    void keep();

    /**
     * Sets the manual operation that the indicator drives on touch.
     *
     * @param operation the operation, null for none
     */
    void setOperation(ManualOperation operation);

    /**
     * Resets the indicator after a delay.
     *
     * @param delay the delay in milliseconds
     */
    void reset(long delay);

    /**
     * Shows the result of a focus or metering at a point.
     *
     * @param position the point on the preview
     * @param isLocked whether the result was a success (locked)
     */
    void showResultAt(Point position, boolean isLocked);

    /**
     * Sets whether the indicator takes touches.
     *
     * @param enable true to take touches
     */
    void setTouchable(boolean enable);

    /**
     * Sets the limit that decides which touch events the indicator takes.
     *
     * @param limit the touch event limit
     */
    void setTouchEventLimit(TouchEventLimit limit);

    /**
     * Sets whether the assist indicator stays shown.
     *
     * @param isAssistPersist true to keep the assist indicator shown
     */
    void setAssistPersist(boolean isAssistPersist);
}
