/*
 * Turns a segment's ZOOM, PANNING or ROTATE operation into story-move parameters on the preview
 * flow, then calls capture on it. storyMoveMode is written as 1 for zoom, 2 for panning, 3 for
 * rotate, and 0 when the segment has no operation or params. Zoom and panning add a
 * storyCameraMove array of start and end rectangles plus a duration, and rotate adds a
 * storyCameraRotate pair. resetMovement applies the starting state with zero duration, and
 * startMovement runs the timed movement. Rectangles come from the sensor size and default field of
 * view for the current resolution, and orientation remaps the pan ratios. init must run first,
 * because mode is dereferenced.
 */
package app.gimbal;

import app.camera.halffold.LogUtil;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.shared.story.executor.MovementExecutor;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import app.belmetra.CameraSizeUtil;
import app.ui.CaptureMetadataKeys;

/**
 * Applies zoom, pan and rotate segment movements to the preview.
 */
public final class PreviewMovementExecutor implements MovementExecutor {
    private static final String TAG = "c";

    private Mode mode;

    /**
     * Stays 0 until setOrientation is called, so panning uses the 0 case (x mirrored) by default.
     */
    private int orientation;

    /**
     * Width then height. It is passed to CameraSizeUtil for every size lookup and overwritten in
     * place by setResolution.
     */
    private int[] resolution = {1920, 1080};

    private SilentCameraCharacteristics characteristics;

    /**
     * Package-private. GimbalMovementExecutor calls it directly with 1.0, 1.0 and 0 to reset the
     * preview zoom.
     */
    final void zoom(float start, float end, long duration) {
        int[] zoomRatioArray = CameraSizeUtil.getDefaultFov(this.characteristics, this.resolution);
        int[] sensorSize = CameraSizeUtil.getSensorSize(this.characteristics, this.resolution);
        if (sensorSize.length == 0 || zoomRatioArray.length == 0) {
            Log.error(TAG, "cmdZoom, length of defaultFov and sensorSize, " + zoomRatioArray.length + " and " + sensorSize.length);
            return;
        }

        int left = zoomRatioArray[0];
        int top = zoomRatioArray[1];
        int right = zoomRatioArray[2];
        int bottom = zoomRatioArray[3];
        int width = right - left;
        int height = bottom - top;
        int widthSensor = sensorSize[0];
        int heightSensor = sensorSize[1];
        // Centres the default field of view on the sensor, using only the FOV's width and height.
        // A 4000x3000 sensor with a 3000x2250 FOV gives (500, 375, 3500, 2625).
        Rect zoomRectFullFov = new Rect(
                (int)((float)(widthSensor - width) * 0.5f),
                (int)((float)(heightSensor - height) * 0.5f),
                (int)((float)(widthSensor + width) * 0.5f),
                (int)((float)(heightSensor + height) * 0.5f)
        );

        // Both rectangles come from the same centred rectangle with the ratio passed as all three
        // factors. Equal start and end ratios therefore give identical rectangles and a still
        // zoom.
        Rect startRect = CameraUtil.getCenterZoomRect(zoomRectFullFov, start, start, start);
        Rect endRect = CameraUtil.getCenterZoomRect(zoomRectFullFov, end, end, end);
        LogUtil.appendLong(new StringBuilder("cmdZoom ").append(startRect).append("=>").append(endRect).append(" "), duration, TAG);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.storyMoveMode, (byte) 1);
        // Nine values: start left, top, width and height, then the same four for the end
        // rectangle, then the duration truncated to int.
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.storyCameraMove, new int[]{
                startRect.left,
                startRect.top,
                startRect.width(),
                startRect.height(),
                endRect.left,
                endRect.top,
                endRect.width(),
                endRect.height(),
                (int) duration
        });
        mode.getPreviewFlow().capture(null);
    }

    private void rotate(int angle, long duration) {
        Log.debug(TAG, "cmdRotate " + angle + "," + duration);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.storyMoveMode, (byte) 3);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.storyCameraRotate, new int[]{angle, (int)duration});
        mode.getPreviewFlow().capture(null);
    }

    private void executeMovement(@NonNull Segment segment, boolean initState) {
        Segment.Operation operation = null;
        double[] movementParams = null;

        Segment.OperationConfig operationConfig = segment.getOperationConfig();
        if (operationConfig != null) {
            operation = operationConfig.getOperation();
            movementParams = operationConfig.getParams();
        }
        // Missing operation or params writes move mode 0 and pushes it to the preview before
        // returning.
        if (operation == null || movementParams == null) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.storyMoveMode, (byte) 0);
            mode.getPreviewFlow().capture(null);
            Log.warn(TAG, "startSegmentMovement, No movement.");
            return;
        }
        // The segment timestamp serves as the movement duration for every operation.
        long duration = segment.getTimestamp();
        switch (operation) {
            case ZOOM:
                // With too few params the movement is skipped and nothing is written to the
                // preview.
                if (movementParams.length < 2) {
                    break;
                }
                // Reset holds params[0] for 0 ms. Start zooms from params[0] to params[1] over the
                // segment duration.
                if (initState) {
                    zoom((float)movementParams[0], (float)movementParams[0], 0L);
                } else {
                    zoom((float)movementParams[0], (float)movementParams[1], duration);
                }
                break;
            case PANNING:
                if (movementParams.length < 4) {
                    break;
                }
                double cx1;
                double cy1;
                double cx2;
                double cy2;
                if (initState) {
                    // Reset sits still at the midpoint of the two points, truncated to a whole
                    // percent. For example, params {25, 40, 80, 60} give cx 52 and cy 50, so both
                    // start and end ratios are 0.52 and 0.5.
                    int cx = (int)(0.5 * (movementParams[0] + movementParams[2]));
                    int cy = (int)(0.5 * (movementParams[1] + movementParams[3]));
                    duration = 0L;
                    cx1 = (double)cx / 100.0;
                    cy1 = (double)cy / 100.0;
                    cx2 = cx1;
                    cy2 = cy1;
                } else {
                    // Params are percentages, so 0 to 100 maps to 0.0 to 1.0.
                    cx1 = movementParams[0] / 100.0;
                    cy1 = movementParams[1] / 100.0;
                    cx2 = movementParams[2] / 100.0;
                    cy2 = movementParams[3] / 100.0;
                }

                // Mirror and swap the pan ratios according to the orientation
                switch (orientation) {
                    // Mirrors both axes, then swaps them. For example, cx1 0.2 and cy1 0.7 become
                    // 0.3 and 0.8.
                    case 90:
                        cx1 = 1.0 - cx1;
                        cx2 = 1.0 - cx2;
                        cy1 = 1.0 - cy1;
                        cy2 = 1.0 - cy2;
                        double cxTmp = cx1;
                        cx1 = cy1;
                        cy1 = cxTmp;
                        cxTmp = cx2;
                        cx2 = cy2;
                        cy2 = cxTmp;
                        break;
                    case 180:
                        cy1 = 1.0 - cy1;
                        cy2 = 1.0 - cy2;
                        break;
                    case 0:
                        cx1 = 1.0 - cx1;
                        cx2 = 1.0 - cx2;
                        break;
                    // Any other orientation, such as 270, swaps the axes without mirroring.
                    default:
                        double swapTmp = cx1;
                        cx1 = cy1;
                        cy1 = swapTmp;
                        swapTmp = cx2;
                        cx2 = cy2;
                        cy2 = swapTmp;
                        break;
                }

                int[] sensorSize = CameraSizeUtil.getSensorSize(this.characteristics, this.resolution);
                int[] defaultFov = CameraSizeUtil.getDefaultFov(this.characteristics, this.resolution);
                if (sensorSize.length == 0 || defaultFov.length == 0) {
                    Log.error(TAG, "setMovementRect, length of defaultFov and sensorSize, " + defaultFov.length + " and " + sensorSize.length);
                    // Returns without writing any parameter or calling capture.
                    return;
                }
                int widthSensor = sensorSize[0];
                int heightSensor = sensorSize[1];
                Rect zoomRectFullFov = new Rect();
                // Go by the arithmetic, not the names. left is the default FOV width divided by
                // 0.7, and top is the matching height at the sensor's aspect ratio. right and
                // bottom are the margins that centre that area. A 4000x3000 sensor with a
                // 2100-wide FOV gives left 3000, top 2250 and the rectangle (500, 375, 3500,
                // 2625).
                int left = (int)((float)(defaultFov[2] - defaultFov[0]) / 0.7f);
                if (widthSensor > left) {
                    int top = heightSensor * left / widthSensor;
                    int right = (int)((float)(widthSensor - left) * 0.5f);
                    int bottom = (int)((float)(heightSensor - top) * 0.5f);
                    zoomRectFullFov.set(right, bottom, widthSensor - right, heightSensor - bottom);
                } else {
                    // When the widened area is not narrower than the sensor, the whole sensor
                    // becomes the panning area.
                    zoomRectFullFov.set(0, 0, widthSensor, heightSensor);
                }
                int width = (int)((float)(defaultFov[2] - defaultFov[0]) / 1.0f);
                int height = (int)((float)(defaultFov[3] - defaultFov[1]) / 1.0f);
                // A window the size of the default FOV, placed in the top-left corner of the
                // panning area. endRect is the same window in the bottom-right corner.
                Rect startRect = new Rect(
                        zoomRectFullFov.left,
                        zoomRectFullFov.top,
                        zoomRectFullFov.left + width,
                        zoomRectFullFov.top + height
                );
                Rect endRect = new Rect(
                        zoomRectFullFov.right - width,
                        zoomRectFullFov.bottom - height,
                        zoomRectFullFov.right,
                        zoomRectFullFov.bottom
                );
                // The horizontal offset follows the y ratio, the vertical offset the x ratio
                Rect panStart = new Rect();
                // Each edge is interpolated between startRect and endRect. The fresh Rect starts
                // at zero, so += acts as assignment. For example, startRect left 500, endRect left
                // 1400 and cy1 0.5 give left 950.
                panStart.left += (int)((float)startRect.left + cy1 * (float)(endRect.left - startRect.left));
                panStart.right += (int)((float)startRect.right + cy1 * (float)(endRect.right - startRect.right));
                panStart.top += (int)((float)startRect.top + cx1 * (float)(endRect.top - startRect.top));
                panStart.bottom += (int)((float)startRect.bottom + cx1 * (float)(endRect.bottom - startRect.bottom));
                Rect panEnd = new Rect();
                panEnd.left += (int)((float)startRect.left + cy2 * (float)(endRect.left - startRect.left));
                panEnd.right += (int)((float)startRect.right + cy2 * (float)(endRect.right - startRect.right));
                panEnd.top += (int)((float)startRect.top + cx2 * (float)(endRect.top - startRect.top));
                panEnd.bottom += (int)((float)startRect.bottom + cx2 * (float)(endRect.bottom - startRect.bottom));
                LogUtil.appendLong(new StringBuilder("cmdPanning ").append(panStart).append("=>").append(panEnd).append(" "), duration, TAG);
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.storyMoveMode, (byte) 2);
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.storyCameraMove, new int[]{
                        panStart.left,
                        panStart.top,
                        panStart.width(),
                        panStart.height(),
                        panEnd.left,
                        panEnd.top,
                        panEnd.width(),
                        panEnd.height(),
                        (int)duration
                });
                mode.getPreviewFlow().capture(null);
                break;
            case ROTATE:
                // ROTATE needs only one param. Reset always returns to angle 0 immediately,
                // ignoring that param.
                if (movementParams.length < 1) {
                    break;
                }
                if (initState) {
                    rotate(0, 0L);
                } else {
                    rotate((int)movementParams[0], duration);
                }
                break;
            default:
                Log.warn(TAG, "Unknown movement, ignored.");
                break;
        }
    }

    @Override
    public void init(Mode mode, SilentCameraCharacteristics characteristics) {
        this.mode = mode;
        this.characteristics = characteristics;
    }

    @Override
    public void resetMovement(@NonNull Segment segment) {
        Log.debug(TAG, "resetMovement " + segment.getIndex());
        executeMovement(segment, true);
    }

    @Override
    public void setOrientation(int degree) {
        this.orientation = degree;
    }

    @Override
    public void setResolution(String resolutionString) {
        // Expects width and height joined by a lowercase x, so "3840x2160" gives {3840, 2160}. Any
        // other part count logs and keeps the previous resolution.
        String[] parts = resolutionString.split("x");
        if (parts.length != 2) {
            Log.error(TAG, "setResolution, resolutionString, " + resolutionString);
            return;
        }

        for (int i = 0; i < parts.length; i++) {
            resolution[i] = SecurityUtil.parseInt(parts[i]);
        }
    }

    @Override
    public void startMovement(@NonNull Segment segment) {
        Log.debug(TAG, "startMovement " + segment.getIndex());
        executeMovement(segment, false);
    }
}
