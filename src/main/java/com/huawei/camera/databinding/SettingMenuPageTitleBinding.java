/*
 * Declares the views and the Hwresource variable of the setting_menu_page_title layout, a back
 * ImageView and a title TextView, and offers static factories that inflate or bind that layout.
 * Every factory ends in inflateInternal or ViewDataBinding.bind with the same layout id and casts
 * the result to this type.
 */
package com.huawei.camera.databinding;

import com.huawei.camera.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class SettingMenuPageTitleBinding extends ViewDataBinding {
    @Bindable
    protected HwResourceModel mHwresource;
    @NonNull
    public final ImageView ivMenuBack;
    @NonNull
    public final TextView tvMenuTitle;

    /**
     * Each subclass decides whether storing the model also schedules a rebind.
     */
    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    /**
     * The two view references are fixed at construction and supplied by the subclass from its
     * bindings array.
     */
    protected SettingMenuPageTitleBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivMenuBack, TextView tvMenuTitle2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivMenuBack = ivMenuBack;
        this.tvMenuTitle = tvMenuTitle2;
    }

    @Deprecated
    @NonNull
    public static SettingMenuPageTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (SettingMenuPageTitleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.setting_menu_page_title, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static SettingMenuPageTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToRoot false returns the inflated layout detached from any view
        // group.
        return (SettingMenuPageTitleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.setting_menu_page_title, null, false, component);
    }

    /**
     * Uses no binding component.
     */
    public static SettingMenuPageTitleBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static SettingMenuPageTitleBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from setting_menu_page_title instead of inflating a new
        // one.
        return (SettingMenuPageTitleBinding) ViewDataBinding.bind(component, view, R.layout.setting_menu_page_title);
    }

    @NonNull
    public static SettingMenuPageTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes a null binding component to the four-argument overload.
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    public static SettingMenuPageTitleBinding inflate(@NonNull LayoutInflater inflater) {
        // Chains through the two-argument overload, which inflates with no parent.
        return inflate(inflater, null);
    }

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }
}
