/*
 * Drives camera focus by choosing a device focus mode from the user's focus menu value and the
 * device's supported modes. It keeps at most one focus area, built from a touch point or a
 * rectangle, and apply pushes both the mode and the area to the device. Focus counts as available
 * only when the filtered mode list holds more than one entry. A single autofocus run sets a busy
 * flag that defers mode resets until its callback arrives. As a parameter-changed listener, it
 * resets area and mode and re-applies itself when the focus menu changes, and it tracks
 * metering-separate changes.
 */
package com.huawei.camera.model.parameter;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.os.Build;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.request.AutoFocusRequest;
import com.huawei.camera.device.request.Request;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.menu.FocusModeParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.model.parameter.menu.MeteringSeparateStateParameter;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to process the focus logic.
 */
public class FocusParameter extends AbstractParameter<String> implements DeviceOperation,
        ParameterChangedListener {

    private static final String TAG = "CAMERA3_" + FocusParameter.class.getSimpleName();

    private String mDefaultMode;
    private AutoFocusMoveCallback mAFMoveCallback = null;
    private CoordinateCalculator mCoordinateCalculator;
    /**
     * True from autoFocus until its callback, and while it is true resetFocusMode only records a
     * pending reset.
     */
    private boolean isFocusing = false;
    /**
     * Pending-reset flag that resetFocusMode sets during a focus run and AutoFocusCallback
     * consumes.
     */
    private boolean mNeedResetWhenFocused = false;
    /**
     * Raw device list from queryCapability. It is null until then, which leaves only "infinity" in
     * the filtered list and so disables focus.
     */
    private List<String> mSupportedFocusModes;
    private FocusModeParameter mFocusModeParameter = null;
    private ManualFocusParameter mManualFocusParameter = null;
    /**
     * Either null or a list with one weight-1 area in camera coordinates, read and rebuilt under
     * this object's lock.
     */
    private List<Area> mFocusArea;
    /**
     * Set when the metering-separate parameter changes, so that the next focus menu change keeps
     * the current focus area.
     */
    private boolean mTriggeredByMeteringSeparate = false;

    /**
     * Constructor function.
     * 
     * @param context
     *            The Camera context set.
     * @param coordinateCalculator
     *            The Coordinate Calculator class.
     */
    public FocusParameter(CameraContext context, CoordinateCalculator coordinateCalculator) {
        super(context);
        mCoordinateCalculator = coordinateCalculator;
        isFocusing = false;
        mNeedResetWhenFocused = false;
    }

    /**
     * Initialize the focus.
     */
    @Override
    public void init() {
        // Registration and reset happen only when more than one mode is available, so before
        // queryCapability has run the listener is not added.
        if (isFocusSupported()) {
            ((CameraListener) mCameraContext).addParameterChangedListener(this);
            isFocusing = false;
            mNeedResetWhenFocused = false;
            reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CameraListener) mCameraContext).removeParameterChangedListener(this);
    }

    /**
     * Whether focus feature is supported.
     * 
     * @return whether more than one focus mode is supported.
     */
    public boolean isFocusSupported() {
        return getSupportedFocusModes().size() > 1;
    }

    /**
     * Reset the focus status.
     * 
     * @return whether a focus area was set before the reset.
     */
    public boolean reset() {
        // The area is cleared at once, while the mode reset may be deferred by a focus run in
        // progress.
        boolean ret = resetFocusArea();
        resetFocusMode();
        return ret;
    }

    private synchronized boolean resetFocusArea() {
        boolean hadFocusArea = (mFocusArea != null);
        mFocusArea = null;
        return hadFocusArea;
    }

    /**
     * Reset the focus mode.
     * 
     * @return whether the focus mode is reset.
     */
    public boolean resetFocusMode() {
        // Only the "Auto" and "AF-C" menu values have a default mode to return to, so other menu
        // values keep their mode and return false.
        if (isFocusModeAuto() || isFocusModeAFC()) {
            if (isFocusing) {
                // A focus run is in progress, so the reset waits for AutoFocusCallback instead of
                // changing the mode mid-run.
                mNeedResetWhenFocused = true;
                return false;
            } else {
                set(getDefaultMode());
                return true;
            }
        }
        return false;
    }

    /**
     * Trigger the auto focusing action.
     */
    public void autoFocus() {
        // Marked busy before the request is sent, so a reset that arrives in the meantime is
        // deferred.
        isFocusing = true;
        Request request = new AutoFocusRequest(new AutoFocusCallback());
        DeviceManager.instance().sendRequest(request);
    }

    @Override
    public void apply(ICamera device) {
        if (isFocusSupported()) {
            String focusMode = getRealFocusMode();
            if (focusMode != null) {
                // Read under the same lock as the synchronized methods that rebuild mFocusArea, so
                // the device never receives a half-built list.
                synchronized (this) {
                    device.setFocusAreas(mFocusArea);
                }
                device.setFocusMode(focusMode);
                // Stores the resolved mode, which can be "auto" forced by metering-separate rather
                // than the value last set.
                mValue = focusMode;

                // The move callback is attached only in the two continuous modes and is cleared
                // for every other mode.
                if (!"continuous-picture".equals(focusMode)
                        && !"continuous-video".equals(focusMode)) {
                    device.setAutoFocusMoveCallback(null);
                } else {
                    device.setAutoFocusMoveCallback(mAFMoveCallback);
                }
            }
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        mSupportedFocusModes = device.getSupportedFocusModes();
    }

    /**
     * set focusPoint.
     * 
     * @param touchPoint
     *            the focusPoint.
     */
    public void setFocusPoint(Point touchPoint) {
        if (isFocusSupported()) {
            // A null point clears the area and falls back to the default mode.
            if (touchPoint == null) {
                reset();
            } else {
                set("auto");
                synchronized (this) {
                    // The one-area list is created once, and later taps overwrite its rect in
                    // place.
                    if (mFocusArea == null) {
                        mFocusArea = new ArrayList<Area>();
                        mFocusArea.add(new Area(new Rect(), 1));
                    }
                }
                updateFocusArea(touchPoint.x, touchPoint.y);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private synchronized void updateFocusArea(int touchX, int touchY) {
        mCoordinateCalculator.calculateTapArea(touchX, touchY, 1.0F,
                mFocusArea.get(0).rect);
    }

    /**
     * setAutoFocusMoveCallback.
     * 
     * @param tmpCallback
     *            the tmpCallback.
     */
    public void setAutoFocusMoveCallback(AutoFocusMoveCallback tmpCallback) {
        mAFMoveCallback = tmpCallback;
    }

    /**
     * setFocusRect.
     * 
     * @param rect
     *            the rect.
     */
    public synchronized void setFocusRect(RectF rect) {
        // A null rect clears the area.
        if (rect == null) {
            mFocusArea = null;
        } else {
            if (mFocusArea == null) {
                mFocusArea = new ArrayList<Area>();
            }
            mFocusArea.clear();
            Area newArea = new Area(new Rect(), 1);
            rectToFocusArea(rect, newArea.rect);
            // need to check again to make sure the rect is valid before sending
            // to the device.
            if (!CameraUtil.isRectValid(newArea.rect)) {
                Log.e(TAG, String.format("Can not set invalid focus rect [%d, %d, %d ,%d], "
                        + "the rect is mapped from [%f, %f, %f ,%f]", newArea.rect.left,
                        newArea.rect.top, newArea.rect.right, newArea.rect.bottom, rect.left,
                        rect.top, rect.right, rect.bottom));
                // A mapped rect that fails the check leaves no area at all, so apply sends null
                // instead of that rectangle.
                mFocusArea = null;
            } else {
                mFocusArea.add(newArea);
            }
        }
    }

    /**
     * Get the focusPoint according to the focusArea.
     * 
     * @return the focusPoint.
     */
    public synchronized Point getFocusPoint() {
        // With no area there is no point to report.
        if (mFocusArea == null) {
            return null;
        }

        // Map and set from mFocusArea[0].rect to the focusRect
        RectF focusRect = new RectF();
        focusRect.set(mFocusArea.get(0).rect);
        // Maps the camera-space area back to UI space through the calculator's matrix, and the
        // result is the rounded center of the mapped rect.
        Matrix matrix2Ui = mCoordinateCalculator.getMatrix2Ui();
        matrix2Ui.mapRect(focusRect);
        Point focusPoint = new Point();
        focusPoint.set(Math.round(focusRect.centerX()), Math.round(focusRect.centerY()));
        return focusPoint;
    }

    private void rectToFocusArea(RectF rectF, Rect rect) {
        int x = (int) rectF.centerX();
        int y = (int) rectF.centerY();
        mCoordinateCalculator.calculateTapArea(x, y, 1.0F,
                (int) rectF.width(), (int) rectF.height(), rect);
    }

    /**
     * set focus mode.
     * 
     * @param value
     *            the value of focus mode.
     */
    @Override
    public void set(String value) {
        // Values outside the current filtered list are dropped silently, and mValue stays
        // unchanged.
        if (getSupportedFocusModes().contains(value)) {
            super.set(value);
        }
    }

    /**
     * Judge the focus mode of the camera is supported or not.
     * 
     * @param focusMode
     *            the focus mode to check.
     * @return the focus mode of the camera is supported or not.
     */
    public boolean isFocusModeSupported(String focusMode) {
        List<String> modes = getSupportedFocusModes();
        return modes.contains(focusMode);
    }

    /**
     * Builds the mode list from the focus menu value. With device modes auto and
     * continuous-picture, "AF-S" gives [auto, infinity], "AF-C" gives [continuous-picture,
     * infinity, auto] and "MF" gives [auto, infinity]. "Auto" returns the device list itself, and
     * an unknown menu value or a null input gives just [infinity].
     */
    List<String> getSupportedFocusModes() {
        List<String> list = new ArrayList<String>();
        list.add("infinity");

        if (mFocusModeParameter == null) {
            mFocusModeParameter = mCameraContext
                    .getParameter(FocusModeParameter.class);
        }
        if (mFocusModeParameter != null && mSupportedFocusModes != null) {
            if ("Auto".equals(mFocusModeParameter.get())) {
                // The device's own list object is returned, not a copy.
                list = mSupportedFocusModes;
            } else if ("AF-S".equals(mFocusModeParameter.get())) {
                if (mSupportedFocusModes.contains("auto")) {
                    list.add(0, "auto");
                }
            } else if ("AF-C".equals(mFocusModeParameter.get())) {
                if (mSupportedFocusModes.contains("continuous-picture")) {
                    list.add(0, "continuous-picture");
                }
                if (mSupportedFocusModes.contains("auto")) {
                    list.add("auto");
                }
            } else if ("MF".equals(mFocusModeParameter.get())) {
                // If the supported focus modes contains FOCUS_MODE_EDOF, use
                // the FOCUS_MODE_EDOF, otherwise use FOCUS_MODE_AUTO.
                if (mSupportedFocusModes.contains("edof")) {
                    list.add(0, "edof");
                } else if (mSupportedFocusModes.contains("auto")) {
                    list.add(0, "auto");
                }
            }
        } else {
            Log.e(TAG, "mFocusModeParameter == null || mSupportedFocusModes == null");
        }
        return list;
    }

    private boolean isFocusModeAuto() {
        if (mFocusModeParameter == null) {
            mFocusModeParameter = mCameraContext
                    .getParameter(FocusModeParameter.class);
        }
        // Compares against the menu value "Auto", which is distinct from the device mode "auto".
        return "Auto".equals(mFocusModeParameter.get());
    }

    private boolean isFocusModeAFC() {
        if (mFocusModeParameter == null) {
            mFocusModeParameter = mCameraContext
                    .getParameter(FocusModeParameter.class);
        }
        return "AF-C".equals(mFocusModeParameter.get());
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean byUser) {
        if (parameter instanceof FocusModeParameter) {
            // A focus menu change that directly follows a metering-separate change keeps the area,
            // and the flag is consumed after one such change.
            if (mTriggeredByMeteringSeparate) {
                mTriggeredByMeteringSeparate = false;
            } else {
                resetFocusArea();
            }
            // The mode is reset before setParameter, so the re-applied parameter carries the new
            // default mode.
            resetFocusMode();
            mCameraContext.setParameter(this, byUser);
            // Manual focus is switched on for the "MF" menu value and off for every other value.
            if ("MF".equals(parameter.get())) {
                if (mManualFocusParameter == null) {
                    mManualFocusParameter = mCameraContext
                            .getParameter(ManualFocusParameter.class);
                }
                mManualFocusParameter.setManualFocus(true);
            } else {
                if (mManualFocusParameter == null) {
                    mManualFocusParameter = mCameraContext
                            .getParameter(ManualFocusParameter.class);
                }
                mManualFocusParameter.setManualFocus(false);
            }
        } else if (parameter instanceof MeteringSeparateStateParameter) {
            mTriggeredByMeteringSeparate = true;
        }

    }

    @Override
    public String get() {
        // Falls back to the first filtered mode when the stored value no longer fits. For example,
        // a stored "edof" after switching from "MF" to "AF-S" yields "auto".
        String value = super.get();
        if (!getSupportedFocusModes().contains(value)) {
            value = getSupportedFocusModes().get(0);
        }
        return value;
    }

    private String getDefaultMode() {
        // Only "continuous-picture" is cached, and any other result is recomputed on each call so
        // that it follows menu changes.
        if (mDefaultMode != null
                && "continuous-picture".equals(mDefaultMode)) {
            return mDefaultMode;
        } else {
            if (getSupportedFocusModes().contains("continuous-picture")) {
                mDefaultMode = "continuous-picture";
            } else {
                mDefaultMode = getSupportedFocusModes().get(0);
            }
            return mDefaultMode;
        }
    }

    private String getRealFocusMode() {
        MeteringSeparateStateParameter meteringSeparateStateParameter = mCameraContext
                .getParameter(MeteringSeparateStateParameter.class);
        String realMode;

        if (meteringSeparateStateParameter != null) {
            String meteringState = meteringSeparateStateParameter.get();
            // With metering separated the mode is forced to "auto", and the check below reverts to
            // get() when "auto" is not in the filtered list.
            realMode = "on".equals(meteringState) ? "auto"
                    : get();
        } else {
            realMode = get();
        }

        if (!getSupportedFocusModes().contains(realMode)) {
            realMode = get();
        }

        Log.d(TAG, String.format("[focus] Set focus mode : %s", realMode));

        return realMode;
    }

    /** This class process the camera auto-focus callback. */
    public class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // In continuous-picture mode the result is reported as a success whatever the device
            // returns.
            if ("continuous-picture".equals(get())) {
                Log.d(TAG, "[Focus] onAutoFocus, the Focus mode is CAF, "
                        + "no matter what the result is,the result is true. mFocusParameter.get() ="
                        + get());
                success = true;
            }

            ((CameraManager) mCameraContext).notifyAutoFocusResult(success);
            // The busy flag is cleared after notifying. Then any reset deferred during the run is
            // carried out, and the parameter is re-applied if that reset changed the mode.
            isFocusing = false;

            if (mNeedResetWhenFocused) {
                mNeedResetWhenFocused = false;
                boolean ret = resetFocusMode();
                if (ret) {
                    mCameraContext.setParameter(FocusParameter.this, true);
                }
            }
        }
    }
}
