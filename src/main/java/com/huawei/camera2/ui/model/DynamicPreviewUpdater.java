package com.huawei.camera2.ui.model;

import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.constraintlayout.solver.BuilderLog;

import app.belmetra.CameraLogHelper;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.WideSensorUiUtil;

/**
 * dynamic preview updater.
 * it maintains the animation process of the current preview rect and the destination preview rect.
 */
public class DynamicPreviewUpdater implements OnUiTypeChangedCallback {
    private static final String TAG = "DynamicPreviewUpdater";

    private final Context context;

    private final OnRectChangedCallback onRectChangedCallback;

    private Size mainViewSize;

    private float heightFrom;

    private float heightTo;

    private int marginTopFrom;

    private int marginTopTo;

    private float currentHeight;

    private int currentMarginTop;

    private Size currentResolution;

    private boolean isWideSensorPreview;

    /**
     * used to mark if it has refreshed with an initialized value.
     */
    private boolean hasInitialized = false;

    /**
     * create an instance.
     *
     * @param context the context provides a way to access system services, style and theme
     * @param onRectChangedCallback rect changed callback
     */
    public DynamicPreviewUpdater(@NonNull Context context, @NonNull OnRectChangedCallback onRectChangedCallback) {
        this.context = context;
        this.onRectChangedCallback = onRectChangedCallback;

        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.addUiTypeCallback(this);
        }
    }

    /**
     * Computes the target height and top margin for the given resolution; does nothing while no
     * resolution is known. mainViewSize must be set before a resolution arrives.
     */
    private void updatePositionTo(boolean isWideSensorPreview, Size previewResolution) {
        if (previewResolution == null) {
            return;
        }
        // calc preview ratio
        float previewRatio = LandscapeUtil.getPreviewLayoutRatio(previewResolution);
        previewRatio = WideSensorUiUtil.trimPreviewRatio(previewRatio, isWideSensorPreview);
        // Ratios within 0.01 of 4:3 or 1:1 count as those shapes; any other ratio, or wide sensor
        // preview, takes the full layout.
        boolean is4by3 = Math.abs(1.3333334f - previewRatio) < 0.01f;
        boolean is1by1 = Math.abs(1.0f - previewRatio) < 0.01f;
        boolean isLargePreviewRatio = !is4by3 && !is1by1;
        boolean isFullAiSnapshotPreview = isLargePreviewRatio || isWideSensorPreview;

        float heightRatioTo;
        if (isFullAiSnapshotPreview) {
            marginTopTo = UiUtil.calcAlignTop(context, 1.3333334f);
            heightRatioTo = CameraUtil.getReal3to2PreviewRatio();
        } else {
            int marginTopOffset = CameraUtil.isCurrentPreviewUsingHd()
                    ? WideSensorUiUtil.getPreviewMarginTopOffsetForHd(1.3333334f, context)
                    : WideSensorUiUtil.getPreviewMarginTopOffset(1.3333334f, context);
            marginTopTo = UiUtil.calcAlignTop(context, 1.3333334f) + marginTopOffset;
            heightRatioTo = LandscapeUtil.getBasePreviewLayoutRatio();
        }

        // The target height scales with the main view width, e.g. a ratio of 1.5 on a 1080 px
        // width gives 1620 px.
        heightTo = heightRatioTo * mainViewSize.getWidth();

        // The first target is applied immediately at full progress so there is a valid rect before
        // any drag animation.
        if (!hasInitialized) {
            prepareAnimation();
            setAnimationProgress(1.0f);
            hasInitialized = true;
        }

        BuilderLog.debugFloat(new StringBuilder("updatePositionTo marginTopTo=").append(marginTopTo).append(", heightRatioTo="),
                heightTo, TAG);
    }

    @Override
    public void onUiType(UiType uiType, boolean on) {
        // When a UI type turns on, the target is recomputed and jumped to at once without
        // animating; turning off changes nothing.
        if (on) {
            updatePositionTo(isWideSensorPreview, currentResolution);
            prepareAnimation();
            setAnimationProgress(1);
        }
    }

    /**
     * it must call prepareAnimation first, and then update the progress of the drag animation.
     *
     * @return true if the height or the margin top is changing and false otherwise
     */
    public boolean prepareAnimation() {
        // Snapshots the current position as the start so the animation continues from wherever it
        // stopped.
        heightFrom = currentHeight;
        marginTopFrom = currentMarginTop;
        return !MathUtil.floatEqual(heightFrom, heightTo) || marginTopFrom != marginTopTo;
    }

    /**
     * call after the prepareAnimation method.
     *
     * @param progress from 0.0f to 1.0f
     */
    public void setAnimationProgress(float progress) {
        // When start and target match, nothing is recomputed and the callback is not fired.
        if (MathUtil.floatEqual(heightFrom, heightTo) && marginTopFrom == marginTopTo) {
            return;
        }
        currentHeight = ValueUtil.mapValue(heightTo, heightFrom, progress, heightFrom);
        // Linear interpolation of the margin; from 100 to 200 at progress 0.5 gives 150.
        currentMarginTop = (int) (marginTopFrom + (marginTopTo - marginTopFrom) * progress);
        onRectChangedCallback.onRectChanged(new Rect(0, currentMarginTop, mainViewSize.getWidth(),
                currentMarginTop + (int) currentHeight));
    }

    /**
     * uses this method when preview resolution changed.
     *
     * @param previewResolution current preview resolution
     */
    public void setCurrentResolution(Size previewResolution) {
        Log.debug(TAG, "setCurrentResolution " + previewResolution);
        this.currentResolution = previewResolution;
        updatePositionTo(isWideSensorPreview, currentResolution);
    }

    public void setMainViewSize(Size mainViewSize) {
        this.mainViewSize = mainViewSize;
    }

    /**
     * uses this method when the wide sensor preview state changed.
     *
     * @param isWideSensorPreview whether use wide preview
     */
    public void setWideSensorPreview(boolean isWideSensorPreview) {
        CameraLogHelper.logDebugWithFlag("setWideSensorPreview ", isWideSensorPreview, TAG);
        this.isWideSensorPreview = isWideSensorPreview;
        updatePositionTo(isWideSensorPreview, currentResolution);
    }
}
