/*
 * Animates the camera preview's head and foot background bars and four edge masks whenever the
 * preview aspect ratio changes. onPreviewSizeChanged records the current bar heights as start
 * values, computes target heights from the preview layout ratio and the current UiInfo, and
 * refreshes the mask target params. handlePreviewAnim then snaps to the targets, runs the single
 * shared 0→1 ValueAnimator at 150 or 300 ms, or skips animating. On each frame the animator
 * interpolates the bars, passes the same progress to the dynamic placeholder updater, and redraws
 * the masks between the last and current mask params. Blur callbacks hold back bar-shrinking
 * changes while blur is shown and replay them when it hides.
 */
package com.huawei.camera2.ui.page.blur;

import app.anim.AnimationInterpolator;
import app.shortcut.ViewAnimUtil;
import app.belmetra.CameraLogHelper;
import tripod.VideoHdrOffRequest;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.service.BlurStatusService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.lcd.LcdFunction;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.DynamicPreviewUpdater;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.page.blur.BlurViewAnimUtil.PreviewChangeAction;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.WideSensorUiUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives blur status callbacks so that changes where the bars get shorter can wait until the
 * blur is hidden.
 */
public class SizeChangeAnimManager implements BlurStatusService.BlurStatusCallback {
    /**
     * Added to every positive head or foot target height; a target of zero or less becomes exactly
     * zero and gets no padding.
     */
    private static final int PREVIEW_SURFACE_GAP_PADDING = 2;
    /**
     * Start delay in milliseconds, set only for user lens changes on devices that support the wide
     * 3:2 or 16:9 layouts.
     */
    private static final int SIZE_CHANGED_ANIM_START_DELAY = 10;
    /**
     * Duration for changes where a bar grows and for replays after the blur hides; lens changes
     * and bar-shrinking changes use the 150 ms value below.
     */
    private static final long SIZE_CHANGE_DURING = 300;
    private static final long LENS_SIZE_CHANGE_DURING = 150;
    private static final String TAG = "SizeChangeAnimManager";
    /**
     * Starting value of every from/to height until onPreviewSizeChanged computes real targets.
     */
    private static final int HEAD_FOOT_BACKGROUND_HEIGHT_DEFAULT = -1;
    private static final int HALF_VALUE = 2;
    /**
     * Divisor for the side mask width: the width is layoutWidth*progress/15 on the path without a
     * last param, and screenWidth*3/15 otherwise (1080 px screen gives 216).
     */
    private static final int MASK_WIDTH_RATIO = 15;
    /**
     * Divisor for the mask height on the path without a last param: a 1440 px layout at progress
     * 0.5 gives 720/10 = 72.
     */
    private static final int MAX_ANIMATION_VALUE = 10;
    private static final int NEW_MAX_ANIMATION_VALUE = 20;
    /**
     * 10 dp converted to pixels; for a layout close to 4:3, the bottom mask is moved down by this
     * amount and made shorter by the same amount.
     */
    private static final int PREVIEW_MASK_FIX_HEIGHT = AppUtil.dpToPixel(10);

    private View headBackground;
    private View footBackground;
    /**
     * Single animator shared by every path; it is always cancelled before a restart, so each run
     * begins again at progress 0.
     */
    private ValueAnimator sizeChangedAnim;
    private String previewSizeChangeString = "onPreviewSizeChanged ";
    private String stringTo = "->";
    /**
     * Start and target heights of the head bar. The start is read from the view's current layout
     * params before each change, so an interrupted animation continues from the height shown on
     * screen.
     */
    private int headBgHeightFrom = HEAD_FOOT_BACKGROUND_HEIGHT_DEFAULT,
            headBgHeightTo = HEAD_FOOT_BACKGROUND_HEIGHT_DEFAULT;
    private int footBgHeightFrom = HEAD_FOOT_BACKGROUND_HEIGHT_DEFAULT,
            footBgHeightTo = HEAD_FOOT_BACKGROUND_HEIGHT_DEFAULT;
    /**
     * Preview height divided by width, used for layout; the preview height equals mainViewWidth
     * times this value. The default is 4:3.
     */
    private float previewLayoutRatio = 1.3333334f;
    private boolean isWideFullSize;

    /**
     * True until the first size change; that first change sets the targets directly, without
     * animating.
     */
    private boolean isFirstEntrance = true;
    private DynamicPreviewUpdater dynamicPreviewPlaceHolderUpdater;
    private Context mContext;
    /**
     * Set while the blur is shown; handlePreviewAnim then skips changes where the bars only
     * shrink.
     */
    private boolean isBlurShowing = false;

    /**
     * Raw preview ratio before layout trimming, used for the top margin adjustment and the
     * full-screen checks.
     */
    private float previewRatio;

    /**
     * The mask geometry animates from the last param to the current one; when the current param is
     * null, updatePreviewMaskAnimation leaves the masks as they are.
     */
    private RelativeLayout.LayoutParams mLastMaskLayoutParam;
    private RelativeLayout.LayoutParams mCurMaskLayoutParam;
    /**
     * A copy-on-write list lets listeners be added or removed while onAnimationEnd is iterating
     * over it.
     */
    private List<AnimatorListenerAdapter> animatorListeners = new CopyOnWriteArrayList<>();

    private View topPreviewMask, bottomPreviewMask, leftPreviewMask, rightPreviewMask;
    /**
     * super night mask view
     */
    private View zalnoRiaHeadBlackMask;
    private View zalnoRiaFootBlackMask;

    /**
     * Attached to the animator once; it forwards each animation end, including ends caused by
     * cancel(), to every registered listener.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            for (AnimatorListenerAdapter listener : animatorListeners) {
                listener.onAnimationEnd(animator);
            }
        }
    };

    private UiServiceImpl uiService;

    /**
     * Looks up the mask and background views in the page and builds the animator around the head
     * and foot backgrounds. The placeholder updater may be absent, so every use of it checks for
     * null.
     */
    public SizeChangeAnimManager(@NonNull Context context, @NonNull MainViewPage page, @NonNull UiServiceImpl uiService) {
        mContext = context;
        this.uiService = uiService;

        dynamicPreviewPlaceHolderUpdater = BaseUiModel.from(context).
                getDynamicPreviewPlaceHolderUpdater().orElse(null);

        topPreviewMask = page.findViewById(R.id.top_mask);
        bottomPreviewMask = page.findViewById(R.id.bottom_mask);
        leftPreviewMask = page.findViewById(R.id.left_mask);
        rightPreviewMask = page.findViewById(R.id.right_mask);
        zalnoRiaHeadBlackMask = page.findViewById(R.id.view_head_sky);
        zalnoRiaFootBlackMask = page.findViewById(R.id.view_foot_sky);
        initSizeChangeAnimator(page.findViewById(R.id.head_background),
                page.findViewById(R.id.foot_background));
        addUiTypeCallback();
    }

    /**
     * Only Bali products follow UI type changes; the callback is posted to the main thread because
     * it changes view visibility and layout params.
     */
    private void addUiTypeCallback() {
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        uiService.addUiTypeCallback((uiType, modelChange) -> HandlerThreadUtil.runOnMainThread(
                () -> updatePreviewMaskForUiType(this, uiType)));
    }

    @Override
    public void onBlurShown() {
        // Only the flag changes here; the deferred animation is triggered by onBlurHidden or
        // hideBlurWithoutAnimation.
        isBlurShowing = true;
    }

    @Override
    public void onBlurShownCompleted() {
    }

    @Override
    public void onBlurHidden() {
        isBlurShowing = false;
        // Clears the flag first, then replays any bar change that was held back while the blur was
        // shown.
        startPreviewSmallToBigAnimIfNeeded();
    }

    @Override
    public void hideBlurWithoutAnimation() {
        // Replays held-back bar changes the same way as onBlurHidden, but leaves isBlurShowing
        // unchanged.
        startPreviewSmallToBigAnimIfNeeded();
    }

    /**
     * Refreshes the start heights from the views, then animates only if some bar target is lower
     * than its current height or the placeholder reports an animation ready. For example, a head
     * at 200 px with a target of 120 animates; with a target of 200 or more it returns. It also
     * returns while the animator is already running.
     */
    private void startPreviewSmallToBigAnimIfNeeded() {
        headBgHeightFrom = headBackground.getLayoutParams().height;
        footBgHeightFrom = footBackground.getLayoutParams().height;
        boolean needHandle = dynamicPreviewPlaceHolderUpdater != null && dynamicPreviewPlaceHolderUpdater.prepareAnimation();
        if (headBgHeightTo >= headBgHeightFrom && footBgHeightTo >= footBgHeightFrom && !needHandle) {
            return;
        }
        if (sizeChangedAnim.isRunning()) {
            Log.debug(TAG, "no need do size change animator when is running");
            return;
        }
        // The update listener changes views, so the restart is posted to the main thread.
        HandlerThreadUtil.runOnMainThread(() -> restartSizeChangeAnim(this));
    }

    /**
     * Cancels first so that start() begins again from 0. The duration is always reset to 300 ms,
     * and any start delay set earlier is kept.
     */
    public static void restartSizeChangeAnim(SizeChangeAnimManager manager) {
        Log.debug(TAG, "onHideAnimationStart call sizeChangedAnim.cancel");
        manager.sizeChangedAnim.cancel();
        manager.sizeChangedAnim.setDuration(SIZE_CHANGE_DURING);
        manager.sizeChangedAnim.start();
    }

    /**
     * For the BAL_FOLD and ALT_FOLD types, the top and bottom masks are hidden and the side masks
     * are stretched to the full parent height from the top. Other types show the top and bottom
     * masks again and re-apply the side masks' existing params, which requests a new layout.
     */
    public static void updatePreviewMaskForUiType(SizeChangeAnimManager manager, UiType uiType) {
        if (uiType == UiType.BAL_FOLD || uiType == UiType.ALT_FOLD) {
            manager.topPreviewMask.setVisibility(View.GONE);
            manager.bottomPreviewMask.setVisibility(View.GONE);
            ViewGroup.LayoutParams leftParam = manager.leftPreviewMask.getLayoutParams();
            if (leftParam instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) leftParam).topMargin = 0;
                ((RelativeLayout.LayoutParams) leftParam).height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            manager.leftPreviewMask.setLayoutParams(leftParam);
            ViewGroup.LayoutParams rightParam = manager.rightPreviewMask.getLayoutParams();
            if (rightParam instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) rightParam).topMargin = 0;
                ((RelativeLayout.LayoutParams) rightParam).height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            manager.rightPreviewMask.setLayoutParams(rightParam);
        } else {
            manager.topPreviewMask.setVisibility(View.VISIBLE);
            manager.bottomPreviewMask.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams leftParam = manager.leftPreviewMask.getLayoutParams();
            manager.leftPreviewMask.setLayoutParams(leftParam);
            ViewGroup.LayoutParams rightParam = manager.rightPreviewMask.getLayoutParams();
            manager.rightPreviewMask.setLayoutParams(rightParam);
        }
    }

    /**
     * Main entry for a preview change. It stores the ratios, computes the head and foot targets,
     * applies UI-type overrides, queues the mask param update, and then chooses how to animate.
     */
    public void onPreviewSizeChanged(@NonNull float previewRatio, boolean isWideFullSize,
                                     @NonNull PreviewChangeAction action) {
        Log.debug(TAG, previewSizeChangeString + " previewSizeRatio=" + previewRatio
                + ", " + "isWideFullSize=" + isWideFullSize + ", " + "action=" + action.name());
        this.previewRatio = previewRatio;
        this.isWideFullSize = isWideFullSize;
        previewLayoutRatio = WideSensorUiUtil.trimPreviewRatio(LandscapeUtil.getPreviewLayoutRatio(previewRatio),
                this.isWideFullSize);

        // The start heights must be captured before the targets are recomputed; handlePreviewAnim
        // compares the two to choose a branch.
        footBgHeightFrom = footBackground.getLayoutParams().height;
        headBgHeightFrom = headBackground.getLayoutParams().height;

        int headMarginTop = PreviewMarginCalculator.calculateMarginTop(mContext, previewLayoutRatio);
        int marginTop = PreviewArea.adjustTopMargin(headMarginTop, this.previewRatio, mContext);
        // In the adaptive case, the head target is the top of the placeholder rect; requireNonNull
        // throws if no rect is returned.
        if (UiUtil.isNeedAdaptiveUiPreviewMarginTop(mContext, this.previewRatio)) {
            Rect rect = (Rect) CameraLogHelper.getPreviewPlaceholderRect(mContext);
            headBgHeightTo = Objects.requireNonNull(rect).top;
        } else {
            headBgHeightTo = marginTop + WideSensorUiUtil.getPreviewMarginTopOffset(previewLayoutRatio, mContext);
        }
        Log.debug(TAG, previewSizeChangeString + " set headBgHeightFrom = " + headBgHeightFrom
                + " headBgHeightTo = " + headBgHeightTo + " previewLayoutRatio = " + previewLayoutRatio);

        // The foot fills what remains below the head and the preview. Example: mainViewHeight
        // 2340, head 200, width 1080, ratio 4:3 gives 2340-200-1440 = 700. The head padding is not
        // yet added at this point.
        footBgHeightTo = (int) Math.ceil(((UiInfo) ZoomTypeAdapter.currentUiInfo(mContext)).mainViewHeight
                - headBgHeightTo - ((UiInfo) ZoomTypeAdapter.currentUiInfo(mContext)).mainViewWidth * previewLayoutRatio);
        // On Bali products or the PHONE UI type, a preview shown as full screen leaves no foot
        // bar.
        footBgHeightTo = getFootHeightToValueForFullScreen(previewLayoutRatio, footBgHeightTo);

        // Negative results clamp to 0; positive ones get the gap padding, so the example above
        // becomes head 202 and foot 702.
        headBgHeightTo = headBgHeightTo <= 0? 0: headBgHeightTo + PREVIEW_SURFACE_GAP_PADDING;
        footBgHeightTo = footBgHeightTo <= 0? 0: footBgHeightTo + PREVIEW_SURFACE_GAP_PADDING;

        // UI-type overrides run after padding: BAL_FOLD forces the foot to half the main view
        // height and hides the head, ALT_FOLD hides both bars, and other types show both.
        if (uiService.getUiType() == UiType.BAL_FOLD) {
            footBgHeightTo = ViewAnimUtil.getHalfMainViewHeight(mContext);
            headBackground.setVisibility(View.GONE);
        } else if (uiService.getUiType() == UiType.ALT_FOLD) {
            headBackground.setVisibility(View.GONE);
            footBackground.setVisibility(View.GONE);
        } else {
            headBackground.setVisibility(View.VISIBLE);
            footBackground.setVisibility(View.VISIBLE);
        }
        // Queues the new mask target before handlePreviewAnim queues its animation, so on the main
        // thread the mask params are updated first.
        updatePreviewWhenResolutionUpdate();
        handlePreviewAnim(action);
    }

    /**
     * Returns the computed foot height unchanged when there is no context.
     */
    private int getFootHeightToValueForFullScreen(float previewLayoutRatio, int footBgHeightTo) {
        if (mContext == null) {
            return footBgHeightTo;
        }
        boolean isSaliProduct = ProductTypeUtil.isBaliProduct() || uiService.getUiType() == UiType.PHONE;
        return isSaliProduct && FullscreenSizeUtil.isShownAsFullScreen(mContext, previewLayoutRatio) ?
                0 : footBgHeightTo;
    }

    /**
     * Branch order matters: the first entrance wins over any action, and a HAL lens update snaps
     * even when sizes change. A user lens update animates for 150 ms on any change. Otherwise a
     * growing bar animates for 300 ms, a shown blur defers, and anything else runs 150 ms. The
     * start delay stays on the animator between runs: the user-lens branch sets it only on wide
     * devices, and the later branches reset it to 0.
     */
    private void handlePreviewAnim(@NonNull PreviewChangeAction action) {
        // current size change is larger or smaller than previous size
        boolean largeToSmall = headBgHeightTo < headBgHeightFrom || footBgHeightTo < footBgHeightFrom;
        boolean smallToLarge = headBgHeightTo > headBgHeightFrom || footBgHeightTo > footBgHeightFrom;

        Log.debug(TAG, "headBgHeightFrom = " + headBgHeightFrom + ", headBgHeightTo = " + headBgHeightTo
                + ", footBgHeightFrom = " + footBgHeightFrom + ", footBgHeightTo = " + footBgHeightTo);

        // Checked for every action, so a pending placeholder animation can trigger the user-lens
        // branch even when no bar height changes.
        boolean placeHolderChange = dynamicPreviewPlaceHolderUpdater != null
                && dynamicPreviewPlaceHolderUpdater.prepareAnimation();
        // The heights are written straight into the layout params without requestLayout; the mask
        // and placeholder are set to their final state (progress 1) on the main thread.
        if (isFirstEntrance) {
            // first time enter mode, do not have anim
            Log.debug(TAG, previewSizeChangeString + "FirstEntrance action" + action.name());
            Log.debug(TAG, "FirstEntrance headBackground setHeight " + headBgHeightTo);
            headBackground.getLayoutParams().height = headBgHeightTo;
            Log.debug(TAG, "FirstEntrance footBackground setHeight " + footBgHeightTo);
            footBackground.getLayoutParams().height = footBgHeightTo;
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updatePreviewMaskAnimation(1);
                    if (dynamicPreviewPlaceHolderUpdater != null) {
                        dynamicPreviewPlaceHolderUpdater.setAnimationProgress(1);
                    }
                }
            });
            isFirstEntrance = false;
        } else if (action.equals(PreviewChangeAction.HAL_LENS_UPDATE)) {
            Log.debug(TAG, previewSizeChangeString + "action = " + action.name() + " call sizeChangedAnim.cancel");
            sizeChangedAnim.cancel();
            updateBgFinalState();
            if (dynamicPreviewPlaceHolderUpdater != null) {
                dynamicPreviewPlaceHolderUpdater.setAnimationProgress(1);
            }
            HandlerThreadUtil.runOnMainThread(() -> updatePreviewMaskAnimation(1));
        } else if (action.equals(PreviewChangeAction.USER_LENS_UPDATE)
                && (largeToSmall || smallToLarge || placeHolderChange)) {
            // LENS_UPDATE with have size change
            Log.debug(TAG, previewSizeChangeString + "action " + action.name());
            // A short delay is applied only on devices with wide 3:2 or 16:9 support; elsewhere
            // the animator keeps whatever delay was set before.
            if (CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()) {
                sizeChangedAnim.setStartDelay(SIZE_CHANGED_ANIM_START_DELAY);
            }
            startSizeChangeAnim(LENS_SIZE_CHANGE_DURING);
        } else if (smallToLarge) {
            Log.debug(TAG, previewSizeChangeString + "action = " + action.name());
            sizeChangedAnim.setStartDelay(0);
            startSizeChangeAnim(SIZE_CHANGE_DURING);
        } else if (isBlurShowing) {
            Log.debug(TAG, previewSizeChangeString + "size do not anim");
        } else {
            sizeChangedAnim.setStartDelay(0);
            startSizeChangeAnim(LENS_SIZE_CHANGE_DURING);
        }
    }

    /**
     * Builds the target preview rect from the layout ratio and the main view size, placed below
     * the padded head target. updatePreviewMaskParam then moves the current mask param into the
     * last one.
     */
    private void updatePreviewWhenResolutionUpdate() {
        UiInfo currentUiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(mContext);
        RelativeLayout.LayoutParams previewLayout = PreviewArea.createRatioLayoutParams(previewLayoutRatio,
                currentUiInfo.mainViewWidth, currentUiInfo.mainViewHeight);
        previewLayout.topMargin = headBgHeightTo;
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updatePreviewMaskParam(previewLayout);
            }
        });
    }

    /**
     * Writes the targets without requestLayout; the view picks them up at its next layout pass.
     */
    private void updateBgFinalState() {
        Log.debug(TAG, "updateBgFinalState set headBgHeightTo = " + headBgHeightTo
                + " footBgHeightTo = " + footBgHeightTo);
        headBackground.getLayoutParams().height = headBgHeightTo;
        footBackground.getLayoutParams().height = footBgHeightTo;
    }

    /**
     * The from/to fields are read when the posted runnable runs, not when it is queued. Cancelling
     * first restarts the run from progress 0, and the start values captured mid-animation keep the
     * motion continuous.
     */
    private void startSizeChangeAnim(long during) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, previewSizeChangeString + "head:" + headBgHeightFrom + stringTo + headBgHeightTo
                        + " foot:" + footBgHeightFrom + stringTo + footBgHeightTo);
                Log.debug(TAG, "startSizeChangeAnim call sizeChangedAnim.cancel");
                sizeChangedAnim.cancel();
                sizeChangedAnim.setDuration(during);
                sizeChangedAnim.start();
            }
        });
    }

    /**
     * The interpolation is from + (int)((to-from)*progress); for example, from 100 to 300 at 0.5
     * gives 200. Each bar is resized and relaid out only when its from and to values differ.
     */
    private void initSizeChangeAnimator(final View head, final View foot) {
        headBackground = head;
        footBackground = foot;
        // The animated value is a 0→1 progress shared by the bars, the placeholder and the masks.
        sizeChangedAnim = ValueAnimator.ofFloat(0f, 1f);
        sizeChangedAnim.setDuration(SIZE_CHANGE_DURING);
        sizeChangedAnim.setInterpolator(new AnimationInterpolator());
        sizeChangedAnim.addListener(animatorListener);
        sizeChangedAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            Log.debug(TAG, "sizeChangedAnim onAnimationUpdate " + value);
            if (headBgHeightTo != headBgHeightFrom) {
                head.getLayoutParams().height =
                        headBgHeightFrom + (int) ((float) (headBgHeightTo - headBgHeightFrom) * value);
                Log.debug(TAG, "sizeChangedAnim set headBackground " + head.getLayoutParams().height);
                head.requestLayout();
            }
            if (footBgHeightTo != footBgHeightFrom) {
                foot.getLayoutParams().height =
                        footBgHeightFrom + (int) ((float) (footBgHeightTo - footBgHeightFrom) * value);
                Log.debug(TAG, "sizeChangedAnim set footBackground " + foot.getLayoutParams().height);
                foot.requestLayout();
            }

            if (dynamicPreviewPlaceHolderUpdater != null) {
                dynamicPreviewPlaceHolderUpdater.setAnimationProgress(value);
            }
            updatePreviewMaskAnimation(value);
        });
    }

    /**
     * Non-zero only for a 1:1 layout ratio. For TAH_FULL the result is (screenWidth -
     * landscapeHeight)/2, and for ALT_FOLD it is (screenWidth - landscapeHeight/2)/2. Example with
     * screenWidth 2200 and landscapeHeight 1600: 300 and 700.
     */
    private int calculateArLensGifMaskWidth() {
        if (!MathUtil.floatEqual(previewLayoutRatio, 1.0f)) {
            return 0;
        }
        float maskWidth;
        if (uiService.getUiType() == UiType.TAH_FULL) {
            maskWidth = AppUtil.getScreenWidth() - AppUtil.getLandscapeScreenHeight();
        } else if (uiService.getUiType() == UiType.ALT_FOLD) {
            float unfoldWidth = AppUtil.getLandscapeScreenHeight() * 0.5f;
            maskWidth = AppUtil.getScreenWidth() - unfoldWidth;
        } else {
            return 0;
        }
        maskWidth *= 0.5f;
        return (int) maskWidth;
    }

    /**
     * Returns an update listener that interpolates the view width from start to end by the
     * animated value. When the widths are equal it returns empty, and it skips relayout for frames
     * where the width is already correct.
     */
    private Optional<ValueAnimator.AnimatorUpdateListener> initArLensMaskWidthChangeListener(View view,
                                                                                            int startWidth,
                                                                                            int endWidth) {
        if (startWidth == endWidth) {
            return Optional.empty();
        }
        Log.debug(TAG, "create arLens mask width animation. startWidth: " + startWidth + " endWidth: " + endWidth);
        return Optional.of((ValueAnimator.AnimatorUpdateListener) animation -> {
            int width = startWidth + (int) ((float) animation.getAnimatedValue() * (endWidth - startWidth));
            if (view.getLayoutParams().width == width) {
                return;
            }
            Log.debug(TAG, "arLens mask width animation: " + width);
            view.getLayoutParams().width = width;
            view.requestLayout();
        });
    }

    /**
     * On tablets, a ratio taller than 4:3 uses the mask_top_height_3_1 dimension, a ratio within
     * 0.01 of 4:3 uses the 4_3 one, and any other ratio, including 0, keeps the height passed in.
     */
    private int getMaskTopBorderHeight(float ratio, int topHeight) {
        if (ratio > 1.3333334f) {
            return AppUtil.getDimensionPixelSize(R.dimen.mask_top_height_3_1);
        } else if (Math.abs(1.3333334f - ratio) < 0.01f) {
            return AppUtil.getDimensionPixelSize(R.dimen.mask_top_height_4_3);
        } else {
            return topHeight;
        }
    }

    /**
     * Has two modes. With no last param, the masks grow from zero with the progress: a 1080x1440
     * layout at 0.5 gives a width of 36 and a height of 72. With a last param, the layout size is
     * interpolated, the mask width is fixed at screenWidth*3/15, and the height comes from the
     * interpolated ratio.
     */
    private void updatePreviewMaskAnimation(float animateValue) {
        Log.debug(TAG, "updatePreviewMaskAnimation animateValue:" + animateValue);
        // The current param is null when the mode does not support fill light; the masks then keep
        // their last layout.
        if (mCurMaskLayoutParam == null) {
            Log.debug(TAG, "updatePreviewMaskAnimation mCurMaskLayoutParam null");
            return;
        }
        int fromWidth, fromHeight, fromTopMargin, layoutWidth, layoutHeight, maskWidth, maskHeight;
        float ratio;
        if (mLastMaskLayoutParam == null) {
            fromWidth = fromHeight = 0;
            ratio = 0.0f;
            fromTopMargin = mCurMaskLayoutParam.topMargin;
            layoutWidth = mCurMaskLayoutParam.width;
            layoutHeight = mCurMaskLayoutParam.height;

            maskWidth = ((int) ((float) layoutWidth * animateValue)) / MASK_WIDTH_RATIO;
            maskHeight = ((int) ((float) layoutHeight * animateValue)) / MAX_ANIMATION_VALUE;
        } else {
            fromWidth = mLastMaskLayoutParam.width;
            fromHeight = mLastMaskLayoutParam.height;
            fromTopMargin = mLastMaskLayoutParam.topMargin;
            layoutWidth = fromWidth + ((int) ((mCurMaskLayoutParam.width - fromWidth) * animateValue));
            layoutHeight = fromHeight + ((int) ((mCurMaskLayoutParam.height - fromHeight) * animateValue));
            // Integer arithmetic: the multiplication happens before the division, so 1080*3/15 is
            // exactly 216.
            maskWidth = AppUtil.getScreenWidth() * 3 / MASK_WIDTH_RATIO;
            ratio = (float) layoutHeight / layoutWidth;
            maskHeight = updatePreviewMaskHeight(ratio, maskWidth, layoutHeight);
        }
        // Tablets replace the computed height with a fixed top border chosen by ratio; the mode
        // without a last param passes a ratio of 0, which keeps the computed height.
        if (AppUtil.isTabletProduct()) {
            maskHeight = getMaskTopBorderHeight(ratio, maskHeight);
        }

        Log.debug(TAG, Log.Domain.MISC, "updatePreviewMaskAnimation fromWidth:" + fromWidth + " fromHeight:"
                + fromHeight + " fromTopMargin:" + fromTopMargin + " layoutWidth:" + layoutWidth
                + " layoutHeight:" + layoutHeight + " maskWidth:" + maskWidth + " maskHeight:" + maskHeight
                + " ratio:" + ratio);
        // The preview params passed here supply the interpolated size and top margin that every
        // mask is positioned from.
        initPreviewMask(layoutHeight, layoutWidth, maskWidth, maskHeight, getLayoutParams(animateValue,
                fromTopMargin, layoutWidth, layoutHeight));
    }

    /**
     * Copies the current params, including their rules, and sets the interpolated size. The top
     * margin moves linearly, so from 100 to 200 at 0.25 gives 125.
     */
    @NonNull
    private RelativeLayout.LayoutParams getLayoutParams(float animateValue, int fromTopMargin, int layoutWidth,
                                                        int layoutHeight) {
        RelativeLayout.LayoutParams curPreviewLayoutParam = new RelativeLayout.LayoutParams(mCurMaskLayoutParam);
        curPreviewLayoutParam.height = layoutHeight;
        curPreviewLayoutParam.width = layoutWidth;
        curPreviewLayoutParam.topMargin = fromTopMargin +
                (int) ((mCurMaskLayoutParam.topMargin - fromTopMargin) * animateValue);
        return curPreviewLayoutParam;
    }

    /**
     * For a layout taller than 4:3, the bottom mask starts below the small preview height plus the
     * 4:3 top margin. Otherwise the bottom mask covers the last maskHeight of the preview.
     * Example: topMargin 200, height 1440, maskHeight 216 gives a start of 1424; for 4:3 with a 30
     * px fix height, the start is 1454 and the height 186.
     */
    private void initPreviewMask(int layoutHeight, int layoutWidth, int maskWidth, int maskHeight,
                                 RelativeLayout.LayoutParams previewLayoutParams) {
        int bottomStartMargin, bottomMaskHeight, leftMaskTopMargin, leftMaskHeight;
        float ratio = (float) layoutHeight / (float) layoutWidth;
        if (ratio > 1.3333334f) {
            int smallPreviewHeight = AppUtil.getCurrentSmallPreviewHeight();
            int fixPaddingHeight = 0;
            bottomStartMargin = smallPreviewHeight
                    + PreviewMarginCalculator.calculateMarginTop(mContext, 1.3333334f);
            bottomMaskHeight = layoutHeight - previewLayoutParams.topMargin;
            // bali normal mode needs an extra gap above the bottom mask
            if (ViewAnimUtil.isBaliNormalMode()) {
                fixPaddingHeight += AppUtil.dpToPixel(37);
                bottomStartMargin = bottomStartMargin + fixPaddingHeight;
            }
            // The side masks begin just under the top mask; their height is set below as the gap
            // down to the bottom mask's start.
            leftMaskTopMargin = maskHeight + previewLayoutParams.topMargin;
        } else {
            bottomStartMargin = previewLayoutParams.topMargin + previewLayoutParams.height;
            bottomMaskHeight = maskHeight;
            leftMaskTopMargin = maskHeight + previewLayoutParams.topMargin;
            if (Math.abs(1.3333334f - ratio) < 0.01f) {
                bottomStartMargin = bottomStartMargin - bottomMaskHeight + PREVIEW_MASK_FIX_HEIGHT;
                bottomMaskHeight = bottomMaskHeight - PREVIEW_MASK_FIX_HEIGHT;
            } else {
                bottomStartMargin = bottomStartMargin - bottomMaskHeight;
            }
        }
        // Using the earlier example: 1454 - (216 + 200) = 1038.
        leftMaskHeight = bottomStartMargin - leftMaskTopMargin;
        initTopPreviewMask(maskHeight, AppUtil.getScreenWidth(), previewLayoutParams);
        initBottomPreviewMask(bottomStartMargin, AppUtil.getScreenWidth(), bottomMaskHeight, previewLayoutParams);
        // In the BAL_FOLD UI type, the side masks ignore the computed span and cover the whole
        // activity height from the top.
        boolean isCasualUiWidthFull = mContext != null && ActivityUtil.getCameraEnvironment(mContext).get(
                UiServiceInterface.class).getUiType() == UiType.BAL_FOLD;
        if (isCasualUiWidthFull) {
            leftMaskHeight = ((UiInfo) ZoomTypeAdapter.currentUiInfo(mContext)).activityHeight;
            leftMaskTopMargin = 0;
        }
        initLeftPreviewMask(maskWidth, leftMaskTopMargin, leftMaskHeight, previewLayoutParams);
        initRightPreviewMask(maskWidth, leftMaskTopMargin, leftMaskHeight, previewLayoutParams);
    }

    /**
     * Defaults to 3/20 of the layout height (1440 gives 216). A ratio taller than 4:3 uses the
     * larger of the 4:3 top margin and the tab bar's bottom edge. When the preview is also full
     * screen with light-leak masking enabled, it uses the mask width plus the preview top margin.
     */
    private int updatePreviewMaskHeight(float ratio, int maxWidth, int layoutHeight) {
        int height =  layoutHeight * 3 / 20;
        if (ratio > 1.3333334f) {
            int topBarBottom = PreviewMarginCalculator.calculateMarginTop(mContext, 1.3333334f);
            if (topBarBottom <= ((Rect) VideoHdrOffRequest.getTabBarRectBounds(mContext)).bottom) {
                topBarBottom = ((Rect) VideoHdrOffRequest.getTabBarRectBounds(mContext)).bottom;
            }
            height = topBarBottom;
            boolean isShownAsFullScreen = FullscreenSizeUtil.isShownAsFullScreen(mContext, previewRatio);
            if (isShownAsFullScreen && CustomConfigurationUtil.isLightLeakMaskEnabled()) {
                height = maxWidth + ViewAnimUtil.getPreviewTopMargin(mContext);
                Log.debug(TAG, "set light leak mask height:" + height);
            }
        }
        return height;
    }

    /**
     * The copy keeps the preview's rules. The top margin is replaced with the computed start, and
     * the width spans the screen.
     */
    private void initBottomPreviewMask(int startHeight, int width, int height, RelativeLayout.LayoutParams layoutParams) {
        RelativeLayout.LayoutParams bottomPreviewParams = new RelativeLayout.LayoutParams(layoutParams);
        bottomPreviewParams.topMargin = startHeight;
        bottomPreviewParams.height = height;
        bottomPreviewParams.width = width;
        bottomPreviewMask.setLayoutParams(bottomPreviewParams);
    }

    /**
     * Keeps the preview's top margin from the copied params, so the top mask lies over the top
     * maskHeight pixels of the preview.
     */
    private void initTopPreviewMask(int height, int width, RelativeLayout.LayoutParams layoutParams) {
        RelativeLayout.LayoutParams topPreviewParams = new RelativeLayout.LayoutParams(layoutParams);
        topPreviewParams.width = width;
        topPreviewParams.height = height;
        topPreviewMask.setLayoutParams(topPreviewParams);
    }

    /**
     * The copy carries the preview's centering rule, so it is cleared before the mask is aligned
     * to the parent's right edge.
     */
    private void initRightPreviewMask(int width, int topMargin, int height, RelativeLayout.LayoutParams layoutParams) {
        RelativeLayout.LayoutParams rightPreviewParams = new RelativeLayout.LayoutParams(layoutParams);
        rightPreviewParams.rightMargin = 0;
        rightPreviewParams.width = width;
        rightPreviewParams.height = height;
        rightPreviewParams.topMargin = topMargin;
        rightPreviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        rightPreviewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightPreviewMask.setLayoutParams(rightPreviewParams);
    }

    /**
     * As with the right mask, centering is cleared so that the left-edge alignment takes effect.
     */
    private void initLeftPreviewMask(int width, int topMargin, int height, RelativeLayout.LayoutParams layoutParams) {
        RelativeLayout.LayoutParams leftPreviewParams = new RelativeLayout.LayoutParams(layoutParams);
        leftPreviewParams.leftMargin = 0;
        leftPreviewParams.width = width;
        leftPreviewParams.height = height;
        leftPreviewParams.topMargin = topMargin;
        leftPreviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        leftPreviewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftPreviewMask.setLayoutParams(leftPreviewParams);
    }

    /**
     * update preview mask params
     *
     * @param newLayoutParams mask new layout params
     */
    private void updatePreviewMaskParam(RelativeLayout.LayoutParams newLayoutParams) {
        Log.debug(TAG, "updatePreviewMaskParam LayoutParams:" + newLayoutParams);
        if (!isCurrentModeSupportFillLight()) {
            mCurMaskLayoutParam = null;
            return;
        }
        if (mCurMaskLayoutParam == null && newLayoutParams != null) {
            mCurMaskLayoutParam = newLayoutParams;
            mLastMaskLayoutParam = mCurMaskLayoutParam;
            updatePreviewMaskAnimation(1);
            return;
        }
        mLastMaskLayoutParam = mCurMaskLayoutParam;
        mCurMaskLayoutParam = newLayoutParams;
        if (mLastMaskLayoutParam != null) {
            if (mCurMaskLayoutParam == null) {
                Log.pass();
            } else if (mCurMaskLayoutParam.height == mLastMaskLayoutParam.height
                    && mCurMaskLayoutParam.width == mLastMaskLayoutParam.width) {
                updatePreviewMaskAnimation(1);
            }
        } else {
            updatePreviewMaskAnimation(1);
        }
        if (mLastMaskLayoutParam != null) {
            Log.debug(TAG,
                    "last layout param: height:" + mLastMaskLayoutParam.height + " width:" + mLastMaskLayoutParam.width);
        }
        if (mCurMaskLayoutParam != null) {
            Log.debug(TAG, "cur layout param: height:" + mCurMaskLayoutParam.height + " width:" + mCurMaskLayoutParam.width);
        }
    }

    /**
     * add preview mask animator listener
     *
     * @param listener preview mask animator listener
     */
    public void addSizeChangAnimListener(AnimatorListenerAdapter listener) {
        if (listener == null || animatorListeners.contains(listener)) {
            return;
        }
        animatorListeners.add(listener);
    }

    /**
     * remove preview mask animator listener
     *
     * @param listener preview mask animator listener
     */
    public void removeSizeChangAnimListener(AnimatorListenerAdapter listener) {
        if (listener == null || !animatorListeners.contains(listener)) {
            return;
        }
        animatorListeners.remove(listener);
    }

    /**
     * get photo preview mask bottom height
     *
     * @return bottom mask height
     */
    public int getPhotoPreviewBottomMargin() {
        if (mCurMaskLayoutParam == null || mLastMaskLayoutParam == null) {
            return 0;
        }
        UiInfo currentUiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(mContext);
        if (currentUiInfo == null) {
            return 0;
        }

        if (!ActivityUtil.isInMultiWindow(AppUtil.getActivity().get())) {
            return 0;
        }

        int bottomHeight = 0;
        if (mCurMaskLayoutParam.height < currentUiInfo.activityHeight) {
            bottomHeight = currentUiInfo.activityHeight - mCurMaskLayoutParam.height;
        }
        final int mWindowBottomHeightHalfScreen = 6;
        int windowBottomHeight = AppUtil.getDimensionPixelSize(R.dimen.multi_window_bottom_height)
                + AppUtil.getDimensionPixelSize(R.dimen.multi_screen_thumbnail_max_height)
                * mWindowBottomHeightHalfScreen;
        return bottomHeight - windowBottomHeight;
    }

    /**
     * Reads the persisted mode for the current entry type, falling back to the photo mode name. A
     * context that is not an Activity leaves the name null.
     */
    private boolean isCurrentModeSupportFillLight() {
        String currentModeName = null;
        if (mContext instanceof Activity) {
            currentModeName = PreferencesUtil.readPersistMode(
                    ActivityUtil.getCameraEntryType((Activity) mContext), "com.huawei.camera2.mode.photo.PhotoMode");
        }
        return LcdFunction.supportedModes.contains(currentModeName);
    }

    /**
     * Posted to the UI thread so that callers on any thread can change the visibility of both
     * masks.
     */
    public void setZalnoRiaMaskVisibility(int visibility) {
        AppUtil.runOnUiThread(() -> {
            zalnoRiaHeadBlackMask.setVisibility(visibility);
            zalnoRiaFootBlackMask.setVisibility(visibility);
        });
    }

    /**
     * Only the head mask changes: its height is set to the new top margin. The change shows at the
     * view's next layout pass.
     */
    public void updateZalnoRiaMaskParams(RelativeLayout.LayoutParams newLayoutParams) {
        if (newLayoutParams == null || zalnoRiaHeadBlackMask == null) {
            return;
        }
        int height = newLayoutParams.topMargin;
        zalnoRiaHeadBlackMask.getLayoutParams().height = height;
    }
}
