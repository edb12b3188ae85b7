/*
 * Declares a binding for a radio-style menu row. It holds final references to a divider view, a
 * RadioButton and three TextViews, plus one bindable HwResourceModel. Each bind and inflate
 * overload ends in a ViewDataBinding call with the same layout id and casts the result to this
 * type. Subclasses supply setHwresource, and getHwresource returns the last stored model, or null
 * before any set.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class MenuItemRadioBinding extends ViewDataBinding {
    @NonNull
    public final View lineDivider;
    @NonNull
    public final RadioButton menuItemRadioButton;
    @NonNull
    public final TextView menuItemRadioSecondtitle;
    @NonNull
    public final TextView menuItemRadioSubtitle;
    @NonNull
    public final TextView menuItemRadioTitle;
    @Bindable
    protected HwResourceModel mHwresource;

    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    /**
     * The subclass finds the views and passes them in; each is assigned once, so the public fields
     * keep the same views for the life of the binding.
     */
    protected MenuItemRadioBinding(Object bindingComponent, View root, int localFieldCount, View lineDivider, RadioButton menuItemRadioButton, TextView menuItemRadioSecondtitle, TextView menuItemRadioSubtitle, TextView menuItemRadioTitle) {
        super(bindingComponent, root, localFieldCount);
        this.lineDivider = lineDivider;
        this.menuItemRadioButton = menuItemRadioButton;
        this.menuItemRadioSecondtitle = menuItemRadioSecondtitle;
        this.menuItemRadioSubtitle = menuItemRadioSubtitle;
        this.menuItemRadioTitle = menuItemRadioTitle;
    }

    public static MenuItemRadioBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static MenuItemRadioBinding bind(@NonNull View view, @Nullable Object component) {
        // Looks up the binding for this layout id on an existing view; the cast assumes the view
        // was built from that layout.
        return (MenuItemRadioBinding) ViewDataBinding.bind(component, view, 2131558607);
    }

    @NonNull
    public static MenuItemRadioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null);
    }

    @NonNull
    public static MenuItemRadioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the four-argument form with no binding component; root only supplies the parent,
        // and the new views are attached only if attachToRoot is true.
        return inflate(inflater, root, attachToRoot, null);
    }

    @Deprecated
    @NonNull
    public static MenuItemRadioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (MenuItemRadioBinding) ViewDataBinding.inflateInternal(inflater, 2131558607, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static MenuItemRadioBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and never attaches, so the caller must add the returned root to
        // a container.
        return (MenuItemRadioBinding) ViewDataBinding.inflateInternal(inflater, 2131558607, null, false, component);
    }

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }
}
