/*
 * Draws a Lottie animation or plain drawable as a shadowed bitmap. The view rotates it with device
 * orientation and optionally tints it for dark backgrounds. Frames are rebuilt into
 * currentShadowBitmap in onDraw only while an animation runs, on the first frame after it stops,
 * or after a size or drawable change. Otherwise the cached bitmap is redrawn with or without the
 * anti-color filter. Bus events for orientation and background arrive through an inner listener
 * registered between attach and detach. On Bali products, UI-type callbacks and a temporary
 * display-density override during asset loading are also used.
 */
package com.huawei.camera2.ui.element;

import camera.bridge.CallbackDelegate;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.shortcut.ViewAnimUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.uiservice.AntiColorUpdater;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LottieShadowView extends LottieAnimationView implements AntiColorUpdater, OnUiTypeChangedCallback {
    /**
     * Written into the system display density by setResourceDensityForBali: the normal value while
     * a composition loads, the small-screen value right after.
     */
    private static final float BALI_NORMAL_DENSITY = 3.25f;
    private static final float BALI_OUT_SMALL_SCREEN_DENSITY = 1.5f;
    /**
     * Multiplier applied by setRealAlpha when the view is disabled, so a requested alpha of 1.0
     * shows as 0.4.
     */
    private static final float DEFAULT_DISABLED_ALPHA = 0.4f;
    private static final String FILTER_FRONT_OFF_ON_JSON = "filter/filter_front_off_on.json";
    private static final String FILTER_OFF_ON_JSON = "filter/filter_off_on.json";
    private static final String FRONT_CAMERA_TIPS_JSON = "front_camera_ring.json";
    private static final String LEICA_SMOOTH_FILTER_JSON = "filter/leica_smooth_filter.json";
    private static final String LEICA_STANDARD_FILTER_JSON = "filter/leica_standard_filter.json";
    private static final String LEICA_VIVID_FILTER_JSON = "filter/leica_vivid_filter.json";
    private static final String MASTER_AI_HONOR_IN_JSON = "honor/master_ai_honor_in.json";
    private static final float PRESS_ALPHA = 0.5f;
    private static final String TAG = LottieShadowView.class.getSimpleName();
    private static final float TREASURE_BOX_BUTTON_WIDTH_HEIGHT_IN_DP = 30.0f;
    private static final float TREASURE_TAB_BAR_TEXT_HEIGHT_IN_DP = 20.0f;
    private static final int PADDING_FOR_LOTTIE_VIEW = AppUtil.dpToPixel(12);
    private static final int PADDING_FOR_LOTTIE_VIEW_BALI_HALF = AppUtil.dpToPixel(10);
    private static final int PADDING_FOR_LOTTIE_VIEW_FEATURE_RAW = AppUtil.dpToPixel(5);
    private boolean isAutoRotateEnable;
    /**
     * Keeps onAttachedToWindow and onDetachedFromWindow from registering or unregistering the
     * listener twice on the bus.
     */
    private boolean isBusHasRegister = false;
    private RotateHelper rotateHelper;
    private ActivityLifeCycleService lifeCycleService;
    private boolean isAntiBackground = false;
    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();
    /**
     * Holds the last rendered frame; onDraw reuses it until one of the rebuild flags is set.
     */
    private Bitmap currentShadowBitmap = null;
    private final Paint paint = new Paint();
    /**
     * The tint color is read once at construction, so later changes to the anti-color are not
     * picked up by this instance.
     */
    private final PorterDuffColorFilter pdFilter = new PorterDuffColorFilter(DevkitUiUtil.getAntiColor(),
            PorterDuff.Mode.SRC_ATOP);
    private Bus bus;
    /**
     * Asset path of the last requested animation; the empty string means nothing has been
     * requested since creation or resetLastAnimationPathName.
     */
    private String lastAnimationPathName = "";
    /**
     * While the last requested animation is one of these, onDraw draws without the anti-color
     * tint.
     */
    private List<String> filterSelectedJsonList = Arrays.asList(FILTER_OFF_ON_JSON,
            FILTER_FRONT_OFF_ON_JSON, LEICA_STANDARD_FILTER_JSON,
            LEICA_VIVID_FILTER_JSON, LEICA_SMOOTH_FILTER_JSON, MASTER_AI_HONOR_IN_JSON);
    private Matrix currentMatrix;
    /**
     * Last orientation accepted by setOrientation, replayed without animation on activity resume.
     */
    private int orientation;
    private boolean isSizeChanged = false;
    private boolean isInAnimator = false;
    /**
     * Forces one more bitmap rebuild after the animator stops, so the final frame is captured even
     * though isInAnimator is already false.
     */
    private boolean isFirstFrameAfterAnimatorEnd = false;
    private boolean isAntiColorEnabled = true;
    private boolean isRotateBanned = false;
    private boolean isMirrored = false;
    private final ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onDestroy() {
            if (lifeCycleService != null) {
                // Unregisters itself once the activity is destroyed so the service no longer holds
                // this view.
                lifeCycleService.removeCallback(lifeCycleCallback);
            }
        }

        @Override
        public void onResume() {
            // Re-applies the stored orientation without animation, since orientation events missed
            // while paused are not replayed.
            setOrientationDirectly(orientation);
        }
    };
    /**
     * Assets listed here replay on every request, even when they match lastAnimationPathName.
     */
    private List<String> singleAnimationList = Arrays.asList(FRONT_CAMERA_TIPS_JSON);
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) {
            isInAnimator = false;
            isFirstFrameAfterAnimatorEnd = true;
            // Jumps to the last frame, so a cancelled animation, including the isSingle case in
            // setAndPlayAnimation, rests on its end state.
            setProgress(1.0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isInAnimator = false;
            isFirstFrameAfterAnimatorEnd = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isInAnimator = true;
        }
    };

    public class OrientationChangeListener {
        /**
         * Sticky, so the current background state is delivered immediately on registration as well
         * as on later changes.
         */
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            isAntiBackground = event.isAntiBackground();
            invalidate();
        }

        @Subscribe(sticky = false)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            // Not sticky; the current orientation is pushed manually in onAttachedToWindow before
            // registering.
            setOrientation(event);
        }
    }

    public LottieShadowView(Context context) {
        this(context, null);
    }

    public LottieShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    // Entry point for the runnable posted from onUiType.
    public static void refreshLayoutOf(LottieShadowView lottie) {
        lottie.refreshDrawableLayout();
    }

    /**
     * Reads layout attributes for padding and rotation, then hooks into the activity lifecycle
     * service when the context is a BusController.
     */
    private void init(AttributeSet attrs) {
        currentMatrix = new Matrix();
        rotateHelper = new RotateHelper(new CallbackDelegate(this));
        if (getContext() instanceof BusController) {
            bus = ((BusController) getContext()).getBus();
        }
        // Views created from code get default padding and auto-rotation; inflated views take both
        // from attributes 0 and 2, both defaulting to true.
        if (attrs == null) {
            setPadding(PADDING_FOR_LOTTIE_VIEW, PADDING_FOR_LOTTIE_VIEW, PADDING_FOR_LOTTIE_VIEW,
                    PADDING_FOR_LOTTIE_VIEW);
            isAutoRotateEnable = true;
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, res.Styleable.LOTTIE_SHADOW_VIEW);
            // indices into the styleable attribute array
            isAutoRotateEnable = typedArray.getBoolean(2, true);
            isRotateBanned = typedArray.getBoolean(1, false);
            if (typedArray.getBoolean(0, true)) {
                setPadding(PADDING_FOR_LOTTIE_VIEW, PADDING_FOR_LOTTIE_VIEW, PADDING_FOR_LOTTIE_VIEW,
                        PADDING_FOR_LOTTIE_VIEW);
            } else {
                setPadding(0, 0, 0, 0);
            }
            typedArray.recycle();
        }
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Replaces the helper created above, so rotateHelper ends up either a
        // LottieShadowRotationListener-backed helper or null.
        setAutoRotateEnable(isAutoRotateEnable);

        Context context = getContext();
        if (context instanceof BusController) {
            PlatformService service = ((BusController) context).getCameraEnvironment().get(PlatformService.class);
            if (service != null) {
                lifeCycleService = service.getService(ActivityLifeCycleService.class);
                if (lifeCycleService != null) {
                    lifeCycleService.addCallback(lifeCycleCallback);
                }
            }
        }
    }

    private boolean isFilterOnSelect() {
        // Compares against the exact stored path, so a null or empty path never matches.
        return filterSelectedJsonList.contains(lastAnimationPathName);
    }

    /**
     * Re-runs padding for the watermark and car icons and resets the drawable. setImageDrawable
     * marks the size changed, so the next onDraw rebuilds the shadow bitmap.
     */
    private void refreshDrawableLayout() {
        Drawable drawable = getDrawable();
        if ((getId() == R.id.main_content_watermark_icon)
                || (ProductTypeUtil.isCarProduct() && getId() == R.id.main_content_hicar_icon)) {
            setViewPadding(drawable);
        } else if (getId() == R.id.main_content_hicar_icon) {
            setRawViewPadding(drawable);
        }
        setImageDrawable(drawable);
        invalidate();
    }

    private void setOrientationDirectly(int orientation) {
        setAutoRotateEnable(isAutoRotateEnable);
        if (rotateHelper != null) {
            rotateHelper.setRotation(orientation, false);
        }
    }

    private void setRawViewPadding(Drawable drawable) {
        // Null or square drawables get a fixed 5dp inset; only non-square ones are fitted into the
        // button box below.
        if (drawable == null || drawable.getIntrinsicWidth() == drawable.getIntrinsicHeight()) {
            setPadding(PADDING_FOR_LOTTIE_VIEW_FEATURE_RAW, PADDING_FOR_LOTTIE_VIEW_FEATURE_RAW,
                    PADDING_FOR_LOTTIE_VIEW_FEATURE_RAW, PADDING_FOR_LOTTIE_VIEW_FEATURE_RAW);
            return;
        }
        // Scales the drawable so its height is 20dp, then centers it in a 30dp box. For example,
        // 24dp by 16dp gives scale 1.25, a 30 by 20 result, left/right padding 0dp and top/bottom
        // padding 5dp.
        float scale = TREASURE_TAB_BAR_TEXT_HEIGHT_IN_DP / AppUtil.pixelToDp(drawable.getIntrinsicHeight());
        int paddingLeftRight = AppUtil.dpToPixel(
                (TREASURE_BOX_BUTTON_WIDTH_HEIGHT_IN_DP
                        - AppUtil.pixelToDp(drawable.getIntrinsicWidth()) * scale) * 0.5f);
        int paddingTopBottom = AppUtil.dpToPixel(
                (TREASURE_BOX_BUTTON_WIDTH_HEIGHT_IN_DP
                        - AppUtil.pixelToDp(drawable.getIntrinsicHeight()) * scale) * 0.5f);
        setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
    }

    private void setRealAlpha(boolean isEnable, float alphaValue) {
        float disabledAlpha = DEFAULT_DISABLED_ALPHA;
        // For example, setAlpha(0.5f) on a disabled view yields 0.5 × 0.4 = 0.2.
        super.setAlpha(alphaValue * (isEnable ? 1.0f : disabledAlpha));
    }

    private void setResourceDensityForBali(boolean isNormalDensity) {
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        // Only acts while collaboration is on in preferences or running in-process; otherwise the
        // system density is left untouched.
        if (!"on".equals(AppUtil.getPreferenceCollaborateStatus())
                && !AppUtil.isInBaliCollaborationWithProcess()) {
            return;
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float density = BALI_OUT_SMALL_SCREEN_DENSITY;
        if (isNormalDensity) {
            density = BALI_NORMAL_DENSITY;
        }
        // Changes the shared system DisplayMetrics object, so the value is seen by every later
        // reader of Resources.getSystem() in the process.
        metrics.density = density;
    }

    private void setViewPadding(Drawable drawable) {
        if (drawable == null || drawable.getIntrinsicWidth() == drawable.getIntrinsicHeight()) {
            // Same fitting rule as setRawViewPadding, except the square or null fallback uses 12dp
            // sides and, when folded, 10dp top and bottom.
            if (ViewAnimUtil.isBaliFolded()) {
                setPadding(PADDING_FOR_LOTTIE_VIEW, PADDING_FOR_LOTTIE_VIEW_BALI_HALF, PADDING_FOR_LOTTIE_VIEW,
                        PADDING_FOR_LOTTIE_VIEW_BALI_HALF);
            } else {
                setPadding(PADDING_FOR_LOTTIE_VIEW, PADDING_FOR_LOTTIE_VIEW, PADDING_FOR_LOTTIE_VIEW,
                        PADDING_FOR_LOTTIE_VIEW);
            }
            return;
        }
        float scale = TREASURE_TAB_BAR_TEXT_HEIGHT_IN_DP / AppUtil.pixelToDp(drawable.getIntrinsicHeight());
        int paddingLeftRight = AppUtil.dpToPixel(
                (TREASURE_BOX_BUTTON_WIDTH_HEIGHT_IN_DP
                        - AppUtil.pixelToDp(drawable.getIntrinsicWidth()) * scale) * 0.5f);
        int paddingTopBottom = AppUtil.dpToPixel(
                (TREASURE_BOX_BUTTON_WIDTH_HEIGHT_IN_DP
                        - AppUtil.pixelToDp(drawable.getIntrinsicHeight()) * scale) * 0.5f);
        setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
    }

    public boolean isMirrored() {
        return isMirrored;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bus != null && !isBusHasRegister) {
            // Applies the sticky orientation before registering; getStickerOrientationEvent's
            // result feeds setOrientation, which only animates events not produced by a register
            // call.
            orientationChangeListener.onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(orientationChangeListener);
            isBusHasRegister = true;
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        // UI-type callbacks are used only on Bali products, matching the removal in
        // onDetachedFromWindow.
        if (uiService != null && ProductTypeUtil.isBaliProduct()) {
            uiService.addUiTypeCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bus != null && isBusHasRegister) {
            bus.unregister(orientationChangeListener);
            isBusHasRegister = false;
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        if (uiService != null && ProductTypeUtil.isBaliProduct()) {
            uiService.removeUiTypeCallback(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int innerWidth;
        int innerHeight;
        if (getDrawable() == null) {
            return;
        }
        innerWidth = getWidth() - getPaddingStart() - getPaddingEnd();
        innerHeight = (getHeight() - getPaddingTop()) - getPaddingBottom();
        // Rebuilding the shadowed bitmap is costly, so it happens only during animation, on the
        // frame right after it ends, or after onSizeChanged or setImageDrawable set isSizeChanged.
        if (isInAnimator || isFirstFrameAfterAnimatorEnd || isSizeChanged) {
            isFirstFrameAfterAnimatorEnd = false;
            isSizeChanged = false;
            // With the main view rotated 90° anticlockwise or on a portrait pad, the bitmap
            // matches the inner area with no offset. Otherwise it is 4px larger with a 2px offset,
            // leaving room for the shadow.
            if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) {
                currentShadowBitmap = ShadowUtil.createShadowedBitmap(getDrawable(),
                        innerWidth, innerHeight, 0, -1728053248);
            } else {
                currentShadowBitmap = ShadowUtil.createShadowedBitmap(getDrawable(),
                        innerWidth + 4, innerHeight + 4, 2, -1728053248);
            }
        }
        // The tint applies only when the background is anti-colored, anti-color is enabled, and no
        // filter-selection animation is showing.
        if (!isAntiBackground || !isAntiColorEnabled || isFilterOnSelect()) {
            paint.setColorFilter(null);
        } else {
            paint.setColorFilter(pdFilter);
        }
        if (currentShadowBitmap != null) {
            // Matching the canvas density keeps drawBitmap from rescaling the bitmap, so it lands
            // at its pixel size at the padding origin.
            currentShadowBitmap.setDensity(canvas.getDensity());
            canvas.drawBitmap(currentShadowBitmap, getPaddingStart(), getPaddingTop(), paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // Ignores unchanged and zero or negative sizes, so no empty bitmap is created.
        if (oldWidth == w && oldHeight == h) {
            return;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        if (currentShadowBitmap != null && !currentShadowBitmap.isRecycled()) {
            currentShadowBitmap.recycle();
        }
        // Placeholder at full view size; the next onDraw replaces it with a shadowed bitmap
        // because isSizeChanged is set.
        currentShadowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        isSizeChanged = true;
    }

    @Override
    public void onUiType(UiType uiType, boolean isPortLand) {
        // Posts the work to the view's message queue rather than running it inside the UI-type
        // callback.
        post(new androidx.activity.ActionById(this, 15));
    }

    public void resetLastAnimationPathName() {
        lastAnimationPathName = "";
    }

    @Override
    public void setAlpha(float alpha) {
        setRealAlpha(isEnabled(), alpha);
    }

    public void setAndPlayAnimation(String assetName, boolean isSingle) {
        // Loads only for always-replayed assets or a non-null path different from the last one;
        // repeating the same path is a no-op.
        if (singleAnimationList.contains(assetName)
                || (assetName != null && !assetName.equals(lastAnimationPathName))) {
            Log log = Log.beginTrace(TAG, "setAndPlayAnimation " + assetName);
            lastAnimationPathName = assetName;
            addAnimatorListener(animatorListener);
            // Loads synchronously under the normal density so asset dimensions resolve against it,
            // then restores the small-screen value.
            setResourceDensityForBali(true);
            LottieResult<LottieComposition> composition =
                    LottieCompositionFactory.fromAssetSync(getContext(), assetName, "asset_" + assetName);
            setResourceDensityForBali(false);
            // If the asset fails to parse, the path is still recorded, so the same path will not
            // be retried.
            if (composition.getValue() != null) {
                setComposition(composition.getValue());
                playAnimation();
                // Starting and immediately cancelling leaves the view on the final frame through
                // the listener's onAnimationCancel.
                if (isSingle) {
                    cancelAnimation();
                }
            }
            log.end();
        }
    }

    public void setAndPlayAnimation(String assetName, boolean isSingle, Drawable fakeDrawable) {
        // Before any animation has been requested, a supplied placeholder drawable is shown and
        // the path recorded without loading the asset.
        if (!"".equals(lastAnimationPathName) || fakeDrawable == null) {
            setAndPlayAnimation(assetName, isSingle);
        } else {
            lastAnimationPathName = assetName;
            setImageDrawable(fakeDrawable);
        }
    }

    public void setAnimationForConfict(String animation, Drawable fakeDrawable) {
        Log.info(TAG, "lastAnimationPathName=" + lastAnimationPathName
                + ",pathName=" + animation);
        if (StringUtil.isEmptyString(animation)) {
            return;
        }
        // isSingle is true when nothing was requested yet or the path repeats. For example, last
        // "" with a fake drawable shows the placeholder, and a later different path plays fully.
        setAndPlayAnimation(
                animation,
                StringUtil.isEmptyString(lastAnimationPathName) || animation.equals(lastAnimationPathName),
                fakeDrawable);
    }

    public void setAntiColorEnabled(boolean enabled) {
        isAntiColorEnabled = enabled;
    }

    public void setAutoRotateEnable(boolean autoRotateEnable) {
        // Each call builds a new helper, so toggling discards any rotation state held by the
        // previous one.
        rotateHelper = autoRotateEnable ? new RotateHelper(new LottieShadowRotationListener(this)) : null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Resets the base alpha to 1, so an earlier pressed or custom alpha is lost; disabled
        // yields 0.4.
        setRealAlpha(enabled, 1f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any new drawable forces the next onDraw to rebuild the shadow bitmap.
        isSizeChanged = true;
        if ((getId() == R.id.main_content_watermark_icon)
                || (ProductTypeUtil.isCarProduct() && getId() == R.id.main_content_hicar_icon)) {
            setViewPadding(drawable);
        } else if (getId() == R.id.main_content_hicar_icon) {
            setRawViewPadding(drawable);
        }
        super.setImageDrawable(drawable);
    }

    public void setMirrored(boolean mirrored) {
        isMirrored = mirrored;
    }

    public void setOrientation(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // An orientation of -1 is ignored; rotation is also skipped when auto-rotate is off or
        // rotation is banned by attribute 1.
        if (event.getOrientationChanged() == -1) {
            return;
        }
        if (rotateHelper != null && !isRotateBanned) {
            int evtOri = event.getOrientationChanged();
            orientation = evtOri;
            // Events produced by registering on the bus jump straight to the angle; live changes
            // animate.
            boolean playAnimatio = !event.isProducedByRegisterCall();
            rotateHelper.setRotation(evtOri, playAnimatio);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (!isEnabled()) {
            return;
        }
        // Routed through setAlpha, so the 0.5 pressed value is still multiplied by the enabled
        // state.
        setAlpha(pressed ? PRESS_ALPHA : 1.0f);
    }

    @Override
    public void update(boolean enabled, GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // Only the enabled flag is kept; background state comes from the bus event handled by the
        // inner listener.
        setAntiColorEnabled(enabled);
    }
}
