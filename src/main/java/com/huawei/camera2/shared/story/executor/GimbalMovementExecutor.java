/*
 * Drives a story segment's camera movement through a gimbal. Zoom work goes to a
 * HalMovementExecutor that this class owns, and angle paths go to the GimbalCommandInterface.
 * startMovement and resetMovement both go through setMovement. A ZOOM segment is handled by the
 * HAL executor, and on reset the gimbal is also sent to a level position. Any other segment, on
 * reset, sets zoom back to 1.0 and moves the gimbal to the script's start position; on start it
 * plays the script's gimbal path. init, setOrientation and setResolution are only forwarded to the
 * HAL executor, which needs init before any zoom command.
 */
package com.huawei.camera2.shared.story.executor;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.gimbal.GimbalAngle;
import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.gimbal.GimbalPathPosition;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class is not only responsible for gimbal, but also delegates zoom and panning
 * related commands to HalMovementExecutor.
 */
public class GimbalMovementExecutor implements MovementExecutor {

    private static final String TAG = GimbalMovementExecutor.class.getSimpleName();
    /**
     * Each gimbal row is laid out as [offset, duration, pitch, roll, yaw, rotation mode], indices
     * 0 to 5. moveToPosition and the gimbalMove loop read all six values.
     */
    private static final int GIMBAL_YAW_INDEX = 4;
    private static final int GIMBAL_ROLL_INDEX = 3;
    private static final int GIMBAL_PITCH_INDEX = 2;
    private static final int DURATION_INDEX = 1;
    private static final int OFFSET_INDEX = 0;
    private static final int ROTATION_MODE_INDEX = 5;
    private static final float DEFAULT_ZOOM_VALUE = 1.0f;
    private static final float DEFAULT_BEFORE_SHOOT_DURATION = 0.2f;
    /**
     * Passed as the wait argument of every startStory call in this class.
     */
    private static final int WAIT_SECONEDS = 2;
    private GimbalCommandInterface gimbalCommand;
    private HalMovementExecutor halMovementExecutor;

    public GimbalMovementExecutor(GimbalCommandInterface gimbalCommand) {
        this.gimbalCommand = gimbalCommand;
        this.halMovementExecutor = new HalMovementExecutor();
    }

    private void setMovement(Segment segment, boolean isReset) {
        Segment.OperationConfig algorithmScripts = segment.getOperationConfig();
        if (algorithmScripts != null
                && Segment.Operation.ZOOM.equals(algorithmScripts.getOperation())) {
            if (isReset) {
                this.halMovementExecutor.resetMovement(segment);
                // Trace: offset 0, duration 0.2, pitch, roll and yaw all 0. The rotation-mode slot
                // holds DEFAULT_ZOOM_VALUE 1.0, which moveToPosition casts to mode 1.
                double[] toBeforeShootSet = {OFFSET_INDEX, DEFAULT_BEFORE_SHOOT_DURATION,
                        0, 0, 0, DEFAULT_ZOOM_VALUE};
                moveToPosition(toBeforeShootSet);
            } else {
                this.halMovementExecutor.startMovement(segment);
            }
            return;
        }

        // A non-zoom reset first jumps zoom back to ratio 1.0 with duration 0, so the segment
        // starts from the unzoomed view before the gimbal moves.
        if (isReset) {
            // Restore zoom value
            this.halMovementExecutor.cmdZoom(DEFAULT_ZOOM_VALUE, DEFAULT_ZOOM_VALUE, 0);
            double[] gimbalStartPosition = segment.getGimbalConfig().getStartPos();
            if (gimbalStartPosition != null) {
                Log.warn(TAG, "startSegmentMovement gimbalStart=" + Arrays.toString(gimbalStartPosition));
                moveToPosition(gimbalStartPosition);
            } else {
                Log.warn(TAG, "There is no gimbal start position in the script");
            }
        } else {
            List<List> gimbalMove = segment.getGimbalConfig().getGimbalMove();
            if (gimbalMove != null) {
                List<GimbalPathPosition> gimbalPathPositions = new ArrayList<>();
                // Each row needs at least six entries, otherwise List.get throws. The rows come
                // from a raw List, so a non-Double element fails with ClassCastException. The
                // rotation mode is truncated to int.
                for (List<Double> pathPosition: gimbalMove) {
                    gimbalPathPositions.add(new GimbalPathPosition(pathPosition.get(OFFSET_INDEX),
                            pathPosition.get(DURATION_INDEX),
                            new GimbalAngle(pathPosition.get(GIMBAL_PITCH_INDEX),
                                    pathPosition.get(GIMBAL_ROLL_INDEX),
                                    pathPosition.get(GIMBAL_YAW_INDEX)),
                            pathPosition.get(ROTATION_MODE_INDEX).intValue()));
                }
                Log.warn(TAG, "startSegmentMovement gimbalPathPositions=" + gimbalPathPositions);
                // The whole path goes out in one startStory call with the last argument true.
                // Single-position moves in moveToPosition pass false.
                this.gimbalCommand.startStory(gimbalPathPositions, WAIT_SECONEDS, true);
            } else {
                Log.warn(TAG, "There is no gimbal move in the script");
            }
        }
    }

    /**
     * Wraps one six-number row as a single-entry path. The array needs at least six elements,
     * otherwise indexing throws ArrayIndexOutOfBoundsException.
     */
    private void moveToPosition(double[] positionSet) {
        GimbalAngle gimbalAngle = new GimbalAngle(positionSet[GIMBAL_PITCH_INDEX],
                positionSet[GIMBAL_ROLL_INDEX], positionSet[GIMBAL_YAW_INDEX]);
        GimbalPathPosition gimbalPathPosition = new GimbalPathPosition(positionSet[OFFSET_INDEX],
                positionSet[DURATION_INDEX], gimbalAngle, (int) positionSet[ROTATION_MODE_INDEX]);
        this.gimbalCommand.startStory(Collections.singletonList(gimbalPathPosition), WAIT_SECONEDS, false);
    }

    @Override
    public void init(Mode mode, SilentCameraCharacteristics silentCameraCharacteristics) {
        this.halMovementExecutor.init(mode, silentCameraCharacteristics);
    }

    @Override
    public void setOrientation(int orientation) {
        this.halMovementExecutor.setOrientation(orientation);
    }

    /**
     * Passes the template's resolution text on to the HAL executor.
     *
     * @param resolution the resolution text of the current template
     */
    @Override
    public void setResolution(String resolution) {
        this.halMovementExecutor.setResolution(resolution);
    }

    @Override
    public void startMovement(Segment segment) {
        setMovement(segment, false);
    }

    @Override
    public void resetMovement(Segment segment) {
        setMovement(segment, true);
    }

    /**
     * Moves the gimbal to the before-shoot position of the segment's script, if there is one.
     *
     * @param segment segment to read the position from; nothing happens if null
     */
    public void setToBeforeShootPosition(Segment segment) {
        if (segment == null) {
            return;
        }
        double[] beforeShootPosition = segment.getGimbalConfig().getBeforeShootPos();
        if (beforeShootPosition != null) {
            Log.warn(TAG, "setToBeforeShootPosition " + Arrays.toString(beforeShootPosition));
            moveToPosition(beforeShootPosition);
        } else {
            Log.warn(TAG, "There is no gimbal before shoot position in the script");
        }
    }
}
