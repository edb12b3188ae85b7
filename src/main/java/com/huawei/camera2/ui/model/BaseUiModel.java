package com.huawei.camera2.ui.model;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import com.huawei.camera2.api.uiservice.LayoutType;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.shortcut.ViewAnimUtil;

import java.util.Optional;

/**
 * The base UI model, delegate calculation to its sub-UI updater.
 *
 */
public class BaseUiModel implements DataBindingModel {

    private static final String TAG = BaseUiModel.class.getSimpleName();

    /**
     * Get instance of base UI Model from context.
     *
     * @param context Context
     * @return UiModels
     */
    public static BaseUiModel from(Context context) {
        return UiModelManager.getInstance(context).getModel(BaseUiModel.class);
    }

    /**
     * All three updaters share this one UiData, so whichever runs last determines the rects
     * exposed by the getters below.
     */
    private final UiData uiData = new UiData();
    private final CarUiUpdater carUiUpdater = new CarUiUpdater(uiData);
    private final NormalUiUpdater normalUiUpdater = new NormalUiUpdater(uiData);
    private final AdaptiveUiUpdater adaptiveUiUpdater = new AdaptiveUiUpdater(uiData);

    /**
     * Chosen on every call, so the active updater follows the current product and display state;
     * car products take precedence over adaptive.
     */
    private BaseUiUpdater switchUiUpdater(Context context) {
        BaseUiUpdater uiUpdater;
        if (ProductTypeUtil.isCarProduct()) {
            Log.info(TAG, "switcher ui updater : car");
            uiUpdater = carUiUpdater;
        } else if (isSupportAdaptiveUiUpdater(context)) {
            Log.info(TAG, "switcher ui updater : adaptive");
            uiUpdater = adaptiveUiUpdater;
        } else {
            Log.info(TAG, "switcher ui updater : normal");
            uiUpdater = normalUiUpdater;
        }
        return uiUpdater;
    }

    public boolean isSupportAdaptiveUiUpdater(Context context) {
        // Builds a fresh UiInfo just to read its type; adaptive mode requires PHONE, not Bali
        // display mode, and the configuration flag.
        UiType uiType = new UiInfo(context).uiType;
        return uiType == UiType.PHONE && !ViewAnimUtil.isBaliDisplayMode()
                && CustomConfigurationUtil.isAdaptiveUiEnabled();
    }

    /**
     * Get tab bar rect.
     */
    @NonNull
    public ObservableField<Rect> getTabBarRect() {
        return uiData.getTabBarRect();
    }

    /**
     * Get landscape box rect.
     */
    @NonNull
    public ObservableField<Rect> getLandscapeBoxRect() {
        return uiData.getLandscapeBoxRect();
    }

    /**
     * Get footer bar rect.
     */
    @NonNull
    public ObservableField<Rect> getFooterBarRect() {
        return uiData.getFooterBarRect();
    }

    /**
     * Get fixed preview place holder rect.
     */
    @NonNull
    public ObservableField<Rect> getFixedPreviewPlaceHolderRect() {
        return uiData.getFixedPreviewRect();
    }

    /**
     * Get dynamic preview place holder rect.
     */
    @NonNull
    public ObservableField<Rect> getDynamicPreviewPlaceHolderRect() {
        return uiData.getDynamicPreviewRect();
    }

    /**
     * get dynamic preview updater.
     */
    @NonNull
    public Optional<DynamicPreviewUpdater> getDynamicPreviewPlaceHolderUpdater() {
        return switchUiUpdater(AppUtil.getContext()).getDynamicPreviewUpdater();
    }

    /**
     * Get ui info.
     */
    @NonNull
    public ObservableField<UiInfo> getUiInfo() {
        return uiData.getUiInfo();
    }

    /**
     * Get margin between bottom layouts.
     */
    public int getMargin() {
        return switchUiUpdater(AppUtil.getContext()).getMarginBtwBottomLayouts();
    }

    /**
     * Get top margin between footer bar and preview.
     */
    public int getFooterBarMarginTop() {
        // Throws if either rect has not been computed yet; the value is negative if the footer
        // overlaps the preview.
        return getFooterBarRect().get().top - getFixedPreviewPlaceHolderRect().get().bottom;
    }

    /**
     * Get the margin between indicator bar and preview area related to the height of screen
     */
    public int getIndicatorBarPreviewMargin(Context context) {
        // The updater is chosen from the application context, while the passed context is used
        // only for the margin calculation.
        return switchUiUpdater(AppUtil.getContext()).getIndicatorBarPreviewMargin(context);
    }

    public LayoutType getLayoutType() {
        return switchUiUpdater(AppUtil.getContext()).getLayoutType();
    }

    @Override
    public void update(@NonNull Context context) {
        switchUiUpdater(context).update(context);
    }

    /**
     * specially for rapid capture
     *
     * @param context context
     */
    public void updateForRapid(Context context) {
        switchUiUpdater(context).updateForRapid(context);
    }
}
