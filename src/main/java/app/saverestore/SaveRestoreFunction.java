/*
 * Camera feature that tells the camera adapter how to save and restore capture state, driven by
 * one of the strings in VALUES. get() picks the string from the current mode name, set() stores
 * it, and a preview callback registered in attach() acts on it for each preview frame newer than
 * the last one handled. Depending on the value, the callback caches surface lists and raw request
 * metadata, wraps them in SaveInfoFactory objects and sends command 22, with first argument 0 for
 * invalid, 1 for partial, 2 for default, and 3 or 4 for valid. Availability requires the back
 * camera and device support.
 */
package app.saverestore;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.stream.SaveInfoFactory;
import camera.stream.SurfaceStreamConfigs;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;

import mivovia.material.HwCameraAdapterWrap;

import app.log.LogHelper;
import app.ui.VendorKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Save restore function.
 */

public final class SaveRestoreFunction extends FunctionBase {
    private static final String TAG = "a";
    /**
     * Last value passed to set(); while it is still null the preview callback does nothing.
     */
    private String value = null;
    /**
     * Frame number of the last handled preview result; -1 means none yet.
     */
    private long previousFrameNumber = -1;
    /**
     * Registered on the preview flow in attach() and removed in detach().
     */
    private CameraCaptureSession.CaptureCallback previewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            if (SaveRestoreFunction.this.value == null) {
                return;
            }

            // skip frames not newer than the last handled one
            if (result.getFrameNumber() > previousFrameNumber || previousFrameNumber < 0) {
                // With previousFrameNumber at 10, frame 11 passes and is recorded, while frame 10
                // or 9 returns; at -1 any frame passes.
                previousFrameNumber = result.getFrameNumber();
            } else {
                return;
            }

            LogHelper.appendAndLog(new StringBuilder("s&r set current value:"), SaveRestoreFunction.this.value, TAG);

            // SR_current is in VALUES but has no case, so it and any unknown value return through
            // default after only the counter update and log.
            switch (SaveRestoreFunction.this.value) {
                case "SR_invalid":
                    // Returns at once, so the surface-less cache is not cleared.
                    SaveRestoreFunction.invalidateSaveRestore();
                    return;
                case "SR_partial":
                    // Reuses the photo-mode configs and metadata cached by an earlier SR_default
                    // frame; without them nothing is sent.
                    List<Object> photoModeStreamConfigs = SurfaceStreamConfigs.getPhotoModeStreamConfigs();
                    byte[] bytesMetaDataBuffer = SurfaceStreamConfigs.getSaveRestoreData();

                    final SaveInfoFactory factory;
                    if (photoModeStreamConfigs.isEmpty() || bytesMetaDataBuffer == null) {
                        Log.error(TAG, "photo mode have not cached");
                        return;
                    }
                    // A rejected factory throws IllegalArgumentException, which is logged and
                    // nothing is sent; either way this case returns without clearing the
                    // surface-less cache.
                    try {
                        factory = new SaveInfoFactory(bytesMetaDataBuffer, photoModeStreamConfigs);
                        Log.info(TAG, "s&r saveRelaunchParams:, partial Save restore");
                        // Partial case sends 1 with a one-element list holding the save info.
                        HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(22,
                                new Object[]{1, new ArrayList<>(Collections.singleton(factory.getSaveInfo()))});
                    } catch (IllegalArgumentException e) {
                        Log.error(TAG, "save relaunch params failed" + CameraUtil.getExceptionMessage(e));
                    }
                    return;
                case "SR_default":
                    // record photo mode stream configs in cache
                    SurfaceStreamConfigs.setPhotoModeStreamConfigs(
                            ActivityUtil.getCameraEnvironment(SaveRestoreFunction.this.env.getContext())
                                    .get(CameraService.class).currentSurfaceList());
                    // With no request builder, only the surface list above is cached, and the
                    // break still clears the surface-less cache.
                    CaptureRequestBuilder requestBuilder = SaveRestoreFunction.this.env.getMode()
                            .getPreviewFlow().getRequestBuilder();
                    if (requestBuilder != null) {
                        // Flash is switched off before the raw metadata is read and put back after
                        // the try block, which runs even when saving fails because the exception
                        // is caught.
                        Integer flashMode = requestBuilder.get(CaptureRequest.FLASH_MODE); // save current flash mode
                        requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                        CaptureRequest.Builder builder = requestBuilder.getRequestBuilder();
                        List<Object> builderSaveRestoreStreamConfigs =
                                SurfaceStreamConfigs.getPhotoModeStreamConfigs();
                        byte[] builderSaveRestoreBytes;
                        final SaveInfoFactory builderSaveInfoFactory;
                        try {
                            builderSaveRestoreBytes = builder.get(VendorKeys.CaptureMetadataKeys.hwRawMetadata);
                            // Null metadata skips both the cache update and the send, so older
                            // cached metadata stays for later partial or valid frames.
                            if (builderSaveRestoreBytes == null) {
                                Log.error(TAG, "saveRelaunchParams:, buffsize is null ");
                            } else {
                                SurfaceStreamConfigs.setSaveRestoreData(builderSaveRestoreBytes); // store photo mode metaData
                                builderSaveInfoFactory = new SaveInfoFactory(builderSaveRestoreBytes,
                                        builderSaveRestoreStreamConfigs);
                                // invoke save action when switch to default state
                                Log.info(TAG, "s&r defaultSaveRelaunchParams: invoke: ");

                                // Default case sends 2 with the single photo-mode save info.
                                HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(22,
                                        new Object[]{2, new ArrayList<>(
                                                Collections.singleton(builderSaveInfoFactory.getSaveInfo()))});
                            }
                        } catch (IllegalArgumentException e) {
                            Log.error(TAG, "save relaunch params failed"
                                    + CameraUtil.getExceptionMessage(e));
                        }
                        // The saved flash value is written back as read, including null.
                        requestBuilder.set(CaptureRequest.FLASH_MODE, flashMode); // restore flash mode
                    }
                    break; // use break to clear surfaceLessConfigs cache
                // Combines the cached photo-mode data, when present, with a snapshot of the
                // current mode's surfaces and metadata.
                case "SR_valid":
                    // cache current operation state type stream configs
                    SurfaceStreamConfigs.setCurrentModeStreamConfigs(
                            ActivityUtil.getCameraEnvironment(SaveRestoreFunction.this.env.getContext())
                                    .get(CameraService.class).currentSurfaceList()
                    );

                    CaptureRequestBuilder currentModeRequestBuilder = SaveRestoreFunction.this.env.getMode()
                            .getPreviewFlow().getRequestBuilder();
                    if (currentModeRequestBuilder != null) {
                        CaptureRequest.Builder currentModeBuilder = currentModeRequestBuilder.getRequestBuilder();
                        // Photo-mode configs and bytes come from an earlier SR_default frame; if
                        // either is missing or rejected, photoModeInfoFactory stays null and only
                        // the current mode is saved.
                        List<Object> currentModeSaveRestoreStreamConfigs =
                                SurfaceStreamConfigs.getPhotoModeStreamConfigs();
                        byte[] currentModeSaveRestoreBytes = SurfaceStreamConfigs.getSaveRestoreData();
                        SaveInfoFactory photoModeInfoFactory = null;
                        if (!currentModeSaveRestoreStreamConfigs.isEmpty() && currentModeSaveRestoreBytes != null) {
                            try {
                                photoModeInfoFactory = new SaveInfoFactory(currentModeSaveRestoreBytes,
                                        currentModeSaveRestoreStreamConfigs);
                            } catch (IllegalArgumentException e) {
                                Log.error(TAG, "save relaunch params failed" + CameraUtil.getExceptionMessage(e));
                            }
                        } else {
                            if (currentModeSaveRestoreBytes == null) {
                                Log.warn(TAG,
                                        "photo mode bytes buffer is null, switch to s&r-current mode");
                            }
                            if (currentModeSaveRestoreStreamConfigs.isEmpty()) {
                                Log.warn(TAG,
                                        "no photo mode params, valid save failed, switch to s&r-current mode");
                            }
                        }

                        // current operation state stream configs info cache, get from cache instance
                        List<Object> currentModeConfigsList = SurfaceStreamConfigs.getCurrentModeStreamConfigs();
                        // Empty current configs end the case with nothing sent, though the break
                        // still clears the surface-less cache.
                        if (currentModeConfigsList.isEmpty()) {
                            Log.info(TAG, "s&r current mode stream configs is empty");
                            break;
                        }
                        Log.info(TAG, "saved : " + currentModeConfigsList.size() + " streams");
                        byte[] currentModeBytes;
                        SaveInfoFactory currentModeInfoFactory;
                        try {
                            currentModeBytes = currentModeBuilder.get(VendorKeys.CaptureMetadataKeys.hwRawMetadata);
                            // Missing metadata or a rejected factory also breaks without sending
                            // anything.
                            if (currentModeBytes == null) {
                                Log.error(TAG, "saveRelaunchParams:, buff size is null ");
                                break;
                            }
                            currentModeInfoFactory = new SaveInfoFactory(currentModeBytes,
                                    currentModeConfigsList); // for operation state type
                        } catch (IllegalArgumentException e) {
                            Log.error(TAG, "save relaunch params failed" + ExceptionFormatter.getErrorMessage(e));
                            break;
                        }
                        List<Object> stateValidSetList;
                        if (photoModeInfoFactory != null) { // null when photo mode data is not cached
                            Log.info(TAG, "s&r valid-mode saving invoked");
                            // Photo mode goes first and current mode second, sent with 3.
                            stateValidSetList = new ArrayList<>(Arrays.asList(
                                    photoModeInfoFactory.getSaveInfo(),
                                    currentModeInfoFactory.getSaveInfo()));
                            HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(22,
                                    new Object[]{3, stateValidSetList});

                        } else {
                            // Current-only save sends 4 with a one-element list.
                            Log.info(TAG, "s&r current-mode saving invoked");
                            stateValidSetList = new ArrayList<>(Collections.singleton(currentModeInfoFactory
                                    .getSaveInfo()));
                            HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(22,
                                    new Object[]{4, stateValidSetList});
                        }
                    }
                    break; // use break to clear surfaceLessConfigs cache
                default:
                    return;
            }
            // Reached only by breaks from SR_default and SR_valid; every return above skips it.
            SurfaceStreamConfigs.clearSurfaceLessConfigs(); // reset surfaceLessCache instance
        }
    };

    /**
     * Values reported as supported; SR_current makes preview frames do nothing because the
     * callback has no case for it.
     */
    private static final String[] VALUES = new String[]{
            "SR_invalid",
            "SR_partial",
            "SR_default",
            "SR_valid",
            "SR_current"
    };

    /**
     * Sends command 22 with first argument 0 and a list holding one new plain Object. Called from
     * set(), isAvailable() and the preview callback.
     */
    public static void invalidateSaveRestore() {
        Log.info(TAG, "s&r invalidate save restore");
        HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(22,
                new Object[]{0, new ArrayList<>(Collections.singleton(new Object()))});
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environmentInterface) {
        super.attach(environmentInterface);

        // get the preview flow
        environmentInterface.getMode().getPreviewFlow().addCaptureCallback(this.previewCallback);
        this.previousFrameNumber = -1; // reset counter
    }

    @Override
    public void detach(boolean forSwitching) {
        // Uses the environment stored by attach(), so detach must follow attach.
        this.env.getMode().getPreviewFlow().removeCaptureCallback(this.previewCallback);
        super.detach(forSwitching);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Builds a new list from VALUES on each call, SR_current included.
        return new ValueSet().setValues(new ArrayList<>(Arrays.asList(VALUES)));
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Only the mode name matters: photo gives SR_default, the three super-camera modes
        // SR_partial, video and beauty SR_valid, and anything else SR_invalid; SR_current is never
        // returned and conflictParam is ignored.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(this.env.getModeName())) {
            return "SR_default";
        }
        if ("com.huawei.camera2.mode.supercamera.SuperCameraNightMode".equals(this.env.getModeName())
                || "com.huawei.camera2.mode.supercamera.SuperCameraMode".equals(this.env.getModeName())
                || "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(this.env.getModeName())) {
            return "SR_partial";
        }
        if ("com.huawei.camera2.mode.video.VideoMode".equals(this.env.getModeName())
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(this.env.getModeName())) {
            return "SR_valid";
        }

        return "SR_invalid";
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Each availability check on the front camera of a supporting device sends the invalidate
        // command as a side effect.
        if (environment.isFrontCamera() && CameraUtil.isSupportSaveAndRestore()) {
            Log.debug(TAG, "s&r set to invalid when change to front camera");
            invalidateSaveRestore();
        }
        // Available only for the back camera on devices that support save and restore.
        return !environment.isFrontCamera() && CameraUtil.isSupportSaveAndRestore();
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environment) {
        // Device support is always reported; isAvailable() is where the real gate sits.
        return true;
    }

    @Override
    public boolean set(@NonNull String value, boolean cache, boolean checkSafety, boolean isSilent) {
        // Stored before any check, so the next newer preview frame acts on whatever value arrives;
        // the other parameters are ignored and true is always returned.
        this.value = value;

        // SR_invalid is sent at once here and again by the next newer preview frame, whose case
        // invalidates without checking device support.
        if (CameraUtil.isSupportSaveAndRestore() && "SR_invalid".equals(value)) {
            Log.info(TAG,
                    "s&r set to invalid when params changed");
            invalidateSaveRestore();
        }
        return true;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SAVE_RESTORE;
    }
}
