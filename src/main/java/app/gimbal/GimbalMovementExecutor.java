/*
 * Drives a gimbal and its own PreviewMovementExecutor from story segments: resetMovement sets up a
 * segment's starting state and startMovement runs its motion. For a ZOOM segment the preview
 * executor performs the zoom, and the gimbal only moves to a fixed position on reset. For any
 * other segment the preview is snapped back to a 1.0 zoom and the gimbal follows the positions in
 * the segment's gimbal config. init and setOrientation are forwarded to the preview executor,
 * whose init must run before any movement.
 */
package app.gimbal;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.gimbal.GimbalAngle;
import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.gimbal.GimbalPathPosition;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.shared.story.executor.MovementExecutor;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class GimbalMovementExecutor implements MovementExecutor {
    private static final String TAG = "b";

    private GimbalCommandInterface gimbal;

    /**
     * Created in the constructor; every preview-side call goes through it.
     */
    private PreviewMovementExecutor movementExecutor;

    public GimbalMovementExecutor(GimbalCommandInterface gimbal) {
        this.gimbal = gimbal;
        this.movementExecutor = new PreviewMovementExecutor();
    }

    @SuppressFBWarnings("BX_UNBOXING_IMMEDIATELY_REBOXED")
    private void executeSegment(Segment segment, boolean initState) {
        // A null operation config takes the gimbal branch, the same as a non-ZOOM operation.
        Segment.OperationConfig operationConfig = segment.getOperationConfig();
        if (operationConfig != null && Segment.Operation.ZOOM.equals(operationConfig.getOperation())) {
            if (initState) {
                movementExecutor.resetMovement(segment);
                // A fixed six-value position in the layout moveToPosition reads. ZOOM segments use
                // it in place of any start position from the script.
                double[] gimbalPathPosition = {0, 0.2f, 0, 0, 0, 1};
                moveToPosition(gimbalPathPosition);
            } else {
                movementExecutor.startMovement(segment);
            }
        } else {
            if (initState) {
                // Ratio 1.0 with zero duration resets the preview zoom before the gimbal moves.
                movementExecutor.zoom(1.0f, 1.0f, 0L);

                double[] gimbalStartArray = segment.getGimbalConfig().getStartPos();
                if (gimbalStartArray != null) {
                    Log.warn(TAG, "startSegmentMovement gimbalStart=" + Arrays.toString(gimbalStartArray));
                    moveToPosition(gimbalStartArray);
                } else {
                    Log.warn(TAG, "There is no gimbal start position in the script");
                }
            } else {
                List<List> gimbalMoveArray = segment.getGimbalConfig().getGimbalMove();
                if (gimbalMoveArray != null) {
                    List<GimbalPathPosition> pathPositions = new ArrayList<>();
                    // Each entry needs at least six elements, all of them Double, or get or the
                    // cast throws. Elements 0 and 1 and the angle built from elements 2 to 4 form
                    // the position.
                    for (List gimbalMoveElement : gimbalMoveArray) {
                        GimbalAngle angle = new GimbalAngle(
                                (Double)gimbalMoveElement.get(2),
                                (Double)gimbalMoveElement.get(3),
                                (Double)gimbalMoveElement.get(4));
                        // Element 5 is unboxed and then truncated, so 1500.9 becomes 1500. The
                        // FindBugs suppression on executeSegment covers this unbox-and-rebox.
                        GimbalPathPosition gimbalPathPosition = new GimbalPathPosition(
                                (Double)gimbalMoveElement.get(0),
                                (Double)gimbalMoveElement.get(1),
                                angle,
                                (int)(double)(Double)gimbalMoveElement.get(5));
                        pathPositions.add(gimbalPathPosition);
                    }
                    Log.warn(TAG, "startSegmentMovement gimbalPathPositions=" + pathPositions);
                    // A multi-point path passes true here, while single positions from
                    // moveToPosition pass false.
                    gimbal.startStory(pathPositions, 2, true);
                } else {
                    Log.warn(TAG, "There is no gimbal move in the script");
                }
            }
        }
    }

    /**
     * Needs at least six values. Index 5 is truncated to an int, so 1.0 becomes 1.
     */
    private void moveToPosition(double[] arrayPosition) {
        GimbalAngle angle = new GimbalAngle(arrayPosition[2], arrayPosition[3], arrayPosition[4]);
        GimbalPathPosition gimbalAnglePosition = new GimbalPathPosition(
                arrayPosition[0],
                arrayPosition[1],
                angle,
                (int)arrayPosition[5]);
        List<GimbalPathPosition> pathPositions20 = Collections.singletonList(gimbalAnglePosition);
        gimbal.startStory(pathPositions20, 2, false);
    }

    @Override
    public void init(Mode mode, SilentCameraCharacteristics characteristics) {
        movementExecutor.init(mode, characteristics);
    }

    @Override
    public void resetMovement(Segment segment) {
        executeSegment(segment, true);
    }

    @Override
    public void setOrientation(int degree) {
        movementExecutor.setOrientation(degree);
    }

    @Override
    public void setResolution(String resolution) {
        return;
    }

    @Override
    public void startMovement(Segment segment) {
        executeSegment(segment, false);
    }

    /**
     * Not part of MovementExecutor, so callers need this concrete type. A null segment is ignored,
     * and a missing before-shoot position only logs.
     */
    public void setToBeforeShootPosition(Segment segment) {
        if (segment == null) {
            return;
        }
        double[] gimbalBeforeShootPosition = segment.getGimbalConfig().getBeforeShootPos();
        if (gimbalBeforeShootPosition != null) {
            Log.warn(TAG, "setToBeforeShootPosition " + Arrays.toString(gimbalBeforeShootPosition));
            moveToPosition(gimbalBeforeShootPosition);
        } else {
            Log.warn(TAG, "There is no gimbal before shoot position in the script");
        }
    }
}
