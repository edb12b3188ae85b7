/*
 * Builds a pro-menu ruler control for a discrete list of option values, sometimes paired with an
 * auto button, and keeps the option configuration, the ruler and the parent option view in step.
 * initView picks and inflates one of two layouts by the option title, removes the title text, and
 * then calls setValueAndListener, which loads the values into the ruler and wires the ruler and
 * auto-button listeners. User drags and auto-button taps write through changeValue and refresh the
 * parent view. changed() reloads the ruler only when the selected value or the value list differs
 * from the cached currentValue and supportedValues, and the instance also registers for UI type
 * changes so the layout can be redone.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import layout.SeekBarLayoutHelper;
import app.ui.rulerlabel.OrientationLabelView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * for pro menu seek bars.
 */
public class ProOptionSeekBar extends LinearLayout implements ConfigurationView, MenuConfiguration.MenuConfigurationChangeListener {
    private static final String TAG = ProOptionSeekBar.class.getSimpleName();
    /**
     * Pixel height given to the inflated seek bar layout, read once when the class loads.
     */
    private static final int SEEK_BAR_LAYOUT_HEIGHT = AppUtil.getDimensionPixelSize(R.dimen.seek_bar_layout_height);
    private Context mContext;
    /**
     * Last value this view loaded or wrote, which may be "AUTO"; changed() compares against it to
     * skip needless reloads.
     */
    private String currentValue;
    /**
     * Full value list of the last loaded configuration, still holding "AUTO" if present; changed()
     * compares the incoming list against it.
     */
    private List<String> supportedValues;
    private ViewGroup seekBarLayout;
    private OptionView upLevelOptionView;
    /**
     * Kept in a field so that one fixed callback instance is what gets registered with the UI
     * service.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = (uiType, animated) -> handleUiTypeChanged(uiType, animated);

    public ProOptionSeekBar(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Registers only when a UI service is found for the context; without one, UI type changes
     * never reach this view.
     */
    private void addUiTypeCallback() {
        UiServiceInterface uiService = ActivityUtil.getUiService(mContext);
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeChangedCallback);
        }
    }

    /**
     * Copies each option's value in order, so an empty option list gives an empty list.
     */
    private List<String> getValuesFromOptions(List<OptionConfiguration.Option> options) {
        List<String> optionValues = new ArrayList<>(options.size());
        for (OptionConfiguration.Option option : options) {
            optionValues.add(option.getValue());
        }
        return optionValues;
    }

    /**
     * Lays the seek bar out again for the new ui type.
     */
    public void handleUiTypeChanged(UiType uiType, boolean animated) {
        SeekBarLayoutHelper.updateSeekBarLayout(seekBarLayout, uiType);
    }

    /**
     * Toggles auto mode from the button's activated state. If the button is not activated,
     * isAutoSelected is true, "AUTO" is written and the ruler is reset. Otherwise the value in
     * values nearest to the configuration's remark is written and the ruler moves there.
     */
    private void handleAutoClick(OptionConfiguration optionConfiguration, List<String> values, View autoButton, OptionView optionView, RulerSeekBar rulerSeekBar, View view) {
        VibrateUtil.doClick();
        // Computed before the branch but only used when leaving auto mode.
        String nearestValue = UiUtil.findNearestValue(optionConfiguration.getRemark(), values);
        boolean isAutoSelected = !autoButton.isActivated();
        currentValue = isAutoSelected ? "AUTO" : nearestValue;
        optionConfiguration.changeValue(currentValue);
        optionView.update();
        // The activated state flips only after the value is written and the parent refreshed, so
        // the next tap reads the new state and toggles back.
        autoButton.setActivated(isAutoSelected);
        if (isAutoSelected) {
            rulerSeekBar.reset(true);
            autoButton.setSelected(true);
        } else {
            rulerSeekBar.setCurrentValue(nearestValue);
            rulerSeekBar.endSliding(true);
            autoButton.setSelected(false);
        }
    }

    private void setOnRulerChangedListener(RulerSeekBar rulerSeekBar, View autoButton, OptionConfiguration optionConfiguration, OptionView upLevelOptionView) {
        // Only the string callback acts: any drag first takes the auto button out of auto mode,
        // then stores, writes and shows the new value; the decimal callback does nothing here.
        rulerSeekBar.setOnRulerChangedListener(new RulerSeekBar.OnRulerChangedListener() {
            @Override
            public void onValueChanged(String value) {
                // value changed means currentValue is not AUTO
                if (autoButton != null && autoButton.isActivated()) {
                    autoButton.setActivated(false);
                    rulerSeekBar.endSliding(false);
                    autoButton.setSelected(false);
                }
                // Keeping currentValue equal to the written value means a following changed() for
                // the same selection finds no difference and skips the reload.
                currentValue = value;
                optionConfiguration.changeValue(value);
                upLevelOptionView.update();
            }

            @Override
            public void onValueChanged(BigDecimal value) {
                // no implement
            }
        });
    }

    /**
     * Sets ruler type, prefix and extra parameter from the option title; only "EV", "ISO", "S" and
     * "A" are handled, and any other title leaves the ruler settings unchanged. ISO uses the title
     * itself as prefix, the others a string resource, and only "A" adds "F" as a prefix parameter.
     */
    private void setRulerSeekBarProperties(RulerSeekBar rulerSeekBar, OptionConfiguration optionConfiguration) {
        String currentItemTag = optionConfiguration.getTitle();
        if ("EV".equals(currentItemTag)) {
            rulerSeekBar.setSeekBarType(RulerSeekBar.SeekBarType.PRO_MENU_EV);
            rulerSeekBar.setPrefix(getContext().getString(R.string.professional_menu_title_ev));
            rulerSeekBar.setExtraParameter(null, null);
        } else if ("ISO".equals(currentItemTag)) {
            rulerSeekBar.setSeekBarType(RulerSeekBar.SeekBarType.PRO_MENU_ISO);
            rulerSeekBar.setPrefix(optionConfiguration.getTitle());
            rulerSeekBar.setExtraParameter(null, null);
        } else if ("S".equals(currentItemTag)) {
            rulerSeekBar.setSeekBarType(RulerSeekBar.SeekBarType.PRO_MENU_S);
            rulerSeekBar.setPrefix(getContext().getString(R.string.professional_menu_title_s));
            rulerSeekBar.setExtraParameter(null, null);
        } else if ("A".equals(currentItemTag)) {
            rulerSeekBar.setSeekBarType(RulerSeekBar.SeekBarType.PRO_MENU_A);
            rulerSeekBar.setPrefix(getContext().getString(R.string.professional_menu_title_a));
            rulerSeekBar.setExtraParameter("F", RulerSeekBar.ExtraParameterType.PREFIX);
        } else {
            Log.pass();
        }
        rulerSeekBar.getClass();
    }

    /**
     * set value on ruler seek bar with listener and proper drawables.
     *
     * @param optionConfiguration option configuration
     * @param upLevelOptionView the up level option view
     * @param seekBarLayout the view of seek bar and buttons
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void setValueAndListener(OptionConfiguration optionConfiguration, OptionView upLevelOptionView, ViewGroup seekBarLayout) {
        RulerSeekBar rulerSeekBar = seekBarLayout.findViewById(R.id.ruler);
        setRulerSeekBarProperties(rulerSeekBar, optionConfiguration);
        // This stored list keeps "AUTO"; changed() compares against it, not against the list given
        // to the ruler.
        supportedValues = getValuesFromOptions(optionConfiguration.getOptions());
        currentValue = optionConfiguration.getSelectedOption().getValue();
        // The ruler first gets the full list; when an auto button exists it is replaced below by a
        // list without "AUTO".
        rulerSeekBar.setValues(supportedValues, true);
        rulerSeekBar.setCurrentValue(currentValue);
        View autoButton = seekBarLayout.findViewById(R.id.auto_button);
        // Wired before the null check so layouts without an auto button still get a working ruler;
        // the listener itself tolerates a null button.
        setOnRulerChangedListener(rulerSeekBar, autoButton, optionConfiguration, upLevelOptionView);
        if (autoButton == null) {
            return;
        }
        // A copy, so removing "AUTO" leaves supportedValues intact; for example
        // ["AUTO","100","200"] gives the ruler ["100","200"]. remove drops only the first "AUTO".
        List<String> buttonValues = new ArrayList(supportedValues);
        buttonValues.remove("AUTO");
        rulerSeekBar.setValues(buttonValues, true);
        autoButton.setActivated("AUTO".equals(currentValue));
        // "AUTO" is not on the ruler, so the ruler is reset instead of being pointed at a value.
        if ("AUTO".equals(currentValue)) {
            rulerSeekBar.reset(false);
            autoButton.setSelected(true);
        } else {
            rulerSeekBar.setCurrentValue(currentValue);
            rulerSeekBar.endSliding(false);
            autoButton.setSelected(false);
        }
        // The handler captures buttonValues, so the nearest-value lookup on leaving auto searches
        // only the non-auto values.
        autoButton.setOnClickListener(view -> handleAutoClick(optionConfiguration, buttonValues, autoButton, upLevelOptionView, rulerSeekBar, view));
    }

    @Override
    public void changed(@NonNull MenuConfiguration item) {
        // Notifications before initView has built the layout and stored the parent view are
        // ignored.
        if(seekBarLayout == null){
            return;
        }
        if (upLevelOptionView == null) {
            return;
        }
        if (!(item instanceof OptionConfiguration)) {
            return;
        }
        OptionConfiguration itemOption = (OptionConfiguration) item;
        List<String> values = getValuesFromOptions(itemOption.getOptions());
        // Reloads only when the selection or the value list differs; after a ruler drag,
        // currentValue already matches, so the reload is skipped.
        if (!Objects.equals(itemOption.getSelectedOption().getValue(), currentValue)
                || !Objects.equals(values, supportedValues)) {
            Log.info(TAG, "values changed, update ui");
            setValueAndListener(itemOption, upLevelOptionView, seekBarLayout);
        }
        // The parent view is refreshed on every accepted notification, whether or not the ruler
        // was reloaded.
        upLevelOptionView.update();
    }

    @Override
    public void hideMoreView(ConfigurationView moreOptionView) {

    }

    @Override
    public void initView(ConfigurationView seekBar, OptionView upLevelOptionView, MenuConfiguration item) {
        // Non-option items or a missing parent view leave this view empty; seekBarLayout stays
        // null, so later changed() calls return early.
        if ((!(item instanceof OptionConfiguration)) || (upLevelOptionView == null)) {
            return;
        }
        this.upLevelOptionView = upLevelOptionView;
        OptionConfiguration optionConfiguration = (OptionConfiguration) item;
        String configurationTitle = optionConfiguration.getTitle();
        // ISO, S and A get the layout with the auto button; every other title, EV included, gets
        // the single-ruler layout.
        if ("ISO".equals(configurationTitle) || "S".equals(configurationTitle) || "A".equals(configurationTitle)) {
            View parameterLayout = View.inflate(getContext(), R.layout.one_ruler_seek_bar_and_two_buttons_pro, null);
            if (parameterLayout instanceof ViewGroup) {
                this.seekBarLayout = (ViewGroup) parameterLayout;
                ImageView autoView = this.seekBarLayout.findViewById(R.id.auto_button);
                if (autoView != null) {
                    autoView.setImageDrawable(AppUtil.getThemeContext().getDrawable(R.drawable.theme_pro_auto_button));
                    autoView.setContentDescription(AppUtil.getString(R.string.property_auto));
                }
            }
        } else {
            View evLayout = View.inflate(getContext(), R.layout.one_ruler_seek_bar_pro, null);
            if (evLayout instanceof ViewGroup) {
                this.seekBarLayout = (ViewGroup) evLayout;
            }
        }
        if (seekBarLayout != null) {
            seekBarLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SEEK_BAR_LAYOUT_HEIGHT));
            TextView seekBarTitle = seekBarLayout.findViewById(R.id.ruler_text_title_seek_bar_id);
            // The title text is removed before the layout is handed to OrientationLabelView.
            seekBarLayout.removeView(seekBarTitle);
            new OrientationLabelView(getContext(), seekBarLayout);
            // Values and listeners are set before the layout is added, and the UI type callback is
            // registered last, only once a layout exists.
            setValueAndListener(optionConfiguration, upLevelOptionView, seekBarLayout);
            upLevelOptionView.update();
            addView(seekBarLayout);
            addUiTypeCallback();
        }
    }

    @Override
    public void showMoreView(ConfigurationView moreOptionView) {

    }
}
