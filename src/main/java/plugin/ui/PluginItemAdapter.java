/*
 * Drives the plugin list screen: it keeps plugin records, binds each one to a row with title,
 * status button, size line and icon, and routes row and button clicks to a listener. The status
 * number from getVersionCode sets the button text, colour and enabled state on bind, and the
 * action a button press takes. Callers push changes by package name: updatePluginInfo fills texts,
 * updateDownloadProgress stores a percentage, updateInstallProgress replaces the status.
 * loadPlugins resets the list and, when descriptions are requested, asks the listener for
 * resources and counts progress in loadedDescriptionCount until completion is reported.
 */
package plugin.ui;

import com.huawei.camera.R;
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
import com.bumptech.glide.request.target.Target;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.pluginmarket.ui.activity.PluginItemClickListener;

import app.curved.CommonUtil;
import app.plugin.market.PluginInfo;
import com.huawei.pluginmarket.util.PluginMarketConstant;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * implemention of RecycleView Adapter, associate the data and UI component.
 */
@SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
public final class PluginItemAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Shared with callers by reference; loadPlugins clears and refills this same instance, so the
     * list must be non-null there, as it must be for getItemCount.
     */
    private List<PluginInfo> plugins;

    private PluginItemClickListener listener;

    /**
     * Counts plugins whose description work is done since the last reset; loadPlugins seeds it
     * with plugins that have no http icon, and updatePluginInfo advances it toward plugins.size().
     */
    private int loadedDescriptionCount;

    /**
     * Listen the picture download complete.
     */
    private static RequestListener<Drawable> glideListener = new RequestListener<Drawable>() {
        // Returning false from both callbacks keeps Glide's default handling, so PluginIconTarget
        // still receives the result.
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

    /**
     * Cleared by handleItemClick so later row taps are ignored until enableClick runs again.
     */
    private boolean clickEnabled = true;

    public PluginItemAdapter(Context context, PluginItemClickListener listener, ArrayList<PluginInfo> plugins) {
        this.context = context;
        this.listener = listener;
        this.plugins = plugins;
        this.loadedDescriptionCount = 0;
    }

    /**
     * Appends to the current list, creating it when it is null, but does not notify, so rows
     * change only on the next notify call.
     */
    public void addPlugins(List<PluginInfo> plugins) {
        if (this.plugins == null) {
            this.plugins = new ArrayList<PluginInfo>(10);
        }
        this.plugins.addAll(plugins);
    }

    public void resetDescriptionCount() {
        this.loadedDescriptionCount = 0;
    }

    public void enableClick() {
        this.clickEnabled = true;
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    /**
     * Every position reports type 1, which onCreateViewHolder maps to the plugin_item layout and a
     * plain PluginItemViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void setPlugins(List<PluginInfo> plugins) {
        this.plugins = plugins;
        this.notifyDataSetChanged();
    }

    /**
     * Each non-empty entry among title, brief, description and developer overwrites that field of
     * the matching plugin; null or empty entries keep the old value.
     */
    public void updatePluginInfo(String packageName, ArrayMap<String, String> value) {
        if (value == null) {
            // The value should not be null.
            return;
        }

        if (isEmpty()) {
            // The plugins is empty, there are not any plugins.
            return;
        }

        int position = findPosition(packageName);

        if (position == -1) {
            // Can not find the packageName.
            return;
        }

        boolean updated = false;

        String title = value.get("capture_mode_title");

        if (!TextUtils.isEmpty(title)) {
            plugins.get(position).setTitle(title);
            updated = true;
        }

        String brief = value.get("capture_mode_brief");

        if (!TextUtils.isEmpty(brief)) {
            plugins.get(position).setBrief(brief);
            updated = true;
        }

        String description = value.get("capture_mode_description");

        if (!TextUtils.isEmpty(description)) {
            plugins.get(position).setDetail(description);
            updated = true;
        }

        String developer = value.get("capture_mode_developer");

        if (!TextUtils.isEmpty(developer)) {
            plugins.get(position).setDeveloper(developer);
            updated = true;
        }

        if (updated) {
            // With a zero count the one row is rebound and the call ends without counting; with a
            // nonzero count the row is not notified here and the count advances instead.
            if (loadedDescriptionCount == 0) {
                notifyItemChanged(position);
                return;
            }

            loadedDescriptionCount++;
        } else {
            // A call that changed nothing still counts as one plugin done, but it cannot trigger
            // completion below.
            loadedDescriptionCount++;
        }

        // Example: three plugins with one non-http icon leave the count at 1 after loadPlugins;
        // two updating calls raise it to 2 and then 3, which reaches the size, resets it to 0 and
        // reports completion with 200.
        if (updated && (loadedDescriptionCount >= plugins.size())) {
            Log.debug("PluginItemRecyclerView", "loadedPluginDescriptionCount is {}", loadedDescriptionCount);
            loadedDescriptionCount = 0;
            listener.onPluginItemDescriptionLoadCompleted(200);
        }
    }

    /**
     * Acts only on a plugin whose status is 5; the progress goes into the sortOrder field, which
     * onBindViewHolder reads back as a percentage.
     */
    public void updateDownloadProgress(String packageName, int progress) {
        if (isEmpty()) {
            return;
        }

        int position = findPosition(packageName);

        if (position == -1) {
            // The packageName is not found.
            return;
        }

        // Only a plugin that is downloading takes progress updates.
        if (plugins.get(position).getVersionCode() != 5) {
            return;
        }

        // Update the download progress.
        plugins.get(position).setSortOrder(progress);

        this.notifyItemChanged(position);

    }

    /**
     * A null list is ignored; otherwise its contents are copied into the existing list rather than
     * replacing it.
     */
    public void loadPlugins(List<PluginInfo> pluginList, boolean updateDescription) {
        if (pluginList == null) {
            return;
        }

        loadedDescriptionCount = 0;
        plugins.clear();
        plugins.addAll(pluginList);

        // Without description loading, every row rebinds at once; with it, this method sends no
        // notify.
        if (!updateDescription) {
            this.notifyDataSetChanged();
            return;
        }

        for (PluginInfo plugin : pluginList) {

            // Icons whose URL has no http count as already done, and every other plugin gets a
            // resource request, so getIconUrl must be non-null.
            if (!plugin.getIconUrl().contains("http")) {
                loadedDescriptionCount++;
                continue;
            }

            listener.onDownloadPluginRes(plugin);
        }

        // Completion is reported with 5000 once all requests are issued, however many replies have
        // arrived.
        listener.onPluginItemDescriptionLoadCompleted(5000);
    }

    /**
     * The progress value replaces the status number itself, so it decides the button state on the
     * next bind.
     */
    public void updateInstallProgress(String packageName, int progress) {

        if (isEmpty()) {
            return;
        }

        int position = findPosition(packageName);

        if (position == -1) {
            // The packageName is not found.
            return;
        }

        // set plugin version code
        plugins.get(position).setVersionCode(progress);
        this.notifyItemChanged(position);
    }

    private boolean isEmpty() {
        return (this.plugins == null) || (this.plugins.size() == 0);
    }

    /**
     * Linear scan that returns the index of the first plugin with an equal package name, so
     * duplicates resolve to the earliest; -1 when none matches. Every plugin before the match
     * needs a non-null package name.
     */
    private int findPosition(String packageName) {
        int position = -1;

        for (PluginInfo plugin : plugins) {
            position++;

            if (plugin.getPackageName().equals(packageName)) {
                return position;
            }
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PluginItemViewHolder viewHolder = ((PluginItemViewHolder) holder);

        if (isEmpty() || (position < 0) || (position >= plugins.size())) {
            // No items for display
            return;
        }

        PluginInfo plugin = plugins.get(position);

        if (plugin == null) {
            return;
        }

        // A plugin with neither an icon drawable nor an icon URL is not bound at all.
        if ((plugin.getIconDrawable() == null)
                && StringUtil.isEmptyString(plugin.getIconUrl())) {
            Log.error("PluginItemRecyclerView", "Plugin has no icon");
            return;
        }
        // The name of plugin
        viewHolder.titleText.setText(plugin.getDescription(this.context));
        // The default text comes from the status number; the switch below overrides it for
        // statuses 5 and 10.
        String statusText = PluginMarketConstant.getShowContent(plugin.getVersionCode(), context);
        int statusTextColor = Color.WHITE;

        // The status of plugin
        viewHolder.actionButton.setEnabled(true);
        // The button is re-enabled and the colour starts as white on every bind, because a reused
        // holder may still carry the disabled state and colour set for status 7.
        switch (plugin.getVersionCode()) {
            case 0:
                viewHolder.actionButton.setEnabled(true);
                break;
            case 5:
                // Downloading: show the progress as a percentage
                double downloadPer = plugin.getSortOrder() * 1.0 / 100;
                // Example: a stored progress of 42 gives 0.42, which the default-locale percent
                // format shows as 42%.
                NumberFormat numberFormat = NumberFormat.getPercentInstance();
                statusText = numberFormat.format(downloadPer);
                break;
            case 7:
                viewHolder.actionButton.setEnabled(false);
                statusTextColor = this.context.getColor(R.color.plugin_installing_text_color);
                break;
            case 10:
                statusText = this.context.getString(R.string.plugin_added);
                break;
            default:
                Log.debug("PluginItemRecyclerView", "nothing to do with " + plugin.getVersionCode());
                break;
        }

        // remember button contents
        viewHolder.actionButton.setContentDescription(statusText);

        // The status of install/uninstall/download
        viewHolder.actionButton.setText(statusText);
        viewHolder.actionButton.setTextColor(statusTextColor);

        // A new listener on each bind ties the button to the plugin this holder now shows.
        viewHolder.actionButton.setOnClickListener(new DownloadButtonClickListener(this, plugin));

        // Show the hint and hide the description and size for this status
        if (plugin.getVersionCode() == 10) {
            viewHolder.hintText.setText(context.getText(R.string.plugins_failed));
            viewHolder.hintText.setVisibility(View.VISIBLE);
            viewHolder.developerText.setVisibility(View.GONE);
            viewHolder.sizeText.setVisibility(View.GONE);
        } else {
            viewHolder.developerText.setText(plugin.getBrief());

            // The size line is written only when file size and download count are both
            // non-negative; the download part is added only for plugins with an http icon URL.
            if ((plugin.getFileSize() >= 0) && ((plugin.getDownloads() >= 0))) {
                StringBuilder builder = new StringBuilder(16);

                // add file size
                long fileSize = plugin.getFileSize();
                builder.append(CommonUtil.formatFileSize(this.context, fileSize));

                // append the count of download for online plugin
                if (plugin.getIconUrl().contains("http")) {
                    builder.append("/");
                    int download = plugin.getDownloads();
                    // The download count uses the default locale's grouping, so 1234 shows as
                    // 1,234 in an English locale, and the plural form of the label follows the
                    // same count.
                    builder.append(NumberFormat.getInstance().format(download));

                    builder.append(" ");
                    builder.append(this.context.getResources().getQuantityString(R.plurals.plugin_download, plugin.getDownloads()));
                }

                viewHolder.sizeText.setText(builder);
            }

            viewHolder.hintText.setVisibility(View.GONE);
            viewHolder.developerText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setVisibility(View.VISIBLE);
        }

        // Every row except the last shows a divider.
        if (position < plugins.size() - 1) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }

        if (viewHolder instanceof PluginTextViewHolder) {

            ((PluginTextViewHolder) viewHolder).statusText.setText(statusText);
        }

        // Listener for cell click
        viewHolder.rootView.setOnClickListener(new PluginPositionClickListener(this, position));

        // The icon URL is trimmed before use; if the trimmed URL is empty, Glide loads the
        // plugin's icon drawable instead.
        String url = plugin.getIconUrl().trim();
        Object iconId = url;

        // Plugins with an http icon URL request their resources on every bind, not only from
        // loadPlugins.
        if (plugin.getIconUrl().contains("http")) {
            this.listener.onDownloadPluginRes(plugin);
        }

        // load plugin icon
        RequestOptions options = new RequestOptions()
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
        // Failed loads fall back to the default picture, and the result goes to PluginIconTarget,
        // which sets it on this holder's icon view.
        Glide.with(this.context)
                .load((StringUtil.isEmptyString(url) ? plugin.getIconDrawable() : iconId))
                .listener(glideListener)
                .apply(options)
                .into(new PluginIconTarget(viewHolder.icon, plugin, viewHolder));
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        PluginItemViewHolder viewHolder;
        // Only view type 0 uses the text layout with PluginTextViewHolder; every other type uses
        // the plain item layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_item_text, parent,
                    false);
            viewHolder = new PluginTextViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_item, parent, false);
            viewHolder = new PluginItemViewHolder(view);
        }
        return viewHolder;

    }

    /**
     * Ignores taps when there is no listener, the position is out of range or clicks are disabled.
     * The first accepted tap turns clicks off until enableClick is called, so a double tap reaches
     * the listener once.
     */
    public static void handleItemClick(PluginItemAdapter adapter, int position) {
        if ((adapter.listener == null) || (position >= adapter.plugins.size()) || (position < 0) || (!adapter.clickEnabled)) {
            return;
        }

        adapter.clickEnabled = false;
        adapter.listener.onPluginItemClick(adapter.plugins.get(position), position);
    }

    public static void handleDownloadClick(PluginItemAdapter adapter, PluginInfo plugin) {

        // Click feedback runs for every status, including those that only log.
        VibrateUtil.doClick();

        // Statuses 3, 0 and 10 start a download, 5 cancels one, 6 adds the plugin, and 2, 7 or any
        // other value only logs; the listener must be non-null here.
        switch (plugin.getVersionCode()) {

            case 2:
            case 7:
                Log.debug("PluginItemRecyclerView", "plugin installing or installed");
                break;
            case 3:
            case 0:
            case 10:
                Log.debug("PluginItemRecyclerView", "PLUGIN_STATUS_DOWNLOAD");
                // Notify listener download plugin apk
                adapter.listener.onDownloadPluginClick(plugin);
                break;

            case 5:
                Log.debug("PluginItemRecyclerView", "cancel download plugin file");

                // Cloud-type plugins are not cancelled; other plugins pass the file URL first and
                // the package name second.
                if ("cloudPlugin".equals(plugin.getType())) {
                    Log.debug("PluginItemRecyclerView", "cloud cant stop install");
                } else {
                    adapter.listener.onCancelDownloadPlugin(plugin.getDownloadPluginFileUrl(), plugin.getPackageName());
                }

                break;

            case 6:
                // The add request passes the package name first and the file URL second, the
                // reverse of the cancel call.
                adapter.listener.onAddPluginClick(plugin.getPackageName(), plugin.getDownloadPluginFileUrl());
                break;

            default:
                Log.debug("PluginItemRecyclerView", "handleDownloadButtonClick " + plugin.getVersionCode());
                break;
        }
    }

    /**
     * this class use for render the item UI by data.
     */
    public class PluginItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private so PluginIconTarget can set the loaded icon; the other views are private
         * but read by the enclosing adapter.
         */
        final ImageView icon;
        private final TextView titleText;
        private final TextView sizeText;
        private final TextView developerText;
        private final Button actionButton;
        private final TextView hintText;
        private final View divider;
        private final View rootView;

        public PluginItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            // Plugin icon
            icon = itemView.findViewById(R.id.plugin_img);

            // Plugin name(title).
            titleText = itemView.findViewById(R.id.plugin_title);

            // Plugin size
            sizeText = itemView.findViewById(R.id.plugin_size);

            // Plugin brief
            developerText = itemView.findViewById(R.id.plugin_developer);

            // Plugin action button: download, add.
            actionButton = itemView.findViewById(R.id.plugin_action_btn);

            // Shown only for status 10, with the failure text, in place of the developer and size
            // lines.
            hintText = itemView.findViewById(R.id.plugin_offline_hint);

            divider = itemView.findViewById(R.id.item_divider);
        }

        @Override
        public String toString() {
            // Appends the current title text in quotes to the default holder description.
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }

    public final class PluginTextViewHolder extends PluginItemViewHolder {

        /**
         * onBindViewHolder sets this to the same status text as the action button.
         */
        TextView statusText;

        public PluginTextViewHolder(@NonNull View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.text_item_status);
        }

    }
}
