/*
 * Holds typed references to the main base layout's views and the BaseUiModel variable, including
 * two ViewStubProxy wrappers for stubs inflated later. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with one layout constant, and bind uses the same constant, so
 * both yield this binding type. The subclass fills the final view fields once and implements
 * setUiModel so that a model change marks the binding dirty.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.model.BaseUiModel;

public abstract class MainViewBaseBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout captureContainer;

  @NonNull
  public final LottieShadowView frontCameraAnimation;

  /**
   * A proxy rather than a view: the layout behind it exists only after the stub inflates, and the
   * proxy then exposes that layout's binding.
   */
  @NonNull
  public final ViewStubProxy indicatorBarLayoutStub;

  @NonNull
  public final LinearLayout indicatorBarParent;

  @NonNull
  public final RelativeLayout mainViewBase;

  @NonNull
  public final RelativeLayout mainViewBasePreviewPlaceHolder;

  @NonNull
  public final ViewStubProxy treasureBoxLayoutStub;

  /**
   * Set only through setUiModel in the subclass; null until then.
   */
  @Bindable
  protected BaseUiModel mUiModel;

  protected MainViewBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout captureContainer, LottieShadowView frontCameraAnimation,
      ViewStubProxy indicatorBarLayoutStub, LinearLayout indicatorBarParent,
      RelativeLayout mainViewBase, RelativeLayout mainViewBasePreviewPlaceHolder,
      ViewStubProxy treasureBoxLayoutStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.captureContainer = captureContainer;
    this.frontCameraAnimation = frontCameraAnimation;
    this.indicatorBarLayoutStub = indicatorBarLayoutStub;
    this.indicatorBarParent = indicatorBarParent;
    this.mainViewBase = mainViewBase;
    this.mainViewBasePreviewPlaceHolder = mainViewBasePreviewPlaceHolder;
    this.treasureBoxLayoutStub = treasureBoxLayoutStub;
  }

  public abstract void setUiModel(@Nullable BaseUiModel UiModel);

  @Nullable
  public BaseUiModel getUiModel() {
    return mUiModel;
  }

  @NonNull
  public static MainViewBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the Object-component overload, which inflates without a parent and without
    // attaching.
    return inflate(inflater, null);
  }

  @NonNull
  public static MainViewBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static MainViewBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MainViewBaseBinding>inflateInternal(inflater, 2131558582, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MainViewBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MainViewBaseBinding>inflateInternal(inflater, 2131558582, null, false, component);
  }

  public static MainViewBaseBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static MainViewBaseBinding bind(@NonNull View view, @Nullable Object component) {
    // Shares the layout constant with inflate, so a root view inflated elsewhere gets this binding
    // type; the result is cast down from ViewDataBinding.
    return (MainViewBaseBinding)bind(component, view, 2131558582);
  }
}
