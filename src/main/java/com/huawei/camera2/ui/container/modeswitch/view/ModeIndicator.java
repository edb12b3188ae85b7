/*
 * A layout that shows the current mode name with a close button and an optional extra view in a
 * holder. Tapping close switches back to the default mode, unless a SWITCH_MODE barrier is set on
 * the user action service. setCurrentOrientation passes the orientation to a per-UiType consumer
 * and then re-lays the children out horizontally for 0 and 180 and vertically for other angles. In
 * vertical layouts the children are reordered later on the UI thread by a ModeViewUpdateRunnable
 * with type 0. Child views are found in onFinishInflate, so most methods need inflation to have
 * finished.
 */
package com.huawei.camera2.ui.container.modeswitch.view;

import app.mode22.TypefaceUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.arvector.vectordownload.ConsumerDispatcher;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchViewInterface;
import com.huawei.camera2.ui.element.ConflictableLayout;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.uiservice.renderer.view.VerticalTextView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.VibrateUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * mode indicator.
 */
@SuppressFBWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class ModeIndicator extends ConflictableLayout implements ModeSwitchViewInterface, View.OnClickListener,
        View.OnTouchListener {

    private static final String TAG = "ModeIndicator";
    /**
     * No real angle is -1, so the first rotateModeIndicator call always lays the children out.
     */
    private static final int INIT_ORIENTATION = -1;
    private static final String LANGUAGE_PT_LOWER_CASE = "pt";
    private static final String LANGUAGE_PT_UPPER_CASE = "PT";
    private static final String LANGUAGE_RU = "ru";
    private static final String LANGUAGE_UK = "uk";

    private VerticalTextView modeIndicatorView;
    private LinearLayout modeIndicatorBackground;
    private ImageView modeCloseButton;
    private ModeSwitchPresenterInterface modeSwitchPresenter;
    private UserActionService userActionService;
    private UserActionService.ActionCallback userActionSender;
    /**
     * The extra view shown beside the text; while it is set, a close tap does not send the
     * exit-mode action.
     */
    private View specificView;
    /**
     * Spacer that is shown only in vertical layouts and kept first or last in the child order.
     */
    private View centerHelper;
    private ViewGroup externalViewHolder;
    /**
     * Derived in rotateModeIndicator: true for 0 and 180; it also decides the child order in
     * updateChildIndexLayout.
     */
    private boolean isPortrait = true;
    /**
     * The last angle passed to rotateModeIndicator, used to skip relayout when the angle hasn't
     * changed.
     */
    private int lastOrientation = INIT_ORIENTATION;

    /**
     * Built during construction, with LAND_PAD mapped to dispatch type 0 and TAH_FULL to 1; the
     * wrapper keeps the map read-only.
     */
    private final Map<UiType, Consumer<Integer>> orientationUiTypeMap = Collections.unmodifiableMap(new ModeIndicator.updateUiTypeMap(this));

    //CHECKSTYLE:OFF

    /**
     * The constructor of ModeIndicator
     * @param context the text context
     */
    public ModeIndicator(Context context) {
        super(context);
    }

    /**
     * The constructor of ModeIndicator
     *
     * @param context the text Content
     * @param attrs the text attribute
     */
    public ModeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor of ModeIndicator
     *
     * @param context the text Content
     * @param attrs the text attribute
     * @param defStyleAttr the style attribute
     */
    public ModeIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The constructor of ModeIndicator
     *
     * @param context the text Content
     * @param attrs the text attribute
     * @param defStyleAttr the style attribute
     * @param defStyleRes the Res attribute
     */
    public ModeIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    //CHECKSTYLE:ON
    /**
     * on finish inflate;
     *
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must succeed before setColor, setSpecificView or the layout methods are
        // called, since those use the views directly.
        modeIndicatorBackground = (LinearLayout) findViewById(R.id.mode_background);
        modeIndicatorView = (VerticalTextView) findViewById(R.id.mode_indicator);
        modeIndicatorView.setTypeface(TypefaceUtil.getHeavyTypeface());
        // Starts horizontal; rotateCloseButtonAndTextView switches the text to vertical in
        // landscape.
        modeIndicatorView.setVertical(false);
        modeCloseButton = (ImageView) findViewById(R.id.mode_close_button);
        // The close button gets both listeners: onTouch returns false, so the tap still reaches
        // onClick.
        modeCloseButton.setOnClickListener(this);
        modeCloseButton.setOnTouchListener(this);
        centerHelper = findViewById(R.id.center_helper);
        externalViewHolder = ((ViewGroup) findViewById(R.id.external_view_container));
    }

    /**
     * init
     *
     * @param controller UiController
     * @param platformService PlatformService
     */
    @Override
    public void init(UiController controller, PlatformService platformService) {
        if (platformService != null) {
            userActionService = platformService.getService(UserActionService.class);
            // userActionSender stays null when the service isn't an ActionCallback, and onClick
            // then sends no exit-mode action.
            if (userActionService instanceof UserActionService.ActionCallback) {
                userActionSender = (UserActionService.ActionCallback) userActionService;
            }
        }
    }

    /**
     * Whether UI for available modes change.
     *
     * @return false
     */
    @Override
    public boolean updateUiForAvailableModesChanged() {
        return false;
    }

    /**
     * Update UI for mode change: hides the mode indicator text and the close button.
     *
     * @param previousModeGroup String
     * @param newModeGroup String
     */
    @Override
    public void updateUiForModeChanged(String previousModeGroup, String newModeGroup) {
        // Does nothing before the presenter is set or before inflation.
        if (modeSwitchPresenter == null || modeIndicatorView == null) {
            return;
        }
        // Restores full opacity in case it was faded, and leaves the text and close button hidden
        // until shown elsewhere.
        setAlpha(1.0f);
        modeIndicatorView.setVisibility(View.GONE);
        modeCloseButton.setVisibility(View.GONE);
    }

    /**
     * on click.
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // The barrier check comes first, so a blocked tap neither reports, vibrates nor switches
        // modes.
        if (userActionService != null && userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)) {
            Log.warn(TAG, "onClick event is ignored, hasBarrier");
            return;
        }
        // mode close report
        ReporterWrap.atModeClose();
        VibrateUtil.doClick();
        if (modeSwitchPresenter != null) {
            // The exit-mode action is sent only when no extra view is shown.
            if (null != userActionSender && null == specificView) {
                userActionSender.onAction(
                        UserActionService.UserAction.ACTION_EXIT_MODE_IN_MORE_MENU, "ModeIndicatorOnClick");
            }
            // Clears the security-camera more-menu click flag before the switch to the default
            // mode.
            if (AppUtil.isInSecurityCamera()) {
                AppUtil.setSecurityCameraMoreMenuClick(false);
            }
            modeSwitchPresenter.switchToDefaultMode();
        }
    }

    /**
     * on touch.
     *
     * @param view View
     * @param motionEvent MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A null event is ignored; returning false leaves the event for other handlers.
        if (motionEvent == null) {
            Log.error(TAG, "touch event is ignored");
            return false;
        }
        if (userActionService != null && userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)) {
            Log.warn(TAG, "touch event is ignored, hasBarrier");
            return false;
        }
        // On touch down, a frame of the current preview is grabbed for blurring, before the
        // click's mode switch happens.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Log.debug(TAG, "on ACTION_DOWN");
            CapturePreviewUtil.obtainCurrentFrameForBlur(getContext());
        }
        // Always false, so the button's normal click handling still runs and calls onClick.
        return false;
    }

    /**
     * set color.
     *
     * @param color int
     */
    public void setColor(int color) {
        // Needs inflation to have finished; the same color tints both the text and the close icon.
        modeIndicatorView.setTextColor(color);
        modeCloseButton.setColorFilter(color);
    }

    /**
     * set current orientation.
     *
     * @param orientation int
     * @param type UiType
     */
    public void setCurrentOrientation(int orientation, UiType type) {
        if (modeIndicatorView == null) {
            return;
        }
        // UiType values not in the map get a fresh dispatcher with type 2; the consumer is given
        // the angle first, then the layout is rotated.
        Consumer<Integer> consumer = orientationUiTypeMap.getOrDefault(type, new ConsumerDispatcher(this, 2));
        consumer.accept(orientation);
        // TAH_FULL always uses the 270 layout, whatever the device angle, so it stays vertical;
        // other types use the given angle.
        rotateModeIndicator(type == UiType.TAH_FULL ? 270 : orientation);
    }

    /**
     * Reorders the children of the mode indicator background.
     *
     * @param indicator the mode indicator
     * @param isLtr whether the layout direction is left to right
     */
    public static void runChildIndexUpdate(ModeIndicator indicator, boolean isLtr) {
        // Public entry for ModeViewUpdateRunnable, which runs the reorder after it was posted from
        // updateChildIndex.
        updateChildIndexLayout(indicator, isLtr);
    }

    private static void updateChildIndexLayout(ModeIndicator indicator, boolean isLtr) {
        // All four children are removed and added back, so their order depends only on the branch
        // below.
        indicator.modeIndicatorBackground.removeView(indicator.centerHelper);
        indicator.modeIndicatorBackground.removeView(indicator.modeIndicatorView);
        indicator.modeIndicatorBackground.removeView(indicator.modeCloseButton);
        indicator.modeIndicatorBackground.removeView(indicator.externalViewHolder);
        // A vertical LinearLayout doesn't reverse its children for right-to-left layouts, so the
        // reversed order is set here by hand; portrait and LTR use the natural order.
        if (isLtr || indicator.isPortrait) {
            indicator.modeIndicatorBackground.addView(indicator.centerHelper);
            indicator.modeIndicatorBackground.addView(indicator.modeIndicatorView);
            indicator.modeIndicatorBackground.addView(indicator.modeCloseButton);
            indicator.modeIndicatorBackground.addView(indicator.externalViewHolder);
        } else {
            indicator.modeIndicatorBackground.addView(indicator.externalViewHolder);
            indicator.modeIndicatorBackground.addView(indicator.modeCloseButton);
            indicator.modeIndicatorBackground.addView(indicator.modeIndicatorView);
            indicator.modeIndicatorBackground.addView(indicator.centerHelper);
        }
    }

    public static void applyNormalOrientation(ModeIndicator indicator, int orientation) {
        indicator.setNormalOrientation(orientation);
    }

    private void setNormalOrientation(int orientation) {
        // Only 180 flips the text upside down; 0, 90 and 270 leave it upright.
        modeIndicatorView.setRotation(orientation == 180 ? 180 : 0);
        modeIndicatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil
                .getDimensionPixelSize(R.dimen.mode_indicator_text_size));
    }

    /**
     * set Land Orientation
     *
     * @param orientation int
     */
    public final void setLandOrientation(int orientation) {
        // Flips the text for 90 and 180, unlike setNormalOrientation, which flips only for 180.
        modeIndicatorView.setRotation(((orientation == 180) || (orientation == 90)) ? 180 : 0);
    }

    /**
     * set Tah Type Orientation
     *
     * @param orientation int
     */
    public final void setTahTypeOrientation(int orientation) {
        // Only 90 flips the text; the text size also depends on the language.
        modeIndicatorView.setRotation(orientation == 90 ? 180 : 0);
        // Simplified or traditional Chinese and English use the normal size; every other language
        // uses the large-font normal dimension.
        modeIndicatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil
                .getDimensionPixelSize(LocalizeUtil.isChineseSimplifiedAndTraditional()
                        || LocalizeUtil.isEnglish()
                        ? R.dimen.mode_indicator_text_size
                        : R.dimen.mode_indicator_text_size_large_font_normal));
    }

    /**
     * Runs later through View.post, so the reorder happens after the current layout changes, not
     * in the middle of them.
     */
    private void updateChildIndex(final boolean isLtr) {
        // reorder the children later on the UI thread
        post(new ModeViewUpdateRunnable(this, isLtr, 0));
    }

    private void rotateCloseButtonAndTextView() {
        // Any missing view means inflation hasn't finished, so no layout is changed.
        if (modeIndicatorView == null || modeCloseButton == null || modeIndicatorBackground == null) {
            return;
        }
        boolean isLtr = !DevkitUiUtil.isLayoutDirectionRtl(getContext());
        // Portrait: horizontal text with a start margin, and a width limit of the full screen.
        if (isPortrait) {
            centerHelper.setVisibility(View.GONE);
            modeIndicatorView.setVertical(!isPortrait);
            LinearLayout.LayoutParams modeIndicatorViewParams = (LinearLayout.LayoutParams) modeIndicatorView
                    .getLayoutParams();
            modeIndicatorViewParams.setMargins(0, 0, 0, 0);
            modeIndicatorViewParams.setMarginStart(
                    AppUtil.getDimensionPixelSize(R.dimen.mode_group_indicator_margin_start));
            modeIndicatorView.setMaxWidth(AppUtil.getScreenWidth());
            modeIndicatorView.setLayoutParams(modeIndicatorViewParams);
            modeIndicatorView.requestLayout();

            LinearLayout.LayoutParams modeCloseButtonParams = (LinearLayout.LayoutParams) modeCloseButton
                    .getLayoutParams();
            modeCloseButtonParams.setMarginStart(AppUtil
                    .getDimensionPixelSize(R.dimen.mode_indicator_margin_top));
            modeCloseButton.setLayoutParams(modeCloseButtonParams);
        } else {
            centerHelper.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams modeIndicatorViewParams = (LinearLayout.LayoutParams) modeIndicatorView
                    .getLayoutParams();
            // In landscape the margin goes below the text for LTR and above it for RTL, to match
            // the reversed child order.
            int margin = AppUtil.getDimensionPixelSize(R.dimen.mode_indicator_margin_top);
            if (isLtr) {
                modeIndicatorViewParams.setMargins(0, 0, 0, margin);
            } else {
                modeIndicatorViewParams.setMargins(0, margin, 0, 0);
            }
            modeIndicatorViewParams.setMarginStart(0);
            // Fold devices with a full display use their own width limit for the vertical text.
            modeIndicatorView.setMaxWidth(ProductTypeUtil.isFoldProductWithFullDisp()
                    ? AppUtil.getDimensionPixelSize(R.dimen.mode_indicator_view_width_in_fold_with_full_disp)
                    : AppUtil.getDimensionPixelSize(R.dimen.mode_indicator_view_width));
            modeIndicatorView.setLayoutParams(modeIndicatorViewParams);
            modeIndicatorView.setVertical(!isPortrait);
            LinearLayout.LayoutParams modeCloseButtonParams = (LinearLayout.LayoutParams) modeCloseButton
                    .getLayoutParams();
            modeCloseButtonParams.setMargins(0, 0, 0, 0);
            modeCloseButtonParams.setMarginStart(0);
            modeCloseButton.setLayoutParams(modeCloseButtonParams);
        }
        // The reorder is posted, so it happens after the margins set here are applied.
        updateChildIndex(isLtr);
        // Landscape products then get a fixed top margin on the background; others are left
        // unchanged.
        customLayoutModeIndicatorParamsForPad();
    }

    private void customLayoutModeIndicatorParamsForPad() {
        if (!ProductTypeUtil.isLandScapeProduct() || modeIndicatorBackground == null) {
            return;
        }
        Log.info(TAG, "customLayoutModeIndicatorParamsForPad");
        LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams) modeIndicatorBackground
                .getLayoutParams();
        int margin = AppUtil.getDimensionPixelSize(R.dimen.mode_indicator_margin_top_land);
        backgroundParams.setMargins(0, margin, 0, 0);
        modeIndicatorBackground.setLayoutParams(backgroundParams);
    }

    /**
     * Re-lays out the mode indicator when the orientation changes.
     *
     */
    private void rotateModeIndicator(int newOrientation) {
        // The same angle is ignored, so repeated sensor updates don't trigger relayout.
        if (lastOrientation == newOrientation) {
            return;
        }
        // The angle is stored before the null check, so a call before inflation still counts; the
        // same angle after inflation won't re-run the layout.
        lastOrientation = newOrientation;
        if (modeIndicatorBackground == null) {
            return;
        }
        // Example: 90 gives isPortrait false, so the background becomes vertical and centered, and
        // the text is vertical.
        isPortrait = newOrientation == 0 || newOrientation == 180;
        if (isPortrait) {
            modeIndicatorBackground.setOrientation(LinearLayout.HORIZONTAL);
            modeIndicatorBackground.setGravity(Gravity.CENTER_VERTICAL);
            this.setGravity(Gravity.NO_GRAVITY);
        } else {
            modeIndicatorBackground.setOrientation(LinearLayout.VERTICAL);
            modeIndicatorBackground.setGravity(Gravity.CENTER);
            this.setGravity(Gravity.CENTER);
        }
        rotateCloseButtonAndTextView();
        requestLayout();
    }

    /**
     * update type map.
     */
    private static class updateUiTypeMap extends HashMap<UiType, Consumer<Integer>> {

        /**
         * Filled during ModeIndicator construction; types not listed here fall back to type 2 in
         * setCurrentOrientation.
         */
        updateUiTypeMap(ModeIndicator modeIndicator) {
            super();
                        put(UiType.LAND_PAD, new ConsumerDispatcher(modeIndicator, 0));
                        put(UiType.TAH_FULL, new ConsumerDispatcher(modeIndicator, 1));
        }
    }

    /**
     * get Type
     *
     */
    @Override
    public ModeSwitchViewInterface.Type getType() {
        return ModeSwitchViewInterface.Type.MODE_INDICATOR;
    }

    /**
     * get Priority.
     *
     * @return int
     */
    @Override
    public int getPriority() {
        // Fixed priority returned to the mode-switch framework for this view type.
        return 5;
    }

    /**
     * set Mode Switch Presenter
     *
     * @param presenterInterface ModeSwitchPresenterInterface
     */
    @Override
    public void setModeSwitchPresenter(ModeSwitchPresenterInterface presenterInterface) {
        modeSwitchPresenter = presenterInterface;
    }

    /**
     * set specific view
     *
     * @param specificView View
     */
    public void setSpecificView(View specificView) {
        // Needs inflation first; a non-null view is added beside any view already held, and only
        // null clears the holder.
        this.specificView = specificView;
        ViewGroup specificViewHolder = externalViewHolder;
        if (specificView != null) {
            // Android's addView throws IllegalStateException if this view already has a parent.
            specificViewHolder.addView(specificView);
        } else {
            specificViewHolder.removeAllViews();
        }
    }

    private boolean isNeedCameraSwitch() {
        if (!CameraUtil.isFrontBackVideoSupported()) {
            return false;
        }
        if (modeSwitchPresenter != null && ModeUtil.isIxdeZoMode(modeSwitchPresenter.getCurrentModeGroupName())) {
            return true;
        }
        return false;
    }
}
