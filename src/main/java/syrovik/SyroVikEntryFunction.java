/*
 * Exposes an "off"/"on" feature that moves the camera between the SyroVikMode class and the
 * regular VideoMode. set() saves the value, records whether it is on, saves the target mode group
 * and, when the current mode differs, asks the environment to switch and marks a switch as
 * pending. The callback registered in attach and removed in detach shows a toast when that switch
 * ends. get() reads back the saved value, and turning the feature on can disable VIDEO_CUVA_HDR
 * through the conflict map.
 */
package syrovik;

import com.huawei.camera.R;
import app.beauty.ModeRequestHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SyroVikEntryFunction extends FunctionBase {
    // Set when set() requested a mode switch; the toast is shown once the switch has ended.
    private boolean modeSwitchPending = false;
    /**
     * Last on/off state applied by set(); the end-of-switch callback reads it to pick the toast
     * text.
     */
    private boolean syroVikOn;
    /**
     * Ignores switch begins; on switch end it shows a toast only if this class requested the
     * switch, then clears the flag so switches started elsewhere show no toast.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public final void onSwitchModeBegin(@NonNull String str, @Nullable String str2, @NonNull String str3, @Nullable String str4) {
        }

        @Override
        public final void onSwitchModeEnd() {
            SyroVikEntryFunction syroVikEntry = SyroVikEntryFunction.this;
            if (syroVikEntry.modeSwitchPending) {
                syroVikEntry.showModeSwitchToast(syroVikEntry.syroVikOn);
                syroVikEntry.modeSwitchPending = false;
            }
        }
    };

    /**
     * If the platform or mode-switch service is missing, registration is skipped silently and no
     * toast will follow a switch.
     */
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface funEnv) {
        super.attach(funEnv);
        PlatformService ps = this.env.getPlatformService();
        if (ps != null) {
            ModeSwitchService ms = ps.getService(ModeSwitchService.class);
            if (ms != null) {
                ms.addModeSwitchCallback(this.modeSwitchCallback);
            }
        }
    }

    /**
     * Removes the same callback instance that attach added.
     */
    @Override
    public final void detach(boolean userSwitch) {
        super.detach(userSwitch);
        PlatformService ps = this.env.getPlatformService();
        if (ps != null) {
            ModeSwitchService ms = ps.getService(ModeSwitchService.class);
            if (ms != null) {
                ms.removeModeSwitchCallback(this.modeSwitchCallback);
            }
        }
    }

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // Uses the same key arguments as set(), so it returns the last persisted value, or "off"
        // if none was saved.
        return read("persist_on_awhile", "super_stabilizer_entry_function", true, true, "off");
    }

    @Override
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // The map stays empty for "off" and whenever the CUVA HDR check passes.
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap(30);
        if ("on".equals(value) && VideoCuvaHdrUtils.isNotSupportedCuvaHdr(this.env.getCharacteristics(), 12)) {
            Log.debug("SyroVikEntryFunction", "Video cuva hdr disable : VIDEO_CUVA_HDR_SUPER_STABILIZER");
            FeatureConflictUtil.disableConflictParam((HashMap) conflicts, FeatureId.VIDEO_CUVA_HDR);
        }
        return conflicts;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_STABILIZER_ENTRY;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(new String[]{"off", "on"}));
    }

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Builds one off element and one on element with titles, descriptions, icons and animation
        // files, then wraps them with the stabilizer title for the treasure box.
        return ModeRequestHelper.setTreasureBoxText(context, R.string.pref_picture_super_stabilizer_title, new FixedUiElements().add(new UiElement().setValue("off").setTitleId(R.string.pref_picture_super_stabilizer_off).setDescId(R.string.pref_picture_super_stabilizer_off_description).setViewId(R.id.stabilizer_off).setIconDrawable(context.getDrawable(R.drawable.ic_mode_video_ultra_steady_off_focused)).setAnimationPath("super_stabilizer_off.json")).add(new UiElement().setValue("on").setTitleId(R.string.pref_picture_super_stabilizer_on).setDescId(R.string.pref_picture_super_stabilizer_on_description).setViewId(R.id.stabilizer_on).setIconDrawable(context.getDrawable(R.drawable.ic_mode_video_ultra_steady_on_focused)).setAnimationPath("super_stabilizer_on.json")).setViewId(R.id.super_stabilizer_btm_menu_key));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface funEnv) {
        boolean available = false;
        // A non-main entry or the front camera rules the feature out before device support is
        // checked.
        if (!funEnv.isEntryMain() || funEnv.isFrontCamera()) {
            return false;
        }
        if (CameraUtil.isSyroVikSupported(funEnv.getCharacteristics())) {
            available = true;
        }
        return available;
    }

    @Override
    public boolean set(@NonNull String value, boolean needSetUi, boolean persist, boolean stopPreview) {
        String mode;
        // Example: set("on", true, true, x) while in VideoMode saves "on", targets SyroVikMode,
        // marks a switch pending and returns true. If the mode is already SyroVikMode, it returns
        // false and no toast is queued.
        if (needSetUi) {
            persist("persist_on_awhile", "super_stabilizer_entry_function", true, true, value);
        }
        // With this flag false, the value may already have been saved above, but nothing else
        // happens.
        if (!persist) {
            return false;
        }
        // Grabs the current preview frame before the mode change begins.
        CapturePreviewUtil.obtainCurrentFrameForBlur(this.env.getContext());
        boolean isOn = true;
        if (value.equals("on")) {
            this.syroVikOn = true;
        } else {
            // Any value other than "on", including an unexpected string, counts as off.
            isOn = false;
        }
        this.syroVikOn = isOn;
        if (isOn) {
            mode = "com.huawei.camera2.mode.syrovik.SyroVikMode";
        } else {
            mode = "com.huawei.camera2.mode.video.VideoMode";
        }
        // Saved before the equality check, so the group state is stored even when no switch is
        // needed.
        PreferencesUtil.persistModeGroupState(mode, this.env.getContext(), true);
        String modeName = this.env.getModeName();
        String currentModeName = mode;
        if (currentModeName.equals(modeName)) {
            return false;
        }
        // Set before setCurrentMode so that an end callback arriving during or after the call
        // finds it set.
        this.modeSwitchPending = true;
        this.env.setCurrentMode(currentModeName);
        // On devices with this 60 fps stabilizer default, the video frame rate follows the state:
        // "60" when on and "30" when off.
        if (CameraMtkUtil.isStabilizerSupportedDefault60Fps(this.env.getCharacteristics())) {
            if (this.syroVikOn) {
                this.env.getUiService().setFeatureValue(FeatureId.VIDEO_FPS, "60", true, false);
            } else {
                this.env.getUiService().setFeatureValue(FeatureId.VIDEO_FPS, "30", true, false);
            }
        }
        // True only when a mode switch was requested.
        return true;
    }

    /**
     * Does nothing if the platform, tips service or context is missing; otherwise it posts the on
     * or off title string as a toast on the main thread.
     */
    private void showModeSwitchToast(boolean isOn) {
        PlatformService platformService = this.env.getPlatformService();
        if (platformService != null) {
            TipsPlatformService tipsService = platformService.getService(TipsPlatformService.class);
            if (tipsService != null) {
                Context context = this.env.getContext();
                if (context != null) {
                    HandlerThreadUtil.runOnMainThread(true, new ToastRunnable(tipsService, context.getString(isOn ? R.string.pref_picture_super_stabilizer_on : R.string.pref_picture_super_stabilizer_off)));
                }
            }
        }
    }
}
