/*
 * Abstract binding for the pro_mode_parameter_item layout. It holds final references to six of the
 * layout's views, which a subclass constructor supplies, and a bindable HwResourceModel that
 * subclasses must accept through setHwresource. The static inflate and bind methods are the entry
 * points. Every inflate overload ends in ViewDataBinding.inflateInternal with this layout id, and
 * every bind overload ends in ViewDataBinding.bind; each result is cast to this type.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera.R;
import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class ProModeParameterItemBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout proModeParameterIconHolder;
    @NonNull
    public final ImageView proModeParameterIconImageview;
    @NonNull
    public final TextView proModeParameterIconTextview;
    @NonNull
    public final TextView proModeParameterTipMsg;
    @NonNull
    public final TextView proModeParameterTipTitle;
    @NonNull
    public final View viewLine;

    /**
     * Protected so that the subclass setter can assign it; this class itself only reads it, in
     * getHwresource.
     */
    @Bindable
    protected HwResourceModel mHwresource;

    /**
     * The subclass passes in views already found in the inflated hierarchy, and they map one to
     * one, in order, onto the six public fields. The three TextView arguments share a type, so
     * swapping them still compiles but makes the fields name the wrong views.
     */
    protected ProModeParameterItemBinding(Object bindingComponent, View view, int localFieldCount, RelativeLayout relativeLayout, ImageView imageView, TextView textView, TextView tipMsgView, TextView tipTitleView, View lineView) {
        super(bindingComponent, view, localFieldCount);
        this.proModeParameterIconHolder = relativeLayout;
        this.proModeParameterIconImageview = imageView;
        this.proModeParameterIconTextview = textView;
        this.proModeParameterTipMsg = tipMsgView;
        this.proModeParameterTipTitle = tipTitleView;
        this.viewLine = lineView;
    }

    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }

    @NonNull
    public static ProModeParameterItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }

    @Deprecated
    @NonNull
    public static ProModeParameterItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent, @Nullable Object component) {
        return (ProModeParameterItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.pro_mode_parameter_item, viewGroup, attachToParent, component);
    }

    @NonNull
    public static ProModeParameterItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    @NonNull
    public static ProModeParameterItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        return (ProModeParameterItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.pro_mode_parameter_item, null, false, component);
    }

    /**
     * Binds a view already inflated from pro_mode_parameter_item instead of inflating a new one;
     * the cast holds only for a view from that layout.
     */
    public static ProModeParameterItemBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static ProModeParameterItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (ProModeParameterItemBinding) ViewDataBinding.bind(component, view, R.layout.pro_mode_parameter_item);
    }
}
