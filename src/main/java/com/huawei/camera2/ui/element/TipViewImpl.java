/*
 * Shows one kind of on-screen camera tip inside a ConflictableLayout: a hint, tip text with an
 * optional progress bar, one image, two images with a message, a toast, or a toast with an icon.
 * The TipConfiguration.Type given to the constructor fixes which layout is inflated. Each public
 * show method rejects calls meant for another type, then posts its work to the UI thread. There a
 * ViewStub is inflated on first use and the resulting view is cached in a field for later calls.
 * Top margins come from getDefaultMarginTop and are reapplied on UI type changes and on
 * orientation events, which arrive through a bus registered only while the view is attached.
 */
package com.huawei.camera2.ui.element;

import app.solnorex.GallerySolnoRex;
import app.solnorex.MusicSaveHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.TipView;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import surfaceinfo.FeatureSwitch;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

import app.mode2.ModeEnvironment;

import tripod.VideoHdrOffRequest;

public class TipViewImpl extends ConflictableLayout implements TipView {
    /**
     * Background style keys chosen from a toast key in setToastKeyOnMainThread and turned into
     * drawables and text properties by setMessageViewBackground.
     */
    private static final String BLACK_BACKGROUND = "black_background";
    private static final String BLACK_CAPS_BACKGROUND = "black_caps_background";
    private static final String DEFAULT_BACKGROUND = "default_background";
    /**
     * Fixed offsets added to half the main view height when AltProductUtil.isAltaFolded() is true:
     * 24 dp for tip text, 36 dp for toasts.
     */
    private static final int ALT_TIP_TEXT_TOP_MAGRIN = AppUtil.dpToPixel(24);
    private static final int ALT_TOAST_TOP_MAGRIN = AppUtil.dpToPixel(36);
    private static final int MAX_WIDTH_DEFAULT = AppUtil.getDimensionPixelSize(R.dimen.progress_bar_width);
    /**
     * Padding offsets passed to Rotate180TextView.setPaddingOffset when showTipText is asked for
     * an offset; MAX_WIDTH_DEFAULT is the second argument used otherwise.
     */
    private static final int OFFSET_VALUE_LAND = AppUtil.dpToPixel(170);
    private static final int OFFSET_VALUE_PORT = AppUtil.dpToPixel(132);
    private static final String TAG = TipViewImpl.class.getSimpleName();
    private static final String TRANSPARENT_BACKGROUND = "transparent_background";
    /**
     * Width cap applied by setTipMaxWidth when the device is held at 90 or 270 degrees.
     */
    private static final int TIP_MAX_WIDTH = AppUtil.dpToPixel(312);
    private static final String VIDEO_RESOLUTION_BACKGROUND = "video_resolution_background";

    /**
     * Guards against registering with the bus twice across repeated attach and detach cycles.
     */
    private boolean isBusRegistered;
    /**
     * Set after a toast is shown; handleUiTypeChangedWithHide reads it to decide whether a fold
     * change must hide the view.
     */
    private boolean isToastShow = false;
    private Context context;
    /**
     * Last text requested by a show method; setHorizontalMargin compares it with the story tip
     * string, and hideTip clears it.
     */
    private String message = "";
    /**
     * Key of the previous toast, compared with the next key in setToastKey to decide whether the
     * old toast must be hidden first.
     */
    private String lastToastKey = null;
    /**
     * Last known device rotation in degrees, set from sticky orientation events; -1 values are
     * never stored.
     */
    private int orientation = 0;
    private LayoutInflater inflater;
    private TextView messageView;
    /**
     * A TextView used only to display a drawable as its background in showTipTextWithView.
     */
    private TextView imageView;
    private ImageView custImageView;
    private ImageView custImageViewLeft;
    private ImageView custImageViewRight;
    private TipConfiguration.Type type;
    /**
     * Registered with the UI service in the constructor so that fold and UI type changes reach
     * handleUiTypeChangedWithHide.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean isFoldChanged) {
            TipViewImpl.this.handleUiTypeChangedWithHide(uiType, isFoldChanged);
        }
    };

    /**
     * The shorter constructors fill in a null AttributeSet, then zero for defStyle and
     * defStyleRes.
     */
    public TipViewImpl(Context context, TipConfiguration.Type type) {
        this(context, type, null);
    }

    public TipViewImpl(Context context, TipConfiguration.Type type, AttributeSet attrs) {
        this(context, type, attrs, 0);
    }

    public TipViewImpl(Context context, TipConfiguration.Type type, AttributeSet attrs, int defStyle) {
        this(context, type, attrs, defStyle, 0);
    }

    public TipViewImpl(Context context, TipConfiguration.Type type, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        this.type = type;
        this.inflater = LayoutInflater.from(this.context);
        // The type's layout must be inflated here, because every show method later finds its
        // ViewStub inside it.
        setGravity(Gravity.CENTER_HORIZONTAL);
        startInflate();
        // A value of 2 is View.LAYER_TYPE_HARDWARE, so the tip is drawn through a hardware layer.
        setLayerType(2, null);
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        // Without a UI service no callback is added, and later UI type changes then have no effect
        // on this view.
        if (uiService != null) {
            uiService.addUiTypeCallback(this.uiTypeChangedCallback);
        }
    }

    /**
     * Picks the top margin for tip text; each later check overrides the earlier ones, and 0 is
     * used when none match. For example, an out-fold product whose active mode is one of the three
     * listed mode names gets that mode's dimension, not the out-fold one. An isBaliFolded() device
     * overrides both. When AltProductUtil.isAltaFolded() is true, the method returns
     * ALT_TIP_TEXT_TOP_MAGRIN plus half the main view height, so a constant of 72 px and a half
     * height of 1000 px give 1072.
     */
    private int getDefaultMarginTop() {
        int topMargin = 0;
        if (ProductTypeUtil.isOutFoldProduct()) {
            topMargin = AppUtil.getDimensionPixelSize(R.dimen.capture_image_margin_top_outfold);
        }
        if (ProductTypeUtil.isLandScapeProduct()) {
            topMargin = AppUtil.getDimensionPixelSize(R.dimen.capture_image_margin_top_ipad);
        }
        // The mode checks run only when both the camera environment and the mode environment
        // exist; otherwise the product-based value stands.
        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(this.context);
        if (environment != null) {
            ModeEnvironment modeEnvironment = environment.get(ModeEnvironment.class);
            if (modeEnvironment != null) {
                String modeName = modeEnvironment.getModeConfiguration().getName();
                if ("com.huawei.camera2.mode.lightpainting.LightPaintingMode".equals(modeName)) {
                    topMargin = AppUtil.getDimensionPixelSize(R.dimen.capture_image_margin_top_vivo);
                }
                if ("com.huawei.camera2.mode.fluorescence.FluorescenceMode".equals(modeName)) {
                    topMargin = AppUtil.getDimensionPixelSize(R.dimen.progress_text_margin_top_fluorescene);
                }
                if ("com.huawei.camera2.mode.video.VideoMode".equals(modeName)) {
                    topMargin = AppUtil.getDimensionPixelSize(R.dimen.progress_text_margin_top_video);
                }
            }
        }
        if (ViewAnimUtil.isBaliFolded()) {
            topMargin = AppUtil.getDimensionPixelSize(R.dimen.capture_image_margin_top_bali_fold);
        }
        if (AltProductUtil.isAltaFolded()) {
            return ALT_TIP_TEXT_TOP_MAGRIN + AltProductUtil.getHalfMainViewHeight(getContext());
        }
        return topMargin;
    }

    /**
     * Hides the current tip only when the old and new keys belong to different background groups,
     * so a toast of the same style is replaced in place.
     */
    private void hideDifferentBackGroundToast(String lastToastKey, String toastKey) {
        if (!isSameBackGroundWithLastAndCurrentToastKey(lastToastKey, toastKey)) {
            hide();
        }
    }

    private void initImageView() {
        this.imageView = (TextView) findViewById(R.id.tips_image_text);
    }

    /**
     * Called right after a message ViewStub is inflated, so that tips_text resolves to the view
     * the stub just created.
     */
    private void initMessageView() {
        this.messageView = (TextView) findViewById(R.id.tips_text);
        if (ViewAnimUtil.isBaliDisplayMode()) {
            // Under isBaliDisplayMode the text width is capped by a dimension; setTipMaxWidth
            // skips its own cap in this mode so that this value stays in force.
            this.messageView.setMaxWidth(AppUtil.getDimensionPixelSize(R.dimen.text_max_size));
        }
        AccessibilityUtil.removeClickAccessibility(this.messageView);
    }

    /**
     * Returns false for the twelve listed keys and true for every other key. A null key throws
     * NullPointerException, because Java's switch on a String dereferences it.
     */
    private boolean isDefaultKey(String toastKey) {
        boolean isDefault = true;
        switch (toastKey) {
            case "ai_ultra":
            case "back_hdr_toast":
            case "dual_video_pip":
            case "portrait_boken_toast":
            case "ai_tracking_toast":
            case "pro_param_locked_unlocked":
            case "flash":
            case "super_stabilizer_toast":
            case "smart_capture_toast":
            case "front_hdr_toast":
            case "gif_mode_toast":
            case "beauty_artistic_toast":
                isDefault = false;
                break;
        }
        return isDefault;
    }

    /**
     * True when both keys are listed or both are unlisted in isDefaultKey. For example, "flash"
     * followed by "ai_ultra" gives true, while "flash" followed by "ar_position" gives false.
     */
    private boolean isSameBackGroundWithLastAndCurrentToastKey(String lastToastKey, String toastKey) {
        return isDefaultKey(lastToastKey) == isDefaultKey(toastKey);
    }

    /**
     * Reapplies the default top margin to the tip root, if that root exists in the inflated
     * layout.
     */
    private void resetTipTextMargin() {
        View tipLayoutRoot = findViewById(R.id.tip_layout_root);
        if (tipLayoutRoot != null) {
            resetTipTextLayoutParams(tipLayoutRoot);
        }
    }

    /**
     * Makes sure the custom image stub is inflated, then offsets view_parent. In the ALT_FOLD UI
     * type it gets a top margin of half the main view height; any other UI type resets the margin
     * to 0.
     */
    private void handleUiTypeChanged(UiType uiType) {
        if (this.custImageView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.cust_image_tips_viewstub);
            if (viewStub != null) {
                // After inflate() the stub leaves the hierarchy, so later findViewById calls for
                // it return null and the block is skipped.
                viewStub.inflate();
                this.custImageView = (ImageView) findViewById(R.id.cust_image_tips);
            }
        }
        View viewParent = findViewById(R.id.view_parent);
        if (viewParent != null) {
            MarginLayoutParams layoutParams = UiUtil.getLayoutParams(viewParent, MarginLayoutParams.class);
            if (layoutParams != null) {
                layoutParams.topMargin = uiType == UiType.ALT_FOLD ? AltProductUtil.getHalfMainViewHeight(this.context) : 0;
                viewParent.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Acts only on isUniqueHalfFoldProduct devices. The two UI updates are posted to the UI thread
     * in order: margin reset first, then the view_parent offset. The hide for a fold change runs
     * at once on the calling thread, and only when a toast has been shown and the message view
     * exists.
     */
    public void handleUiTypeChangedWithHide(UiType uiType, boolean isFoldChanged) {
        if (ProductTypeUtil.isUniqueHalfFoldProduct() && this.context != null) {
            // A context that is not an Activity skips both UI updates but can still reach the hide
            // below.
            if (this.context instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) this.context, () -> resetTipTextMargin());
                ActivityUtil.runOnUiThread((Activity) this.context, () -> handleUiTypeChanged(uiType));
            }
            if (isFoldChanged && this.messageView != null && this.isToastShow) {
                hide();
            }
        }
    }

    /**
     * Runs only for TIP_TOAST views. It inflates the toast message view if needed, refreshes the
     * width cap from the current sticky orientation, and, for five keys, announces the toast text
     * to accessibility services.
     */
    private void readToastOnMainThread(String toastKey, String toast) {
        if (this.type != TipConfiguration.Type.TIP_TOAST) {
            return;
        }
        if (this.messageView == null) {
            ViewStub tipMessageViewStub = (ViewStub) findViewById(R.id.tip_message_viewstub);
            if (tipMessageViewStub != null) {
                tipMessageViewStub.inflate();
                initMessageView();
            }
        }
        if (this.messageView != null) {
            // Reads the orientation from the sticky event on the bus rather than the field, so the
            // value is current even if no event has been delivered to this view yet.
            this.orientation = RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(this.context))
                    .getOrientationChanged();
            setTipMaxWidth(this.orientation);
            switch (toastKey) {
                case "portrait_boken_toast":
                case "pro_param_unlockable":
                case "ultra_snapshot":
                case "front_hdr_toast":
                case "story_mode_not_support":
                    this.messageView.announceForAccessibility(toast);
                    break;
            }
        }
    }

    /**
     * Only TIP_TOAST views take a background. It inflates the message view on first use, then maps
     * the key to one of the five background styles.
     */
    private void setToastKeyOnMainThread(String toastKey) {
        if (this.type != TipConfiguration.Type.TIP_TOAST) {
            return;
        }
        if (this.messageView == null) {
            ViewStub tipMessageViewStub = (ViewStub) findViewById(R.id.tip_message_viewstub);
            if (tipMessageViewStub != null) {
                tipMessageViewStub.inflate();
                initMessageView();
            }
        }
        // The stub can be missing from the layout; with no message view there is nothing to style.
        if (this.messageView == null) {
            return;
        }
        // Picks the message background for the toast key.
        String background;
        switch (toastKey) {
            case "ai_ultra":
            case "back_hdr_toast":
            case "tripod_stabilizer_toast":
            case "dual_video_pip":
            case "portrait_boken_toast":
            case "ai_tracking_toast":
            case "pro_param_locked_unlocked":
            case "flash":
            case "super_stabilizer_toast":
            case "smart_capture_toast":
            case "front_hdr_toast":
            case "gif_mode_toast":
            case "beauty_artistic_toast":
                // These keys get the toast drawable with caps and transparent text. This set
                // matches isDefaultKey's list plus "tripod_stabilizer_toast".
                background = DEFAULT_BACKGROUND;
                break;
            case "video_resolution_tab_bar_toast":
                background = VIDEO_RESOLUTION_BACKGROUND;
                break;
            case "ar_position":
                background = TRANSPARENT_BACKGROUND;
                break;
            case "ar_gif_save":
                background = BLACK_CAPS_BACKGROUND;
                break;
            default:
                // Every unlisted key, including keys of plain tips, falls back to the black
                // background without caps.
                background = BLACK_BACKGROUND;
                break;
        }
        setMessageViewBackground(background);
    }

    /**
     * Writes getDefaultMarginTop into the view's margin params and requests layout. Views whose
     * params are not MarginLayoutParams are left unchanged.
     */
    private void resetTipTextLayoutParams(View tipLayoutRootView) {
        ViewGroup.LayoutParams layoutParams = tipLayoutRootView.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = getDefaultMarginTop();
            tipLayoutRootView.requestLayout();
        }
    }

    /**
     * Positions the story-mode tip. When the active dynamic mode group is named
     * "DynamicStoryModeGroup" and the current message is the story_mode_group_tips string, the top
     * margin becomes story_tip_top_margin. The text is then pushed away from the tab bar on the
     * side it faces. With a top margin of 20 and a tab bar bottom of 100, orientation 90 gives a
     * left margin of 120, orientation 270 a right margin of 120, and any other orientation 0 on
     * both sides.
     */
    private void setHorizontalMargin(ViewGroup.LayoutParams layoutParams) {
        DynamicModeGroup dynamicModeGroup = null;
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(this.context);
        if (cameraEnvironment != null) {
            ModeEnvironment modeEnvironment = cameraEnvironment.get(ModeEnvironment.class);
            if (modeEnvironment != null) {
                dynamicModeGroup = modeEnvironment.getMode().getDynamicModeGroup();
            }
        }
        // With no mode group the method returns before setLayoutParams. Any margins the caller
        // wrote into the params object are then not reapplied by this call.
        if (dynamicModeGroup == null) {
            return;
        }
        if ("DynamicStoryModeGroup".equals(dynamicModeGroup.getName()) && (layoutParams instanceof MarginLayoutParams)) {
            MarginLayoutParams params = (MarginLayoutParams) layoutParams;

            if (this.message != null && this.message.equals(AppUtil.getString(R.string.story_mode_group_tips))) {
                int topMargin = AppUtil.getDimensionPixelSize(R.dimen.story_tip_top_margin);
                // The tab bar bottom is added to the top margin, giving the distance the rotated
                // text must keep from the side edge.
                Rect tabBarRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(this.context);
                int betweenHorizontalMargin = topMargin + tabBarRect.bottom;
                params.topMargin = topMargin;
                int currentOrientation = this.orientation;

                int leftMargin;
                if (currentOrientation == 90) {
                    leftMargin = betweenHorizontalMargin;
                } else {
                    leftMargin = 0;
                }
                params.leftMargin = leftMargin;
                if (this.orientation != 270) {
                    betweenHorizontalMargin = 0;
                }
                params.rightMargin = betweenHorizontalMargin;
            }
        }

        // Requires a non-null message view; both callers check this first.
        this.messageView.setLayoutParams(layoutParams);
        this.messageView.requestLayout();
    }

    /**
     * The parameter holds one of the background constants, not a toast key. Each style sets a
     * background, a caps flag and a transparent-text flag. On car devices, the two
     * toast_background styles also move the view down to transparent_ui_tip_margin_top.
     */
    private void setMessageViewBackground(String toastKey) {
        switch(toastKey) {
            case BLACK_BACKGROUND:
                this.messageView.setBackgroundResource(R.drawable.black_background);
                setMessageViewProperties(false, false);
                return;
            case DEFAULT_BACKGROUND:
                this.messageView.setBackgroundResource(R.drawable.toast_background);
                if (FeatureSwitch.isCarDevice()) {
                    setMessageViewMargin();
                }
                setMessageViewProperties(true, true);
                return;
            case VIDEO_RESOLUTION_BACKGROUND:
                this.messageView.setBackgroundResource(R.drawable.toast_background);
                this.messageView.setGravity(Gravity.CENTER);
                if (FeatureSwitch.isCarDevice()) {
                    setMessageViewMargin();
                }
                setMessageViewProperties(false, true);
                return;
            case BLACK_CAPS_BACKGROUND:
                this.messageView.setBackgroundResource(R.drawable.black_background);
                setMessageViewProperties(true, false);
                return;
            default:
                // Alpha 0 clears the background entirely; this is the case for
                // TRANSPARENT_BACKGROUND and any unknown style.
                this.messageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                setMessageViewProperties(false, false);
                return;
        }
    }

    /**
     * Changes the top margin in place without calling setLayoutParams; the new value shows up on
     * the next layout pass.
     */
    private void setMessageViewMargin() {
        ViewGroup.LayoutParams layoutParams = this.messageView.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = AppUtil.getDimensionPixelSize(R.dimen.transparent_ui_tip_margin_top);
        }
    }

    /**
     * Only a TextTransparentTextView supports transparent text, so for a plain TextView the second
     * flag is ignored.
     */
    private void setMessageViewProperties(boolean allCaps, boolean isTransparent) {
        this.messageView.setAllCaps(allCaps);
        if (this.messageView instanceof TextTransparentTextView) {
            ((TextTransparentTextView) this.messageView).setTextTransparent(isTransparent);
        }
    }

    /**
     * Caps the text width at TIP_MAX_WIDTH in landscape (90 or 270 degrees), except in Bali
     * display mode or for two-image tips. Other orientations leave the previous maximum width as
     * it was.
     */
    private void setTipMaxWidth(int orientation) {
        if (!ViewAnimUtil.isBaliDisplayMode() && (orientation == 90 || orientation == 270) && this.type != TipConfiguration.Type.TIP_2_IMAGEVIEW) {
            this.messageView.setMaxWidth(TIP_MAX_WIDTH);
        }
    }

    /**
     * Without a progress bar, both progress views are hidden at once. The rotation listener is
     * installed in either case, but it changes visibility only when a progress bar is wanted. The
     * unchecked cast requires a Rotate180TextView, and the only caller checks for one.
     */
    private void showProgressBar(boolean isShowProgress) {
        final View progressParent = findViewById(R.id.progress_bar_parent);
        final View progressCircle = findViewById(R.id.progress_bar_circle);
        if (!isShowProgress) {
            if (progressParent != null) {
                progressParent.setVisibility(View.GONE);
            }
            if (progressCircle != null) {
                progressCircle.setVisibility(View.GONE);
            }
        }
        ((Rotate180TextView) this.messageView).setRotatableListener((degrees, needAnimate) -> {
            // Values 0 and 8 are View.VISIBLE and View.GONE. visibility2 starts at 1 and is set to
            // 0 only at 180 degrees. The result: at 180 degrees the progress parent is gone and
            // the circle is visible; at any other angle the parent is visible and the circle is
            // gone.
            int visibility;
            int visibility2 = 1;
            if (degrees == 180) {
                visibility2 = 0;
            }
            if (isShowProgress) {
                if (progressParent != null) {
                    if (visibility2 != 0) {
                        visibility = 0;
                    } else {
                        visibility = 8;
                    }
                    progressParent.setVisibility(visibility);
                }
                if (progressCircle != null) {
                    View view = progressCircle;
                    if (visibility2 != 0) {
                        visibility2 = 8;
                    }
                    view.setVisibility(visibility2);
                }
            }
        });
    }

    /**
     * Inflates the layout for the tip type into this view. TIP_HINT and TIP_TEXT_VIEW share one
     * layout, and any other type inflates nothing.
     */
    private void startInflate() {
        Log.debug(TAG, "startInflate");
        switch (this.type) {
            case TIP_HINT:
                this.inflater.inflate(R.layout.tips_text, this, true);
                return;
            case TIP_TEXT_VIEW:
                this.inflater.inflate(R.layout.tips_text, this, true);
                return;
            case TIP_IMAGEVIEW:
                this.inflater.inflate(R.layout.tips_imageview, this, true);
                return;
            case TIP_2_IMAGEVIEW:
                this.inflater.inflate(R.layout.tips_2_imageview, this, true);
                return;
            case TIP_TOAST:
                this.inflater.inflate(R.layout.tips_toast, this, true);
                return;
            case TIP_TOAST_WITH_VIEW:
                this.inflater.inflate(R.layout.tips_toast_with_view, this, true);
                return;
            default:
                return;
        }
    }

    public String getMessage() {
        return this.message;
    }

    public TextView getMessageView() {
        return this.messageView;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public TipConfiguration.Type getType() {
        return this.type;
    }

    /**
     * Posted to the UI thread; the unchecked cast requires the context to be an Activity.
     * Image-only tips have no message view, so TIP_IMAGEVIEW is still hidden when messageView is
     * null; other types with no message view have nothing shown and return early.
     */
    @Override
    public void hideTip() {
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {

            @Override
            public void run() {
                if (TipViewImpl.this.messageView == null && TipViewImpl.this.type != TipConfiguration.Type.TIP_IMAGEVIEW) {
                    Log.debug(TipViewImpl.TAG, "hideTip messageView is null");
                    return;
                }
                TipViewImpl.this.message = "";
                TipViewImpl.this.hide();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens only when a bus exists. The flag is set before register, so a later
        // detach knows to unregister.
        if (!this.isBusRegistered) {
            Bus bus = ActivityUtil.getBus(this.context);
            if (bus != null) {
                this.isBusRegistered = true;
                bus.register(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared only after a successful unregister, so a missing bus leaves the view
        // marked as registered.
        if (this.isBusRegistered) {
            Bus bus = ActivityUtil.getBus(this.context);
            if (bus != null) {
                bus.unregister(this);
                this.isBusRegistered = false;
            }
        }
    }

    /**
     * As a sticky subscriber, this also receives the most recent orientation event as soon as the
     * view registers on attach. A value of -1 carries no orientation and is ignored. Otherwise,
     * the story tip margins and the width cap are reapplied to an existing message view.
     */
    @Subscribe(sticky = true)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        if (event.getOrientationChanged() != -1) {
            this.orientation = event.getOrientationChanged();
            if (this.messageView != null) {
                setHorizontalMargin(this.messageView.getLayoutParams());
                setTipMaxWidth(this.orientation);
            }
        }
    }

    /**
     * Hands off to the main thread, where the accessibility announcement and view lookups must
     * run.
     */
    public void readToast(final String toastKey, final String toast) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                TipViewImpl.this.readToastOnMainThread(toastKey, toast);
            }
        });
    }

    /**
     * Runs on the caller's thread: it compares with the previous key, possibly hides, and records
     * the new key before the background change is posted. The first key ever set never causes a
     * hide.
     */
    public void setToastKey(final String toastKey) {
        if (this.lastToastKey != null) {
            hideDifferentBackGroundToast(this.lastToastKey, toastKey);
        }
        this.lastToastKey = toastKey;
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                TipViewImpl.this.setToastKeyOnMainThread(toastKey);
            }
        });
    }

    /**
     * Only TIP_HINT views accept a hint. The message is stored even when the context is not an
     * Activity, but in that case nothing is shown.
     */
    @Override
    public void showHint(final String message) {
        Log.debug(TAG, "showHint message: " + message);
        if (this.type != TipConfiguration.Type.TIP_HINT) {
            Log.debug(TAG, "showHint type error");
            return;
        }
        this.message = message;
        if (this.context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {

                @Override
                public void run() {
                    if (TipViewImpl.this.messageView == null) {
                        ViewStub messageViewStub = (ViewStub) TipViewImpl.this.findViewById(R.id.hint_message_viewstub);
                        if (messageViewStub != null) {
                            messageViewStub.inflate();
                            TipViewImpl.this.initMessageView();
                        }
                    }
                    if (TipViewImpl.this.messageView == null) {
                        Log.debug(TipViewImpl.TAG, "showHint messageView is null");
                        return;
                    }
                    View tipLayoutRootView = TipViewImpl.this.findViewById(R.id.tip_layout_root);
                    // Unlike showTipText, there is no fallback when tip_layout_root is absent; a
                    // null root would fail inside resetTipTextLayoutParams.
                    TipViewImpl.this.resetTipTextLayoutParams(tipLayoutRootView);
                    TipViewImpl.this.messageView.setText(message);
                    // The text size is applied after setText through SuitableAgingUtil, so each
                    // call reapplies the size rule.
                    SuitableAgingUtil.setTipsTextSize(TipViewImpl.this.messageView, TipViewImpl.this.context);
                    TipViewImpl.this.show();
                }
            });
        }
    }

    /**
     * Only TIP_IMAGEVIEW views take an image. The image view comes from a lazily inflated stub,
     * and the content description is set with the drawable so accessibility matches the picture.
     */
    public void showImageView(final Drawable viewDrawable, final String contentDescription) {
        Log.debug(TAG, "showImageView viewDrawable: " + viewDrawable);
        if (this.type != TipConfiguration.Type.TIP_IMAGEVIEW) {
            Log.debug(TAG, "showImageView type error");
        } else if (this.context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {

                @Override
                public void run() {
                    if (TipViewImpl.this.custImageView == null) {
                        ViewStub custImageTipsViewStub = (ViewStub) TipViewImpl.this.findViewById(R.id.cust_image_tips_viewstub);
                        if (custImageTipsViewStub != null) {
                            custImageTipsViewStub.inflate();
                            TipViewImpl.this.custImageView = (ImageView) TipViewImpl.this.findViewById(R.id.cust_image_tips);
                        }
                    }
                    if (TipViewImpl.this.custImageView == null) {
                        Log.debug(TipViewImpl.TAG, "showImageView custImageView is null");
                        return;
                    }
                    TipViewImpl.this.custImageView.setImageDrawable(viewDrawable);
                    TipViewImpl.this.custImageView.setContentDescription(contentDescription);
                    TipViewImpl.this.show();
                }
            });
        }
    }

    @Override
    public void showTipText(final String message, final boolean isNeedOffset, final boolean isShowProgressBar) {
        // Logs only when the text changes, so repeated calls with the same text add no log line.
        // The stored message is still overwritten after the type check.
        if (!Objects.equals(this.message, message)) {
            Log.debug(TAG, Log.Domain.GUI, "Show tip text message:" + message);
        }
        if (this.type != TipConfiguration.Type.TIP_TEXT_VIEW) {
            Log.debug(TAG, Log.Domain.MISC, "Show tip type error");
            return;
        }
        this.message = message;
        // The unchecked cast requires the context to be an Activity here, unlike the guarded calls
        // in showHint and showImageView.
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {

            @Override
            public void run() {
                if (TipViewImpl.this.messageView == null) {
                    ViewStub messageViewStub = (ViewStub) TipViewImpl.this.findViewById(R.id.hint_message_viewstub);
                    if (messageViewStub != null) {
                        messageViewStub.inflate();
                        TipViewImpl.this.initMessageView();
                    }
                }
                if (TipViewImpl.this.messageView == null) {
                    Log.debug(TipViewImpl.TAG, "showHint messageView is null");
                    return;
                }
                // With a progress bar the text is aligned to the start, vertically centered;
                // otherwise it is fully centered.
                TipViewImpl.this.messageView.setGravity(isShowProgressBar ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
                if (TipViewImpl.this.messageView instanceof Rotate180TextView) {
                    int maxWidth;
                    int maxHeight;
                    Rotate180TextView rotate180TextView = (Rotate180TextView) TipViewImpl.this.messageView;
                    // With an offset, the arguments are OFFSET_VALUE_LAND and OFFSET_VALUE_PORT;
                    // without one they are 0 and MAX_WIDTH_DEFAULT. The trailing true is passed
                    // through unchanged.
                    if (isNeedOffset) {
                        maxWidth = TipViewImpl.OFFSET_VALUE_LAND;
                    } else {
                        maxWidth = 0;
                    }
                    if (isNeedOffset) {
                        maxHeight = TipViewImpl.OFFSET_VALUE_PORT;
                    } else {
                        maxHeight = TipViewImpl.MAX_WIDTH_DEFAULT;
                    }
                    rotate180TextView.setPaddingOffset(maxWidth, maxHeight, true);
                    TipViewImpl.this.showProgressBar(isShowProgressBar);
                }
                View tipLayoutRootView = TipViewImpl.this.findViewById(R.id.tip_layout_root);
                TipViewImpl tipViewImpl = TipViewImpl.this;
                // Layouts without a tip root get the default top margin on the message view
                // itself.
                if (tipLayoutRootView == null) {
                    tipLayoutRootView = TipViewImpl.this.messageView;
                }
                tipViewImpl.resetTipTextLayoutParams(tipLayoutRootView);
                TipViewImpl.this.messageView.setText(message);
                SuitableAgingUtil.setTipsTextSize(TipViewImpl.this.messageView, TipViewImpl.this.context);
                TipViewImpl.this.show();
                // Called again after show(), in addition to initMessageView, so the click
                // accessibility action is removed each time text is shown.
                AccessibilityUtil.removeClickAccessibility(TipViewImpl.this.messageView);
            }
        });
    }

    /**
     * Only TIP_TOAST_WITH_VIEW views accept this call. The drawable is set as the background of
     * the image TextView, and the message view then takes the default top margin.
     */
    public void showTipTextWithView(final String message, final Drawable viewDrawable) {
        Log.debug(TAG, "showTipTextWithView message: " + message + ", viewDrawable: " + viewDrawable);
        if (this.type != TipConfiguration.Type.TIP_TOAST_WITH_VIEW) {
            Log.debug(TAG, "showTipTextWithView type error");
            return;
        }
        this.message = message;
        if (this.context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {

                @Override
                public void run() {
                    if (TipViewImpl.this.messageView == null) {
                        ViewStub messageViewStub = (ViewStub) TipViewImpl.this.findViewById(R.id.toast_message_with_image_viewstub);
                        if (messageViewStub != null) {
                            messageViewStub.inflate();
                            TipViewImpl.this.initMessageView();
                        }
                    }
                    if (TipViewImpl.this.messageView == null) {
                        Log.debug(TipViewImpl.TAG, "showTipTextWithView messageView is null");
                        return;
                    }
                    TipViewImpl.this.messageView.setText(message);
                    // The image view is looked up only once, after the stub has been inflated; it
                    // must exist in that layout, because it is used without a null check.
                    if (TipViewImpl.this.imageView == null) {
                        TipViewImpl.this.initImageView();
                    }
                    TipViewImpl.this.imageView.setBackground(viewDrawable);
                    TipViewImpl.this.resetTipTextLayoutParams(TipViewImpl.this.messageView);
                    TipViewImpl.this.show();
                }
            });
        }
    }

    /**
     * Only TIP_2_IMAGEVIEW views accept this call. Both images and the message view come from one
     * stub; if any of the three is still null, inflation is tried again, and the call returns if
     * they remain missing. Here the message view is found directly, not through initMessageView,
     * so the Bali width cap and accessibility change are not applied to it.
     */
    public void showTipsWith2ImageView(final Drawable viewDrawableLeft, final Drawable viewDrawableRight, final String contentDescription) {
        Log.debug(TAG, "showImageView viewDrawable: " + viewDrawableLeft + ", " + viewDrawableRight);
        if (this.type != TipConfiguration.Type.TIP_2_IMAGEVIEW) {
            Log.debug(TAG, "showImageView type error");
        } else if (this.context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {

                @Override
                public void run() {
                    if (TipViewImpl.this.custImageViewLeft == null || TipViewImpl.this.custImageViewRight == null || TipViewImpl.this.messageView == null) {
                        ViewStub messageViewStub = (ViewStub) TipViewImpl.this.findViewById(R.id.cust_2_image_tips_viewstub);
                        if (messageViewStub != null) {
                            messageViewStub.inflate();
                            TipViewImpl.this.custImageViewLeft = (ImageView) TipViewImpl.this.findViewById(R.id.cust_2_image_tips_left);
                            TipViewImpl.this.custImageViewRight = (ImageView) TipViewImpl.this.findViewById(R.id.cust_2_image_tips_right);
                            TipViewImpl.this.messageView = (TextView) TipViewImpl.this.findViewById(R.id.tips_2_image_message_view);
                        }
                    }
                    if (TipViewImpl.this.custImageViewLeft == null || TipViewImpl.this.custImageViewRight == null || TipViewImpl.this.messageView == null) {
                        Log.debug(TipViewImpl.TAG, "showImageView custImageViewLeft or custImageViewLeftRight is null");
                        return;
                    }
                    TipViewImpl.this.custImageViewLeft.setImageDrawable(viewDrawableLeft);
                    TipViewImpl.this.custImageViewRight.setImageDrawable(viewDrawableRight);
                    // Tapping the right image hides the tip, then releases the media player,
                    // deletes the saved music files and clears the gallery helper, in that order.
                    TipViewImpl.this.custImageViewRight.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TipViewImpl.this.hide();
                            MediaPlayHelper.getInstance().release();
                            MusicSaveHelper.getInstance();
                            MusicSaveHelper.deleteFiles(TipViewImpl.this.context);
                            GallerySolnoRex.getInstance().clear();
                        }
                    });
                    // The contentDescription argument becomes the visible text. Its spoken
                    // description wraps it in the localized vlog_tips format.
                    TipViewImpl.this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SuitableAgingUtil.getVlogMusicLargeTextSize(TipViewImpl.this.context));
                    TipViewImpl.this.messageView.setText(contentDescription);
                    TipViewImpl.this.messageView.setContentDescription(LocalizeUtil.getLocalizeString(TipViewImpl.this.context.getString(R.string.vlog_tips), contentDescription));
                    TipViewImpl.this.show();
                }
            });
        }
    }

    /**
     * Only TIP_TOAST views accept a toast. The duration is only logged here; nothing in this
     * method schedules a hide.
     */
    @Override
    public void showToast(final String message, int duration) {
        Log.debug(TAG, "showToast message: " + message + " duration" + duration);
        if (this.type != TipConfiguration.Type.TIP_TOAST) {
            Log.debug(TAG, "showToast type error");
            return;
        }
        this.message = message;
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {

            @Override
            public void run() {
                if (TipViewImpl.this.messageView == null) {
                    ViewStub messageViewStub = (ViewStub) TipViewImpl.this.findViewById(R.id.tip_message_viewstub);
                    if (messageViewStub != null) {
                        messageViewStub.inflate();
                        TipViewImpl.this.initMessageView();
                    }
                }
                if (TipViewImpl.this.messageView == null) {
                    Log.debug(TipViewImpl.TAG, "showToast messageView is null");
                    return;
                }
                TipViewImpl.this.messageView.setText(message);
                ViewGroup.LayoutParams layoutParams = TipViewImpl.this.messageView.getLayoutParams();
                // The toast starts from the tip default margin. In the
                // AltProductUtil.isAltaFolded() state it becomes ALT_TOAST_TOP_MAGRIN plus half
                // the main view height, which is 12 dp lower than tip text in that state.
                int topMargin = TipViewImpl.this.getDefaultMarginTop();
                if (layoutParams instanceof MarginLayoutParams) {
                    if (AltProductUtil.isAltaFolded()) {
                        int halfMainViewHeight = AltProductUtil.getHalfMainViewHeight(TipViewImpl.this.getContext());
                        topMargin = TipViewImpl.ALT_TOAST_TOP_MAGRIN + halfMainViewHeight;
                    }
                    ((MarginLayoutParams) layoutParams).topMargin = topMargin;
                }
                // For the story tip message, this may replace the top margin and set side margins
                // based on the current orientation.
                TipViewImpl.this.setHorizontalMargin(layoutParams);
                // Text size priority: the extra-large font setting comes first, then the new
                // simple mode, then the default tip text size.
                if (SuitableAgingUtil.isExtraLargeFrontSize()) {
                    TipViewImpl.this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.getDimensionPixelSize(R.dimen.txt_personal_capture_tips_text_size));
                } else if (ActivityUtil.isNewSimpleModeOn()) {
                    TipViewImpl.this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.getDimensionPixelSize(R.dimen.simple_ui_toast_text_size));
                } else {
                    TipViewImpl.this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.getDimensionPixelSize(R.dimen.ar_tip_text_size));
                }
                TipViewImpl.this.show();
                // Set after show(), so a fold change can later hide this toast through
                // handleUiTypeChangedWithHide.
                TipViewImpl.this.isToastShow = true;
            }
        });
    }
}
