/*
 * Exposes camera facts by forwarding almost every call to the shared GlobalCameraManager
 * singleton, so all instances of this class read and change the same manager state. The
 * constructor initializes that singleton with the given context, and the getters then return
 * characteristics, camera ids, counts and snapshot or burst limits from it. The pop-up camera
 * check instead goes to ExceptionFormatter, and the mode queries go to CameraModeRegistry.
 * getPostProcessModes splits a fixed table of mode class names into the modes the registry reports
 * and the rest.
 */
package com.huawei.camera2.ability;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;

import camera.runtime.CameraModeRegistry;

import surfaceinfo.FeatureSwitch;

import java.util.ArrayList;
import java.util.List;

public final class CameraAbilityImpl implements CameraAbilityInterface {
    /**
     * Fully qualified class names of the 25 modes checked by getPostProcessModes. Table order is
     * kept in both result lists, so adding or moving an entry changes the order callers see.
     */
    private static final String[] postProcessModeClasses = new String[] {
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode",
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.beauty.SmartBeautyMode",
            "com.huawei.camera2.mode.prophoto.ProPhotoMode",
            "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
            "com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
            "com.huawei.camera2.mode.hdr.HdrMode",
            "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
            "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
            "com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
            "com.huawei.camera2.mode.sticker.StickerMode",
            "com.huawei.camera2.mode.food.FoodMode",
            "com.huawei.camera2.mode.makeup.MakeUpMode",
            "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
            "com.huawei.camera2.mode.filtereffect.FilterEffectMode",
            "com.huawei.camera2.mode.underwater.UnderWaterMode",
            "com.huawei.camera2.mode.supermacro.SuperMacroMode",
            "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode",
            "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
            "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode",
            "com.huawei.camera2.mode.performance.PerformanceMode",
            "com.huawei.camera2.mode.round.RoundPhotoMode",
            "com.huawei.camera2.mode.fluorescence.FluorescenceMode",
            "com.huawei.camera2.mode.round.RoundPortraitMode",
    };

    /**
     * Every construction calls init again on the one shared manager with this context, rather than
     * creating separate state.
     */
    public CameraAbilityImpl(Context context) {
        GlobalCameraManager.SingletonHolder.INSTANCE.init(context);
    }

    @Override
    public void clearDefaultCameraCharacteristics() {
        // The cleared state lives in the singleton, so every CameraAbilityImpl instance sees the
        // effect, not just this one.
        GlobalCameraManager.SingletonHolder.INSTANCE.clearDefaultCharacteristics();
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics(int cameraType) {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getCharacteristicsByType(cameraType);
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics(String cameraId) {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getCharacteristics(cameraId);
    }

    @Override
    public int getAvailableSnapshotNum() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getSnapshotNumber();
    }

    @Override
    public int getAvailableBurstNum() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getAvailableBurstNum();
    }

    @Override
    public boolean isBackFacingCamera(String cameraId) {
        // The answer is the manager's isCameraIdSupported result for this id; nothing here
        // inspects the lens facing.
        return GlobalCameraManager.SingletonHolder.INSTANCE.isCameraIdSupported(cameraId);
    }

    @Override
    public void preGetAllCharacteristics() {
        GlobalCameraManager.SingletonHolder.INSTANCE.prefetchCharacteristics();
    }

    @Override
    public boolean isAutoPopupCamera(Context mActivity) {
        return ExceptionFormatter.isAutoPopupCamera(mActivity);
    }

    @Override
    public String getDefaultCameraId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getDefaultCameraId();
    }

    @Override
    public String getLogicalBackCameraId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getPrimaryCameraId();
    }

    @Override
    public String getLogicalFrontCameraId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontLogicalCameraId();
    }

    @Override
    public String getPhysicalFrontCameraId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontPhysicalCameraId();
    }

    @Override
    public String getSecondTeleId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontTeleCameraId();
    }

    @Override
    public String getFirstTeleId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFirstTeleCameraId();
    }

    @Override
    public String getWideAngleId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontLogicalAuxId();
    }

    @Override
    public String getBackMainId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontLogicalId();
    }

    @Override
    public String getBayerId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontPhysicalId();
    }

    @Override
    public String getMonoId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getMasterCameraId();
    }

    @Override
    public String getSuperMacroId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontWideCameraId();
    }

    @Override
    public String getFrontCameraName() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontCameraId();
    }

    @Override
    public String getBackCameraName() {
        // Gives the same value as getDefaultCameraId.
        return GlobalCameraManager.SingletonHolder.INSTANCE.getDefaultCameraId();
    }

    @Override
    public int getFrontCameraId() {
        // The int returned is the manager's getCameraNum value, and getBackCameraId below returns
        // getCameraCount; neither looks up a camera by facing.
        return GlobalCameraManager.SingletonHolder.INSTANCE.getCameraNum();
    }

    @Override
    public int getBackCameraId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getCameraCount();
    }

    @Override
    public String getFrontMainId() {
        // Reads the same manager method as getFrontCameraName.
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontCameraId();
    }

    @Override
    public String getFrontSubId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontSubCameraId();
    }

    @Override
    public String getFrontTeleAngleId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontTeleId();
    }

    @Override
    public String getFrontWideAngleId() {
        return GlobalCameraManager.SingletonHolder.INSTANCE.getFrontWideAngelId();
    }

    @Override
    public String switchCamera(String cameraId, int orientation) {
        // Resolves the id for the given orientation, passing null as the third argument to
        // resolveCameraId.
        return GlobalCameraManager.SingletonHolder.INSTANCE.resolveCameraId(cameraId, orientation, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String>[] getPostProcessModes() {
        // Index 0 collects the modes the registry supports and index 1 the rest. The unchecked
        // cast is needed because Java cannot create a generic array directly.
        List<String>[] arrayList = (List<String>[]) new List[] { new ArrayList<>(10), new ArrayList<>(10) };
        // Car devices get two empty lists, and the registry is never queried.
        if (FeatureSwitch.isCarDevice()) {
            return arrayList;
        }
        // A null list from the registry sends all 25 modes to index 1, and registry entries
        // missing from the table are ignored. Example: if it returns only PhotoMode and HdrMode,
        // index 0 holds those two and index 1 holds the other 23, each in table order.
        List<String> modeList = CameraModeRegistry.getSupportedModes();
        for (String modeClass : postProcessModeClasses) {
            if (modeList == null || !modeList.contains(modeClass)) {
                arrayList[1].add(modeClass);
            } else {
                arrayList[0].add(modeClass);
            }
        }
        return arrayList;
    }

    @Override
    public boolean isModeSupportedByAlgoPlatform(String modeName, boolean isFrontCamera) {
        return CameraModeRegistry.isModeSupported(modeName, isFrontCamera);
    }
}
