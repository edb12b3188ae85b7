/*
 * Offers an "off"/"on" setting that moves the camera between SmartFollowMode and VideoMode and
 * shows a toast after a switch the user started. attach registers a mode-switch callback with the
 * platform, and detach removes that same callback. set stores the value and records the new state
 * in smartFollowEnabled. It also flags user-started switches in userTriggered and posts the switch
 * to the main thread. When the platform reports the switch has ended, the callback reads both
 * fields and posts ToggleRunnable kind 0, which calls showToast. The callback only fires while the
 * function is attached, so attach must run before set for the toast to appear.
 */
package meltezo;

import app.beauty.ModeRequestHelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.DispatchRunnable2;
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
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MelteZoModeFunction extends FunctionBase {
    public static final int defaultIndex;
    /**
     * Set by set when the change comes from the user, and cleared by onSwitchModeEnd, so at most
     * one toast follows each user-flagged switch.
     */
    private boolean userTriggered = false;
    /**
     * Only onSwitchModeEnd does work; the begin callback is empty.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public final void onSwitchModeBegin(@NonNull String str, @Nullable String str2, @NonNull String str3, @Nullable String str4) {
        }

        @Override
        public final void onSwitchModeEnd() {
            MelteZoModeFunction melteZoModeFunction = MelteZoModeFunction.this;
            // Only switches started by the user show the toast
            if (melteZoModeFunction.userTriggered) {
                melteZoModeFunction.userTriggered = false;
                // The toast text follows smartFollowEnabled as it is when the switch ends, not
                // when it was requested.
                HandlerThreadUtil.runOnMainThread(true, new ToggleRunnable(melteZoModeFunction, melteZoModeFunction.smartFollowEnabled, 0));
            }
        }
    };
    /**
     * True after the last accepted set with "on", false after "off"; it chooses the target mode
     * and the toast text.
     */
    private boolean smartFollowEnabled;

    static {
        defaultIndex = 0;
    }

    /**
     * Static helper that ToggleRunnable calls with the function as an argument; it returns quietly
     * if the platform service, the tips service or the context is missing.
     */
    public static void showToast(MelteZoModeFunction melteZoModeFunction, boolean enabled) {
        TipsPlatformService tipsPlatformService;
        PlatformService platformService = melteZoModeFunction.env.getPlatformService();
        if (platformService == null || (tipsPlatformService = platformService.getService(TipsPlatformService.class)) == null) {
            return;
        }
        Context context = melteZoModeFunction.env.getContext();
        if (context != null) {
            // The enabled flag picks between two string resources; the toast uses the tag
            // "ai_tracking_toast" and the duration 2000.
            tipsPlatformService.showToast(context.getString(enabled ? 2131886425 : 2131886424), "ai_tracking_toast", 2000);
        }
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // this.env is read only after super.attach has run.
        super.attach(functionEnvironmentInterface);
        PlatformService platformService = this.env.getPlatformService();
        if (platformService == null) {
            return;
        }
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(this.modeSwitchCallback);
        }
    }

    @Override
    public final void detach(boolean isModeExit) {
        // Removes the same callback object that attach added, so the registration and removal
        // match.
        super.detach(isModeExit);
        PlatformService platformService = this.env.getPlatformService();
        if (platformService == null) {
            return;
        }
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(this.modeSwitchCallback);
        }
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // In the back-for-front capture state, a disabled or hidden conflict parameter reports
        // "off" without reading storage. Otherwise the stored value is read with the same store
        // name, key and flags that set uses for persist, and it defaults to "off".
        return (AppUtil.isBackForFrontCaptureState() && (conflictParamInterface.isDisabled() || !conflictParamInterface.isVisible())) ? "off" : read("persist_on_awhile", "button_mode_switch_extension_name", true, true, "off");
    }

    @Override
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull @NotNull String value) {
        // Stays empty unless the value is "on" and the device lacks the checked CUVA HDR support,
        // in which case VIDEO_CUVA_HDR is disabled.
        HashMap map = new HashMap(30);
        if ("on".equals(value) && VideoCuvaHdrUtils.isNotSupportedCuvaHdr(this.env.getCharacteristics(), 13)) {
            Log.debug("c", "Video cuva hdr disable : VIDEO_CUVA_HDR_AI_TRACKING");
            FeatureConflictUtil.disableConflictParam(map, FeatureId.VIDEO_CUVA_HDR);
        }
        return map;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.AI_TRACKING_MODE_ENTRY;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Builds the "off" and "on" elements, each with a title, description, icon, view id and
        // transition animation. It wraps them in one group with its own view id and passes it to
        // setTreasureBoxText with a text resource.
        return ModeRequestHelper.setTreasureBoxText(context, 2131886609, new FixedUiElements().add(new UiElement().setValue("off").setTitleId(2131886424).setDescId(2131886137).setViewId(2131362235).setIconDrawable(context.getDrawable(2131231464)).setAnimationPath("ai_tracking_on_off.json")).add(new UiElement().setValue("on").setTitleId(2131886425).setDescId(2131886138).setIconDrawable(context.getDrawable(2131231465)).setViewId(2131362236).setAnimationPath("ai_tracking_off_on.json")).setViewId(2131362234));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // A null environment, missing characteristics or a context that is not an Activity makes
        // the feature unavailable.
        if (functionEnvironmentInterface == null || functionEnvironmentInterface.getCharacteristics() == null || !(functionEnvironmentInterface.getContext() instanceof Activity)) {
            return false;
        }
        // The feature also needs the main entry, not the back-as-front state, a rear camera, and
        // characteristics that allow smart follow mode.
        return functionEnvironmentInterface.isEntryMain() && !AppUtil.isBackAsFrontState() && !functionEnvironmentInterface.isFrontCamera() && CameraUtilHelper.isSmartFollowModeEnable(functionEnvironmentInterface.getCharacteristics());
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean isFromUser, boolean z3) {
        // Persisting happens before the SyroVikMode check, so in that mode "off" is still stored
        // even though set then returns false and nothing else changes.
        if (needPersist) {
            persist("persist_on_awhile", "button_mode_switch_extension_name", true, true, value);
        }
        String modeName = this.env.getModeName();
        // Example: with the current mode SyroVikMode and the value "off", smartFollowEnabled,
        // userTriggered and the mode are left as they were.
        if ("com.huawei.camera2.mode.syrovik.SyroVikMode".equals(modeName) && "off".equals(value)) {
            return false;
        }
        this.smartFollowEnabled = "on".equals(value);
        Log.debug("c", "set value = " + value + " isFromUser = " + isFromUser);
        String targetMode = this.smartFollowEnabled ? "com.huawei.camera2.mode.smartfollow.SmartFollowMode" : "com.huawei.camera2.mode.video.VideoMode";
        // A preview frame is grabbed for blurring only when the switch leaves or enters
        // SmartFollowMode. For example, "off" while already in VideoMode grabs none.
        if ("com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(modeName) || "com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(targetMode)) {
            CapturePreviewUtil.obtainCurrentFrameForBlur(this.env.getContext());
        }
        if (isFromUser) {
            this.userTriggered = true;
        }
        // The mode group state is stored for the target mode on every accepted call, even when no
        // switch follows.
        PreferencesUtil.persistModeGroupState(targetMode, this.env.getContext(), true);
        // The switch is posted only when the target differs from the current mode. If the call
        // repeats the current state, no switch runs and onSwitchModeEnd is not triggered by this
        // call.
        if (!targetMode.equals(modeName)) {
            FunctionEnvironmentInterface functionEnvironmentInterface = this.env;
            HandlerThreadUtil.runOnMainThread(new DispatchRunnable2(3, functionEnvironmentInterface, targetMode));
        }
        return true;
    }
}
