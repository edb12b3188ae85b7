/*
 * Abstract binding for the resolution_description_text layout. It exposes no view fields and
 * carries only a bindable HwResourceModel, which subclasses store through setHwresource. Each
 * static inflate overload ends in ViewDataBinding.inflateInternal with that layout id, and each
 * bind overload ends in ViewDataBinding.bind; every result is cast to this type.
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

public abstract class ResolutionDescriptionTextBinding extends ViewDataBinding {
    /**
     * Protected so that the subclass setter can assign it; getHwresource only reads it.
     */
    @Bindable
    protected HwResourceModel mHwresource;

    /**
     * Takes no view arguments, because the layout's single bound view is held by the subclass.
     */
    protected ResolutionDescriptionTextBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    public abstract void setHwresource(@Nullable HwResourceModel hwResourceModel);

    @Nullable
    public HwResourceModel getHwresource() {
        return this.mHwresource;
    }

    @NonNull
    public static ResolutionDescriptionTextBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The call just falls through to the deprecated overload.
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }

    @Deprecated
    @NonNull
    public static ResolutionDescriptionTextBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent, @Nullable Object component) {
        return (ResolutionDescriptionTextBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.resolution_description_text, viewGroup, attachToParent, component);
    }

    @NonNull
    public static ResolutionDescriptionTextBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    @NonNull
    public static ResolutionDescriptionTextBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        return (ResolutionDescriptionTextBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.resolution_description_text, null, false, component);
    }

    /**
     * Wraps a view already inflated from resolution_description_text instead of creating a new
     * one.
     */
    public static ResolutionDescriptionTextBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static ResolutionDescriptionTextBinding bind(@NonNull View view, @Nullable Object component) {
        return (ResolutionDescriptionTextBinding) ViewDataBinding.bind(component, view, R.layout.resolution_description_text);
    }
}
