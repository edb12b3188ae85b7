/*
 * Forwards clicks and load events from plugin list items to the owning PluginListFragment. Each
 * event is logged. Some events also send a report through ReporterWrap, and most pass the work to
 * the fragment's presenter. The handler reads the fragment's package-private fields directly, so
 * those fields must be set before events arrive; only the handler and the views are null-checked
 * here.
 */
package com.huawei.pluginmarket.ui.activity;

import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

import app.plugin.market.PluginInfo;

final class PluginItemClickHandler implements PluginItemClickListener {
    private static final String LOG_TAG = "PluginListFragment";
    /**
     * The owning fragment, whose handler, adapter, presenter and views are read on every event.
     */
    final PluginListFragment fragment;

    PluginItemClickHandler(PluginListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAddPluginClick(final String pluginId, final String type) {
        Log.debug(LOG_TAG, "onAddPlugin");
        // The status change is queued on the fragment's main-looper handler, while the presenter
        // call below runs at once on the calling thread.
        fragment.updatePluginStatus(pluginId, 2);
        ReporterWrap.atMoreModeDetailDownload(pluginId, 1);
        fragment.presenter.showPluginMode(pluginId, type);
    }

    @Override
    public void onCancelDownloadPlugin(final String pluginId, final String type) {
        Log.debug(LOG_TAG, "onCancelDownloadPlugin");
        fragment.presenter.cancelLoadingPluginFile(pluginId, type);
    }

    @Override
    public void onDownloadPluginClick(@NonNull final PluginInfo plugin) {
        Log.debug(LOG_TAG, "onDownloadPluginClick");
        ReporterWrap.atMoreModeDetailDownload(plugin.getPackageName(), 0);
        fragment.presenter.loadPluginFile(plugin);
    }

    @Override
    public void onDownloadPluginRes(final PluginInfo plugin) {
        fragment.presenter.loadPluginResFile(plugin);
    }

    @Override
    public void onPluginItemClick(@NonNull final PluginInfo plugin,int position) {
        Log.debug(LOG_TAG, "showPluginDetail");
        ReporterWrap.atLookMoreModeDetailContent(plugin.getPackageName());
        fragment.presenter.openPluginDetail(plugin,position);
    }

    @Override
    public void onPluginItemDescriptionLoadCompleted(int count) {
        Log.debug(LOG_TAG, "PluginItemIconLoadCompleted");
        // Nothing is scheduled before the fragment has a handler. Once the content is already
        // visible, later completions return here and do not reset and redraw the list again.
        if (fragment.handler == null) {
            return;
        }
        if (fragment.contentLayout != null && fragment.contentLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // count is used as the delay in milliseconds, so a count of 300 runs the reveal 300 ms
        // later. The runnable resets the adapter's description count, redraws every row, and swaps
        // the progress and empty views for the content.
        fragment.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.adapter.resetDescriptionCount();
                fragment.adapter.notifyDataSetChanged();
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.GONE);
                }
                if (fragment.emptyText != null) {
                    fragment.emptyText.setVisibility(View.GONE);
                }
                if (fragment.contentLayout != null) {
                    fragment.contentLayout.setVisibility(View.VISIBLE);
                }
            }
        }, count);
    }
}
