/*
 * Binds picture sources to RecyclerView rows, each holding one ImageView that Glide fills. Two
 * lists feed it: a URL list that wins whenever it is non-empty, and a fallback picture list used
 * otherwise, or when a URL entry is missing or empty. getItemCount and onBindViewHolder apply the
 * same priority, and setData or setPictures swap a list and rebind every row. Every load skips the
 * disk cache, center-crops the image and shows the default picture while loading.
 */
package plugin.ui;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter of picture
 */
public final class PictureAdapter extends RecyclerView.Adapter {

    private static final String TAG = "RecycleViewAdapter";

    private Context context;
    private LayoutInflater inflater;
    private List<String> pictureList;
    private List<String> pictureUrls;
    /**
     * Logs each failed load with its model and target; returning false from both callbacks lets
     * Glide carry on with its normal handling of the target.
     */
    private static RequestListener<Drawable> glideListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.debug("GLIDE", String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    public static final class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public PictureViewHolder(View view) {
            super(view);
            // With a null view the holder keeps a null imageView.
            if (view == null) {
                return;
            }
            imageView = view.findViewById(R.id.picture_iv);
        }
    }

    public PictureAdapter(Context context, ArrayList<String> pictureUrls, ArrayList<String> pictureList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.pictureUrls = pictureUrls;
        this.pictureList = pictureList;

    }

    /**
     * Stores the given list itself, not a copy, and rebinds all rows; its entries are used only
     * when the URL list is empty or lacks a usable entry at a position.
     */
    public void setPictures(List<String> pictures) {
        this.pictureList = pictures;
        Log.debug(TAG, "pictures is {}", pictureList);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the URL list by reference; a non-empty list here takes over the item count from the
     * picture list.
     */
    public void setData(List<String> data) {
        this.pictureUrls = data;
        Log.debug(TAG, "data is {}", pictureUrls);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: a null or empty URL list with three pictures gives 3; two URLs give 2 whatever
        // the picture list holds; both lists null give 0.
        int size = 0;
        if (null != pictureUrls && pictureUrls.size() != 0) {
            return pictureUrls.size();
        }
        if (pictureList != null) {
            size = pictureList.size();
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only creates PictureViewHolder instances, so the cast holds for
        // holders this adapter made.
        PictureViewHolder picHolder = (PictureViewHolder) holder;
        RequestBuilder<Drawable> requestBuilder;
        Log.debug(TAG, "onBindViewHolder");
        // Load from the url when one is set for this position.
        if (pictureUrls != null && pictureUrls.size() != 0 && position <= pictureUrls.size() - 1
                && !TextUtils.isEmpty(pictureUrls.get(position))) {
            // Remove extra space.
            String url = pictureUrls.get(position).trim();
            Log.debug(TAG, "picture url is {}", url);
            // Glide loads the trimmed string; every branch repeats the same options: center crop,
            // default placeholder, no disk cache and no animation.
            requestBuilder = Glide.with(context)
                    .load(url)
                    .listener(glideListener).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_picture).diskCacheStrategy(
                            DiskCacheStrategy.NONE).dontAnimate().centerCrop());
        } else {
            // Otherwise fall back to the picture list, or the default picture.
            boolean isPictureNull = false;
            // isPictureNull ends true only when the picture list has a non-null entry at this
            // position; a shorter list or a null entry leaves it false.
            if (pictureList != null && pictureList.size() != 0) {
                if (position < pictureList.size() && pictureList.get(position) != null) {
                    isPictureNull = true;
                }
            }
            if (!isPictureNull) {
                // Neither list gives a source for this position, so the default drawable resource
                // itself is loaded.
                Log.error(TAG, "Have no picture");
                requestBuilder = Glide.with(context)
                        .<Integer>load(R.drawable.default_picture)
                        .listener(glideListener).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_picture).diskCacheStrategy(
                                DiskCacheStrategy.NONE).dontAnimate().centerCrop());
            } else {
                Log.debug(TAG, "position = " + position);
                // The picture list entry goes to Glide as it is, without the trimming applied to
                // URLs.
                requestBuilder = Glide.with(context)
                        .load(pictureList.get(position))
                        .listener(glideListener).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_picture).diskCacheStrategy(
                                DiskCacheStrategy.NONE).dontAnimate().centerCrop());
            }
        }
        // The request starts here on the holder's picture view; Glide replaces any earlier request
        // on that view when a holder is reused.
        requestBuilder.into(picHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.debug(TAG, "onCreateViewHolder");
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        return new PictureViewHolder(inflater.inflate(R.layout.image_item_layout,
                parent, false));
    }
}
