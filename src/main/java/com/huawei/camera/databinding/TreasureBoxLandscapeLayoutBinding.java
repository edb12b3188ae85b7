/*
 * Exposes, as one typed binding, three views of the treasure_box_landscape_layout layout and a
 * bindable BaseUiModel. Each static bind and inflate overload ends in ViewDataBinding.bind or
 * inflateInternal with that layout id and casts the returned binding to this type. The concrete
 * subclass supplies the view lookups and setUiModel.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera.R;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.container.treasurebox.BoxLinearLayoutEx;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLandscapeLayout;

public abstract class TreasureBoxLandscapeLayoutBinding extends ViewDataBinding {
    @NonNull
    public final TreasureBoxLandscapeLayout lytLandscapeBoxHolder;
    @NonNull
    public final BoxLinearLayoutEx lytLandscapeFlashOptions;
    @NonNull
    public final RelativeLayout lytLandscapeItemsHolder;
    @Bindable
    protected BaseUiModel mUiModel;

    /**
     * The base constructor records the root view and the count of observable fields first, then
     * the views passed in by the subclass are stored in the order it chose.
     */
    protected TreasureBoxLandscapeLayoutBinding(Object bindingComponent, View view, int localFieldCount, TreasureBoxLandscapeLayout treasureBoxLandscapeLayout, BoxLinearLayoutEx boxLinearLayoutEx, RelativeLayout relativeLayout) {
        super(bindingComponent, view, localFieldCount);
        this.lytLandscapeBoxHolder = treasureBoxLandscapeLayout;
        this.lytLandscapeFlashOptions = boxLinearLayoutEx;
        this.lytLandscapeItemsHolder = relativeLayout;
    }

    public static TreasureBoxLandscapeLayoutBinding bind(@NonNull View view) {
        // Delegates with a null component. The cast holds only when the view is the root of this
        // layout, because the binding returned is the class generated for that layout id.
        return bind(view, null);
    }

    @Deprecated
    public static TreasureBoxLandscapeLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (TreasureBoxLandscapeLayoutBinding) ViewDataBinding.bind(component, view, R.layout.treasure_box_landscape_layout);
    }

    @NonNull
    public static TreasureBoxLandscapeLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent and no attachment, through the component overload with a null
        // component.
        return inflate(layoutInflater, null);
    }

    @NonNull
    public static TreasureBoxLandscapeLayoutBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // Use this overload when layout params must come from viewGroup; with attachToRoot false
        // the parent supplies only those params and the view is not added to it.
        return inflate(layoutInflater, viewGroup, attachToRoot, null);
    }

    @Deprecated
    @NonNull
    public static TreasureBoxLandscapeLayoutBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object component) {
        return (TreasureBoxLandscapeLayoutBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.treasure_box_landscape_layout, viewGroup, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static TreasureBoxLandscapeLayoutBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        // Same as the four-argument overload with a null parent and attachToRoot false.
        return (TreasureBoxLandscapeLayoutBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.treasure_box_landscape_layout, null, false, component);
    }

    @Nullable
    public BaseUiModel getUiModel() {
        // Returns what setUiModel last stored, or null before any call.
        return this.mUiModel;
    }

    public abstract void setUiModel(@Nullable BaseUiModel baseUiModel);
}
