/*
 * Click handler for a plugin row's action button: it keeps the adapter and the row's plugin and
 * forwards each click to PluginItemAdapter.handleDownloadClick.
 */
package plugin.ui;

import android.view.View;

import app.plugin.market.PluginInfo;

/**
 * DownloadButtonClickListener
 */
public final class DownloadButtonClickListener implements View.OnClickListener {

    public final PluginItemAdapter adapter;
    public final PluginInfo plugin;

    public DownloadButtonClickListener(PluginItemAdapter adapter, PluginInfo plugin) {
        this.adapter = adapter;
        this.plugin = plugin;
    }

    @Override
    public void onClick(View view) {
        PluginItemAdapter.handleDownloadClick(this.adapter, this.plugin);
    }
}
