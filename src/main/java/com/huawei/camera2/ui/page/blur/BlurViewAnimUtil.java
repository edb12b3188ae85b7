/*
 * Shows and hides a blurred still over the camera preview while modes or cameras switch. Two
 * stacked layouts, "in" and "out", each hold an ImageView for the bitmap. They are animated by a
 * BlurModeSwitch fade for mode switches, or by a LensFlipAnim when presetSwitchCameraBitmap has
 * selected the camera switch path. showBlur and hideBlur are the entry points. A hide that arrives
 * while a show is still running is recorded in flags, and the end callbacks of the animations
 * carry it out later. Each phase is reported to a BlurStatusBroadcaster, and when the kid-pad
 * feature is on, a reflective device listener holds the hide until a pop-up camera reports that it
 * has opened.
 */
package com.huawei.camera2.ui.page.blur;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlurStatusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.WideSensorUiUtil;
import com.huawei.hwextdevice.HWExtDeviceEvent;
import com.huawei.hwextdevice.HWExtDeviceEventListener;
import com.huawei.hwextdevice.devices.HWExtMotion;
import com.huawei.hwextdevice.devices.IHWExtDevice;
import com.huawei.util.FlipDirection;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import camera.service.BlurStatusBroadcaster;

import surfaceinfo.FeatureGate;

/**
 * Animates the blur views shown while switching modes and cameras.
 */
public class BlurViewAnimUtil {
    private static final String TAG = "BlurUtil";

    /** Mode Switch blur default duration. */
    public static final long DEFAULT_BLUR_DURATION = 150;
    public static final long PERFORMANCE_BLUR_DURATION = 150;
    /**
     * Camera switch animation end rotation.
     */
    private static final int CAMERA_SWITCH_ANIMATION_END_ROTATION = -3;
    private static final String HIDE_WITH_ANIMATION = "hide blur layout with animation";
    private static final String HIDE_WITHOUT_ANIMATION = "hide blur layout without animation";

    /**
     * Set only while setBlurImage assigns the bitmaps; isShowingBlurStarted counts it as a running
     * show.
     */
    private boolean isPreparingImage = false;
    /**
     * Deferred animated hide: set by hideBlur when a show is still running with a nonzero
     * duration. It is consumed by the show end listener, the flip done, fade out end or scale out
     * end callbacks.
     */
    private boolean isNeedHideBlurLater = false;
    /**
     * Deferred hide requested with duration 0 while a show was running; the same end callbacks
     * hide the layout at once instead of animating.
     */
    private boolean isNeedHideBlurLaterWithoutAnim = false;
    /**
     * Chooses the showBlur path: true runs the lens flip with the black background, false runs the
     * mode switch fade.
     */
    private boolean isSwitchCameraBitmap = false;
    private BlurModeSwitch modeSwitchBlur = new BlurModeSwitch();
    /**
     * Stays null unless the platform returns a BlurStatusBroadcaster; the onBlur helpers call it
     * directly.
     */
    private BlurStatusBroadcaster blurStatusService;
    /**
     * Main-looper handler that receives device listener callbacks; created lazily under
     * HANDLER_THREAD_SYNC_OBJ.
     */
    private Handler motionHandler = null;
    /**
     * True from a RES_START_OPEN motion result until success or failure; while true, hideBlur
     * returns without hiding and scaleOutAnimEnd keeps the blur.
     */
    private boolean isNeedWaitCameraOpen = false;
    /**
     * Starts true. hideBlur clears it on entry and sets it back to true only when a hide actually
     * begins. So a RES_OPEN_SUCCESS after a held hide request removes the layout itself, while a
     * success with no pending request leaves the blur up.
     */
    private boolean isNeedWaitStreamStart = true;
    private Context mContext;

    /**
     * Built in initBlurAnim; its kind and targets depend on the product type.
     */
    private LensFlipAnim lensFlipBlur;
    private FlipDirection flipDirection;

    // In/out cover to make fade or scale anims available
    private RelativeLayout inAnimTarget;
    private RelativeLayout outAnimTarget;

    /**
     * Last bitmap given to showBlur; fadeOutAnimEnd reapplies it after the flip's fade out.
     */
    private Bitmap mBlurBitmap;
    private ImageView inBlurView;
    private ImageView outBlurView;
    /**
     * When true, setBlurImage paints a black background instead of the bitmap and hideBlur runs
     * the black fade; onBlurHiddenCompleted clears it.
     */
    private boolean isNeedBlackFadeOut = false;

    /**
     * Motion result codes, read from the first value of a device event in handleMotionResult.
     */
    private static final int RES_OPEN_SUCCESS = 101;
    private static final int RES_OPEN_FAIL = 102;
    private static final int RES_START_OPEN = 110;
    /**
     * Motion type passed to the HWExtMotion constructor when the listener is registered.
     */
    private static final int MOTION_TYPE_MOTOR_CONTRL = 3100;
    /**
     * Static, so the lazy handler creation is serialized across all instances.
     */
    private static final Object HANDLER_THREAD_SYNC_OBJ = new Object();
    /**
     * Made visible under the camera switch flip; hidden when a hide animation starts or the layout
     * is reset.
     */
    private final View fullBlackBackground;

    public BlurViewAnimUtil(Context context, @NonNull ViewGroup rootView, @NonNull View fullBlackBackground) {
        this.mContext = context;
        // Inflation must come first: init and initBlurAnim hand inAnimTarget and outAnimTarget to
        // the animations.
        initBlurViewParam(rootView);
        PlatformService platformService =
                ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
        Object blurService = platformService.getService(BlurStatusService.class);
        // Any other service type leaves blurStatusService null.
        if (blurService instanceof BlurStatusBroadcaster) {
            this.blurStatusService = (BlurStatusBroadcaster) blurService;
        }
        this.fullBlackBackground = fullBlackBackground;
        // Both targets start transparent, so isBlurShown reports false and the first showBlur call
        // goes ahead.
        if (inAnimTarget != null) {
            inAnimTarget.setAlpha(0);
        }
        if (outAnimTarget != null) {
            outAnimTarget.setAlpha(0);
        }
        // Runs last because the animations need the inflated targets.
        init(platformService);
    }

    /**
     * Listener for the mode switch show animation; on end it reports shown completion and then
     * runs any hide that was requested meanwhile.
     */
    private AnimatorListenerAdapter showBlurAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            Log.debug(TAG, "onShowBlurViewAnimationStart");
            // hideBlurLayout leaves the in layout GONE, so it has to be made visible for the show
            // to be seen.
            inAnimTarget.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log log = Log.begin(TAG, "onShowBlurViewAnimationEnd");
            onBlurShownCompleted();
            // The hide without animation resets the layout at once and tells the broadcaster.
            if (isNeedHideBlurLaterWithoutAnim) {
                Log.debug(TAG, HIDE_WITHOUT_ANIMATION);
                hideBlurLayout();
                hideBlurWithoutAnimation();
                isNeedHideBlurLaterWithoutAnim = false;
            }

            if (isNeedHideBlurLater) {
                Log.debug(TAG, HIDE_WITH_ANIMATION);
                // The duration stored by hideBlur through hideBlurSetDuration applies to this
                // hide.
                modeSwitchBlur.hideBlurStart();
                hideBlurWithoutAnimation();
                isNeedHideBlurLater = false;
            }
            log.end();
        }
    };

    /**
     * Listener for the mode switch hide animation. Start drops the black background so the preview
     * shows through. End resets the layout and reports hidden completion.
     */
    private AnimatorListenerAdapter hideBlurAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (fullBlackBackground != null) {
                if (fullBlackBackground.getVisibility() == View.VISIBLE) {
                    fullBlackBackground.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log log = Log.begin(TAG, Log.Domain.GUI, "Hiding the blur view animation");
            hideBlurLayout();
            onBlurHiddenCompleted();
            log.end();
        }
    };

    /**
     * Routes every lens flip phase to handleFlipAnimProgress.
     */
    private final LensFlipAnim.FlipAnimListener flipAnimListener =
            (type, progress, animation) -> handleFlipAnimProgress(type, progress, animation);

    /**
     * If either stub is missing, nothing is inflated and all four view fields stay null; the null
     * checks elsewhere rely on this.
     */
    private void initBlurViewParam(@NonNull ViewGroup rootView) {
        final ViewStub inView = ((ViewStub) rootView.findViewById(R.id.blur_layout_in));
        final ViewStub outView = ((ViewStub) rootView.findViewById(R.id.blur_layout_out));
        if (inView == null || outView == null) {
            return;
        }
        inAnimTarget = (RelativeLayout) inView.inflate();
        outAnimTarget = (RelativeLayout) outView.inflate();
        // Looked up after inflation, because the image views exist in the tree only once the stubs
        // are replaced.
        inBlurView = rootView.findViewById(R.id.blur_image_in);
        outBlurView = rootView.findViewById(R.id.blur_image_out);
        updateBlurViewLayout();
    }

    private void init(PlatformService platformService) {
        initBlurAnim();
        platformService.getService(UserActionService.class);
        setKidPadStateListener();
    }

    /**
     * Car products get a down-to-up SimpleFlipAnim on the in layout only, and other products an
     * InOutFlipAnim on both layouts. Folded Alta then overrides either choice with a left-to-right
     * simple flip. Calling this again replaces lensFlipBlur and its listener.
     */
    public void initBlurAnim() {
        modeSwitchBlur.initBlurAnim(inAnimTarget, showBlurAnimListener, hideBlurAnimListener);
        if (ProductTypeUtil.isCarProduct()) {
            flipDirection = FlipDirection.FLIP_DIRECTION_DOWN2UP;
            lensFlipBlur = new SimpleFlipAnim(flipDirection);
            lensFlipBlur.setTargets(Collections.singletonList(inAnimTarget));
        } else {
            flipDirection = FlipDirection.FLIP_DIRECTION_LEFT2RIGHT;
            lensFlipBlur = new InOutFlipAnim();
            lensFlipBlur.setTargets(Arrays.asList(inAnimTarget, outAnimTarget));
        }
        // Checked after the car branch, so it wins even on a car product.
        if (AltProductUtil.isAltaFolded()) {
            flipDirection = FlipDirection.FLIP_DIRECTION_LEFT2RIGHT;
            lensFlipBlur = new SimpleFlipAnim(flipDirection);
            lensFlipBlur.setTargets(Collections.singletonList(inAnimTarget));
        }
        lensFlipBlur.setListener(flipAnimListener);
        lensFlipBlur.initAnims();
    }

    /**
     * A null or unchanged direction leaves the flip untouched; otherwise the new direction is
     * stored and pushed to lensFlipBlur.
     */
    void presetFlipAnimDirection(FlipDirection direction) {
        if (flipDirection == direction) {
            return;
        }
        if (direction != null) {
            flipDirection = direction;
            lensFlipBlur.updateFlipDirection(direction);
        }
    }

    /**
     * Ignored when a layout is already opaque and visible. Otherwise it broadcasts onBlurShown
     * first, then takes the camera switch or mode switch path chosen by isSwitchCameraBitmap. The
     * duration is stored on modeSwitchBlur even on the camera switch path.
     */
    void showBlur(Bitmap bitmap, long duration) {
        if (isBlurShown()) {
            Log.warn(TAG, "showBlur: blur has been shown");
            return;
        }
        onBlurShown();
        mBlurBitmap = bitmap;
        modeSwitchBlur.setDuration(duration);
        Log.debug(TAG, "showBlur: isShowingBlur = " + isShowingBlurStarted() + ", isHidingBlur = " + isHidingBlur()
                + ", blurDuration=" + duration);
        if (isSwitchCameraBitmap) {
            // A flip already in progress is left alone and the new request is dropped, although
            // onBlurShown has already been broadcast.
            if (!isShowingBlurStarted() && !isHidingBlur()) {
                fullBlackBackground.setVisibility(View.VISIBLE);
                setBlurImage(mBlurBitmap);
                lensFlipBlur.startBeginAnims();
            } else {
                Log.debug(TAG, "showBlur: Cam switch blur is showing");
            }
            return;
        }
        // A running show or hide is cancelled so that only one mode switch animation drives the in
        // layout.
        if (isShowingBlurStarted()) {
            modeSwitchBlur.showBlurAnimCancel();
        }
        if (isHidingBlur()) {
            modeSwitchBlur.hideBlurAnimCancel();
        }
        setBlurImage(mBlurBitmap);

        Log log = Log.begin(TAG, "showBlurViewImmediately");
        modeSwitchBlur.showBlurStart();
        log.end();
    }

    /**
     * A duration of 0 means hide without animation. If a show is still running, the hide is
     * deferred through flags. If the blur is hiding or hidden, stale deferred flags are cleared.
     * If the pop-up camera is still opening, the call returns without hiding. Otherwise it
     * broadcasts onBlurHidden and hides.
     */
    void hideBlur(long duration) {
        // Cleared before any early return, so a later RES_OPEN_SUCCESS resets the layout when this
        // call is held by isNeedWaitCameraOpen.
        isNeedWaitStreamStart = false;
        boolean hideWithoutAnimation = (duration == 0);
        if (isShowingBlurStarted()) {
            Log log = Log.begin(TAG, "hideBlur: show anim is running");
            if (hideWithoutAnimation) {
                // A 0 duration deferred while showing ends without any hide animation.
                isNeedHideBlurLaterWithoutAnim = true;
            } else {
                isNeedHideBlurLater = true;
                modeSwitchBlur.hideBlurSetDuration(duration);
            }
            log.end();
            return;
        }
        // Example: a second hideBlur during a running hide clears both flags and returns, so the
        // hide does not run twice.
        if (isHidingBlur() || isBlurHidden()) {
            Log log = Log.begin(TAG, "hideBlur: hide anim is running or blur has been hidden");
            isNeedHideBlurLater = false;
            isNeedHideBlurLaterWithoutAnim = false;
            log.end();
            return;
        }
        if (isNeedWaitCameraOpen) {
            Log.begin(TAG, "hideBlur: need wait Cam open success").end();
            return;
        }
        Log log = Log.begin(TAG, "hideBlur with duration " + duration);
        onBlurHidden();
        isNeedHideBlurLaterWithoutAnim = false;
        isNeedHideBlurLater = false;
        // Restored so the next camera open waits again for a fresh hideBlur.
        isNeedWaitStreamStart = true;

        if (hideWithoutAnimation) {
            Log.debug(TAG, HIDE_WITHOUT_ANIMATION);
            hideBlurLayout();
            onBlurHiddenCompleted();
        } else {
            // The fade then starts from a fully opaque, untransformed in layout, with the out
            // layout gone.
            hideOutAndShowIn();
            if (!isNeedBlackFadeOut) {
                modeSwitchBlur.hideBlurSetDurationAndShow(duration);
            } else {
                Log fadeLog = Log.begin(TAG, "preview black fade out");
                // In black fade mode, setBlurImage painted black, so a black fade runs instead of
                // the bitmap fade.
                modeSwitchBlur.hideBlackStart();
                fadeLog.end();
            }
        }
        log.end();
    }

    /**
     * Puts both targets into the state isBlurHidden checks for (alpha 0 and GONE), clears their
     * rotation and scale, and empties both image views. The out target is left at half scale
     * rather than at 1.
     */
    private void hideBlurLayout() {
        Log log = Log.begin(TAG, "hideBlurLayout");
        if (inAnimTarget != null) {
            inAnimTarget.setAlpha(0);
            inAnimTarget.setVisibility(View.GONE);
            inAnimTarget.setRotationX(0);
            inAnimTarget.setRotationY(0);
            inAnimTarget.setScaleX(1.0f);
            inAnimTarget.setScaleY(1.0f);
        }
        if (outAnimTarget != null) {
            outAnimTarget.setAlpha(0);
            outAnimTarget.setVisibility(View.GONE);
            outAnimTarget.setScaleX(0.5f);
            outAnimTarget.setScaleY(0.5f);
        }
        if (fullBlackBackground != null) {
            if (fullBlackBackground.getVisibility() == View.VISIBLE) {
                fullBlackBackground.setVisibility(View.GONE);
            }
        }
        if (inBlurView != null) {
            inBlurView.setImageResource(0);
        }
        if (outBlurView != null) {
            outBlurView.setImageResource(0);
        }
        log.end();
    }

    /**
     * Hides only the in layout; its image and transforms stay as they are.
     */
    private void hideInAnimBlurLayout() {
        if (inAnimTarget != null) {
            inAnimTarget.setVisibility(View.GONE);
            inAnimTarget.setAlpha(0);
        }
    }

    private void hideOutAndShowIn() {
        Log log = Log.begin(TAG, "hideOutAndShowIn");
        if (inAnimTarget != null) {
            inAnimTarget.setAlpha(1);
            inAnimTarget.setVisibility(View.VISIBLE);
            inAnimTarget.setRotationX(0);
            inAnimTarget.setRotationY(0);
            inAnimTarget.setScaleX(1.0f);
            inAnimTarget.setScaleY(1.0f);
        }
        if (outAnimTarget != null) {
            outAnimTarget.setVisibility(View.GONE);
        }
        log.end();
    }

    /**
     * True in any phase from the start of a show to the end of a hide.
     */
    boolean isShowingBlurView() {
        return isShowingBlurStarted() || isBlurShown() || isHidingBlur();
    }

    /**
     * Must be called before showBlur, because showBlur reads the flag to choose between the flip
     * and the fade.
     */
    void presetSwitchCameraBitmap(boolean isPreset) {
        isSwitchCameraBitmap = isPreset;
    }

    /**
     * Counts the mode switch show, an image being set, and any started lens flip as showing.
     */
    private boolean isShowingBlurStarted() {
        if (modeSwitchBlur.isShowingBlur() || isPreparingImage) {
            Log.debug(TAG, "isShowingBlur");
            return true;
        }
        if (lensFlipBlur.isAnimStarted()) {
            return true;
        }
        return false;
    }

    private boolean isHidingBlur() {
        return modeSwitchBlur.isHidingBlur();
    }

    /**
     * Missing targets count as hidden. Both layouts must be transparent and GONE, so a visible out
     * layout alone keeps this false.
     */
    private boolean isBlurHidden() {
        if (inAnimTarget == null || outAnimTarget == null) {
            Log.debug(TAG, "isBlurShown: inAnimTarget = " + inAnimTarget + ", outAnimTarget = "
                    + outAnimTarget);
            return true;
        }
        return (MathUtil.floatEqual(inAnimTarget.getAlpha(), 0)
                && inAnimTarget.getVisibility() == View.GONE)
                && (MathUtil.floatEqual(outAnimTarget.getAlpha(), 0)
                && outAnimTarget.getVisibility() == View.GONE);
    }

    /**
     * Missing targets count as not shown. Either layout being fully opaque and visible is enough.
     */
    private boolean isBlurShown() {
        if (inAnimTarget == null || outAnimTarget == null) {
            Log.debug(TAG, "isBlurShown: inAnimTarget = " + inAnimTarget + ", outAnimTarget = "
                    + outAnimTarget);
            return false;
        }
        return (MathUtil.floatEqual(inAnimTarget.getAlpha(), 1)
                && inAnimTarget.getVisibility() == View.VISIBLE)
                || (MathUtil.floatEqual(outAnimTarget.getAlpha(), 1)
                && outAnimTarget.getVisibility() == View.VISIBLE);
    }

    /**
     * Does nothing unless both image views and params are present. Both views get the offset as
     * translation and share the same params object.
     */
    void updateBlurViewLayout(RelativeLayout.LayoutParams params, int topOffset) {
        if (inBlurView != null && outBlurView != null && params != null) {
            if (ViewAnimUtil.isBaliFolded()
                    && params.width == params.height) {
                inBlurView.setTranslationY(topOffset);
                outBlurView.setTranslationY(topOffset);
            }
            inBlurView.setTranslationY(topOffset);
            outBlurView.setTranslationY(topOffset);
            inBlurView.setLayoutParams(params);
            outBlurView.setLayoutParams(params);
        }
    }

    private void onBlurShown() {
        blurStatusService.onBlurShown();
    }

    private void onBlurHidden() {
        blurStatusService.onBlurHidden();
    }

    private void onBlurShownCompleted() {
        blurStatusService.onBlurShownCompleted();
    }

    private void onBlurHiddenCompleted() {
        // Cleared here so the next show uses the bitmap again instead of black.
        setNeedBlackFadeOut(false);
        blurStatusService.onBlurHiddenCompleted();
    }

    /**
     * Sizes the blur images from the persisted preview parameters and returns early when they are
     * absent. It runs only after inflation, since it reads inBlurView's params.
     */
    private void updateBlurViewLayout() {
        GlobalChangeEvent.PreviewLayoutSizeChanged previewAttributes = PreferencesUtil.readPersistPreviewParams();
        if (previewAttributes == null) {
            Log.debug(TAG, "updateBlurViewLayout: previewAttributes is null.");
            return;
        }
        RelativeLayout.LayoutParams previewParams = previewAttributes.getPreviewLayout();
        if (previewParams == null) {
            Log.debug(TAG, "updateBlurViewLayout: previewAttributes layoutParams is null.");
            return;
        }
        ViewGroup.LayoutParams layoutParams = inBlurView.getLayoutParams();
        RelativeLayout.LayoutParams blurLayoutParams = null;
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            blurLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        }
        if (blurLayoutParams == null) {
            Log.debug(TAG, "updateBlurViewLayout: inBlurView LayoutParams is null.");
            return;
        }
        doUpdateBlurViewLayout(previewAttributes, previewParams, blurLayoutParams);
    }

    /**
     * Alta products try the UI type transition layout first and fall back to the generic one when
     * it returns false. The generic layout takes its size from the stored size, its side and
     * bottom margins from the preview params, and its top margin from the stored value.
     */
    private void doUpdateBlurViewLayout(GlobalChangeEvent.PreviewLayoutSizeChanged previewAttributes,
            RelativeLayout.LayoutParams previewParams, RelativeLayout.LayoutParams blurLayoutParams) {
        if (ProductTypeUtil.isAltaProduct()
                && doUpdateBlurViewLayoutForAlt(previewAttributes, blurLayoutParams, previewParams)) {
            return;
        }
        int topMargin = previewAttributes.getPreviewMarginTop();
        Size blurViewSize = previewAttributes.getSize();
        int viewWidth = blurViewSize.getWidth();
        int viewHeight = blurViewSize.getHeight();
        int previewWidth = previewParams.width;
        int previewHeight = previewParams.height;

        // Fall back to the preview layout size when the stored size is empty.
        viewWidth = viewWidth == 0 ? previewWidth : viewWidth;
        viewHeight = viewHeight == 0 ? previewHeight : viewHeight;

        blurLayoutParams.width = viewWidth;
        blurLayoutParams.height = viewHeight;
        blurLayoutParams.setMargins(previewParams.leftMargin, topMargin, previewParams.rightMargin,
                previewParams.bottomMargin);
        blurLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inBlurView.setLayoutParams(blurLayoutParams);
        outBlurView.setLayoutParams(blurLayoutParams);
        // Bali products also apply the stored scale factor to both images on both axes.
        if (ProductTypeUtil.isBaliProduct()) {
            inBlurView.setScaleX(previewAttributes.getScaleSize());
            outBlurView.setScaleX(previewAttributes.getScaleSize());
            inBlurView.setScaleY(previewAttributes.getScaleSize());
            outBlurView.setScaleY(previewAttributes.getScaleSize());
        }
    }

    /**
     * Returns false when checkNeedUpdate rejects the change, which lets the generic layout run.
     * Otherwise the layout follows the last UI type: from phone or multi-window, the phone sizing;
     * from ALT_FOLD or TAH_FULL, phone-to-full sizing or the old preview size. Other types keep
     * the params unchanged but still apply them and return true.
     */
    private boolean doUpdateBlurViewLayoutForAlt(GlobalChangeEvent.PreviewLayoutSizeChanged previewAttributes,
            RelativeLayout.LayoutParams blurLayoutParams, RelativeLayout.LayoutParams oldLayoutParams) {
        UiInfo lastUiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(mContext);
        if (!checkNeedUpdate(previewAttributes, lastUiInfo)) {
            return false;
        }
        // Sized from the current UI: main view width by activity height.
        Size layoutSize = new Size(lastUiInfo.mainViewWidth, lastUiInfo.activityHeight);
        UiInfo pendingUiInfo = previewAttributes.getUiInfo();
        float previewRatio = previewAttributes.getPreviewRatio();
        UiType changeTo = pendingUiInfo.uiType;
        UiType changeFrom = lastUiInfo.uiType;
        boolean isVideo = previewAttributes.isVideoType();
        Size previewSize = new Size(pendingUiInfo.mainViewWidth, pendingUiInfo.mainViewHeight);
        // Full means the preview ratio is within the fullscreen threshold of the pending main
        // view's ratio.
        boolean isFull = Math.abs(previewRatio - FullscreenSizeUtil
                .getFormattedResolutionRatio(previewSize)) < FullscreenSizeUtil.getFullscreenThresholds();
        int topMargin = getLayoutTopMargin(previewRatio, changeFrom);
        if (changeFrom == UiType.PHONE || changeFrom == UiType.ALT_MULTI_WINDOW) {
            updatePhoneParams(isFull, layoutSize, blurLayoutParams, previewRatio, topMargin);
        } else if (changeFrom == UiType.ALT_FOLD || changeFrom == UiType.TAH_FULL) {
            if (changeTo == UiType.PHONE) {
                // A video preview is never treated as full in this transition.
                updatePhoneToFullParams(isFull && !isVideo, layoutSize, blurLayoutParams, previewRatio, topMargin);
            } else {
                blurLayoutParams.width = oldLayoutParams.width;
                blurLayoutParams.height = oldLayoutParams.height;
                blurLayoutParams.topMargin = oldLayoutParams.topMargin;
            }
            // Coming from ALT_FOLD, the size just chosen is further fitted into the bottom half.
            if (changeFrom == UiType.ALT_FOLD) {
                updateFullToHalfParams(layoutSize, blurLayoutParams);
            }
        } else {
            Log.pass();
        }
        blurLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inBlurView.setLayoutParams(blurLayoutParams);
        outBlurView.setLayoutParams(blurLayoutParams);
        return true;
    }

    /**
     * Fits the image into the bottom half: the height becomes half the layout height, and the
     * width is scaled by at most 1. Example: layout height 2000 and an image of 1000x1500 give a
     * scale of 0.667, so the image becomes 666x1000 after truncation, shifted down by 1000.
     */
    private void updateFullToHalfParams(Size layoutSize, RelativeLayout.LayoutParams blurLayoutParams) {
        // Keep blur image align bottom.
        int targetHeight = layoutSize.getHeight() / 2;
        int imageWidth = blurLayoutParams.width;
        int imageHeight = blurLayoutParams.height;
        float scale = MathUtil.min((float) targetHeight / imageHeight, 1.0f);
        imageWidth = new BigDecimal(imageWidth).multiply(new BigDecimal(scale)).intValue();
        imageHeight = targetHeight;
        blurLayoutParams.width = imageWidth;
        blurLayoutParams.height = imageHeight;
        blurLayoutParams.topMargin = 0;
        inBlurView.setTranslationY(targetHeight);
        outBlurView.setTranslationY(targetHeight);
    }

    /**
     * A full preview leaves the params untouched. Otherwise the width is the layout width and the
     * height is width times ratio, truncated. Example: 1080 at ratio 1.3333334 gives 1440.
     */
    private void updatePhoneParams(boolean isFull, Size layoutSize, RelativeLayout.LayoutParams blurLayoutParams,
            float previewRatio, int topMargin) {
        int imageWidth = layoutSize.getWidth();
        int imageHeight;
        if (isFull) {
            // A full-screen preview keeps the current layout.
            return;
        } else {
            imageHeight = new BigDecimal(imageWidth).multiply(new BigDecimal(previewRatio)).intValue();
        }
        blurLayoutParams.width = imageWidth;
        blurLayoutParams.height = imageHeight;
        blurLayoutParams.topMargin = topMargin;
    }

    /**
     * A full preview takes the whole layout and keeps its top margin. A square ratio gives a
     * layoutHeight square. Otherwise the height is width divided by ratio, rounded half up: 2200 /
     * 1.3333334 gives 1650.
     */
    private void updatePhoneToFullParams(boolean isFull, Size layoutSize, RelativeLayout.LayoutParams blurLayoutParams,
            float previewRatio, int topMargin) {
        int layoutWidth = layoutSize.getWidth();
        int layoutHeight = layoutSize.getHeight();
        int imageWidth;
        int imageHeight;
        if (isFull) {
            imageWidth = layoutWidth;
            imageHeight = layoutHeight;
            blurLayoutParams.width = imageWidth;
            blurLayoutParams.height = imageHeight;
        } else {
            if (MathUtil.floatEqual(previewRatio, 1.0f)) {
                imageWidth = layoutHeight;
                imageHeight = layoutHeight;
            } else {
                imageWidth = layoutWidth;
                imageHeight = new BigDecimal(imageWidth).divide(new BigDecimal(previewRatio),
                        0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            blurLayoutParams.width = imageWidth;
            blurLayoutParams.height = imageHeight;
            blurLayoutParams.topMargin = topMargin;
        }
    }

    /**
     * Rejects a missing pending UI or type and a zero preview ratio. It also rejects an unchanged
     * UI type, except ALT_FOLD to ALT_FOLD, which still updates.
     */
    private boolean checkNeedUpdate(GlobalChangeEvent.PreviewLayoutSizeChanged previewAttributes,
                               UiInfo lastUiInfo) {
        UiInfo pendingUiInfo = previewAttributes.getUiInfo();
        if (pendingUiInfo == null || pendingUiInfo.uiType == null) {
            Log.error(TAG, "last ui info or type is null");
            return false;
        }
        float mPreviewRatio = previewAttributes.getPreviewRatio();
        if (MathUtil.floatEqual(mPreviewRatio, 0)) {
            Log.error(TAG, "previewRatio is 0");
            return false;
        }
        if (pendingUiInfo.uiType == lastUiInfo.uiType && lastUiInfo.uiType != UiType.ALT_FOLD) {
            Log.error(TAG, "not need update blur layout");
            return false;
        }
        return true;
    }

    /**
     * The top-aligned preview margin plus the wide-sensor offset, forced to 0 when coming from
     * ALT_FOLD.
     */
    private int getLayoutTopMargin(float previewRatio, UiType uiType) {
        int previewTopMargin = UiUtil.calcAlignTop(mContext, previewRatio);
        int previewMarginTopOffset = WideSensorUiUtil.getPreviewMarginTopOffset(previewRatio, mContext);
        int layoutTopMargin = previewTopMargin + previewMarginTopOffset;
        if (uiType != null) {
            if (uiType == UiType.ALT_FOLD) {
                layoutTopMargin = 0;
            }
        }
        IntLog.debugInt("layout margin top", layoutTopMargin, TAG);
        return layoutTopMargin;
    }

    /**
     * Runs only with the kid-pad feature on. It creates the main-looper handler, builds the device
     * manager and an HWExtMotion through reflection, wraps the listener interface in a dynamic
     * proxy, and registers it. A listed reflection failure is logged and no listener is
     * registered, so isNeedWaitCameraOpen stays false.
     */
    private void setKidPadStateListener() {
        if (!FeatureGate.isKidpadFeatureEnabled()) {
            return;
        }
        synchronized (HANDLER_THREAD_SYNC_OBJ) {
            if (motionHandler == null) {
                motionHandler = new Handler(Looper.getMainLooper());
            }
        }
        try {
            Class<?> extDeviceManagerClass = Class.forName("com.huawei.hwextdevice.HWExtDeviceManager");
            Object extDeviceManger = extDeviceManagerClass.getDeclaredMethod("getInstance", Context.class)
                    .invoke(null, AppUtil.getContext());
            Class<?> extMotionClass = Class.forName("com.huawei.hwextdevice.devices.HWExtMotion");
            Object extMotion = extMotionClass.getConstructor(int.class)
                    .newInstance(MOTION_TYPE_MOTOR_CONTRL);
            // The device listener is implemented through a dynamic proxy.
            Object eventListener = HWExtDeviceEventListener.class;
            InvocationHandler invocationHandler = new HWExtDeviceEventListenerHandler();
            // The proxy forwards every listener call to HWExtDeviceEventListenerHandler.
            if (eventListener instanceof Class) {
                eventListener = Proxy.newProxyInstance(BlurViewAnimUtil.class.getClassLoader(),
                        new Class[] {(Class) eventListener}, invocationHandler);
                if (eventListener instanceof HWExtDeviceEventListener && extMotion instanceof HWExtMotion) {
                    Method registerListener = extDeviceManagerClass.getDeclaredMethod(
                            "registerDeviceListener", HWExtDeviceEventListener.class, IHWExtDevice.class, Handler.class);
                    registerListener.invoke(
                            extDeviceManger,
                            (HWExtDeviceEventListener) eventListener,
                            (HWExtMotion) extMotion,
                            motionHandler);
                }
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException: " + ExceptionFormatter.getErrorMessage(e));
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException: " + ExceptionFormatter.getErrorMessage(e));
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException: " + ExceptionFormatter.getErrorMessage(e));
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException: " + ExceptionFormatter.getErrorMessage(e));
        } catch (InstantiationException e) {
            Log.error(TAG, "InstantiationException: " + ExceptionFormatter.getErrorMessage(e));
        }
    }

    /**
     * RES_START_OPEN starts the camera wait and RES_OPEN_FAIL ends it. RES_OPEN_SUCCESS ends it
     * and resets the layout only if hideBlur has already cleared isNeedWaitStreamStart. That reset
     * calls hideBlurLayout directly, with no broadcaster callback. Other codes are ignored.
     */
    private void handleMotionResult(int motionCode) {
        switch (motionCode) {
            case RES_OPEN_SUCCESS:
                Log.info(TAG, "Popup Cam open success");
                isNeedWaitCameraOpen = false;
                if (isNeedWaitStreamStart) {
                    Log.info(TAG, "need wait stream start");
                    return;
                }
                isNeedWaitStreamStart = false;
                hideBlurLayout();
                break;
            case RES_OPEN_FAIL:
                Log.info(TAG, "Popup Cam open fail");
                isNeedWaitCameraOpen = false;
                break;
            case RES_START_OPEN:
                Log.info(TAG, "Popup Cam start open");
                isNeedWaitCameraOpen = true;
                break;
            default:
                break;
        }
    }

    /**
     * Handles the progress of the lens flip animation.
     */
    public void handleFlipAnimProgress(LensFlipAnim.AnimType type, LensFlipAnim.AnimProgress progress,
                                        Animator animation) {
        // Each animation type goes to its own handler; unknown types are ignored, and the
        // animation argument is not used.
        if (type == LensFlipAnim.AnimType.FADE_OUT) {
            handleFadeOutCallback(progress);
        } else if (type == LensFlipAnim.AnimType.SCALE_OUT) {
            handleScaleOutCallback(progress);
        } else if (type == LensFlipAnim.AnimType.BLUR_SHOW_AND_HIDE) {
            handleBlurShowAndHideCallback(progress);
        } else if (type == LensFlipAnim.AnimType.CAMERA_SWITCH) {
            handleCameraSwitchCallback(progress);
        } else if (type == LensFlipAnim.AnimType.SIMPLE_FLIP) {
            handleSimpleFlipCallback(progress);
        } else {
            Log.pass();
        }
    }
    /**
     * The simple flip reports shown completion at its start, not its end.
     */
    private void handleSimpleFlipCallback(LensFlipAnim.AnimProgress progress) {
        if (progress == LensFlipAnim.AnimProgress.START) {
            handleSimpleFlipStart();
        }
        if (progress == LensFlipAnim.AnimProgress.END) {
            handleSimpleFlipDone();
        }
    }

    /**
     * Either deferred flag ends with an immediate reset, even when an animated hide was requested.
     */
    private void handleSimpleFlipDone() {
        if (isNeedHideBlurLaterWithoutAnim || isNeedHideBlurLater) {
            Log.debug(TAG, HIDE_WITHOUT_ANIMATION);
            hideBlurLayout();
            isNeedHideBlurLaterWithoutAnim = false;
            isNeedHideBlurLater = false;
        }
    }

    private void handleSimpleFlipStart() {
        this.onBlurShownCompleted();
    }

    private void handleCameraSwitchCallback(LensFlipAnim.AnimProgress progress) {
        if (progress == LensFlipAnim.AnimProgress.END) {
            this.onBlurShownCompleted();
        }
    }

    /**
     * End of the combined show-and-hide flip resets the whole layout.
     */
    private void handleBlurShowAndHideCallback(LensFlipAnim.AnimProgress progress) {
        if (progress == LensFlipAnim.AnimProgress.END) {
            this.hideBlurLayout();
        }
    }

    private void handleFadeOutCallback(LensFlipAnim.AnimProgress progress) {
        if (progress == LensFlipAnim.AnimProgress.START) {
            this.fadeOutAnimStart();
        }
        if (progress == LensFlipAnim.AnimProgress.END) {
            this.fadeOutAnimEnd();
        }
    }


    private void fadeOutAnimStart() {
        Log.debug(TAG, "CamSwitchBeginAnim onAnimationStart");
        inAnimTarget.setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the bitmap after the fade. A deferred hide with duration 0 resets the layout at
     * once, and a deferred animated hide starts the flip's end animations. Otherwise only the in
     * layout is hidden.
     */
    private void fadeOutAnimEnd() {
        Log.debug(TAG, "CamSwitchBeginAnim onAnimationEnd");
        setBlurImage(mBlurBitmap);
        if (isNeedHideBlurLaterWithoutAnim) {
            Log.debug(TAG, HIDE_WITHOUT_ANIMATION);
            hideBlurLayout();
            isNeedHideBlurLaterWithoutAnim = false;
        } else if (isNeedHideBlurLater) {
            Log.debug(TAG, HIDE_WITH_ANIMATION);
            isNeedHideBlurLater = false;
            lensFlipBlur.startEndAnims();
        } else {
            hideInAnimBlurLayout();
        }
    }

    private void scaleOutAnimStart() {
        Log.debug(TAG, "CamSwitchEndAnim onAnimationStart");
        // Tilts the out layout to the fixed end rotation before it scales out.
        outAnimTarget.setRotationY(CAMERA_SWITCH_ANIMATION_END_ROTATION);
    }

    /**
     * Hides nothing while the pop-up camera is opening, or, with kid-pad on, until hideBlur has
     * cleared the stream wait. Otherwise it runs any deferred hide.
     */
    private void scaleOutAnimEnd() {
        Log.debug(TAG, "CamSwitchEndAnim onAnimationEnd");
        if (isNeedWaitCameraOpen) {
            Log.info(TAG, "CamSwitchEndAnim: need wait camera open success");
        } else if (FeatureGate.isKidpadFeatureEnabled() && isNeedWaitStreamStart) {
            Log.info(TAG, "CamSwitchEndAnim: need wait stream start");
        } else {
            Log.info(TAG, "CamSwitchEndAnim: hide blur");
            if (isNeedHideBlurLaterWithoutAnim) {
                Log.debug(TAG, HIDE_WITHOUT_ANIMATION);
                hideBlurLayout();
                isNeedHideBlurLaterWithoutAnim = false;
            }
            if (isNeedHideBlurLater) {
                Log.debug(TAG, HIDE_WITH_ANIMATION);
                hideBlurLayout();
                hideBlurWithoutAnimation();
                isNeedHideBlurLater = false;
            }
        }
    }
    private void handleScaleOutCallback(LensFlipAnim.AnimProgress progress) {
        if (progress == LensFlipAnim.AnimProgress.START) {
            this.scaleOutAnimStart();
        }
        if (progress == LensFlipAnim.AnimProgress.END) {
            this.scaleOutAnimEnd();
        }
    }

    private void hideBlurWithoutAnimation() {
        blurStatusService.hideBlurWithoutAnimation();
    }

    /**
     * The flag brackets the assignment so isShowingBlurStarted sees it. In black fade mode only
     * the background turns black and the existing image is left as it is.
     */
    private void setBlurImage(Bitmap bitmap) {
        isPreparingImage = true;
        // Set blur image
        if (inBlurView != null) {
            Log log = Log.begin(TAG, "setBlurBitmap");
            if (isNeedBlackFadeOut) {
                inBlurView.setBackgroundColor(Color.BLACK);
            } else {
                inBlurView.setImageBitmap(bitmap);
            }
            log.end();
        }
        if (outBlurView != null) {
            if (isNeedBlackFadeOut) {
                outBlurView.setBackgroundColor(Color.BLACK);
            } else {
                outBlurView.setImageBitmap(bitmap);
            }
        }
        isPreparingImage = false;
    }

    /**
     * Must be set before showBlur or hideBlur to take effect; the flag is cleared once a hide
     * completes.
     */
    public void setNeedBlackFadeOut(boolean isNeedBlackFadeOut) {
        this.isNeedBlackFadeOut = isNeedBlackFadeOut;
    }

    /**
     * Only onDeviceDataChanged is handled; every other listener call is ignored, and the proxy
     * itself is returned.
     */
    private class HWExtDeviceEventListenerHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, @NonNull Method method, @NonNull Object[] args) {
            if ("onDeviceDataChanged".equals(method.getName())) {
                Object deviceEventObject = args[0];
                if (deviceEventObject instanceof HWExtDeviceEvent) {
                    HWExtDeviceEvent deviceEvent = (HWExtDeviceEvent) deviceEventObject;
                    float[] deviceValues = deviceEvent.getDeviceValues();
                    if (deviceValues != null && deviceValues.length > 0) {
                        // The float value is truncated to an int code, for example 101.0f becomes
                        // 101.
                        int data = (int) deviceValues[0];
                        handleMotionResult(data);
                    } else {
                        Log.info(TAG, "onDeviceDataChanged deviceValues is null");
                    }
                }
            }
            return proxy;
        }
    }

    public enum PreviewChangeAction {
        RESOLUTION_UPDATE,
        USER_LENS_UPDATE,
        HAL_LENS_UPDATE
    }
}
