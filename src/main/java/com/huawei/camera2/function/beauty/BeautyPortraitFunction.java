/*
 * Adds portrait-effect selection and beauty sliders to the camera and feeds the chosen values into
 * each capture. On first use, attach builds one shared BeautyLevelState, a BeautyOperator and a
 * BeautyPortraitLayout. It posts their UI setup to the main thread and registers a pre-capture
 * handler that writes beauty values and the selected effect's filter name into the capture
 * parameters. The selected effect key is persisted under "portrait_effect_select_value", written
 * through persistSelectValue and read back by readSelectValue. get records conflict information
 * that the next set call branches on, and the static helpers let classes such as
 * PortraitScrollBarListener act on this function's state.
 */
package com.huawei.camera2.function.beauty;

import app.beauty.ArgDispatchRunnable;
import app.beauty.BeautyFeatureSupport;
import app.beauty.BeautyLevelState;
import app.beauty.BeautyTipDialogController;
import app.beauty.DispatchRunnable;
import app.ui.CaptureMetadataKeys;
import app.shortcut.ViewAnimUtil;
import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.StepById;
import com.huawei.camera.controller.DeepLinkCaptureController;
import com.huawei.camera.controller.DispatchRunnable2;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBarAdapter;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PortraitSnapToastHelper;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.StringUtil;
import meltezo.ToggleRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public final class BeautyPortraitFunction extends FunctionBase {

    /**
     * Index handed to DispatchRunnable when refreshEffect re-dispatches the layout state.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Created once in attach and kept across detach, so a later attach reuses and re-initializes
     * the same operator; package-private because PortraitScrollBarListener pushes selections into
     * it.
     */
    BeautyOperator operator;
    /**
     * Single state object shared by the operator, the layout and the pre-capture handler, so a
     * slider change is seen by the next capture without copying.
     */
    private BeautyLevelState beautyParams;
    private BeautyTipDialogController tipDialog;

    /**
     * Built lazily in getUiElements; PortraitScrollBarVisibilityListener mirrors the layout's
     * shown and hidden state onto it.
     */
    ScrollBarToggle scrollBarToggle;
    /**
     * Effect picker created lazily by syncScrollBar and reused afterwards; null until the first
     * sync with the effect enabled.
     */
    RotateOptionImageScrollBar imageScrollBar;
    /**
     * Created once in attach; it stays as a field after detach, which only unregisters it.
     */
    BeautyPortraitLayout scrollBarController;

    private TipsPlatformService tipsService;

    /**
     * Recomputed on every attach from the device's portrait-effect support; gates
     * hasValidSelection, the settings branch of set and the first branch of syncScrollBar.
     */
    private boolean enabled;
    /**
     * Captured by get and consumed by the following set; when true, set restores defaults and
     * ignores specialInfo.
     */
    private boolean restoreDefault;
    private String specialInfo;

    /**
     * Chooses each beauty value by the persisted effect. Key "-1" adds nothing, key "2" (custom)
     * uses the user's values, and any other table key forces fixed values. For example, selection
     * "1" gives skinqul=5, thinface=3 and skincolor=17, while thinbody always keeps the user's
     * value. With no valid selection (effect disabled, empty or unknown key), the user's values
     * are used. Each key is only added when BeautyLevelState reports its index (0 to 3) as
     * supported.
     */
    static void addBeautyParameters(BeautyPortraitFunction beautyPortraitFunction, CaptureParameter captureParameter) {
        BeautyLevelState beautyParams = beautyPortraitFunction.beautyParams;
        // Preset effects (neither off nor custom) use fixed beauty values
        boolean isPresetEffect = false;
        if (beautyPortraitFunction.hasValidSelection()) {
            String effectValue = ((PortraitEffectItem) PortraitEffectTable.effectMap
                .get(beautyPortraitFunction.readSelectValue())).getValue();
            // This check runs before the null check on beautyParams, so the "-1" effect returns
            // early even when the state is missing.
            if ("-1".equals(effectValue)) {
                return;
            }
            isPresetEffect = !"2".equals(effectValue);
        }
        // attach always creates the state, so null only occurs if this runs before the first
        // attach.
        if (beautyParams == null) {
            return;
        }
        if (beautyParams.isSupported(0)) {
            captureParameter.addParameter("skinqul", String.valueOf(isPresetEffect ? 5 : beautyParams.getSkinQulValue()));
        }
        if (beautyParams.isSupported(3)) {
            captureParameter.addParameter("thinbody", String.valueOf(beautyParams.getThinBodyValue()));
        }
        if (beautyParams.isSupported(1)) {
            captureParameter.addParameter("thinface", String.valueOf(isPresetEffect ? 3 : beautyParams.getThinFaceValue()));
        }
        if (beautyParams.isSupported(2)) {
            captureParameter.addParameter("skincolor", String.valueOf(isPresetEffect ? 17 : beautyParams.getSkinColorValue()));
        }
    }

    static void persistSelectValue(BeautyPortraitFunction beautyPortraitFunction, String string) {
        // Writes the same store and key that readSelectValue reads, so the next hasValidSelection
        // and capture see the new effect.
        beautyPortraitFunction.persist("persist_forever", "portrait_effect_select_value", false, false, string);
    }

    /**
     * Only the custom effect "2" exposes the individual beauty sliders; every preset hides them.
     * syncScrollBar applies the same rule.
     */
    static void applyEffectMode(BeautyPortraitFunction beautyPortraitFunction, String string) {
        if ("2".equals(string)) {
            beautyPortraitFunction.scrollBarController.showBars();
        } else {
            beautyPortraitFunction.scrollBarController.hideBars();
        }
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.BEAUTY_PORTRAIT;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Both the feature-support check and the main-entry check must pass.
        return (BeautyFeatureSupport.isFeatureSupported(FeatureId.BEAUTY_PORTRAIT, env)
                && env.isEntryMain());
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        // The null checks below make repeated attach calls reuse the same state, operator, layout
        // and tips service instead of rebuilding them.
        super.attach(env);
        if (beautyParams == null) {
            beautyParams = new BeautyLevelState();
        }
        if (operator == null) {
            operator = new BeautyOperator(beautyParams);
        }
        // Pushed to both the operator and the layout so they agree on whether the effect picker is
        // offered.
        enabled = BeautyFeatureSupport.isPortraitEffectSupported(env);
        operator.setSupported(enabled);
        if (tipsService == null) {
            tipsService = env.getPlatformService().getService(TipsPlatformService.class);
        }
        // The operator receives the environment, then initializes, then binds to the current mode.
        operator.initEnvironment(env);
        operator.initialize();
        operator.attachMode(env.getMode());
        if (scrollBarController == null) {
            scrollBarController = new BeautyPortraitLayout(env.getContext(), operator, beautyParams, env, tipsService);
            // The visibility listener is attached only when the layout is first built, so it is
            // never registered twice.
            scrollBarController.setOnScrollBarChangeListener(new PortraitScrollBarVisibilityListener(this));
        }
        scrollBarController.setSupported(enabled);

        // When the device check fails, only a debug log is written and the main-thread task for
        // this function is not posted.
        if (!CameraUtil.isSupportBeautyPortraitEffect()) {
            Log.debug("f", "PortraitEffect is not supported, no need init");
        } else {
            HandlerThreadUtil.runOnMainThread(new StepById(this, 7));
        }

        // Paired with the unregister in detach.
        env.getBus().register(scrollBarController);
        HandlerThreadUtil.runOnMainThread(new BeautyTextRefreshTask(scrollBarController));
        // Passes 1 for the front camera and 2 otherwise, together with the current mode name.
        HandlerThreadUtil.runOnMainThread(new ArgDispatchRunnable(scrollBarController,
            env.isFrontCamera() ? 1 : 2, env.getModeName(), 0));
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(scrollBarController, true, 0));
        // Paired with removeUiTypeCallback in detach.
        env.getUiService().addUiTypeCallback(scrollBarController);
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable2(4, this, env));
        // Rank 116 is the same rank SkinSmoothOperator uses for its handler.
        env.getMode().getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 116;
            }

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                // Beauty values are only added at step 1, but the filter name below is added
                // whenever the selection is valid. promise.done is always reached, so the capture
                // flow continues either way.
                if (beautyParams.getStep() == 1) {
                    addBeautyParameters(BeautyPortraitFunction.this, captureParameter);
                }
                if (hasValidSelection()) {
                    // hasValidSelection has just confirmed that the key exists in the table, so
                    // the lookup is non-null.
                    PortraitEffectItem portraitEffectItem = (PortraitEffectItem) PortraitEffectTable.effectMap.get(readSelectValue());
                    captureParameter.addParameter("filter", portraitEffectItem.getFilterName());
                }
                promise.done();
            }
        });
        // The tip dialog appears only when the operator asks for it and the camera was opened
        // purely for capture through a deep link.
        if (operator.isTipNeeded() && DeepLinkCaptureController.getInstance().isOpenCameraOnly()) {
            tipDialog = new BeautyTipDialogController(env);
            tipDialog.showTipDialog();
        }

        PortraitSnapToastHelper.setIsNeedShow(true);
    }

    @Override
    public void detach(boolean closing) {
        super.detach(closing);

        if (tipDialog != null) {
            tipDialog.release();
        }

        if (scrollBarController != null) {
            env.getBus().unregister(scrollBarController);
            env.getUiService().removeUiTypeCallback(scrollBarController);
        }

        if (operator != null) {
            operator.release();
        }
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Offers the single value that get returns and getUiElements attaches to the view.
        return new ValueSet().setValues(Collections.singletonList("cust_view_fun_value"));
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface params) {
        specialInfo = params.specialInfo();
        restoreDefault = params.isRestoreDefault();
        return "cust_view_fun_value";
    }

    @Override
    public boolean set(@NonNull String value, boolean isInitializing, boolean isUpdatingUI, boolean isUpdatingSettings) {
        boolean needConfirm;
        boolean disabled;

        // In the Bali display mode, the function is marked with a hidden conflict parameter
        // against EXTERNAL_CONFLICT before anything else runs.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            env.getUiService().setConflictParam(FeatureId.BEAUTY_PORTRAIT, appflags.DebugLogger.createHiddenParam(), FeatureId.EXTERNAL_CONFLICT);
        }

        if (operator == null) {
            return false;
        }
        // The persisted selection is pushed into the operator only on settings updates and only
        // when the effect is supported.
        if (isUpdatingSettings && enabled) {
            String entrySelectValue = readSelectValue();
            operator.setSelectValue(entrySelectValue);
        }

        if (restoreDefault) {
            operator.setDefaultState(isInitializing);
            refreshEffect();
            return true;
        }

        if (specialInfo != null) {
            needConfirm = "special_info_turn_on".equals(specialInfo);
            if (!enabled) {
                operator.setEffectEnabled(needConfirm);
                refreshEffect();
                HandlerThreadUtil.runOnMainThread(new ToggleRunnable(this, needConfirm, 1));
            } else if (imageScrollBar != null && operator != null) {
                // Turning on selects effect "0" (filter "delicate"). Turning off selects "-1"
                // ("natural"), for which addBeautyParameters adds no beauty values.
                String selectValue = needConfirm ? "0" : "-1";
                imageScrollBar.setValue(selectValue);
                imageScrollBar.scrollToCurrentPosition();
                persist("persist_forever", "portrait_effect_select_value", false, false, selectValue);
                operator.setSelectValue(selectValue);
                // In this branch the operator's effect flag is cleared for both the on and the off
                // choice; the choice is carried by the selection instead.
                operator.setEffectEnabled(false);
            } else {
                Log.error("f", "scrollBar or operator is null when dialog confirmed");
            }
            return true;
        } else {
            // Video-capture modes skip all metadata writes and only refresh.
            if (env.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE) {
                disabled = env.getUiService().getConflictParams(FeatureId.BEAUTY_PORTRAIT, null).isDisabled();
                // Byte 1 when the portrait beauty conflict is not disabled, otherwise 0. The same
                // value goes to the capture and preview flows so both stay consistent.
                env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.faceBeautyMode, !disabled ? (byte) 1 : (byte) 0);
                env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.faceBeautyMode, (!disabled ? (byte) 1 : (byte) 0));
                // Front camera and the two round modes also get the multi-setting flag; it is
                // never reset to 0 here.
                if (env.isFrontCamera() || "com.huawei.camera2.mode.round.RoundPhotoMode".equals(env.getModeName())
                    || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(env.getModeName())) {
                    env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.specificBeautyMultiSettingMode, (byte) 1);
                    env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.specificBeautyMultiSettingMode, (byte) 1);
                }
            }
            refreshEffect();
            return true;
        }
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        if (scrollBarToggle == null) {
            scrollBarToggle = new ScrollBarToggle(context, env.getBus(), context.getDrawable(2131230899),
                context.getDrawable(2131230899), "beauty_extension_photo");
            scrollBarToggle.onScrollBarValueChanged(AppUtil.getString(2131887486), false);
        }
        scrollBarToggle.setId(R.id.beauty_portrait_button);
        if (scrollBarController != null) {
            scrollBarController.setId(R.id.beauty_portrait_scrollbar);
        }
        return new CustomUiElement().setView(scrollBarToggle)
            .setChildView(scrollBarController).setValue("cust_view_fun_value");
    }

    private void refreshEffect() {
        // Rebinds the operator to the environment's current mode before the layout is
        // re-dispatched on the main thread.
        operator.attachMode(env.getMode());
        if (scrollBarController != null) {
            HandlerThreadUtil.runOnMainThread(new DispatchRunnable(scrollBarController, true, DEFAULT_INDEX));
        }
    }

    public static void refreshScrollBar(BeautyPortraitFunction beautyPortraitFunction, boolean isFromV2) {
        // Only the first flag varies; the other three are always false, true and true.
        beautyPortraitFunction.scrollBarController.updateBeautyToggle(isFromV2, false, true, true);
    }

    /**
     * With the effect unsupported, the picker is removed and the beauty sliders are shown.
     * Otherwise slider visibility follows the persisted key, for example "0" hides them and "2"
     * shows them. The picker is then added, given the key and filled with one item per table
     * entry.
     */
    public static void syncScrollBar(BeautyPortraitFunction beautyPortraitFunction) {
        if (!beautyPortraitFunction.enabled) {
            beautyPortraitFunction.scrollBarController.removePortraitScrollBar(beautyPortraitFunction.imageScrollBar);
            beautyPortraitFunction.scrollBarController.showBars();
            return;
        }
        String selectValue = beautyPortraitFunction.readSelectValue();
        if ("2".equals(selectValue)) {
            beautyPortraitFunction.scrollBarController.showBars();
        } else {
            beautyPortraitFunction.scrollBarController.hideBars();
        }
        // The picker and its PortraitScrollBarListener are built once and reused on later syncs.
        if (beautyPortraitFunction.imageScrollBar == null && beautyPortraitFunction.imageScrollBar == null) {
            RotateOptionImageScrollBar rotateOptionImageScrollBar = new RotateOptionImageScrollBar(beautyPortraitFunction.env.getContext(),
                beautyPortraitFunction.env.getBus(), FeatureId.BEAUTY_PORTRAIT, beautyPortraitFunction.env.getPlatformService()
                .getService(UserActionService.class));
            beautyPortraitFunction.imageScrollBar = rotateOptionImageScrollBar;
            rotateOptionImageScrollBar.setOnScrollBarChangeListener(new PortraitScrollBarListener(beautyPortraitFunction));
        }
        beautyPortraitFunction.scrollBarController.addPortraitScrollBar(beautyPortraitFunction.imageScrollBar);
        beautyPortraitFunction.imageScrollBar.setValue(selectValue);
        beautyPortraitFunction.imageScrollBar.setData(beautyPortraitFunction.buildScrollBarItems());
    }

    /**
     * Iterates the LinkedHashMap in insertion order, so items appear as "-1", "0", "1", "2". The
     * title resource is used for both the label and the content description. The capacity of 10 is
     * only an initial size.
     */
    private ArrayList buildScrollBarItems() {
        ArrayList arrayList = new ArrayList(10);
        Set<String> set = PortraitEffectTable.effectMap.keySet();
        for (String effectKey : set) {
            PortraitEffectItem portraitEffectItem = (PortraitEffectItem) PortraitEffectTable.effectMap.get(effectKey);
            RotateOptionImageScrollBarAdapter.Item item = new RotateOptionImageScrollBarAdapter.Item(portraitEffectItem.getValue(),
                env.getContext().getString(portraitEffectItem.getTitleResId()), env.getContext().getDrawable(portraitEffectItem.getIconResId()),
                null);
            item.setContentDescription(env.getContext().getResources().getString(portraitEffectItem.getTitleResId()));
            arrayList.add(item);
        }
        return arrayList;
    }

    private boolean hasValidSelection() {
        // False when the effect is unsupported, when the stored key is empty or when the key has
        // no table entry; the preference is read up to twice.
        return enabled && !StringUtil.isEmptyString(readSelectValue())
            && (PortraitEffectTable.effectMap.get(readSelectValue()) != null);
    }

    private String readSelectValue() {
        // Falls back to "0" when nothing has been stored yet.
        return super.read("persist_forever", "portrait_effect_select_value", "0");
    }

    public static void updateOrientation(BeautyPortraitFunction beautyPortraitFunction, FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Forwards the orientation derived from the bus to the layout.
        beautyPortraitFunction.scrollBarController.onOrientationChanged(RotationUtil.getStickerOrientationEvent(functionEnvironmentInterface.getBus()));
    }
}
