/*
 * Sizes, positions and scales the camera preview layout and the views placed on it, in response to
 * preview-size events, UiType (fold posture) switches and mode changes. onPreviewSizeChanged must
 * deliver a size before setPreviewArea does anything. setPreviewArea then derives the layout
 * params, top margin and valid touch band, posts a PreviewLayoutSizeChanged event, and runs
 * updateBalResolution and updateTranslation. onUiType records the previous and current UiType and
 * reruns those two steps, which choose scales, translations and transition animations from that
 * pair. The methods share the cached previewLayoutParams, layout width and height, scaleSize with
 * previousScale, the pending translation, and the lists of external and mode views; many view
 * changes are posted to the main thread.
 */
package com.huawei.camera2.uiservice.container;

import app.belmetra.CameraLogHelper;

import norrato.DelegateRunnable;

import app.ui.container.CameraContainer;
import app.ui.container.DelayedTask;
import app.ui.container.PreviewAreaAnimator;
import app.ui.container.PreviewLayoutAnimator;
import app.ui.container.PreviewRunnable;
import app.ui.container.ThreadRunnable;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.mode2.ModeEnvironment;
import app.mode3.ModePluginWrap;
import app.accessibility.VqaDataHelper;
import unnamed.AnimationCancelConsumer;
import tasks.OverlayTask;
import app.camera.halffold.ViewActionConsumer;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.ConsumerDispatcher;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.focus.ui.ExposureIndicator;
import com.huawei.camera2.function.pictureinpicture.PictureInPictureView;
import com.huawei.camera2.processer.FloatInterpolator;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimation;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.container.PreviewLayout;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.WideFullSizeLayoutUpdater;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.PreviewTranslationListener;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.WideSensorUiUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

/**
 * Container of preview layout.
 */
public final class PreviewArea implements Container, ContainerAdapterInterface {
    public static final int DEFAULT_ZERO = 0;
    private static final String TAG = "PreviewArea";
    /**
     * View ids that hidePreviewExcludedSpecificViews leaves untouched; each external view's
     * getId() is checked against this list.
     */
    private static final List<Integer> ignoredViewIds = Arrays.asList(
            R.id.recovery_indicator, R.id.mode_indicator_layout);

    private int layoutWidth;
    private int layoutHeight;
    /**
     * Translation last requested through updateTranslationWithListener. setPreviewArea and
     * onUiType reapply it only when the layout is square and pass 0 otherwise.
     */
    private int pendingTranslation;
    /**
     * Called with the translation each time updateTranslation accepts it, which happens only for a
     * square layout or a zero translation.
     */
    private OnTranslationChangedListener translationListener;
    /**
     * Set by the first PreviewSizeChanged event. setPreviewArea returns early until then, and the
     * non-fold branch of updateBalResolution skips its margin refresh.
     */
    private boolean previewSizeKnown;
    /**
     * Cached params for the preview layout, rebuilt by setPreviewArea and updateLayoutParams.
     * While null, getTranslation, the holder transforms and getPreviewCenterX fall back to other
     * values.
     */
    private RelativeLayout.LayoutParams previewLayoutParams;
    final PreviewLayout previewLayout;
    final ViewGroup parentView;
    /**
     * True when the latest PreviewSizeChanged event is the first one or carries a different size.
     * getScaleSize uses it to decide whether video mode keeps scale 1.
     */
    private boolean previewSizeChanged;
    private final Bus bus;
    /**
     * 4dp gap subtracted from the overlay translation under ALT_FOLD.
     */
    private static final int spacingPx = AppUtil.dpToPixel(4);
    /**
     * 1dp subtracted from the ALT_FOLD translation once that translation exceeds half the main
     * view height.
     */
    private static final int dividerPx = AppUtil.dpToPixel(1);
    /**
     * Mode class names for which the OXFAN10 branch of updateTranslation checks for a 4:3 capture
     * size.
     */
    private static final HashSet photoModeNames = new HashSet<>(Arrays.asList("com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.livephoto.LivePhotoMode",
            "com.huawei.camera2.mode.prophoto.ProPhotoMode",
            "com.huawei.camera2.mode.hdr.HdrMode",
            "com.huawei.camera2.mode.sticker.StickerMode"));
    /**
     * Set through setLayoutPending. setPreviewAreaLayoutParams applies the cached params only
     * while this is true, then clears it.
     */
    private boolean layoutPending = false;
    /**
     * Latest size from PreviewSizeChanged, null until the first event; most size computations
     * check for null first.
     */
    private Size previewSize = null;
    /**
     * Views added through addExternalView, in add order and without duplicates. The hide and show
     * methods walk this list to change alpha.
     */
    private ArrayList<View> externalViews = new ArrayList<>(10);

    /** The current mode's own views in the preview area (a guide bar), as its UI elements give them. */
    private List<View> modeViews = new ArrayList<>(10);
    /**
     * Holds the external views that implement Conflictable; addExternalView registers them and
     * removeViews removes them.
     */
    private ConflictManager conflictManager = new ConflictManager();
    /**
     * Value of scaleSize before its last recomputation. getScaleSize compares the two to detect
     * that a fold switch changed the scale.
     */
    private float previousScale = 1f;
    /**
     * Scale for the preview holder under fold UiTypes. It comes from calcScale, so it is at most
     * 1, and is reset to 1 for other types.
     */
    private float scaleSize = 1f;
    private UiServiceImpl uiService = null;
    /**
     * Translation animator for the TAH_FULL and ALT_FOLD switches. It is kept so that the next
     * switch can hand the running one to a consumer before replacing it.
     */
    private ValueAnimator translationAnimator;
    private String targetCameraId;
    /**
     * scaleSize as recorded under ALT_FOLD; it is the start scale of the animation when the type
     * switches back to TAH_FULL.
     */
    private float altFoldScale;
    /**
     * UiType before the latest onUiType call. Together with currentUiType it selects which
     * transition animation runs.
     */
    private UiType previousUiType;
    UiType currentUiType;

    /**
     * These background and holder views are looked up in parentView by the first updateTranslation
     * call and reused afterwards.
     */
    private View primaryHolderView;
    private View secondaryHolderView;
    private View blackBackground;
    View bottomBackgroundView;
    private View overlayView;
    private final Context context;

    /**
     * Instantiates a new PreviewArea container
     * @param context the Context
     * @param parentView the parent view for finding preview layout
     */
    public PreviewArea(@NonNull Context context, @NonNull ViewGroup parentView, @NonNull Bus bus) {

        this.context = context;
        this.parentView = parentView;
        this.previewLayout = parentView.findViewById(R.id.preview_area);
        this.bus = bus;
        // Registering on the bus lets onPreviewSizeChanged receive PreviewSizeChanged events for
        // this instance; the alpha reset is posted to the main thread.
        this.bus.register(this);
        HandlerThreadUtil.runOnMainThread(() -> this.previewLayout.setAlpha(1));
    }

    /**
     * Returns params that fill the target size only when the ratio shows as full screen, the
     * product is not a landscape product and the current mode is not an IxdeZo mode. Otherwise it
     * returns ratio-fitted params from createRatioLayoutParams.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(Context context, int targetLayoutWidth, int targetLayoutHeight, float previewRatio) {
        RelativeLayout.LayoutParams previewLayoutParams = null;
        if (FullscreenSizeUtil.isShownAsFullScreen(context, previewRatio) && !ProductTypeUtil.isLandScapeProduct() &&
                !ModeUtil.isIxdeZoMode(ModeUtil.getCurrentMode(context))) {
            //full screen
            previewLayoutParams = new RelativeLayout.LayoutParams(targetLayoutWidth, targetLayoutHeight);
        } else {
            //not full screen
            previewLayoutParams = createRatioLayoutParams(previewRatio, targetLayoutWidth, targetLayoutHeight);
        }
        return previewLayoutParams;
    }

    /**
     * Returns scaleSize unless the current mode is a split-screen IxdeZo mode, or unless all of
     * these hold: video mode, the preview size is unchanged, and no fold switch changed the scale.
     * In those cases it returns 1. Example: video mode, same size, BAL_FOLD, scaleSize 0.7,
     * previousScale 1: flag becomes false, so 0.7 is returned.
     */
    private float getScaleSize() {

        boolean isVideoMode = ModeUtil.isVideoTypeMode(context);
        boolean flag = isVideoMode && !previewSizeChanged;
        Log.info(TAG, "getScaleSize isPreviewSizeChanged:" + previewSizeChanged + ",scaleSize:" + scaleSize + ",lastScaleSize:" + previousScale);
        // Under BAL_FOLD or ALT_FOLD, a scale that differs from the previous one clears the flag,
        // so video mode still takes the new fold scale.
        flag = flag && !((currentUiType == UiType.BAL_FOLD || currentUiType == UiType.ALT_FOLD) && scaleSize != previousScale);
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(this.context);
        boolean isIxdeZoMode = false;
        if (cameraEnvironment != null) {
            ModeEnvironment modeEnvironment = cameraEnvironment.get(ModeEnvironment.class);
            String currentMode = modeEnvironment != null ? modeEnvironment.getModeName() : "";
            isIxdeZoMode = ModeUtil.isIxdeZoModeWithSplitScreen(currentMode);
        }
        if (!isIxdeZoMode && !flag) {
            Log.info(TAG, "getScaleSize scaleSize:" + scaleSize);
            return scaleSize;
        } else {
            Log.info(TAG, "getScaleSize 1.0 scaleSize:" + scaleSize);
            return 1.0f;
        }
    }

    /**
     * Without cached params, ALT_FOLD uses half the main view height from AltProductUtil and every
     * other type keeps the given translation. BAL_FOLD moves a square preview to sit against the
     * half-height line and leaves others at 0. ALT_FOLD places the scaled preview's bottom at the
     * main view bottom.
     */
    private int getTranslation(int translation, boolean isLandScape) {
        if (previewLayoutParams == null) {
            return currentUiType == UiType.ALT_FOLD ?
                    AltProductUtil.getHalfMainViewHeight(context) :
                    translation;
        }

        int rst = translation;

        if (currentUiType == UiType.BAL_FOLD) {
            if (isLandScape) {
                // Example: a half-height of 1100 with params height 1080 gives a translation of
                // 20.
                rst = ViewAnimUtil.getHalfMainViewHeight(context) - previewLayoutParams.height;
            } else {
                rst = 0;
            }
            Log.info(TAG, " bal translation " + rst);
        }
        if (currentUiType == UiType.ALT_FOLD) {
            // Example: mainViewHeight 2000, params height 1440, scaleSize 0.694 gives 2000 -
            // 999.36, truncated to 1000. If that exceeds the half height, dividerPx is taken off.
            rst = (int) (((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight - previewLayoutParams.height * scaleSize);
            if (rst > AltProductUtil.getHalfMainViewHeight(context)) {
                rst -= dividerPx;
            }
        }
        Log.info(TAG, " translation new  " + rst);
        return rst;
    }

    /**
     * Gives the primary holder the cached params, then scales it about its top centre and shifts
     * it down by translationY. With pivot Y at 0 the top edge stays at translationY while the
     * scale shrinks the view toward its horizontal middle.
     */
    private void applyPrimaryHolderTransform(float scale, int translationY) {
        if (previewLayoutParams != null && primaryHolderView != null) {
            primaryHolderView.setLayoutParams(previewLayoutParams);
        }
        if (null != primaryHolderView) {
            primaryHolderView.setScaleX(scale);
            primaryHolderView.setScaleY(scale);
            primaryHolderView.setPivotY(0);
            int width = previewLayoutParams != null ? previewLayoutParams.width : primaryHolderView.getWidth();
            // Integer division: a width of 1081 puts the pivot at 540.
            primaryHolderView.setPivotX(width / 2);
            primaryHolderView.setTranslationY(translationY);
        }
    }

    /**
     * Same steps as applyPrimaryHolderTransform, applied to the secondary holder.
     */
    private void applySecondaryHolderTransform(float scale, int translationY) {
        if (previewLayoutParams != null && secondaryHolderView != null) {
            secondaryHolderView.setLayoutParams(previewLayoutParams);
        }
        if (null != secondaryHolderView) {
            secondaryHolderView.setScaleX(scale);
            secondaryHolderView.setScaleY(scale);
            secondaryHolderView.setPivotY(0);
            int width = previewLayoutParams != null ? previewLayoutParams.width : secondaryHolderView.getWidth();
            secondaryHolderView.setPivotX(width / 2);
            secondaryHolderView.setTranslationY(translationY);
        }
    }

    /**
     * Matches the exact RoundVideoMode class name; returns false when there is no camera or mode
     * environment.
     */
    private static boolean isRoundVideoMode(Context context) {
        String modeName = "";
        boolean result = false;
        CameraEnvironment env = ActivityUtil.getCameraEnvironment(context);
        if (null != env) {
            ModeEnvironment modeEnvironment = env.get(ModeEnvironment.class);
            modeName = null != modeEnvironment ? modeEnvironment.getModeName() : "";
            result = "com.huawei.camera2.mode.round.RoundVideoMode".equals(modeName);
        }
        return result;
    }

    /**
     * True only while AltProductUtil reports the alta-folded state, the mode type is VIDEO_CAPTURE
     * and the preview is 16:9 (width over height within 0.01).
     */
    private boolean isVideoAnd16To9() {
        if (previewSize == null) {
            return false;
        }
        if (!AltProductUtil.isAltaFolded()) {
            return false;
        }
        // Example: 1920x1080 gives 1.7778, which is within 0.01 of 16/9.
        float previewSizeRatio = 1f * previewSize.getWidth() / previewSize.getHeight();
        boolean result =  isVideoMode() && Math.abs(16 / 9f - previewSizeRatio) < 0.01f;
        CaptureFlowUtil.logInfo("isVideoAnd16To9 ", result, TAG);
        return  result;
    }

    /**
     * Checks the mode configuration's type for VIDEO_CAPTURE, and returns false when the
     * environment or configuration is missing.
     */
    final boolean isVideoMode() {
        ModeEnvironment modeEnvironment = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
        return null != modeEnvironment && null != modeEnvironment.getModeConfiguration() &&
                modeEnvironment.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE;

    }

    /**
     * Recomputes scaleSize for the current UiType and applies it to the preview holder, directly
     * or animated. Fold types get calcScale's value and a zero top margin. Other types get scale
     * 1, a refreshed top margin, and special cases for the light-leak mask and the ALT_FOLD to
     * TAH_FULL switch.
     */
    private void updateBalResolution(boolean isAnimationEnabled) {
        Log.info(TAG, "onBalResolutionChanged");
        if (null == previewLayout) {
            return;
        }

        // Only a unique half-fold product outside split screen continues.
        if (!(ProductTypeUtil.isUniqueHalfFoldProduct() && !AltProductUtil.isSplitScreenFlag())) {
            return;
        }
        ViewGroup previewHolder = previewLayout.getPreviewHolder().orElse(null);
        if (null == previewHolder || previewSize == null) {
            return;
        }

        if (currentUiType == UiType.BAL_FOLD || currentUiType == UiType.ALT_FOLD) {
            // Only the rebuilt params are used here. The returned margin is dropped, and the top
            // margin is set to 0 below so the fold layout starts at the top.
            updateLayoutParams();
            float previewRatio = LandscapeUtil.getPreviewLayoutRatio(previewSize);
            // Saving the old scale first lets getScaleSize see that this switch changed the scale.
            previousScale = scaleSize;
            UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
            int activityWidth = uiInfo.activityWidth;

            scaleSize = calcScale(previewRatio, activityWidth);
            if (currentUiType == UiType.ALT_FOLD) {
                // Kept for the later ALT_FOLD to TAH_FULL animation, which starts from this scale.
                altFoldScale = scaleSize;
            }

            if (previewLayoutParams != null) {
                previewLayoutParams.topMargin = 0;
                previewLayout.setLayoutParams(previewLayoutParams);
            }

            // The first onUiType call has no previous type, and setPreviewArea passes false, so
            // both set the scale at once. Later switches animate from 1 to scaleSize over 500 ms.
            if (previousUiType != null && isAnimationEnabled) {
                animateScale(1f, previewHolder);
            } else {
                setScaleForPreview(getScaleSize(), previewHolder);
            }
        } else {
            //reset data
            previousScale = scaleSize;
            // Non-fold types show the preview unscaled.
            scaleSize = 1f;

            if (null != previewLayoutParams && previewSizeKnown) {
                // The margin can only be rebuilt once a size has arrived and params exist. A
                // non-zero margin is handed to a DelegateRunnable posted on the main thread.
                int topMargin = updateLayoutParams();

                if (!Objects.equals(topMargin, 0)) {
                    HandlerThreadUtil.runOnMainThread(new DelegateRunnable(topMargin, 1, this));
                }
                Log.info(TAG, "onBalResolutionChanged previewLayout.topMargin  " + previewLayoutParams.topMargin);
            }
            // Under RoundVideoMode with the light-leak mask active, the holder is enlarged to 1.3
            // instead of the normal scale.
            if (isRoundVideoMode(context) && ViewAnimUtil.isLightLeakMaskActive()) {
                setScaleForPreview(1.3f, previewHolder);
            } else {
                if (previousUiType == UiType.ALT_FOLD && currentUiType == UiType.TAH_FULL) {
                    //仅在altaFold到tahFull的过程中启用动画过渡
                    animateScale(altFoldScale, previewHolder);
                } else {
                    setScaleForPreview(scaleSize, previewHolder);
                }
            }
        }
        Log.info(TAG, "onBalResolutionChanged scaleSize " + scaleSize);
    }

    /**
     * Detaches each view from the conflict manager and the preview layout, then drops it from
     * externalViews. Views that are not in the list pass through harmlessly.
     */
    private void removeViews(List<View> views) {
        for (View view : views) {
            if (view instanceof Conflictable) {
                conflictManager.remove((Conflictable) view);
            }
            // Alpha is restored to 1 so that a view hidden by a hide method is not left invisible
            // after it is removed.
            view.setAlpha(1);
            if (null != previewLayout) {
                previewLayout.removeView(view);
            }
        }
        this.externalViews.removeAll(views);
    }

    /**
     * NaN or infinite scales are replaced by 1 before posting. The holder is then scaled on the
     * main thread about its top centre, so its top edge stays fixed.
     */
    private void setScaleForPreview(float scale, ViewGroup previewHolder) {
        Log.debug(TAG, "setScaleForPreview scale:" + scale);
        //兜底策略，确保scale值正常。
        float safeScale = Float.isNaN(scale) || Float.isInfinite(scale) ? 1 : scale;
        HandlerThreadUtil.runOnMainThread(() -> {
            previewHolder.setScaleX(safeScale);
            previewHolder.setScaleY(safeScale);
            previewHolder.setPivotY(0f);
            // The centre is read when the posted task runs, so it uses the params cached at that
            // moment.
            previewHolder.setPivotX(getPreviewCenterX(this, previewHolder));
        });
    }

    /**
     * Show preview
     */
    public static void showPreview(PreviewArea area) {
        Log log = Log.begin(TAG, "show preview on main thread");
        if (area.previewLayout != null) {
            area.previewLayout.setAlpha(1f);
        }
        // Resets every external view's alpha, which undoes hidePreview and the hidePreviewExcluded
        // methods.
        for (View view : area.externalViews) {
            view.setAlpha(1f);
        }
        log.end();
    }

    /**
     * Runs a 0-to-1 animator for 500 ms. Its PreviewLayoutAnimator listener carries startScale and
     * the holder for each frame; updateScaleAnimation shows how such frames map to a scale.
     */
    private void animateScale(float startScale, ViewGroup previewHolder) {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.addUpdateListener(new PreviewLayoutAnimator(startScale, previewHolder, this));
        scaleAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.baked_linear_interpolator_6));
        scaleAnimator.setDuration(500);
        scaleAnimator.start();
    }

    /**
     * Applies a vertical translation and scale to the preview layout, holders, overlay and black
     * backgrounds. The work is done only when the layout is square or the translation is 0, and in
     * that case it returns true. The second block runs only after a layout change on infold
     * products with a landscape front camera, and adds the TAH_FULL and ALT_FOLD animations.
     */
    private boolean updateTranslation(int translation, boolean isLayoutChanged) {
        // On fold products with a full display outside split screen the translation is forced to
        // 0, so the work below always goes ahead.
        if (ProductTypeUtil.isFoldProductWithFullDisp() && !AltProductUtil.isSplitScreenFlag()) {
            translation = 0;
        }

        if (null == previewLayout) {
            return false;
        }
        // Each view is looked up only while its field is null, so the lookups happen on the first
        // call and are cached after that.
        View primaryHolder = primaryHolderView;
        if (primaryHolder == null) {
            primaryHolderView = parentView.findViewById(R.id.primary_preview_holder);
        }
        View secondaryHolder = secondaryHolderView;
        if (secondaryHolder == null) {
            secondaryHolderView = parentView.findViewById(R.id.secondary_preview_holder);
        }
        View bdb = blackBackground;
        if (bdb == null) {
            blackBackground = parentView.findViewById(R.id.black_bg);
        }
        View baidb = bottomBackgroundView;
        if (baidb == null) {
            bottomBackgroundView = parentView.findViewById(R.id.bottom_black_bg);
        }
        View ov = overlayView;
        if (ov == null) {
            overlayView = parentView.findViewById(R.id.preview_area_overlay);
        }

        // Only the TAH_FULL to ALT_FOLD switch looks up the effect bar layout through uiService.
        // Each missing link is logged and ends the lookup.
        if (previousUiType == UiType.TAH_FULL && currentUiType == UiType.ALT_FOLD) {
            EffectBarLayout effectBarLayout = null;
            if (null == uiService) {
                Log.warn(TAG, "hideEffectHolderToggle uiService is null.");
            } else {
                UiLayoutManager uiLayoutManager = uiService.getUiLayoutManager();
                if (null == uiLayoutManager) {
                    Log.warn(TAG, "hideEffectHolderToggle uiLayoutManager is null.");
                } else {
                    CameraContainer effectBar = uiLayoutManager.getContainer(Location.EFFECT_BAR) instanceof CameraContainer
                            ? (CameraContainer) uiLayoutManager.getContainer(Location.EFFECT_BAR) : null;
                    if (effectBar == null) {
                        Log.warn(TAG, "hideEffectHolderToggle effectBar is null.");
                    } else {
                        if (effectBar.getView() instanceof EffectBarLayout) {
                            effectBarLayout = (EffectBarLayout) (effectBar.getView());
                        }
                        if (effectBarLayout == null) {
                            Log.warn(TAG, "hideEffectHolderToggle effectBarLayout is null.");
                        }
                    }
                }
            }
        } else {
            Log.warn(TAG, "hideEffectHolderToggle no need to hide.");
        }


        // A non-zero translation is accepted only for a square layout; for example, 1080x1440 with
        // translation 50 returns false.
        boolean isTranslationInAspectRation = (layoutWidth == layoutHeight) && (translation != 0);
        if (isTranslationInAspectRation || (translation == 0)) {
            // if translation not in aspect ratio range, then return false
            if (null != translationListener) {
                translationListener.onTranslationChanged(translation);
            }

            // ALT_FOLD is skipped here and handled in the infold block below.
            if (currentUiType != UiType.ALT_FOLD) {
                // When no size is known yet, the layout's current dimensions decide squareness.
                boolean isLandScape = previewSize != null ? previewSize.getHeight() == previewSize.getWidth() :
                        previewLayout.getHeight() == previewLayout.getWidth();

                int newTranslation = getTranslation(translation, isLandScape);

                float scaleSize = 1.0f;
                // Only BAL_FOLD uses the fold scale in this block; the other types keep 1.
                if (currentUiType == UiType.BAL_FOLD) {
                    //双折竖屏，非正方形比例下：预览等比缩放
                    scaleSize = this.scaleSize;
                }

                // On OXFAN10 products the translation becomes a fixed -240 pixels when the capture
                // ratio is 4:3 in one of photoModeNames. This check is skipped when the persisted
                // camera id is "1".
                boolean isFourToThreeCapture = false;
                if (CustomConfigurationUtil.isOXFAN10Product()) {
                    if (context instanceof Activity) {
                        targetCameraId = PreferencesUtil.readPersistCameraId(
                                ActivityUtil.getCameraEntryType((Activity) context), null);
                    }

                    if ("1".equals(targetCameraId)) {
                        Log.info(TAG, "targetCameraId=" + targetCameraId);
                    } else {
                        String currentMode = ModeUtil.getCurrentMode(context);
                        if (photoModeNames.contains(currentMode)) {
                            double captureRatio = SizeUtil.convertSizeToRatio(WideFullSizeLayoutUpdater.getCaptureSize());
                            // Example: a 4000x3000 capture gives a ratio of 1.333, which matches
                            // 4:3 within RATIO_THRESHOLDS.
                            isFourToThreeCapture = Math.abs(captureRatio - 4 / 3f) < ConstantValue.RATIO_THRESHOLDS;
                        } else {
                            Log.info(TAG, "currentMode=" + currentMode);
                        }
                    }
                }
                if (isFourToThreeCapture) {
                    previewLayout.setTranslationY(-240);
                } else {
                    previewLayout.setTranslationY(newTranslation);
                }
                if (Float.isInfinite(scaleSize) || Float.isNaN(scaleSize)) {
                    //兜底策略，确保scale值正常。
                    scaleSize = 1.0f;
                }
                // Products for which isBaliProduct holds get the full holder transform, with
                // params, both scales and the pivot. Other products set only the X scale and the
                // translation.
                if (ProductTypeUtil.isBaliProduct()) {
                    applyPrimaryHolderTransform(scaleSize, newTranslation);
                    applySecondaryHolderTransform(scaleSize, newTranslation);
                } else {
                    View primaryView = primaryHolderView;
                    if (primaryView != null) {
                        primaryView.setScaleX(scaleSize);
                        primaryView.setTranslationY(newTranslation);
                    }
                    View secondaryView = secondaryHolderView;
                    if (secondaryView != null) {
                        secondaryView.setScaleX(scaleSize);
                        secondaryView.setTranslationY(newTranslation);
                    }
                }
                if (null != overlayView) {
                    // The overlay follows the translation only for a square layout and otherwise
                    // sits at 0.
                    overlayView.setTranslationY(layoutWidth == layoutHeight ? newTranslation : 0);
                }
                blackBackground.setTranslationY(newTranslation);

                // 光斑模式下： 放大preview
                if (ViewAnimUtil.isLightLeakMaskActive()) {
                    // The 1.3 mask scale is applied after the fold scale, so it overrides it on
                    // both axes.
                    if (primaryHolderView != null) {
                        primaryHolderView.setScaleX(1.3f);
                        primaryHolderView.setScaleY(1.3f);
                        secondaryHolderView.setScaleX((1.3f));
                        secondaryHolderView.setScaleY((1.3f));
                    }
                }
            }

            // The ALT_FOLD scale is used here, so the holders shrink under ALT_FOLD and stay at 1
            // otherwise.
            if (isLayoutChanged && ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                boolean isLandScape = previewSize != null ? previewSize.getHeight() == previewSize.getWidth() :
                        previewLayout.getHeight() == previewLayout.getWidth();

                int newTranslation = getTranslation(translation, isLandScape);

                float scaleSize = 1.0f;
                if (currentUiType == UiType.ALT_FOLD) {
                    //双折竖屏，非正方形比例下：预览等比缩放
                    scaleSize = this.scaleSize;
                }

                previewLayout.setTranslationY(newTranslation);
                if (Float.isInfinite(scaleSize) || Float.isNaN(scaleSize)) {
                    //兜底策略，确保scale值正常。
                    scaleSize = 1.0f;
                }

                //bali 切换前后assistant容器显隐动画
                if (previousUiType == UiType.TAH_FULL && currentUiType == UiType.ALT_FOLD && !AppUtil.isSettingMenuPageShowing(
                        context)) {
                    // The animation target is the space left below the preview layout and above
                    // the bottom background.
                    float endValue = AppUtil.getScreenHeight() - layoutHeight - bottomBackgroundView.getHeight();
                    Optional.ofNullable(blackBackground).ifPresent(new ViewActionConsumer(3));
                    // Any previous animator is handed to a ConsumerDispatcher before a new one
                    // replaces it.
                    Optional.ofNullable(translationAnimator).ifPresent(new ConsumerDispatcher(3));
                    translationAnimator = ValueAnimator.ofFloat(0, 1);
                    translationAnimator.addUpdateListener(
                            new TranslationAnimationUpdater(endValue, newTranslation, this));

                    // HolderHideListener receives this container's animation lifecycle callbacks;
                    // the reverse switch uses HolderShowListener.
                    translationAnimator.addListener(
                            new HolderHideListener(
                                    PreviewArea.this));

                    translationAnimator.setDuration(500);
                    translationAnimator.setInterpolator(
                            DevkitUiUtil.getInterpolator(R.interpolator.baked_linear_interpolator_6));
                    translationAnimator.start();
                } else if (previousUiType == UiType.ALT_FOLD && currentUiType == UiType.TAH_FULL && !AppUtil
                        .isSettingMenuPageShowing(context)) {
                    int startValue = 0;
                    if (previewLayoutParams != null) {
                        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
                        // The start matches where ALT_FOLD left the preview: main view height
                        // minus the scaled params height, with the scale read from the layout's
                        // current X scale.
                        startValue = (int) (uiInfo.mainViewHeight - previewLayoutParams.height * previewLayout.getScaleX());
                    }
                    float endValue = AppUtil.getScreenHeight() - layoutHeight - bottomBackgroundView.getHeight();
                    Optional.ofNullable(translationAnimator).ifPresent(new AnimationCancelConsumer(2));
                    translationAnimator = ValueAnimator.ofFloat(0, 1);
                    translationAnimator.addUpdateListener(
                            new PreviewAreaAnimator(endValue, startValue, this));
                    translationAnimator.addListener(
                            new HolderShowListener(PreviewArea.this));
                    translationAnimator.setDuration(500);
                    translationAnimator.setInterpolator(
                            DevkitUiUtil.getInterpolator(R.interpolator.baked_linear_interpolator_6));
                    translationAnimator.start();
                } else {
                    // Without a switch animation, the holder translation is set at once.
                    previewLayout.setTranslationForHolderForAlt(0, newTranslation);
                }

                float translationX = 0;
                if (isVideoAnd16To9()) {
                    Log.info(TAG, "setTranslationForHolderForAlt fo up");
                    previewLayout.setTranslationY(newTranslation);
                    // Example: screen width 1200, layout width 1080, scale 0.8 gives (1200 -
                    // 864)/2 - 108 = 60, so translationX is -60. When the screen width equals the
                    // layout width the result is 0.
                    translationX = -(int) ((AppUtil.getScreenWidth() - this.scaleSize * layoutWidth) / 2f
                            - (1 - this.scaleSize) * layoutWidth / 2f);
                }
                previewLayout.setTranslationX(translationX);

                if (isVideoAnd16To9()) {
                    // Fixed holder scale used for 16:9 video in the alta-folded state, in place of
                    // the fold scale.
                    scaleSize = 0.7876f;
                }
                applyPrimaryHolderTransform(scaleSize, newTranslation);
                applySecondaryHolderTransform(scaleSize, newTranslation);
                // Outside ALT_FOLD getAltFoldTranslation returns 0, so the black background goes
                // back to the top.
                blackBackground.setTranslationY(getAltFoldTranslation());

                if (overlayView != null) {

                    // Under ALT_FOLD the overlay sits 4dp above half the main view height;
                    // otherwise it follows the square-layout rule used earlier.
                    overlayView.setTranslationY(currentUiType == UiType.ALT_FOLD ?
                            AltProductUtil.getHalfMainViewHeight(context) - spacingPx :
                            (layoutWidth != layoutHeight ? 0 : newTranslation));
                    overlayView.invalidate();
                }

            }

            // Reached for any accepted translation, whether or not a block above ran.
            return true;
        }
        return false;
    }

    /**
     * Clear external views added when the preview layout prepare.
     */
    public static void clearExternalViews(PreviewArea area) {
        // Removes every external view. Mode views that were never added as external views stay in
        // the layout.
        area.removeViews(area.externalViews);
    }

    /**
     * Scales the preview holder up to 1.3.
     */
    public static void setPreviewScaleUp(PreviewArea area) {
        // Does nothing while the layout has no preview holder.
        ViewGroup previewHolder = area.previewLayout.getPreviewHolder().orElse(null);
        if (previewHolder != null) {
            area.setScaleForPreview(1.3f, previewHolder);
        }
    }

    /**
     * Refresh preview layout params top margin to change UI quickly
     */
    public static void setPreviewTopMargin(PreviewArea area, int topMargin) {
        // Changes the cached params object and reapplies it; before the first setPreviewArea there
        // are no params and nothing happens.
        if (null != area.previewLayoutParams) {
            area.previewLayoutParams.topMargin = topMargin;
            area.previewLayout.setLayoutParams(area.previewLayoutParams);
        }
    }

    /**
     * Updates the preview content description for the current mode.
     */
    public static void onCurrentModeChanged(PreviewArea area, ModePluginWrap modePluginWrap) {
        // Sets the layout's accessibility description from the new mode and camera facing, then
        // swaps the previous mode's preview-area views for the new mode's. Views present in both
        // sets stay attached.
        Log log = Log.begin(TAG, "PreviewArea onCurrentModeChanged");
        if (modePluginWrap != null && modePluginWrap.getModePlugin() != null) {
            ModePlugin plugin = modePluginWrap.getModePlugin();
            if (plugin.getMode() != null && plugin.getMode().getModeName() != null) {
                Context context = area.context;
                CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
                ModeEnvironment modeEnvironment;
                boolean isFrontCamera;
                if (cameraEnvironment != null && (modeEnvironment = cameraEnvironment.get(ModeEnvironment.class)) != null) {
                    isFrontCamera = modeEnvironment.isFrontCamera();
                } else {
                    isFrontCamera = false;
                }
                String modeName = plugin.getMode().getModeName();
                int descriptionId;
                // IxdeZo modes with front-back video support choose among per-mode string
                // resources. All other modes choose by front or back camera.
                if (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(modeName)) {
                    if (CustUtil.isVlogModeSupported()) {
                        if (ModeUtil.isIxdeZoModeWithPicInPic(modeName)) {
                            if (ModeUtil.isIxdeZoModeWithPicInPicFrontBack(modeName)) {
                                descriptionId = CameraUtil.isFrontFrontVideoSupported() ? 2131886382 : 2131886380;
                            } else {
                                descriptionId = ModeUtil.isIxdeZoModeWithPicInPicBackBack(modeName)
                                        ? 2131886383 : 2131886381;
                            }
                        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(modeName)) {
                            descriptionId = 2131886376;
                        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode".equals(modeName)) {
                            descriptionId = 2131886375;
                        } else {
                            descriptionId = 2131886384;
                        }
                    } else {
                        descriptionId = ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName) ? 2131886254 : 2131886309;
                    }
                } else {
                    descriptionId = isFrontCamera ? 2131886253 : 2131886143;
                }
                String description = context.getString(descriptionId);
                View layout = area.previewLayout;
                layout.setContentDescription(description);
                // Long-press accessibility is attached each time the description is set.
                AccessibilityUtil.addLongPressAccessibility(layout);
            }
        }
        // The new mode's views of the preview area (a guide bar) that nothing else has placed take the place of the last
        // mode's.
        List<View> modeViews = new ArrayList<>(10);
        if (modePluginWrap != null) {
            for (UiElement element : modePluginWrap.getUiElements(com.huawei.camera2.api.uicontroller.Location.PREVIEW_AREA)) {
                View view = element.getView();
                // A view already attached elsewhere is taken only if this container placed it for
                // the previous mode.
                if (view != null && (view.getParent() == null || area.modeViews.contains(view))) {
                    modeViews.add(view);
                }
            }
        }
        // Old mode views that are not reused are removed, which also detaches them from the
        // conflict manager and resets their alpha.
        area.removeViews(CollectionUtil.subtraction(area.modeViews, modeViews));
        // Only views that are new are detached from their old parent and added, so reused views
        // keep their position in the layout.
        for (View view : CollectionUtil.subtraction(modeViews, area.modeViews)) {
            UiUtil.removeParentView(view);
            if (null != area.previewLayout) {
                area.previewLayout.addView(view);
            }
        }
        area.modeViews = modeViews;
        log.end();
    }

    /**
     * Hide preview layout.
     */
    public static void hidePreview(PreviewArea area) {
        // Only the layout's alpha changes, so its size and children stay as they are.
        Log log = Log.begin(TAG, "hide preview on main thread");
        if (area.previewLayout != null) {
            area.previewLayout.setAlpha(0f);
        }
        log.end();
    }

    /**
     * Hide all external views except picture in picture views.
     */
    public static void hidePreviewExcludedPip(PreviewArea area) {
        Log log = Log.begin(TAG, "hidePreviewExcludedPip");
        // Picture-in-picture views keep their alpha; every other external view is set to 0.
        for (View view : area.externalViews) {
            if (view instanceof PictureInPictureView) {
                continue;
            }
            view.setAlpha(0f);
        }
        log.end();
    }

    /**
     * Start the capture animation on the preview layout.
     */
    public static void startCaptureAnimation(PreviewArea area, CaptureAnimation animation) {
        // The JobById is passed as the animation's end action, bound to this container.
        androidx.activity.JobById endAction = new androidx.activity.JobById(area, 22);
        animation.start(area.previewLayout, endAction);
    }

    /**
     * Hide all external views except the ignored ones.
     */
    public static void hidePreviewExcludedSpecificViews(PreviewArea area) {
        Log log = Log.begin(TAG, "hidePreviewExcludedSpecificViews");
        for (View view : area.externalViews) {
            // Null views and views whose id is in ignoredViewIds keep their alpha and are logged.
            if (view != null && !ignoredViewIds.contains(view.getId())) {
                view.setAlpha(0f);
                continue;
            }
            Log.debug(TAG, "when hide views on preview, ignore: " + view);
        }
        log.end();
    }

    /**
     * Moves the preview holder for alt fold by the animated fraction.
     */
    public static void updateTranslationForAlt(PreviewArea area, int translation, float bottomOffset,
            ValueAnimator animator) {
        // Moves the holder linearly from translation - bottomOffset at fraction 0 to 0 at fraction
        // 1. Example: translation 800, offset 200, fraction 0.25 gives 0.75 * 600 = 450.
        float fraction = (Float) animator.getAnimatedValue();
        double progress = fraction;
        float holderTranslation = new BigDecimal(1.0).subtract(new BigDecimal(progress))
                .multiply(new BigDecimal(translation).subtract(new BigDecimal(bottomOffset)))
                .add(new BigDecimal(progress).multiply(new BigDecimal(0))).floatValue();
        area.previewLayout.setTranslationForHolderForAlt(0.0F, holderTranslation);
        // The bottom background stays invisible for every frame of this animation.
        area.bottomBackgroundView.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the animated scale to the preview holder.
     */
    public static void updateScaleAnimation(PreviewArea area, float startScale, ViewGroup previewHolder,
            ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        // scaleSize is read again on each frame, so a change during the 500 ms run moves the end
        // point.
        area.setScaleForPreview(FloatInterpolator.interpolate(startScale, area.scaleSize, fraction), previewHolder);
    }

    /**
     * Clear background when initUI.
     */
    public static void clearBackground(PreviewArea area) {
        area.previewLayout.setBackground(null);
    }

    /**
     * This is to get center point x, for setting scale animation center point
     */
    static int getPreviewCenterX(PreviewArea area, ViewGroup previewHolder) {
        // Prefers the cached params width over the holder's measured width, which can be 0 before
        // layout.
        int width = area.previewLayoutParams != null ? area.previewLayoutParams.width : previewHolder.getWidth();

        return width / 2;
    }


    /**
     * Scales the preview so that its height, at the activity width, fits half the main view
     * height, capped at 1. Example: half height 1000, width 1080, ratio 4/3 gives 0.926 / 1.333,
     * about 0.694. A square preview gets 1, or 0.5 on infold products with a landscape front
     * camera.
     */
    private float calcScale(float previewRatio, int tahWidth) {
        float scale = (float) (ViewAnimUtil.getHalfMainViewHeight(context) * 1.0 / tahWidth) / previewRatio;
        if (previewSize.getWidth() == previewSize.getHeight()) {
            scale = 1;
        }

        scale = (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && previewSize.getWidth() == previewSize.getHeight())
                ? 0.5f
                : scale;
        return Math.min(scale, 1);
    }

    /**
     * Outside ALT_FOLD this is 0. Inside it, the half height is passed to getTranslation, which
     * returns it when no params are cached and otherwise computes the fold offset.
     */
    private int getAltFoldTranslation() {
        if (currentUiType != UiType.ALT_FOLD) {
            return 0;
        }
        int translation = AltProductUtil.getHalfMainViewHeight(context);

        Log.info(TAG, "burTranslation " + translation);
        Log.info(TAG, "previewLayout scaleSize " + scaleSize);
        translation = getTranslation(translation, false);
        return translation;
    }

    /**
     * get preview area margin top.
     *
     * @param previewRatio preview ratio
     * @return preview area margin top.
     */
    private int calcMarginTop(float previewRatio) {
        // With the adaptive UI updater the base is the align-top value alone; otherwise the
        // wide-sensor offset is added to it.
        int marginTop = BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context) ? UiUtil
                .calcAlignTop(context, previewRatio) :
                UiUtil.calcAlignTop(context, previewRatio) + WideSensorUiUtil.getPreviewMarginTopOffset(previewRatio, context);

        int marginTopTmp;
        if (currentUiType != null && currentUiType == UiType.BAL_FOLD) {
            marginTopTmp = 0;
        } else {
            marginTopTmp = marginTop;
        }
        // BAL_FOLD and ALT_FOLD both pass 0 into adjustTopMargin, so only its dp shift can apply
        // to them.
        marginTop = adjustTopMargin(currentUiType != null && currentUiType == UiType.ALT_FOLD ?
                0 : marginTopTmp, previewRatio, context);
        // When the adaptive UI needs it, the placeholder rect's top replaces every value computed
        // above.
        if (UiUtil.isNeedAdaptiveUiPreviewMarginTop(context, previewRatio)) {
            marginTop = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context)).top;
        }
        return marginTop;
    }

    /**
     * adjust top margin.
     */
    public static int adjustTopMargin(int marginTop, float previewRatio, Context context) {
        // 1:1 keeps the margin, full screen uses 0, otherwise the preview moves down 37dp
        if (ViewAnimUtil.isBaliNormalMode()) {
            if (MathUtil.floatEqual(1f, previewRatio)) {
                return marginTop;
            }
            if (FullscreenSizeUtil.isShownAsFullScreen(context, previewRatio)) {
                marginTop = 0;
            } else {
                marginTop += AppUtil.dpToPixel(37);
            }
        } else if (AppUtil.isTabletProduct()) {
            if (ModeUtil.judge3rdVideoAndPhoto(context, "com.huawei.camera2.mode.video.VideoMode")) {
                marginTop++;
            }
        }
        return marginTop;
    }


    /**
     * Rebuilds the cached params from the current main view size. It returns the top margin
     * without storing it in the params; each caller decides whether to apply it.
     */
    private int updateLayoutParams() {
        float previewLayoutRatio = LandscapeUtil.getPreviewLayoutRatio(previewSize);
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        previewLayoutParams = createLayoutParams(context, uiInfo.mainViewWidth, uiInfo.mainViewHeight, previewLayoutRatio);
        int marginTop = UiUtil.calcAlignTop(context, previewLayoutRatio);
        marginTop = adjustTopMargin(marginTop +
                WideSensorUiUtil.getPreviewMarginTopOffset(previewLayoutRatio, context),
                previewLayoutRatio, context);
        if (UiUtil.isNeedAdaptiveUiPreviewMarginTop(context, previewLayoutRatio)) {
            marginTop = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context)).top;
        }
        return marginTop;
    }

    /**
     * Get the layout params for given preview ratio and target layout width/height.
     *
     * @param previewRatio        preview ratio
     * @param targetLayoutWidth   width to try to match
     * @param targetLayoutHeight  height to try to match
     * @return the layout params for preview layout to scale to preview ratio
     */
    public static RelativeLayout.LayoutParams createRatioLayoutParams(float previewRatio, int targetLayoutWidth, int targetLayoutHeight) {
        // previewRatio is height over width. A target taller than the ratio keeps the full width
        // and cuts the height. Example: 1080x2340 with 4/3 gives 1080x1440. A wider target keeps
        // the full height and is centred horizontally. Example: 2000x1000 with 4/3 gives 750x1000.
        boolean isTargetLayoutRatio = ((float) targetLayoutHeight / targetLayoutWidth) > previewRatio;
        RelativeLayout.LayoutParams previewLayoutParams = null;

        /*
         * Align the top of the preview with the top of the main view.
         */
        if (ProductTypeUtil.isCarProduct()) {
            Log.debug(TAG,"previewRatio:"+previewRatio+
                    ",targetLayoutWidth"+targetLayoutWidth+
                    ",targetLayoutHeight"+targetLayoutHeight);
            Log.debug(TAG,"Align the top of the preview with the top of the main view.");
            // The car branch divides the width by the ratio. Example: width 1920, ratio 16/9 gives
            // height 1080, pinned to the parent top.
            previewLayoutParams = new RelativeLayout.LayoutParams(targetLayoutWidth, (int) (targetLayoutWidth / previewRatio));
            previewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (isTargetLayoutRatio) {
            // The variable holds the layout height here. On portrait pads the navigation bar
            // height is subtracted from it.
            int marginTop = (int) (targetLayoutWidth * previewRatio);
            if (ProductTypeUtil.isPortraitPad()) {
                marginTop -= AppUtil.getNavigationBarHeight(AppUtil.getContext());
            }
            previewLayoutParams = new RelativeLayout.LayoutParams(targetLayoutWidth, marginTop);
        } else {
            previewLayoutParams = new RelativeLayout.LayoutParams((int) (targetLayoutHeight / previewRatio), targetLayoutHeight);
            previewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        return previewLayoutParams;
    }

    /**
     * Get the preview margin top
     * @return preview margin top
     */
    public int getPreviewMarginTop() {
        // 0 until the first preview size arrives.
        if (previewSize == null) {
            return 0;
        }
        return calcMarginTop(LandscapeUtil.getPreviewLayoutRatio(previewSize));
    }

    /**
     * Get the preview size
     *
     * @return Preview size
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * get preview translation param.
     *
     * @return the translation param
     */
    public int getTranslationOnHalfFold() {
        // Returns 0 unless the product is folded. Alta-folded uses the ALT_FOLD offset. The other
        // folded state translates only a square preview.
        Log.info(TAG, "getTranslationOnHalfFold");
        int translation = 0;
        if (!ViewAnimUtil.isBaliFolded() && !AltProductUtil.isAltaFolded()) {
            //非bali产品直接返回0
            return translation;
        }
        if (AltProductUtil.isAltaFolded()) {
            translation = getAltFoldTranslation();
        } else {
            // isLandscape is true when the preview is square.
            boolean isLandscape = previewSize != null ? previewSize.getHeight() == previewSize.getWidth() :
                    previewLayout.getHeight() == previewLayout.getWidth();

            if (isLandscape) {
                translation = getTranslation(0, isLandscape);
            }
        }
        return translation;
    }

    /**
     * When do EV, U3M function, hide all the preview views include watermark and menu
     */
    public void hidePreviewExcludedEv() {
        Log log = Log.begin(TAG, "hidePreviewExcludedEv");
        for (View view : externalViews) {
            // Exposure indicators and picture-in-picture views keep their alpha; all other
            // external views are hidden.
            if (!(view instanceof ExposureIndicator) && !(view instanceof PictureInPictureView)) {
                view.setAlpha(0f);
            }
        }

        log.end();
    }

    /**
     * Hide the preview overlay.
     *
     * @param disableTouch whether touch events on the preview are disabled as well
     */
    public void hidePreviewOverlay(boolean disableTouch) {
        Log log = Log.begin(TAG, "hidePreviewOverlay");
        // The overlay work goes to the main thread, while the touch lock below is set at once on
        // the calling thread.
        HandlerThreadUtil.runOnMainThread(
                new ThreadRunnable(this, 1));
        if (disableTouch) {
            if (previewLayout != null) {
                previewLayout.setDisableTouchEvent(true);
            }
        }
        log.end();
    }

    /**
     * To check current mode is  1:1
     */
    public boolean isSquareLayout() {
        return layoutHeight == layoutWidth;
    }

    /**
     * Checks whether the first child with a string tag is the QR code view.
     *
     * @return true if that child is tagged "QR"; false otherwise.
     */
    public boolean hasQrCodeView() {
        if (previewLayout != null) {
            int childCount = previewLayout.getChildCount();
            // The first child that has a String tag decides the result; later children are not
            // checked.
            for (int i = 0; i < childCount; i++) {
                View child = previewLayout.getChildAt(i);
                if (child != null && child.getTag() != null && child.getTag() instanceof String) {
                    return "QR".equals(child.getTag());
                }
            }
        }
        return false;
    }

    /**
     * Reset scale size.
     */
    public void resetScaleSize() {
        // ALT_FOLD resets only the X scale, and BAL_FOLD sets only the Y scale to getScaleSize.
        // Other types leave the holder as it is.
        View previewHolder = (View) previewLayout.getPreviewHolder().orElse(null);
        if (previewHolder == null) {
            Log.error(TAG, "preview holder is null return");
            return;
        }
        if (currentUiType == UiType.ALT_FOLD) {
            Log.info(TAG, "alta fold reset preview holder to default scale");
            previewHolder.setScaleX(1f);
        }
        if (currentUiType == UiType.BAL_FOLD) {
            Log.info(TAG, "bal fold set preview holder to " + getScaleSize() + " scale");
            previewHolder.setScaleY(getScaleSize());
        }
    }

    public void updateTranslationWithListener(int translation, PreviewTranslationListener listener) {
        // The stored translation is reused by later setPreviewArea and onUiType calls for square
        // layouts.
        this.pendingTranslation = translation;
        this.translationListener = listener;
        updateTranslation(translation, false);
    }

    /**
     * hide the Visibility of the blackBackground
     */
    public void hideBlackBackground() {
        if (parentView != null) {
            // The views are looked up again here rather than taken from the cached fields; both
            // are hidden only when both are found.
            View blackBackground = parentView.findViewById(R.id.black_bg);
            View bottomBottomBlackBackground = parentView.findViewById(R.id.bottom_black_bg);
            if (Util.allNotNull(blackBackground, bottomBottomBlackBackground)) {
                blackBackground.setVisibility(View.GONE);
                bottomBottomBlackBackground.setVisibility(View.GONE);
                Log.info(TAG, "setBlackBackgroundGone");
            }
        }
    }

    /**
     * Reapply the current scale to the preview holder.
     */
    public void refreshPreviewSize() {
        Log.info(TAG, "setCurrentPreviewSize");
        if (null == previewLayout) {
            return;
        }
        ViewGroup previewHolder = previewLayout.getPreviewHolder().orElse(null);
        if (previewHolder == null) {
            return;
        }
        // Reapplies the last computed scale without recomputing it.
        setScaleForPreview(scaleSize, previewHolder);
    }

    /**
     * Set the layout pending when when preview layout is done
     * @param pending whether the layout should be pending
     */
    public void setLayoutPending(Boolean pending) {
        // Arms setPreviewAreaLayoutParams for one application of the cached params.
        layoutPending = pending;
    }

    /**
     * Cache preview related resolution.
     *
     * @param viewWidth    layout viewport width
     * @param viewHeight   layout viewport height
     * @param previewLength length from top margin to cut image
     * @param isShrunkSize is or not shrunk Size
     */
    public void setPreviewArea(int viewWidth, int viewHeight,
                               int previewLength, boolean isShrunkSize) {
        Log.debug(TAG, "setPreviewArea");
        // Works only after onPreviewSizeChanged has supplied a size.
        if (previewSize == null || !previewSizeKnown) {
            return;
        }
        float previewRatio = LandscapeUtil.getPreviewLayoutRatio(previewSize);
        // On fold products with a full display, a 22:18 preview works in a viewport shrunk to 90%.
        // The compound assignment truncates, so 1080 becomes 972.
        if (ProductTypeUtil.isFoldProductWithFullDisp() && MathUtil.floatEqual(1 / previewRatio, 22 / 18f)) {
            viewWidth *= 0.9f;
            viewHeight *= 0.9f;
        }
        Size fullsize = new Size(viewWidth, viewHeight);

        int layoutWidth = fullsize.getWidth();
        int layoutHeight = fullsize.getHeight();

        previewLayoutParams = createLayoutParams(context, layoutWidth, layoutHeight, previewRatio);

        previewLayoutParams.topMargin = calcMarginTop(previewRatio);
        // A negative width or height is a MATCH_PARENT or WRAP_CONTENT constant, not a size, so
        // the viewport size is used for it.
        this.layoutWidth = previewLayoutParams.width < 0 ? fullsize.getWidth() : previewLayoutParams.width;
        this.layoutHeight = previewLayoutParams.height < 0 ? fullsize.getHeight()
                : previewLayoutParams.height;
        // Car products add top margin for 21:9 previews and more in multi-window mode, built from
        // status, title and navigation bar heights.
        if (ProductTypeUtil.isCarProduct()) {
            int statusHeight = AppUtil.getStatusBarHeight();
            int titlebarHeight = AppUtil.getDimensionPixelSize(R.dimen.title_bar_humberburger_size);
            int navigationBarHeight = AppUtil.getDimensionPixelSize(R.dimen.navigation_bar_size);
            boolean is21To9 = Math.abs(21 / 9f - previewRatio) < 0.01f;
            if (is21To9) {
                previewLayoutParams.topMargin = (int) (statusHeight * 1.25f + previewLayoutParams.topMargin);
            }
            if (ActivityUtil.isInMultiWindow(AppUtil.getActivity().get())) {
                float extraMargin = is21To9 ? navigationBarHeight * 0.5f + titlebarHeight
                        : navigationBarHeight * 1.5f + (statusHeight + titlebarHeight);
                previewLayoutParams.topMargin = (int) (extraMargin + previewLayoutParams.topMargin);
            }
        }
        // marginTop here is the preview's top in the viewport, extended by previewLength.
        int marginTop = previewLayoutParams.topMargin + previewLength;
        int validTouchAreaBottom;
        int validTouchAreaTop;
        float layoutRatio = previewRatio;

        /*
         * When the preview is cropped, the preview layout ratio is recalculated as 4:3.
         */
        if (isShrunkSize) {
            // A shrunk (cropped) preview is laid out as 4:3. The adaptive wide 3:2 path lifts both
            // margins by 28dp; the other path adds the wide-sensor offset.
            if (CameraUtil.isWide3to2Supported() && CustomConfigurationUtil.isAdaptiveUiEnabled()) {
                previewLayoutParams.topMargin = calcMarginTop(4 / 3f) - AppUtil.dpToPixel(28);
                marginTop = UiUtil.calcAlignTop(context, 4 / 3f) - AppUtil.dpToPixel(28) + previewLength;
            } else {
                marginTop = UiUtil.calcAlignTop(context, 4 / 3f) +
                        WideSensorUiUtil.getPreviewMarginTopOffset(4 / 3f, context) + previewLength;
            }
            // Example: layout width 1080 gives a layout height of 1440.
            this.layoutHeight = (int) (this.layoutWidth * (4 / 3f));
            layoutRatio = 4 / 3f;
        }
        // The sensor ratio bounds the touch band. It is 4:3 unless a wide 3:2 or 16:9 sensor is
        // supported, and 16:9 on cars.
        float wideSensorRatio = (CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported())
                ? CameraUtil.getWideSensorRatio() : 4 / 3f;
        if (ProductTypeUtil.isCarProduct()) {
            wideSensorRatio = 16 / 9f;
        }

        boolean transverse = fullsize.getWidth() > fullsize.getHeight();
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);

        // For layouts taller than the sensor, the touch band starts at a computed top and spans
        // the sensor ratio of the width. Otherwise it starts at the preview's own top and spans
        // the layout ratio.
        if (layoutRatio > wideSensorRatio) {
            validTouchAreaTop = 0;
            // A non-Activity context leaves the band top at 0.
            if (context instanceof Activity) {
                BaseUiModel model = BaseUiModel.from(context);
                if (model == null || model.getUiInfo().get() == null) {
                    validTouchAreaTop = UiUtil.calcAlignTop(context, 4 / 3f);
                } else {
                    UiInfo info = model.getUiInfo().get();
                    // When the main view is within the fullscreen threshold of 4:3, the band
                    // starts at 0.
                    if (((float) info.mainViewHeight / info.mainViewWidth) - 4 / 3f
                            < FullscreenSizeUtil.getFullscreenThresholds()) {
                        validTouchAreaTop = 0;
                    } else {
                        float halfPageAlignTopMainViewRatio = (((float) (info.mainViewHeight - FullscreenSizeUtil.getNotchHeightInMainView(info))) / info.mainViewWidth);
                        // On very tall main views with wide 3:2 support, the band starts under the
                        // tab bar.
                        if (CameraUtil.isWide3to2Supported() && halfPageAlignTopMainViewRatio >= 1.99f) {
                            validTouchAreaTop = model.getTabBarRect().get().bottom;
                        } else {
                            validTouchAreaTop = UiUtil.calcAlignTop(context, 4 / 3f);
                        }
                    }
                }
            }
            // A notch outside the activity pushes the band down by its height.
            if (uiInfo.notchType == NotchType.NOTCH_OUTSIDE_ACTIVITY) {
                validTouchAreaTop += uiInfo.notchHeight;
            }
            // Example: top 200, width 1080, ratio 4/3 gives a bottom of 200 + 1440 = 1640,
            // truncated by intValue.
            validTouchAreaBottom = new BigDecimal(validTouchAreaTop)
                    .add(new BigDecimal(fullsize.getWidth()).multiply(BigDecimal.valueOf(wideSensorRatio)))
                    .intValue();
        } else {
            validTouchAreaTop = marginTop;
            if (uiInfo.notchType == NotchType.NOTCH_OUTSIDE_ACTIVITY) {
                validTouchAreaTop += uiInfo.notchHeight;
            }

            validTouchAreaBottom = new BigDecimal(validTouchAreaTop)
                    .add(new BigDecimal(fullsize.getWidth()).multiply(BigDecimal.valueOf(layoutRatio))).intValue();
        }
        if (transverse) {
            // In a viewport wider than tall, the band may not extend past the layout's bottom.
            validTouchAreaBottom = Math.min(validTouchAreaBottom, this.layoutHeight + marginTop);
        }

        if (AltProductUtil.isAltaFolded()) {
            // Alta-folded overrides the bottom with the full main view height.
            validTouchAreaBottom = uiInfo.mainViewHeight;
        }
        Log.debug(TAG, "validTouchAreaTop=" + validTouchAreaTop + ", validTouchAreaBottom=" + validTouchAreaBottom);
        // Only top and bottom carry meaning; left and right stay 0.
        Rect validTouchArea = new Rect(0, validTouchAreaTop, 0, validTouchAreaBottom);
        Log.info(TAG, "setPreviewLayout: parent layout size("
                + fullsize.getWidth() + " , "
                + fullsize.getHeight() + ")"
                + " preview size( "
                + previewSize.getWidth() + ", "
                + previewSize.getHeight() + ")"
                + " previewLayout size("
                + previewLayoutParams.width + ", "
                + previewLayoutParams.height + ")"
                + " previewMarginTop " + marginTop
                + " previewRatio " + previewRatio
                + ", isPreviewCropped=" + isShrunkSize
                + ", layoutHeight=" + this.layoutHeight);
        /*
         * Pass the preview margin top to VQA.
         */
        VqaDataHelper.getInstance();
        // When VQA is enabled, the preview margin is recorded as VQA preview parameters.
        if (VqaDataHelper.isVqaEnabled(context)) {
            VqaDataHelper.getInstance().setPreviewParam(0, 0);
            VqaDataHelper.getInstance().setPreviewParam(1, marginTop);
        }

        // The event carries the layout size, params, margin, preview size and touch band. It is
        // written to preferences before it is posted.
        GlobalChangeEvent.PreviewLayoutSizeChanged eventPreviewLayoutSizeChanged = new GlobalChangeEvent.PreviewLayoutSizeChanged(
                new Size(this.layoutWidth, this.layoutHeight), previewLayoutParams, marginTop, previewSize,
                validTouchArea.top, validTouchArea.bottom);

        eventPreviewLayoutSizeChanged.setScaleSize(getScaleSize());
        eventPreviewLayoutSizeChanged.setUiInfo(BaseUiModel.from(context).getUiInfo().get());
        eventPreviewLayoutSizeChanged.setPreviewRatio(previewSize.getWidth() * 1f / previewSize.getHeight());
        eventPreviewLayoutSizeChanged.setVideoType(ModeUtil.isVideoTypeMode(context));
        PreferencesUtil.writePersistPreviewParams(eventPreviewLayoutSizeChanged);

        bus.post(eventPreviewLayoutSizeChanged);
        // The fold scale is set without animation here, then the pending translation is applied to
        // square layouts only.
        updateBalResolution(false);
        int translation = this.layoutWidth != this.layoutHeight ? 0 : pendingTranslation;
        updateTranslation(translation, true);

        if (uiService == null) {
            Log.error(TAG, "refreshScaleOnBali uiService is null, return.");
        } else if (uiService.isDoubleTapInSecondScreen()) {
            uiService.setIsDoubleTapInSecondScreen(false);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            // RoundVideoMode resets the holder to scale 1 and posts an ActionById on the main
            // looper.
            if (isRoundVideoMode(context)) {
                ViewGroup previewHolder = previewLayout.getPreviewHolder().orElse(null);
                if (previewHolder != null) {
                    setScaleForPreview(1f, previewHolder);
                }

                handler.post(new androidx.activity.ActionById(this, 21));
            }
        }
    }

    public void setUiService(UiServiceImpl uiService) {
        this.uiService = uiService;
    }

    /**
     * Plays the capture animation over the preview, with the strategy the product uses, on the
     * main thread.
     */
    public void showPreviewAnimation() {
        // The animation object is built on the calling thread and started on the main thread.
        CaptureAnimation animation = new CaptureAnimation();
        animation.setCaptureAnimationStrategy(
                com.huawei.camera2.ui.animation.capture.CaptureAnimationUtil.getCaptureAnimationStrategy());
        HandlerThreadUtil.runOnMainThread(() -> startCaptureAnimation(this, animation));
    }

    /**
     * Show all view on Preview frame.
     */
    public void showPreviewOverlay() {
        Log log = Log.begin(TAG, "showPreviewOverlay");
        HandlerThreadUtil.runOnMainThread(
                new OverlayTask(this, 15));
        if (previewLayout != null) {
            previewLayout.setDisableTouchEvent(false);
        }
        VqaDataHelper.getInstance().sendToServerData(context);
        log.end();
    }

    @Override
    public void addExternalView(View view) {
        // The subtraction drops a view that is already in the list, so adding it twice has no
        // effect.
        List<View> toAdd = CollectionUtil.subtraction(Arrays.asList(view), this.externalViews);

        for (View externalView : toAdd) {
            UiUtil.removeParentView(externalView);
            if (externalView instanceof Conflictable) {
                // Conflictable views are registered before they are added to the layout.
                conflictManager.addChildConflictable((Conflictable) externalView);
            }
            if (null != previewLayout) {
                previewLayout.addView(externalView);
            }
            final View delayView = externalView;
            // Each newly added view gets a DelayedTask posted to the main thread.
            HandlerThreadUtil.runOnMainThread(new DelayedTask(delayView, 1));
        }
        this.externalViews.addAll(toAdd);
    }


    @Override
    public void removeAllExternalViews() {
        // Removal is posted to the main thread as a PreviewRunnable.
        HandlerThreadUtil.runOnMainThread(
                new PreviewRunnable(this, 2));
    }

    @Override
    public void removeExternalView(View view) {
        removeViews(Arrays.asList(view));
    }


    @Override
    public View getView() {
        return previewLayout;
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isNeedANimation) {

    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> itemInfos) {

    }

    @Override
    public void onUiType(UiType uiType, boolean isAnimationEnabled) {
        if (null == previewLayout) {
            Log.error(TAG, "Preview is null");
            return;
        }
        // Shifting the types before any layout work lets updateBalResolution and updateTranslation
        // see the transition.
        previousUiType = currentUiType;
        currentUiType = uiType;
        Log.debug(TAG, "onUiType type:" + uiType);
        if (ProductTypeUtil.isBaliProduct()) {
            updateBalResolution(true);

            // For products where isBaliProduct holds, the pending translation applies only to a
            // square layout.
            int translation = layoutWidth != layoutHeight ? 0 : pendingTranslation;
            updateTranslation(translation, true);
        }

        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            updateBalResolution(true);

            int translation = layoutWidth == layoutHeight ? pendingTranslation : 0;
            updateTranslation(translation, true);
            // Clearing the previous type makes later setPreviewArea passes see no transition, so
            // they do not replay the switch animations.
            previousUiType = null;
        }

    }

    /**
     * onPreviewSizeChanged
     *
     * @param event  event
     */
    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        // Compares against the old size before overwriting it; the first event always counts as a
        // change.
        previewSizeChanged = previewSize == null || !previewSize.equals(event.getSize());
        Log.debug(TAG,"onPreviewSizeChanged previewSize:"+this.previewSize+",event.getSize():"+event.getSize());
        this.previewSize = event.getSize();
        previewSizeKnown = true;
        // When folded, the fold scale is recomputed at once from the new ratio and activity width;
        // the old scale is kept in previousScale.
        if (ViewAnimUtil.isBaliFolded() && previewSize != null && context != null) {
            float previewRatio = LandscapeUtil.getPreviewLayoutRatio(previewSize);
            UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
            int activityWidth = uiInfo.activityWidth;
            previousScale = scaleSize;
            scaleSize = calcScale(previewRatio, activityWidth);

        }
    }

    /**
     * Apply the cached preview layout params when a layout is pending.
     */
    public void setPreviewAreaLayoutParams() {
        // Applies the cached params only when setLayoutPending(true) came first, then disarms, so
        // each arming applies them once.
        if (previewLayoutParams != null && layoutPending) {
            Log.debug(TAG, "setPreviewAreaLayoutParams, set preview layout params: (" + previewLayoutParams.width
                    + "," + previewLayoutParams.height + ")");
            VqaDataHelper.getInstance();
            if (VqaDataHelper.isVqaEnabled(context) && previewLayoutParams != null) {
                VqaDataHelper.getInstance().setPreviewParam(2, previewLayoutParams.height);
                VqaDataHelper.getInstance().setPreviewParam(3, previewLayoutParams.width);
            }
            RelativeLayout.LayoutParams params;
            if (ProductTypeUtil.isCarProduct()) {
                // Cars get a copy with the height 1 pixel less, which leaves the cached params
                // unchanged.
                params = new RelativeLayout.LayoutParams(previewLayoutParams);
                params.height--;
            } else {
                params = previewLayoutParams;
            }
            previewLayout.setLayoutParams(params);
            layoutPending = false;
        }
    }

    /**
     * Listener for preview translation changes.
     */
    public interface OnTranslationChangedListener {
        /**
         * Receives the translation that updateTranslation accepted.
         */
        void onTranslationChanged(int translation);
    }
}
