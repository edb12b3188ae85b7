/*
 * Binds a list of PluginInfo records to RecyclerView rows with an icon, title, brief, size and
 * download text, a status-driven action button and a divider, and forwards user actions to a
 * PluginItemClickListener. Each record's version code is read as a status: it picks the button
 * label, colour and enabled state on bind, and which listener call a button press makes. Callers
 * push changes through the update methods, which find a row by package name, mutate the record in
 * values and rebind that row. Description loading is tracked by loadedPluginDescriptionCount,
 * which updatePluginList seeds and updatePluginDescription advances until it reports completion to
 * the listener.
 */
package com.huawei.pluginmarket.ui.activity.adapter;

import outline.shared.text.helpers.LogHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.camera.R;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.VibrateUtil;
import app.plugin.market.PluginInfo;
import com.huawei.pluginmarket.ui.activity.PluginItemClickListener;
import com.huawei.pluginmarket.util.FileUtils;
import com.huawei.pluginmarket.util.LocalizeUtil;
import com.huawei.pluginmarket.util.PluginMarketConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * recyclerview adapter definition
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class PluginItemRecyclerViewAdapter
        extends RecyclerView.Adapter<PluginItemRecyclerViewAdapter.NormalItemViewHolder> {
    private static final String TAG = "PluginItemRecyclerView";
    private static final String GLIDE_TAG = "GLIDE";
    private static final String URL_PREFIX = "http";
    private static final String STRING_INCLINED_BAR = "/";
    private static final int ITEM_TYPE_GROUP = 0;
    private static final int ITEM_TYPE_NORMAL = 1;
    private static final int LOAD_COMPLETED_DELAY_TIME_200 = 200;
    private static final int LOAD_COMPLETED_DELAY_TIME_5000 = 5000;
    private static final int PROGRESS_FINISH = 100;

    /**
     * Shared by every icon request; it only logs failures and returns false from both callbacks so
     * Glide still hands results and errors on to the target.
     */
    private static RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                    boolean isFirstResource) {
            String msg = String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model, target,
                    isFirstResource);
            Log.debug(GLIDE_TAG, msg, e);
            return false; // Allow calling onLoadFailed on the Target.
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                       boolean isFirstResource) {
            return false;
        }
    };

    /**
     * Holds the very list reference passed to the constructor or showPluginList, not a copy, so
     * updatePluginList's clear/addAll and the setters in the update methods change that
     * caller-visible list.
     */
    private List<PluginInfo> values;
    private PluginItemClickListener pluginItemClickListener;
    /**
     * Cleared by a row click so further row clicks are ignored until someone calls
     * setClickFlag(true).
     */
    private boolean needHandleClick = true;
    /**
     * Counts rows whose description counts as loaded; see updatePluginList and
     * updatePluginDescription for how it is seeded, advanced and reset.
     */
    private int loadedPluginDescriptionCount = 0;
    private Context context;

    /**
     * the constructor of PluginItemRecyclerViewAdapter
     *
     * @param context the context of current activity
     * @param pluginItemClickListener the callback for press in recyclerView
     * @param pluginInfos the plugin information list
     */
    public PluginItemRecyclerViewAdapter(Context context, PluginItemClickListener pluginItemClickListener,
                                         List<PluginInfo> pluginInfos) {
        this.context = context;
        this.pluginItemClickListener = pluginItemClickListener;
        this.values = pluginInfos;
        loadedPluginDescriptionCount = 0;
    }

    /**
     * The position starts at -1 and is incremented before the comparison, so it equals the index
     * of the current item: for package names [a, b, c], looking up b returns 1. Matching is by
     * package name and the first match wins.
     */
    private int findPositionByModeName(String modeName) {
        int position = -1;
        for (PluginInfo pluginInfo : values) {
            position++;
            if (pluginInfo.getPackageName().equals(modeName)) {
                return position;
            }
        }
        return -1;
    }

    private CustomViewTarget<View, Drawable> getCustomViewTarget(NormalItemViewHolder holder,
                                                                 PluginInfo currentPluginInfo) {
        // The target draws into holder.icon itself; its empty failure and clear callbacks leave
        // the ImageView as it was.
        return new CustomViewTarget<View, Drawable>(holder.icon) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Drawable drawable = resource;
                Log.debug(TAG, "onResourceReady is called in customViewTarget");
                // Auto-mirroring in right-to-left layouts is enabled only for the document
                // recognition mode package; every other icon has it set to false explicitly.
                drawable.setAutoMirrored("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode"
                        .equals(currentPluginInfo.getPackageName()));
                holder.icon.setImageDrawable(drawable);
            }
        };
    }

    /**
     * Fills one row from currentPluginInfo, wires the button and row click handlers, then starts
     * the icon load; position is the bind-time index captured by the row click lambda.
     */
    private void handleBindViewHolder(@NonNull PluginInfo currentPluginInfo, @NonNull NormalItemViewHolder holder,
                                      int position) {
        holder.title.setText(currentPluginInfo.getDescription(context));
        String downloadButtonText = setDownloadButtonText(holder, currentPluginInfo);
        holder.downloadButton.setOnClickListener(view -> {
            VibrateUtil.doClick();
            handleDownloadButtonClick(currentPluginInfo);
        });

        // Status 10 swaps the brief and the size/download line for a network error message; every
        // other status shows the brief and info and hides the error text, which a recycled holder
        // may still be showing.
        if (currentPluginInfo.getVersionCode() == 10) {
            holder.errorMessage.setText(context.getText(R.string.cosplay_network_diable));
            holder.errorMessage.setVisibility(View.VISIBLE);
            holder.brief.setVisibility(View.GONE);
            holder.pluginInfo.setVisibility(View.GONE);
        } else {
            holder.brief.setText(currentPluginInfo.getBrief());
            // Only records with non-negative size and downloads get new info text. The size always
            // comes first; for icon URLs containing "http" it is followed by "/", the localized
            // download count, a space and the plural word chosen by that count, giving text shaped
            // like <size>/<count> <word>.
            if (isValidInfo(currentPluginInfo)) {
                StringBuilder pluginFileInfoSb = new StringBuilder(16);
                pluginFileInfoSb.append(FileUtils.convertKbToMb(currentPluginInfo.getFileSize(), context));
                if (currentPluginInfo.getIconUrl().contains(URL_PREFIX)) {
                    pluginFileInfoSb.append(STRING_INCLINED_BAR);
                    pluginFileInfoSb.append(LocalizeUtil.getLocalizeNumber(currentPluginInfo.getDownloads()))
                            .append(" ")
                            .append(context.getResources().getQuantityString(R.plurals.plugin_count_downloads,
                                    currentPluginInfo.getDownloads()));
                }
                holder.pluginInfo.setText(pluginFileInfoSb);
            }
            holder.errorMessage.setVisibility(View.GONE);
            holder.brief.setVisibility(View.VISIBLE);
            holder.pluginInfo.setVisibility(View.VISIBLE);
        }
        // Every row but the last shows the divider; with 5 items, positions 0 to 3 show it and
        // position 4 hides it.
        if (position < values.size() - 1) {
            holder.viewLine.setVisibility(View.VISIBLE);
        } else {
            holder.viewLine.setVisibility(View.GONE);
        }
        // Only GroupItemViewHolder rows also show the button label as an install status text.
        if (holder instanceof GroupItemViewHolder) {
            ((GroupItemViewHolder) holder).installStatusTextView.setText(downloadButtonText);
        }
        holder.view.setOnClickListener(view -> {
            // Bounds are rechecked at click time because values may have been replaced or shrunk
            // since bind. The first accepted click clears needHandleClick before calling the
            // listener, blocking repeats until setClickFlag(true).
            if (pluginItemClickListener != null && position < values.size() && position >= 0 && needHandleClick) {
                setClickFlag(false);
                pluginItemClickListener.onPluginItemClick(values.get(position), position);
            }
        });
        updateListIcon(holder, currentPluginInfo);
    }

    private void handleDownloadButtonClick(PluginInfo currentPluginInfo) {
        // Maps the status to a listener action: 0, 3 and 10 call onDownloadPluginClick, 5 cancels
        // the download unless the plugin type is "cloudPlugin", 6 calls onAddPluginClick, and 2, 7
        // and any other value only log.
        switch (currentPluginInfo.getVersionCode()) {
            case 3:
            case 10:
            case 0:
                Log.debug(TAG, "PLUGIN_STATUS_DOWNLOAD");
                pluginItemClickListener.onDownloadPluginClick(currentPluginInfo);
                break;
            case 5:
                Log.debug(TAG, "cancel download plugin file");
                if ("cloudPlugin".equals(currentPluginInfo.getType())) {
                    Log.debug(TAG, "cloud cant stop install");
                    return;
                }
                pluginItemClickListener.onCancelDownloadPlugin(currentPluginInfo.getDownloadPluginFileUrl(),
                        currentPluginInfo.getPackageName());
                break;
            case 6:
                pluginItemClickListener.onAddPluginClick(currentPluginInfo.getPackageName(),
                        currentPluginInfo.getDownloadPluginFileUrl());
                break;
            case 2:
                Log.debug(TAG, "plugin installing or installed");
                break;
            case 7:
                Log.debug(TAG, "plugin installing or installed");
                break;
            default:
                Log.debug(TAG, LogHelper.newBuilder("handleDownloadButtonClick ").append(currentPluginInfo.getVersionCode()).toString());
                break;
        }
    }

    private boolean isInvalidValues() {
        // Null and empty lists both count as invalid, letting the update and bind methods return
        // early.
        return (values == null || values.size() == 0);
    }

    private boolean isValidInfo(PluginInfo pluginInfo) {
        return pluginInfo.getFileSize() >= 0 && pluginInfo.getDownloads() >= 0;
    }

    /**
     * The label defaults to PluginMarketConstant.getShowContent for the status, the colour to
     * white and the button to enabled, and the switch then overrides these per status. The label
     * is applied as text and content description and returned so the group row can reuse it.
     */
    @Nullable
    private String setDownloadButtonText(NormalItemViewHolder holder, @NonNull PluginInfo currentPluginInfo) {
        String downloadButtonText = PluginMarketConstant.getShowContent(currentPluginInfo.getVersionCode(), context);
        int downloadButtonTextColor = Color.WHITE;
        holder.downloadButton.setEnabled(true);
        switch (currentPluginInfo.getVersionCode()) {
            // Status 5 shows progress stored in sortOrder: a sortOrder of 42 becomes 42 * 1.0 /
            // 100 = 0.42 before LocalizeUtil formats it as a percentage.
            case 5:
                downloadButtonText = LocalizeUtil.getPercentString((double) currentPluginInfo.getSortOrder() *
                        1.0 / PROGRESS_FINISH);
                break;
            case 10:
                downloadButtonText = context.getString(R.string.retry_button_text);
                break;
            case 0:
                // The button is enabled for every status except 7, so a recycled holder does not
                // keep a disabled button.
                holder.downloadButton.setEnabled(true);
                break;
            // Status 7 is the one case that disables the button and uses the tertiary text colour.
            case 7:
                holder.downloadButton.setEnabled(false);
                downloadButtonTextColor = context.getColor(R.color.emui_text_tertiary_inverse_dark);
                break;
            default:
                Log.debug(TAG, LogHelper.newBuilder("nothing to do with ").append(currentPluginInfo.getVersionCode()).toString());
                break;
        }
        holder.downloadButton.setContentDescription(downloadButtonText);
        holder.downloadButton.setText(downloadButtonText);
        holder.downloadButton.setTextColor(downloadButtonTextColor);
        return downloadButtonText;
    }

    /**
     * Picks the Glide source: the trimmed icon URL, or the record's icon drawable when the trimmed
     * URL is empty. URLs containing "http" also ask the listener to download plugin resources, on
     * every bind of that row. Disk caching is off, and the options name the same drawable as
     * placeholder and error drawable.
     */
    private void updateListIcon(NormalItemViewHolder holder, PluginInfo currentPluginInfo) {
        String iconUrl = currentPluginInfo.getIconUrl().trim();
        Object glideLoadObj = iconUrl;
        if (currentPluginInfo.getIconUrl().contains(URL_PREFIX)) {
            pluginItemClickListener.onDownloadPluginRes(currentPluginInfo);
        }
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.mode_placeholder)
                .error(R.drawable.mode_placeholder);

        Glide.with(context)
                .load(StringUtil.isEmptyString(iconUrl) ? currentPluginInfo.getIconDrawable() : glideLoadObj)
                .listener(requestListener)
                .apply(options)
                .into(getCustomViewTarget(holder, currentPluginInfo));
    }

    /**
     * add plugin information list to recyclerView
     *
     * @param pluginInfos the information list need add
     */
    public void addPluginList(List<PluginInfo> pluginInfos) {
        // Creates the list lazily when none was given; no change notification is sent here.
        if (values == null) {
            values = new ArrayList<>(10);
        }
        values.addAll(pluginInfos);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * reset counter
     */
    public void resetLoadCount() {
        loadedPluginDescriptionCount = 0;
    }

    /**
     * set the click flag in item view
     *
     * @param modeNeedHandleClick the needHandleClick
     */
    public void setClickFlag(boolean modeNeedHandleClick) {
        this.needHandleClick = modeNeedHandleClick;
    }

    /**
     * show plugin item list
     *
     * @param pluginInfos the plugin information list need show
     */
    public void showPluginList(List<PluginInfo> pluginInfos) {
        this.values = pluginInfos;
        notifyDataSetChanged();
    }

    /**
     * update loaded plugin description
     *
     * @param modeName the modeName in item info list
     * @param descriptionValues the description map
     */
    public void updatePluginDescription(String modeName, ArrayMap<String, String> descriptionValues) {
        // Copies each non-empty title, brief, detail and developer value onto the matching record;
        // null or empty map values leave those fields untouched.
        if (descriptionValues == null) {
            return;
        }
        if (isInvalidValues()) {
            return;
        }
        int index = findPositionByModeName(modeName);
        if (index == -1) {
            return;
        }
        boolean isChanged = false;
        String value = descriptionValues.get("capture_mode_title");
        if (!TextUtils.isEmpty(value)) {
            values.get(index).setTitle(value);
            isChanged = true;
        }
        value = descriptionValues.get("capture_mode_brief");
        if (!TextUtils.isEmpty(value)) {
            values.get(index).setBrief(value);
            isChanged = true;
        }
        value = descriptionValues.get("capture_mode_description");
        if (!TextUtils.isEmpty(value)) {
            values.get(index).setDetail(value);
            isChanged = true;
        }
        value = descriptionValues.get("capture_mode_developer");
        if (!TextUtils.isEmpty(value)) {
            values.get(index).setDeveloper(value);
            isChanged = true;
        }
        // While the counter is 0, a change only rebinds that row and is not counted. Otherwise
        // each call is counted, and once a changing call brings the count to the list size, the
        // counter resets and completion is reported with 200. Example: with 3 items of which 1 has
        // a non-http icon, updatePluginList seeds 1; two changed http descriptions take it to 2
        // and then 3, and the second triggers the callback.
        if (isChanged && loadedPluginDescriptionCount == 0) {
            notifyItemChanged(index);
            return;
        }
        loadedPluginDescriptionCount++;
        if (isChanged && loadedPluginDescriptionCount >= values.size()) {
            Log.debug(TAG, "loadedPluginDescriptionCount is {}", loadedPluginDescriptionCount);
            loadedPluginDescriptionCount = 0;
            pluginItemClickListener.onPluginItemDescriptionLoadCompleted(LOAD_COMPLETED_DELAY_TIME_200);
        }
    }

    /**
     * update plugin download progress if plugin was downloading
     *
     * @param modeName the modeName in item info list
     * @param percentage the value of download progress
     */
    public void updatePluginDownloadProgress(String modeName, int percentage) {
        if (isInvalidValues()) {
            return;
        }
        int index = findPositionByModeName(modeName);
        if (index == -1) {
            return;
        }
        // Only rows in status 5 accept progress; the percentage goes into sortOrder, which
        // setDownloadButtonText reads when the row is rebound.
        if (values.get(index).getVersionCode() != 5) {
            return;
        }
        values.get(index).setSortOrder(percentage);
        notifyItemChanged(index);
    }

    /**
     * update plugin information list which get from information url
     *
     * @param infoList the new information list
     * @param needReloadDescriotion if need reload the descriotion
     */
    public void updatePluginList(List<PluginInfo> infoList, boolean needReloadDescriotion) {
        if (infoList == null) {
            return;
        }
        // With reload, rows whose icon URL lacks "http" count as already loaded and the rest are
        // sent to onDownloadPluginRes; completion is then reported with 5000, and this path sends
        // no dataset change notification.
        loadedPluginDescriptionCount = 0;
        // Refilled in place rather than reassigned, so the list object handed in earlier stays in
        // use.
        values.clear();
        values.addAll(infoList);
        if (!needReloadDescriotion) {
            notifyDataSetChanged();
            return;
        }
        for (PluginInfo currentPluginInfo : infoList) {
            if (!currentPluginInfo.getIconUrl().contains(URL_PREFIX)) {
                loadedPluginDescriptionCount++;
                continue;
            }
            pluginItemClickListener.onDownloadPluginRes(currentPluginInfo);
        }
        pluginItemClickListener.onPluginItemDescriptionLoadCompleted(LOAD_COMPLETED_DELAY_TIME_5000);
    }

    /**
     * update plugin state
     *
     * @param modeName the modeName in item info list
     * @param state the value of state
     */
    public void updatePluginStatus(String modeName, int state) {
        if (isInvalidValues()) {
            return;
        }
        int index = findPositionByModeName(modeName);
        if (index == -1) {
            return;
        }
        // The new state is stored in the record's version code, the field every bind reads as
        // status, and then the row is rebound.
        values.get(index).setVersionCode(state);
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(@NonNull NormalItemViewHolder holder, int position) {
        // Rows whose record is null, or that have neither an icon drawable nor a non-empty icon
        // URL, return before binding any view.
        if (isInvalidValues()) {
            return;
        }
        if (position < 0 || position >= values.size()) {
            return;
        }
        PluginInfo currentPluginInfo = values.get(position);
        if (currentPluginInfo == null) {
            return;
        }
        if (currentPluginInfo.getIconDrawable() == null && StringUtil.isEmptyString(currentPluginInfo.getIconUrl())) {
            Log.error(TAG, "Plugin has no icon");
            return;
        }
        handleBindViewHolder(currentPluginInfo, holder, position);
    }

    @Override
    @NonNull
    public NormalItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the layout holding an install status text; any other type uses the
        // base layout.
        if (viewType == ITEM_TYPE_GROUP) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_plugin_info_item, parent, false);
            return new GroupItemViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_plugin_info_item_base, parent, false);
        return new NormalItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so onCreateViewHolder builds a NormalItemViewHolder for
        // each row.
        return ITEM_TYPE_NORMAL;
    }

    /**
     * "mode list" item
     */
    public class GroupItemViewHolder extends NormalItemViewHolder {
        /**
         * plugin install status text
         */
        TextView installStatusTextView;

        /**
         * the constructor of GroupItemViewHolder
         *
         * @param view the view of current item
         */
        public GroupItemViewHolder(@NonNull View view) {
            super(view);
            installStatusTextView = view.findViewById(R.id.plugin_install_status);
        }
    }

    /**
     * Mode list item
     */
    public class NormalItemViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final ImageView icon;
        private final TextView title;
        private final TextView pluginInfo;
        private final TextView brief;
        private final Button downloadButton;
        private final TextView errorMessage;
        private final View viewLine;

        /**
         * the constructor of NormalItemViewHolder
         *
         * @param view the view of current item
         */
        public NormalItemViewHolder(@NonNull View view) {
            // All child views are looked up once here and cached in final fields, so binding does
            // no view lookups.
            super(view);
            this.view = view;
            icon = view.findViewById(R.id.plugin_icon);
            title = view.findViewById(R.id.plugin_title);
            pluginInfo = view.findViewById(R.id.plugin_file_info);
            brief = view.findViewById(R.id.plugin_breif);
            downloadButton = view.findViewById(R.id.download_button);
            errorMessage = view.findViewById(R.id.error_message);
            viewLine = view.findViewById(R.id.view_line);
        }

        @Override
        @NonNull
        public String toString() {
            // Appends the title for debugging output.
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
