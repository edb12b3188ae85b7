/*
 * Offers a text recognition shortcut in the camera UI. attach inflates a clickable custom view and
 * registers a preview capture callback and a focus callback. Each completed preview frame's
 * detection tags then show and update a TextIndicatorView in the preview area, or hide it. The
 * TEXT_RECOGNITION conflict param is null while the indicator shows and a fresh ConflictParams
 * otherwise. A tap to focus hides the indicator and blocks updates until focus is cancelled or
 * unlocked. detach sets a flag so that later frames are ignored.
 */
package textrecognition;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.CaptureResultKeys;
import conflict.ConflictParams;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public final class TextRecognitionFunction extends FunctionBase {

    private static final String MODULE_TAG = "TextRecognition_TAG_TextRecognitionFunction";
    /**
     * Default for a missing detection key; a result equal to it means nothing was detected.
     */
    private static final int[] NO_VALUE_TAGS = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Shared by every instance and guarded by the class-level synchronized getBitmap and
     * putBitmap.
     */
    private static HashMap bitmapCache = new HashMap();
    /**
     * Set when the button is clicked and kept after the indicator is removed, so getLastResult can
     * return it later.
     */
    private static TextIndicatorData lastResult;
    private FunctionEnvironmentInterface functionEnv;
    private UiServiceInterface uiService;
    private CustomUiElement uiElement;
    private Context context;
    /**
     * True between adding the indicator to the preview area and removing it in hideIndicator.
     */
    private boolean indicatorShown;
    private FocusService focusService;
    private boolean touchFocusing = false;
    private TextIndicatorView indicator;
    private Size previewSize;
    private boolean detached = false;
    /**
     * Epoch milliseconds of the last accessibility announcement; the initial 0 lets the first
     * detection announce at once.
     */
    private long lastAnnounceTime = 0;

    /**
     * Added to the preview flow in attach and removed in detach; every completed frame goes
     * through processCaptureResult.
     */
    private final HwCaptureCallback captureCallback = new HwCaptureCallback(0) {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull TotalCaptureResult result) {
            TextRecognitionFunction.processCaptureResult(TextRecognitionFunction.this, result);
        }
    };
    /**
     * A user tap (onStart with clickAF, or onEnterMeteringSeparate with userTouch) sets
     * touchFocusing and hides the indicator; onCancelled and onUnLocked clear the flag. The other
     * callbacks only log.
     */
    private final FocusService.FocusStateCallback focusCallback = new FocusService.FocusStateCallback() {
        @Override
        public final void onCancelled() {
            TextRecognitionFunction.this.touchFocusing = false;
            Log.debug(TextRecognitionFunction.MODULE_TAG, "focusStateCallback onCancelled");
        }

        @Override
        public final void onEnterMeteringSeparate(boolean userTouch) {
            Log.debug(TextRecognitionFunction.MODULE_TAG, "focusStateCallback onEnterMeteringSeparate");
            if (userTouch) {
                TextRecognitionFunction.this.touchFocusing = true;
                TextRecognitionFunction.this.hideIndicator();
            }
        }

        @Override
        public final void onFocusModeChanged(FocusService.FocusMode focusMode) {
            Log.debug(TextRecognitionFunction.MODULE_TAG, "focusStateCallback onFocusModeChanged");
        }

        @Override
        public final boolean onFocused(boolean focused, boolean hasFace) {
            Log.debug(TextRecognitionFunction.MODULE_TAG, "focusStateCallback onFocused");
            return false;
        }

        @Override
        public final void onManualFocusDistanceChanged(float focusDistance) {
            Log.debug(TextRecognitionFunction.MODULE_TAG, "focusStateCallback onManualFocusDistanceChanged");
        }

        @Override
        public final void onStart(Point point, boolean clickAF) {
            Log.debug(TextRecognitionFunction.MODULE_TAG, "focusStateCallback onStart");
            if (clickAF) {
                TextRecognitionFunction.this.touchFocusing = true;
                TextRecognitionFunction.this.hideIndicator();
            }
        }

        @Override
        public final void onUnLocked() {
            Log.debug(TextRecognitionFunction.MODULE_TAG, "focusStateCallback onUnLocked");
            TextRecognitionFunction.this.touchFocusing = false;
        }
    };

    public static void onTextButtonClick(TextRecognitionFunction function) {
        Log.debug(MODULE_TAG, "text onclick");
        // With no indicator, lastResult keeps its previous value.
        if (function.indicator != null) {
            lastResult = function.indicator.getData();
        }
        Util.goToHiVisionForTextRecognition(function.context, ActivityUtil.getCameraEnvironment(function.functionEnv.getContext()).get(Bundle.class),
                FeatureId.TEXT_RECOGNITION);
        UserActionService userActionService = function.functionEnv.getPlatformService().getService(UserActionService.class);
        // The enter-smart-camera action is reported only when the service also implements
        // ActionCallback.
        if (userActionService instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) userActionService)
                    .onAction(UserActionService.UserAction.ACTION_ENTER_SMART_CAMERA, null);
        }
    }

    /**
     * Checks run in this order: a detached function logs and returns, a disabled conflict param
     * returns silently, touch focusing logs and returns, and an empty tag array returns. No-value
     * tags or a QR code view hide the indicator; any other result shows and updates it.
     */
    static void processCaptureResult(TextRecognitionFunction function, CaptureResult result) {
        String message;
        if (function.detached) {
            message = "processCaptureResult,function is detach,return";
        } else {
            ConflictParamInterface conflictParam = function.functionEnv.getUiService().getConflictParams(FeatureId.TEXT_RECOGNITION, null);
            if (conflictParam == null || !conflictParam.isDisabled()) {
                if (function.touchFocusing) {
                    message = "user touch focus action,return";
                } else {
                    int[] tags = CameraUtil.getCaptureResultTagValue(result, CaptureResultKeys.textDetectionResult, NO_VALUE_TAGS);
                    if (CollectionUtil.isEmptyCollection(tags)) {
                        return;
                    }
                    // isScanEntranceNotShow returns true when the preview area holds a QR code
                    // view, and then the text indicator is hidden.
                    if (!(Arrays.equals(NO_VALUE_TAGS, tags) || isScanEntranceNotShow(function))) {
                        if (function.indicator == null) {
                            // hideIndicator discards the view, so each reappearance builds a new
                            // one with the current previewSize.
                            function.indicator = new TextIndicatorView(function.context, function.previewSize);
                        }
                        if (!function.indicatorShown) {
                            Log.debug(MODULE_TAG, "Show text indicator. Add view and show");
                            function.indicatorShown = true;
                            function.uiService.addViewIn(function.indicator, Location.PREVIEW_AREA);
                            function.indicator.show(true);
                            // Clearing the conflict param to null while the indicator is visible;
                            // hideIndicator restores it.
                            function.updateConflictParam(true);
                            ReporterWrap.reportSmartIconAppear("TEXT");
                        }
                        if (function.indicator != null) {
                            long now = System.currentTimeMillis();
                            // Announcements are spaced more than 3500 ms apart: frames at 0, 1000
                            // and 3600 ms after an announcement announce only at 3600.
                            if (now - function.lastAnnounceTime > 3500) {
                                function.lastAnnounceTime = now;
                                function.indicator.announceForAccessibility(function.context.getString(R.string.text_recognized));
                            }
                            // update runs after the view is added, so a new indicator gets its
                            // geometry on its first frame.
                            function.indicator.update(tags);
                        }
                        return;
                    }
                    function.hideIndicator();
                    return;
                }
            } else {
                return;
            }
        }
        Log.info(MODULE_TAG, message);
    }

    private static boolean isScanEntranceNotShow(TextRecognitionFunction function) {
        boolean isScanIconShow = false;
        // Returns false whenever the UI service is not a UiServiceImpl or the container is not a
        // PreviewArea.
        if (function.uiService instanceof UiServiceImpl) {
            Container container = ((UiServiceImpl) function.uiService).getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
            if (container instanceof PreviewArea) {
                isScanIconShow = ((PreviewArea) container).hasQrCodeView();
            }
        }
        return isScanIconShow;
    }

    public static synchronized Bitmap getBitmap(long timestamp) {
        Log.debug(MODULE_TAG, "getData: timestamp=" + timestamp);
        // Returns null for a timestamp that is not in the cache.
        return (Bitmap) bitmapCache.get(timestamp);
    }

    public static TextIndicatorData getLastResult() {
        return lastResult;
    }

    /**
     * functionEnv, uiService, previewSize and context must be set before the callbacks are
     * registered, because the callbacks use them. The conflict param starts in the
     * hidden-indicator state.
     */
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        Log.info(MODULE_TAG, "attach");
        this.functionEnv = environment;
        this.functionEnv.getBus().register(this);
        this.uiService = this.functionEnv.getUiService();
        Mode.CaptureFlow captureFlow = this.functionEnv.getMode().getPreviewFlow();
        if (captureFlow instanceof PreviewFlowImpl) {
            // previewSize stays null for other flow types; TextIndicatorView then keeps a ratio of
            // 1.0 and its update returns early.
            this.previewSize = ((PreviewFlowImpl) captureFlow).getPreviewSize();
            Log.debug(MODULE_TAG, "initResizeRatio(): previewSize: " + this.previewSize);
        }
        this.focusService = this.functionEnv.getPlatformService().getService(FocusService.class);
        this.context = this.functionEnv.getContext();
        this.detached = false;
        this.focusService.addStateCallback(this.focusCallback);
        this.functionEnv.getMode().getPreviewFlow().addCaptureCallback(this.captureCallback);
        LinearLayout root = new LinearLayout(this.context);
        // With attachToRoot true, inflate returns root, so the click listener and description
        // apply to the wrapping LinearLayout.
        View customView = LayoutInflater.from(this.context).inflate(R.layout.text_recognition_custom_view, root, true);
        String text = this.context.getString(R.string.recognize_text);
        customView.setContentDescription(text);
        customView.setOnClickListener(new TextRecognitionClickListener(this));
        this.uiElement = new CustomUiElement();
        // "cust_view_fun_value" is the function's only value, matching get and
        // getSupportedValueSet.
        this.uiElement.setView(customView).setValue("cust_view_fun_value").setDescriptionString(text).setViewId(R.id.text_recognition_ui_layout);
        updateConflictParam(false);
    }

    @Override
    public final void detach(boolean resetDone) {
        super.detach(resetDone);
        Log.info(MODULE_TAG, "detach");
        this.touchFocusing = false;
        // Setting detached before the callbacks are removed makes any frame still in flight return
        // early.
        this.detached = true;
        hideIndicator();
        this.functionEnv.getBus().unregister(this);
        this.functionEnv.getMode().getPreviewFlow().removeCaptureCallback(this.captureCallback);
        this.focusService.removeStateCallback(this.focusCallback);
    }

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface param) {
        return "cust_view_fun_value";
    }

    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.TEXT_RECOGNITION;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList("cust_view_fun_value"));
    }

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return this.uiElement;
    }

    /**
     * The context must be an Activity, and text detection support, a network connection, not being
     * in the security camera, and main entry must all hold.
     */
    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        Context tempContex = environment.getContext();
        if (tempContex instanceof Activity) {
            boolean isSupportTextDetection = CameraUtil.isSupportTextDetection(environment.getCharacteristics());
            boolean isNetworkConnected = AppUtil.isNetworkConnected(environment.getContext());
            boolean inSecurityCamera = AppUtil.isInSecurityCamera();
            Log.debug(MODULE_TAG, "hal is support text detection = " + isSupportTextDetection + ", is network connected = " + isNetworkConnected
                    + ", is in security camera = " + inSecurityCamera + ", is entry main = " + ActivityUtil.isEntryMain((Activity) tempContex));
            if (CameraUtil.isSupportTextDetection(environment.getCharacteristics()) && AppUtil.isNetworkConnected(environment.getContext())
                    && !AppUtil.isInSecurityCamera() && ActivityUtil.isEntryMain((Activity) tempContex)) {
                return true;
            }
            return false;
        }
        Log.debug(MODULE_TAG, "text recognition function is not available because tempContext is null");
        return false;
    }

    /**
     * Does nothing unless the indicator is shown; it also nulls the view, so the next detection
     * creates a fresh one.
     */
    private void hideIndicator() {
        if (this.indicator == null) {
            Log.info(MODULE_TAG, "hideIndicator textIndicator is null,return");
        } else if (this.indicatorShown) {
            this.indicatorShown = false;
            Log.debug(MODULE_TAG, "Hide text indicator. Remove view and hide");
            this.indicator.hide(true);
            this.uiService.removeViewIn(this.indicator, Location.PREVIEW_AREA);
            updateConflictParam(false);
            this.indicator = null;
        }
    }

    private void updateConflictParam(boolean show) {
        // true stores a null conflict param and false stores a new ConflictParams, both registered
        // under UI_LAYOUT_PROCESSOR.
        this.functionEnv.getUiService().setConflictParam(FeatureId.TEXT_RECOGNITION,
                show ? null : ConflictParams.create(), FeatureId.UI_LAYOUT_PROCESSOR);
    }

    public static synchronized void putBitmap(long timestamp, Bitmap bitmap) {
        Log.debug(MODULE_TAG, "putData: timestamp=" + timestamp + " bitmap=" + (bitmap != null));
        // The cache is emptied before it passes three entries: sizes 0 to 2 grow to 3, and at 3 it
        // is cleared and the new bitmap becomes its only entry.
        if (bitmapCache.size() > 2) {
            Log.debug(MODULE_TAG, "putData: size=" + bitmapCache.size());
            bitmapCache.clear();
        }
        bitmapCache.put(timestamp, bitmap);
    }

    @Override
    public final boolean set(@NonNull String newValue, boolean immediately, boolean uiChanged, boolean isConflictOff) {
        // With a single fixed value there is nothing to change, so set always reports false.
        return false;
    }
}
