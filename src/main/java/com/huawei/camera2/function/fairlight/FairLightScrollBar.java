/*
 * Full-width horizontal bar that holds a single FairLightView and wires it to a
 * FairLightScrollBarAdapter. The adapter owns the options and a Persister, which is either
 * supplied by the caller or built from a FunctionConfiguration; only in the second case does
 * setDefaultValue change the fallback value. Touches are passed to the view's handler before
 * normal dispatch, visibility changes are reported to the scroll bar listener, and update runs the
 * view refresh on the main thread. setOnScrollBarChangeListener must be called before any
 * visibility change, because setVisibility calls the listener directly.
 */
package com.huawei.camera2.function.fairlight;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.utils.HandlerThreadUtil;

import java.util.List;

public class FairLightScrollBar extends LinearLayout implements ScrollBarInterface {

    private OnScrollBarChangedListener listener;
    private FairLightScrollBarAdapter fairLightAdapter;
    private FairLightView fairLight;
    private ConfigurationPersister configurationPersister;

    public FairLightScrollBar(@NonNull Context context, @NonNull List<FairLightOption> optionLists, @NonNull Persister persister) {
        super(context);

        int layoutHeight = context.getResources().getDimensionPixelSize(R.dimen.fair_light_background_hight);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
        this.setLayoutParams(layoutParams);
        this.setLayoutDirection(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(getResources().getColor(R.color.fair_light_scroll_bar_bg_color));
        this.setClickable(true);
        // The adapter must exist before initFairLightView, which hands it to the view so the view
        // can create one item per option.
        this.fairLightAdapter = new FairLightScrollBarAdapter(optionLists, persister);

        fairLight = initFairLightView(context);
        this.addView(fairLight);
    }

    /**
     * Constructor that keeps the selected value in the preferences of the given function
     * configuration.
     *
     * @param context context
     * @param optionLists the options shown
     * @param functionConfiguration configuration whose persist type, name, camera and entry type key the value
     */
    public FairLightScrollBar(@NonNull Context context, @NonNull List<FairLightOption> optionLists,
                              @NonNull FunctionConfiguration functionConfiguration) {
        // Goes through the private constructor so the ConfigurationPersister is kept for
        // setDefaultValue.
        this(context, optionLists, new ConfigurationPersister(functionConfiguration, optionLists));
    }

    private FairLightScrollBar(Context context, List<FairLightOption> optionLists, ConfigurationPersister persister) {
        // The cast selects the public Persister constructor instead of this one, which avoids
        // recursion. The reference is stored only after that constructor has built the view.
        this(context, optionLists, (Persister) persister);
        configurationPersister = persister;
    }

    /**
     * Sets the value read back when nothing is stored yet (only for a bar built from a function
     * configuration).
     *
     * @param defaultValue the default value
     */
    public void setDefaultValue(String defaultValue) {
        // For a bar built with a caller-supplied Persister, this call does nothing.
        if (configurationPersister != null) {
            configurationPersister.defaultValue = defaultValue;
        }
    }

    private FairLightView initFairLightView(Context context) {
        FairLightView fairLightView = new FairLightView(context);
        fairLightView.setAdapter(fairLightAdapter);
        return fairLightView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the view's layout processor first. Normal dispatch still runs
        // afterwards, and its result is what is returned.
        this.fairLight.handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public String getCurrentValue() {
        return fairLightAdapter.getCurrentSelectedItemValue();
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void setOnScrollBarChangeListener(OnScrollBarChangedListener listener) {
        this.listener = listener;
        this.fairLightAdapter.setOnScrollBarChangedListener(listener);
    }

    @Override
    public void setValue(String value) {
        fairLightAdapter.setCurrentSelectedItemValue(value);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // isShown checks this view and all its ancestors. Setting VISIBLE while a parent is hidden
        // therefore reports the bar as hidden.
        if (isShown()) {
            listener.onScrollBarShown(false);
        } else {
            listener.onScrollBarHidden(false);
        }
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void update(final boolean isModeSwitch) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            // The view refresh always runs on the main thread, whatever thread update is called
            // from.
            @Override
            public void run() {
                fairLight.update(isModeSwitch);
            }
        });
    }

    /**
     * The storage pair the adapter uses: persist after each selection and read on a mode switch.
     */
    interface Persister {

        void persist(String value);

        String read();
    }

    /**
     * Persister over the preferences of a function configuration; the default is the first
     * option's value unless one is set.
     */
    private static final class ConfigurationPersister implements Persister {
        private final FairLightValuePersister valuePersister;
        /**
         * Starts as the first option's value, or null for an empty list. It is passed to readValue
         * as the fallback.
         */
        private String defaultValue;

        ConfigurationPersister(FunctionConfiguration functionConfiguration, List<FairLightOption> optionLists) {
            valuePersister = new FairLightValuePersister(functionConfiguration);
            defaultValue = optionLists.isEmpty() ? null : optionLists.get(0).value;
        }

        @Override
        public void persist(String value) {
            valuePersister.persistValue(value);
        }

        @Override
        public String read() {
            return valuePersister.readValue(defaultValue);
        }
    }
}
