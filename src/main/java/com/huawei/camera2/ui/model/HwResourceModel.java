/*
 * Resolves four paddings for UI components (default and max, start and end) from theme attributes,
 * falling back to app dimension resources. They are exposed as ObservableFloat fields for data
 * binding. Each call to update refreshes all four, and the getters return the same observable
 * instances, so bound views see each refresh. Subclasses can change only the default start
 * padding, through the protected hook.
 */
package com.huawei.camera2.ui.model;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableFloat;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * hw resources model, for the view module's themes.
 */
public class HwResourceModel implements DataBindingModel {
    /**
     * the default padding start of ui component.
     */
    private ObservableFloat defaultPaddingStart = new ObservableFloat();

    /**
     * the max padding start of ui component
     */
    private ObservableFloat maxPaddingStart = new ObservableFloat();

    /**
     * the default padding end of ui component
     */
    private ObservableFloat defaultPaddingEnd = new ObservableFloat();

    /**
     * the max padding end of ui component
     */
    private ObservableFloat maxPaddingEnd = new ObservableFloat();

    /**
     * update data.
     *
     * @param context the context provides a way to access system services, style and theme
     */
    @Override
    public void update(@NonNull Context context) {
        // One TypedValue is shared by all four lookups. Each resolveAttribute call overwrites it,
        // so each getter reads resourceId right after its own call.
        TypedValue typedValue = new TypedValue();

        defaultPaddingStart.set(getDefaultPaddingStart(context, typedValue));
        defaultPaddingEnd.set(getDefaultPaddingEnd(context, typedValue));
        maxPaddingStart.set(getMaxPaddingStart(context, typedValue));
        maxPaddingEnd.set(getMaxPaddingEnd(context, typedValue));

        Log.debug("HwResourceModel", "defaultPaddingStart " + defaultPaddingStart.get()
                + ", defaultPaddingEnd " + defaultPaddingEnd.get()
                + ", maxPaddingStart " + maxPaddingStart.get()
                + ", maxPaddingEnd " + maxPaddingEnd.get());
    }

    /**
     * This is protected so that HwResourceExtModel can add extra padding; the other three getters
     * are private.
     */
    protected float getDefaultPaddingStart(Context context, TypedValue typedValue) {
        // If the theme defines the attribute, its resolved resource id is used; otherwise the
        // app's own heads-up dimension is used. Either id is then converted to pixels.
        int id = context.getTheme().resolveAttribute(33620167, typedValue, true)
                ? typedValue.resourceId : R.dimen.heads_up_padding_default_start;
        return AppUtil.getDimensionPixelSize(id);
    }

    private float getDefaultPaddingEnd(Context context, TypedValue typedValue) {
        int id = context.getTheme().resolveAttribute(33620169, typedValue, true)
                ? typedValue.resourceId : R.dimen.heads_up_padding_default_end;
        return AppUtil.getDimensionPixelSize(id);
    }

    private float getMaxPaddingEnd(Context context, TypedValue typedValue) {
        int id = context.getTheme().resolveAttribute(33620170, typedValue, true)
                ? typedValue.resourceId : R.dimen.heads_up_padding_max_end;
        return AppUtil.getDimensionPixelSize(id);
    }

    private float getMaxPaddingStart(Context context, TypedValue typedValue) {
        int id = context.getTheme().resolveAttribute(33620168, typedValue, true)
                ? typedValue.resourceId : R.dimen.heads_up_padding_max_start;
        return AppUtil.getDimensionPixelSize(id);
    }

    /**
     * Returns the live observable rather than its current value, so observers receive the values
     * set by later update calls.
     */
    public ObservableFloat getDefaultPaddingStart() {
        return defaultPaddingStart;
    }

    public ObservableFloat getDefaultPaddingEnd() {
        return defaultPaddingEnd;
    }

    public ObservableFloat getMaxPaddingEnd() {
        return maxPaddingEnd;
    }

    public ObservableFloat getMaxPaddingStart() {
        return maxPaddingStart;
    }
}
