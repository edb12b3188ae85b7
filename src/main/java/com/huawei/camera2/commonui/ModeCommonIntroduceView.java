/*
 * Shows a mode introduction card of one or two feature images with text, and keeps it placed
 * correctly as the device orientation and UI type change. A caller first stores content with
 * setImageRes and the event bus with setbus; onAttachedToWindow then builds the images, texts and
 * accessibility order once, and registers for orientation events and UI type callbacks.
 * Orientation events and onUiType both feed checkLayoutParams, which picks margins, size, gravity
 * and the scroll view's maximum height from the last orientation and UI type the view received.
 * onDetachedFromWindow clears the images, unregisters both listeners and resets the initialized
 * flag, so the next attach rebuilds the content.
 */
package com.huawei.camera2.commonui;

import com.huawei.camera.R;
import modemapping.ViewMapperFunction;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.mode2.ModeEnvironment;
import app.shortcut.AltProductUtil;
import camera.stream.ValueExtractor;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import java.util.Arrays;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public class ModeCommonIntroduceView extends RotateLayout implements OnUiTypeChangedCallback {
    private static final int DOUBLE_MULTI_CAMERA_MODE_LEFT_TEXT_INDEX = 1;
    private static final int DOUBLE_MULTI_CAMERA_MODE_RIGHT_TEXT_INDEX = 2;

    /**
     * string array length.
     */
    private static final int DOUBLE_MULTI_CAMERA_MODE_STRING_PARAMS_LENGTH = 3;

    /**
     * Pixel height reserved for the tip image; updateMaxHeightScrollView subtracts it from half
     * the main view height when capping the text area.
     */
    private static final int MODE_TIP_IMG_HEIGHT = AppUtil.dpToPixel(162);
    private static final int SUPER_SLOW_MOTION_8 = AppUtil
            .toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slow_motion_8));
    private static final String TAG = ModeCommonIntroduceView.class.getSimpleName();

    private static final float TIP_TEXT_SIZE_SP_BO_EXTRA_LARGE = 9f;

    private Bus bus;
    private TextView contentText1;
    private TextView contentText2;
    private String[] contents;
    private Context context;
    private IntroduceDetailInfo detailInfo;

    private Drawable[] imgDrawables;

    private int[] imgIds;
    /**
     * True once initDrawable has run for the current attachment; reset on detach so a later attach
     * repopulates the views.
     */
    private boolean isInitialized = false;
    /**
     * Read from a dimension in onFinishInflate; used as the width in orientations 0 and 180 and as
     * the height in orientations 90 and 270.
     */
    private int linearLayoutWidth = 0;
    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();
    /**
     * Last orientation other than -1 from the orientation listener, reused by onUiType when it
     * re-lays out the view.
     */
    private int orientation = 0;
    private DevkitUiUtil.ModeIntroduceType type;
    /**
     * Last UI type from onUiType; updateParamsFor90 compares it with the incoming type, and
     * orientation events reuse it.
     */
    private UiType uiType;

    public ModeCommonIntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when the object is not an ImageView.
     */
    public static ImageView asImageView(Object view) {
        return toImageView(view);
    }

    private static ImageView toImageView(Object view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        return null;
    }

    private void addDetailClickableInfo(@NonNull TextView view, IntroduceDetailInfo info) {
        if (info == null) {
            return;
        }
        // The span covers only the detail text, so the appended space is not clickable; for "More"
        // the string is "More " and the span runs from 0 to 4.
        SpannableString ss = new SpannableString(info.getDetailText() + " ");
        ss.setSpan(info.getClickableSpan(), 0, info.getDetailText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(ss);
        // Without a link movement method the TextView does not route taps to the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Drops the image references when the view is detached; a null type clears nothing, and the
     * two-image types clear both images.
     */
    private void clearDrawable(DevkitUiUtil.ModeIntroduceType newType) {
        ImageView menuImageRight;
        DevkitUiUtil.ModeIntroduceType introduceType = newType;
        if (introduceType != null) {
            switch (introduceType) {
                case SINGLE:
                    RoundImageView img = (RoundImageView) findViewById(R.id.tip_showed_feature_img);
                    img.setImageDrawable(null);
                    return;
                case DOUBLE:
                case DOUBLE_WITH_PAIR_TEXT:
                    ImageView imageLeft2 = (ImageView) findViewById(R.id.ai_feature_img1);
                    imageLeft2.setImageDrawable(null);
                    menuImageRight = (ImageView) findViewById(R.id.ai_feature_img2);
                    break;
                default:
                    Log.warn(TAG, "clearDrawable other mode introduce type");
                    return;
            }
            menuImageRight.setImageDrawable(null);
        }
    }

    /**
     * Prefers the first supplied drawable and falls back to loading the first resource id; with
     * neither it returns before touching accessibility.
     */
    private void doInitDrawableSingle(Drawable[] modeIntroduceDrawables, int[] modeIntroduceIds) {
        Drawable drawable;
        RoundImageView childImg = (RoundImageView) findViewById(R.id.tip_showed_feature_img);
        if (modeIntroduceDrawables != null && modeIntroduceDrawables.length > 0) {
            drawable = modeIntroduceDrawables[0];
        } else if (modeIntroduceIds == null || modeIntroduceIds.length <= 0) {
            return;
        } else {
            drawable = getContext().getDrawable(modeIntroduceIds[0]);
        }
        if (drawable instanceof BitmapDrawable) {
            childImg.setImageDrawable(drawable);
        } else if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            childImg.setImageDrawable(drawable);
            if (animatable.isRunning()) {
                animatable.stop();
            } else {
                animatable.start();
            }
        } else {
            // Any other drawable type is not shown, but the accessibility order is still set
            // below.
            Log.warn(TAG, "init drawable not match drawable type");
        }
        setAccessibilityTraversal(childImg);
    }

    /**
     * Fills the texts first because setAccessibilityTraversal, called from the image setup, reads
     * contentText1 and contentText2. modeIntroduceTexts must hold at least one entry, since
     * textContentInit reads index 0.
     */
    private void initDrawable(Drawable[] modeIntroduceDrawables, int[] modeIntroduceIds, String[] modeIntroduceTexts,
            DevkitUiUtil.ModeIntroduceType modeIntroduceType, IntroduceDetailInfo introduceDetailInfo) {
        textContentInit(modeIntroduceTexts, modeIntroduceType, introduceDetailInfo);
        switch (modeIntroduceType) {
            case SINGLE:
                doInitDrawableSingle(modeIntroduceDrawables, modeIntroduceIds);
                return;
            case DOUBLE:
                initImage(modeIntroduceDrawables, modeIntroduceIds);
                Pair<TextView, TextView> texts = initText();
                // The DOUBLE layout ignores the supplied texts beyond the first and uses fixed
                // captions chosen by the current mode.
                if (isApertureMode()) {
                    texts.first.setText(R.string.name_super_macro);
                    texts.second.setText(R.string.ai_close_up_description);
                } else {
                    texts.first.setText(R.string.watermark);
                    texts.second.setText(R.string.watermark_description);
                }
                return;
            case DOUBLE_WITH_PAIR_TEXT:
                initImage(modeIntroduceDrawables, modeIntroduceIds);
                Pair<TextView, TextView> textsPair = initText();
                // Captions are taken from indexes 1 and 2 only when exactly three texts are
                // supplied; otherwise the caption views keep their current text.
                if (modeIntroduceTexts.length == 3) {
                    textsPair.first.setText(modeIntroduceTexts[1]);
                    textsPair.second.setText(modeIntroduceTexts[2]);
                }
                // Tibetan text at the largest font size gets a smaller fixed caption size of 9.
                if (LocalizeUtil.isTibetan()
                        && SuitableAgingUtil.getCurrentFrontType(this.context) == SuitableAgingUtil.FrontSizeType.EXTRA_LARGE_SIZE_THREE) {
                    textsPair.first.setTextSize(TIP_TEXT_SIZE_SP_BO_EXTRA_LARGE);
                    textsPair.second.setTextSize(TIP_TEXT_SIZE_SP_BO_EXTRA_LARGE);
                    return;
                }
                return;
            default:
                Log.debug(TAG, "other mode introduce type");
                return;
        }
    }

    /**
     * In right-to-left layouts the two image views are swapped, so the first drawable always lands
     * on the visual left. At least two drawables or two ids are needed; otherwise the images keep
     * their current content.
     */
    private void initImage(Drawable[] modeIntroduceDrawables, int[] modeIntroduceIds) {
        ImageView imageLeft;
        ImageView imageRight;
        if (DevkitUiUtil.isLayoutDirectionRtl(getContext())) {
            imageLeft = (ImageView) findViewById(R.id.ai_feature_img2);
            imageRight = (ImageView) findViewById(R.id.ai_feature_img1);
        } else {
            imageLeft = (ImageView) findViewById(R.id.ai_feature_img1);
            imageRight = (ImageView) findViewById(R.id.ai_feature_img2);
        }
        if (modeIntroduceDrawables != null && modeIntroduceDrawables.length > 1) {
            imageLeft.setImageDrawable(modeIntroduceDrawables[0]);
            imageRight.setImageDrawable(modeIntroduceDrawables[1]);
        } else if (modeIntroduceIds == null || modeIntroduceIds.length <= 1) {
            Log.debug(TAG, "no need to set image drawable");
        } else {
            imageLeft.setImageDrawable(this.context.getDrawable(modeIntroduceIds[0]));
            imageRight.setImageDrawable(this.context.getDrawable(modeIntroduceIds[1]));
        }
        LinearLayout imagesLayout = (LinearLayout) findViewById(R.id.feature_por_layout);
        if (imagesLayout != null) {
            imagesLayout.setContentDescription(this.context.getResources().getString(R.string.tips_feature_img));
        }
        setAccessibilityTraversal(imagesLayout);
    }

    /**
     * Returns the caption views as visual left and right, swapped in right-to-left layouts to
     * match initImage.
     */
    private Pair<TextView, TextView> initText() {
        TextView textLeft;
        TextView textRight;
        if (DevkitUiUtil.isLayoutDirectionRtl(getContext())) {
            textLeft = (TextView) findViewById(R.id.ai_feature_text2);
            textRight = (TextView) findViewById(R.id.ai_feature_text1);
        } else {
            textLeft = (TextView) findViewById(R.id.ai_feature_text1);
            textRight = (TextView) findViewById(R.id.ai_feature_text2);
        }
        return new Pair<>(textLeft, textRight);
    }

    /**
     * True only when the current mode name equals one of the two aperture mode class names; false
     * when no camera environment is available.
     */
    private boolean isApertureMode() {
        String modeName = "";
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(this.context);
        if (cameraEnvironment != null) {
            ModeEnvironment modeEnvironment = cameraEnvironment.get(ModeEnvironment.class);
            if (modeEnvironment != null) {
                modeName = modeEnvironment.getModeName();
            }
            if ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(modeName)
                    || "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(modeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works only when the view sits in a LinearLayout; all margins are cleared first so values
     * from an earlier orientation or UI type do not carry over.
     */
    private void layoutOrientation(int newOrientation, UiType newUiType) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        BaseUiModel uiModel = BaseUiModel.from(getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
        layoutParams.setMargins(0, 0, 0, 0);
        switch (newOrientation) {
            case 0:
            case 180:
                layoutParams.height = -2;
                layoutParams.width = this.linearLayoutWidth;
                if (newUiType == UiType.PHONE || newUiType == UiType.ALT_MULTI_WINDOW) {
                    int horizontalMargin = SUPER_SLOW_MOTION_8;
                    // On phones the card starts just below the tab bar, or below the top of the
                    // fixed preview placeholder when the adaptive UI updater is supported.
                    int verticalMargin = uiModel.getTabBarRect().get().bottom
                            + AppUtil.getDimensionPixelSize(R.dimen.super_slow_camera_tip_margin_top);
                    if (uiModel.isSupportAdaptiveUiUpdater(this.context)) {
                        verticalMargin = uiModel.getFixedPreviewPlaceHolderRect().get().top
                                + AppUtil.getDimensionPixelSize(R.dimen.super_slow_camera_tip_margin_top);
                    }
                    layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
                } else if (newUiType == UiType.BAL_FOLD) {
                    // Falls back to a freshly built UiInfo when the adapter has none for this
                    // context.
                    layoutParams.topMargin = Optional.ofNullable(ZoomTypeAdapter.getUiInfo(this.context))
                            .orElse(new UiInfo(this.context)).notchHeight
                            + AppUtil.getDimensionPixelSize(R.dimen.camera_tip_img_title_margin_top_in_ual_fold);
                }
                // The text area may grow down to the footer bar's top edge minus a bottom margin.
                updateMaxHeightScrollView(uiModel.getFooterBarRect().get().top - getResources()
                        .getDimensionPixelSize(R.dimen.super_slow_camera_tip_margin_buttom));
                break;
            case 90:
                updateParamsFor90(newUiType, uiModel, layoutParams);
                break;
            case 270:
                updateParamsFor90(newUiType, uiModel, layoutParams);
                break;
            default:
                break;
        }
        // Pad layouts always end with zero margins, whatever the orientation branch set.
        if (newUiType == UiType.LAND_PAD || newUiType == UiType.PORTRAIT_PAD) {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        layoutParams.gravity = LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() ? 17 : 1;
        setLayoutParams(layoutParams);
    }

    /**
     * Sets the screen reader order and focuses contentText1. When contentText2 is gone, the first
     * text and the image point at each other; when it is visible, the order cycles first text,
     * second text, image. Any other visibility of contentText2 leaves the traversal links
     * unchanged.
     */
    private void setAccessibilityTraversal(final View workingIntroductionImageView) {
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        if (this.contentText1 != null && this.contentText2.getVisibility() == View.GONE) {
            this.contentText1.setAccessibilityTraversalAfter(workingIntroductionImageView.getId());
            this.contentText1.setAccessibilityTraversalBefore(workingIntroductionImageView.getId());
            workingIntroductionImageView.setAccessibilityTraversalAfter(this.contentText1.getId());
            workingIntroductionImageView.setAccessibilityTraversalBefore(this.contentText1.getId());
            AccessibilityUtil.obtainFocusActively(this.contentText1);
        }
        if (this.contentText1 != null && this.contentText2.getVisibility() == View.VISIBLE) {
            this.contentText1.setAccessibilityTraversalAfter(workingIntroductionImageView.getId());
            this.contentText1.setAccessibilityTraversalBefore(this.contentText2.getId());
            this.contentText2.setAccessibilityTraversalAfter(this.contentText1.getId());
            this.contentText2.setAccessibilityTraversalBefore(workingIntroductionImageView.getId());
            workingIntroductionImageView.setAccessibilityTraversalAfter(this.contentText2.getId());
            workingIntroductionImageView.setAccessibilityTraversalBefore(this.contentText1.getId());
            AccessibilityUtil.obtainFocusActively(this.contentText1);
        }
        // Exposes the image and both texts as children of this view's accessibility node.
        setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                    Log.error(ModeCommonIntroduceView.TAG, "IllegalArgumentException");
                }
                View view = workingIntroductionImageView;
                if (view != null) {
                    info.addChild(view);
                }
                if (ModeCommonIntroduceView.this.contentText1 != null) {
                    info.addChild(ModeCommonIntroduceView.this.contentText1);
                }
                if (ModeCommonIntroduceView.this.contentText2 != null) {
                    info.addChild(ModeCommonIntroduceView.this.contentText2);
                }
            }
        });
    }

    /**
     * contentText1 always receives the first text. contentText2 is filled and made visible only
     * when a clickable detail is supplied or there are at least two texts; otherwise it keeps its
     * inflated visibility and text.
     */
    private void textContentInit(String[] modeIntroduceTexts, DevkitUiUtil.ModeIntroduceType modeIntroduceType,
            IntroduceDetailInfo introduceDetailInfo) {
        this.contentText1 = (TextView) findViewById(R.id.tip_content);
        this.contentText1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        this.contentText1.setTextDirection(5);
        this.contentText1.setText(modeIntroduceTexts[0]);
        if (LocalizeUtil.isTibetan()) {
            this.contentText1.setPadding(0, 0, 0, (int) getContext().getResources()
                    .getDimension(R.dimen.mode_introduce_view_paddingBottom_content));
        }
        AccessibilityUtil.obtainFocusActively(this.contentText1);
        this.contentText2 = (TextView) findViewById(R.id.tip_content2);
        this.contentText2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        this.contentText2.setTextDirection(5);
        if (introduceDetailInfo == null || introduceDetailInfo.getClickableSpan() == null) {
            if (modeIntroduceTexts.length <= 1) {
                Log.pass();
                return;
            }
            this.contentText2.setText(modeIntroduceTexts[1]);
        } else {
            addDetailClickableInfo(this.contentText2, introduceDetailInfo);
        }
        this.contentText2.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the larger of the requested height and the tip image height dimension, then caps it so
     * that the text area plus MODE_TIP_IMG_HEIGHT fits within half the main view height. Example
     * with MODE_TIP_IMG_HEIGHT at 486 and a half height of 1200: a request of 900 gives 900 + 486
     * = 1386 > 1200, so the maximum becomes 714; a request of 700 stays 700.
     */
    private void updateMaxHeightScrollView(int maxHeightScrollView) {
        MaxHeightScrollView contentScrollView = (MaxHeightScrollView) findViewById(R.id.content_scrollview);
        if (contentScrollView != null) {
            int minHeightScrollView = this.context.getResources().getDimensionPixelSize(R.dimen.tip_img_height);
            int maxHeight = Math.max(maxHeightScrollView, minHeightScrollView);
            contentScrollView.setMaxHeight(maxHeight + MODE_TIP_IMG_HEIGHT > AltProductUtil
                    .getHalfMainViewHeight(this.context)
                            ? AltProductUtil.getHalfMainViewHeight(this.context) - MODE_TIP_IMG_HEIGHT
                            : Math.max(maxHeightScrollView, minHeightScrollView));
        }
    }

    /**
     * Applies sideways orientations. When the stored UI type is ALT_FOLD nothing changes, so the
     * margins stay cleared; BAL_FOLD changes only the top margin.
     */
    private void updateParamsFor90(UiType newUiType, BaseUiModel uiModel,
            LinearLayout.LayoutParams layoutParams) {
        if (this.uiType != UiType.ALT_FOLD) {
            if (newUiType == UiType.BAL_FOLD) {
                layoutParams.topMargin = AppUtil.getDimensionPixelSize(2131166671);
                return;
            }
            // Height takes linearLayoutWidth, the same value used as the width in orientations 0
            // and 180.
            layoutParams.height = this.linearLayoutWidth;
            layoutParams.width = -2;
            if (newUiType == UiType.PHONE || newUiType == UiType.ALT_MULTI_WINDOW) {
                updateMaxHeightScrollView(this.context.getResources().getDimensionPixelSize(R.dimen.tip_img_height));
            } else {
                Resources res = this.context.getResources();
                // Outside phone UI types, the limit is the screen height minus the system
                // navigation bar height and the bottom tip margin.
                updateMaxHeightScrollView((res.getDisplayMetrics().heightPixels - res
                        .getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android")))
                        - res.getDimensionPixelSize(R.dimen.super_slow_camera_tip_margin_buttom));
            }
            if (newUiType != UiType.TAH_FULL) {
                // Centers the card vertically on the preview placeholder; a center of 1000 with
                // linearLayoutWidth 600 gives a top margin of 700.
                layoutParams.setMargins(0, uiModel.getFixedPreviewPlaceHolderRect().get().centerY()
                        - (this.linearLayoutWidth / 2), 0, 0);
            }
        }
    }

    /**
     * Skips layout until a UI type is known, which can happen when an orientation event arrives
     * before onUiType.
     */
    protected void checkLayoutParams(int newOrientation, UiType newUiType) {
        if (newUiType != null) {
            layoutOrientation(newOrientation, newUiType);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For the single-image type, the feature image, when found, is passed through a mapping
        // chain before the event takes its normal route.
        if (this.type == DevkitUiUtil.ModeIntroduceType.SINGLE) {
            Optional.ofNullable(findViewById(R.id.tip_showed_feature_img)).map(new ViewMapperFunction(2))
                    .map(new ValueExtractor(1))
                    .ifPresent(new ConsumerRouter(0));
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Content is built only when setImageRes supplied contents, a type and either drawables or
        // ids; otherwise the reason is logged and the view stays empty until the next attach.
        // Content set after initialization is not shown until the view is detached and attached
        // again.
        if (!this.isInitialized) {
            boolean isAllNull = this.imgDrawables == null && this.imgIds == null;
            if (isAllNull || this.contents == null || this.type == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("onAttachedToWindow initDrawable failed, imgIds=");
                sb.append(Arrays.toString(this.imgIds));
                sb.append(",contents=");
                sb.append(Arrays.toString(this.contents));
                sb.append(",type=");
                sb.append(this.type);
                Log.debug(TAG, sb.toString());
            } else {
                initDrawable(this.imgDrawables, this.imgIds, this.contents, this.type, this.detailInfo);
                this.isInitialized = true;
            }
        }
        // setbus must have been called before attach. The listener is a sticky subscriber, so
        // registering it can deliver the last orientation at once.
        this.bus.register(this.orientationChangeListener);
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        if (uiService != null) {
            uiService.addUiTypeCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearDrawable(this.type);
        this.isInitialized = false;
        this.bus.unregister(this.orientationChangeListener);
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        if (uiService != null) {
            uiService.removeUiTypeCallback(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read after inflation so that the layout methods have the card size before the first
        // attach.
        this.linearLayoutWidth = getContext().getResources().getDimensionPixelSize(R.dimen.tip_img_view_width);
    }

    @Override
    public void onUiType(UiType newUiType, boolean isAlter) {
        // Stored first so that updateParamsFor90 and later orientation events see the new type.
        this.uiType = newUiType;
        ViewGroup.LayoutParams parentParams = null;
        ViewParent parent = getParent();
        if (parent instanceof LinearLayout) {
            parentParams = ((LinearLayout) parent).getLayoutParams();
        }
        // These are the parent's own layout params. On ALT_FOLD the parent covers only the lower
        // half of the main view; other types give it the full screen height and no top offset.
        if (parentParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) parentParams;
            if (newUiType == UiType.ALT_FOLD) {
                parentParams.height = AltProductUtil.getHalfMainViewHeight(this.context);
                relativeLayoutParams.topMargin = AltProductUtil.getHalfMainViewHeight(this.context);
            } else {
                parentParams.height = AppUtil.getScreenHeight();
                relativeLayoutParams.topMargin = 0;
            }
        }
        if (parent instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) parent;
            if (newUiType == UiType.TAH_FULL || newUiType == UiType.ALT_FOLD || newUiType == UiType.LAND_PAD
                    || newUiType == UiType.PORTRAIT_PAD) {
                linearLayout.setGravity(Gravity.CENTER);
            } else {
                linearLayout.setGravity(8388659);
            }
        }
        checkLayoutParams(this.orientation, newUiType);
    }

    /**
     * A null context falls back to the view's own context. The arrays are cloned, so later changes
     * to the caller's arrays do not alter what is shown.
     */
    public void setImageRes(Context outerContext, @NonNull IntroduceViewInfo viewInfo) {
        if (outerContext == null) {
            outerContext = getContext();
        }
        this.context = outerContext;
        this.imgDrawables = viewInfo.getImgDrawables() != null ? viewInfo.getImgDrawables().clone()
                : null;
        this.imgIds = viewInfo.getImgIds() != null ? viewInfo.getImgIds().clone() : null;
        this.contents = viewInfo.getContents() != null ? viewInfo.getContents().clone() : null;
        this.type = viewInfo.getType();
        this.detailInfo = viewInfo.getDetailInfo();
    }

    public void setbus(Bus outerBus) {
        this.bus = outerBus;
    }

    public class OrientationChangeListener {
        public OrientationChangeListener() {
        }

        @Subscribe(sticky = true)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
            int newOrientationChanged = orientationChanged.getOrientationChanged();
            // An orientation of -1 is ignored and the stored orientation is kept.
            if (newOrientationChanged != -1) {
                ModeCommonIntroduceView.this.orientation = newOrientationChanged;
                if (ActivityUtil.getUiService(ModeCommonIntroduceView.this.context).getUiType() == UiType.ALT_FOLD) {
                    // On ALT_FOLD any non-zero orientation is treated as 180.
                    int altOrientation = 0;
                    int currentOrientation = ModeCommonIntroduceView.this.orientation;
                    if (currentOrientation != 0) {
                        altOrientation = 180;
                    }
                    ModeCommonIntroduceView.this.orientation = altOrientation;
                }
                ModeCommonIntroduceView modeCommonIntroduceView = ModeCommonIntroduceView.this;
                // Rotates the layout to the new orientation before the size and margins are
                // recalculated for it.
                modeCommonIntroduceView.setOrientation(modeCommonIntroduceView.orientation, true);
                ModeCommonIntroduceView modeCommonIntroduceView2 = ModeCommonIntroduceView.this;
                modeCommonIntroduceView2.checkLayoutParams(modeCommonIntroduceView2.orientation, ModeCommonIntroduceView.this.uiType);
            }
        }
    }
}
