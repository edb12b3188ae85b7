/*
 * Holds the plugin context that the post-capture handler and its callback use for camera
 * characteristics and resources. registerPostCaptureHandler adds a PhotoPostCaptureHandler to the
 * mode's capture flow, and makeThumbnail builds the preview bitmap shown after processing.
 */
package com.huawei.camera2.plugin.external.adapter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera2.utils.BitmapUtil;

import app.mode2.ModeEnvironment;
import screenshot.ScreenshotDisplayer;

public final class EpCaptureFlowHelper {
    public static final int DEFAULT_VALUE = 0;
    final ModeEnvironment pluginContext;

    /**
     * Constructor for creating the EpCaptureFlowHelper object.
     *
     * @param pluginContext the plugin context
     */
    public EpCaptureFlowHelper(@NonNull ModeEnvironment pluginContext) {
        this.pluginContext = pluginContext;
    }

    static Bitmap makeThumbnail(EpCaptureFlowHelper owner, byte[] data) {
        // Height is three quarters of the dimension: for example, a size of 400 px gives a 400 by
        // 300 bitmap request.
        int size = owner.pluginContext.getContext().getResources().getDimensionPixelOffset(2131165595);
        return BitmapUtil.makeBitmap(data, size, (int) (size * 0.75F), 0 /* default */);
    }

    /**
     * Register the PostCaptureHandler
     *
     * @param mode the ep mode
     * @param resultDisplayer the result displayer
     */
    public final void registerPostCaptureHandler(@NonNull EpMode mode,
                                                 @NonNull ScreenshotDisplayer resultDisplayer) {
        // Called on each activation, and each call adds a new handler to the capture flow.
        pluginContext.getMode().getCaptureFlow()
                .addPostCaptureHandler(new PhotoPostCaptureHandler(this, mode, resultDisplayer));
    }
}
