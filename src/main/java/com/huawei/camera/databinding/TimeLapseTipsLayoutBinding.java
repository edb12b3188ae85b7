/*
 * Declares the view handles and the bindable UI model for the time-lapse tips layout, plus the
 * static factories for the binding. Every inflate overload ends in inflateInternal, and each bind
 * overload ends in the library bind call, with the same layout number throughout. The concrete
 * subclass supplies setUiModel and is the object actually returned. The four view fields are
 * assigned once in the constructor.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.BaseUiModel;

public abstract class TimeLapseTipsLayoutBinding extends ViewDataBinding {
    
    /**
     * Final references filled by the subclass from fixed bindings-array indexes; they are not
     * reassigned afterwards.
     */
    @NonNull
    public final View textInterval;
    @NonNull
    public final View textRealDuration;
    @NonNull
    public final View textRecordDuration;
    @NonNull
    public final LinearLayout timeLapseTipsLayout;

    /**
     * Stored by the subclass setter and returned as-is by getUiModel; null is permitted.
     */
    @Bindable
    protected BaseUiModel mUiModel;

    protected TimeLapseTipsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View textInterval
        , View textRealDuration
        , View textRecordDuration
        , LinearLayout timeLapseTipsLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textInterval = textInterval;
        this.textRealDuration = textRealDuration;
        this.textRecordDuration = textRecordDuration;
        this.timeLapseTipsLayout = timeLapseTipsLayout;
    }

    /**
     * The implementation also marks the binding dirty and requests a rebind; getUiModel does
     * nothing beyond returning the field.
     */
    public abstract void setUiModel(@Nullable BaseUiModel uiModel);
    @Nullable
    public BaseUiModel getUiModel() {
        return mUiModel;
    }

    @NonNull
    public static TimeLapseTipsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // The call just delegates with a null component.
        return inflate(inflater, null);
    }

    /**
     * Sends a null component to the deprecated four-argument overload.
     */
    @NonNull
    public static TimeLapseTipsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * The layout number here must match the one in the other inflate overload and in the bind
     * overload.
     */
    @Deprecated
    @NonNull
    public static TimeLapseTipsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<TimeLapseTipsLayoutBinding>inflateInternal(inflater, 2131558804, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static TimeLapseTipsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<TimeLapseTipsLayoutBinding>inflateInternal(inflater, 2131558804, null, false, component);
    }

    /**
     * Attaches to a view that was already inflated; the cast in the overload below expects a
     * binding made for this same layout.
     */
    public static TimeLapseTipsLayoutBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static TimeLapseTipsLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (TimeLapseTipsLayoutBinding)bind(component, view, 2131558804);
    }

    
}
