/*
 * Drives the device's refocus capture. While refocus mode is started, apply asks the camera for
 * eight pictures with refocus on; otherwise it restores -1 and off. A tapped screen point is
 * mapped into picture-size coordinates from the preview layout size, the picture size and the
 * display orientation, and is kept as a byte array for later reading. queryCapability records
 * whether the device supports manual focus, which is what isSupportedRefocus reports.
 */
package com.huawei.camera.model.parameter;

import android.graphics.Point;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;

public class RefocusParameter extends AbstractParameter implements
        DeviceOperation {
    private static final String TAG = "CAMERA3_" + RefocusParameter.class.getSimpleName();
    private boolean mSupported;
    /**
     * Only reaches the device when apply runs, so startRefocusMode or finishRefocusMode must come
     * before apply to take effect.
     */
    private boolean mStartRefocusMode = false;
    /**
     * Null until setRefocusPoint is first called; then holds the mapped x and y packed by
     * FileUtil.
     */
    private byte[] mFocusPoint = null;

    public RefocusParameter(CameraContext context) {
        super(context);
        set(true);
    }

    public void startRefocusMode() {
        mStartRefocusMode = true;
    }

    public void finishRefocusMode() {
        mStartRefocusMode = false;
    }

    @Override
    public void apply(ICamera camera) {
        setRefocusMode(camera);
    }

    /**
     * set refocus point .
     * @param point Re-focus point under screen coordinate.
     */
    public void setRefocusPoint(Point point) {
        transformScreenPointToPictureSize(point);
    }

    public byte[] getFocusPoint() {
        return mFocusPoint;
    }

    private void setRefocusMode(ICamera camera) {
        if (mStartRefocusMode) {
            camera.setPictureNumber(8);
            camera.setRefocusState("on");
        } else {
            camera.setPictureNumber(-1);
            camera.setRefocusState("off");
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupported = camera.isManualFocusSupported();
    }

    public boolean isSupportedRefocus() {
        return mSupported;
    }

    /**
     * Calculate re-focus point under screen, transform it to the coordinate which under picture.
     * @param screenPoint The Integer type point, (x,y).
     */
    private void transformScreenPointToPictureSize(Point screenPoint) {
        // Both stay -1 when manual focus is on, so that case stores (-1, -1) instead of a mapped
        // point.
        int x = -1, y = -1;
        CameraScreenNailParameter param = mCameraContext.getParameter(CameraScreenNailParameter.class);
        int previewWidth = param.getPreviewLayoutWidth();
        int previewHeight = param.getPreviewLayoutHeight();
        PictureSizeParameter sizeParam = mCameraContext.getParameter(PictureSizeParameter.class);
        int pictureWidth = sizeParam.getWidth();
        int pictureHeight = sizeParam.getHeight();

        boolean isManulFocus = mCameraContext.getParameter(ManualFocusParameter.class).isManualFocus();
        if (!isManulFocus) {
            // A null point falls back to the picture centre; for example, a 4000x3000 picture
            // gives (2000, 1500).
            if (screenPoint == null) {
                x = pictureWidth / 2;
                y = pictureHeight / 2;
            } else {
                int rx = screenPoint.x;
                int ry = screenPoint.y;
              DisplayOrientationParameter orient = mCameraContext.getParameter(DisplayOrientationParameter.class);
                // Each case scales one screen axis by the picture size over a preview dimension,
                // and cases 90 and 180 flip an axis. For example, at 90 with a preview 1080 wide
                // and 1440 high, a 4000x3000 picture and point (540, 720): x = 720*4000/1440 =
                // 2000 and y = 3000 - 540*3000/1080 = 1500.
                switch (orient.get()) {
                case 0:
                    x = (int) ((rx * pictureWidth) * 1.0 / previewHeight);
                    y = (int) ((ry * pictureHeight) * 1.0 / previewWidth);
                    break;
                case 90:
                    x = (int) ((ry * pictureWidth) * 1.0 / previewHeight);
                    y = (int) (pictureHeight - (rx * pictureHeight) * 1.0 / previewWidth);
                    break;
                case 180:
                    x = pictureWidth - (int) ((rx * pictureWidth) * 1.0 / previewHeight);
                    y = pictureHeight - (int) ((ry * pictureHeight) * 1.0 / previewWidth);
                    break;
                // Covers 270 and any other orientation value.
                default:
                    x = (int) (pictureWidth - (pictureWidth * ry) * 1.0 / previewHeight);
                    y = (int) ((rx * pictureHeight) * 1.0 / previewWidth);
                    break;
                }
            }
        }
        Log.i(TAG,"refocus point x:" + x + ";y:" + y);
        mFocusPoint = FileUtil.convertIntArrToByteArr(new int[] {x, y});
    }
}
