/*
 * Coordinates blurring and unblurring of the camera preview on the main-thread handler:
 * blurPreview shows a bitmap through BlurViewAnimUtil and arms a delayed
 * timingUnBlurPreviewRunnable, while unBlurPreview cancels that timer and schedules the hide. Each
 * side removes the other's pending runnable, so the latest request wins over one still queued.
 * Preview layout events and UI type changes resize the blur view; a resize that arrives while the
 * blur view is showing is held in isSetBlurViewLayoutNeed and applied in onBlurHiddenCompleted. A
 * resolution change started by the user blurs at once and unblurs when the restarted preview
 * delivers its first frame. initBlurViewUtil must run first; until then blurViewAnimUtil is null
 * and most entry points return early.
 */
package com.huawei.camera2.ui.page.blur;

import app.velsalia.DispatchRunnable;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.belmetra.CameraLogHelper;
import mivovia.material.RunnableDispatcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout.LayoutParams;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlurStatusService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.NativeBlurFilter;
import com.huawei.camera2.ui.element.DispatchingUiTypeListener;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.PreviewListener;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.WideSensorUiUtil;
import com.huawei.util.FlipDirection;

import org.greenrobot.eventbus.Subscribe;

public class BlurStatusManager implements BlurStatusService.BlurStatusCallback {
    public static final long DURATION_SHOW_BLUR = 300;
    public static final int AR_MODE_UNBLUR_DELAY = 250;
    public static final int DURATION_ARLENS_SHOW_BLUR = 50;
    private static final String TAG = BlurStatusManager.class.getSimpleName();

    /**
     * Height of the synthetic preview size used in full-screen capture; the width is this times
     * the full-screen ratio.
     */
    private static final int PREVIEW_BASE_HEIGHT = 1080;
    public static final long DURATION_SHOW_RAW_BLUR = 150;
    /**
     * Default for how long a blur stays before timingUnBlurPreviewRunnable fires, used by the
     * two-argument blurPreview.
     */
    private static final int WAIT_UNBLUR_TIMEOUT = 5000;

    private Context context;
    private BlurViewAnimUtil blurViewAnimUtil;
    /**
     * Created once so that removeCallbacks, which matches by instance, can cancel the pending
     * timer from both blurPreview and unBlurPreview.
     */
    private Runnable timingUnBlurPreviewRunnable = new RunnableDispatcher(this, 16);
    private Handler handler = new Handler(Looper.getMainLooper());

    private PreviewListener previewListener;
    private ActivityLifeCycleService activityLifeCycleService;
    private PlatformService platformService;

    private Size previewSize;
    private LayoutParams previewLayoutParams;
    /**
     * Set and cleared only by the BlurStatusCallback methods; while true, blurPreview ignores new
     * requests.
     */
    private boolean isBlurShowing = false;
    /**
     * Marks a layout change that has not yet reached the blur view; adjustBlurView clears it once
     * applied.
     */
    private boolean isSetBlurViewLayoutNeed = false;
    /**
     * Set when the user changes resolution and cleared by startBlurPreviewWhenModeSwitch; decides
     * whether onRestartFirstPreviewArrived unblurs.
     */
    private boolean isNeedUnBlurWhenFirstPreviewArrived = false;
    /**
     * Kept in fields so each side can remove the other's queued runnable before scheduling its
     * own.
     */
    private Runnable hideBlurRunnable = null;
    private Runnable showBlurRunnable = null;

    /**
     * Entry for the UI type listener registered in initBlurViewUtil.
     */
    public static void dispatchUiTypeChanged(BlurStatusManager manager, UiType uiType, boolean needDoBlurPreview) {
        manager.initBlurViewUtilOnMainThread(uiType, needDoBlurPreview);
    }

    /**
     * Entry for the runnable posted by onPreviewLayoutSizeChanged.
     */
    public static void dispatchPreviewLayoutSizeChanged(BlurStatusManager manager,
            GlobalChangeEvent.PreviewLayoutSizeChanged sizeChanged) {
        manager.handlePreviewLayoutSizeChanged(sizeChanged);
    }

    /**
     * Entry for the timed unblur runnable.
     */
    public static void dispatchTimingUnBlur(BlurStatusManager manager) {
        manager.unBlurPreviewOnInit();
    }

    /**
     * Does nothing unless a layout change is pending and both helpers exist, so repeated calls
     * apply one change only once; the mask is updated after the blur view has its new layout.
     */
    private void adjustBlurView(LayoutParams params) {
        Log.info(TAG, "adjustBlurView");
        if (isSetBlurViewLayoutNeed && null != blurViewAnimUtil && previewListener != null) {
            blurViewAnimUtil.updateBlurViewLayout(params, previewListener.getTranslationForBal());
            previewListener.updateZalnoRiaMask();
            isSetBlurViewLayoutNeed = false;
        }
    }

    private Bitmap blurImage(@NonNull Bitmap bitmap) {
        Log log = Log.begin(TAG, "blurImage");
        Bitmap blurbitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final int iterateBlurRadius = 5;
        NativeBlurFilter.iterativeBoxBlur(blurbitmap, iterateBlurRadius);
        log.end();
        return blurbitmap;
    }

    private Bitmap getBlurBitmap(Bitmap srcBitmap) {
        // A null input falls back to the mode switch bitmap; if that is null too, blurPreview
        // returns without blurring.
        return srcBitmap == null ? ImageUtils.getModeSwitchBitmap() : srcBitmap;
    }

    /**
     * Get the new parameters of effective preview area (RelativeLayout LayoutParams).
     *
     * @return New layout parameters.
     */
    private LayoutParams getNewLayoutParameter() {
        Size size;
        // Without an Activity context the full-screen preference is treated as off.
        String full = context instanceof Activity
                ? PreferencesUtil.readString("persist_forever", "capture_size_full", 3,
                        ActivityUtil.isEntryMain((Activity) context) ? 48 : 7, String.valueOf(false))
                : String.valueOf(false);
        // Full screen builds a size from the base height, e.g. a ratio of 2.0 gives 2160 x 1080;
        // otherwise the last preview size from a layout event is used, and null is returned if
        // none has arrived.
        if (String.valueOf(true).equals(full)) {
            double fullScreenRatio = FullscreenSizeUtil.getFullscreenRatio(context);
            size = new Size((int) (PREVIEW_BASE_HEIGHT * fullScreenRatio), PREVIEW_BASE_HEIGHT);
        } else {
            size = previewSize;
            if (size == null) {
                return null;
            }
        }
        float ratio = LandscapeUtil.getPreviewLayoutRatio(size);
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        // Fits the ratio inside the main view's width and height from the current UiInfo.
        LayoutParams layoutParams = PreviewArea.createRatioLayoutParams(ratio, uiInfo.mainViewWidth,
                uiInfo.mainViewHeight);
        int alignTop = UiUtil.calcAlignTop(context, ratio);
        int marginTopOffset = WideSensorUiUtil.getPreviewMarginTopOffset(ratio, context);
        // Top margin is the aligned top plus the wide-sensor offset; in the folded states checked
        // below it is forced to 0.
        layoutParams.topMargin = alignTop + marginTopOffset;
        if ((ViewAnimUtil.isBaliFolded()|| AltProductUtil.isAltaFolded())) {
            layoutParams.topMargin = 0;
        }
        return layoutParams;
    }

    private void initBlurViewUtilOnMainThread(UiType uiType, boolean needDoBlurPreview) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            /********************************************************************
             * Thread run method.
             */
            @Override
            public void run() {
                // The callback can arrive before initBlurViewUtil has built the helper, so it is
                // ignored then.
                if (blurViewAnimUtil == null) {
                    return;
                }
                int translationForBal = previewListener != null ? previewListener.getTranslationForBal() : 0;
                // On these products the animators are rebuilt before the layout is updated.
                if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                    blurViewAnimUtil.initBlurAnim();
                }
                // The parameters may be null when no preview size is known yet.
                blurViewAnimUtil.updateBlurViewLayout(getNewLayoutParameter(), translationForBal);
            }
        });
    }

    private void unBlurPreviewOnInit() {
        // Zero delay, so the hide runs inline on the main thread or goes to the front of the
        // queue, fading over 150 ms.
        unBlurPreview(0, DURATION_SHOW_RAW_BLUR);
    }

    private void handlePreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged sizeChanged) {
        // Stored before the readiness checks so a deferred adjustBlurView, e.g. from
        // onBlurHiddenCompleted, still gets the latest layout.
        previewLayoutParams = sizeChanged.getPreviewLayout();
        previewSize = sizeChanged.getCurrentPreviewSize();
        isSetBlurViewLayoutNeed = true;
        if (blurViewAnimUtil == null) {
            return;
        }
        // Resizing a blur that is on screen is deferred; the pending flag stays set for
        // onBlurHiddenCompleted.
        if(blurViewAnimUtil.isShowingBlurView()) {
            return;
        }
        // These products recompute the layout from the preview size instead of taking the event's
        // layout.
        LayoutParams params = ProductTypeUtil.isFoldDisProductNotBal() ? getNewLayoutParameter() : previewLayoutParams;
        adjustBlurView(params);
    }

    public void blurPreview(final Bitmap originBitmap, final long durationMs) {
        blurPreview(originBitmap, durationMs, WAIT_UNBLUR_TIMEOUT);
    }

    /**
     * To make the preview blur.
     * @param originBitmap The original image for creating a blur image,
     *                     if param is null, create blur image by raw plane.
     * @param durationMs The duration of showing the blur.
     * @param waitUnBlurTimeOut Timing unblur time
     */
    public void blurPreview(final Bitmap originBitmap, final long durationMs, final long waitUnBlurTimeOut) {
        String methodName = "blurPreview";
        Log.debug(TAG, methodName);
        // The global blur switch disables both blur and unblur.
        if (!CustomConfigurationUtilHelper.needDoBlur()) {
            return;
        }
        final Bitmap srcBitmap = getBlurBitmap(originBitmap);
        // A second blur while one is showing is dropped rather than stacked.
        if (null == blurViewAnimUtil || null == srcBitmap || isBlurShowing) {
            Log.debug(TAG, "blurViewAnimUtil = " + blurViewAnimUtil,  "blurBitmap =" + srcBitmap);
            return;
        }
        showBlurRunnable = () -> {
            Log log = Log.begin(TAG, "doShowBlur");
            // blurPreview调用时，取消掉timingUnBlurPreviewRunnable ，设置一个新的 waitUnBlurTimeOUt
            handler.removeCallbacks(timingUnBlurPreviewRunnable);
            // Drops a queued delayed unblur so it cannot hide this new blur early.
            handler.removeCallbacks(hideBlurRunnable);
            blurViewAnimUtil.showBlur(srcBitmap, durationMs);
            // Re-arms the timer, so a blur left without an unblur is acted on after
            // waitUnBlurTimeOut milliseconds.
            handler.postDelayed(timingUnBlurPreviewRunnable, waitUnBlurTimeOut);
            log.end();
        };
        // Runs inline on the main thread to avoid a frame of delay; from other threads it is
        // posted to the main handler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showBlurRunnable.run();
        } else {
            handler.post(showBlurRunnable);
        }
    }

    /**
     * Initial BlurViewAnimUtil and bus.
     *
     * @param bus The bus to be bind.
     * @param previewListener Listen the preview UI change.
     * @param uiService UI services that manage page switching
     * @param root Root layout.
     * @param uiTarget The view to be animated on.
     */
    public void initBlurViewUtil(Bus bus, PreviewListener previewListener, UiServiceImpl uiService, @NonNull ViewGroup root, View uiTarget) {
        this.previewListener = previewListener;
        context = root.getContext();
        // UI type changes reach initBlurViewUtilOnMainThread through this listener and resize the
        // blur view.
        uiService.addUiTypeCallback(new DispatchingUiTypeListener(this, 1));

        blurViewAnimUtil = new BlurViewAnimUtil(context, root, uiTarget);
        platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
        BlurStatusService blurStatusService = platformService.getService(BlurStatusService.class);
        // Registration makes onBlurShown and the completion callbacks drive isBlurShowing.
        blurStatusService.registerBlurStautsCallback(this);
        if (bus != null) {
            // Registering delivers any sticky PreviewLayoutSizeChanged right away, so the latest
            // layout is picked up at init.
            bus.register(this);
        }
        // 注册分辨率切换回调
        if (platformService != null) {
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            if (resolutionService != null) {
                resolutionService.addResolutionCallback(resolutionCallback);
            }
            // Lets unBlurPreview skip unblurring while the activity is paused.
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        }
    }

    @Override
    public void onBlurHiddenCompleted() {
        Log.info(TAG, "onBlurHiddenCompleted");
        isBlurShowing = false;
        // Applies a layout change deferred while the blur was showing.
        adjustBlurView(previewLayoutParams);
    }

    @Override
    public void onBlurShown() {
        // Cleared again by onBlurShownCompleted or onBlurHiddenCompleted.
        isBlurShowing = true;
    }

    @Override
    public void onBlurShownCompleted() {
        isBlurShowing = false;
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // Bus events can arrive off the main thread, so handling is moved to it before view layout
        // is touched.
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(3, this, event));
    }

    /**
     * Preset switch camera animation direction.
     *
     * @param direction The animation direction.
     */
    public void presetFlipDirection(FlipDirection direction) {
        if (null != blurViewAnimUtil) {
            blurViewAnimUtil.presetFlipAnimDirection(direction);
        }
    }

    /**
     * Preset switch camera block bitmap.
     *  @param isAlphaAnim Whether to do alpha animation.
     **/
    public void presetSwitchCameraBitmap(boolean isAlphaAnim) {
        if (null != blurViewAnimUtil) {
            blurViewAnimUtil.presetSwitchCameraBitmap(isAlphaAnim);
        }
    }

     /** needBlackFadeOut.
     *  @param needFadeOut Whether to do the black fade-out animation.
     **/
    public void setNeedBlackFadeOut(boolean needFadeOut) {
        if (null != blurViewAnimUtil) {
            blurViewAnimUtil.setNeedBlackFadeOut(needFadeOut);
        }
    }

    /**
     * Reset the unblur-on-first-preview flag when mode switches.
     */
    public void startBlurPreviewWhenModeSwitch() {
        Log.debug(TAG, "startBlurPreviewWhenModeSwitch");
        // After a mode switch, the first frame of a restarted preview no longer triggers an unblur
        // here.
        isNeedUnBlurWhenFirstPreviewArrived = false;
    }


    /**
     * To make the preview unblur.
     *
     * @param delayMs The delay time of starting unblur.
     * @param durationMs The duration of the unblur.
     */
    public void unBlurPreview(final int delayMs, final long durationMs) {
        if (!CustomConfigurationUtilHelper.needDoBlur()) {
            return;
        }
        // While paused it returns before cancelling the timer, so the timed unblur stays pending.
        if (activityLifeCycleService != null && activityLifeCycleService.isActivityPaused()) {
            return;
        }
        // Cancelled before the null checks, so an explicit unblur always stops the timer once past
        // the gates above.
        handler.removeCallbacks(timingUnBlurPreviewRunnable);

        if (null == blurViewAnimUtil || null == previewListener) {
            return;
        }
        // Removes a blur still queued from another thread so it cannot reappear after this hide.
        handler.removeCallbacks(showBlurRunnable);
        hideBlurRunnable = () -> {
            Log log = Log.begin(TAG, "unBlurPreview delay=" + delayMs + ", duration=" + durationMs);
            // Removes any queued copy of the current hide runnable so it does not run a second
            // time.
            handler.removeCallbacks(hideBlurRunnable);
            blurViewAnimUtil.hideBlur(durationMs);
            previewListener.showPreviewOverlay();
            log.end();
        };
        // Zero or negative delay runs at once on the main thread; from another thread it is posted
        // at the front of the queue to run before other pending messages.
        if (delayMs <= 0) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                hideBlurRunnable.run();
            } else {
                handler.postAtFrontOfQueue(hideBlurRunnable);
            }
        } else {
            handler.postDelayed(hideBlurRunnable, delayMs);
        }
    }

    private final ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String id, boolean isFromUser) {
            CameraLogHelper.logDebugWithFlag("onPreChangeResolution, isFromUser ", isFromUser, TAG);
            if (isFromUser) {
                // Set before blurring so the first frame after the restart triggers the unblur.
                isNeedUnBlurWhenFirstPreviewArrived = true;
                // Passing null makes the blur use the fallback bitmap.
                blurPreview(null, DURATION_SHOW_BLUR);
            }
        }

        @Override
        public void onPostChangeResolution(String id, boolean isFromUser) {
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean isFromUser) {
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onRestartFirstPreviewArrived, isFromUser ")
                    .append(isFromUser).append(", isNeedUnBlurWhenFirstPreviewArrived "),
                    isNeedUnBlurWhenFirstPreviewArrived, TAG);
            if (isNeedUnBlurWhenFirstPreviewArrived) {
                // A user-started change unblurs after 200 ms and any other after 500 ms, each
                // fading over 150 ms.
                unBlurPreview(isFromUser ? 200 : 500, DURATION_SHOW_RAW_BLUR);
            } else {
                Log.debug(TAG, "switch mode unBlur no need wait restart first preview arrived");
            }
        }
    };
}
