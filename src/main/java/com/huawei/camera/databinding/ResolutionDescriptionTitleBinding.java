/*
 * Abstract binding for the resolution_description_title layout. It holds no view fields, only a
 * bindable HwResourceModel that subclasses store through setHwresource. Each static inflate
 * overload ends in ViewDataBinding.inflateInternal with this layout id, and each bind overload
 * ends in ViewDataBinding.bind; every result is cast to this type.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera.R;
import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class ResolutionDescriptionTitleBinding extends ViewDataBinding {
    /**
     * Protected so that the subclass setter can assign it; getHwresource only reads it.
     */
    @Bindable
    protected HwResourceModel mHwresource;

    /**
     * Only passes localFieldCount through; this layout gives the base class no view references.
     */
    protected ResolutionDescriptionTitleBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }

    @NonNull
    public static ResolutionDescriptionTitleBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }

    @Deprecated
    @NonNull
    public static ResolutionDescriptionTitleBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent, @Nullable Object component) {
        return (ResolutionDescriptionTitleBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.resolution_description_title, viewGroup, attachToParent, component);
    }

    @NonNull
    public static ResolutionDescriptionTitleBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    @NonNull
    public static ResolutionDescriptionTitleBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        return (ResolutionDescriptionTitleBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.resolution_description_title, null, false, component);
    }

    /**
     * Wraps a view already inflated from resolution_description_title instead of inflating a new
     * one.
     */
    public static ResolutionDescriptionTitleBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static ResolutionDescriptionTitleBinding bind(@NonNull View view, @Nullable Object component) {
        return (ResolutionDescriptionTitleBinding) ViewDataBinding.bind(component, view, R.layout.resolution_description_title);
    }
}
