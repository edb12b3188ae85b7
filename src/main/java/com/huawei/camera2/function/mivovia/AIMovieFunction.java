/*
 * Runs a rear-camera video effect feature with six selectable effects and hands the chosen one to
 * the camera driver. attach caches whether dynamic video frame rate is supported, and
 * getConflictParams reads that flag to decide which resolutions and frame rates stay allowed while
 * an effect is on. getSupportedValueSet filters the effects by a capability bitmask from the
 * camera characteristics. set sends the effect's position in TOTAL_SUPPORTED_VALUES to both the
 * preview and capture requests. For "AI Color" only, set also registers a focus callback that
 * forwards each focus tap region the same way.
 */
package com.huawei.camera2.function.mivovia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIMovieFunction extends FunctionBase{
    private static final String TAG = AIMovieFunction.class.getSimpleName();
    /**
     * The position in this list is the code sent to the driver in set, for example "Vintage" is
     * index 3 and goes out as byte 3. The order returned by getSupportedValueSet does not affect
     * that code.
     */
    private static final List<String> TOTAL_SUPPORTED_VALUES = Arrays.asList("None", "Background blur", "AI Color", "Vintage", "Suspense", "Fresh");
    /**
     * Stays false until attach runs, so a getConflictParams call made before attach takes the
     * narrower resolution branch and sets no frame rate limit.
     */
    private boolean isVideoDynamicFpsSupport = false;

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.AI_MOVIE;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        // Each value string here has to equal an entry of TOTAL_SUPPORTED_VALUES, because set
        // finds the driver code by equality lookup in that list.
        return new FixedUiElements()
                .add(new UiElement().setValue("None").setTitleId(2131427542).setIconId(2130837639).setViewId(R.id.feature_mivovia_noeffect))
                .add(new UiElement().setValue("Background blur").setTitleId(2131427538).setIconId(2130837636).setViewId(R.id.feature_mivovia_portrait))
                .add(new UiElement().setValue("AI Color").setTitleId(2131427539).setIconId(2130837635).setViewId(R.id.feature_mivovia_aicolor))
                .add(new UiElement().setValue("Vintage").setTitleId(2131427543).setIconId(2130837640).setViewId(R.id.feature_mivovia_nostalgia))
                .add(new UiElement().setValue("Suspense").setTitleId(2131427541).setIconId(2130837638).setViewId(R.id.feature_mivovia_hitchcock))
                .add(new UiElement().setValue("Fresh").setTitleId(2131427540).setIconId(2130837637).setViewId(R.id.feature_mivovia_fresh))
                .setTitleId(2131427409)
                .setIconId(2130838510)
                .setActiveIconId(2130838511)
                .setViewId(R.id.feature_mivovia);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // bit 1: filters, bit 2: AI color, bit 4: background blur; all by default
        int supportType = 7;
        // A missing value, a value of -1 or any exception while reading keeps the default of 7, so
        // every effect is offered.
        try {
            Integer type = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT);
            if (type != null && type != -1) {
                supportType = type;
            }
        } catch (Exception e) {
            Log.e(TAG, "get supportType error: " + e.getMessage());
        }
        boolean supportFilter = false;
        // Worked example: a reported type of 5 (binary 101) sets filters and background blur but
        // not AI color, giving None, Background blur, Vintage, Suspense and Fresh.
        if ((supportType & 1) != 0) {
            supportFilter = true;
        }
        boolean supportAIColor = false;
        if ((supportType & 2) != 0) {
            supportAIColor = true;
        }
        boolean supportFictitious = false;
        if ((supportType & 4) != 0) {
            supportFictitious = true;
        }
        Log.d(TAG, "supportFilter: " + supportFilter + ", supportAIColor: " + supportAIColor + ", supportFictitious: " + supportFictitious);
        // "None" is always added first, so the returned set is never empty.
        List<String> supportedValues = new ArrayList<>();
        supportedValues.add("None");
        if (supportAIColor) {
            supportedValues.add("AI Color");
        }
        if (supportFictitious) {
            supportedValues.add("Background blur");
        }
        if (supportFilter) {
            supportedValues.add("Vintage");
            supportedValues.add("Suspense");
            supportedValues.add("Fresh");
        }
        return new ValueSet().setValues(supportedValues);
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // A disabling or restore-default conflict forces "None" without reading storage. Otherwise
        // the stored value is returned, falling back to "None" when nothing has been stored.
        return conflictParam.isDisabled() || conflictParam.isRestoreDefault() ?
                "None" :
                read("persist_on_awhile", "mivovia_resolution_extension", false, true, "None");
    }

    @Override
    public void attach(FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);
        // Computed once per attach from the new environment's characteristics; getConflictParams
        // only reads the result.
        isVideoDynamicFpsSupport = CameraUtil.isVideoDynamicFpsSupported(env.getCharacteristics());
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(String value) {
        // Returning null for "None" imposes no limits, so beauty, resolution and frame rate stay
        // free.
        if ("None".equals(value)) {
            return null;
        }
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        //no beauty while an AI movie effect is on
        map.put(FeatureId.BEAUTY_LEVEL, new ConflictParam().restoreDefault().persist());
        map.put(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().restoreDefault().persist());
        // The two branches differ only in whether 2336x1080 is allowed and whether frame rate is
        // reset and limited. Without dynamic frame rate support, frame rate is not constrained
        // here.
        if (isVideoDynamicFpsSupport) {
            //limit resolutions, 2336x1080 included
            map.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(new ValueSet()
                    .setValues(Arrays.asList("1680x720", "1280x720",
                            "2560x1080", "1920x1080",
                            "2160x1080", "2336x1080"))));
            //each aimovie mode not support 60fps
            map.put(FeatureId.VIDEO_FPS, new ConflictParam().restoreDefault().setLimitedValueSet(new ValueSet()
                    .setValues(Arrays.asList("auto", "30"))));
        } else {
            //limit resolutions, up to 2160x1080 in height 1080
            map.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(new ValueSet()
                    .setValues(Arrays.asList("1680x720", "1280x720",
                            "2560x1080", "1920x1080",
                            "2160x1080"))));
        }
        return map;
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        // Unknown values give -1, which skips the focus, action and driver updates below but still
        // reaches the persist step.
        final int index = TOTAL_SUPPORTED_VALUES.indexOf(value);
        if (index >= 0) {
            // Moving from "AI Color" to any other known effect removes the callback, so focus taps
            // stop updating the touch region.
            if ("AI Color".equals(value)) {
                env.getPlatformService().getService(FocusService.class).addStateCallback(setAIMovieTouchRegions);
            } else {
                env.getPlatformService().getService(FocusService.class).removeStateCallback(setAIMovieTouchRegions);
            }
            ((UserActionService.ActionCallback) env.getPlatformService().getService(UserActionService.class))
                    .onAction(UserActionService.UserAction.ACTION_AI_VIDEO_MODE_VALUE, value);
            // The index is converted to a Byte through its decimal string. The same value goes to
            // capture and preview so that the recording and the preview match.
            env.getMode().getCaptureFlow().
                    setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE, Byte.valueOf(String.valueOf(index)));
            env.getMode().getPreviewFlow().
                    setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE, Byte.valueOf(String.valueOf(index)));
            // Issues a preview request right away so the new effect shows without waiting for
            // another parameter change.
            env.getMode().getPreviewFlow().capture(null);
        }
        // Persistence does not depend on the index check, so even an unrecognised value is stored.
        if (persist) {
            persist("persist_on_awhile", "mivovia_resolution_extension", false, true, value);
        }
        return true;
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        // Front camera and a non-main activity entry rule the feature out before the
        // characteristic is read. The context is cast to Activity, so it must be one.
        if (env.isFrontCamera()) {
            return false;
        }
        if (!ActivityUtil.isEntryMain((Activity) env.getContext())) {
            return false;
        }
        Integer type = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT);
        // A missing value or 0 makes the feature unavailable. A value of -1 passes this check, and
        // getSupportedValueSet then treats it as full support.
        return CustomConfigurationUtil.isAiMovieEnabled() && type != null && type != 0;
    }


    /**
     * Registered with the focus service only while "AI Color" is the active effect, as arranged in
     * set.
     */
    private FocusService.FocusStateCallback setAIMovieTouchRegions = new FocusStateCallbackImpl() {
        @Override
        public void onStart(Point point, boolean isUserTap) {
            // Builds the region around the focus point at scale 1f. The isUserTap flag is not
            // checked, so every focus start updates the region.
            RectRegion region = RegionCalculator.calculateTapRegion(point, 1f);
            // The array carries the rectangle's left, top, right and bottom edges followed by 1000
            // and 0, and is sent identically to capture and preview.
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_TOUCH_REGIONS,
                    new int[]{region.getRect().left, region.getRect().top, region.getRect().right,
                            region.getRect().bottom, 1000, 0});
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_TOUCH_REGIONS,
                    new int[]{region.getRect().left, region.getRect().top, region.getRect().right,
                            region.getRect().bottom, 1000, 0});
            // Sends a preview request at once so the driver picks up the new touch region
            // immediately.
            env.getMode().getPreviewFlow().capture(null);
            Log.d(TAG, "AI Movie: " + region.getRect().left + " " + region.getRect().top + " " + region.getRect().right
                    + " " + region.getRect().bottom + " " + 1000);
        }
    };
}
