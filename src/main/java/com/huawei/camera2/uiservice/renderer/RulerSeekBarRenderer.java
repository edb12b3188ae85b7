/*
 * Builds a feature's scroll-bar toggle and its ruler seek bar, then keeps the two in step. render
 * inflates one of two layouts, the one with an AUTO image for SPECIAL_FEATURE_IDS. It adds the
 * root layout to views so updateUiType can lay them all out again, registers the UI-type callback
 * and returns a holder with the toggle as primary view and the ruler layout as secondary view.
 * setValueAndListener must then run on that holder. It fills the ruler from a range, unfixed or
 * fixed element, sets the current value and the toggle title, and attaches listeners that report
 * changes through OnValueChangeListener, with onToggleClicked handling taps on the AUTO image.
 */
package com.huawei.camera2.uiservice.renderer;

import app.mode22.TypefaceUtil;
import app.mode22.UiFunctionUtil;
import app.uicallback.RotationCallback;
import app.uicallback.UiTypeChangeCallback;
import app.curved.ApertureFormatter;
import layout.SeekBarLayoutHelper;
import app.ui.rulerlabel.OrientationLabelView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.RangeUiElementInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RulerSeekBarRenderer implements RendererInterface {
    static final String TAG = RulerSeekBarRenderer.class.getSimpleName();
    public static final int DEFAULT_VALUE = 0;
    private static final int RULER_SEEK_BAR_WITH = AppUtil.dpToPixel(360);
    private static final int RULER_SEEK_BAR_NORMAL_HEIGHT = AppUtil.dpToPixel(284);
    private static final int RULER_SEEK_BAR_FULLVIEW_HEIGHT = AppUtil.dpToPixel(170);
    /**
     * Every root layout made by render is kept here for updateUiType; copy-on-write lets that loop
     * walk a snapshot even while render adds to the list.
     */
    private CopyOnWriteArrayList<View> views = new CopyOnWriteArrayList<View>();
    private final Context context;
    private final Bus bus;
    /**
     * A single callback instance, registered with the UI service on each render.
     */
    private UiTypeChangeCallback uiTypeCallback = new UiTypeChangeCallback(this, 2);

    public RulerSeekBarRenderer(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    /**
     * Features whose ruler has a separate AUTO image. render picks the with-toggle layout for
     * them, and setValueAndListener removes "AUTO" from their ruler values and derives the value
     * the image switches back to.
     */
    private static final List<FeatureId> SPECIAL_FEATURE_IDS = Arrays.asList(
            FeatureId.SUPER_NIGHT_ISO,
            FeatureId.SUPER_NIGHT_SHUTTER,
            FeatureId.TIME_LAPSE_INTERVAL,
            FeatureId.SUPER_MACRO_FOCUS
    );

    @Override
    public void setEnabled(@NonNull RendererItemInfo holderInterface, boolean enabled) {
    }

    @Override
    public RendererItemInfo render(@NonNull RenderParams params) {
        UiElementInterface uiElement = params.getUiElement();
        int iconId = uiElement.getIconId();
        Drawable iconDrawable = uiElement.getIconDrawable();
        Drawable icon = UiFunctionUtil.resolveDrawable(context, iconId , iconDrawable);
        // The active icon is resolved from the theme context by id only, with no drawable
        // fallback.
        Drawable activeIcon = UiFunctionUtil.resolveDrawable(AppUtil.getThemeContext(), uiElement.getActiveIconId() , null);
        ScrollBarToggle toggle = new ScrollBarToggle(context, bus, icon, activeIcon, params.getFeatureId().name());
        toggle.setFeatureId(params.getFeatureId());
        toggle.getToggleImageView().setContentDescription(params.getUiElement().getDescriptionString(context));

        View mRootLayout;
        // The AUTO image and the ruler are sized for the current UI type, but only when both the
        // UI service and the ruler view are found.
        if (SPECIAL_FEATURE_IDS.contains(params.getFeatureId())) {
            mRootLayout = View.inflate(context, R.layout.ruler_seek_bar_with_toggle, null);
            ImageView iconView = (ImageView) mRootLayout.findViewById(R.id.ruler_seek_bar_auto_image);
            if (iconView != null) {
                iconView.setImageDrawable(AppUtil.getThemeContext().getDrawable(R.drawable.mode_menu_quick_function_auto_drawable));
                iconView.setContentDescription(AppUtil.getString(R.string.auto));
            }
            UiServiceInterface uiService = ActivityUtil.getUiService(context);
            View mRocker = mRootLayout.findViewById(R.id.ruler_seek_bar);
            if (uiService != null && mRocker != null) {
                SeekBarLayoutHelper.updateRulerSeekAutoBarByType(mRocker, iconView, uiService.getUiType());
            }
        } else {
            mRootLayout = View.inflate(context, R.layout.ruler_seek_bar, null);
        }
        // Both layouts get the same fixed width and height from dimension resources, whichever one
        // was inflated.
        mRootLayout.setLayoutParams(new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.scroll_bar_toggle_width), AppUtil.getDimensionPixelSize(R.dimen.ruler_seek_bar_height_one_ui)));
        // Recorded before anything else can fail, so updateUiType also lays out this layout.
        views.add(mRootLayout);
        final TextView titleText = (TextView) mRootLayout.findViewById(R.id.ruler_seek_bar_title);
        RulerSeekBar rulerSeekBar = (RulerSeekBar) mRootLayout.findViewById(R.id.ruler_seek_bar);

        // slow motion
        if (params.getFeatureId() == FeatureId.SLOW_MOTION_FPS || params.getFeatureId() == FeatureId.FREEDOM_CREATION_VIDEO_SPEED) {
            rulerSeekBar.enableSpeedStyle();
        }

        // Beauty mode
        if (params.getFeatureId() == FeatureId.BEAUTY_LEVEL) {
            rulerSeekBar.enableBeautyStyle();
        }
        titleText.setTypeface(TypefaceUtil.getHeavyTypeface());
        // A view id of 0 means none is assigned, and the toggle keeps its default id.
        if (params.getUiElement() != null && params.getUiElement().getViewId() != 0) {
            toggle.setId(params.getUiElement().getViewId());
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeCallback);
        }
        // The label view is built around mRootLayout, and the reference is not kept here.
        new OrientationLabelView(context, mRootLayout);

        RendererItemInfo holder = new RendererItemInfo();
        holder.setPrimaryView(toggle);
        holder.setSecondaryView(mRootLayout);
        return holder;
    }

    @Override
    public boolean setValueAndListener(@NonNull RendererItemInfo holderInterface, @NonNull String value, @NonNull UiElementInterface uiElementInterface,
                                       @NonNull final OnValueChangeListener listener) {
        // The secondary view is the root layout inflated by render, so the ids below resolve only
        // on a holder produced by render.
        View rootLayout = holderInterface.getSecondaryView();
        TextView titleText = (TextView) rootLayout.findViewById(R.id.ruler_seek_bar_title);
        RulerSeekBar rulerSeekBar = (RulerSeekBar) rootLayout.findViewById(R.id.ruler_seek_bar);
        titleText.setText(uiElementInterface.getTitleString(this.context));
        titleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Clears any prefix or suffix left on a reused ruler. Only the aperture, slow-motion and
        // time-lapse branches set one again.
        rulerSeekBar.setExtraParameter(null, null);
        rulerSeekBar.setSeekBarType(RulerSeekBar.getSeekBarType(holderInterface.getFeatureId()));

        // Prefix for scrollbar
        rulerSeekBar.setPrefix(uiElementInterface.getTitleString(context));
        if (holderInterface.getFeatureId() == FeatureId.SUPER_MACRO_FOCUS) {
            rulerSeekBar.setBitmaps(context.getDrawable(R.drawable.btn_macro_focus_min), context.getDrawable(R.drawable.btn_macro_focus_max));
        }

        ScrollBarToggle mToggle = (ScrollBarToggle) holderInterface.getPrimaryView();
        View seekbarAuto = null;
        String autoKey = null;
        // Stays null except in the fixed-element branch, and is handed to RotationCallback as the
        // value-to-title map.
        LinkedHashMap<String, String> root = null;

        // get minValue, maxValue
        if (uiElementInterface instanceof RangeUiElementInterface) {
            // Range elements step by 1 from min to max; for example, min 0 and max 10 give 11
            // positions. A null value starts at 0.
            RangeUiElementInterface range = (RangeUiElementInterface) uiElementInterface;
            float minValue = range.getMinValue();
            float maxValue = range.getMaxValue();

            float currentValue = (value != null) ? MathUtil.toBasicFloat(value) : DEFAULT_VALUE;

            rulerSeekBar.setRange(new BigDecimal(minValue), new BigDecimal(maxValue), new BigDecimal(1));
            rulerSeekBar.setCurrentDecimalValue(new BigDecimal(currentValue));
        } else if (uiElementInterface instanceof UnfixedUiElements) {
            // get values range
            List<String> valuesUnfix = ((UnfixedUiElements) uiElementInterface).getValues();
            // A null value list returns false before any listener is attached, so the ruler stays
            // unwired.
            if (valuesUnfix == null) {
                return false;
            }
            // With a single value the toggle carries the element's remark as its toast text; with
            // more values the toast is cleared.
            if (valuesUnfix.size() == 1) {
                mToggle.setToastRes(uiElementInterface.getRemarkString(context));
            } else {
                mToggle.setToastRes(null);
            }

            if (SPECIAL_FEATURE_IDS.contains(holderInterface.getFeatureId())) {
                seekbarAuto = rootLayout.findViewById(R.id.ruler_seek_bar_auto_image);
                RulerSeekBar mRocker = (RulerSeekBar) rootLayout.findViewById(R.id.ruler_seek_bar);
                // Works on a copy so removing "AUTO" leaves the element's own list intact. If
                // "AUTO" was the only value, the ruler gets no values at all.
                List<String> values = new ArrayList<>(valuesUnfix);
                values.remove("AUTO");
                if (values.size() != 0) {
                    mRocker.setValues(values, true);
                    if (seekbarAuto != null) {
                        // A current value of "AUTO" lights the AUTO image and resets the ruler;
                        // any other value is placed on the ruler and sliding is ended.
                        seekbarAuto.setActivated("AUTO".equals(value));
                        if ("AUTO".equals(value)) {
                            mRocker.reset(false);
                        } else {
                            mRocker.setCurrentValue(value);
                            mRocker.endSliding(false);
                        }
                    } else {
                        mRocker.setCurrentValue(value);
                    }
                }
                int autoIndex = valuesUnfix.indexOf("AUTO");
                if (autoIndex == 0 && valuesUnfix.size() > 1) {
                    autoKey = valuesUnfix.get(1);
                } else if (autoIndex > 0) {
                    autoKey = valuesUnfix.get(autoIndex - 1);
                }
                if (holderInterface.getFeatureId() == FeatureId.TIME_LAPSE_INTERVAL) {
                    rulerSeekBar.setExtraParameter("x", RulerSeekBar.ExtraParameterType.SUFFIX);
                }
            } else {
                // Prefix for scrollbar
                if (holderInterface.getFeatureId() == FeatureId.APERTURE_LEVEL) {
                    rulerSeekBar.setExtraParameter("F", RulerSeekBar.ExtraParameterType.PREFIX);
                }

                // Suffix for scrollbar
                if (holderInterface.getFeatureId() == FeatureId.SLOW_MOTION_FPS) {
                    rulerSeekBar.setExtraParameter("x", RulerSeekBar.ExtraParameterType.SUFFIX);
                }
                rulerSeekBar.setValues(valuesUnfix, true);
                rulerSeekBar.setCurrentValue(value);

                String title = ApertureFormatter.format(value);
                if (mToggle.getFeatureId() == FeatureId.SLOW_MOTION_FPS) {
                    title = formatWithX(title);
                }
                mToggle.onScrollBarValueChanged(title, false);
            }
        } else if (uiElementInterface instanceof FixedUiElements) {
            // get values range
            List<UiElementInterface> valuesFixed = ((FixedUiElements) uiElementInterface).getChildElements();
            // LinkedHashMap keeps the children's order for the ruler values. A duplicate key keeps
            // its first position but takes the last title.
            root = new LinkedHashMap<String, String>(valuesFixed.size());
            for (UiElementInterface mode : valuesFixed) {
                String key = mode.getValue();
                String text = mode.getTitleString(context);
                root.put(key, text);

                // get title string
                if (value.equals(key)) {
                    // The toggle shows the title of the child whose value matches the current one.
                    mToggle.onScrollBarValueChanged(text, false);
                }
            }

            // get value range
            rulerSeekBar.setValues(new ArrayList<String>(root.keySet()), true);
            rulerSeekBar.setCurrentValue(value);
        } else {
            return false;
        }

        // Used both as the ruler's value convertor and as the title source. Its map is null for
        // range and unfixed elements.
        RotationCallback callback = new RotationCallback(root);

        // get title string
        String title = (mToggle.getFeatureId() == FeatureId.BEAUTY_LEVEL || mToggle.getFeatureId() == FeatureId.BACK_SKIN_SMOOTH)
                ? AppUtil.getString(R.string.menutip_close_beauty_level) : callback.getTitle(value);
        // Beauty level and back skin smooth always show a fixed menu-tip string. Other features
        // take the convertor's title for the value, and slow motion adds the X mark.
        if (mToggle.getFeatureId() == FeatureId.SLOW_MOTION_FPS) {
            title = formatWithX(title);
        }
        mToggle.onScrollBarValueChanged(title, false);

        rulerSeekBar.setValueConvertor(callback);

        // getToggle returns the AUTO image view, which may be null, while getView returns the
        // ScrollBarToggle.
        ToggleViewHolder mViewHolder = new ToggleViewHolder(mToggle, rulerSeekBar, seekbarAuto);

        final OnValueChangeListener mValueChangeListener = listener;
        final ScrollBarToggle mFinalToggle = mViewHolder.getView();
        final RulerSeekBar mFinalRulerSeekBar = mViewHolder.getSeekBar();
        final View mFinalSeekbarToggle = mViewHolder.getToggle();
        // The AUTO image gets a click handler only when it exists and an autoKey was derived. Its
        // accessibility state starts from its current activation.
        if (mFinalSeekbarToggle != null && null != autoKey) {
            boolean activated = mFinalSeekbarToggle.isActivated();
            mFinalSeekbarToggle.setAccessibilityDelegate(new CheckableAccessibilityDelegate(activated));
            final String finalAutoKey = autoKey;
            final RulerSeekBar.ValueConvertor mValueConverter = callback;
            mFinalSeekbarToggle.setOnClickListener(new RulerSeekBarClickListener(this, mFinalSeekbarToggle, mValueChangeListener, finalAutoKey, mFinalToggle, mValueConverter, mFinalRulerSeekBar));
        }
        final ScrollBarToggle mFinalToggleImportant = mViewHolder.getView();
        final RulerSeekBar mFinalRulerSeekBarImportant = mViewHolder.getSeekBar();
        final View mFinalSeekbarToggleImportant = mViewHolder.getToggle();
        // The ruler change listener is attached in every branch that reaches this point.
        mFinalRulerSeekBarImportant.setOnRulerChangedListener(new RulerSeekBarChangedListener(this, mValueChangeListener, mFinalToggleImportant, callback, mFinalSeekbarToggleImportant, mFinalRulerSeekBarImportant));
        return true;
    }

    /**
     * Flips the AUTO image and reports the new value before updating the views. With the image off
     * and autoKey "100", a click reports "AUTO", sets the title for "AUTO" and resets the ruler. A
     * second click reports "100" and moves the ruler back to "100".
     */
    public static void onToggleClicked(RulerSeekBarRenderer renderer, View seekbarAuto, RendererInterface.OnValueChangeListener mValueChangeListener,
        String autoKey, ScrollBarToggle mFinalToggle, RulerSeekBar.ValueConvertor mValueConverter, RulerSeekBar mFinalRulerSeekBar) {
        VibrateUtil.doClick();
        boolean activated = !seekbarAuto.isActivated();
        mValueChangeListener.onValueChanged(activated ? "AUTO" : autoKey, null);
        mFinalToggle.onScrollBarValueChanged(mValueConverter.getTitle(activated ? "AUTO" : autoKey), false);
        seekbarAuto.setActivated(activated);
        seekbarAuto.setAccessibilityDelegate(new CheckableAccessibilityDelegate(activated));
        if (activated) {
            mFinalRulerSeekBar.reset(true);
        } else {
            mFinalRulerSeekBar.setCurrentValue(autoKey);
            mFinalRulerSeekBar.endSliding(true);
        }
    }

    public static void updateUiType(RulerSeekBarRenderer renderer, UiType uiType) {
        // Lays out again every root layout this renderer has rendered, for the new UI type.
        for (View view : renderer.views) {
            SeekBarLayoutHelper.updateSeekBarLayout(view, uiType);
        }
    }

    static void resetAccessibilityDelegate(RulerSeekBarRenderer renderer, View view) {
        // Marks the view as unchecked for accessibility.
        view.setAccessibilityDelegate(new CheckableAccessibilityDelegate(false));
    }

    // Adds the "X" multiplier mark on the side given by the layout direction.
    static String formatWithX(String value) {
        // For example, "4" becomes "4X", or "X4" when the layout runs right to left.
        if (AppUtil.isLayoutDirectionRtl()) {
            return LocalizeUtil.getLocalizeString("X%1$s", value);
        }
        return LocalizeUtil.getLocalizeString("%1$sX", value);
    }

    private final class ToggleViewHolder {
        private View view;
        private ScrollBarToggle toggle;
        private RulerSeekBar seekBar;

        ToggleViewHolder(ScrollBarToggle toggle, RulerSeekBar seekBar, View view) {
            this.toggle = toggle;
            this.seekBar = seekBar;
            this.view = view;
        }

        public View getToggle() {
            return view;
        }

        public RulerSeekBar getSeekBar() {
            return this.seekBar;
        }

        public ScrollBarToggle getView() {
            return this.toggle;
        }
    }
}
