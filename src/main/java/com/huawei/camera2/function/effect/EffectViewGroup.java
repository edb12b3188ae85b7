/*
 * Applies camera color effects for a set of effect view items, and tracks whether the items are
 * shown and a shared preview bitmap. A mode must be bound through one of the init overloads before
 * any color setter runs, because every color call goes through that mode's preview and capture
 * flows. There are three exclusive effect families, each written as request parameters. Each
 * setter clears the other two families on both flows, sets its own, and sends one preview capture
 * so the preview picks it up. The selected effect byte is stored by setSelect and replayed on
 * init, on the first camera-service availability while hidden, or on request.
 */
package com.huawei.camera2.function.effect;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.List;

public class EffectViewGroup {
    private static final String TAG = EffectViewGroup.class.getSimpleName();
    /**
     * Registered items. The slide subclass assigns a CopyOnWriteArrayList, so the loops on the UI
     * or main thread iterate a snapshot that later add() calls do not disturb.
     */
    List<EffectViewItem> effectViewItems;
    protected Mode mode;

    protected Handler handler;

    /**
     * Set in init from the lens facing.
     */
    protected boolean isFrontCamera = false;

    /**
     * True between onShow and onHide; onCameraServiceAvailable replays the stored effect only
     * while this is false.
     */
    protected boolean isShown = false;

    private int displayOrientation = 0;

    private boolean isCameraAvailable = false;

    /**
     * The group's own counted reference to the most recent preview bitmap. It is guarded by this
     * object's monitor through the two synchronized methods and dropped with decRef when released.
     */
    private BitmapPool.BitmapWrap bitmapWrap;

    /**
     * Last selected effect id from setSelect, 0 until then; this is the value replayed by init,
     * onCameraServiceAvailable and setPreviewOldColorEffect.
     */
    private byte oldEffect = 0;

    /**
     * Keeps the replay in onCameraServiceAvailable to at most one, because the flag is set even
     * when the high-frame-rate or 4K skip applied.
     */
    private boolean isColorEffectInit = false;

    /**
     * Writes the empty AI-movie value to both flows without sending a capture; the setters that
     * call it send one after writing their own parameter.
     */
    private void disableAiMovieMode() {
        Log.info(TAG, "disableAIMovieMode");
        byte aiMovieModeOff = EffectUtil.getAiMovieModeEmpty();
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE, aiMovieModeOff);
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE, aiMovieModeOff);
    }

    private void disableLeicaColor() {
        byte leicaModeOff = EffectUtil.getLeicaColorEmpty();
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, leicaModeOff);
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, leicaModeOff);
    }

    private void disableNormalColor() {
        byte normalModeOff = EffectUtil.getNormalColorEmpty();
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE, normalModeOff);
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE, normalModeOff);
    }

    /**
     * True only when the preview flow is a VideoPreviewFlowImpl that reports 4K; any other flow
     * type counts as not 4K.
     */
    private boolean is4kVideo() {
        Mode.CaptureFlow captureFlow = mode.getPreviewFlow();
        return (captureFlow instanceof VideoPreviewFlowImpl) && (((VideoPreviewFlowImpl) captureFlow).is4kVideo());
    }

    private boolean is60FpsVideo() {
        Mode.CaptureFlow captureFlow = mode.getPreviewFlow();
        return (captureFlow instanceof VideoPreviewFlowImpl) && (((VideoPreviewFlowImpl) captureFlow).is60FpsVideo());
    }

    /**
     * Drops the group's reference once and clears the field, so a second call does nothing. It is
     * synchronized with getRecentBitmapWrap so a reader cannot take a reference to a wrapper that
     * is being released.
     */
    private synchronized void releaseRecentBitmapWrap() {
        if (bitmapWrap != null) {
            bitmapWrap.decRef();
            bitmapWrap = null;
        }
    }

    /**
     * The raw byte is written unchanged, unlike the normal family, whose id is first remapped in
     * setPreviewColorEffect.
     */
    private void setLeicaColor(byte colorEffect) {
        disableNormalColor();
        disableAiMovieMode();
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, Byte.valueOf(colorEffect));
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, Byte.valueOf(colorEffect));
        this.mode.getPreviewFlow().capture(null);
    }

    private void setNormalColor(byte colorEffect) {
        disableLeicaColor();
        disableAiMovieMode();

        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE, Byte.valueOf(colorEffect));
        this.mode.getPreviewFlow().capture(null);
        // Set after the preview capture was sent, so that capture carries the new value on the
        // preview flow only.
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE, Byte.valueOf(colorEffect));
    }

    /**
     * A name already in the list is rejected with false and the item is left untouched; otherwise
     * the item is appended and linked back to this group under that name.
     */
    public boolean add(@NonNull EffectViewItem item, String effectName) {
        if (isEffectNameExists(effectName)) {
            return false;
        }
        effectViewItems.add(item);
        item.setEffectInfo(this, effectName);
        return true;
    }

    public byte getOldEffect() {
        return oldEffect;
    }

    /**
     * Increments the count before handing out the wrapper, so the caller must balance each
     * non-null result with a decRef. Returns null when no bitmap is held.
     */
    synchronized BitmapPool.BitmapWrap getRecentBitmapWrap() {
        if (bitmapWrap == null) {
            return null;
        }
        bitmapWrap.incRef();
        return bitmapWrap;
    }

    /**
     * Must run before any color setter, since the setters dereference mode. LENS_FACING value 0 is
     * CameraCharacteristics.LENS_FACING_FRONT, so isFrontCamera is true only for the front lens.
     */
    public void init(@NonNull Mode mode, @NonNull SilentCameraCharacteristics mcc) {
        this.mode = mode;
        this.isFrontCamera = mcc.get(CameraCharacteristics.LENS_FACING).intValue() == 0;
        this.displayOrientation = CameraUtil.getDisplayOrientation(mcc, 0);
    }

    /**
     * Linear scan by exact, case-sensitive name; each item's name is dereferenced, so it must be
     * non-null.
     */
    boolean isEffectNameExists(String effectName) {
        for (EffectViewItem item : this.effectViewItems) {
            if (item.getEffectName().equals(effectName)) {
                return true;
            }
        }
        return false;
    }

    public void onCameraServiceAvailable(@NonNull CameraEvent.CameraServiceAvailable event) {
        this.isCameraAvailable = event.isAvailable();

        // Replays only when the camera is up and the items are hidden.
        if (this.isCameraAvailable && !this.isShown) {
            if (!isColorEffectInit) {
                // 60fps、4k视频不设置之前的颜色
                if (!is60FpsVideo() && !is4kVideo()) {
                    Log.debug(TAG, "onCameraServiceAvailable: set old");
                    setPreviewColorEffect(getOldEffect());
                }
                isColorEffectInit = true;
            }
        }
    }

    /**
     * Only clears the flag; the items themselves are hidden through onMenuFadeOut.
     */
    public void onHide() {
        this.isShown = false;
    }

    public void onMenuFadeOut(@NonNull FunctionEnvironmentInterface fei) {
        Log.debug(TAG, "onMenuFadeOut");
        Context context = fei.getContext();
        // Without an Activity context, nothing is hidden or released.
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, () -> {
                        Log.debug(TAG, "Effect item hide.");
                        for (EffectViewItem item : effectViewItems) {
                            item.onHide();
                        }
                        releaseRecentBitmapWrap();
                    }
            );
        }
    }

    /**
     * Menu fade-out for callers without a function environment: the items are hidden and the
     * recent preview bitmap released on the main thread.
     */
    public void onMenuFadeOut() {
        Log.debug(TAG, "onMenuFadeOut");
        HandlerThreadUtil.runOnMainThread(() -> {
            for (EffectViewItem item : effectViewItems) {
                item.onHide();
            }
            releaseRecentBitmapWrap();
        });
    }

    /**
     * A new preview size makes the recent preview bitmap stale, so it is released; the items take
     * the next one.
     *
     * @param event the preview size change
     */
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        Log.debug(TAG, "onPreviewSizeChanged " + event.getSize());
        releaseRecentBitmapWrap();
    }

    public void onShow() {
        long start = System.currentTimeMillis();
        this.isShown = true;
        for (EffectViewItem item : effectViewItems) {
            item.onShow();
        }
        Log.debug(TAG, "onShow cost: " + (System.currentTimeMillis() - start));
    }

    /**
     * Shows the items like onShow() and tells the listener once, when the next preview frame has
     * been captured, so the menu can fade in over a preview that already shows the effects.
     *
     * @param listener told once on the next completed preview frame; null is allowed
     */
    public void onShow(OnFirstPreviewFrameListener listener) {
        onShow();
        if (listener == null) {
            return;
        }
        // With no bound mode there is no preview flow to watch, so the listener is told at once on
        // the caller's thread.
        if (mode == null) {
            listener.onFirstPreviewFrame();
            return;
        }
        final Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        previewFlow.addCaptureCallback(new CameraCaptureSession.CaptureCallback() {
            // Stops frames already in delivery before removeCaptureCallback takes effect from
            // notifying again, which keeps the notification to one.
            private boolean isNotified = false;

            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                if (isNotified) {
                    return;
                }
                isNotified = true;
                previewFlow.removeCaptureCallback(this);
                Log.debug(TAG, "first preview frame after onShow");
                listener.onFirstPreviewFrame();
            }
        });
    }

    /**
     * Third family, keyed by an int index. The int goes through its decimal string into
     * Byte.valueOf, so 3 becomes byte 3. A value outside -128 to 127 throws NumberFormatException
     * after the other two families were already cleared.
     */
    public void setAiMovieModeColor(int colorEffectIndex) {
        disableLeicaColor();
        disableNormalColor();
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE, Byte.valueOf(String.valueOf(colorEffectIndex)));
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE, Byte.valueOf(String.valueOf(colorEffectIndex)));
        this.mode.getPreviewFlow().capture(null);
    }

    /**
     * Chooses the family from the id. Normal ids are remapped to the index the request expects,
     * color-mode ids are sent as they are, and any other id is only logged, which leaves every
     * parameter as it was.
     */
    protected void setPreviewColorEffect(byte colorEffect) {
        Log.debug(TAG, "setPreviewColorEffect colorEffect=" + colorEffect);
        if (EffectUtil.isNormalColor(colorEffect)) {
            Log.debug(TAG, "is Normal Color");
            byte mode = EffectUtil.getRealNormalColorIndex(colorEffect);
            setNormalColor(mode);
        } else if (EffectUtil.isLeicaColor(colorEffect)) {
            Log.debug(TAG, "is Leica Color");
            setLeicaColor(colorEffect);
        } else {
            Log.error(TAG, "Color Effect id is error.");
        }
    }

    public void setPreviewOldColorEffect() {
        setPreviewColorEffect(getOldEffect());
    }

    /**
     * Only records the id; nothing reaches the camera until one of the replay paths runs.
     */
    public void setSelect(byte effect) {
        this.oldEffect = effect;
    }

    /**
     * Initialises the group for callers that also hold the live filter engine; the items take their
     * pictures from the preview bitmaps, so the engine stays with the caller.
     *
     * @param mode the mode
     * @param characteristics characteristics of the opened camera
     * @param colorEffects the caller's live filter engine
     * @param isSetPreviewEffect whether the selected effect is sent to the preview at once
     */
    public void init(Mode mode, SilentCameraCharacteristics characteristics, ColorEffects colorEffects,
            boolean isSetPreviewEffect) {
        init(mode, characteristics, isSetPreviewEffect);
    }

    /**
     * Binds the mode first, so the optional replay below has flows to write to.
     */
    public void init(Mode mode, SilentCameraCharacteristics cameraId, boolean isSetPreviewEffect) {
        init(mode, cameraId);
        if (isSetPreviewEffect) {
            setPreviewColorEffect(getOldEffect());
        }
    }

    /**
     * Told when the first preview frame after the effect items are shown has arrived.
     */
    public interface OnFirstPreviewFrameListener {
        /**
         * Called once, on the camera callback thread, for the first completed preview frame.
         */
        void onFirstPreviewFrame();
    }
}
