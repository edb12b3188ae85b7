/*
 * Shows one pro-mode menu item whose option configuration decides the widget: image options and
 * text options become a tappable row inside level2Layout, and every other type feeds localized
 * names and values to the WaveView scale. initView must run first, because it stores the
 * configuration, the parent views and the level-3 view that every later method reads. A tap or a
 * wave value change goes through optionConfiguration.changeValue, restyles the option views and
 * asks the parent to show or hide the level-3 view. UI-type callbacks rebuild the row, reversing
 * it for ALT_FOLD and moving the stored per-view margins from end to start.
 */
package com.huawei.camera2.ui.menu.item;

import app.mode22.TypefaceUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration.Option;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.AutoRotateTextView;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.menu.item.WaveView.Entity;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.List;

public class ProScrollCommonMenuItem extends LinearLayout implements ConfigurationView,
        MenuConfiguration.MenuConfigurationChangeListener {

    private static final String TAG = ProScrollCommonMenuItem.class.getSimpleName();

    protected ConfigurationView proLevel3ConfigurationView;
    private static final int TEXT_VIEW_TEXT_SIZE = 14;
    private static final String EV_VALUE_ZERO = "0";
    private static final int NOT_SELECTED_TEXT_COLOR = Color.WHITE;
    private static final int IMAGE_VIEW_WIDTH =
            AppUtil.getDimensionPixelSize(R.dimen.pro_current_menu_item_icon_width);
    private static final int TEXTVIEW_WIDTH =
            AppUtil.getDimensionPixelSize(R.dimen.pro_parameter_seekbar_text_width);
    private static final int TEXTVIEW_MARGIN_WIDTH = AppUtil
        .getDimensionPixelSize(R.dimen.pro_current_menu_item_text_margin);

    protected OptionConfiguration optionConfiguration;
    protected final LayoutInflater inflater;

    private List<ImageView> imageViewList;
    private List<TextView> textViewList;
    private LinearLayout optionLayoutView;
    private WaveView waveView;
    private LinearLayout layoutMenuItem;
    private LinearLayout level2Layout;
    private UiType uiType;
    private OptionView upLevelOptionView = null;
    private ConfigurationView upLevelConfigView = null;
    private List<Integer> viewMarginList = new ArrayList<Integer>(10);
    /**
     * Method reference to applyUiTypeChange, kept in a field so initView registers one callback
     * object with the UI service.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = this::applyUiTypeChange;
    private UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
    /**
     * Callbacks from the WaveView, which is set up only by the last branch of initViewUi.
     */
    WaveView.OnChangeListener changeListener = new WaveView.OnChangeListener() {
        /**
         * @param newValue origin index of the new value
         */
        @Override
        public void onIndexChange(float newValue) {
            if (OptionConfiguration.Type.PRO_TEXT_VIEW.equals(optionConfiguration.getType())) {
                // The float index is truncated, so 2.7 picks option 2; the size check below keeps
                // get() in range.
                int value = (int) newValue;
                if (value < optionConfiguration.getOptions().size()) {
                    Option option = optionConfiguration.getOptions().get(value);
                    if (uiService != null) {
                        uiService.showFadeoutCenterTip(option.getName(), TipType.PRO_MENU_TWO);
                    }
                }
            }
        }

        @Override
        public void onValueChange(String value) {
            // After the value is applied, the level-3 view follows the newly selected option: it
            // is shown when that option has a next-level configuration and hidden otherwise.
            optionConfiguration.changeValue(value);
            if (proLevel3ConfigurationView != null) {
                if (upLevelConfigView != null) {
                    if (optionConfiguration.getSelectedOption().getNextLevelConfiguration() != null) {
                        upLevelConfigView.showMoreView(proLevel3ConfigurationView);
                    } else {
                        upLevelConfigView.hideMoreView(proLevel3ConfigurationView);
                    }
                }
            }
        }
    };

    public ProScrollCommonMenuItem(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // The layout is inflated into this view; the child fields are looked up only when the
        // returned root is a LinearLayout.
        View child = inflater.inflate(R.layout.pro_mode_menu_parameter_main_item_layout, this);
        if (child instanceof LinearLayout) {
            layoutMenuItem = (LinearLayout) child;
            waveView = (WaveView) layoutMenuItem.findViewById(R.id.pro_seekbar);
            level2Layout = (LinearLayout) layoutMenuItem.findViewById(R.id.level2_layout);
        }
        // upLevelConfigView is still null here, so the override below only hides the view.
        setVisibility(View.GONE);
    }

    @Override
    public void initView(ConfigurationView upLevelConfigView, OptionView upLevelOptionView,
            MenuConfiguration menuConfiguration) {
        // Any other configuration type leaves this item uninitialized, with no views built and no
        // UI-type callback registered.
        if (!(menuConfiguration instanceof OptionConfiguration)) {
            return;
        }
        optionConfiguration = (OptionConfiguration) menuConfiguration;
        this.upLevelConfigView = upLevelConfigView;
        this.upLevelOptionView = upLevelOptionView;
        final List<Option> options = optionConfiguration.getOptions();
        // Only the first option with a next-level configuration is checked; the loop breaks on it
        // even if its view is not a ConfigurationView.
        for (Option option : options) {
            MenuConfiguration nextLevelConfiguration = option.getNextLevelConfiguration();
            if (nextLevelConfiguration != null) {
                View view = nextLevelConfiguration.getView();
                if (view instanceof ConfigurationView) {
                    proLevel3ConfigurationView = (ConfigurationView) view;
                }
                break;
            }
        }
        initViewUi(menuConfiguration, options);
        uiService.addUiTypeCallback(uiTypeChangedCallback);
    }

    @Override
    public void changed(@NonNull MenuConfiguration configuration) {
        Context context = getContext();
        if (context instanceof Activity) {
            // The parent option view is refreshed on the UI thread only when the context is an
            // Activity, while the restyling below runs on the calling thread.
            ActivityUtil.runOnUiThread((Activity) context, this::refreshUpLevelOption);
        }
        setOptionViewIconOrColor(optionConfiguration.getOptions(), optionConfiguration.getSelectedOption());
    }

    private void refreshUpLevelOption() {
        upLevelOptionView.update();
    }

    private List<ImageView> getImageViewList(List<Option> options) {
        List<ImageView> pictureViewList = new ArrayList<ImageView>(10);

        if (options == null) {
            Log.error(TAG, "Options is null");
            return pictureViewList;
        }
        for (Option option : options) {
            FunctionalImageView imageView = new FunctionalImageView(getContext());
            // Each option gets its own view, which starts with the selected icon when that option
            // is already selected.
            imageView.setImageDrawable(option.isSelected() ? option.getSelectedIcon() : option.getIcon());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setContentDescription(option.getName());
            pictureViewList.add(imageView);
        }

        return pictureViewList;
    }

    /**
     * textLength is an output array filled with each name's measured pixel width; it needs at
     * least options.size() slots.
     */
    private List<TextView> getTextViewList(List<Option> options, int[] textLength) {
        List<TextView> textViewList = new ArrayList<>(10);

        if (options == null) {
            Log.error(TAG, "Options is null");
            return textViewList;
        }
        for (Option option : options) {
            AutoRotateTextView textView = new AutoRotateTextView(getContext());
            // The 14 dp size is converted to pixels here, so the unit passed is PX.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.dpToPixel(TEXT_VIEW_TEXT_SIZE));
            textView.setShadowLayer(2.0f, 0f, 0f, 0x99000000);
            textView.setText(option.getName());
            textView.setGravity(Gravity.CENTER);
            textView.setContentDescription(option.getDesc());
            textView.setTextColor(option.isSelected() ? UiUtil.getProductThemeColor() : NOT_SELECTED_TEXT_COLOR);
            textView.setTypeface(option.isSelected()
                    ? TypefaceUtil.getHeavyTypeface()
                    : TypefaceUtil.getRegularTypeface());
            // indexOf matches by equals, so of two equal options only the first slot receives a
            // width.
            textLength[options.indexOf(option)] = (int) textView.getPaint().measureText(option.getName());
            textViewList.add(textView);
        }

        return textViewList;
    }

    private View addTextViewToViewGroup(ViewGroup viewGroup, final List<Option> options) {
        int[] textLength = new int[options.size()];
        textViewList = getTextViewList(options, textLength);
        int index = 0;
        for (Option option : options) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(TEXTVIEW_WIDTH, TEXTVIEW_WIDTH);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Each text box is TEXTVIEW_WIDTH wide with centered text, leaving W/2 - len/2 blank
            // on each side; subtracting both neighbours' blanks makes the visible gap MARGIN.
            // Example W=100, MARGIN=40, widths 60 and 40: 40-20-30 = -10, so the boxes overlap.
            // The last option gets 0, which also keeps textLength[index + 1] in range.
            int marginRight = (index == (options.size() - 1))
                    ? 0 : TEXTVIEW_MARGIN_WIDTH - (TEXTVIEW_WIDTH / 2 - textLength[index] / 2)
                        - (TEXTVIEW_WIDTH / 2 - textLength[index + 1] / 2);
            params.setMarginEnd(marginRight);
            // Entry i of viewMarginList is view i's end margin, which resetViewsMargin reuses when
            // the UI type changes.
            viewMarginList.add(marginRight);
            // Linking the option to its view lets setOptionViewIconOrColor restyle it later.
            option.setView(textViewList.get(index));
            final Option option1 = option;
            textViewList.get(index).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    VibrateUtil.doClick();
                    // The model and styles are updated first, then the selected state and
                    // accessibility of the whole row.
                    optionLayoutViewOnClick(options, option1);
                    selectedStateTextAccessbilty(view, textViewList);
                }
            });
            textViewList.get(index).setLayoutParams(params);
            textViewList.get(index).setSelected(option.isSelected());
            // Every option view starts without click accessibility; the selection handlers later
            // re-add it to the views that were not tapped.
            AccessibilityUtil.removeClickAccessibility(textViewList.get(index));
            viewGroup.addView(textViewList.get(index));
            index++;
        }

        return viewGroup;
    }

    /**
     * This method add image view to viewGroup.
     *
     * @param viewGroup view group
     * @param options option
     * @return view group reference
     */
    private View addImageViewToViewGroup(ViewGroup viewGroup, final List<Option> options) {
        imageViewList = getImageViewList(options);
        int index = 0;
        for (Option option : options) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(IMAGE_VIEW_WIDTH, IMAGE_VIEW_WIDTH);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // More than three options use a different end margin than three or fewer.
            int marginRight = 0;
            // The gap between icons uses the four-option dimension when there are more than three
            // options and the three-option dimension otherwise; the last icon always gets 0.
            if (options.size() > 3) {
                marginRight = (index != (options.size() - 1))
                        ? AppUtil.getDimensionPixelSize(R.dimen.small_category_margin_end_four) : 0;
            } else {
                marginRight = (index != (options.size() - 1))
                        ? AppUtil.getDimensionPixelSize(R.dimen.small_category_margin_end_three) : 0;
            }
            params.setMarginEnd(marginRight);
            viewMarginList.add(marginRight);
            option.setView(imageViewList.get(index));
            final Option option1 = option;
            imageViewList.get(index).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    VibrateUtil.doClick();
                    optionLayoutViewOnClick(options, option1);
                    selectedStateImageAccessbilty(view, imageViewList);
                }
            });
            imageViewList.get(index).setLayoutParams(params);
            imageViewList.get(index).setSelected(option.isSelected());
            AccessibilityUtil.removeClickAccessibility(imageViewList.get(index));
            viewGroup.addView(imageViewList.get(index));
            index++;
        }
        return viewGroup;
    }

    /**
     * Identity comparison marks the tapped view selected and not click-announced, while every
     * other view in the list is deselected and click-announced.
     */
    private void selectedStateImageAccessbilty(View view, List<ImageView> list) {
        view.setSelected(true);
        AccessibilityUtil.removeClickAccessibility(view);
        for (ImageView imageView : list) {
            if (imageView != view) {
                imageView.setSelected(false);
                AccessibilityUtil.addClickAccessibility(imageView);
            }
        }
    }

    private void selectedStateTextAccessbilty(View view, List<TextView> list) {
        view.setSelected(true);
        AccessibilityUtil.removeClickAccessibility(view);
        for (TextView textView : list) {
            if (textView != view) {
                textView.setSelected(false);
                AccessibilityUtil.addClickAccessibility(textView);
            }
        }
    }

    /**
     * option.setSelected is called only for the tapped option, and the other options' views are
     * restyled through setOptionViewIconOrColor.
     */
    private void optionLayoutViewOnClick(final List<Option> options, final Option option) {
        option.setSelected(true);
        optionConfiguration.changeValue(option.getValue());
        setOptionViewIconOrColor(options, option);
        if (proLevel3ConfigurationView != null) {
            if (upLevelConfigView != null) {
                if (option.getNextLevelConfiguration() != null) {
                    upLevelConfigView.showMoreView(proLevel3ConfigurationView);
                } else {
                    upLevelConfigView.hideMoreView(proLevel3ConfigurationView);
                }
            }
        }
    }

    /**
     * Requests to show a deeper view are ignored by this item.
     */
    @Override
    public void showMoreView(ConfigurationView configurationView) {
    }

    @Override
    public void hideMoreView(ConfigurationView configurationView) {
    }

    /**
     * optionLayoutView is recreated on each call; only the image and text branches put it into
     * level2Layout.
     */
    private void initViewUi(MenuConfiguration menuConfiguration, List<Option> options) {
        optionLayoutView = new LinearLayout(getContext());
        if (OptionConfiguration.Type.PRO_SCALE_IMAGE.equals(optionConfiguration.getType())) {
            // Clearing level2Layout first keeps a repeated call from stacking rows.
            level2Layout.removeAllViews();
            waveView.setVisibility(View.GONE);
            level2Layout.setVisibility(View.VISIBLE);
            level2Layout.setGravity(Gravity.CENTER);
            level2Layout.addView(addImageViewToViewGroup(optionLayoutView, options));
        } else if (OptionConfiguration.Type.PRO_TEXT_VIEW.equals(optionConfiguration.getType())) {
            level2Layout.removeAllViews();
            waveView.setVisibility(View.GONE);
            level2Layout.setVisibility(View.VISIBLE);
            level2Layout.setGravity(Gravity.CENTER);
            level2Layout.addView(addTextViewToViewGroup(optionLayoutView,options));
        } else {
            level2Layout.setVisibility(View.GONE);
            String[] texts = new String[options.size()];
            String[] values = new String[options.size()];
            for (int i = 0, size = options.size(); i < size; i++) {
                texts[i] = options.get(i).getName();
                // The raw option name is replaced by its localized form before it is passed to the
                // wave.
                texts[i] = getLocalizeNumber(texts[i], menuConfiguration);
                values[i] = options.get(i).getValue();
            }
            Entity entity = new Entity();
            // Scale labels are treated as text only for PRO_SCALE_TEXT; other types stay numeric.
            entity.setIsText(OptionConfiguration.Type.PRO_SCALE_TEXT.equals(optionConfiguration.getType()));
            // indexOf returns -1 when the selected option is not in the list.
            entity.setOriginIndex(options.indexOf(optionConfiguration.getSelectedOption()));
            entity.setTexts(texts);
            entity.setValues(values);
            entity.setStep(optionConfiguration.getScaleStep());
            waveView.setTextSize(AppUtil.getDimensionPixelSize(R.dimen.pro_seekbar_text_size_origin));
            waveView.setEntity(entity);
            waveView.setValueChangeListener(changeListener);
        }
    }

    private String getLocalizeNumber(String value, MenuConfiguration menuConfiguration) {
        String text = value;
        // "AUTO" is checked before the title, so it is translated for any menu.
        if ("AUTO".equals(text)) {
            text = AppUtil.getContext().getString(R.string.item_name_auto);
        } else if ("ISO".equals(menuConfiguration.getTitle())) {
            text = LocalizeUtil.getLocalizeDigits(text, 0);
        } else if ("EV".equals(menuConfiguration.getTitle())) {
            if (EV_VALUE_ZERO.equals(text)) {
                text = LocalizeUtil.getLocalizeNumber(0);
            } else {
                text = LocalizeUtil.getLocalizeDigits(text, 2);
            }
        } else if ("S".equals(menuConfiguration.getTitle())) {
            text = LocalizeUtil.getLocalizeDigits(text, 1);
        } else {
            Log.warn(TAG, "getLocalizeNumber failed, undefined string " + text);
        }
        return text;
    }

    private void applyUiTypeChange(UiType uiType, boolean isNeedUpdateView) {
        this.uiType = uiType;
        // Before initViewUi there is no row, so only the type is stored, and it applies on the
        // next change.
        if (optionLayoutView == null) {
            return;
        }
        // Only one of the two lists is built by initViewUi, and the wave branch builds neither, so
        // at most one rebuild runs after a single build.
        if (textViewList != null) {
            updateViewList(textViewList);
        }
        if (imageViewList != null) {
            updateViewList(imageViewList);
        }
    }

    private void updateViewList(List<? extends View> list) {
        optionLayoutView.removeAllViews();
        for (View view : list) {
            // For ALT_FOLD, inserting each view at index 0 reverses the row, so A,B,C becomes
            // C,B,A.
            if (uiType == UiType.ALT_FOLD) {
                optionLayoutView.addView(view, 0);
            } else {
                optionLayoutView.addView(view);
            }
        }
        resetViewsMargin(list);
    }

    /**
     * Set margin of new views
     *
     * @param viewsMargin List of Views, ImageView or TextView.
     */
    private void resetViewsMargin(List<? extends View> viewsMargin) {
        for (int i = 0; i < viewsMargin.size(); i++) {
            View view = viewsMargin.get(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // On addView, the LinearLayout row replaces the RelativeLayout params with its own
            // params and keeps the margins, so views already in the row pass this check.
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                // In a reversed row, view i's stored gap moves to its start and stays between the
                // same pair of views. The last view's 0 lands on the new first view.
                layoutParams.setMarginEnd(this.uiType == UiType.ALT_FOLD ? 0 : viewMarginList.get(i));
                layoutParams.setMarginStart(this.uiType == UiType.ALT_FOLD ? viewMarginList.get(i) : 0);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Moves accessibility focus to the first option view.
     */
    private void obtainFocusChildView() {
        // The path is level2Layout, then its first child (the option row), then that row's first
        // option.
        if (level2Layout != null && level2Layout.getChildCount() > 0) {
            View level2FirstChild = level2Layout.getChildAt(0);
            if (level2FirstChild != null && level2FirstChild instanceof ViewGroup) {
                ViewGroup level3Layout = (ViewGroup) level2FirstChild;
                if (level3Layout.getChildCount() > 0) {
                    View child = level3Layout.getChildAt(0);
                    AccessibilityUtil.obtainFocusActively(child);
                }
            }
        }
    }

    /**
     * Set the active state of each item
     *
     * @param options the options need to modify
     * @param selectedOption save the current info
     */
    private void setOptionViewIconOrColor(final List<Option> options, final Option selectedOption) {
        for (Option option : options) {
            View optionView = option.getView();
            // Options are matched by reference to selectedOption; a selected text option gets the
            // theme color and heavy typeface, and an unselected one gets white and regular.
            if (option == selectedOption) {
                if (optionView instanceof ImageView) {
                    ImageView imageView = (ImageView) optionView;
                    imageView.setImageDrawable(option.getSelectedIcon());
                } else if (optionView instanceof TextView) {
                    TextView textView = (TextView) optionView;
                    textView.setTextColor(UiUtil.getProductThemeColor());
                    textView.setTypeface(TypefaceUtil.getHeavyTypeface());
                } else {
                    // Views that are neither images nor texts, such as options never linked to a
                    // view, are only logged.
                    Log.debug(TAG, "view not need change active Drawable");
                }
            } else {
                if (optionView instanceof ImageView) {
                    ImageView imageView = (ImageView) optionView;
                    imageView.setImageDrawable(option.getIcon());
                } else if (optionView instanceof TextView) {
                    TextView textView = (TextView) optionView;
                    textView.setTextColor(NOT_SELECTED_TEXT_COLOR);
                    textView.setTypeface(TypefaceUtil.getRegularTypeface());
                } else {
                    Log.debug(TAG, "view not need change normal Drawable");
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Before initView there is no parent to notify, which covers the constructor's GONE call.
        if (upLevelConfigView == null) {
            return;
        }
        if (visibility != View.VISIBLE) {
            // Hiding this item always hides the level-3 view, even if that view is null.
            upLevelConfigView.hideMoreView(proLevel3ConfigurationView);
        } else {
            // When visible with a valued selection, the level-3 view is shown if the selection has
            // a next level; otherwise accessibility focus moves to the first option.
            if (optionConfiguration.getSelectedOption() != null
                    && optionConfiguration.getSelectedOption().getValue() != null) {
                if (optionConfiguration.getSelectedOption().getNextLevelConfiguration() != null) {
                    upLevelConfigView.showMoreView(proLevel3ConfigurationView);
                } else {
                    Log.debug(TAG, "setVisibility other situation");
                    obtainFocusChildView();
                }
            }
        }
    }
}
