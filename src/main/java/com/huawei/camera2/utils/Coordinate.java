package com.huawei.camera2.utils;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * The interface provides ability to transform the point between driver, preview and screen coordinates.
 *
 */
public interface Coordinate {
    /**
     * Registers a state listener.
     *
     * @param changeListener The listener
     */
    void addStateListener(StateChangeListener changeListener);

    /**
     * Unregisters a state listener.
     *
     * @param changeListener The listener
     */
    void removeStateListener(StateChangeListener changeListener);

    /**
     * Called when the display rotation changes.
     *
     * @param rotation The new display rotation
     */
    void onDisplayRotationChanged(int rotation);

    /**
     * Listener for coordinate state events.
     */
    interface StateChangeListener {
        /**
         * Called when driver/ui matrix is changed.
         *
         * If you want to interested in matrix changing, you can override it.
         */
        void onDriverUiMatrixChanged();

        /**
         * Called when driver/ui matrix is initialized.
         */
        void onInitialized();
    }

    /**
     * Transform a Rect from driver to ui coordinates(Driver Rect -> Ui Rect).
     *
     * @param rect The Rect which located in driver coordinates
     * @return The Rect which located in ui coordinates
     */
    Rect driverToUi(Rect rect);

    /**
     * Transform a Rect from ui to driver coordinates(Ui Rect -> Driver Rect).
     *
     * @param rect The Rect which located in ui coordinates
     * @return The Rect which located in driver coordinates
     */
    Rect uiToDriver(Rect rect);

    /**
     * Transform a point from driver to ui coordinates(Driver Point -> Ui Point).
     *
     * @param point The int-array which stands for the point
     */
    void driverToUi(int[] point);

    /**
     * Transform a point between picture and preview coordinates(Picture Point -> Preview Point).
     *
     * @param point The picture coordinate point
     * @return The mapping preview point
     */
    Point pictureToPreview(Point point);

    /**
     * Transform a point between picture and screen coordinates(Picture Point -> Screen Point).
     *
     * @param point The picture coordinate point
     * @return The mapping screen point
     */
    Point pictureToScreen(Point point);

    /**
     * Checks whether DriverUi matrix is valid or not.
     *
     * @return True if matrix is valid
     */
    boolean isInitialized();
}
