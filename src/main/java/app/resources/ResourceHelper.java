/*
 * Static shortcuts for loading resources: color state lists go through ResourcesCompat with the
 * context's theme, so theme attributes inside the list resolve, and drawables go through the
 * shared ResourceManagerInternal instance.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.ResourcesCompat;

/**
 * The suppression is needed because ResourceManagerInternal is restricted API.
 */
@SuppressLint("RestrictedAPI")
public final class ResourceHelper {
    public static ColorStateList getColorStateList(@ColorRes int id, @NonNull Context context) {
        return ResourcesCompat.getColorStateList(context.getResources(), id, context.getTheme());
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int i) {
        return ResourceManagerInternal.get().getDrawable(context, i);
    }
}
