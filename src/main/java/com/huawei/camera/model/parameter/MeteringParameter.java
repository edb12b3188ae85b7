/*
 * Manages the camera's metering areas, held as a single-entry list of Camera.Area with weight 1.
 * The area is set from a tap point or from a rectangle, converted through the shared
 * CoordinateCalculator. Areas go to the device only when queryCapability reports at least one
 * metering area. The class listens for parameter changes, and a metering-mode change resets the
 * area unless a metering-separate change came just before it.
 */
package com.huawei.camera.model.parameter;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.parameter.menu.MeteringModeParameter;
import com.huawei.camera.model.parameter.menu.MeteringSeparateStateParameter;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MeteringParameter extends AbstractParameter<List<Camera.Area>> implements
        DeviceOperation, ParameterChangedListener {

    private static final String TAG = "CAMERA3_" +
            MeteringParameter.class.getSimpleName();
    private CoordinateCalculator mCoordinateCalculator;
    /**
     * Zero means unsupported. This is the value until queryCapability runs, so apply and
     * setMeteringPoint do nothing before then.
     */
    private int mMaxMeteringAreas = 0;
    /**
     * Set by a MeteringSeparateStateParameter change. It makes the next MeteringModeParameter
     * change keep the current area.
     */
    private boolean mTriggeredByMeteringSeparate = false;

    public MeteringParameter(CameraContext cameraContext,
            CoordinateCalculator calculator) {
        super(cameraContext);
        mCoordinateCalculator = calculator;
    }

    @Override
    public void init() {
        reset();
        // The cast requires the context to implement CameraListener, otherwise a
        // ClassCastException is thrown.
        CameraListener listener = (CameraListener) mCameraContext;
        listener.addParameterChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraListener listener = (CameraListener) mCameraContext;
        listener.removeParameterChangedListener(this);
    }

    @Override
    public void apply(ICamera camera) {
        if (isSupportMetering()) {
            camera.setMeteringAreas(mValue);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mMaxMeteringAreas = camera.getMaxNumMeteringAreas();
    }

    /**
     * Set metering point. If the point is null,
     * it will remove previous metering point.
     */
    public void setMeteringPoint(Point point) {
        if (isSupportMetering()) {
            if (point == null) {
                reset();
            } else {
                // Tapping before the calculator is ready logs an error and leaves the value
                // untouched.
                if (!mCoordinateCalculator.hasInitialized()) {
                    Log.e(TAG, "set metering area before CoordinateCalculator initialize.");
                    return;
                }
                // Lazily creates the single area whose rect the calculator fills on each tap.
                if (mValue == null) {
                    mValue = new ArrayList<Camera.Area>();
                    mValue.add(new Camera.Area(new Rect(), 1));
                }
                updateMeteringAreas(point.x, point.y);
                Log.d(TAG, "[Metering] setMeteringPoint : point = " + point);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateMeteringAreas(int x, int y) {
        // Uses a 1.5 scale factor and writes into the existing first area's rect.
        mCoordinateCalculator.calculateTapArea(x, y, 1.5f, mValue.get(0).rect);
    }

    private boolean isSupportMetering() {
        return mMaxMeteringAreas > 0;
    }

    /**
     * clear metering point and reset.
     * @return true if metering point is reset.
     */
    public boolean reset() {
        // Returns true only if an area existed, letting callers tell whether anything was cleared.
        boolean ret = mValue != null;
        mValue = null;
        return ret;
    }

    /**
     * If the rect is null, it will remove previous metering point.
     */
    public void setMeteringRect(RectF rect) {
        // Unlike setMeteringPoint, this runs without the metering-support check.
        if (rect == null) {
            mValue = null;
        } else {
            if (mValue == null) {
                mValue = new ArrayList<Camera.Area>();
            }
            // Clearing keeps the list at exactly one area.
            mValue.clear();
            Camera.Area area = new Camera.Area(new Rect(), 1);
            rectToMeteringArea(rect, area.rect);
            mValue.add(area);
            Log.d(TAG, "[Metering] setMeteringRect : rect = " + rect);
        }
    }

    private void rectToMeteringArea(RectF rectF, Rect rect) {
        // The int casts truncate. A center of 10.7 becomes 10.
        int centerX = (int) rectF.centerX();
        int centerY = (int) rectF.centerY();
        int areaWidth = (int) rectF.width();
        int areaHeight = (int) rectF.height();

        mCoordinateCalculator.calculateTapArea(centerX, centerY, 1.5f, areaWidth, areaHeight, rect);

        // Camera.Area coordinates span -1000 to 1000 in the Android camera API. The rect is passed
        // with those bounds to Util.rectToBounds.
        Rect centerRect = new Rect(-1000, -1000, 1000, 1000);
        Util.rectToBounds(rect, centerRect);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setDeviceImmediately) {
        if (parameter instanceof MeteringModeParameter) {
            // Consumes the flag, so only one mode change per separate-state change is skipped.
            if (mTriggeredByMeteringSeparate) {
                mTriggeredByMeteringSeparate = false;
            } else {
                reset();
                // Pushes the cleared area back through the context with the caller's immediacy
                // setting.
                mCameraContext.setParameter(this, setDeviceImmediately);
            }
        } else if (parameter instanceof MeteringSeparateStateParameter) {
            mTriggeredByMeteringSeparate = true;
        }
    }
}
