/*
 * Shows the current video frame rate and resolution as two tappable labels inside an anti-color
 * layout, and greys them out or hides them while a capture is in progress. Capture-process
 * callbacks registered on the current mode's capture flow post click-state changes to the UI
 * thread. External code sets texts and clickability through static helpers that call the private
 * apply methods, or through setters that post tasks to the main thread. On some products a sticky
 * background event switches the text and strip colors, and the resulting isAntiBackground flag
 * stops applyClickState from overwriting those colors. Registration happens in onAttachedToWindow
 * and is undone in onDetachedFromWindow.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.nordaren.DeferredFpsCall;
import app.mode2.ModeEnvironment;
import app.mode3.ModePluginWrap;
import com.huawei.camera.R;
import orientation.OrientationTask;
import app.mode22.UiFunctionUtil;
import logging.ExceptionLogger;
import com.huawei.camera.controller.DispatchRunnable;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.container.modeswitch.view.ModeViewUpdateRunnable;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;

import modemapping.ActionRunnable;

import org.greenrobot.eventbus.Subscribe;

public class VideoFpsResShowTextView extends AntiColorLinearLayout implements PluginManagerInterface.CurrentModeChangedListener {
    private static final String TAG = VideoFpsResShowTextView.class.getSimpleName();
    /**
     * Upper bound on the localized fps label length; a longer label is replaced by the bare number
     * in getFpsString.
     */
    private static final int FPS_STRING_LENGTH = 7;
    private static final String FPS_SUB_STRING = "%d";

    private static final String FPS_AUTO_VALUE = "auto";
    private static final String FPS_AUTO_SHOW = "AUTO";
    private static final String SIZE_1080P_STRING = "1080p";
    private static final String SIZE_ADD_TEXT = "p";
    /**
     * A height of 2160 lines is shown through the 4K string with the number 4 rather than as a
     * height.
     */
    private static final int SIZE_4K_VALUE = 2160;
    private static final int SIZE_4K_SHOW = 4;

    private Context context;
    /**
     * Guards against registering the background listener twice across repeated attaches; reset to
     * false on detach.
     */
    private boolean isBgRegistered;
    private FunctionalTextView sizeTextView;
    private FunctionalTextView fpsTextView;
    private View verticalShowText;
    private View fpsSizeShowText;
    /**
     * Mode environment whose current mode's capture flow receives preCaptureStateCallback; fetched
     * again on every attach and used again on detach to remove it.
     */
    private ModeEnvironment funEnv;
    /**
     * Subscriber for background-change events, registered only on products where
     * ProductTypeUtil.isBaliProduct() holds.
     */
    public class AntiColorBackgroundEventListener {
        /**
         * Sticky, so the most recent background event can be delivered as soon as the listener is
         * registered, not only later changes.
         */
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent backgroundEvent) {
            if (!ProductTypeUtil.isBaliProduct()) {
                return;
            }
            // Stored so that applyClickState can skip its own color changes while the anti
            // background is active.
            isAntiBackground = backgroundEvent.isAntiBackground();
            int textColor = DevkitUiUtil.getNormalColor();
            if (isAntiBackground) {
                verticalShowText.setBackgroundColor(context.getColor(R.color.color_background));
                textColor = DevkitUiUtil.getAntiColor();
            } else {
                verticalShowText.setBackgroundColor(context.getColor(R.color.alpha35_color_misc20));
            }
            fpsTextView.setTextColor(textColor);
            sizeTextView.setTextColor(textColor);
        }
    }

    /**
     * Shared between the event listener, which writes it, and applyClickState, which reads it.
     */
    private boolean isAntiBackground = false;
    private VideoFpsResShowTextView.AntiColorBackgroundEventListener antiColorBackgroundEventListener = new VideoFpsResShowTextView.AntiColorBackgroundEventListener();
    /**
     * Static bridges that give holders of a view reference access to the private apply methods;
     * each one just forwards its argument.
     */
    public static void updateSizeTextText(VideoFpsResShowTextView view, String text) {
        view.applySizeText(text);
    }
    public static void updateSizeTextClickable(VideoFpsResShowTextView view, boolean enable) {
        view.applySizeTextClickable(enable);
    }
    public static void updateClickState(VideoFpsResShowTextView view, boolean enable) {
        view.applyClickState(enable);
    }
    public static void updateFpsText(VideoFpsResShowTextView view, String stateKey) {
        view.applyFpsText(stateKey);
    }
    public static void updateFpsTextClickable(VideoFpsResShowTextView view, boolean enable) {
        view.applyFpsTextClickable(enable);
    }
    /**
     * Formats stateKey as a number through the localized fps string; if the result is longer than
     * FPS_STRING_LENGTH characters, the bare number from the "%d" pattern is used instead so the
     * label fits.
     */
    private String getFpsString(String stateKey) {
        String keyStr = LocalizeUtil.getLocalizeString(context, R.string.item_setting_video_fps, Integer.valueOf(SecurityUtil.parseInt(stateKey)));
        if (keyStr.length() > FPS_STRING_LENGTH) {
            return LocalizeUtil.getLocalizeString(FPS_SUB_STRING, Integer.valueOf(SecurityUtil.parseInt(stateKey)));
        }
        return keyStr;
    }

    /**
     * Maps an fps state key to display text: "auto" becomes "AUTO", "30" becomes the 24 label
     * under an aperture video UI service, and other keys go through getFpsString. With no context,
     * or with a UI service that is not UiServiceImpl, the raw key is returned unchanged. stateKey
     * must be non-null, because equals is called on it.
     */
    private String getFpsText(String stateKey) {
        if (null == context) {
            Log.warn(TAG, "context is null,return");
            return stateKey;
        }
        UiServiceInterface uiServiceInterface = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        if (!(uiServiceInterface instanceof UiServiceImpl)) {
            return stateKey;
        }
        UiServiceImpl uiService = (UiServiceImpl) uiServiceInterface;
        if (stateKey.equals(FPS_AUTO_VALUE)) {
            return FPS_AUTO_SHOW;
        } else if (stateKey.equals("30")) {
            // Some UI services show 30 fps as 24
            if (UiFunctionUtil.isApertureVideoUiService(uiService)) {
                return getFpsString("24");
            } else {
                return getFpsString(stateKey);
            }
        }
        return getFpsString(stateKey);
    }

    private void initView() {
        // Inflated with attachToRoot true, so the children become part of this layout and
        // findViewById on this view finds them.
        fpsSizeShowText = LayoutInflater.from(context).inflate(R.layout.fps_and_size_textview, this, true);
        fpsTextView = (FunctionalTextView) findViewById(R.id.fps_text);
        sizeTextView = (FunctionalTextView) findViewById(R.id.size_text);
        verticalShowText = findViewById(R.id.vertical_show_text);
        // Both labels start in the emphasized color, the same one applyClickState uses for the
        // enabled state.
        fpsTextView.setTextColor(context.getColor(R.color.Emphasize_text));
        sizeTextView.setTextColor(context.getColor(R.color.Emphasize_text));
    }

    private void applyFpsTextClickable(boolean enable) {
        fpsTextView.setClickable(enable);
    }

    private void applySizeTextClickable(boolean enable) {
        sizeTextView.setClickable(enable);
    }

    /**
     * Does nothing but log if initView has not yet set both labels.
     */
    private void applyClickState(boolean enable) {
        if (fpsTextView != null && sizeTextView != null) {
            // Outside the entry main activity the state is shown by opacity only: fully opaque
            // when enabled and fully transparent when disabled, with clickability and colors left
            // as they are. onAttachedToWindow resets alpha to 1.
            if (context instanceof Activity && !ActivityUtil.isEntryMain((Activity) context)) {
                float value;
                value = enable ? 1.0f : 0.0f;
                setAlpha(value);
                return;
            }
            // The container and both labels are toggled together so that none of them keeps the
            // old clickable state.
            setClickable(enable);
            fpsTextView.setClickable(enable);
            sizeTextView.setClickable(enable);
            // Skipped while the anti background is active on these products, so the colors set by
            // the background listener are not overwritten.
            if (!ProductTypeUtil.isBaliProduct() || !isAntiBackground) {
                TextView textView;
                if (enable) {
                    textView = fpsTextView;
                    textView.setTextColor(context.getColor(R.color.Emphasize_text));
                    textView = sizeTextView;
                    textView.setTextColor(context.getColor(R.color.Emphasize_text));
                } else {
                    textView = fpsTextView;
                    textView.setTextColor(context.getColor(R.color.alpha35_color_misc20));
                    textView = sizeTextView;
                    textView.setTextColor(context.getColor(R.color.alpha35_color_misc20));
                }
            }
        } else {
            Log.debug(TAG, "the fpsTextview or sizTextView is null");
        }
    }

    private void applyFpsText(String stateKey) {
        String fpsText = getFpsText(stateKey);
        fpsTextView.setText(fpsText);
    }

    /**
     * Expects a numeric height string such as "1080"; 2160 is shown with the 4K string instead. A
     * non-numeric value is logged and the label keeps its previous text.
     */
    private void applySizeText(String sizeHeightText) {
        try {
            int sizeHeightValue = Integer.parseInt(sizeHeightText);
            String text;
            if (SIZE_4K_VALUE == sizeHeightValue) {
                text = LocalizeUtil.getLocalizeString(context, R.string.item_setting_video_size_4k, Integer.valueOf(SIZE_4K_SHOW));
            } else {
                text = LocalizeUtil.getLocalizeString(context, R.string.item_setting_video_size, Integer.valueOf(sizeHeightValue));
                // Only heights other than 2160 go through the width check; the 4K text never does.
                setSizeTextViewWidth(text);
            }
            sizeTextView.setText(text);
        } catch (NumberFormatException e) {
            ExceptionLogger.logWithMessage(e, new StringBuilder("set video size textView failed. get sizeHeightValue exception:"), TAG);
        }
    }

    /**
     * Posted via AppUtil.runOnUiThread so that calls from the capture callbacks reach the view on
     * the UI thread.
     */
    private void setClickState(boolean enable) {
        AppUtil.runOnUiThread(new DeferredFpsCall(this, enable,1));
    }

    public VideoFpsResShowTextView(Context context) {
        this(context, null);
    }

    public VideoFpsResShowTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; initView runs during construction, so the labels exist
     * before any setter or attach callback can use them.
     */
    public VideoFpsResShowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        funEnv = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
        initView();
        funEnv = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
    }

    public FunctionalTextView getFpsTextView() {
        return fpsTextView;
    }

    public FunctionalTextView getSizeTextView() {
        return sizeTextView;
    }

    /**
     * Posts the fps-label clickability change to the UI thread instead of applying it directly.
     */
    public void isFpsTextClickable(boolean enable) {
        AppUtil.runOnUiThread(new ModeViewUpdateRunnable(this, enable,1));
    }

    /**
     * Posts the size-label clickability change to the UI thread instead of applying it directly.
     */
    public void isSizeTextClickable(boolean enable) {
        AppUtil.runOnUiThread(new DispatchRunnable(this,enable,1));
    }

    /**
     * Disables the labels when a capture is preparing or starting, and re-enables them when it
     * completes, is canceled or fails, so any of those three outcomes restores clickability.
     */
    private final CameraCaptureProcessCallback preCaptureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            setClickState(true);
        }

        @Override
        public void onCaptureProcessCanceled() {
            setClickState(true);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            setClickState(true);
        }

        @Override
        public void onCaptureProcessPrepare() {
            setClickState(false);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            setClickState(false);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores full opacity in case applyClickState left the view transparent.
        setAlpha(1.0f);
        // Fetched again so the callback goes to the mode that is current at attach time; detach
        // later removes it from the mode funEnv reports then.
        funEnv = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
        funEnv.getMode().getCaptureFlow().addCaptureProcessCallback(preCaptureStateCallback);
        // isBgRegistered stops a second registration if attach runs again without a matching
        // unregister.
        if (!isBgRegistered && ProductTypeUtil.isBaliProduct()) {
            busRegister(antiColorBackgroundEventListener);
            isBgRegistered = true;
        }
    }
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin) {
        Log.debug(TAG, "mode Changed");
        // Adds the same callback to the new mode's capture flow so that captures in that mode also
        // toggle the labels.
        modePlugin.getModePlugin().getMode().getCaptureFlow().addCaptureProcessCallback(preCaptureStateCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal uses whatever mode funEnv reports at detach time.
        funEnv.getMode().getCaptureFlow().removeCaptureProcessCallback(preCaptureStateCallback);
        if (ProductTypeUtil.isBaliProduct()) {
            busUnregister(antiColorBackgroundEventListener);
            isBgRegistered = false;
        }

    }

    /**
     * Posts a task built from this view and the raw value to the main thread; the label is not
     * changed synchronously.
     */
    public void setFpsTextView(final String fpsTextView) {
        HandlerThreadUtil.runOnMainThread(false, new OrientationTask(4, this, fpsTextView));
    }

    /**
     * Posts a task built from this view and the raw height value to the main thread rather than
     * changing the label here.
     */
    public void setSizeTextView(final String sizeTextView) {
        HandlerThreadUtil.runOnMainThread(false, new ActionRunnable(6, this, sizeTextView));
    }

    /**
     * Acts only on products where is990Product holds and only when the text is exactly "1080p":
     * the label width is then set to the measured text width, truncated to int, whenever it
     * differs from the current measured width.
     */
    public void setSizeTextViewWidth(String text) {
        if (CustomConfigurationUtil.is990Product() && text.equals(SIZE_1080P_STRING)) {
            float textViewLength = sizeTextView.getPaint().measureText(text);
            if (sizeTextView.getMeasuredWidth() != textViewLength) {
                sizeTextView.setWidth((int) textViewLength);
            }
        }
    }

}
