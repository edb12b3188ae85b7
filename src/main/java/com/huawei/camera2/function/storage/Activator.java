/*
 * Registers the storage functions with the storage service when the builtin plugin starts. Each
 * function is bound by its FunctionConfiguration to mode types, specific modes and an entry-type
 * value. The general, normal-photo (only when that mode list has entries), burst, three video and
 * two third-party functions are registered unconditionally first. The post-processing mode lists
 * from the camera ability then decide the host and post-process photo functions. If the ability
 * returns null, start returns early, so the post-process burst, multi-process, AR and close-image
 * functions are also skipped.
 */
package com.huawei.camera2.function.storage;

import app.storage.JpegStorageFunction;
import app.storage.NoOpStorageFunction;
import app.storage.StorageFunctionBase;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.HwCameraAdapterWrap;

import java.util.EnumSet;
import java.util.List;

public class Activator implements BuiltinPluginActivator {
    private static final String TAG = "StorageService_Activator";

    /**
     * Name shared by the general, slow-motion and super-slow-motion video registrations. They
     * differ in their mode binding and in the int argument passed to VideoStorageFunction (0, 1
     * and 2).
     */
    private static final String STORAGE_VIDEO_EXTENSION = "storage_video_extension";

    /**
     * storageExtension FunctionConfiguration config for single, multi and video capture modes.<br>
     *
     * @return StorageExtensionConfig
     */
    private FunctionConfiguration storageExtensionConfig() {
        // Covers all three capture mode types and sets no entry type, unlike the other
        // configurations here.
        return FunctionConfiguration.newInstance()
                .setName("storage_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE,
                        ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE));
    }

    /**
     * storageBurstExtension FunctionConfiguration config.<br>
     *
     * @return new FunctionConfiguration
     */
    private FunctionConfiguration storageBurstExtensionConfig() {
        // Entry type 48 is the value used by most registrations in this class; only the two
        // third-party ones use 7.
        return FunctionConfiguration.newInstance()
                .setName("storage_burst_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.MULTI_CAPTURE))
                .setSupportedEntryType(48);
    }

    /**
     * storageVideoExtension FunctionConfiguration config.<br>
     *
     * @return new FunctionConfiguration
     */
    private FunctionConfiguration storageVideoExtensionConfig() {
        return FunctionConfiguration.newInstance()
                .setName(STORAGE_VIDEO_EXTENSION)
                .setSupportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .setSupportedEntryType(48);
    }

    /**
     * The list must be non-null because it is dereferenced here. start calls this only after
     * checking that the list has entries. The array is sized exactly to the list.
     */
    private FunctionConfiguration storagePhotoExtensionConfig(List<String> noPostPhotoModes) {
        return FunctionConfiguration.newInstance()
                .setName("storage_photo_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE))
                .setSpecificSupportedMode(noPostPhotoModes.toArray(new String[noPostPhotoModes.size()]))
                .setSupportedEntryType(48);
    }

    /**
     * HostPhotoProcessExtension FunctionConfiguration config.<br>
     *
     * @return new FunctionConfiguration
     */
    private FunctionConfiguration storageServiceHostPhotoExtensionConfig(List<String>[] allPostPhotoModes,
                                                                         String[] modeList) {
        // The caller passes an array already sized to allPostPhotoModes[0].size(), so toArray
        // fills and returns that array. The ability array must be non-null and have index 0.
        return FunctionConfiguration.newInstance()
                .setName("storage_service_host_photo_extension")
                .setSupportedEntryType(48)
                .setSpecificSupportedMode(allPostPhotoModes[0].toArray(modeList));
    }

    /**
     * Same pattern as the host configuration, but for index 1 of the post-process mode lists.
     */
    private FunctionConfiguration storagePostProcessPhotoExtension(List<String>[] allPostPhotoModes, String[] modeList) {
        return FunctionConfiguration.newInstance()
                .setName("storage_post_process_photo_extension")
                .setSupportedEntryType(48)
                .setSpecificSupportedMode(allPostPhotoModes[1].toArray(modeList));
    }

    private void storageMultiProcessExtensionConfig(
            BuiltinPluginRegister register,
            PluginConfig storageServiceConfig) {
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .setName("storage_multi_process_extension")
                .setSupportedEntryType(48)
                .setSpecificSupportedMode(new String[] {"com.huawei.camera2.mode.supercamera.SuperCameraMode"});
        // Registers a JpegSaveFunction only for SuperCameraMode.
        register.registerFunction(new JpegSaveFunction(functionConfig), storageServiceConfig);
    }

    private void storageVideoExtensionSlowConfig(BuiltinPluginRegister register, PluginConfig storageServiceConfig) {
        FunctionConfiguration videoStorageFunctionSlowConfig = FunctionConfiguration.newInstance()
                .setName(STORAGE_VIDEO_EXTENSION)
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.slowmotion.SlowMotionMode"})
                .setSupportedEntryType(48);
        // Slow motion uses argument 1; super slow motion uses 2 and the general video function
        // uses 0.
        register.registerFunction(new VideoStorageFunction(videoStorageFunctionSlowConfig, 1),
                storageServiceConfig);
    }

    private void storageVideoExtensionSuperSlowConfig(
            BuiltinPluginRegister register, PluginConfig storageServiceConfig) {
        FunctionConfiguration videoStorageFunctionSuperSlowConfig = FunctionConfiguration.newInstance()
                .setName(STORAGE_VIDEO_EXTENSION)
                .setSpecificSupportedMode(
                        new String[]{"com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"})
                .setSupportedEntryType(48);
        register.registerFunction(
                new VideoStorageFunction(videoStorageFunctionSuperSlowConfig, 2), storageServiceConfig);
    }

    private void storage3rdVideoExtensionConfig(BuiltinPluginRegister register, PluginConfig storageServiceConfig) {
        FunctionConfiguration storage3rdVideoFunctionConfig = FunctionConfiguration.newInstance()
                .setName("storage_3rd_video_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .setSupportedEntryType(7);
        // Fully qualified app.storage.VideoStorageFunction is a different class from the
        // same-package VideoStorageFunction used for the other video registrations. It takes only
        // the configuration.
        register.registerFunction(new app.storage.VideoStorageFunction(storage3rdVideoFunctionConfig),
                storageServiceConfig);
    }

    private void storage3rdPhotoExtensionConfig(BuiltinPluginRegister register, PluginConfig storageServiceConfig) {
        FunctionConfiguration storage3rdPhotoFunctionConfig = FunctionConfiguration.newInstance()
                .setName("storage_3rd_photo_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE))
                .setSupportedEntryType(7);
        // ReviewStorageFunction handles single-capture photos for entry type 7.
        register.registerFunction(new ReviewStorageFunction(storage3rdPhotoFunctionConfig), storageServiceConfig);
    }

    private void storagePostProcessBurstExtensionConfig(
            BuiltinPluginRegister register, PluginConfig storageServiceConfig) {
        FunctionConfiguration storagePostProcessBurstFunctionConfig = FunctionConfiguration.newInstance()
                .setName("storage_post_process_burst_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.MULTI_CAPTURE))
                .setSupportedEntryType(48)
                .setSpecificSupportedMode(new String[] {"com.huawei.camera2.mode.burst.BurstMode"});
        // Also an app.storage class, distinct from the same-package BurstStorageFunction
        // registered in start for the general burst configuration.
        register.registerFunction(
                new app.storage.BurstStorageFunction(storagePostProcessBurstFunctionConfig), storageServiceConfig);
    }

    private void storageCloseImagePostProcessExtensionConfig(
            BuiltinPluginRegister register, PluginConfig storageServiceConfig) {
        String[] closeImagePostProcessMode = new String[] {
                "com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode",
                "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode",
                "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode"};
        FunctionConfiguration storageCloseImagePostProcessFunctionConfig = FunctionConfiguration.newInstance()
                .setName("storage_close_image_post_process_extension")
                .setSupportedEntryType(48)
                .setSpecificSupportedMode(closeImagePostProcessMode);
        // The four listed modes get only a FunctionBase with a null first argument under this
        // name.
        register.registerFunction(new FunctionBase(null, storageCloseImagePostProcessFunctionConfig),
                storageServiceConfig);
    }

    private void storageBaseArProcessExtensionConfig(
            BuiltinPluginRegister register, PluginConfig storageServiceConfig) {
        String[] closeImagePostProcessMode = new String[] {
                "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode",
                "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode",
                "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode"};
        FunctionConfiguration closeImagePostProcessFunctionConfig = FunctionConfiguration.newInstance()
                .setName("storage_base_ar_process_extension")
                .setSupportedEntryType(48)
                .setSpecificSupportedMode(closeImagePostProcessMode);
        // The three AR-related modes get a NoOpStorageFunction. The local array reuses the name
        // closeImagePostProcessMode, but it holds a different set of modes from the close-image
        // method.
        register.registerFunction(new NoOpStorageFunction(closeImagePostProcessFunctionConfig),
                storageServiceConfig);
    }

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // One PluginConfig is shared by every registration, so all functions belong to the same
        // storage service.
        PluginConfig storageServiceConfig =
                new PluginConfig("com.huawei.camera2.function.storage.StorageService", "1.0.0");
        FunctionConfiguration storageExtensionConfig = storageExtensionConfig();
        register.registerFunction(new StorageFunctionBase(storageExtensionConfig), storageServiceConfig);

        // Normal modes get the JPEG photo function only when the list has entries; otherwise no
        // photo-specific function is registered here.
        List<String> noPostPhotoModes = CameraUtilHelper.getNormalModes();
        if (!CollectionUtil.isEmptyCollection(noPostPhotoModes)) {
            FunctionConfiguration storagePhotoExtensionConfig = storagePhotoExtensionConfig(noPostPhotoModes);
            register.registerFunction(new JpegStorageFunction(storagePhotoExtensionConfig), storageServiceConfig);
        }

        FunctionConfiguration storageBurstExtensionConfig = storageBurstExtensionConfig();
        register.registerFunction(new BurstStorageFunction(storageBurstExtensionConfig), storageServiceConfig);

        FunctionConfiguration storageVideoExtensionConfig = storageVideoExtensionConfig();
        register.registerFunction(new VideoStorageFunction(storageVideoExtensionConfig, 0), storageServiceConfig);

        storageVideoExtensionSlowConfig(register, storageServiceConfig);
        storageVideoExtensionSuperSlowConfig(register, storageServiceConfig);
        storage3rdPhotoExtensionConfig(register, storageServiceConfig);
        storage3rdVideoExtensionConfig(register, storageServiceConfig);

        // Indexes 0 and 1 of this array are both read below. A null array stops start here, after
        // the unconditional registrations but before all that follow.
        List<String>[] allPostPhotoModes = HwCameraAdapterWrap.getCameraAbility().getPostProcessModes();
        if (allPostPhotoModes == null) {
            Log.error(TAG, "postModes is null,return");
            return;
        }

        // LivePhotoMode is appended to list 1 when GarbeRix live photo is unsupported or live
        // photo enhance is supported. For example, GarbeRix supported with enhance unsupported
        // skips it. This adds to the list returned by the ability call.
        if (!CameraUtil.isLivePhotoGarbeRixSupported() || CameraUtil.isLivePhotoEnhanceSupport()) {
            allPostPhotoModes[1].add("com.huawei.camera2.mode.livephoto.LivePhotoMode");
        }

        // A host photo post-processor is registered only when list 0 has entries, bound to exactly
        // those modes.
        if (!CollectionUtil.isEmptyCollection(allPostPhotoModes[0])) {
            FunctionConfiguration storageServiceHostPhotoExtensionConfig = storageServiceHostPhotoExtensionConfig(
                    allPostPhotoModes,
                    new String[allPostPhotoModes[0].size()]);
            JpegPostProcessor serviceHostPhotoPostProcessFunction
                    = new JpegPostProcessor(storageServiceHostPhotoExtensionConfig);
            register.registerFunction(serviceHostPhotoPostProcessFunction, storageServiceConfig);
        }

        // Checked after the possible LivePhotoMode append, so whenever that append happened this
        // branch always registers a JpegStorageBase.
        if (!CollectionUtil.isEmptyCollection(allPostPhotoModes[1])) {
            FunctionConfiguration storagePostPhotoExtensionConfig = storagePostProcessPhotoExtension(
                    allPostPhotoModes,
                    new String[allPostPhotoModes[1].size()]);
            register.registerFunction(new JpegStorageBase(storagePostPhotoExtensionConfig), storageServiceConfig);
        }
        // These four registrations run only when the post-process array was non-null, and they do
        // not depend on its contents.
        storagePostProcessBurstExtensionConfig(register, storageServiceConfig);
        storageMultiProcessExtensionConfig(register, storageServiceConfig);
        storageBaseArProcessExtensionConfig(register, storageServiceConfig);
        storageCloseImagePostProcessExtensionConfig(register, storageServiceConfig);
    }
}
