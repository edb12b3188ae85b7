/*
 * Gives typed access to the back button, title, list, orientation layout and tips container of
 * this layout, and holds the resource model that supplies its start padding. The static inflate
 * and bind overloads each fall through to ViewDataBinding with one shared layout constant. The
 * concrete subclass implements setHwresource to store the model and schedule a rebind.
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

import com.huawei.camera2.commonui.CustomFlingListView;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.ui.model.HwResourceExtModel;

public abstract class ProModeInfoLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnProModeInfoBack;

  @NonNull
  public final TextView btnProModeInfoTitle;

  @NonNull
  public final CustomFlingListView proModeInfoList;

  @NonNull
  public final OrientationLinearLayout proModeInfoOrientationLayout;

  @NonNull
  public final LinearLayout proModeTipsLayout;

  /**
   * The subclass writes this field in setHwresource, alongside a dirty bit and a rebind request;
   * writing it directly skips both.
   */
  @Bindable
  protected HwResourceExtModel mHwresource;

  /**
   * Stores the five views passed in by the subclass. The root view is not among them and is held
   * only by the subclass.
   */
  protected ProModeInfoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnProModeInfoBack, TextView btnProModeInfoTitle, CustomFlingListView proModeInfoList,
      OrientationLinearLayout proModeInfoOrientationLayout, LinearLayout proModeTipsLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnProModeInfoBack = btnProModeInfoBack;
    this.btnProModeInfoTitle = btnProModeInfoTitle;
    this.proModeInfoList = proModeInfoList;
    this.proModeInfoOrientationLayout = proModeInfoOrientationLayout;
    this.proModeTipsLayout = proModeTipsLayout;
  }

  @NonNull
  public static ProModeInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  @Deprecated
  @NonNull
  public static ProModeInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The same layout constant appears in every inflate and bind overload, so each one builds and
    // binds the same layout.
    return ViewDataBinding.<ProModeInfoLayoutBinding>inflateInternal(inflater, 2131558716, null, false, component);
  }

  @NonNull
  public static ProModeInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  /**
   * The component argument is handed straight to the library; the non-deprecated overloads pass
   * null.
   */
  @Deprecated
  @NonNull
  public static ProModeInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProModeInfoLayoutBinding>inflateInternal(inflater, 2131558716, root, attachToRoot, component);
  }

  public static ProModeInfoLayoutBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static ProModeInfoLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of the library's bind call is cast to this binding type for the caller.
    return (ProModeInfoLayoutBinding)bind(component, view, 2131558716);
  }

  @Nullable
  public HwResourceExtModel getHwresource() {
    return mHwresource;
  }

  public abstract void setHwresource(@Nullable HwResourceExtModel hwresource);
}
