/*
 * Binds one material entry to a row of a RecyclerView strip and turns taps on its icon or delete
 * badge into listener callbacks. updateView is the entry point on each bind: it loads the icon,
 * sets accessibility text, then runs checkDownloadStatus, updateDeletable, loadSelected,
 * updateEmptyView and updateDeleteIcon in order. The holder keeps the bound MaterialItem, and the
 * click handlers read and change it. Items whose video mode is the magic-sky mode take a separate
 * path: they use the circle bar instead of the round progress bar, set their drawable directly,
 * and take their selection from a stored preference. Download progress and animation calls are
 * posted to the UI thread.
 */
package com.huawei.camera2.ui.element.materialview;

import android.annotation.TargetApi;
import com.huawei.aimagicskymusic.ui.view.RoundProgressBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.element.RoundCircleBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Locale;
import java.util.Optional;

/**
 * This is  the item's viewholder of Recycle, contains some widgets.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MaterialItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "MaterialItemViewHolder";

    /**
     * Adapter position that shows the leading empty spacer view.
     */
    private static final int VIEW_HOLDER_INDEX = 0;
    private static final String PNG_SUFFIX = ".png";
    private static final String NO_MATERIAL = "";

    private ImageView ivCosplayItemIcon;
    private ImageView ivSelectedBackground;
    private ImageView ivDeleteIcon;
    private ImageView ivDownloadIcon;
    private RoundProgressBar progressBar;
    private RoundCircleBar circleBar;
    /**
     * Decided per bind by isMivoViaMode; it switches which progress widget, icon loading path and
     * selection rule the holder uses.
     */
    private boolean isRoundCircleBarChoosed = false;
    private MaterialItem materialItem;
    private OnClickedListener onItemClickedListener;
    private Context cameraContext;

    /**
     * Position captured at construction and used in the content description when a delete resets
     * the item; later rebinds do not update it.
     */
    private int materialPosition;

    // Empty view shown before the first item.
    private View emptyView;

    /**
     * Constructor.
     *
     * @param materialItem a Material Item.
     * @param context camera context
     * @param rootView root view.
     * @param onItemClickedListener listener for item onclick.
     * @param position item position.
     */
    public MaterialItemViewHolder(@NonNull final MaterialItem materialItem, @NonNull final Context context, @NonNull final View rootView,
                                  final OnClickedListener onItemClickedListener, final int position) {
        super(rootView);
        cameraContext = context;
        // All views are looked up once here; the bind and click methods assume these ids exist in
        // the row layout.
        ivCosplayItemIcon = rootView.findViewById(R.id.recycler_view_cosplay_item_icon);
        ivSelectedBackground = rootView.findViewById(R.id.recycler_view_selected_background);
        ivDeleteIcon = rootView.findViewById(R.id.recycler_view_delete_icon);
        ivDeleteIcon.setContentDescription(cameraContext.getString(R.string.modeName_cosplay_delete_file));
        ivDownloadIcon = rootView.findViewById(R.id.recycler_view_download_icon);
        ivDownloadIcon.setImageDrawable(AppUtil.getThemeContext().getDrawable(R.drawable.ic_download));
        progressBar = rootView.findViewById(R.id.recycler_view_download_progress);
        circleBar = rootView.findViewById(R.id.recycler_view_download_circleProgress);
        emptyView = rootView.findViewById(R.id.empty_view);

        ivCosplayItemIcon.setOnClickListener(this);
        ivCosplayItemIcon.setOnLongClickListener(this);
        ivDeleteIcon.setOnClickListener(this);
        this.onItemClickedListener = onItemClickedListener;
        this.materialPosition = position;
        this.materialItem = materialItem;

        // On ALT_FOLD the spacer is handled on each bind by updateEmptyView; on every other UI
        // type it is fixed here, visible only for position 0.
        if (ActivityUtil.getUiService(cameraContext).getUiType() != UiType.ALT_FOLD) {
            if (position == VIEW_HOLDER_INDEX) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used after an instanceof filter in updateDeleteIcon, so the cast cannot fail there.
     */
    public static RelativeLayout.LayoutParams asRelativeLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return (RelativeLayout.LayoutParams) layoutParams;
    }

    /**
     * update view
     *
     * @param item        MaterialItem
     * @param selected True selected
     * @param isDeleteIconShown isDeleteIconShown
     * @param position index
     * @param isNeedShowEmpty need to show the empty view
     */
    public void updateView(MaterialItem item, boolean selected, boolean isDeleteIconShown, int position, boolean isNeedShowEmpty) {
        if (item == null) {
            Log.warn(TAG, "item is null");
            return;
        }
        // Decided before anything else because later steps read this flag to pick the progress
        // widget and the selection rule.
        isRoundCircleBarChoosed = isMivoViaMode(item);
        // A non-null icon URL marks an undownloaded network item: its icon is fetched by Glide and
        // it is always described as a download entry.
        if (item.getmIconUrl() != null) {
            loadItemIcons(item.getmIconUrl(), false);
            updateViewContentDes(false, position);
            Log.debug(TAG, "load network data undownload");
        } else {
            // The "100_more" entry is the trailing more button and gets its own description
            // instead of a numbered one.
            if (item.getValue().equals("100_more")) {
                ivCosplayItemIcon.setContentDescription(cameraContext.getString(R.string.content_des_more));
                Log.info(TAG, "The item is the more.");
            } else {
                updateViewContentDes(item.isLocal(), position);
            }
            // Magic-sky items set the drawable directly; other items go through Glide so they get
            // centre crop and the fallback cover.
            if (isRoundCircleBarChoosed) {
                ivCosplayItemIcon.setImageDrawable(item.getIcon());
            } else {
                loadItemIcons(item.getIcon(), false);
            }
            // The music overlay is suppressed while delete badges are shown. checkDownloadStatus
            // below may replace this foreground for local or idle items.
            ivCosplayItemIcon.setForeground(item.hasMusic() && !isDeleteIconShown ?
                    cameraContext.getDrawable(R.drawable.music_overlay) : null);
            // video de download status display .
            if (item.getDownloading()) {
                startAnimation();
            } else {
                ivDownloadIcon.setVisibility(View.GONE);
            }
        }
        // updateDeletable must run before updateDeleteIcon, because it rebinds this.materialItem
        // to item and may clear the deletable flag that the badge check reads.
        checkDownloadStatus(item);
        updateDeletable(item);
        loadSelected(item, selected);
        ivCosplayItemIcon.setSelected(selected);
        updateEmptyView(position, isNeedShowEmpty);
        updateDeleteIcon(ActivityUtil.getUiService(cameraContext).getUiType(), isDeleteIconShown);
    }

    /**
     * Shows the delete badge only when the caller enables delete mode and the bound item is
     * deletable, then pins it to a corner chosen by UI type.
     */
    private void updateDeleteIcon(UiType uiType, boolean isDeleteIconShown) {
        if (ivDeleteIcon == null) {
            return;
        }
        boolean isVisible = isDeleteIconShown && materialItem.isDeletable();
        ivDeleteIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            return;
        }
        // Layout params of another class leave the badge visible but unmoved.
        RelativeLayout.LayoutParams layoutParams = Optional.ofNullable(ivDeleteIcon.getLayoutParams())
                .filter((item) -> item instanceof RelativeLayout.LayoutParams)
                .map(MaterialItemViewHolder::asRelativeLayoutParams).orElse(null);
        if (layoutParams == null) {
            return;
        }
        Log.debug(TAG, "update material deleteIcon position in " + uiType);
        // Each branch both adds and removes rules because recycled holders keep the params of
        // their last bind. TAH_FULL gives bottom-end, ALT_FOLD bottom-start, and all other types
        // top-end.
        if (uiType == UiType.TAH_FULL) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (uiType == UiType.ALT_FOLD) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        ivDeleteIcon.setLayoutParams(layoutParams);
    }

    /**
     * Only ALT_FOLD uses this per-bind rule: the spacer shows just for position 0 when the caller
     * asks for it.
     */
    private void updateEmptyView(int position, boolean isNeedShowEmpty) {
        boolean isNeedShow = (position == VIEW_HOLDER_INDEX) && isNeedShowEmpty;
        if (ActivityUtil.getUiService(cameraContext).getUiType() != UiType.ALT_FOLD) {
            return;
        }
        if (isNeedShow) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The number is 1-based, so the item at position 0 is read out as 1. Locale.ENGLISH keeps the
     * digits in ASCII whatever the device locale.
     */
    private void updateViewContentDes(boolean isLocal, int position) {
        if (isLocal) {
            ivCosplayItemIcon.setContentDescription(
                    String.format(Locale.ENGLISH, cameraContext.getString(R.string.cosplay_material_desc_local), position + 1));
        } else {
            ivCosplayItemIcon.setContentDescription(
                    String.format(Locale.ENGLISH, cameraContext.getString(R.string.cosplay_material_desc_download), position + 1));
        }
    }

    /**
     * Tells magic-sky items apart by comparing their video mode name with that mode's class name.
     */
    private boolean isMivoViaMode(MaterialItem item) {
        if (item == null) {
            Log.info(TAG, "The item is null.");
            return false;
        }
        return "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(item.getVideoModeName());
    }

    /**
     * Sets the download-related widgets from three flags. Local items get the music overlay by
     * hasMusic alone and lose any progress bar. Non-local items that are not loading show the
     * download icon. Loading items show the progress widget.
     */
    private void checkDownloadStatus(MaterialItem materialItem) {
        if (materialItem == null) {
            return;
        }
        // if the item is local.
        if (materialItem.isLocal()) {
            // video have music that show icon .
            Drawable dr = materialItem.hasMusic() ? cameraContext.getDrawable(R.drawable.music_overlay)
                    : null;
            ivCosplayItemIcon.setForeground(dr);
            hideProcessBar();
            // video de download status display .
            if (materialItem.getDownloading()) {
                startAnimation();
            } else {
                ivDownloadIcon.setVisibility(View.GONE);
            }
            return;
        }
        if (!materialItem.getItemLoadStatus()) {
            hideProcessBar();
            // Magic-sky items skip this, so while one is downloading the icon keeps its prior
            // state; in every other case the icon ends up visible.
            if (!isRoundCircleBarChoosed) {
                ivDownloadIcon.setVisibility(View.VISIBLE);
            }
            // video de download status display .
            if (materialItem.getDownloading()) {
                startAnimation();
            } else {
                ivDownloadIcon.setVisibility(View.VISIBLE);
            }
            ivCosplayItemIcon.setForeground(null);
        } else {
            showProcessBar();
        }
    }

    /**
     * Magic-sky items are highlighted when their value equals the stored magic-sky option,
     * whatever the caller passed; ivCosplayItemIcon.setSelected still follows the caller's flag.
     */
    private void loadSelected(MaterialItem materialItem, boolean selected) {
        Log.debug(TAG, selected ? "visible" : "gone");
        if (isRoundCircleBarChoosed) {
            boolean isSelected =
                    materialItem.getValue().equals(PreferencesUtil.readMivoViaMaterialOption(NO_MATERIAL));
            Log.debug(TAG, isSelected ? "isSelected is visible" : "gone");
            setSelected(isSelected);
        } else {
            setSelected(selected);
        }
    }

    private void showProcessBar() {
        if (isRoundCircleBarChoosed) {
            circleBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both widgets whatever the mode and zeroes the progress, so a recycled holder never
     * shows a stale percentage.
     */
    private void hideProcessBar() {
        circleBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    // Judging the item is deleted.
    private void updateDeletable(MaterialItem materialItem) {
        this.materialItem = materialItem;
        // This changes the shared item itself, so the cleared flag stays in effect after this
        // bind.
        boolean isDownloadBg = !CustomConfigurationUtil.isChineseZone() && this.materialItem.getValue() != null;
        // Outside the Chinese zone, only imported backgrounds stay deletable.
        if (isDownloadBg && !this.materialItem.getValue().contains("plugin/cosplaymode/imported_bg_materials")) {
            this.materialItem.setDeletable(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the item is loading, so a running download cannot be started
        // twice or deleted.
        if (this.materialItem != null && this.materialItem.getItemLoadStatus()) {
            return;
        }
        if (view == ivCosplayItemIcon) {
            if (onItemClickedListener != null) {
                // Unlocked network items drop the download icon and overlay at once, before the
                // listener starts the download.
                if (this.materialItem != null && !MaterialItem.STATUS_LOCK.equals(this.materialItem.getLockStatus())
                        && !this.materialItem.isLocal()) {
                    ivCosplayItemIcon.setForeground(null);
                    ivDownloadIcon.setVisibility(View.GONE);
                }
                onItemClickedListener.onClicked(this.materialItem);
            }
        } else if (view == ivDeleteIcon) {
            if (onItemClickedListener != null) {
                // The listener is told first; the local reset below only changes this holder and
                // the item flags.
                onItemClickedListener.onDeleted(this.materialItem);
            }

            boolean isValueNotNull = this.materialItem != null && this.materialItem.getValue() != null;
            boolean isDownloadBg = isValueNotNull &&
                    !this.materialItem.getValue().contains("plugin/cosplaymode/imported_bg_materials");

            // Imported backgrounds are not reset to the download state.
            if (!isDownloadBg) {
                return;
            }

            // In the Chinese zone a deleted downloaded item goes back to its undownloaded look. It
            // is marked non-local and non-deletable, the progress widgets and badge are hidden,
            // and its description switches to the download wording.
            if (CustomConfigurationUtil.isChineseZone()) {
                ivCosplayItemIcon.setForeground(null);
                ivDownloadIcon.setVisibility(View.VISIBLE);
                this.materialItem.setLocal(false);
                this.materialItem.setDeletable(false);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                circleBar.setVisibility(View.GONE);
                ivDeleteIcon.setVisibility(View.GONE);
                updateViewContentDes(false, materialPosition);
            }
        } else {
            Log.debug(TAG, "Please check the view clicked");
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickedListener == null) {
            return false;
        }
        // Returning false leaves the long press unconsumed.
        if (null == this.materialItem || null == this.materialItem.getValue()) {
            return false;
        }
        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(this.materialItem.getVideoModeName())) {
            return false;
        }
        // In the Chinese zone any item reaches the listener; elsewhere only imported backgrounds
        // do, and the listener's result decides whether the press is consumed.
        boolean isBackground = !CustomConfigurationUtil.isChineseZone()
                && this.materialItem.getValue().contains("plugin/cosplaymode/imported_bg_materials");
        if (CustomConfigurationUtil.isChineseZone() || isBackground) {
            return onItemClickedListener.onLongClicked(this.materialItem);
        }
        return false;
    }

    /**
     * Set current Material selected status to display related color.
     *
     * @param selected True selected status
     */
    public void setSelected(boolean selected) {
        ivSelectedBackground.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the holder's user actions; the boolean results of onClicked and onDeleted are not
     * read here.
     */
    public abstract static class OnClickedListener {
        /**
         * on item long clicked.
         *
         * @param item which item to click.
         * @return true or false
         */
        public abstract boolean onLongClicked(MaterialItem item);

        /**
         * on item clicked.
         *
         * @param item which item to click.
         * @return true or false
         */
        public abstract boolean onClicked(MaterialItem item);

        /**
         * on item delete.
         *
         * @param item which item to delete.
         * @return true or false
         */
        public abstract boolean onDeleted(MaterialItem item);

        /**
         * on item download ready.
         *
         * @param item which item is ready.
         */
        public abstract void onItemDownloadReady(MaterialItem item);
    }

    /**
     * Set current Material item to loading, Use Glide to Load local or online resource.
     *
     * @param url         Resource source path
     * @param shouldCacheIcon Whether to cache the resource to memory
     */
    private void loadItemIcons(Object url, boolean shouldCacheIcon) {
        // Takes an Object so that both an icon URL string and a Drawable go through the same Glide
        // request.
        Glide.with(cameraContext)
                .load(url)
                .apply(initGlideOptions(shouldCacheIcon))
                .into(ivCosplayItemIcon);
    }

    /**
     * Obtain the App initialization default Glide property value.
     *
     * @param shouldCacheIcon Whether to cache the resource to memory
     */
    private RequestOptions initGlideOptions(boolean shouldCacheIcon) {
        // The placeholder and the error image are the same cover, so an icon still loading looks
        // the same as one that failed. dontAnimate keeps Glide from cross-fading on rebinds.
        return new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.cover_noexit)
                .error(R.drawable.cover_noexit)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate();
    }

    /**
     * start open the animator
     */
    public void startAnimation() {
        // Posted through ActivityUtil.runOnUiThread so the circle bar is changed on the UI thread.
        ActivityUtil.runOnUiThread((Activity) cameraContext, new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "startAnimation");
                circleBar.setVisibility(View.VISIBLE);
                circleBar.startAnimation();
            }
        });
    }

    /**
     * stop the animator
     */
    public void stopAnimation() {
        if (!(cameraContext instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) cameraContext, new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "stopAnimation");
                circleBar.stopAnimation();
            }
        });
    }

    /**
     * update circular progress bar .
     *
     * @param readBytes   read Bytes
     * @param contentLength content Length
     */
    public void updateProgress(long readBytes, final long contentLength) {
        // The ratio is computed in float before scaling: 512 of 2048 bytes gives 0.25 × 100, which
        // is 25.
        final int progress = (int) ((float) readBytes / (float) contentLength * 100.0F);
        Log.debug(TAG, "progress is " + progress);
        ActivityUtil.runOnUiThread((Activity) cameraContext, new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                // A zero content length leaves no meaningful percentage, so the bar is hidden in
                // the same run that showed it.
                if (contentLength == 0L) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
