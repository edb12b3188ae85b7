package com.huawei.camera2.function.ixdezo.utils;

import com.huawei.camera2.api.platform.service.IxdeZoStatusService.SplitScreenStatus;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionSupport;
import com.huawei.camera2.utils.Log;

/**
 * This class for split screen coordinates conversions.
 */
public class SplitScreenCoorUtil {
    private static final String TAG = "SplitScreenCoorUtil";
    private static final int SQUARE_0 = 0;
    private static final int SQUARE_1 = 1;
    private static final int SQUARE_2 = 2;
    private static final int SQUARE_3 = 3;
    /**
     * Computed once at class load from the resolution support values, so later changes to them are
     * not picked up by the static table below.
     */
    private static final float SPLIT_POINT = setSplitPoint();
    /**
     * Four rectangle vertex's coordinate array, because two squares is used to split
     * the screen, so each square only need to store two vertex coordinates
     */
    private static final float[][] HALF_SQUARE_COORDS = {
            // upper part of screen, down to the split point
            {NormCoorUtil.AXIS_X_MAX, NormCoorUtil.AXIS_Y_MAX, NormCoorUtil.AXIS_X_MIN, NormCoorUtil.AXIS_Y_MAX,
                    NormCoorUtil.AXIS_X_MAX, SPLIT_POINT, NormCoorUtil.AXIS_X_MIN, SPLIT_POINT},
            // upper part of screen, down to the negated split point
            {NormCoorUtil.AXIS_X_MAX, NormCoorUtil.AXIS_Y_MAX, NormCoorUtil.AXIS_X_MIN, NormCoorUtil.AXIS_Y_MAX,
                    NormCoorUtil.AXIS_X_MAX, -SPLIT_POINT, NormCoorUtil.AXIS_X_MIN, -SPLIT_POINT},
            // lower part of screen, up to the split point
            {NormCoorUtil.AXIS_X_MAX, SPLIT_POINT, NormCoorUtil.AXIS_X_MIN, SPLIT_POINT,
                    NormCoorUtil.AXIS_X_MAX, NormCoorUtil.AXIS_Y_MIN, NormCoorUtil.AXIS_X_MIN, NormCoorUtil.AXIS_Y_MIN},
            // lower part of screen, up to the negated split point
            {NormCoorUtil.AXIS_X_MAX, -SPLIT_POINT, NormCoorUtil.AXIS_X_MIN, -SPLIT_POINT,
                    NormCoorUtil.AXIS_X_MAX, NormCoorUtil.AXIS_Y_MIN, NormCoorUtil.AXIS_X_MIN, NormCoorUtil.AXIS_Y_MIN}};

    private SplitScreenCoorUtil() {
    }

    /**
     * Get top surface vertex coordinate.
     *
     * @param modeName The dual video mode name
     * @param status   The status of the dual video mode
     * @return The array of vertex coordinates
     */
    public static float[] getTopSurfaceVertexCoor(String modeName, SplitScreenStatus status) {
        // Each result is a row of HALF_SQUARE_COORDS: four x,y pairs, top edge then split edge.
        int squareIdx;
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)) {
            // Any status other than NORMAL or SWAP falls back to the same square as NORMAL.
            if (!SplitScreenStatus.NORMAL.equals(status)) {
                if (SplitScreenStatus.SWAP.equals(status)) {
                    // getting square's vertex is from the down square
                    squareIdx = SQUARE_3;
                } else {
                    Log.pass();
                    squareIdx = SQUARE_0;
                }
            } else {
                squareIdx = SQUARE_0;
            }
        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(modeName)) {
            // Front-back mode uses the rows built on the negated split point, so its dividing line
            // sits at the mirror position of the back-back mode.
            if (SplitScreenStatus.NORMAL.equals(status)) {
                squareIdx = SQUARE_1;
            } else if (SplitScreenStatus.SWAP.equals(status)) {
                // getting square's vertex is from the down square
                squareIdx = SQUARE_2;
            } else {
                Log.pass();
                squareIdx = SQUARE_0;
            }
        } else {
            // Unrecognised mode names use the upper square down to the split point, matching the
            // back-back default.
            Log.pass();
            squareIdx = SQUARE_0;
        }
        Log.debug(TAG, "getTopSurfaceVertexCoor: " + modeName + "/"
                + status + ", squareIdx: " + squareIdx);
        // The shared static row is returned directly, so a caller writing into it changes the
        // coordinates for every later call.
        return HALF_SQUARE_COORDS[squareIdx];
    }

    /**
     * Get bottom surface vertex coordinate.
     *
     * @param modeName The dual video mode name
     * @param status   The status of the dual video mode
     * @return The array of vertex coordinates
     */
    public static float[] getBtmSurfaceVertexCoor(String modeName, SplitScreenStatus status) {
        int squareIdx;
        // Kept symmetric with getTopSurfaceVertexCoor: in each mode and status the two results
        // cover complementary parts of the screen.
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)) {
            if (!SplitScreenStatus.NORMAL.equals(status)) {
                if (SplitScreenStatus.SWAP.equals(status)) {
                    // getting square's vertex is from the top square
                    squareIdx = SQUARE_1;
                } else {
                    Log.pass();
                    squareIdx = SQUARE_2;
                }
            } else {
                squareIdx = SQUARE_2;
            }
        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(modeName)) {
            if (SplitScreenStatus.NORMAL.equals(status)) {
                squareIdx = SQUARE_3;
            } else if (SplitScreenStatus.SWAP.equals(status)) {
                // getting square's vertex is from the top square
                squareIdx = SQUARE_0;
            } else {
                Log.pass();
                squareIdx = SQUARE_2;
            }
        } else {
            // Unrecognised mode names use the lower square up to the split point, pairing with
            // square 0 from the top getter.
            Log.pass();
            squareIdx = SQUARE_2;
        }
        Log.debug(TAG, "getBtmSurfaceVertexCoor: " + modeName + "/"
                + status + ", squareIdx: " + squareIdx);
        return HALF_SQUARE_COORDS[squareIdx];
    }

    /**
     * Set Split point.
     *
     * @return the float value of split point
     */
    private static float setSplitPoint() {
        // Half of the full-screen width is used as the reference length.
        int screenWidth = IxdeZoResolutionSupport.getFullScreenResolutionSize().getWidth() >> 1;
        // the Y point used to split preview into two split areas for different resolution ratios
        int splitAreaHeight = IxdeZoResolutionSupport.getNormalSurfaceWidth();
        // Gives the split line in normalized Y; for example a reference of 1000 and a split area
        // of 400 gives (1000 - 400) / 1000 = 0.6. Integer subtraction is done before the float
        // division.
        return (float) (screenWidth - splitAreaHeight) / screenWidth;
    }
}
