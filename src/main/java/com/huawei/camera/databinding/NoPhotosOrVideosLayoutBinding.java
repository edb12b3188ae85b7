/*
 * Gives typed access to the image view of this layout and holds the resource model used to
 * position its views. Every inflate and bind overload ends in ViewDataBinding with one shared
 * layout constant. The concrete subclass implements setHwresource and applies the model's paddings
 * to the views.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.model.HwResourceModel;

public abstract class NoPhotosOrVideosLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView allPhotos;

  /**
   * The subclass sets this field in setHwresource, together with a dirty bit and a rebind request;
   * writing it directly skips both.
   */
  @Bindable
  protected HwResourceModel mHwresource;

  /**
   * The local field count passed here sets how many observed model fields the base class can
   * track.
   */
  protected NoPhotosOrVideosLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView allPhotos) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allPhotos = allPhotos;
  }

  @NonNull
  public static NoPhotosOrVideosLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  @Deprecated
  @NonNull
  public static NoPhotosOrVideosLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and a false attach flag return a root that is not added to any container.
    return ViewDataBinding.<NoPhotosOrVideosLayoutBinding>inflateInternal(inflater, 2131558672, null, false, component);
  }

  @NonNull
  public static NoPhotosOrVideosLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @Deprecated
  @NonNull
  public static NoPhotosOrVideosLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NoPhotosOrVideosLayoutBinding>inflateInternal(inflater, 2131558672, root, attachToRoot, component);
  }

  public static NoPhotosOrVideosLayoutBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static NoPhotosOrVideosLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The component argument is handed straight to the library, and the result is cast to this
    // binding type for the caller.
    return (NoPhotosOrVideosLayoutBinding)bind(component, view, 2131558672);
  }

  @Nullable
  public HwResourceModel getHwresource() {
    return mHwresource;
  }

  public abstract void setHwresource(@Nullable HwResourceModel hwresource);
}
