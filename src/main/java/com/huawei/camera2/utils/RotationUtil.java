package com.huawei.camera2.utils;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;

/**
 * Orientation helpers: the current orientation event of the bus, the orientation kept for a frozen (story)
 * recording, the sensor orientation of a UI orientation, and rotating YUV frames.
 */
public final class RotationUtil {
    private static final String TAG = "RotationUtil";

    private static final int DEGREES_90 = 90;

    private static final int DEGREES_180 = 180;

    private static final int DEGREES_270 = 270;

    private static final int DEGREES_360 = 360;

    private static final String PERSIST_TYPE = "persist_never_restore";

    private static final String KEY_FREEZED_ORIENTATION = "last_freezed_orientation";

    private static final String KEY_FREEZED_UI_TYPE = "last_freezed_uitype";

    private RotationUtil() {
    }

    /**
     * Returns the current orientation event of the bus; an event of the default orientation when none was posted.
     *
     * @param bus the bus
     * @return the event, never null
     */
    public static GlobalChangeEvent.OrientationChanged getStickerOrientationEvent(Bus bus) {
        GlobalChangeEvent.OrientationChanged event = bus == null ? null
                : bus.getStickyEvent(GlobalChangeEvent.OrientationChanged.class);
        if (event == null) {
            // With no bus, or before any orientation event is posted, a new event is built, so
            // callers never get null.
            return new GlobalChangeEvent.OrientationChanged(getDefaultOrientation(null), false);
        }
        return event;
    }

    /**
     * Returns the UI orientation of a device held in its natural orientation.
     *
     * @param uiType the UI type
     * @return the orientation in degrees
     */
    public static int getDefaultOrientation(UiType uiType) {
        // uiType is not used, so every UI type gets the result for rotation 0.
        return LandscapeUtil.getUiRotateDegreeToPost(0);
    }

    /**
     * Returns the orientation kept when a recording was frozen in a UI type; the default orientation when it was
     * kept for another UI type or not at all.
     *
     * @param uiType the UI type
     * @return the orientation in degrees
     */
    public static int getPersistOrientation(UiType uiType) {
        String orientation = PreferencesUtil.readString(PERSIST_TYPE, KEY_FREEZED_ORIENTATION, null);
        String keptUiType = PreferencesUtil.readString(PERSIST_TYPE, KEY_FREEZED_UI_TYPE, null);
        // The UI type is kept as the text of its ordinal, such as "2". Reordering UiType would
        // make stored values match a different type.
        if (orientation == null || uiType == null || !String.valueOf(uiType.ordinal()).equals(keptUiType)) {
            return getDefaultOrientation(uiType);
        }
        return SecurityUtil.parseInt(orientation);
    }

    /**
     * Returns the sensor (G-sensor) orientation of a UI orientation: the UI's own rotation taken away.
     *
     * @param uiType the UI type
     * @param orientation the UI orientation in degrees
     * @return the sensor orientation in degrees
     */
    public static int getSensorOrientation(UiType uiType, int orientation) {
        // uiType is not used; only the orientation is converted.
        return LandscapeUtil.getGsensorOrientation(orientation);
    }

    /**
     * Rotates an NV21 frame clockwise.
     *
     * @param data the frame
     * @param width the frame width
     * @param height the frame height
     * @param degrees 0, 90, 180 or 270
     * @return the rotated frame (the frame itself for 0)
     */
    public static byte[] rotateYuv(byte[] data, int width, int height, int degrees) {
        // Brings any angle into 0..359, so -90 becomes 270 and 450 becomes 90.
        int rotation = ((degrees % DEGREES_360) + DEGREES_360) % DEGREES_360;
        // A frame shorter than width * height * 3 / 2 bytes is returned unchanged. For example,
        // 4x2 needs 12 bytes: 8 of Y and 4 of interleaved VU.
        if (data == null || rotation == 0 || data.length < width * height * 3 / 2) {
            return data;
        }
        byte[] output = new byte[data.length];
        int frameSize = width * height;
        boolean isSwapped = rotation == DEGREES_90 || rotation == DEGREES_270;
        // For 90 and 270 the output rows are the input height wide.
        int outWidth = isSwapped ? height : width;
        // Y plane: each byte is moved to its rotated position.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] target = rotatePoint(x, y, width, height, rotation);
                output[target[1] * outWidth + target[0]] = data[y * width + x];
            }
        }
        // The chroma plane holds one interleaved VU pair for each 2x2 block, so it is walked at
        // half size. An odd last row or column is left out.
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int[] target = rotatePoint(x, y, width / 2, height / 2, rotation);
                int source = frameSize + y * width + x * 2;
                // Pairs are 2 bytes wide, so the rotated x is doubled. The row stride stays
                // outWidth bytes because half as many pairs fit in each row.
                int dest = frameSize + target[1] * outWidth + target[0] * 2;
                // Both bytes of a pair move together so V and U stay in order.
                output[dest] = data[source];
                output[dest + 1] = data[source + 1];
            }
        }
        return output;
    }

    /**
     * Maps (x, y) in a width x height grid to its place after clockwise rotation. The default
     * branch is 270. For example, at 90 in a 4x2 grid, (0, 0) goes to (1, 0), the top right of the
     * 2-wide output.
     */
    private static int[] rotatePoint(int x, int y, int width, int height, int rotation) {
        switch (rotation) {
            case DEGREES_90:
                return new int[] {height - 1 - y, x};
            case DEGREES_180:
                return new int[] {width - 1 - x, height - 1 - y};
            default:
                return new int[] {y, width - 1 - x};
        }
    }
}
