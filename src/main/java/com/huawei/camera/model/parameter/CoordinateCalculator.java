/*
 * Converts coordinates between the on-screen preview layout and the camera side. It listens for
 * changes to the camera id, the layout size, the display orientation and the preview size, and
 * caches them in fields. From mirror, orientation and layout size it rebuilds a UI matrix with
 * CameraUtil.prepareMatrix and keeps that matrix's inverse for mapping toward the driver.
 * calculateTapArea() uses the inverse matrix. The three transform methods instead scale between
 * layout and preview size by hand for each orientation. Cached values of 0, or -1 for orientation,
 * are filled in from the context on first use.
 */
package com.huawei.camera.model.parameter;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

public class CoordinateCalculator extends AbstractParameter<Object>
        implements ParameterChangedListener {
    private static final String TAG = "CAMERA3_"
            + CoordinateCalculator.class.getSimpleName();
    /**
     * 0 means the layout size is not yet known and makes later calls look it up.
     */
    private int mScreenNailWidth = 0;
    private int mScreenNailHeight = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private boolean mMirror = false;
    /**
     * -1 means the orientation has not been read yet.
     */
    private int mDisplayOrientation = -1;
    /**
     * Becomes true only once setMatrix() has built the matrices from a nonzero layout size.
     */
    private boolean mInitialized = false;
    /**
     * Inverse of mMatrix2Ui. It stays the identity until setMatrix() succeeds, so an earlier
     * calculateTapArea() returns unmapped layout coordinates.
     */
    private Matrix mMatrix2Driver = new Matrix();
    private Matrix mMatrix2Ui = new Matrix();
    /**
     * The default area side is the longer layout side divided by this, e.g. 1920 / 8 = 240.
     */
    private static final int SCALE_FACTOR = 8;

    public CoordinateCalculator(CameraContext context) {
        super(context);
        
    }

    @Override
    public void init() {
        mMirror = mCameraContext.getParameter(CameraIdParameter.class)
                .isFrontCamera();
    }

    /**
     * Builds a square of side getAreaSize() times areaMultiple around (x, y), clamped to stay
     * inside the layout, then maps it through the inverse matrix and rounds it into outRect. For
     * example, a 1080x1920 layout, multiple 1 and point (1000, 100) give side 240, left =
     * clamp(880, 0, 840) = 840 and top = clamp(-20, 0, 1680) = 0, so the rectangle is
     * (840,0,1080,240) before mapping.
     */
    public void calculateTapArea(int x, int y, float areaMultiple, Rect outRect) {
        int areaSize = (int) (getAreaSize() * areaMultiple);
        int left = Util.clamp(x - areaSize / 2, 0, mScreenNailWidth - areaSize);
        int top = Util.clamp(y - areaSize / 2, 0, mScreenNailHeight - areaSize);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        mMatrix2Driver.mapRect(rectF);
        Util.rectFToRect(rectF, outRect);

        Log.d(TAG, String.format("calculateTapArea, rect [l,t,r,b] = [%d,%d,%d,%d]",
                outRect.left, outRect.top, outRect.right, outRect.bottom));
    }

    /**
     * Same as above, but with a rectangle of focusWidth and focusHeight scaled by areaMultiple
     * instead of a square.
     */
    public void calculateTapArea(int x, int y, float areaMultiple,
            int focusWidth, int focusHeight, Rect outRect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = Util.clamp(x - areaWidth / 2, 0, mScreenNailWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, 0, mScreenNailHeight - areaHeight);

        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix2Driver.mapRect(rectF);
        Util.rectFToRect(rectF, outRect);
    }

    private int getAreaSize() {
        return Math.max(mScreenNailWidth, mScreenNailHeight) / SCALE_FACTOR;
    }

    /**
     * Refreshes the mirror flag and reads the orientation and layout size if they are unset. It
     * returns early, leaving mInitialized unchanged, while either dimension is 0. A new Matrix
     * object replaces mMatrix2Ui each time, so a reference obtained earlier from getMatrix2Ui()
     * keeps its old values. The inverse is written into the existing mMatrix2Driver.
     */
    private void setMatrix() {
        mMirror = mCameraContext.getParameter(CameraIdParameter.class)
                .isFrontCamera();

        if (-1 == mDisplayOrientation) {
            mDisplayOrientation = mCameraContext.getParameter(
                    DisplayOrientationParameter.class).get();
        }

        // Only the width is tested here, so a known width with a 0 height is not looked up again
        // and the next check returns.
        if (0 == mScreenNailWidth) {
            CameraScreenNailParameter cameraScreenNailParameter = mCameraContext
                    .getParameter(CameraScreenNailParameter.class);
            mScreenNailWidth = cameraScreenNailParameter
                    .getPreviewLayoutWidth();
            mScreenNailHeight = cameraScreenNailParameter
                    .getPreviewLayoutHeight();
        }

        if (0 == mScreenNailWidth || 0 == mScreenNailHeight) {
            return;
        }

        Matrix matrix = new Matrix();
        CameraUtil.prepareMatrix(matrix, mMirror
                , mDisplayOrientation, mScreenNailWidth
                , mScreenNailHeight);
        mMatrix2Ui = matrix;
        matrix.invert(mMatrix2Driver);
        mInitialized = true;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean force) {
        if (parameter instanceof CameraIdParameter) {
            CameraIdParameter cameraIdParameter = (CameraIdParameter) parameter;
            mMirror = cameraIdParameter.isFrontCamera();
        } else if (parameter instanceof CameraScreenNailParameter) {
            CameraScreenNailParameter cameraScreenNailParameter = (CameraScreenNailParameter) parameter;
            mScreenNailWidth = cameraScreenNailParameter
                    .getPreviewLayoutWidth();
            mScreenNailHeight = cameraScreenNailParameter
                    .getPreviewLayoutHeight();
        } else if (parameter instanceof DisplayOrientationParameter) {
            mDisplayOrientation = (Integer) parameter.get();
        } else if (parameter instanceof PreviewSizeParameter) {
            PreviewSizeParameter cameraScreenNailParameter = (PreviewSizeParameter) parameter;
            mPreviewWidth = cameraScreenNailParameter.get().width;
            mPreviewHeight = cameraScreenNailParameter.get().height;
        }
        setMatrix();
    }
    
    /**
     * Maps a layout point into preview-size coordinates. The longer layout side runs along the
     * preview width and the shorter along the preview height, with axes swapped or flipped for
     * each orientation. Any orientation other than 0, 90 or 180 takes the default branch. For
     * example, at 90 with a 1080x1920 layout, a 1920x1080 preview and the point (540, 480): x =
     * 1920*480/1920 = 480 and y = 1080 - 1080*540/1080 = 540.
     */
    public Point transformToPreviewCoordinate(int x, int y) {
        if (mScreenNailHeight == 0 || mScreenNailWidth == 0) {
            CameraScreenNailParameter cameraScreenNailParameter = mCameraContext
                    .getCurrentParameter(CameraScreenNailParameter.class);
            mScreenNailHeight = cameraScreenNailParameter
                    .getPreviewLayoutHeight();
            mScreenNailWidth = cameraScreenNailParameter.getPreviewLayoutWidth();
        }
        if (mPreviewHeight == 0 || mPreviewWidth == 0) {
            PreviewSizeParameter previewSizeParameter = mCameraContext
                    .getCurrentParameter(PreviewSizeParameter.class);
            mPreviewHeight = previewSizeParameter.get().height;
            mPreviewWidth = previewSizeParameter.get().width;
        }

        if (mDisplayOrientation == -1) {
            mDisplayOrientation = mCameraContext.getParameter(
                    DisplayOrientationParameter.class).get();
        }

        // Using max and min rather than width and height makes the result independent of whether
        // the layout is reported as portrait or landscape.
        int max = this.mScreenNailHeight > mScreenNailWidth ? this.mScreenNailHeight
                : mScreenNailWidth;
        int min = this.mScreenNailHeight < mScreenNailWidth ? this.mScreenNailHeight
                : mScreenNailWidth;
        int previedRateX = 0, previedRateY = 0;

        switch (mDisplayOrientation) {
        case 0:
            previedRateX = (int) (mPreviewWidth * x * 1d / max);
            previedRateY = (int) (mPreviewHeight * y * 1d / min);
            break;
        case 90:
            previedRateX = (int) (mPreviewWidth * y * 1d / max);
            previedRateY = (int) (mPreviewHeight
                    - (mPreviewHeight * x * 1d) / min);
            break;
        case 180:
            previedRateX = mPreviewWidth
                    - (int) (mPreviewWidth * x * 1d / max);
            previedRateY = mPreviewHeight
                    - (int) (mPreviewHeight * y * 1d / min);
            break;
        default:
            previedRateX = (int) (mPreviewWidth
                    - mPreviewWidth * y * 1d / max);
            previedRateY = (int) (mPreviewHeight * x * 1d / min);
            break;
        }
        return new Point(previedRateX, previedRateY);
    }

    /**
     * The reverse of transformToPreviewCoordinate(), applied to the centre of rect. At 90 with the
     * same sizes, centre (480, 540) gives y = 480*1920/1920 = 480 and x = (1080-540)*1080/1080 =
     * 540, which returns the point (540, 480).
     */
    public Point transformToScreenCoordinate(Rect rect) {
        if (mScreenNailHeight == 0 || mScreenNailWidth == 0) {
            CameraScreenNailParameter cameraScreenNailParameter = mCameraContext
                    .getCurrentParameter(CameraScreenNailParameter.class);
            mScreenNailHeight = cameraScreenNailParameter
                    .getPreviewLayoutHeight();
            mScreenNailWidth = cameraScreenNailParameter.getPreviewLayoutWidth();
        }
        if (mPreviewHeight == 0 || mPreviewWidth == 0) {
            PreviewSizeParameter previewSizeParameter = mCameraContext
                    .getCurrentParameter(PreviewSizeParameter.class);
            mPreviewHeight = previewSizeParameter.get().height;
            mPreviewWidth = previewSizeParameter.get().width;
        }

        if (mDisplayOrientation == -1) {
            mDisplayOrientation = mCameraContext.getParameter(
                    DisplayOrientationParameter.class).get();
        }

        int max = this.mScreenNailHeight > mScreenNailWidth ? this.mScreenNailHeight
                : mScreenNailWidth;
        int min = this.mScreenNailHeight < mScreenNailWidth ? this.mScreenNailHeight
                : mScreenNailWidth;
        int x = 0, y = 0;
        int screenX = rect.centerX();
        int screenY = rect.centerY();

        switch (mDisplayOrientation) {
        case 0:
            x = (int) (screenX * 1d * max / mPreviewWidth);
            y = (int) (min * (screenY * 1d) / mPreviewHeight);
            break;
        case 90:
            y = (int) (screenX * 1d * max / mPreviewWidth);
            x = (int) ((mPreviewHeight - screenY) * 1d * min / mPreviewHeight);
            break;
        case 180:
            x = (int) ((mPreviewWidth - screenX) * 1d * max / mPreviewWidth);
            y = (int) (min * ((mPreviewHeight - screenY) * 1d) / mPreviewHeight);
            break;
        default:
            y = (int) ((mPreviewWidth - screenX) * 1d * max / mPreviewWidth);
            x = (int) (screenY * 1d * min / mPreviewHeight);
            break;
        }
        return new Point(x, y);

    }
    /**
     * Maps each edge of a preview-space rectangle to layout space with the same per-orientation
     * formulas. Edges are not reordered afterwards, so for 180 the mapped left is greater than or
     * equal to the mapped right.
     */
    public RectF transformToScreenRect(Rect rect){
        if (mScreenNailHeight == 0 || mScreenNailWidth == 0) {
            CameraScreenNailParameter cameraScreenNailParameter = mCameraContext
                    .getCurrentParameter(CameraScreenNailParameter.class);
            mScreenNailHeight = cameraScreenNailParameter
                    .getPreviewLayoutHeight();
            mScreenNailWidth = cameraScreenNailParameter.getPreviewLayoutWidth();
        }
        if (mPreviewHeight == 0 || mPreviewWidth == 0) {
            PreviewSizeParameter previewSizeParameter = mCameraContext
                    .getCurrentParameter(PreviewSizeParameter.class);
            mPreviewHeight = previewSizeParameter.get().height;
            mPreviewWidth = previewSizeParameter.get().width;
        }

        if (mDisplayOrientation == -1) {
            mDisplayOrientation = mCameraContext.getParameter(
                    DisplayOrientationParameter.class).get();
        }

        int max = this.mScreenNailHeight > mScreenNailWidth ? this.mScreenNailHeight
                : mScreenNailWidth;
        int min = this.mScreenNailHeight < mScreenNailWidth ? this.mScreenNailHeight
                : mScreenNailWidth;
        int l = 0, r = 0, t =0 ,b = 0;
        int rectL = rect.left;
        int rectT = rect.top;
        int rectR = rect.right;
        int rectB = rect.bottom;

        switch (mDisplayOrientation) {
        case 0:
            l = (int) (rectL * 1d * max / mPreviewWidth);
            r = (int) (rectR * 1d * max / mPreviewWidth);
            t = (int) (rectT * 1d * min / mPreviewHeight);
            b = (int) (min * (rectB * 1d) / mPreviewHeight);
            break;
        case 90:
            t = (int) (rectL * 1d * max / mPreviewWidth);
            b = (int) (rectR * 1d * max / mPreviewWidth);
            l = (int) ((mPreviewHeight - rectT) * 1d * min / mPreviewHeight);
            r = (int) ((mPreviewHeight - rectB) * 1d * min / mPreviewHeight);
            break;
        case 180:
            l = (int) ((mPreviewWidth - rectL) * 1d * max / mPreviewWidth);
            r = (int) ((mPreviewWidth - rectR) * 1d * max / mPreviewWidth);
            t = (int) ((mPreviewHeight - rectT) * 1d * min / mPreviewHeight);
            b = (int) (min * ((mPreviewHeight - rectB) * 1d) / mPreviewHeight);
            break;
        default:
            t = (int) ((mPreviewWidth - rectL) * 1d * max / mPreviewWidth);
            b = (int) ((mPreviewWidth - rectR) * 1d * max / mPreviewWidth);
            l = (int) (rectT * 1d * min / mPreviewHeight);
            r = (int) (rectB * 1d * min / mPreviewHeight);
            break;
        }
        return new RectF(l, t, r, b);
    }

    public boolean hasInitialized() {
        return mInitialized;
    }

    /**
     * Builds the matrices on first use. While the layout size is still 0, it returns the initial
     * identity matrix and tries again on the next call.
     */
    public Matrix getMatrix2Ui() {
        if (!hasInitialized()) {
            init();
            setMatrix();
        }
        return mMatrix2Ui;
    }
}
