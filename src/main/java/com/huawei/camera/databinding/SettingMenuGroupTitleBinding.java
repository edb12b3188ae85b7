/*
 * Abstract binding for the setting_menu_group_title layout. It holds final references to a title
 * TextView and a second View, both supplied by the subclass constructor, plus a bindable
 * HwResourceModel that subclasses store through setHwresource. All four inflate overloads end in
 * ViewDataBinding.inflateInternal with this layout id, and both bind overloads end in
 * ViewDataBinding.bind; each result is cast to this type.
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

import com.huawei.camera.R;
import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class SettingMenuGroupTitleBinding extends ViewDataBinding {
    @NonNull
    public final TextView listMenuItemGroupTitle;
    @NonNull
    public final View listMenuItemGroupTitleDivided;

    /**
     * Protected so that the subclass setter can assign it; getHwresource only reads it.
     */
    @Bindable
    protected HwResourceModel mHwresource;

    /**
     * textView becomes listMenuItemGroupTitle and dividerView becomes
     * listMenuItemGroupTitleDivided, so the argument order must match what the subclass passes.
     */
    protected SettingMenuGroupTitleBinding(Object bindingComponent, View view, int localFieldCount, TextView textView, View dividerView) {
        super(bindingComponent, view, localFieldCount);
        this.listMenuItemGroupTitle = textView;
        this.listMenuItemGroupTitleDivided = dividerView;
    }

    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }

    @NonNull
    public static SettingMenuGroupTitleBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The call delegates with a null component.
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }

    @Deprecated
    @NonNull
    public static SettingMenuGroupTitleBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent, @Nullable Object component) {
        return (SettingMenuGroupTitleBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.setting_menu_group_title, viewGroup, attachToParent, component);
    }

    @NonNull
    public static SettingMenuGroupTitleBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    @NonNull
    public static SettingMenuGroupTitleBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        return (SettingMenuGroupTitleBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.setting_menu_group_title, null, false, component);
    }

    /**
     * Wraps an existing view from setting_menu_group_title rather than inflating a new one.
     */
    public static SettingMenuGroupTitleBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static SettingMenuGroupTitleBinding bind(@NonNull View view, @Nullable Object component) {
        return (SettingMenuGroupTitleBinding) ViewDataBinding.bind(component, view, R.layout.setting_menu_group_title);
    }
}
