/*
 * Declares a binding for a group-title layout with one TextView and one bindable HwResourceModel.
 * The static bind and inflate overloads all reach ViewDataBinding with the same layout id and cast
 * the result. The subclass implements setHwresource to store the model and schedule a rebind,
 * while getHwresource returns whatever was last set, or null before any set.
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

public abstract class MenuItemGroupTitleBinding extends ViewDataBinding {
    /**
     * Written by the subclass's setHwresource and read back by getHwresource and by
     * executeBindings.
     */
    @Bindable
    protected HwResourceModel mHwresource;
    @NonNull
    public final TextView menuItemGroupTitle;

    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    /**
     * localFieldCount sets how many observable slots may be registered; the implementation passes
     * 2, one for each margin observable.
     */
    protected MenuItemGroupTitleBinding(Object bindingComponent, View root, int localFieldCount, TextView menuItemGroupTitle) {
        super(bindingComponent, root, localFieldCount);
        this.menuItemGroupTitle = menuItemGroupTitle;
    }

    public static MenuItemGroupTitleBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static MenuItemGroupTitleBinding bind(@NonNull View view, @Nullable Object component) {
        return (MenuItemGroupTitleBinding) ViewDataBinding.bind(component, view, 2131558605);
    }

    @NonNull
    public static MenuItemGroupTitleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, through the four-argument form with a
        // null component.
        return inflate(inflater, null);
    }

    @NonNull
    public static MenuItemGroupTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, null);
    }

    @Deprecated
    @NonNull
    public static MenuItemGroupTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (MenuItemGroupTitleBinding) ViewDataBinding.inflateInternal(inflater, 2131558605, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static MenuItemGroupTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (MenuItemGroupTitleBinding) ViewDataBinding.inflateInternal(inflater, 2131558605, null, false, component);
    }

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }
}
