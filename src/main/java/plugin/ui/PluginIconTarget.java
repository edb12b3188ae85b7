/*
 * Glide target that takes a loaded plugin icon and sets it on the row holder's icon view. It turns
 * on automatic mirroring for right-to-left layouts only when the plugin's package name equals one
 * fixed name.
 */
package plugin.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.camera2.utils.Log;

import app.plugin.market.PluginInfo;

/**
 * PluginItemView Target custom
 */
final class PluginIconTarget extends CustomViewTarget {

    final PluginItemAdapter.PluginItemViewHolder holder;
    final PluginInfo plugin;

    PluginIconTarget(ImageView imageView, PluginInfo plugin, PluginItemAdapter.PluginItemViewHolder holder) {
        super(imageView);
        this.plugin = plugin;
        this.holder = holder;
    }

    /**
     * Failures and clears leave the icon view as it is; the error drawable Glide passes here is
     * not applied.
     */
    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        // Ignore
    }

    @Override
    public void onResourceReady(@NonNull Object object, Transition transition) {
        // The raw CustomViewTarget type hands over an Object, and the adapter's load is set up for
        // Drawable results, so the cast expects a Drawable.
        Drawable drawable = (Drawable) object;
        Log.debug("PluginItemRecyclerView", "onResourceReady is called in customViewTarget");
        drawable.setAutoMirrored("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(plugin.getPackageName()));
        holder.icon.setImageDrawable(drawable);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable drawable) {
        // Ignore
    }

}
