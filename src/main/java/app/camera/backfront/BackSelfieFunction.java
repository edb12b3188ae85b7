/*
 * Implements the back-selfie entry button. It decides when the entry is offered, shows a tip
 * bubble anchored to the button a limited number of times, and on a reported set triggers a camera
 * switch through the footer bar. attach wires the UI, lifecycle and user-action services that set
 * and showTipBubble use later, and detach removes the pause callback again. The static tipShown
 * flag is shared by every instance and subclass: showTipBubble clears it and PauseCallback sets it
 * again, so once a bubble is shown no further one appears until the next pause.
 */
package app.camera.backfront;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import app.shortcut.AltProductUtil;

import java.util.Collections;

public class BackSelfieFunction extends FunctionBase {
    private static final String TAG = BackSelfieFunction.class.getSimpleName();
    private static final String BACK_SELFIE_CAPTURE = "back_selfie";
    protected UiServiceInterface uiService;
    private UserActionService userActionService;
    private boolean frontCamera = false;
    private ActivityLifeCycleService lifeCycleService;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new PauseCallback();
    /**
     * Shared by all instances. True means a tip may be shown; it is cleared once a bubble is
     * requested and reset on activity pause.
     */
    protected static Boolean tipShown = true;
    private int tipCount;
    private static final String BACK_SELFIE_TIP_KEY = "back_selfie_tip_count";
    private static final String PERSIST_NEVER_RESTORE = "persist_never_restore";
    private static final String ANCHOR_BACK_SELFIE_TIP = "anchor_back_selfie_tip";

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        uiService = env.getUiService();
        // Reads the env field that super.attach fills in, so the super call has to come first.
        lifeCycleService = this.env.getPlatformService().getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        userActionService = env.getPlatformService().getService(UserActionService.class);
        // The back-selfie tip is offered only in display mode 2, while the back-as-front capture
        // state is 0 and tipShown is still set.
        if (AppUtil.getDisplayMode() == 2 && AppUtil.getBackAsFrontCaptureState() == 0 && tipShown) {
            showTipBubble(ANCHOR_BACK_SELFIE_TIP);
        }
    }

    protected final void showTipBubble(String anchor) {
        // The count is stored as a string under a never-restore key; a missing value is treated as
        // zero tips shown.
        String backRotationCount = read(PERSIST_NEVER_RESTORE, BACK_SELFIE_TIP_KEY, false, false, null);
        tipCount = backRotationCount == null ? 0 : SecurityUtil.parseInt(backRotationCount);
        // The tip is shown at most three times
        if (tipCount < 3) {
            String tips = env.getContext().getString(2131886527);
            env.getUiService().showBubbleText(anchor, tips, new SwitchRunnable(this, 6), null);
            // The flag is cleared only when a bubble is actually requested, so once three tips are
            // recorded it stays true.
            tipShown = false;
        }
    }

    /**
     * Hides the entry that does not belong to the current display: the back-selfie entry in mode
     * 2, otherwise the back-as-front entry. The function's uiService must already have been set by
     * attach.
     */
    public static void applyDisplayConflict(BackSelfieFunction function) {
        if (AppUtil.getDisplayMode() == 2) {
            function.uiService.setConflictParam(FeatureId.BUTTON_BACK_SELFIE_ENTRY, new ConflictParam().hide(),
                    FeatureId.UI_LAYOUT_PROCESSOR);
        } else {
            function.uiService.setConflictParam(FeatureId.BUTTON_BACK_AS_FRONT_ENTRY, new ConflictParam().hide(),
                    FeatureId.UI_LAYOUT_PROCESSOR);
        }
    }

    public static void recordTipShown(BackSelfieFunction function) {
        Log.info(TAG, "show tips");
        // Pre-increments the in-memory count, so showTipBubble must have loaded tipCount first; a
        // stored count of 1 becomes a written 2.
        function.persist(PERSIST_NEVER_RESTORE, BACK_SELFIE_TIP_KEY, false, false, String.valueOf(++function.tipCount));
    }

    @Override
    public void detach(boolean serving) {
        super.detach(serving);
        if (lifeCycleService != null) {
            lifeCycleService.removeCallback(lifeCycleCallback);
        }
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement()
                .setValue(BACK_SELFIE_CAPTURE)
                .setIconId(2131231803)
                .setDescId(AppUtil.getBackAsFrontCaptureState() == 0 ?
                        2131886529 : 2131886528)
                .setViewId(R.id.mode_back_selfie_entry_root_view);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.BUTTON_BACK_SELFIE_ENTRY;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(BACK_SELFIE_CAPTURE));
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        Context context = env.getContext();
        // Not offered for the entry types in the lowest three bits
        if (context instanceof Activity) {
            // Masking with 7 keeps only the lowest three bits. An entry type of 8 gives 0 and
            // passes, while 9 gives 1 and the entry is not offered.
            int entryType = ActivityUtil.getCameraEntryType((Activity) context) & 7;
            if (entryType != 0) {
                return false;
            }
        }
        // Cached here because set reads it to decide whether to post the dispatch.
        frontCamera = env.isFrontCamera();
        // Capture is possible from the front camera in display mode 2, or in any mode while the
        // back-for-front capture state is active.
        boolean canCapture = (AppUtil.getDisplayMode() == 2 && frontCamera)
                || AppUtil.isBackForFrontCaptureState();
        Log.debug(TAG, " AppUtil.getDisplayMode() : " + AppUtil.getDisplayMode()
                + " AppUtil.getBackAsFrontCaptureState(): " + AppUtil.getBackAsFrontCaptureState());
        return ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && canCapture
                && !AltProductUtil.isSplitScreenFlag();
    }

    @Override
    public @Nullable String get(@NonNull ConflictParamInterface conflictParam) {
        return BACK_SELFIE_CAPTURE;
    }

    @Override
    public boolean set(@NonNull String key, boolean updateUi, boolean report, boolean doingRecord) {
        // While a mode-switch, camera-switch or back-as-front-switch barrier is active, the
        // request is swallowed but still reported as handled.
        if (userActionService != null && (userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)
                || userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_CAMERA)
                || userActionService.hasBarrier(UserActionBarrier.Type.BACK_AS_FRONT_SWITCH))) {
            Log.debug(TAG, "hasBarrier: enter BackAsFront return!");
            return true;
        }
        // Only reported sets go on to switch the camera; all others return false with no side
        // effects.
        if (!report) {
            return false;
        }

        // The dispatch with code 4 is posted to the main thread unless the device is already in
        // display mode 2 on the front camera.
        if (AppUtil.getDisplayMode() != 2 || !frontCamera) {
            HandlerThreadUtil.runOnMainThread(new DispatchRunnable(this, 4));
        }
        // The camera switch itself waits until the footer bar container exists, and true is
        // returned only when that callback could be registered.
        if (uiService instanceof UiServiceImpl) {
            ((UiServiceImpl) uiService).getUiLayoutManager()
                    .addContainerGotCallback(Location.FOOTER_BAR, new SwitchCameraOnContainerGot());
            return true;
        } else {
            return false;
        }
    }
}
