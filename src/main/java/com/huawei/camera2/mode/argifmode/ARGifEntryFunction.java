/*
 * Drives the GIF on/off toggle that moves between AR GIF modes and their non-GIF companion modes.
 * A static map links each GIF mode to the modes it can be entered from, and get reports "on"
 * exactly when the current mode is one of the GIF keys. set resolves a target from that map: the
 * owning GIF mode when turning on, or the first companion when turning off.
 * updateLastAndTargetCosplayMode then uses the remembered previous mode to send cosplay and AR 3D
 * GIF exits back where they came from. The currentMode, targetMode and lastCosplayMode fields
 * carry this state between set and the helper, and across calls.
 */
package com.huawei.camera2.mode.argifmode;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ARGifEntryFunction extends FunctionBase {

    private static final String TAG = ARGifEntryFunction.class.getSimpleName();
    /**
     * Key is a GIF mode; value lists the modes that can switch into it, and the first entry is the
     * default exit when GIF is turned off.
     */
    private static final HashMap<String, List<String>> AR_GIF_MODES_MAP = new HashMap<>();

    static {
        AR_GIF_MODES_MAP.put("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode",
                Arrays.asList("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode",
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode"));
        AR_GIF_MODES_MAP.put("com.huawei.camera2.mode.animoji.AnimojiGIFMode",
                Collections.singletonList("com.huawei.camera2.mode.animoji.AnimojiVideoMode"));
        AR_GIF_MODES_MAP.put("com.huawei.camera2.mode.ar.AR3DAnimojiGifMode",
                Arrays.asList("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode",
                "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode"));
    }

    /**
     * Remembers the non-GIF mode last left for CosplayGIFMode or AR3DAnimojiGifMode; one slot is
     * shared by both, it persists across set calls, and it stays null until one of them is first
     * entered.
     */
    private String lastCosplayMode = null;
    private String currentMode = null;
    private String targetMode = null;

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface pro) {
        // The conflict parameter is not consulted; only the current mode name decides the value.
        return AR_GIF_MODES_MAP.keySet().contains(env.getModeName()) ? "on" : "off";
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.GIF_ENTRY;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("off")
                        .setIconId(R.drawable.ic_camera_gif_svg)
                        .setAnimationPath("ar_gif_out.json")
                        .setDescId(R.string.closed_gif_mode)
                )
                .add(new UiElement()
                        .setValue("on")
                        .setIconId(R.drawable.ic_camera_gif_svg_active)
                        .setAnimationPath("ar_gif_in.json")
                        .setDescId(R.string.opened_gif_mode))
                .setViewId(R.id.feature_argif);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet()
                .setValues(Arrays.asList("off", "on"));
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // The instanceof check comes first so that the cast in the last condition cannot fail.
        return (env.getContext() instanceof Activity) && ArUtil.isGifEnabled()
                && CameraUtil.isGifSupported(env.getCharacteristics())
                && ActivityUtil.isEntryMain((Activity)env.getContext());
    }

    @Override
    public boolean set(@NonNull String value, boolean appear, boolean enabled, boolean burst) {
        // A disabled call changes nothing but still reports success.
        if (!enabled) {
            return true;
        }
        //1.找到要切换的模式
        boolean isOpenGif = "on".equals(value);
        currentMode = this.env.getModeName();
        targetMode = null;
        // Example: "on" in AnimojiVideoMode gives AnimojiGIFMode, and "off" in CosplayGIFMode
        // gives CosplayPhotoMode before the helper runs; the companion lists do not overlap, so at
        // most one entry matches.
        for (Map.Entry<String, List<String>> item : AR_GIF_MODES_MAP.entrySet()) {
            if (isOpenGif) {
                if (item.getValue().contains(currentMode)) {
                    targetMode = item.getKey();
                }
            } else if (item.getKey().equals(currentMode)) {
                targetMode = item.getValue().get(0);
            }
        }
        if (targetMode != null) {
            updateLastAndTargetCosplayMode();
        }
        //2.切换到目标模式
        if (targetMode != null) {
            this.env.setCurrentMode(targetMode);
            // Saves the target mode's group state with a false flag before the toast is shown.
            PreferencesUtil.persistModeGroupState(targetMode, this.env.getContext(), false);
            if (isOpenGif) {
                // Only when entering GIF is the mode being left recorded as the preview mode name.
                AppUtil.setPreviewModeName(currentMode);
                this.env.getPlatformService().getService(TipsPlatformService.class)
                        .showToast(this.env.getContext().getString(R.string.opened_gif_mode),
                                "gif_mode_toast", 3000);
            } else {
                this.env.getPlatformService().getService(TipsPlatformService.class)
                        .showToast(this.env.getContext().getString(R.string.closed_gif_mode),
                                "gif_mode_toast", 3000);
            }
        }
        return true;
    }

    private void updateLastAndTargetCosplayMode(){
        // Example: entering CosplayGIFMode from BackgroundVideoMode stores BackgroundVideoMode; a
        // later "off" there first yields CosplayPhotoMode, then the third branch replaces it with
        // BackgroundVideoMode.
        if ("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(targetMode)
                || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(targetMode)) {
            lastCosplayMode = currentMode;
            Log.info(TAG, "updateLastAndTargetCosplayMode lastCosplayMode: " + lastCosplayMode);
        } else if (lastCosplayMode == null) {
            Log.info(TAG, "updateLastAndTargetCosplayMode, lastCosplayMode is null");
        } else if ("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(currentMode)
                || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(currentMode)) {
            targetMode = lastCosplayMode;
            Log.info(TAG, "updateLastAndTargetCosplayMode, targetMode: " + targetMode);
        } else {
            // Reached, for example, when leaving AnimojiGIFMode once a previous mode is stored;
            // the map's default target is kept.
            Log.error(TAG, "updateLastAndTargetCosplayMode, no need to update targetMode");
        }
    }
}
