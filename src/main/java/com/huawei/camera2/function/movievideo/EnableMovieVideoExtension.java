/*
 * Shows two side border views and a portrait guide tip while the preview uses one of three listed
 * preview sizes, and announces the narrowed layout to others over the event bus. It registers on
 * the bus in `preAttach` and unregisters in `detach`; sticky orientation and preview-layout-size
 * events drive the state between those two calls. On a matching size it computes a side margin,
 * posts a `FullScreenNarrowEvent`, and then refreshes the tip and sizes and shows the borders.
 * Otherwise it clears the flag, hides the tip and borders, and posts a zero event. `init` fetches
 * the tip service and inflates the border views that these steps use.
 */
package com.huawei.camera2.function.movievideo;

import app.shared.util.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.greenrobot.eventbus.Subscribe;

public class EnableMovieVideoExtension extends MovieVideoExtensionBase {
    private static final String TAG = "EnableMovieVideoExtension";
    private static final int AVERAGE = 2;

    /**
     * Last preview layout size received; it is stored before the zero-area check, so it can hold a
     * zero side.
     */
    int previewLayoutWidth;
    int previewLayoutHeight;
    /**
     * True only while the latest usable layout event had a matching preview size; orientation
     * changes refresh the tip only in that state.
     */
    boolean isEnable = false;
    /**
     * Degrees from the last orientation event, and 0 until one arrives.
     */
    int currentOrientation = 0;
    /**
     * Width given to each border view, half of the screen width left over beside the preview
     * layout.
     */
    int marginWidth;
    private TipsPlatformService tipService;

    public EnableMovieVideoExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
    }

    @Override
    public void detach() {
        // Undoes the registration from `preAttach` and clears both the tip and the borders,
        // leaving the flag false for the next attach.
        Log.info(TAG, "detach");
        isEnable = false;
        bus.unregister(this);
        resetHint();
        hideBorderView();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        Log.info(TAG, "init ...");
        // Can be null, so every tip runnable checks it before use.
        tipService = platformService.getService(TipsPlatformService.class);
        initView();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        Integer intelligentVideoSupport = characteristics.get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT);
        return ((intelligentVideoSupport != null) && (intelligentVideoSupport != 0)) && CustomConfigurationUtil.isAiMovieEnabled();
    }

    /**
     * Sticky delivery hands over the last posted orientation as soon as `bus.register` runs, so
     * the field is set even when the change happened before attach.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        currentOrientation = event.getOrientationChanged();
        if (isEnable) {
            refreshHint();
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        Size size = event.getSize();
        if (size == null) {
            return;
        }
        Log.info(TAG, "onPreviewLayoutSizeChanged event.size = " + size + ", isBackForFrontCaptureState=" + AppUtil.isBackForFrontCaptureState());
        // A layout wider than tall during back-for-front capture is dropped, as the log notes for
        // the second display.
        if (size.getHeight() < size.getWidth() && AppUtil.isBackForFrontCaptureState()) {
            Log.debug(TAG, "onPreviewLayoutSizeChanged: ignore sticky event on second display!");
            return;
        }
        if (ProductTypeUtil.isBaliProduct()) {
            return;
        }
        previewLayoutHeight = size.getHeight();
        previewLayoutWidth = size.getWidth();
        // The product is zero when either side is zero, for example 0x1080, which returns and
        // keeps the previous `isEnable`.
        if (previewLayoutWidth * previewLayoutHeight == 0) {
            return;
        }
        if (needShowTips(event.getCurrentPreviewSize())) {
            isEnable = true;
            // Example: screen width 1080 and layout width 800 give (1080 - 800) / 2 = 140 pixels
            // per side; integer division drops an odd leftover pixel.
            marginWidth = (AppUtil.getScreenWidth() - previewLayoutWidth) / AVERAGE;
            // On fold products with a full display the border views get zero width.
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                marginWidth = 0;
            }
            LogHelper.logWithInt(LogHelper.newBuilder("GlobalChangeEvent.PortraitMovieEvent true size: ")
                    .append(new Size(previewLayoutWidth, previewLayoutHeight)).append(" marginWidth: "), marginWidth,
                    TAG);
            bus.post(new GlobalChangeEvent.FullScreenNarrowEvent(new Size(previewLayoutWidth,
                    previewLayoutHeight), marginWidth));
            HandlerThreadUtil.runOnMainThread(true, () -> {
                refreshHint();
                showBorderView();
            });
        } else {
            isEnable = false;
            Log.info(TAG, "preview ratio is not 21:9");
            // The tip is reset only when a mode is set and it has no dynamic mode group; a null
            // mode skips the reset.
            if (mode != null && mode.getDynamicModeGroup() == null) {
                resetHint();
            }
            hideBorderView();
            bus.post(new GlobalChangeEvent.FullScreenNarrowEvent(new Size(0, 0), 0));
        }
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        // Registering first means any sticky orientation and layout events reach the handlers
        // here, before the base `preAttach` runs.
        bus.register(this);
        super.preAttach(mode);
    }

    /**
     * Swaps the sides so that both orientations give the same key; for example 1080x2560 and
     * 2560x1080 both become "2560x1080".
     */
    private boolean needShowTips(Size currentPreviewSize) {
        int previewHeight = currentPreviewSize.getHeight();
        int previewWidth = currentPreviewSize.getWidth();
        // Put the longer side first so the size string is orientation-independent
        if (previewHeight < previewWidth) {
            int temp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = temp;
        }
        String previewSize = previewHeight + "x" + previewWidth;
        return "1680x720".equals(previewSize)
                || "2560x1080".equals(previewSize)
                || "1712x720".equals(previewSize)
                ;
    }

    private void refreshHint() {
        ((Activity) context).runOnUiThread(() -> {
            if (tipService == null) {
                return;
            }
            // Landscape means 90 or 270 degrees, and fold products with a full display invert it.
            // For example, orientation 0 shows the tip, but on such a fold product it hides the
            // tip.
            boolean landscape = currentOrientation == 90 || currentOrientation == 270;
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                landscape = !landscape;
            }
            if (landscape) {
                tipService.hideTipText();
            } else {
                tipService.showTipText(context.getResources().getString(R.string.portrait_movie_guide_message));
            }
        });
    }

    private void resetHint() {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> {
            if (tipService == null) {
                return;
            }
            tipService.hideTipText();
        });
    }

    /**
     * Gives both borders the computed margin as width and the layout height as height; it
     * dereferences the fields set by `initView`.
     */
    private void showBorderView() {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> {
            ViewGroup.LayoutParams leftParams = leftValtaLio.getLayoutParams();
            leftParams.width = marginWidth;
            leftParams.height = previewLayoutHeight;
            leftValtaLio.setLayoutParams(leftParams);
            ViewGroup.LayoutParams rightParams = rightValtaLio.getLayoutParams();
            rightParams.width = marginWidth;
            rightParams.height = previewLayoutHeight;
            rightValtaLio.setLayoutParams(rightParams);
            leftValtaLio.setVisibility(View.VISIBLE);
            rightValtaLio.setVisibility(View.VISIBLE);
        });
    }
}
