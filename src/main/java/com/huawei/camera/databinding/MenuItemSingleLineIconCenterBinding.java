/*
 * Base binding for a single-line menu item layout with an extra itemBackground container, holding
 * final references to its twelve views. It declares no bindable model, getter or setter, so it
 * only offers typed access to those views. The inflate overloads all reach
 * ViewDataBinding.inflateInternal, and the bind overloads reach ViewDataBinding.bind, each with
 * the same fixed layout resource, and the result is cast to this type.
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
import androidx.databinding.ViewDataBinding;

public abstract class MenuItemSingleLineIconCenterBinding extends ViewDataBinding {
    @NonNull
    public final ImageView arrow;
    /**
     * The concrete class fills this from slot 0, the layout root, so it is the outermost container
     * and singleItem sits inside it.
     */
    @NonNull
    public final LinearLayout itemBackground;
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
    @NonNull
    public final LinearLayout singleItem;
    @NonNull
    public final TextView tvMenuItemRemark;
    /**
     * Declared as an ImageView, so callers must use it as an image view.
     */
    @NonNull
    public final ImageView tvMenuItemSpacing;
    @NonNull
    public final TextView tvMenuItemTitle;
    @NonNull
    public final TextView tvMenuItemValue;

    /**
     * Argument order must match the subclass's casts. The subclass passes a local field count of
     * 0, since this layout has no observables.
     */
    protected MenuItemSingleLineIconCenterBinding(Object bindingComponent, View view, int localFieldCount, ImageView arrow, LinearLayout itemBackground, ImageView ivMenuItemIcon, LinearLayout layoutMenuItemIndicator, LinearLayout layoutMenuItemInfo, LinearLayout layoutMenuItemTitle, LinearLayout layoutMenuItemValue, LinearLayout singleItem, TextView tvMenuItemRemark, ImageView tvMenuItemSpacing, TextView tvMenuItemTitle, TextView tvMenuItemValue) {
        super(bindingComponent, view, localFieldCount);
        this.arrow = arrow;
        this.itemBackground = itemBackground;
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
    public static MenuItemSingleLineIconCenterBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent is given, so the root is returned unattached.
        return inflate(layoutInflater, null);
    }

    @NonNull
    public static MenuItemSingleLineIconCenterBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // When attachToRoot is true, the inflated root is added to viewGroup, and the returned
        // binding still refers to the inflated layout.
        return inflate(layoutInflater, viewGroup, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static MenuItemSingleLineIconCenterBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object component) {
        // Throws ClassCastException if the layout resolves to a binding of another type.
        return (MenuItemSingleLineIconCenterBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131558611, viewGroup, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static MenuItemSingleLineIconCenterBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        // Inflates with no parent and never attaches the result.
        return (MenuItemSingleLineIconCenterBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131558611, null, false, component);
    }

    public static MenuItemSingleLineIconCenterBinding bind(@NonNull View view) {
        // Uses a null component.
        return bind(view, null);
    }

    @Deprecated
    public static MenuItemSingleLineIconCenterBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to views already inflated from this layout instead of creating new ones.
        return (MenuItemSingleLineIconCenterBinding) ViewDataBinding.bind(component, view, 2131558611);
    }
}
