/*
 * Shows an option list as a ProScaleView scale and keeps an up-level menu's extra (level-3) view
 * in step with the selected option. The constructor inflates the layout, starts hidden and hooks a
 * preview-position updater that recolours the scale. initView must run before the item is shown or
 * changed, because it stores the configuration and up-level views that setVisibility, changed and
 * changeListener read. A pick on the scale goes through changeListener to
 * OptionConfiguration.changeValue and then to showMoreView or hideMoreView on the up-level view,
 * while configuration change callbacks rebuild the scale on the UI thread through initView.
 */
package com.huawei.camera2.ui.menu.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bumptech.glide.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.processor.PositionRelativeToPreviewUpdater;

import java.util.List;

/**
 * a Special ValuePickerItem like a joystick
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
public class ProScaleMenuItem extends LinearLayout
        implements MenuConfiguration.MenuConfigurationChangeListener, ConfigurationView {
    /**the inflater to create views**/
    protected final LayoutInflater inflater;

    /**the ptoScaleView to interact**/
    private ProScaleView proScaleView;
    /**the OptionConfiguration obj of this **/
    protected OptionConfiguration optionConfiguration;
    /**the ConfigurationView of the ProLevel3MenuItem **/
    protected ConfigurationView proLevel3ConfigurationView;
    /**the OptionView of up level **/
    private OptionView upLevelOptionView = null;
    /**the ConfigurationView of up level **/
    private ConfigurationView upLevelConfigurationView = null;
    /**
     * new an instance of the ProScaleMenuItem
     * @param context the context of the interaction
     */
    public ProScaleMenuItem(Context context, Bus bus) {
        super(context);
        inflater = LayoutInflater.from(context);
        // createView must run before the updater below, because the listener is attached to
        // proScaleView, which createView assigns.
        createView();
        // when in/out of preview area, change background color
        new PositionRelativeToPreviewUpdater().bus(bus).setListener(proScaleView, new PositionRelativeToPreviewUpdater.OnPositionChanged() {
            @Override
            public void onChanged(boolean isInsidePreview) {
                proScaleView.setBackgroundColor(UIUtil.getBackgroundColor(isInsidePreview));
            }
        }).start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // This is null until initView has run, so the GONE set during construction notifies
        // nobody; once it is set, optionConfiguration is set too, which the else branch relies on.
        if (upLevelConfigurationView != null) {
            // Any non-visible state (INVISIBLE or GONE) hides the level-3 view; becoming visible
            // shows it again only when the selected option exists, has a value and has a
            // next-level configuration.
            if (visibility != VISIBLE) {
                this.upLevelConfigurationView.hideMoreView(proLevel3ConfigurationView);
            } else if (optionConfiguration.getSelectedOption() != null
                    && optionConfiguration.getSelectedOption().getValue() != null
                    && optionConfiguration.getSelectedOption().getNextLevelConfiguration() != null) {
                this.upLevelConfigurationView.showMoreView(proLevel3ConfigurationView);
            }
        }
    }

    private void createView() {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.pro_scale_layout, this);
        proScaleView = (ProScaleView) root.findViewById(R.id.pro_scale_view);
        setVisibility(GONE);
    }

    @Override
    public void initView(ConfigurationView upLevelConfigurationView,
                         OptionView upLevelOptionView, MenuConfiguration currentConfiguration) {
        // Other configuration types are ignored and leave all earlier state in place.
        if (!(currentConfiguration instanceof OptionConfiguration)) {
            return;
        }
        optionConfiguration = (OptionConfiguration) currentConfiguration;

        this.upLevelConfigurationView = upLevelConfigurationView;
        this.upLevelOptionView = upLevelOptionView;
        // The first option with a next-level configuration supplies the level-3 view: options A
        // (none), B and C (both with one) give B's view. If no option has one, the field keeps its
        // earlier value.
        for (OptionConfiguration.Option mOption : optionConfiguration.getOptions()) {
            MenuConfiguration proThressConfiguration = mOption.getNextLevelConfiguration();
            if (proThressConfiguration != null) {
                proLevel3ConfigurationView = (ConfigurationView) proThressConfiguration.getView();
                break;
            }
        }

        // texts and values are parallel arrays in option-list order, so index i on the scale maps
        // back to option i.
        String[] textArray = new String[optionConfiguration.getOptions().size()];
        String[] valueArray = new String[optionConfiguration.getOptions().size()];
        for (int i = 0, size = optionConfiguration.getOptions().size(); i < size; i++) {
            textArray[i] = optionConfiguration.getOptions().get(i).getName();
            valueArray[i] = optionConfiguration.getOptions().get(i).getValue();
        }

        ProScaleView.Entity entity = new ProScaleView.Entity();
        entity.setIsText(OptionConfiguration.Type.PRO_SCALE_TEXT.equals(optionConfiguration.getType()));
        // List.indexOf gives -1 when the selected option is not in the list, and the view then
        // receives -1 as its start index.
        entity.setOrginIndex(optionConfiguration.getOptions().indexOf(optionConfiguration.getSelectedOption()));

        List<OptionConfiguration.Option> options = optionConfiguration.getOptions();
        Drawable[] drawables = new Drawable[options.size()];
        Drawable[] selectedDrawables = new Drawable[options.size()];
        for (int i = 0, size = options.size(); i < size; i++) {
            drawables[i] = options.get(i).getIcon();
            selectedDrawables[i] = options.get(i).getSelectedIcon();
        }
        entity.setSelectedDrawbles(selectedDrawables);
        entity.setDrawbles(drawables);

        entity.setTexts(textArray);
        entity.setValues(valueArray);
        entity.setStep(optionConfiguration.getScaleStep());
        proScaleView.setEntity(entity);
        proScaleView.setValueChangeListener(changeListener);
    }

    @Override
    public void showMoreView(ConfigurationView mConfigurationView) {
    }

    @Override
    public void hideMoreView(ConfigurationView mConfigurationView) {
    }

    @Override
    public void changed(final MenuConfiguration mConfiguration) {
        // The cast requires the context to be an Activity. The up-level option view is refreshed
        // first, and then the scale is rebuilt from the configuration passed in, both on the UI
        // thread. Both up-level fields must already have been stored by initView.
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                upLevelOptionView.update();
                initView(upLevelConfigurationView, upLevelOptionView, mConfiguration);
            }
        });
    }

    /**
     * One listener instance is reused across rebuilds. It reads optionConfiguration when it is
     * called, so it follows whichever configuration initView last stored.
     */
    ProScaleView.OnChangeListener changeListener = new ProScaleView.OnChangeListener() {
        @Override
        public void onIndexChange(float value) {

        }

        @Override
        public void onValueChange(String value) {
            // changeValue runs first so that getSelectedOption below returns the newly picked
            // option.
            optionConfiguration.changeValue(value);
            // This acts only once a level-3 view exists and initView has stored an up-level view;
            // the new selection's next-level configuration decides whether the level-3 view is
            // shown or hidden.
            if (proLevel3ConfigurationView != null && upLevelConfigurationView != null) {
                if (optionConfiguration.getSelectedOption().getNextLevelConfiguration() != null) {
                    upLevelConfigurationView.showMoreView(proLevel3ConfigurationView);
                } else {
                    upLevelConfigurationView.hideMoreView(proLevel3ConfigurationView);
                }
            }
        }
    };
}
