/*
 * Turns a story segment's movement script into camera preview requests: a panning crop that moves
 * across the sensor, a zoom between two ratios, or a rotation, each over the segment's duration.
 * startMovement and resetMovement go through setMovement, which reads the segment's operation and
 * parameters and calls cmdPanning, cmdZoom or cmdRotate. A reset sends a duration-0 command that
 * jumps to a start state instead of animating. Each command sets HUAWEI_STORY_MOVEMENT_MODE and a
 * parameter array on the mode's preview flow, then calls capture(null). init must come first,
 * because every command reads the mode and panning and zoom also read the camera characteristics.
 */
package com.huawei.camera2.shared.story.executor;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;

/**
 * Hal movement executor. The default zoom ratio is 1.0
 */
public class HalMovementExecutor implements MovementExecutor {
    private static final String TAG = HalMovementExecutor.class.getSimpleName();

    /**
     * Indices into the PANNING parameters [startX, startY, endX, endY], each given on a 0 to 100
     * scale.
     */
    private static final int PANNING_START_X = 0;
    private static final int PANNING_START_Y = 1;
    private static final int PANNING_END_X = 2;
    private static final int PANNING_END_Y = 3;
    /**
     * Minimum parameter counts per operation. A shorter array makes setMovement skip the command
     * without sending any request.
     */
    private static final int ZOOM_PARAM_LENGTH = 2;
    private static final int PANNING_PARAM_LENGTH = 4;
    private static final int ROTATE_PARAM_LENGTH = 1;
    /**
     * Indices into the HUAWEI_DEFAULT_FOV array, read as left, top, right and bottom.
     */
    private static final int FOV_LEFT = 0;
    private static final int FOV_TOP = 1;
    private static final int FOV_RIGHT = 2;
    private static final int FOV_BOTTOM = 3;
    private static final int SENSOR_SIZE_LENGTH = 2;
    private static final int FOV_SIZE_LENGTH = 4;
    /**
     * Panning script values are divided by this to get ratios from 0 to 1.
     */
    private static final double PANNING_VALUE_MAX = 100.0;
    private static final float PANNING_DEFAULT_ZOOM_RATIO = 1.0f;
    /**
     * The default FOV width is divided by this to get the panning area, so 0.7 makes that area
     * about 1.43 times wider.
     */
    private static final float PANNING_LIMITED_MAX_FOV_RATIO = 0.7f;

    private Mode mode;
    private SilentCameraCharacteristics characteristics;
    /**
     * Read only by cmdPanning. It stays 0 until setOrientation is called, so the orientation-0
     * mapping applies by default.
     */
    private int orientation;
    private String resolution;

    @Override
    public void init(Mode mode, SilentCameraCharacteristics characteristics) {
        this.mode = mode;
        this.characteristics = characteristics;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Keeps the template's resolution text for the movements that follow.
     *
     * @param resolution the resolution text of the current template
     */
    @Override
    public void setResolution(String resolution) {
        Log.debug(TAG, "setResolution " + resolution);
        this.resolution = resolution;
    }

    @Override
    public void startMovement(@NonNull Segment segment) {
        Log.debug(TAG, "startMovement " + segment.getOperationConfig());
        setMovement(segment, false);
    }

    @Override
    public void resetMovement(@NonNull Segment segment) {
        Log.debug(TAG, "resetMovement " + segment.getOperationConfig());
        setMovement(segment, true);
    }

    private void setMovement(@NonNull Segment segment, boolean isReset) {
        Segment.Operation operationMode = null;
        double[] operationParameter = null;

        Segment.OperationConfig algorithmScripts = segment.getOperationConfig();
        if (algorithmScripts != null) {
            operationMode = algorithmScripts.getOperation();
            operationParameter = algorithmScripts.getParams();
        }

        if (operationMode == null || operationParameter == null) {
            // no movement in the script: switch the movement mode off
            this.mode.getPreviewFlow().setParameter(
                CaptureRequestEx.HUAWEI_STORY_MOVEMENT_MODE,
                (byte) 0);
            // This branch runs for both start and reset. It still sends a capture, so the preview
            // flow receives the mode-0 request.
            this.mode.getPreviewFlow().capture(null);
            Log.warn(TAG, "startSegmentMovement, No movement.");
        } else {
            // The duration comes from the segment itself, not from the operation config.
            setMovement(operationMode, operationParameter, segment.getDuration(), isReset);
        }
    }

    /**
     * set Movement
     *
     * @param operation Movement must be not nullable
     * @param parameter operation depend on Movement must be not nullable
     * @param duration duration
     * @param isReset reset the movement
     */
    private void setMovement(@NonNull Segment.Operation operation, @NonNull double[] parameter, long duration,
        boolean isReset) {
        switch (operation) {
            case PANNING:
                if (parameter.length < PANNING_PARAM_LENGTH) {
                    break;
                }
                if (isReset) {
                    // Reset holds the panning at the middle of the path. The centre is truncated
                    // to int on the 0 to 100 scale before scaling. For example, start (20, 40) and
                    // end (70, 90) give (45, 65), then (0.45, 0.65) for both ends, with duration
                    // 0.
                    int centerX = (int) ((parameter[PANNING_START_X] + parameter[PANNING_END_X]) * 0.5);
                    int centerY = (int) ((parameter[PANNING_START_Y] + parameter[PANNING_END_Y]) * 0.5);
                    double centerXRatio = centerX / PANNING_VALUE_MAX;
                    double centerYRatio = centerY / PANNING_VALUE_MAX;
                    cmdPanning(centerXRatio, centerYRatio, centerXRatio, centerYRatio, 0);
                } else {
                    cmdPanning(
                        parameter[PANNING_START_X] / PANNING_VALUE_MAX,
                        parameter[PANNING_START_Y] / PANNING_VALUE_MAX,
                        parameter[PANNING_END_X] / PANNING_VALUE_MAX,
                        parameter[PANNING_END_Y] / PANNING_VALUE_MAX,
                        duration);
                }
                break;
            case ZOOM:
                if (parameter.length < ZOOM_PARAM_LENGTH) {
                    break;
                }
                if (isReset) {
                    // Reset jumps to the start ratio by using it as both ends with duration 0.
                    // Only a start animates from parameter[0] to parameter[1].
                    cmdZoom((float) parameter[0], (float) parameter[0], 0);
                } else {
                    cmdZoom((float) parameter[0], (float) parameter[1], duration);
                }
                break;
            case ROTATE:
                if (parameter.length < ROTATE_PARAM_LENGTH) {
                    break;
                }
                if (isReset) {
                    // Reset rotates back to angle 0 at once. A start truncates the script angle to
                    // int.
                    cmdRotate(0, 0);
                } else {
                    cmdRotate((int) parameter[0], duration);
                }
                break;
            default:
                Log.warn(TAG, "Unknown movement, ignored.");
                break;
        }
    }

    /**
     * cmd Panning From (startX, startY) to (endX, endY). The default zoom ratio
     * is 1.0; the coordinates are mapped according to the current orientation.
     *
     * @param startX The Start X ratio
     * @param startY The Start Y ratio
     * @param endX The End X ratio
     * @param endY The End Y ratio
     * @param duration The duration
     */
    private void cmdPanning(double startX, double startY, double endX, double endY, long duration) {
        double panningStartX = startX;
        double panningStartY = startY;
        double panningEndX = endX;
        double panningEndY = endY;
        // Maps the script's screen ratios into the sensor's frame for the current orientation. At
        // 0, (x, y) becomes (y, 1 − x), so start (0.2, 0.3) becomes (0.3, 0.8). At 90 both axes
        // are mirrored, and at 180 (x, y) becomes (1 − y, x). 270 or any other value keeps the
        // input.
        switch (this.orientation) {
            case 0:
                panningStartX = startY;
                panningStartY = 1f - startX;
                panningEndX = endY;
                panningEndY = 1f - endX;
                break;
            case 90:
                panningStartX = 1f - startX;
                panningStartY = 1f - startY;
                panningEndX = 1f - endX;
                panningEndY = 1f - endY;
                break;
            case 180:
                panningStartX = 1f - startY;
                panningStartY = startX;
                panningEndX = 1f - endY;
                panningEndY = endX;
                break;
            default:
                break;
        }
        setMovementRect(duration, panningStartX, panningStartY, panningEndX, panningEndY);
    }

    private void setMovementRect(long duration, double panningStartX, double panningStartY,
        double panningEndX, double panningEndY) {
        int[] sensorRect = this.characteristics.get(CameraCharacteristicsEx.HUAWEI_STORY_SENSOR_SIZE);
        int[] defaultFovRect = this.characteristics.get(CameraCharacteristicsEx.HUAWEI_DEFAULT_FOV);
        // Both characteristics are required. If either is missing or too short, the panning is
        // dropped after a warning and no request is sent.
        if (sensorRect == null || sensorRect.length < SENSOR_SIZE_LENGTH) {
            Log.warn(TAG, "cmdPanning failed, sensorSize is " + Arrays.toString(sensorRect));
            return;
        }
        if (defaultFovRect == null || defaultFovRect.length < FOV_SIZE_LENGTH) {
            Log.warn(TAG,
                "cmdPanning failed, defaultFov is " + Arrays.toString(defaultFovRect));
            return;
        }
        // The panning moves inside this limited area rather than across the full sensor.
        Rect limitedMaxFovRect = getLimitedMaxFov(defaultFovRect, sensorRect[0], sensorRect[1]);
        int initWidth = (int) (defaultFovRect[FOV_RIGHT] - defaultFovRect[FOV_LEFT]
            / PANNING_DEFAULT_ZOOM_RATIO);
        int initHeight = (int) (defaultFovRect[FOV_BOTTOM] - defaultFovRect[FOV_TOP]
            / PANNING_DEFAULT_ZOOM_RATIO);
        // maxInitRect sits at the top-left corner of the limited area and minInitRect at its
        // bottom-right corner, both with the same initial size.
        Rect maxInitRect = new Rect(limitedMaxFovRect.left, limitedMaxFovRect.top,
            limitedMaxFovRect.left + initWidth, limitedMaxFovRect.top + initHeight);
        Rect minInitRect = new Rect(limitedMaxFovRect.right - initWidth,
            limitedMaxFovRect.bottom - initHeight, limitedMaxFovRect.right,
            limitedMaxFovRect.bottom);
        // Interpolate between the top-left and the bottom-right placement of the initial rect
        Rect limitedMaxFovIsmScreenStartRect = new Rect();
        // new Rect() starts at all zeros, so each += acts as a plain assignment. A ratio of 0
        // gives maxInitRect's edge and 1 gives minInitRect's. For example, left edges 300 and 1500
        // with ratio 0.5 give 900.
        limitedMaxFovIsmScreenStartRect.left += (int) ((minInitRect.left
            - maxInitRect.left) * panningStartX + maxInitRect.left);
        limitedMaxFovIsmScreenStartRect.right += (int) ((minInitRect.right
            - maxInitRect.right) * panningStartX + maxInitRect.right);
        limitedMaxFovIsmScreenStartRect.top += (int) ((minInitRect.top
            - maxInitRect.top) * panningStartY + maxInitRect.top);
        limitedMaxFovIsmScreenStartRect.bottom += (int) ((minInitRect.bottom
            - maxInitRect.bottom) * panningStartY + maxInitRect.bottom);
        Rect limitedMaxFovIsmScreenEndRect = new Rect();
        limitedMaxFovIsmScreenEndRect.left += (int) ((minInitRect.left
            - maxInitRect.left) * panningEndX + maxInitRect.left);
        limitedMaxFovIsmScreenEndRect.right += (int) ((minInitRect.right
            - maxInitRect.right) * panningEndX + maxInitRect.right);
        limitedMaxFovIsmScreenEndRect.top += (int) ((minInitRect.top
            - maxInitRect.top) * panningEndY + maxInitRect.top);
        limitedMaxFovIsmScreenEndRect.bottom += (int) ((minInitRect.bottom
            - maxInitRect.bottom) * panningEndY + maxInitRect.bottom);
        Log.debug(TAG, "cmdPanning " + limitedMaxFovIsmScreenStartRect + "=>"
            + limitedMaxFovIsmScreenEndRect + " " + duration);
        // Mode byte 2 marks panning here; cmdZoom uses 1, cmdRotate 3, and an empty script 0.
        this.mode.getPreviewFlow().setParameter(
            CaptureRequestEx.HUAWEI_STORY_MOVEMENT_MODE,
            (byte) 2);
        // The array carries nine ints: the start rect's left, top, width and height, then the end
        // rect's, then the duration truncated to int.
        this.mode.getPreviewFlow().setParameter(
            CaptureRequestEx.HUAWEI_STORY_MOVEMENT_RECT,
            new int[]{
                // sensor ism start rect
                limitedMaxFovIsmScreenStartRect.left,
                limitedMaxFovIsmScreenStartRect.top,
                limitedMaxFovIsmScreenStartRect.width(),
                limitedMaxFovIsmScreenStartRect.height(),
                // sensor ism end rect
                limitedMaxFovIsmScreenEndRect.left,
                limitedMaxFovIsmScreenEndRect.top,
                limitedMaxFovIsmScreenEndRect.width(),
                limitedMaxFovIsmScreenEndRect.height(),
                // duration
                (int) duration});

        // capture
        this.mode.getPreviewFlow().capture(null);
    }

    /**
     * Returns the sensor area the panning may use: the default FOV width divided by
     * PANNING_LIMITED_MAX_FOV_RATIO, centered in the sensor with the sensor's aspect ratio,
     * or the whole sensor if that width does not fit.
     *
     * @param defaultFovRect defaultFovRect
     * @param sensorWidth sensorWidth
     * @param sensorHeight sensorHeight
     * @return Rect
     */
    private Rect getLimitedMaxFov(int[] defaultFovRect, int sensorWidth, int sensorHeight) {
        Rect limitedMaxFovRect = new Rect();
        int limitedFovRectWidth = (int) ((defaultFovRect[FOV_RIGHT] - defaultFovRect[FOV_LEFT])
            / PANNING_LIMITED_MAX_FOV_RATIO);

        // Example: a default FOV width of 2800 gives 4000. On a 4600 x 3450 sensor the height is
        // 3450 * 4000 / 4600 = 3000, with left 300 and top 225, so the rect is (300, 225, 4300,
        // 3225). The height is computed in integer arithmetic, so it is truncated.
        if (sensorWidth > limitedFovRectWidth) {
            int limitedFovRectHeight = sensorHeight * limitedFovRectWidth / sensorWidth;
            int left = (int) ((sensorWidth - limitedFovRectWidth) * 0.5f);
            int top = (int) ((sensorHeight - limitedFovRectHeight) * 0.5f);
            limitedMaxFovRect.set(left, top, sensorWidth - left, sensorHeight - top);
        } else {
            // When the widened area would reach the sensor width or more, the panning uses the
            // full sensor.
            limitedMaxFovRect.set(0, 0, sensorWidth, sensorHeight);
        }
        return limitedMaxFovRect;
    }

    /**
     * cmd zoom to zoomRatio within duration.
     *
     * @param zoomStart The start zoom ratio
     * @param zoomEnd The end zoom ratio
     * @param duration The duration
     */
    void cmdZoom(float zoomStart, float zoomEnd, final long duration) {

        // This method has package access, so GimbalMovementExecutor can reset zoom directly. As
        // with panning, the zoom is skipped with a warning when either characteristic is missing
        // or too short.
        int[] sensorRect = this.characteristics.get(CameraCharacteristicsEx.HUAWEI_STORY_SENSOR_SIZE);
        int[] defaultFovRect = this.characteristics.get(CameraCharacteristicsEx.HUAWEI_DEFAULT_FOV);
        if (sensorRect == null || sensorRect.length < SENSOR_SIZE_LENGTH) {
            Log.warn(TAG, "cmdZoom failed, sensorSize is " + Arrays.toString(sensorRect));
            return;
        }
        if (defaultFovRect == null || defaultFovRect.length < FOV_SIZE_LENGTH) {
            Log.warn(TAG, "cmdZoom failed, defaultFov is " + Arrays.toString(defaultFovRect));
            return;
        }
        int initWidth = defaultFovRect[FOV_RIGHT] - defaultFovRect[FOV_LEFT];
        int initHeight = defaultFovRect[FOV_BOTTOM] - defaultFovRect[FOV_TOP];

        // default FOV centered in the sensor
        int left = (int) ((sensorRect[0] - initWidth) * 0.5f);
        // Example: a 4000 x 3000 sensor with a 3000 x 2250 default FOV gives initRect (500, 375,
        // 3500, 2625).
        int top = (int) ((sensorRect[1] - initHeight) * 0.5f);
        int right = (int) ((sensorRect[0] + initWidth) * 0.5f);
        int bottom = (int) ((sensorRect[1] + initHeight) * 0.5f);
        Rect initRect = new Rect(left, top, right, bottom);

        // The start and end rects both come from the same centred initRect. Equal ratios, as on
        // reset, give the same rect twice.
        Rect zoomRectStart = CameraUtil.getCenterZoomRect(initRect, zoomStart, zoomStart, zoomStart);

        Rect zoomRectEnd = CameraUtil.getCenterZoomRect(initRect, zoomEnd, zoomEnd, zoomEnd);
        Log.debug(TAG, "cmdZoom " + zoomRectStart + "=>" + zoomRectEnd + " " + duration);

        this.mode.getPreviewFlow().setParameter(
            CaptureRequestEx.HUAWEI_STORY_MOVEMENT_MODE,
            (byte) 1);
        // Uses the same nine-int layout as panning, with the duration cast to int.
        this.mode.getPreviewFlow().setParameter(
            CaptureRequestEx.HUAWEI_STORY_MOVEMENT_RECT,
            new int[]{
                // setZoomRect
                zoomRectStart.left,
                zoomRectStart.top,
                zoomRectStart.width(),
                zoomRectStart.height(),
                zoomRectEnd.left,
                zoomRectEnd.top,
                zoomRectEnd.width(),
                zoomRectEnd.height(),
                (int) duration});
        // capture
        this.mode.getPreviewFlow().capture(null);
    }

    /**
     * cmd rotate by angle within duration.
     *
     * @param angle The rotation angle
     * @param duration The duration
     */
    private void cmdRotate(int angle, long duration) {

        Log.debug(TAG, "cmdRotate " + angle + "," + duration);

        // Rotation needs no sensor data. It sends mode 3 and a two-int array holding the angle and
        // the duration.
        this.mode.getPreviewFlow().setParameter(
            CaptureRequestEx.HUAWEI_STORY_MOVEMENT_MODE,
            (byte) 3);
        this.mode.getPreviewFlow().setParameter(
            CaptureRequestEx.HUAWEI_STORY_MOVEMENT_ROTATE,
            new int[]{angle, (int) duration});
        // capture
        this.mode.getPreviewFlow().capture(null);
    }
}
