/*
 * Presents an option list on a WaveView and keeps the up-level menu's level-3 view in step with
 * the chosen option. The constructor inflates the layout, orients the wave and starts hidden.
 * initView then stores the configuration and up-level views, builds a WaveView.Entity and attaches
 * changeListener. Picks on the wave go through changeValue and then show or hide the level-3 view,
 * while configuration change callbacks rebuild the wave on the UI thread.
 */
package com.huawei.camera2.ui.menu.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bumptech.glide.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.List;

/**
 * ProScrollMenuItem
 */
public class ProScrollMenuItem extends LinearLayout implements MenuConfiguration.MenuConfigurationChangeListener, ConfigurationView {
    /**the WaveView to interact**/
    private WaveView waveView;
    /**the inflater to create views**/
    protected final LayoutInflater inflater;
    /**the OptionConfiguration obj of this **/
    protected OptionConfiguration optionConfiguration;
    /**the ConfigurationView of the ProLevel3MenuItem **/
    protected ConfigurationView proLevel3ConfigurationView;
    /**the OptionView of up level **/
    private OptionView upLevelOptionView = null;
    /**the ConfigurationView of up level **/
    private ConfigurationView upLevelConfigView = null;
    /**
     * new an instance of the ProScrollMenuItem
     *
     * @param context the context of the interaction
     */
    public ProScrollMenuItem(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.pro_scroll_layout, this);
        waveView = (WaveView) root.findViewById(R.id.pro_wave_view);
        // The wave is set vertical only when CustomConfigurationUtil.isLandScapeProduct() returns
        // true.
        waveView.setToVertical(CustomConfigurationUtil.isLandScapeProduct());
        // This runs before any initView, so the overridden setVisibility finds upLevelConfigView
        // null and notifies nobody.
        setVisibility(GONE);
    }

    @Override
    public void initView(ConfigurationView upLevelConfigurationView,
                         OptionView upLevelOptionView, MenuConfiguration currentConfiguration) {
        if (!(currentConfiguration instanceof OptionConfiguration)) {
            return;
        }
        optionConfiguration = (OptionConfiguration) currentConfiguration;
        upLevelConfigView = upLevelConfigurationView;
        this.upLevelOptionView = upLevelOptionView;
        // The first option with a next-level configuration supplies the level-3 view; if no option
        // has one, the field keeps any earlier value.
        for (OptionConfiguration.Option mOption : optionConfiguration.getOptions()) {
            MenuConfiguration proThressConfiguration = mOption.getNextLevelConfiguration();
            if (proThressConfiguration != null) {
                proLevel3ConfigurationView = (ConfigurationView) proThressConfiguration.getView();
                break;
            }
        }
        // Parallel arrays in option order, so the wave's index i maps to option i's name and
        // value.
        String[] texts = new String[optionConfiguration.getOptions().size()];
        String[] values = new String[optionConfiguration.getOptions().size()];

        for (int i = 0, size = optionConfiguration.getOptions().size(); i < size; i++) {
            texts[i] = optionConfiguration.getOptions().get(i).getName();
            values[i] = optionConfiguration.getOptions().get(i).getValue();
        }

        WaveView.Entity entity = new WaveView.Entity();
        entity.setIsText(OptionConfiguration.Type.PRO_SCALE_TEXT.equals(optionConfiguration.getType()));
        // indexOf yields -1 when the selected option is absent from the list.
        entity.setOriginIndex(optionConfiguration.getOptions().indexOf(optionConfiguration.getSelectedOption()));

        List<OptionConfiguration.Option> options = optionConfiguration.getOptions();
        Drawable[] drawables = new Drawable[options.size()];
        Drawable[] selectedDrawables = new Drawable[options.size()];
        for (int i = 0, size = options.size(); i < size; i++) {
            drawables[i] = options.get(i).getIcon();
            selectedDrawables[i] = options.get(i).getSelectedIcon();
        }
        entity.setSelectedDrawables(selectedDrawables);
        entity.setDrawables(drawables);
        entity.setTexts(texts);
        entity.setValues(values);
        entity.setStep(optionConfiguration.getScaleStep());
        // The text size comes from the level-2 dimension resource and is reapplied on every
        // rebuild.
        waveView.setTextSize(AppUtil.getDimensionPixelSize(R.dimen.pro_level2_text_size));
        waveView.setEntity(entity);
        waveView.setValueChangeListener(changeListener);
    }

    @Override
    public void showMoreView(ConfigurationView mConfigurationView) {
    }

    @Override
    public void hideMoreView(ConfigurationView mConfigurationView) {
    }

    @Override
    public void changed(final MenuConfiguration mConfiguration) {
        // The cast requires the context to be an Activity, and the rebuild is posted to the UI
        // thread through it.
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                upLevelOptionView.update();
                // The wave is rebuilt from the stored optionConfiguration after the up-level
                // option view is refreshed; both up-level fields come from an earlier initView.
                initView(upLevelConfigView, upLevelOptionView, optionConfiguration);
            }
        });
    }

    /**
     * One listener instance is reused across rebuilds. It reads optionConfiguration when it is
     * called, so it follows whichever configuration initView last stored.
     */
    WaveView.OnChangeListener changeListener = new WaveView.OnChangeListener() {

        @Override
        public void onIndexChange(float value) {

        }

        @Override
        public void onValueChange(String value) {

            // changeValue runs first so that getSelectedOption below returns the newly picked
            // option.
            optionConfiguration.changeValue(value);

            // This needs both a level-3 view and an up-level view; the new selection's next-level
            // configuration decides whether the level-3 view is shown or hidden.
            if (proLevel3ConfigurationView != null && upLevelConfigView != null) {
                if (optionConfiguration.getSelectedOption().getNextLevelConfiguration() != null) {
                    upLevelConfigView.showMoreView(proLevel3ConfigurationView);
                } else {
                    upLevelConfigView.hideMoreView(proLevel3ConfigurationView);
                }
            }
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // upLevelConfigView is set only by initView, after optionConfiguration, so the else branch
        // can read optionConfiguration without a null check.
        if (upLevelConfigView != null) {
            // Any non-visible state hides the level-3 view; becoming visible shows it only when
            // the selected option exists, has a value and has a next-level configuration.
            if (visibility != VISIBLE) {
                upLevelConfigView.hideMoreView(proLevel3ConfigurationView);
            } else {
                if (optionConfiguration.getSelectedOption() != null
                        && optionConfiguration.getSelectedOption().getValue() != null
                        && optionConfiguration.getSelectedOption().getNextLevelConfiguration() != null) {
                    upLevelConfigView.showMoreView(proLevel3ConfigurationView);
                }
            }
        }
    }
}
