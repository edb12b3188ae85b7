/*
 * Runs a full-screen auto-watermark (sticker) settings page: a two-page pager with a dot indicator
 * kept in step with a sticker list, an on/off switch and, where parameter/time watermarks are
 * supported, two more switches and a hint. onFinishInflate looks up the views, registers on the
 * event bus (undone in onStop) and wires the listeners. Sticky orientation events then call
 * updateLayoutForOrientation, which resizes the container and every item. The static helpers take
 * the page as an argument; they convert between the AUTO_WATERMARK feature value (wm0, wm1, wm4,
 * wm5, wm6) and an integer key mode, and persist each switch's on/off state in preferences.
 */
package com.huawei.camera2.uiservice.container.settingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.RunnableById;
import androidx.appcompat.widget.CommandById;
import androidx.recyclerview.widget.RecyclerView;

import common.DebugLogger;
import app.uicallback.IndicatorClickListener;
import app.mode2.ModeEnvironment;
import app.shortcut.AltProductUtil;
import app.camera.sticker.StickerCheckListener;
import app.camera.sticker.StickerSwitchListener;

import com.huawei.camera.R;
import com.huawei.camera.controller.ModeActionRunnable;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.StickerRecyclerView;
import com.huawei.camera2.commonui.StickerRecyclerViewAdapter;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.menu.list.MenuGroupLayout;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.render.zoom.ZoomStopLayoutListener;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.AutoWatermarkUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * sticker list static page
 *
 *
 */
public class StickerPage extends FullScreenPage {
    private static final String TAG = "StickerPage";

    /**
     * Hint area that is shown only when parameter/time watermarks are supported; setHintVisibility
     * and setControlsEnabled change it later.
     */
    private View hintView;
    /**
     * Records the visibility that setHintVisibility last applied in full. updateItemViews reads
     * it, so a landscape relayout re-shows stickerHint only if the hint was meant to be visible.
     */
    private boolean hintVisible = false;
    private View pageContainer;
    /**
     * Last orientation taken from an OrientationChanged event, 0 until one arrives. It selects the
     * layout branch and is passed to the column-system size lookups.
     */
    private int orientation;
    private Switch autoWatermarkSwitch;
    private Switch parameterSwitch;
    private Switch timeSwitch;
    private TextView parameterTitle;
    private TextView timeTitle;
    private TextView stickerHint;
    private HwViewPager viewPager;
    private HwPagerAdapter pagerAdapter;
    private HwDotsPageIndicator dotsIndicator;
    private View dotsContainer;
    private StickerRecyclerView stickerRecyclerView;
    private ImageView titleImage;
    /**
     * Stored by setOnValueChangeListener. setAutoWatermarkEnabled calls it without a null check,
     * so it must be set before that helper runs.
     */
    private RendererInterface.OnValueChangeListener valueChangeListener;
    /**
     * Two item views are inflated here in onFinishInflate, and only when the context is an
     * Activity.
     */
    ArrayList<View> itemViews = new ArrayList<View>();

    /**
     * public StickerPage constructor
     *
     * @param context context
     * @param attrs attrs
     */
    public StickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * init sticker switch
     *
     * @param switchId switchId
     * @param parameterSwitch parameterSwitch
     * @param value value
     * @param mContinued mContinued
     * @param defValue defValue
     */
    private void initWatermarkSwitch(String switchId, Switch parameterSwitch, int value, int mContinued, String defValue) {
        // The stored value is "on" or "off", as written by applyWatermarkSwitch; defValue is used
        // until the user first toggles the switch.
        String switchValue = PreferencesUtil.readString("persist_forever", switchId, defValue);
        if (switchId.equals("sticker_parameter_value")) {
            AutoWatermarkUtil.setParameterSwitch(switchValue);
        }
        if (switchId.equals("sticker_time_value")) {
            AutoWatermarkUtil.setTimeSwitch(switchValue);
        }
        // The switch is checked before its listener is attached, so restoring the saved state does
        // not fire the listener or write a new feature value. value and mContinued are passed on
        // to the listener: the mask ORed in when the switch turns on and the mask ANDed in when it
        // turns off (see applyWatermarkSwitch).
        parameterSwitch.setChecked("on".equals(switchValue));
        parameterSwitch.setOnCheckedChangeListener(new StickerSwitchListener(this, parameterSwitch, switchId, value, mContinued));
    }

    /**
     * Binds the switches and must run after inflation. getAutoWatermarkStatusText also calls it
     * lazily when autoWatermarkSwitch is still null.
     */
    private void initViews() {
        LinearLayout contentView = (LinearLayout) findViewById(R.id.content);
        if (contentView != null) {
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
        }
        LinearLayout parameterSwitchLayout = (LinearLayout) findViewById(R.id.parameter_switch_layout);
        if (parameterSwitchLayout != null) {
            parameterSwitchLayout.setFocusable(true);
            parameterSwitchLayout.setFocusableInTouchMode(true);
        }
        LinearLayout timeSwitchLayout = (LinearLayout) findViewById(R.id.time_switch_layout);
        if (timeSwitchLayout != null) {
            timeSwitchLayout.setFocusable(true);
            timeSwitchLayout.setFocusableInTouchMode(true);
        }

        autoWatermarkSwitch = (Switch) findViewById(R.id.auto_watermark_switch);
        String watermarkValue = ActivityUtil.getUiService(getContext()).getFeatureValue(FeatureId.AUTO_WATERMARK, null);
        Log.info(TAG, "initSwitcher " + watermarkValue);
        // Every value except "off" counts as enabled, so a null or any wm mode leaves the switch
        // checked.
        autoWatermarkSwitch.setChecked(!"off".equals(watermarkValue));
        autoWatermarkSwitch.setOnCheckedChangeListener(new StickerCheckListener(this));

        // The parameter/time switches and the hint are bound only on devices with this support.
        // Otherwise those fields stay null, and the methods that use them either check for null or
        // return early on the same support test.
        if (CameraUtil.isSupportParameterTimeWaterMark()) {
            timeSwitch = (Switch) findViewById(R.id.time_switch);
            parameterSwitch = (Switch) findViewById(R.id.parameter_switch);
            parameterTitle = (TextView) findViewById(R.id.parameter_title);
            timeTitle = (TextView) findViewById(R.id.time_title);
            stickerHint = (TextView) findViewById(R.id.hint_text);
            hintView = findViewById(R.id.hint_view);
            hintView.setVisibility(View.VISIBLE);
            // Parameter switch: ORs in 2 when turned on and ANDs with 253 when turned off. It
            // defaults to on. The time switch below uses 4 and 251 and defaults to off.
            initWatermarkSwitch("sticker_parameter_value", parameterSwitch, 2, 253, "on");
            initWatermarkSwitch("sticker_time_value", timeSwitch, 4, 251, "off");
        }
    }

    /**
     * Chooses a layout from the stored orientation. On a fold product with full display and the
     * main view rotated 90 degrees anticlockwise, the dots are hidden; orientation 90 then stops,
     * and any other orientation gets the landscape sizing. Elsewhere, 90 and 270 hide the dots and
     * use landscape sizing, 180 changes nothing, and any other value (such as 0) shows the dots,
     * syncs the list to the pager page and uses portrait sizing.
     */
    private void updateLayoutForOrientation() {
        if (LandscapeUtil.isMainViewRotate90Acw() && ProductTypeUtil.isFoldProductWithFullDisp()) {
            if (dotsContainer == null) {
                Log.error(TAG, "dots is null");
            } else {
                dotsContainer.setVisibility(GONE);
            }
            if (orientation == 90) {
                return;
            }
        } else if (orientation == 90 || orientation == 270) {
            if (dotsContainer == null) {
                Log.error(TAG, "dots is null");
            } else {
                dotsContainer.setVisibility(GONE);
            }
        } else if (orientation == 180) {
            return;
        } else {
            viewPager.requestLayout();
            if (dotsContainer == null) {
                Log.error(TAG, "dots is null");
            } else {
                dotsContainer.setVisibility(VISIBLE);
            }
            StickerRecyclerView mRecyclerView = stickerRecyclerView;
            // Keeps the sticker list on the same position as the pager's current page when going
            // back to portrait.
            mRecyclerView.getLayoutManager().scrollToPosition(viewPager.getCurrentItem());

            updateColumnWidth();
            updateItemViews(false);
            return;
        }
        updateColumnWidth();
        updateItemViews(true);
    }

    /**
     * Resizes every holder the adapter reports through adjustItemSize. It returns early when the
     * adapter is not a StickerRecyclerViewAdapter or has no holders, and in that case the hint
     * text is not updated either.
     */
    private void updateItemViews(boolean isLand) {
        List<StickerRecyclerViewAdapter.StickerItemViewHolder> viewHolderList = null;
        RecyclerView.Adapter<?> adapter = stickerRecyclerView.getAdapter();
        if (adapter instanceof StickerRecyclerViewAdapter) {
            viewHolderList = ((StickerRecyclerViewAdapter) adapter).getItemList();
        }
        if (viewHolderList == null || viewHolderList.size() == 0) {
            Log.error(TAG, "viewHolderList is null or size is 0");
            return;
        }

        for (StickerRecyclerViewAdapter.StickerItemViewHolder viewHolder : viewHolderList) {
            View watermarkItemView = viewHolder.itemView;
            adjustItemSize(orientation, watermarkItemView, isLand);
        }
        if (CameraUtil.isSupportParameterTimeWaterMark()) {
            if (stickerHint != null && hintVisible) {
                // The hint text shows in landscape and is INVISIBLE (space kept) in portrait, but
                // only if the hint was last set visible.
                stickerHint.setVisibility(isLand ? VISIBLE : INVISIBLE);
            }
        }
    }

    /**
     * Sets the page container width to the column system's suggested width for 3 columns plus
     * DEFAULT_PADDING. It skips when the container is missing, when columns are unsupported for
     * this orientation, at 180 degrees except on LAND_PAD, TAH_FULL or ALT_FOLD, at 90 or 270 on
     * ALT_FOLD, and on car products.
     */
    private void updateColumnWidth() {
        if (!(pageContainer != null)) {
            return;
        }

        if (!CameraColumnsUtils.isColumnSystemSupport(getContext(), orientation)) {
            return;
        }
        if (!(ActivityUtil.getUiService(getContext()).getUiType() == UiType.LAND_PAD)
                && !(ActivityUtil.getUiService(getContext()).getUiType() == UiType.TAH_FULL)
                && !(ActivityUtil.getUiService(getContext()).getUiType() == UiType.ALT_FOLD)
                && orientation == 180) {
            return;
        }
        if (ActivityUtil.getUiService(getContext()).getUiType() == UiType.ALT_FOLD && (orientation == 90 || orientation == 270)) {
            return;
        }
        // no used for car
        if (ProductTypeUtil.isCarProduct()) {
            return;
        }
        int width = CameraColumnsUtils.getColumnSystemValue(getContext(), 3, "getSuggestWidth", orientation)
                + CameraColumnsUtils.DEFAULT_PADDING;
        ViewGroup.LayoutParams padding = pageContainer.getLayoutParams();
        // The width is written into the existing LayoutParams object; this method does not call
        // setLayoutParams itself.
        padding.width = width;
    }

    /**
     * adjust item size
     *
     * @param orientation int
     * @param itemView View
     * @param isLand boolean
     */
    public static void adjustItemSize(int orientation, View itemView, boolean isLand) {
        if (itemView == null) {
            Log.error(TAG, "View is null");
            return;
        }
        RelativeLayout iamgeViewPage = (RelativeLayout) itemView.findViewById(R.id.image_view_page);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
        if (iamgeViewPage == null || imageView == null) {
            Log.error(TAG, "iamgeViewPage or imageView is null");
            return;
        }
        ViewGroup.LayoutParams padding = iamgeViewPage.getLayoutParams();
        // On a folded device of this kind at 90 or 270 degrees, the item keeps its current size.
        if (AltProductUtil.isAltaFolded()) {
            if (orientation == 90 || orientation == 270) {
                return;
            }
        }
        if (isLand) {
            padding.width = (CameraColumnsUtils.getColumnSystemValue(imageView.getContext(), 3, "getSuggestWidth", orientation)
                    + CameraColumnsUtils.DEFAULT_PADDING - AppUtil.getDimensionPixelSize(R.dimen.sticker_item_width) * 3) / 2;
        } else {
            padding.width = DebugLogger.getItemSize(R.dimen.sticker_item_width, 3,
                    CameraColumnsUtils.getColumnSystemValue(imageView.getContext(), 3, "getSuggestWidth", orientation) + CameraColumnsUtils.DEFAULT_PADDING);
        }

        // The same scaled image height is computed again below for the ImageView, so the container
        // is always taller than the image by the item width plus both margins.
        padding.height = (int) (DebugLogger.getItemSize(R.dimen.sticker_item_width, 2, padding.width) * 1.4431819f
                + AppUtil.getDimensionPixelSize(R.dimen.sticker_item_width)) + AppUtil.getDimensionPixelSize(R.dimen.sticker_item_margin_with_in_layout);
        padding.height += AppUtil.getDimensionPixelSize(R.dimen.sticker_item_margin_with_hint);
        ViewGroup.LayoutParams textParams = imageView.getLayoutParams();
        textParams.height = (int) (DebugLogger.getItemSize(R.dimen.sticker_item_width, 2, padding.width) * 1.4431819f);
        iamgeViewPage.setLayoutParams(padding);
        imageView.setLayoutParams(textParams);
    }

    /**
     * Turns a feature value into the bit-style key mode that applyWatermarkSwitch reverses:
     * "0"/"wm0" become 0, "1"/"wm1" become 1, "wm4" becomes 3, "wm5" becomes 5 and "wm6" becomes
     * 7. "on" and any unknown string become 0.
     */
    private static int valueToMode(String value) {
        int keyMode;
        switch (value) {
            case "0":
            case "wm0":
                keyMode = 0;
                break;

            case "1":
            case "wm1":
                keyMode = 1;
                break;

            case "wm4":
                keyMode = 3;
                break;
            case "wm5":
                keyMode = 5;
                break;
            case "wm6":
                keyMode = 7;
                break;
            case "on":
            default:
                keyMode = 0;
        }
        return keyMode;
    }

    /**
     * hide sticker page after animation end
     */
    @Override
    public final void hide() {
        Log.debug(TAG, Log.Domain.GUI, "sticker_page hide");
        super.hide();
    }

    /**
     * get auto water mark status
     *
     * @return status text
     */
    public final String getAutoWatermarkStatusText() {
        // Lazily binds the views so the status text can be read before onFinishInflate has set up
        // the switch.
        if (autoWatermarkSwitch == null) {
            initViews();
        }
        boolean waterMarkStatus = autoWatermarkSwitch.isChecked();
        if (waterMarkStatus) {
            return getContext().getString(R.string.auto_watermark_on);
        } else {
            return getContext().getString(R.string.auto_watermark_off);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies the layout for the last known orientation each time the page is attached,
        // because views may have been resized while it was detached.
        updateLayoutForOrientation();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();

        dotsIndicator = (HwDotsPageIndicator) findViewById(R.id.dots_indicator);
        dotsContainer = findViewById(R.id.dots_container);
        dotsIndicator.setGestureEnable(false);
        viewPager = (HwViewPager) findViewById(R.id.view_pager);
        stickerRecyclerView = (StickerRecyclerView) findViewById(R.id.sticker_recycler_view);
        pageContainer = findViewById(R.id.container_layout);
        for (int index = 0; index < 2; index++) {
            if (this.getContext() instanceof Activity) {
                Activity context = (Activity) this.getContext();
                itemViews.add(context.getLayoutInflater().inflate(R.layout.sticker_item_view, null, false));
            }
        }
        pagerAdapter = new StickerPagerAdapter(this);
        // Because onOrientationChanged is a sticky subscriber, registering here delivers the most
        // recent orientation event at once. updateColumnWidth below then works with that
        // orientation.
        ActivityUtil.getBus(getContext()).register(this);
        initViews();
        updateColumnWidth();
        // The pager adapter and the layout-complete listener are attached only when both the pager
        // and the list were found.
        if (viewPager != null && stickerRecyclerView != null) {
            viewPager.setAdapter(pagerAdapter);
            stickerRecyclerView.setOnCompleteLayoutListener(new ZoomStopLayoutListener(this));
        }
        if (dotsIndicator != null) {
            dotsIndicator.setViewPager(viewPager);
            dotsIndicator.setOnIndicatorClickListener(new IndicatorClickListener(this));
        }
        // deferred initialization tasks
        post(new androidx.activity.JobById(this, 23));
        post(new RunnableById(this, 20));
        post(new CommandById(this, 27));
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // -1 is ignored so that an unknown orientation does not overwrite the stored one.
        if (event.getOrientationChanged() == -1) {
            return;
        }
        Log.debug(TAG, "onOrientationChanged," + event.getOrientationChanged());
        this.orientation = event.getOrientationChanged();
        updateLayoutForOrientation();
        stickerRecyclerView.updateStatue();
    }

    @Override
    public final void onStop() {
        super.onStop();
        ActivityUtil.getBus(getContext()).unregister(this);
    }

    /**
     * sticker page set on value change listener
     *
     * @param onValueChangeListener OnValueChangeListener
     */
    public final void setOnValueChangeListener(RendererInterface.OnValueChangeListener onValueChangeListener) {
        this.valueChangeListener = onValueChangeListener;
        // May run before onFinishInflate, so the list view is looked up here if it is not bound
        // yet.
        if (stickerRecyclerView == null) {
            stickerRecyclerView = (StickerRecyclerView) findViewById(R.id.sticker_recycler_view);
        }
        stickerRecyclerView.setListener(onValueChangeListener);
    }

    /**
     * Dims the parameter/time controls to 30% alpha and blocks input on the two switches when
     * disabled, and restores full alpha when enabled. It does nothing on devices without
     * parameter/time watermark support.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (!CameraUtil.isSupportParameterTimeWaterMark()) {
            return;
        }
        float alpha = enabled ? 1.0f : 0.3f;
        if (parameterSwitch != null) {
            parameterSwitch.setAlpha(alpha);
            parameterSwitch.setClickable(enabled);
            parameterSwitch.setEnabled(enabled);
        }
        if (timeSwitch != null) {
            timeSwitch.setAlpha(alpha);
            timeSwitch.setClickable(enabled);
            timeSwitch.setEnabled(enabled);
        }
        if (parameterTitle != null) {
            parameterTitle.setAlpha(alpha);
        }
        if (timeTitle != null) {
            timeTitle.setAlpha(alpha);
        }
        if (stickerHint != null) {
            stickerHint.setAlpha(alpha);
        }
        if (hintView != null) {
            hintView.setAlpha(alpha);
        }
    }

    /**
     * show sticker page
     */
    @Override
    public final void show() {
        Log.debug(TAG, Log.Domain.GUI, "sticker_page show");
        super.show();
    }

    public final void setHintVisibility(int visibility) {
        if (!CameraUtil.isSupportParameterTimeWaterMark()) {
            return;
        }
        // Orientation 0 (or any multiple of 360) counts as portrait. On a non-landscape product
        // with the pager not on page 1, a VISIBLE request becomes INVISIBLE and hintVisible is not
        // updated.
        boolean isCurrentFrame = orientation % 360 == 0;
        if (isCurrentFrame && viewPager.getCurrentItem() != 1
                && !ProductTypeUtil.isLandScapeProduct()) {
            // in portrait the hint stays hidden unless the second page is shown
            if (visibility == View.VISIBLE) {
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                return;
            }
        }
        if (hintView != null) {
            hintView.setVisibility(visibility);
        }

        if (stickerHint != null) {
            // The hint text follows the request only while the dots are not visible, that is, in
            // the landscape layouts where updateLayoutForOrientation hides them.
            if (dotsContainer != null && dotsContainer.getVisibility() != View.VISIBLE) {
                stickerHint.setVisibility(visibility);
            }
        }
        hintVisible = visibility == View.VISIBLE;
    }

    /**
     * Only for RTL layouts on out-fold-with-front-camera or full-display-front-camera devices. It
     * sets the title image's start margin to sticker_title_margin_right, adds
     * sticker_title_with_hor_margin_right on fold products with full display, and hands the params
     * to a ModeActionRunnable run on the main thread. titleImage must already have been found by
     * findTitleImage; otherwise nothing happens.
     */
    public static void updateTitleImageMargin(StickerPage stickerPage) {
        boolean isAdjust = ProductTypeUtil.isOutFoldWithFrontCamera()
                || CameraUtil.isSupportedFrontCameraDisplayFull();

        if (isAdjust
                && AppUtil.isLayoutDirectionRtl()) {
            ImageView tempTitleImage = stickerPage.titleImage;
            if (tempTitleImage != null) {
                ViewGroup.LayoutParams layoutParams = tempTitleImage.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    boolean isHor = ProductTypeUtil.isFoldProductWithFullDisp();
                    int start = AppUtil.getDimensionPixelSize(R.dimen.sticker_title_margin_right);
                    int suggestStart = AppUtil
                            .getDimensionPixelSize(R.dimen.sticker_title_with_hor_margin_right);
                    int newStart = start;
                    if (isHor) {
                        newStart = suggestStart + start;
                    }
                    Log.debug("StickerPage", "start = " + start + ", newStart=" + newStart);
                    ((LinearLayout.LayoutParams) layoutParams).setMarginStart(newStart);
                }

                //Change UI of View

                HandlerThreadUtil.runOnMainThread(new ModeActionRunnable(8, stickerPage, layoutParams));
            }
        }
    }

    /**
     * Moves the pager and list to the page that matches the saved watermark. A plain "on"/"off"
     * feature value falls back to the stored sticker_value. The method stops when that value is
     * empty or "on". Otherwise, key mode 0 picks page 0 and any non-zero mode picks page 1; for
     * example, "wm5" gives min(5, 1) = 1. The hint is shown only on page 1.
     */
    public static void restoreWatermarkPage(StickerPage stickerPage) {
        String defaultValue = ActivityUtil.getUiService(stickerPage.getContext()).getFeatureValue(FeatureId.AUTO_WATERMARK, null);
        if ("off".equals(defaultValue) || "on".equals(defaultValue)) {
            defaultValue = PreferencesUtil.readString("persist_forever", "sticker_value", "on");
        }
        Log.debug(TAG, "setCurrentItem " + defaultValue);
        if (TextUtils.isEmpty(defaultValue) || "on".equals(defaultValue)) {
            Log.warn(TAG, "defaultValue not Number");
            return;
        }
        try {
            int keyMode = valueToMode(defaultValue);
            int typeValue = Math.min(keyMode, 1);
            StickerRecyclerView mRecyclerView = stickerPage.stickerRecyclerView;
            mRecyclerView.getLayoutManager().scrollToPosition(typeValue);
            stickerPage.viewPager.setCurrentItem(typeValue);
            if (stickerPage.viewPager.getCurrentItem() != 1) {
                stickerPage.setHintVisibility(View.INVISIBLE);
            } else {
                stickerPage.setHintVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException ex) {
            Log.error(TAG, " int parse exception ");
        }
    }

    /**
     * Mirrors a pager selection. Leaving page 1 always hides the hint. Landing on page 1 shows it
     * only when the feature value maps to a non-zero key mode, such as "wm1" giving 1; with mode 0
     * the hint is left as it was.
     */
    public static void onPageSelected(StickerPage stickerPage, int position) {
        Log.info(TAG, "new position:" + position);
        stickerPage.viewPager.setCurrentItem(position);
        String value = ActivityUtil.getUiService(stickerPage.getContext()).getFeatureValue(FeatureId.AUTO_WATERMARK, null);
        int typeValue = Math.min(valueToMode(value), 1);
        Log.debug(TAG, "typeValue:" + typeValue);
        if (position != 1) {
            stickerPage.setHintVisibility(View.INVISIBLE);
        } else {
            if (typeValue == 1) {
                stickerPage.setHintVisibility(View.VISIBLE);
            } else {
                Log.pass();
            }
        }
    }

    public static void onIndicatorClick(StickerPage stickerPage, int from, int to) {
        Log.info(TAG, "click from:" + from + " to:" + to);
        StickerRecyclerView mRecyclerView = stickerPage.stickerRecyclerView;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // The pager moves to to while the list scrolls to to.
        stickerPage.viewPager.setCurrentItem(to);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(to);
        }
    }

    /**
     * Walks up the view tree looking for the enclosing MenuGroupLayout. Because getParent is
     * called before each check, the direct parent is skipped and the second through seventh
     * ancestors are tested. When a MenuGroupLayout is found, titleImage is taken from its page
     * title view; otherwise titleImage is left unchanged.
     */
    public static void findTitleImage(StickerPage stickerPage) {
        MenuGroupLayout menuGroupLayout = null;
        ViewParent control = stickerPage.getParent();
        for (int i = 0; i < 6; i++) {
            if (control == null) {
                Log.error(TAG, "Get view null");
                break;
            }
            control = control.getParent();
            if (control instanceof MenuGroupLayout) {
                Log.debug(TAG, "Get view.");
                menuGroupLayout = (MenuGroupLayout) control;
                break;
            }
        }

        if (menuGroupLayout == null) {
            Log.error(TAG, "menuGroupLayout is null");
        } else {
            View pageTitle = menuGroupLayout.getSettingMenuPageTitle();
            if (pageTitle != null) {
                stickerPage.titleImage = (ImageView) pageTitle.findViewById(R.id.menu_full_page_image_logo);
            }
        }
    }

    /**
     * Persists one switch as "on"/"off" and rebuilds the watermark mode from the current key mode:
     * it ORs in value when the switch turns on and ANDs with mContinued when it turns off. For
     * example, "wm1" (1) with the time switch on gives 1 | 4 = 5, which becomes "wm5". "wm4" (3)
     * with the parameter switch off gives 3 & 253 = 1, which becomes "wm1". A result with no case
     * below, such as 2, keeps "wm0".
     */
    public static void applyWatermarkSwitch(StickerPage stickerPage, Switch parameterSwitch, String switchId, int value, int mContinued, boolean switchValue) {
        String key = switchValue ? "on" : "off";
        Log.info(TAG, " set watermark" + parameterSwitch + switchValue);
        PreferencesUtil.writeString("persist_forever", switchId, key);
        if (switchId.equals("sticker_parameter_value")) {
            AutoWatermarkUtil.setParameterSwitch(key);
        }
        if (switchId.equals("sticker_time_value")) {
            AutoWatermarkUtil.setTimeSwitch(key);
        }
        int keyMode = valueToMode(stickerPage.getCurrentWatermarkValue());
        if (switchValue) {
            keyMode = keyMode | value;
        } else {
            keyMode = keyMode & mContinued;
        }
        String mode = "wm0";
        if (keyMode == 0) {
            mode = "wm0";
        } else if (keyMode == 1) {
            mode = "wm1";
        } else if (keyMode == 3) {
            mode = "wm4";
        } else if (keyMode == 5) {
            mode = "wm5";
        } else if (keyMode == 7) {
            mode = "wm6";
        }

        if ("sticker_parameter_value".equals(switchId)) {
            ReporterWrap.reporterWatermarkParamState(switchValue);
        } else if ("sticker_time_value".equals(switchId)) {
            ReporterWrap.reporterWatermarkTimeState(switchValue);
        } else {
            Log.pass();
        }

        // The new mode is pushed to the feature, and the list then redraws its state from it.
        ActivityUtil.getUiService(stickerPage.getContext()).setFeatureValue(FeatureId.AUTO_WATERMARK, mode, true, true);
        stickerPage.stickerRecyclerView.updateStatue();
    }

    /**
     * Applies the main switch. Unchecking sends "off". Checking re-sends the current value, except
     * that on parameter/time-capable devices "wm1"/"1" is raised to match the sub-switches: both
     * on gives "wm6", parameter only gives "wm4", and time only gives "wm5". timeSwitch and
     * parameterSwitch are dereferenced without null checks, so on those devices initViews must
     * already have bound them.
     */
    public static void setAutoWatermarkEnabled(StickerPage stickerPage, boolean isCheck) {
        Log.info(TAG, " set auto watermark function" + isCheck);
        String watermarkValue = stickerPage.getCurrentWatermarkValue();
        watermarkValue = isCheck ? watermarkValue : "off";
        if (CameraUtil.isSupportParameterTimeWaterMark()) {
            if ("wm1".equals(watermarkValue) || "1".equals(watermarkValue)) {
                if (stickerPage.timeSwitch.isChecked() && stickerPage.parameterSwitch.isChecked()) {
                    watermarkValue = "wm6";
                } else if (stickerPage.parameterSwitch.isChecked()) {
                    watermarkValue = "wm4";
                } else if (stickerPage.timeSwitch.isChecked()) {
                    watermarkValue = "wm5";
                } else {
                    Log.pass();
                }
            }
        }
        ActivityUtil.getUiService(stickerPage.getContext()).setFeatureValue(FeatureId.AUTO_WATERMARK, watermarkValue, true, true);
        stickerPage.valueChangeListener.onValueChanged(watermarkValue, isCheck ? stickerPage.getContext().getString(R.string.auto_watermark_on)
                : stickerPage.getContext().getString(R.string.auto_watermark_off));
        stickerPage.stickerRecyclerView.updateStatue();
    }

    /**
     * titleImage must already have been set by findTitleImage.
     */
    public static void setTitleImageLayoutParams(StickerPage stickerPage, ViewGroup.LayoutParams param) {
        stickerPage.titleImage.setLayoutParams(param);
    }

    /**
     * Reads the stored sticker_value. "on", "wm0" and "off" all collapse to "on", as does a
     * missing camera environment. Any other stored value is returned as is if the current mode
     * supports custom watermarks, and as "on" if it does not.
     */
    private String getCurrentWatermarkValue() {
        String currentStickerSupport = PreferencesUtil.readString("persist_forever", "sticker_value", "on");
        Log.debug(TAG, "currentStickerSupport:" + currentStickerSupport);
        if (!"on".equals(currentStickerSupport) && !"wm0".equals(currentStickerSupport) && !"off".equals(currentStickerSupport)) {
            CameraEnvironment env = ActivityUtil.getCameraEnvironment(getContext());
            if (env == null) {
                Log.debug(TAG, "env null");
                return "on";
            }
            ModeEnvironment modeEnvironment = env.get(ModeEnvironment.class);
            String modeName = modeEnvironment.getModeName();
            Log.debug(TAG, "modeName:" + modeName);

            if (!ModeUtil.isCustomWatermarkSupported(modeEnvironment)) {
                currentStickerSupport = "on";
            }
            return currentStickerSupport;
        }
        return "on";
    }

}
