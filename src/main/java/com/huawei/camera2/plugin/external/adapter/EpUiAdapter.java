/*
 * Shows the mode's introduction tip from its attributes in the tip area and holds the screenshot
 * displayer that shows processed photos. showIntroduce and hideIntroduce are called by the
 * controller on activation and deactivation.
 */
package com.huawei.camera2.plugin.external.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.constant.EpModeAttrs;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DevkitUiUtil;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import screenshot.ScreenshotDisplayer;

/**
 * Adapter for EpMode UI attributes.
 */
public final class EpUiAdapter {
    private final FunctionEnvironmentInterface pluginContext;
    private final Data modeAttrs;
    private ScreenshotDisplayer introduceHelper = null;
    private View introduceView;

    /**
     * Interface to display captured photo.
     */
    public interface CaptureResultDisplayer {
        /**
         * Callback to display captured photo.
         * @param captureResult captured photo
         */
        void displayResult(@NonNull Bitmap captureResult);
    }

    public EpUiAdapter(@NonNull Data modeAttrs, @NonNull FunctionEnvironmentInterface pluginContext) {
        this.modeAttrs = modeAttrs;
        this.pluginContext = pluginContext;
        final Context context = pluginContext.getContext();
        final UiServiceInterface uiService = pluginContext.getUiService();
        // The context is cast to Activity, so the plugin context must hold an Activity or
        // construction throws a ClassCastException.
        introduceHelper = new ScreenshotDisplayer((Activity) context, uiService);
    }

    public final void showIntroduce() {
        // Without an introduction attribute, no view is added and hideIntroduce has nothing to
        // remove.
        EpModeAttrs.ModeIntroduce modeIntroduce = modeAttrs.get(EpModeAttrs.MODE_INTRODUCE);
        if (modeIntroduce != null) {
            FunctionEnvironmentInterface env = this.pluginContext;
            Context context = env.getContext();
            String text = modeIntroduce.getTextIntroduce();
            // For the DOUBLE layout, the disabled drawable is passed first and the enabled
            // drawable second, with the single text.
            Drawable drawableNormal = modeIntroduce.getDrawableDisabled();
            Drawable drawableEmphasized = modeIntroduce.getDrawableEnabled();
            View contentView = DevkitUiUtil.getCommonIntroduceView(
                    context, new Drawable[]{drawableNormal, drawableEmphasized}, new String[]{text},
                    DevkitUiUtil.ModeIntroduceType.DOUBLE);
            contentView.setTag("view_tag_mode_introduce");
            this.introduceView = contentView;
            env.getUiService().addViewIn(this.introduceView, Location.TIP_AREA);
        }
    }

    public final void hideIntroduce() {
        // Removes the last view that showIntroduce added; nothing happens if the tip was never
        // shown.
        if (this.introduceView != null) {
            this.pluginContext.getUiService().removeViewIn(this.introduceView, Location.TIP_AREA);
        }
    }

    /**
     * Gets the displayer for captured photos.
     * @return The displayer for captured photos.
     */
    final ScreenshotDisplayer getIntroduceHelper() {
        return this.introduceHelper;
    }
}
