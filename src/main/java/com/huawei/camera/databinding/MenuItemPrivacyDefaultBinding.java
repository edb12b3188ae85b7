/*
 * Declares a binding for a privacy-menu layout with one default TextView and one bindable
 * HwResourceModel. The bind and inflate overloads all reach ViewDataBinding with the same layout
 * id and cast the result to this type. The subclass implements setHwresource to store the model
 * and request a rebind, and getHwresource returns the last model set, or null before any set.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class MenuItemPrivacyDefaultBinding extends ViewDataBinding {
    /**
     * Written by the subclass's setHwresource and read by executeBindings when it fetches the two
     * padding observables.
     */
    @Bindable
    protected HwResourceModel mHwresource;
    @NonNull
    public final TextView menuItemTextViewDefault;

    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    /**
     * localFieldCount reserves observable slots for the subclass; its implementation passes 2 for
     * the start and end observables.
     */
    protected MenuItemPrivacyDefaultBinding(Object bindingComponent, View root, int localFieldCount, TextView menuItemTextViewDefault) {
        super(bindingComponent, root, localFieldCount);
        this.menuItemTextViewDefault = menuItemTextViewDefault;
    }

    public static MenuItemPrivacyDefaultBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static MenuItemPrivacyDefaultBinding bind(@NonNull View view, @Nullable Object component) {
        return (MenuItemPrivacyDefaultBinding) ViewDataBinding.bind(component, view, 2131558606);
    }

    @NonNull
    public static MenuItemPrivacyDefaultBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, through the four-argument form with a
        // null component.
        return inflate(inflater, null);
    }

    @NonNull
    public static MenuItemPrivacyDefaultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, null);
    }

    @Deprecated
    @NonNull
    public static MenuItemPrivacyDefaultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal builds the views for this layout id; root only supplies the parent
        // unless attachToRoot is true.
        return (MenuItemPrivacyDefaultBinding) ViewDataBinding.inflateInternal(inflater, 2131558606, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static MenuItemPrivacyDefaultBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (MenuItemPrivacyDefaultBinding) ViewDataBinding.inflateInternal(inflater, 2131558606, null, false, component);
    }

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }
}
