/*
 * Keeps the flash menu choice and drives the device flash mode. Menu reads go through the inner
 * FlashCommonParameter, which picks a supported value, while device calls are forwarded to the
 * inner FlashParameterDeviceOperation. Its queryCapability must run first, because it fills the
 * device mode list that apply checks every value against. The menu list gains countdown and manual
 * entries that are sent to the device as off. A temporary status set from outside overrides the
 * menu value on apply, and mCurrentGroup, refreshed whenever the value is initialized or set, lets
 * the getter fall back to a value from the same off/auto or on-like group.
 */
package com.huawei.camera.model.parameter.menu;

import android.app.KeyguardManager;
import android.content.Context;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.GalleryToCameraInfo;
import com.huawei.camera.model.parameter.GalleryToCameraInfoParameter;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FlashParameter extends AbstractMenuParameter implements DeviceOperation {
    private static final String TAG = "CAMERA3_" + FlashParameter.class.getSimpleName();
    /**
     * Returned by getCountDownTime whenever the current value carries no numeric countdown.
     */
    public static final int VALUE_OFF_INT = -1;
    public static final String VALUE_OFF = "off";
    public static final String VALUE_ON_MANUAL = "on_manual";
    /**
     * Prefix shared by the countdown and manual values; isGeneralizedOn and getCountDownTime both
     * key on it, and setFlashMode sends any value with it to the device as off.
     */
    public static final String VALUE_ON_BASE = "on_";
    public static final String VALUE_ON_5 = "on_5";
    public static final String VALUE_ON_10 = "on_10";
    public static final String VALUE_ON_15 = "on_15";

    /**
     * The two groups split values into flash-off-like and flash-on-like sets, so a fallback choice
     * can stay on the same side as the last chosen value.
     */
    private static final String[] STATUS_GROUP_1 = {"off", "auto"};
    private static final String[] STATUS_GROUP_2 = {"on", "torch", "on_5", "on_10", "on_15",
            "on_manual"};
    /**
     * When non-null, apply sends this instead of the menu value; with torch selected, a null here
     * turns the torch on.
     */
    private String mTempStatus = null;
    private boolean mIsFirstInitialize = true;
    private ICamera mICamera;
    /**
     * Set when apply was skipped on a locked keyguard; together with mICamera it lets the skipped
     * apply be replayed later.
     */
    private boolean mHasBlockedBySecureMode = false;
    /**
     * Null when the current value belongs to neither status group.
     */
    private String[] mCurrentGroup;
    private DeviceOperation mDeviceOperation;

    public FlashParameter(CameraContext context) {
        super(context);
        mDeviceOperation = new FlashParameterDeviceOperation();
        mMenuParameter = new FlashCommonParameter(context, this);
    }

    /**
     * Replays an apply that was skipped while the keyguard was locked, using the camera kept at
     * that time, once the window regains focus.
     */
    public void onWindowsFocusChanged(boolean hasFocus) {
        if (hasFocus && mHasBlockedBySecureMode) {
            apply(mICamera);
        }
    }

    /**
     * Keeps two lists: mDeviceSupports holds only what the device reported and gates what is sent,
     * while mSupportedValues also carries the countdown and manual entries shown in the menu.
     */
    private class FlashParameterDeviceOperation implements DeviceOperation {
        private List<String> mSupportedValues;
        private List<String> mDeviceSupports = new ArrayList<String>();

        @Override
        public void apply(ICamera camera) {
            CameraActivity cameraActivity = (CameraActivity) mCameraContext.getActivity();
            // Outside a secure-camera activity, a locked keyguard defers the whole apply; the
            // camera is kept so onWindowsFocusChanged can finish it.
            if (cameraActivity != null && !cameraActivity.isSecureCamera()) {
                KeyguardManager mKeyguardManager = (KeyguardManager) mCameraContext.getActivity()
                        .getSystemService(Context.KEYGUARD_SERVICE);
                if (mKeyguardManager
                        .inKeyguardRestrictedInputMode()) {
                    mICamera = camera;
                    mHasBlockedBySecureMode = true;
                    return;
                }
            }
            // Cleared here so a later focus change does not apply a second time.
            mHasBlockedBySecureMode = false;
            String status = getTempStatus();
            CameraIdParameter cameraIdParameter = mCameraContext
                    .getParameter(CameraIdParameter.class);
            // The torch path is taken only when the menu value is torch, the device supports
            // switching torch mode directly and a camera id parameter exists.
            if ("torch".equalsIgnoreCase(get())
                    && PostCamera2.supportSwitchOffAndOnTorchMode() && cameraIdParameter != null) {
                // Front camera maps to id 1, every other camera to id 0.
                int cameraId = cameraIdParameter.isFrontCamera() ? 1 : 0;
                if (status != null) {
                    if (VALUE_OFF.equals(status)) {
                        PostCamera2.switchOffTorchMode(cameraId);
                    }
                    setFlashMode(camera, status);
                } else {
                    PostCamera2.switchOnTorchMode(cameraId);
                    setFlashMode(camera, "torch");
                }
            } else {
                setFlashMode(camera, status == null ? get() : status);
            }
        }

        private void setFlashMode(ICamera camera, String status) {
            if (mDeviceSupports == null) {
                return;
            }
            String flashModeValue = status;
            // Countdown and manual values have no device mode of their own, so the device flash
            // stays off for them; for example on_10 is sent as off.
            if (status != null && status.startsWith(VALUE_ON_BASE)) {
                flashModeValue = VALUE_OFF;
            }
            // Values the device never reported are logged and dropped instead of being sent.
            if (!CollectionUtil.contains(mDeviceSupports, flashModeValue)) {
                Log.e(TAG,
                        String.format("setFlashMode the value is not Supported:%s", flashModeValue));
                return;
            }
            camera.setFlashMode(flashModeValue);
        }

        @Override
        public void queryCapability(ICamera camera) {
            // Cleared first so a camera with no usable flash modes leaves no stale entries from an
            // earlier camera.
            mDeviceSupports.clear();
            List<String> deviceSupports = camera.getSupportedFlashModes();
            // An empty list or a single mode means there is nothing to choose, so the menu list
            // becomes null.
            if (CollectionUtil.isEmptyCollection(deviceSupports) || deviceSupports.size() <= 1) {
                mSupportedValues = null;
                return;
            } else {
                for (String deviceSupportString : deviceSupports) {
                    mDeviceSupports.add(deviceSupportString);
                }
                mSupportedValues = deviceSupports;
            }
            // These entries are appended after the device modes and exist only in the menu list.
            mSupportedValues.add(VALUE_ON_MANUAL);
            mSupportedValues.add(VALUE_ON_5);
            mSupportedValues.add(VALUE_ON_10);
            mSupportedValues.add(VALUE_ON_15);
        }

        @Override
        public List<String> getSupportedValues() {
            return mSupportedValues;
        }

        @Override
        public String getDeviceDefaultValue() {
            return null;
        }
    }

    public void setTempStatus(String value) {
        mTempStatus = value;
    }

    public String getTempStatus() {
        return mTempStatus;
    }

    @Override
    public void apply(ICamera camera) {
        mDeviceOperation.apply(camera);
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceOperation.queryCapability(camera);
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceOperation.getSupportedValues();
    }

    private class FlashCommonParameter extends CommonMenuParameter {

        private FlashCommonParameter(CameraContext context, MenuParameter parameter) {
            super(context, parameter);
        }

        /**
         * Picks the value shown in this order: the stored value if still supported, then on for
         * any on-like stored value when no conflicts are registered, then the first value of the
         * current group found in the menu, then the first support. For example, with on_10 stored
         * but not supported and a conflict present, a current group of on-like values makes the
         * first such value found, such as on, the result.
         */
        @Override
        public String get() {
            List<Support> supports = getSupports();
            if (CollectionUtil.isEmptyCollection(supports)) {
                return null;
            }
            String restoreValue = getRestoreValue();
            if (CollectionUtil.containsSupportValue(supports, restoreValue)) {
                return restoreValue;
            }
            if ((getConflicts() == null || getConflicts().size() == 0)
                    && isGeneralizedOn(restoreValue)) {
                return "on";
            }
            if (mCurrentGroup != null) {
                for (int i = 0; i < mCurrentGroup.length; i++) {
                    if (-1 != findIndexByValue(mCurrentGroup[i])) {
                        return mCurrentGroup[i];
                    }
                }
            }
            return supports.get(0).getValue();
        }
    }

    /**
     * Returns which of the two status groups holds the value, checking the off group first.
     */
    private String[] getValuesInOneGroup(String value) {
        if (isContainValue(STATUS_GROUP_1, value)) {
            return STATUS_GROUP_1;
        } else if (isContainValue(STATUS_GROUP_2, value)) {
            return STATUS_GROUP_2;
        }
        return null;
    }

    private boolean isContainValue(String[] valuesGroup, String value) {
        for (int i = 0; i < valuesGroup.length; i++) {
            if (valuesGroup[i].equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initializeMenuParameter(MenuItem item) {
        GalleryToCameraInfoParameter infoParameter = mCameraContext
                .getParameter(GalleryToCameraInfoParameter.class);
        GalleryToCameraInfo galleryToCameraInfo = infoParameter.get();
        // Only the first initialization copies a flash mode handed over from the gallery into the
        // stored preference, so it wins over the saved value once and later user choices are kept.
        if (mIsFirstInitialize) {
            if (galleryToCameraInfo != null) {
                if (galleryToCameraInfo.getFlashMode() != null) {
                    mComboPreferences.writeString(item.getPersisType(),
                            galleryToCameraInfo.getFlashMode());
                }
            }
            mIsFirstInitialize = false;
        }
        super.initializeMenuParameter(item);
        // Runs after the superclass initialization so the group reflects the value it settled on.
        mCurrentGroup = getValuesInOneGroup(super.get());
    }

    @Override
    public void set(String value) {
        super.set(value);
        // The group follows every change so the getter can fall back within the right group.
        mCurrentGroup = getValuesInOneGroup(super.get());
    }

    public boolean isOff() {
        String flashMode = get();
        if (VALUE_OFF.equalsIgnoreCase(flashMode)) {
            return true;
        }
        return false;
    }

    public boolean isManual() {
        String flashMode = get();
        if (VALUE_ON_MANUAL.equalsIgnoreCase(flashMode)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the number after the on_ prefix: on_10 gives 10; on_manual fails to parse and gives
     * -1, as do off, auto and an empty value.
     */
    public int getCountDownTime() {
        String flashMode = get();
        if (!StringUtil.isEmptyString(flashMode)) {
            int index = flashMode.indexOf(VALUE_ON_BASE);
            if (index != -1) {
                String timeStr = flashMode.substring(index + VALUE_ON_BASE.length());
                try {
                    return Integer.parseInt(timeStr);
                } catch (Exception e) {
                    return VALUE_OFF_INT;
                }
            }
        }
        return VALUE_OFF_INT;
    }

    /**
     * True for on and for any value starting with on_, which covers the countdown and manual
     * values.
     */
    public static boolean isGeneralizedOn(String value) {
        if (value == null) {
            return false;
        }
        if ("on".equals(value)) {
            return true;
        }
        return value.startsWith("on_");
    }
}
