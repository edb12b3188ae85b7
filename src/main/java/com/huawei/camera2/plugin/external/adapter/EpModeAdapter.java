/*
 * Wraps one external plugin mode so the camera app can run it as one or more mode plugins. The
 * constructor reads the plugin's attributes once and builds UI, camera and capture adapters from
 * them. It builds an AR adapter only when the plugin also implements ArAddon. createModes turns
 * the supported capture types into photo, video or GIF plugins that all share this adapter, so
 * activation, deactivation and release from any of them reach the same plugin and sub-adapters.
 * active and deactive work as a pair, with deactive tearing down the adapters and resetting the
 * shared environment before the plugin's own deactive runs.
 */
package com.huawei.camera2.plugin.external.adapter;

import base.common.util.log.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera.pluginsdk.ModeEnvironment;
import com.huawei.camera.pluginsdk.addon.ar.ArAddon;
import com.huawei.camera.pluginsdk.constant.EpModeAttrs;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.ModeNameSetter;
import com.huawei.camera2.plugin.external.CommonModeEnvironment;
import com.huawei.camera2.plugin.external.ExternalAttrsConverter;
import com.huawei.camera2.plugin.external.adapter.mode.EpGifMode;
import com.huawei.camera2.plugin.external.adapter.mode.EpPhotoMode;
import com.huawei.camera2.plugin.external.adapter.mode.EpVideoMode;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EpModeAdapter {
    private static final String TAG = "EpModeAdapter";
    /**
     * Read once in the constructor; the mode name, capture types and supported cameras all come
     * from this data.
     */
    private final Data epModeAttrs;
    private final EpMode epMode;
    private final ModeEnvironment modeEnv;
    private Context mContext;

    private EpUiAdapter pluginUiAdapter;
    private EpCameraAdapter epCameraAdapter;
    private EpCaptureAdapter epCaptureAdapter;
    /**
     * Null unless the wrapped plugin implements ArAddon; the null checks below limit AR-only steps
     * to such plugins.
     */
    private ArAddonAdapter epArAddonAdapter;

    public EpModeAdapter(EpMode epMode, FunctionEnvironment functionEnvironment, Context context) {
        this.epMode = epMode;
        // The same environment object is passed to the plugin on every active and deactive call,
        // so whatever the plugin keeps in it lasts until deactive resets it.
        this.modeEnv = new CommonModeEnvironment(functionEnvironment, context);
        // Fetched before the sub-adapters are built, because each of them is constructed from this
        // same attribute data.
        this.epModeAttrs = this.epMode.getAttrs(context);
        this.pluginUiAdapter = new EpUiAdapter(this.epModeAttrs, functionEnvironment);
        this.epCameraAdapter = new EpCameraAdapter(this.epModeAttrs, functionEnvironment);
        this.epCaptureAdapter = new EpCaptureAdapter(this.epModeAttrs, functionEnvironment);
        if (this.epMode instanceof ArAddon) {
            this.epArAddonAdapter = new ArAddonAdapter((ArAddon) this.epMode, functionEnvironment);
        }
    }

    /**
     * Active mode
     * @param curMode current mode
     * @param modeName current mode name
     * @param shutterButtonAnimatable shutter button animatable object
     */
    public void active(@NonNull Mode curMode, @NonNull String modeName, @NonNull ModeConfiguration.ShutterButtonAnimatable shutterButtonAnimatable) {
        // Sets the name before the plugin is activated, so each variant built by createModes runs
        // under its own mode name.
        if (curMode instanceof ModeNameSetter) {
            ((ModeNameSetter)curMode).setModeName(modeName);
        }
        // The attributes returned by activation feed the camera adapter, while the capture adapter
        // takes the plugin itself plus the UI adapter's introduction helper, which is why the
        // introduction is shown first.
        Data epActiveModeAttrs = this.epMode.active(this.modeEnv);
        this.pluginUiAdapter.showIntroduce();
        this.epCameraAdapter.active(epActiveModeAttrs);
        this.epCaptureAdapter.active(this.epMode, this.pluginUiAdapter.getIntroduceHelper());
        this.epCaptureAdapter.bindCaptureProcessWithShutterButton(curMode, shutterButtonAnimatable, modeName);
        if (this.epArAddonAdapter != null) {
            this.epArAddonAdapter.active(modeName);
            // For AR plugins the preview flow is told to wait for the surface update.
            curMode.getPreviewFlow().setWaitSurfaceUpdated(true);
            LogHelper.appendAndLog(modeName , " setWaitSurfaceUpdated true for ar mode", TAG);
        }
    }

    public void addCaptureParameter(CaptureParameter parameter) {
        if (parameter == null) {
            return;
        }
        Log.debug(TAG, "add capture parameter");
        // Adds three AR values from the AR adapter under the keys ARMode, ARMaterial and
        // cosplay_mute.
        parameter.addParameter("ARMode", this.epArAddonAdapter.getCurrentModeName());
        parameter.addParameter("ARMaterial", this.epArAddonAdapter.getCurrentMaterialName());
        parameter.addParameter("cosplay_mute", this.epArAddonAdapter.getCurrentMusicMute());
    }

    /**
     * Create new mode by epMode
     * @return new modes
     */
    @NonNull
    public List<ModePlugin> createModes() {
        // Each supported capture type yields at most one plugin, in the collection's order. Types
        // other than photo, video and GIF are skipped, so an empty collection gives an empty list
        // unless background modes are appended.
        Collection<EpModeAttrs.ModeType> modeTypes = this.epModeAttrs.get(EpModeAttrs.SUPPORT_CAPTURE_TYPES);
        List<ModePlugin> modes = new ArrayList<>();
        String modeName = this.epModeAttrs.get(EpModeAttrs.MODE_NAME);
        for (EpModeAttrs.ModeType modeType : modeTypes) {
            switch (modeType) {
                case PHOTO :
                    modes.add(new EpPhotoMode(this, getModeNameByType(modeName, modeType)));
                    break;
                case VIDEO :
                    modes.add(new EpVideoMode(this, getModeNameByType(modeName, modeType)));
                    break;
                case GIF :
                    modes.add(new EpGifMode(this, getModeNameByType(modeName, modeType)));
                    break;
                default : break;
            }
        }
        // Background variants are appended after the capture-type modes.
        processBackgroundModeSpecially(modeName, modes);
        return modes;
    }

    /**
     * Deactive mode
     */
    public void deactive() {
        this.pluginUiAdapter.hideIntroduce();
        this.epCameraAdapter.deactive();
        this.epCaptureAdapter.deactive();
        if (this.epArAddonAdapter != null) {
            this.epArAddonAdapter.deactive();
        }
        // The environment is reset before the plugin's deactive call, so the plugin receives the
        // already reset environment.
        if(this.modeEnv instanceof CommonModeEnvironment){
            ((CommonModeEnvironment)this.modeEnv).reset();
        }
        this.epMode.deactive(this.modeEnv);
    }

    public int getCameraSupports() {
        // Turns the plugin's supported-camera attribute into the app's integer camera type through
        // ExternalAttrsConverter.
        return ExternalAttrsConverter.convertCameraType(this.epModeAttrs.get(EpModeAttrs.SUPPORT_CAMERAS));
    }

    public EpMode getEpMode() {
        return this.epMode;
    }

    @Nullable
    public String getModeGroupName() {
        if (this.epArAddonAdapter != null) {
            // The AR adapter derives the group from the base mode name; plugins without AR have no
            // group and get null.
            return this.epArAddonAdapter.getModeGroupName(this.epModeAttrs.get(EpModeAttrs.MODE_NAME));
        }
        return null;
    }

    public void release() {
        if (this.epArAddonAdapter != null) {
            this.epArAddonAdapter.release();
        }
        // Release frees only the AR and camera adapters; the UI and capture adapters are handled
        // in deactive.
        this.epCameraAdapter.release();
    }

    public void stepIntoCapturePreview(String logTag) {
        if (this.epArAddonAdapter != null) {
            // Entering capture preview mutes AR music, and stepOutCapturePreview restores the
            // earlier mute state, so the two calls pair up.
            this.epArAddonAdapter.setMusicMute(logTag);
        }
    }

    public void stepOutCapturePreview(String logTag) {
        if (this.epArAddonAdapter != null) {
            this.epArAddonAdapter.restoreMusicMuteStatus(logTag);
        }
    }

    // Maps a base mode name to the variant used for the given capture type.
    private static String getModeNameByType(String modeName, EpModeAttrs.ModeType type) {
        // Example: the cosplay photo name with VIDEO becomes the cosplay video name and with GIF
        // the cosplay GIF name. PHOTO matches no case and falls through to return the base name.
        // The same holds for the animoji video name, where VIDEO keeps the base name.
        if ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(modeName)) {
            switch (type) {
                case VIDEO:
                    return "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
                case GIF:
                    return "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode";
            }
        }

        if ("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode".equals(modeName)) {
            switch (type) {
                case PHOTO:
                    return "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode";
                case GIF:
                    return "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode";
            }

        }
        return modeName;
    }

    private void processBackgroundModeSpecially(String modeName, List<ModePlugin> modes) {
        // Only when background mode is enabled for the context and the base mode is the cosplay
        // photo mode do two extra plugins get added, one photo and one video.
        if (!ArUtil.isBackgroundModeEnabled(this.modeEnv.getContext())) {
            return;
        }
        if ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(modeName)) {
            modes.add(new EpPhotoMode(this, "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode"));
            modes.add(new EpVideoMode(this, "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode"));
        }
    }
}
