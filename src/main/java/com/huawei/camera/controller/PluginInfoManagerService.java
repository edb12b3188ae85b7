/*
 * Bound service that answers plugin-market queries about camera modes through an IPluginService
 * binder. The title, brief and description lookups map a mode class name to a localized string
 * resource, and return null for names they do not recognize. Visibility comes from persisted
 * preferences, with a separate preference for two modes on lite builds. Support checks combine
 * split APK presence, configuration flags and camera capabilities. onCreate caches the
 * CameraManager and camera id list that the makeup support check reads, so that check can only
 * succeed after the service has been created.
 */
package com.huawei.camera.controller;

import app.ui.VendorKeys;

import mivovia.material.HwCameraAdapterWrap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.pluginmarket.IPluginService;

public class PluginInfoManagerService extends Service {
    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "PluginInfoManagerService";

    /**
     * Binder returned to every client from onBind. Its string lookups resolve through AppUtil's
     * application context, not through this service's own context.
     */
    private final IPluginService.Stub binder = new IPluginService.Stub() {
        @Override
        public String getPluginDescription(String modeName) {
            // Document recognition, voice photo and sticker names must match exactly, while makeup
            // and food match as suffixes, so any name ending with those class names also gets
            // their description.
            if (modeName.equals("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode")) {
                return AppUtil.getContext().getString(R.string.mode_document_recognition_introduce);
            } else if (modeName.equals("com.huawei.camera2.mode.voicephoto.VoicePhotoMode")) {
                // The voice photo text is a localized format string filled with the integer 10.
                return LocalizeUtil.getLocalizeString(AppUtil.getContext().getString(R.string.mode_voice_photograph_number), Integer.valueOf(10));
            } else if (modeName.equals("com.huawei.camera2.mode.sticker.StickerMode")) {
                return AppUtil.getContext().getString(R.string.mode_document_sticker_introduce);
            } else if (modeName.endsWith("com.huawei.camera2.mode.makeup.MakeUpMode")) {
                return AppUtil.getContext().getString(R.string.mode_makeup_introduce);
            } else if (modeName.endsWith("com.huawei.camera2.mode.food.FoodMode")) {
                return AppUtil.getContext().getString(R.string.mode_food_introduce);
            } else {
                return null;
            }
        }

        @Override
        public String getPluginBrief(String modeName) {
            // Only food is matched by suffix here; makeup needs an exact match, unlike in the
            // description and title lookups.
            if (modeName.equals("com.huawei.camera2.mode.sticker.StickerMode")) {
                return AppUtil.getContext().getString(R.string.mode_sticker_brief);
            } else if (modeName.equals("com.huawei.camera2.mode.voicephoto.VoicePhotoMode")) {
                return AppUtil.getContext().getString(R.string.mode_VoicePhoto_brief);
            } else if (modeName.equals("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode")) {
                return AppUtil.getContext().getString(R.string.mode_document_recognition_brief);
            } else if (modeName.equals("com.huawei.camera2.mode.makeup.MakeUpMode")) {
                return AppUtil.getContext().getString(R.string.mode_makeup_brief);
            } else if (modeName.endsWith("com.huawei.camera2.mode.food.FoodMode")) {
                return AppUtil.getContext().getString(R.string.mode_food_brief);
            } else {
                return null;
            }
        }

        @Override
        public String getPluginTitle(String modeName) {
            if (modeName.equals("com.huawei.camera2.mode.sticker.StickerMode")) {
                return AppUtil.getContext().getString(R.string.mode_sticker);
            } else if (modeName.equals("com.huawei.camera2.mode.voicephoto.VoicePhotoMode")) {
                return AppUtil.getContext().getString(R.string.mode_VoicePhoto);
            } else if (modeName.equals("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode")) {
                return AppUtil.getContext().getString(R.string.mode_document_recognition);
            } else if (modeName.endsWith("com.huawei.camera2.mode.makeup.MakeUpMode")) {
                return AppUtil.getContext().getString(R.string.mode_facial_hyper_lapse);
            } else if (modeName.endsWith("com.huawei.camera2.mode.food.FoodMode")) {
                return AppUtil.getContext().getString(R.string.mode_food);
            } else {
                return null;
            }
        }

        @Override
        public boolean isPluginModeVisible(String modeName) {
            // Null or empty names are never visible.
            if (TextUtils.isEmpty(modeName)) {
                return false;
            }
            // These three values only matter for the two lite-specific modes below: the preference
            // is read from this section and falls back to "gone" when unset.
            String section = "persist_never_restore";
            String key = "";
            String defaultValue = "gone";
            // Non-lite builds take visibility straight from the persisted per-mode setting.
            if (!CustomConfigurationUtil.isEmuiLite()) {
                return PreferencesUtil.isModePersistVisible(modeName);
            }
            // On lite builds, document recognition is hidden outright when the configuration does
            // not support it, before any preference is read.
            boolean isMode = "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeName) && !CustomConfigurationUtil.isDocRecogSupported();
            if (isMode) {
                return false;
            }
            // On lite builds these two modes keep their visibility in a dedicated preference
            if ("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeName) || "com.huawei.camera2.mode.voicephoto.VoicePhotoMode".equals(modeName)) {
                if ("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeName)) {
                    key = "lite_document_mode_visibility";
                } else if ("com.huawei.camera2.mode.voicephoto.VoicePhotoMode".equals(modeName)) {
                    key = "lite_voice_mode_visibility";
                } else {
                    Log.info(PluginInfoManagerService.TAG, "special mode neither DocumentRecognitionMode nor VoicePhotoMode");
                }
                // Visible only when the stored value is exactly "visible"; the default "gone", or
                // any other value, means hidden.
                return PreferencesUtil.readString(section, key, defaultValue).equals("visible");
            }
            return PreferencesUtil.isModePersistVisible(modeName);
        }

        @Override
        public String getPluginVersion(String modeName, String attribute) {
            // Uses the service's own application context here, and consults the external plugin
            // info manager only when that context is a CameraApplication.
            Context application = PluginInfoManagerService.this.getApplicationContext();
            if (application instanceof CameraApplication) {
                ((CameraApplication) application).getCameraExternalPluginInfoManager().getPluginInfo(modeName);
            }
            return "";
        }

        @Override
        public String getPluginDeveloper() {
            // Developer name string resource
            return AppUtil.getContext().getString(2131886620);
        }

        @Override
        public boolean isDmSupport() {
            return CustomConfigurationUtil.isDmSupported();
        }

        @Override
        public boolean isPluginSupported(String modeName) {
            // Passes this service so the static check can read the camera list cached in onCreate.
            return isModeSupported(PluginInfoManagerService.this, modeName);
        }
    };
    /**
     * Both fields are filled once in onCreate. cameraIdList stays null if no CameraManager is
     * returned or listing the ids throws, and the makeup check then reports unsupported.
     */
    private CameraManager cameraManager;
    private String[] cameraIdList;

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instanceof check leaves both fields null, rather than failing, if the camera service
        // lookup returns something else.
        Object object = getSystemService("camera");
        if (object instanceof CameraManager) {
            this.cameraManager = (CameraManager) object;
            try {
                this.cameraIdList = this.cameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                Log.error(TAG, "Get camera id list failed. " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    /**
     * A mode passes only if its split APK exists, except document recognition, which skips that
     * test. Makeup then needs a camera capability, while voice photo, document recognition and
     * sticker each need their configuration flag; any other mode with an APK is supported.
     * Example: a sticker mode whose APK exists but where AppUtil.isStickerSupported is false
     * returns false.
     */
    static boolean isModeSupported(PluginInfoManagerService service, String modeName) {
        if (!ModeUtil.isSplitApkFileExist(modeName) && !"com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeName)) {
            return false;
        }
        if (modeName.equals("com.huawei.camera2.mode.makeup.MakeUpMode")) {
            Byte result = null;
            CameraCharacteristics.Key<Byte> key = VendorKeys.CameraCapabilityKeys.makeUpSupported;
            String[] cameraIdList = service.cameraIdList;
            if (cameraIdList != null && service.cameraManager != null) {
                // Supported as soon as any camera reports the makeup capability
                for (String cameraId : cameraIdList) {
                    SilentCameraCharacteristics chars;
                    // Characteristics come from the shared back or front camera lookup, chosen by
                    // this id's facing, so several ids on the same side read the same value.
                    if (HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(cameraId)) {
                        chars = CameraUtil.getBackCameraCharacteristics();
                    } else {
                        chars = CameraUtil.getFrontCameraCharacteristics();
                    }
                    if (chars != null) {
                        // When chars is null, result keeps the previous id's value, but a previous
                        // value of 1 would already have returned.
                        result = chars.get(key);
                    }
                    // The vendor key must be present and equal to 1; a missing key or any other
                    // byte moves on to the next id.
                    if (result != null && result.byteValue() == (byte) 1) {
                        return true;
                    }
                }
            }
            return false;
        } else if (modeName.equals("com.huawei.camera2.mode.voicephoto.VoicePhotoMode") && !CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            Log.debug(TAG, "isModeSupported: isFeaturePreservedInEmui6 false,remove MODE_NAME_VOICE_PHOTO");
            return false;
        } else if ("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeName) && !CustomConfigurationUtil.isDocRecogSupported()) {
            Log.debug(TAG, "isModeSupported: don't supported document, remove MODE_NAME_DOCUMENT_RECOGNITION");
            return false;
        } else if ("com.huawei.camera2.mode.sticker.StickerMode".equals(modeName) && !AppUtil.isStickerSupported()) {
            Log.debug(TAG, "isModeSupported: don't supported watermark, remove MODE_NAME_STICKER");
            return false;
        } else {
            return true;
        }
    }
}
