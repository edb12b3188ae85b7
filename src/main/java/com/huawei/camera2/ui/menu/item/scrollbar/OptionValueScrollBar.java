/*
 * Shows a fixed list of options as labelled steps on a horizontal wave view inside a
 * conflict-aware layout. One of the init forms must run before any other use: it stores the items,
 * inflates the layout once, loads titles, values and icons into a WaveView entity, and sets a
 * background. Dragging the wave view shows each index as a fading center tip and reports each
 * chosen value to the scroll-bar listener with true, while setValue moves the wave view from code
 * and reports with false. Visibility changes are passed to the listener as shown or hidden.
 */
package com.huawei.camera2.ui.menu.item.scrollbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.element.ConflictableLayout;
import com.huawei.camera2.ui.menu.item.WaveView;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OptionValueScrollBar extends ConflictableLayout implements ScrollBarInterface {
    private List<Item> options;
    private LayoutInflater inflater;
    /**
     * Connects wave view callbacks to the tip service and the scroll-bar listener; initView hands
     * it to the wave view.
     */
    WaveView.OnChangeListener changeListener = new WaveView.OnChangeListener() {
        @Override
        public void onIndexChange(float index) {
            if (null == uiService) {
                return;
            }
            // The float index is truncated toward zero, so 2.7 selects option 2 and -0.5 becomes
            // 0; indexes past either end show no tip.
            int optionIndex = (int) index;
            if (optionIndex >= 0 && optionIndex < options.size()) {
                uiService.showFadeoutCenterTip(options.get(optionIndex).title,
                        TipType.BEAUTY_LEVEL);
            }
        }

        @Override
        public void onValueChange(String value) {
            // True marks the change as coming from the user's drag; setValue passes false instead.
            onScrollBarChangedListener.onScrollBarValueChanged(value, true);
        }
    };
    private WaveView waveView;
    private Item selectOption;
    private int scaleStep;
    private OnScrollBarChangedListener onScrollBarChangedListener;
    private int priority;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * constructor's context here; a null service only suppresses the index tip.
     */
    private UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(getContext()).
                                                        get(UiServiceInterface.class);

    public OptionValueScrollBar(Context context, Bus bus) {
        super(context);
    }

    private void createView() {
        // Inflates at most once per instance, so a repeated init reuses the existing wave view.
        if (waveView == null) {
            // With a non-null root, inflate attaches the layout to this view and returns this
            // view, so the wave view is looked up only if this view is itself a LinearLayout.
            View v = inflater.inflate(R.layout.option_value_scrollbar, this);
            if (v instanceof LinearLayout) {
                LinearLayout scrollBar = (LinearLayout) v;
                waveView = scrollBar.findViewById(R.id.wave_view_h);
            }
        }
    }

    private void initView() {
        String[] strings = new String[options.size()];
        String[] values = new String[options.size()];
        for (int i = 0, size = options.size(); i < size; i++) {
            strings[i] = options.get(i).title;
            // A literal AUTO title becomes the localized auto label, and any other title goes
            // through LocalizeUtil.getLocalizeDigits; the values array keeps the raw option
            // values.
            if ("AUTO".equals(strings[i])) {
                strings[i] = AppUtil.getContext().getString(R.string.auto_mode);
            } else {
                strings[i] = LocalizeUtil.getLocalizeDigits(strings[i], 0);
            }
            values[i] = options.get(i).value;
        }
        WaveView.Entity entity = new WaveView.Entity();
        entity.setIsText(true);
        // indexOf matches by Item.equals, giving the first item with the same value, title and
        // icon, or -1 when selectOption is null or not in the list.
        entity.setOriginIndex(options.indexOf(selectOption));
        Drawable[] dws = new Drawable[options.size()];
        Drawable[] dwsSelected = new Drawable[options.size()];
        // The normal and selected drawable arrays receive the same icon for each option.
        for (int i = 0, size = options.size(); i < size; i++) {
            dws[i] = options.get(i).icon;
            dwsSelected[i] = options.get(i).icon;
        }
        entity.setSelectedDrawables(dwsSelected);
        entity.setDrawables(dws);
        entity.setTexts(strings);
        entity.setValues(values);
        entity.setStep(scaleStep);
        waveView.setEntity(entity);
        waveView.setValueChangeListener(changeListener);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Fields are set before createView and initView because initView reads options, selectOption
     * and scaleStep as well as the inflated wave view.
     */
    public void init(Context context, List<Item> options, Item selectOption, int scaleStep){
        this.options = options;
        this.selectOption = selectOption;
        this.scaleStep = scaleStep;
        inflater = LayoutInflater.from(context);
        createView();
        initView();
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(UiUtil.getBackgroundColor(true));
        this.setBackground(gd);
    }

    /**
     * Form taking a configuration's options: each option gives an item of its value, icon and
     * name.
     */
    public void init(Context context, List<OptionConfiguration.Option> options,
            OptionConfiguration.Option selectOption, int scaleStep) {
        List<Item> items = new ArrayList<>(options.size());
        Item selectItem = null;
        for (OptionConfiguration.Option option : options) {
            Item item = new Item(option.getValue(), option.getIcon(), option.getName());
            items.add(item);
            // Matched by reference, so an equal but distinct option leaves selectItem null and the
            // origin index becomes -1.
            if (option == selectOption) {
                selectItem = item;
            }
        }
        init(context, items, selectItem, scaleStep);
    }

    @Override
    public void setOnScrollBarChangeListener(OnScrollBarChangedListener onScrollBarChangedListener) {
        this.onScrollBarChangedListener = onScrollBarChangedListener;
    }

    @Override
    public void setValue(String targetValue) {
        // The first item whose value equals targetValue moves the wave view and is reported with
        // false; a value with no match changes nothing.
        for (Item item: options) {
            if (item.value.equals(targetValue)) {
                // indexOf returns the first item equal in value, title and icon, which may sit
                // before this one if such a duplicate exists.
                waveView.setIndex(options.indexOf(item));
                if (onScrollBarChangedListener != null) {
                    onScrollBarChangedListener.onScrollBarValueChanged(targetValue, false);
                }
                break;
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Until a listener is set, only the view's own visibility changes.
        if (onScrollBarChangedListener == null) {
            return;
        }
        ViewParent parent = this.getParent();
        // Reported as shown only when VISIBLE is requested, the parent is a View and that parent
        // is shown; VISIBLE under a hidden parent is reported as hidden.
        boolean parentShow = parent instanceof View && visibility == View.VISIBLE;
        if (parentShow && ((View)parent).isShown()) {
            onScrollBarChangedListener.onScrollBarShown(true);
        } else {
            onScrollBarChangedListener.onScrollBarHidden(true);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // When made invisible while needShow() still returns true, hide() is called as well.
        if (!visible && this.needShow()) {
            this.hide();
        }
    }

    @Override
    public void show() {
        // getPriority returns 0 while super.show() runs and 1 once it returns.
        priority = 0;
        super.show();
        priority = 1;
    }

    /**
     * One option's value, icon and title; equals and hashCode both use all three fields, so they
     * agree for indexOf and for hashed collections.
     */
    public static class Item {
        String value;
        Drawable icon;
        String title;
        public Item(String value, Drawable icon, String title){
            this.value = value;
            this.icon = icon;
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!(o instanceof Item)) return false;

            Item item = (Item) o;
            return Objects.equals(value, item.value) && Objects.equals(title, item.title)
                    && Objects.equals(icon, item.icon);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value, title, icon);
        }
    }
}
