/*
 * Declares the view handles and the bindable resource model for a switch-style menu row, plus the
 * static factories that create the binding. Every inflate overload ends in inflateInternal, and
 * both bind overloads end in the library bind call, all with the same layout number. What callers
 * get back is the concrete subclass that implements setHwresource. The view fields are set once in
 * the constructor and never reassigned.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class SwitchStyleLayoutBinding extends ViewDataBinding {
    
    /**
     * Final view references handed in by the subclass from its mapped bindings array; they stay
     * fixed for the life of the binding.
     */
    @NonNull
    public final ImageView ivMenuItemIcon;
    @NonNull
    public final Switch menuSwitchStyleSwitch;
    @NonNull
    public final TextView tvMenuItemTitle;

    /**
     * Written only by the subclass setter and read back by getHwresource; null is allowed.
     */
    @Bindable
    protected HwResourceModel mHwresource;

    protected SwitchStyleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivMenuItemIcon
        , Switch menuSwitchStyleSwitch
        , TextView tvMenuItemTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivMenuItemIcon = ivMenuItemIcon;
        this.menuSwitchStyleSwitch = menuSwitchStyleSwitch;
        this.tvMenuItemTitle = tvMenuItemTitle;
    }

    /**
     * The subclass implementation also marks the binding dirty and schedules a rebind, while the
     * getter below only returns the stored field.
     */
    public abstract void setHwresource(@Nullable HwResourceModel hwresource);
    @Nullable
    public HwResourceModel getHwresource() {
        return mHwresource;
    }

    @NonNull
    public static SwitchStyleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // The call just delegates to the overload with a null component.
        return inflate(inflater, null);
    }

    /**
     * Forwards with a null component to the deprecated four-argument overload.
     */
    @NonNull
    public static SwitchStyleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * All inflation ends here or in the overload below; the layout number must stay equal to the
     * one used by both bind overloads.
     */
    @Deprecated
    @NonNull
    public static SwitchStyleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SwitchStyleLayoutBinding>inflateInternal(inflater, 2131558782, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static SwitchStyleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<SwitchStyleLayoutBinding>inflateInternal(inflater, 2131558782, null, false, component);
    }

    /**
     * Wraps an already inflated view instead of inflating a new one; the cast in the overload
     * below expects a binding made for this same layout.
     */
    public static SwitchStyleLayoutBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static SwitchStyleLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (SwitchStyleLayoutBinding)bind(component, view, 2131558782);
    }

    
}
