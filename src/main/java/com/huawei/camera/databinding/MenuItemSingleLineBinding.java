/*
 * Base binding for a single-line menu item layout. It holds final references to the layout's
 * icons, text views and nested containers, plus a bindable HwResourceModel. Every static inflate
 * overload ends in ViewDataBinding.inflateInternal with one fixed layout resource, and every bind
 * overload ends in ViewDataBinding.bind with that same resource. The returned object is cast to
 * this type. The concrete class supplies setHwresource, which stores the model and schedules a
 * rebind, while getHwresource only reads the field.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class MenuItemSingleLineBinding extends ViewDataBinding {
    @NonNull
    public final ImageView arrow;
    @NonNull
    public final ImageView ivMenuItemIcon;
    @NonNull
    public final LinearLayout layoutMenuItemIndicator;
    @NonNull
    public final LinearLayout layoutMenuItemInfo;
    @NonNull
    public final LinearLayout layoutMenuItemTitle;
    @NonNull
    public final LinearLayout layoutMenuItemValue;
    @Bindable
    protected HwResourceModel mHwresource;
    @NonNull
    public final LinearLayout singleItem;
    @NonNull
    public final TextView tvMenuItemRemark;
    @NonNull
    public final ImageView tvMenuItemSpacing;
    @NonNull
    public final TextView tvMenuItemTitle;
    @NonNull
    public final TextView tvMenuItemValue;

    /**
     * localFieldCount tells the base class how many observable registration slots to allocate. The
     * view arguments must arrive in the order the subclass casts them from its bindings array.
     */
    protected MenuItemSingleLineBinding(Object bindingComponent, View view, int localFieldCount, ImageView arrow, ImageView ivMenuItemIcon, LinearLayout layoutMenuItemIndicator, LinearLayout layoutMenuItemInfo, LinearLayout layoutMenuItemTitle, LinearLayout layoutMenuItemValue, LinearLayout singleItem, TextView tvMenuItemRemark, ImageView tvMenuItemSpacing, TextView tvMenuItemTitle, TextView tvMenuItemValue) {
        super(bindingComponent, view, localFieldCount);
        this.arrow = arrow;
        this.ivMenuItemIcon = ivMenuItemIcon;
        this.layoutMenuItemIndicator = layoutMenuItemIndicator;
        this.layoutMenuItemInfo = layoutMenuItemInfo;
        this.layoutMenuItemTitle = layoutMenuItemTitle;
        this.layoutMenuItemValue = layoutMenuItemValue;
        this.singleItem = singleItem;
        this.tvMenuItemRemark = tvMenuItemRemark;
        this.tvMenuItemSpacing = tvMenuItemSpacing;
        this.tvMenuItemTitle = tvMenuItemTitle;
        this.tvMenuItemValue = tvMenuItemValue;
    }

    @NonNull
    public static MenuItemSingleLineBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // There is no parent, so the inflated root is not attached to any view group.
        return inflate(layoutInflater, null);
    }

    @NonNull
    public static MenuItemSingleLineBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static MenuItemSingleLineBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object component) {
        // If the layout resolves to a binding of another type, this cast throws
        // ClassCastException.
        return (MenuItemSingleLineBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131558610, viewGroup, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static MenuItemSingleLineBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        // Same as the four-argument form with a null parent and attachToRoot false.
        return (MenuItemSingleLineBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131558610, null, false, component);
    }

    public static MenuItemSingleLineBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static MenuItemSingleLineBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to a view hierarchy that was already inflated from this layout, rather than
        // inflating a new one.
        return (MenuItemSingleLineBinding) ViewDataBinding.bind(component, view, 2131558610);
    }

    @Nullable
    public HwResourceModel getHwresource() {
        // Returns null until setHwresource is called with a model, or after it is called with
        // null.
        return this.mHwresource;
    }

    /**
     * Abstract so each layout variant decides which of its views react to the model.
     */
    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);
}
