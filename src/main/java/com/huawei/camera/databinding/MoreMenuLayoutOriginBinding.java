/*
 * Gives typed access to the views of the more-menu layout and holds the ui model they are bound
 * to. Each static inflate and bind overload delegates to a more general one and finally to
 * ViewDataBinding with one shared layout constant, so callers receive an instance of the concrete
 * subclass. That subclass supplies setUiModel and decides which model values reach which views.
 * getUiModel only returns whatever was last stored in mUiModel.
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

import com.huawei.camera2.ui.container.modeswitch.view.edit.MoreMenuRecyclerView;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.model.BaseUiModel;

public abstract class MoreMenuLayoutOriginBinding extends ViewDataBinding {
  @NonNull
  public final RotateImageView btnMoreMenuDownload;

  @NonNull
  public final RotateImageView btnMoreMenuEdit;

  @NonNull
  public final RotateImageView btnMoreMenuInfo;

  @NonNull
  public final LinearLayout lytMoreMenuRecyclerView;

  @NonNull
  public final LinearLayout moreMenu;

  @NonNull
  public final LinearLayout moreMenuItemBar;

  @NonNull
  public final MoreMenuRecyclerView moreMenuRecyclerView;

  /**
   * The subclass writes this field in setUiModel, where it also sets a dirty bit and requests a
   * rebind; assigning the field directly skips both, so the views would not update.
   */
  @Bindable
  protected BaseUiModel mUiModel;

  /**
   * _localFieldCount sizes the slots the base class keeps for observed model fields. Each view
   * argument is stored as-is in a final field, so the arguments must already be the views located
   * in the inflated layout.
   */
  protected MoreMenuLayoutOriginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RotateImageView btnMoreMenuDownload, RotateImageView btnMoreMenuEdit,
      RotateImageView btnMoreMenuInfo, LinearLayout lytMoreMenuRecyclerView, LinearLayout moreMenu,
      LinearLayout moreMenuItemBar, MoreMenuRecyclerView moreMenuRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMoreMenuDownload = btnMoreMenuDownload;
    this.btnMoreMenuEdit = btnMoreMenuEdit;
    this.btnMoreMenuInfo = btnMoreMenuInfo;
    this.lytMoreMenuRecyclerView = lytMoreMenuRecyclerView;
    this.moreMenu = moreMenu;
    this.moreMenuItemBar = moreMenuItemBar;
    this.moreMenuRecyclerView = moreMenuRecyclerView;
  }

  @NonNull
  public static MoreMenuLayoutOriginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no component, the call ends in the overload that passes a null parent and a false
    // attach flag, so the returned root is not added to any container.
    return inflate(inflater, null);
  }

  @Deprecated
  @NonNull
  public static MoreMenuLayoutOriginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The same layout constant is used by every inflate and bind overload here; changing it in one
    // place alone would make them build different layouts.
    return ViewDataBinding.<MoreMenuLayoutOriginBinding>inflateInternal(inflater, 2131558634, null, false, component);
  }

  @NonNull
  public static MoreMenuLayoutOriginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @Deprecated
  @NonNull
  public static MoreMenuLayoutOriginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MoreMenuLayoutOriginBinding>inflateInternal(inflater, 2131558634, root, attachToRoot, component);
  }

  public static MoreMenuLayoutOriginBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static MoreMenuLayoutOriginBinding bind(@NonNull View view, @Nullable Object component) {
    // The component argument is handed straight to the library. The non-deprecated overload passes
    // null, and the result is cast to this type for the caller.
    return (MoreMenuLayoutOriginBinding)bind(component, view, 2131558634);
  }

  @Nullable
  public BaseUiModel getUiModel() {
    return mUiModel;
  }

  public abstract void setUiModel(@Nullable BaseUiModel uiModel);
}
