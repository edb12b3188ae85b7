package com.huawei.camera2.ui.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uiservice.LayoutType;
import com.huawei.camera2.utils.AppUtil;

import java.util.Optional;

/**
 * Base Bottom updater class.
 */
public abstract class BaseUiUpdater {

    /**
     * for updating dynamic preview
     */
    protected DynamicPreviewUpdater dynamicPreviewUpdater;

    /**
     * Holds the calculated positions and sizes of the bottom views, such as tab bar, footer bar and landscape box.
     */
    @NonNull
    protected final UiData uiData;

    /**
     * Create ui updater.
     *
     * @param uiData UiData
     */
    public BaseUiUpdater(@NonNull UiData uiData) {
        this.uiData = uiData;
    }

    /**
     * Update view positions and sizes.
     *
     * @param context Context
     */
    public abstract void update(@NonNull Context context);

    /**
     * get dynamic preview updater
     *
     * @return DynamicPreviewUpdater
     */
    public Optional<DynamicPreviewUpdater> getDynamicPreviewUpdater() {
        // Empty until a subclass creates an updater; subclasses may create it lazily.
        return Optional.ofNullable(dynamicPreviewUpdater);
    }

    /**
     * the margin between the bottom bar and preview
     *
     * @param context Context
     * @return margin default:0
     */
    public int getIndicatorBarPreviewMargin(Context context) {
        return 0;
    }

    /**
     * get layout type
     *
     * @return layout type, default ARROW_OUT_PREVIEW
     */
    public LayoutType getLayoutType() {
        return LayoutType.ARROW_OUT_PREVIEW;
    }

    public int getMarginBtwBottomLayouts() {
        return 0;
    }

    /**
     * Update view positions and sizes for rapid capture.
     *
     * @param context context
     */
    public abstract void updateForRapid(Context context);

    /**
     * Get mainViewWidth and mainViewHeight of screen.
     *
     * @param context Context
     * @return UiInfo
     */
    @NonNull
    protected UiInfo updateUiInfo(Context context) {
        // Also publishes the main-view size as the app-wide screen size, which later dimension
        // scaling reads.
        UiInfo newUiInfo = new UiInfo(context);
        uiData.setUiInfo(newUiInfo);
        AppUtil.setScreenWidth(newUiInfo.mainViewWidth);
        AppUtil.setScreenHeight(newUiInfo.mainViewHeight);
        return newUiInfo;
    }
}
