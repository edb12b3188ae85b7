/*
 * Shows the plugin market list and acts as the view side of a presenter contract. The presenter is
 * injected through setPresenter, and onResume and pull-to-refresh ask it to start retrieving data.
 * Its results come back through the PluginListView methods, several of which do not touch views
 * themselves. Instead they queue messages or runnables on PluginListHandler, which runs on the
 * main looper and applies them to the adapter and the content, progress and empty views through
 * the static helpers. Item clicks reach this fragment through a PluginItemClickHandler built on
 * it. onPause clears the handler queue, and onResume loads the list again.
 */
package com.huawei.pluginmarket.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.huawei.androidlibary.ui.view.MultiSwipeRefreshLayout;
import com.huawei.camera.R;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.databinding.FragmentPluginListBinding;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.ui.contract.PluginListContract;

import app.nordaren.MultiActionClickListener;
import app.plugin.market.PluginInfo;
import com.huawei.pluginmarket.util.NetworkUtil;
import app.callback.DispatchRunnable;
import app.shortcut.AltProductUtil;
import modemapping.ActionRunnable;
import plugin.ui.PluginItemAdapter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// This fragment displays the list of plugins
@SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE")
public class PluginListFragment extends HalfFoldFragment implements PluginListContract.PluginListView, SwipeRefreshLayout.OnRefreshListener {
    public static final int DEFAULT_INT = 0;
    private static final String LOG_TAG = "PluginListFragment";
    /**
     * Created in onCreate on the main looper and holds this fragment only weakly; the null checks
     * before its use cover callbacks that arrive before onCreate.
     */
    PluginListHandler handler;
    PluginListContract.PluginListPresenter presenter;
    PluginItemAdapter adapter;
    TextView emptyText;
    RelativeLayout contentLayout;
    View progressBar;
    private RecyclerView recyclerView;
    /**
     * Read from the "column-count" argument: 1 or less gives a vertical list, and larger values
     * give a grid with that many columns.
     */
    private int columnCount = 1;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Private preferences file holding the "first_access_pluginlist" flag, which reads as true
     * until applyPluginDescription writes false.
     */
    private SharedPreferences preferences = null;
    /**
     * Built when the fragment is constructed, so it already exists when onCreate hands it to the
     * adapter.
     */
    private PluginItemClickListener itemClickListener = new PluginItemClickHandler(this);
    private HwResourceModel resourceModel;
    private Bus bus;

    @Override
    public final void showPluginList(List<PluginInfo> plugins) {
        // The list travels in obj of an UPDATE_PLUGIN_LIST message, so setPluginList replaces the
        // adapter's plugins on the main thread whatever thread the presenter calls from.
        Message msgSetPlugin = Message.obtain(handler, PluginListHandler.UPDATE_PLUGIN_LIST);
        msgSetPlugin.obj = plugins;
        handler.sendMessage(msgSetPlugin);
    }

    @Override
    public final void updatePluginDescription(final String key, final ArrayMap<String, String> pluginDescription) {
        if (handler == null) {
            return;
        }
        handler.post(new DispatchRunnable(2, this, key, pluginDescription));
    }

    @Override
    public final void showErrorToast(String message) {
        if (getActivity() != null) {
            handler.post(new ActionRunnable(11, this, message));
        }
    }

    @Override
    public final void invisableLayout() {
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public final void updatePluginDownloadProgress(String pluginId, int progress) {
        if (handler == null) {
            return;
        }
        // The plugin id goes in obj and the progress in arg2; handleMessage reads the same two
        // fields back, and arg1 is not used.
        Message msg = Message.obtain(handler, PluginListHandler.UPDATE_PLUGIN_DOWNLOAD_PROGRESS);
        msg.obj = pluginId;
        msg.arg2 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public final boolean isActive() {
        return isAdded();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // resourceModel is created in onCreateView and bound to the layout, so refreshing it here
        // lets the bound values follow the new configuration.
        resourceModel.update(getActivity());
    }

    @Override
    public final void updatePluginStatus(String pluginId, int status) {
        if (handler == null) {
            return;
        }
        // Same message shape as the progress update: the id in obj and the status in arg2.
        Message msg = Message.obtain(handler, PluginListHandler.UPDATE_PLUGIN_STATUS);
        msg.obj = pluginId;
        msg.arg2 = status;
        handler.sendMessage(msg);
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new PluginListHandler(this);

        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, which still selects the single-column
            // layout.
            this.columnCount = getArguments().getInt("column-count");
        }
        // The bus is taken from the hosting context only when that context implements
        // BusController; otherwise it stays null.
        if (this.bus == null) {
            Context context = getContext();
            if (context instanceof BusController) {
                this.bus = ((BusController) context).getBus();
            }
        }
        // The adapter starts with an empty list and is created before any view exists, so
        // onCreateView only attaches it and onResume can call enableClick on it.
        adapter = new PluginItemAdapter(getActivity().getApplicationContext(), itemClickListener, new ArrayList<>(DEFAULT_INT));
        preferences = getActivity().getSharedPreferences("noRestoredPreferences", Activity.MODE_PRIVATE);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState) {
        FragmentPluginListBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_plugin_list, container, false, null);
        resourceModel = new HwResourceModel();
        resourceModel.update(getActivity());
        binding.setHwresource(resourceModel);
        View view = (ViewGroup) binding.getRoot();
        initSwipeRefresh(view);
        Context context = view.getContext();
        this.recyclerView = view.findViewById(R.id.recyclerView);
        // For example, a column count of 2 gives a two-column GridLayoutManager, while 0 or 1
        // gives a LinearLayoutManager.
        if (this.columnCount <= 1) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            this.recyclerView.setLayoutManager(new GridLayoutManager(context, this.columnCount));
        }
        // With no item animator, the frequent per-row progress and status updates redraw rows
        // without RecyclerView's default change animation.
        this.recyclerView.setItemAnimator(null);

        this.recyclerView.setAdapter(adapter);
        contentLayout = view.findViewById(R.id.content_layout);
        // The content starts hidden. setPluginList, updatePluginListWithFirstAccess or the click
        // handler's delayed reveal make it visible once data arrives.
        contentLayout.setVisibility(View.INVISIBLE);
        halffoldBack = view.findViewById(R.id.halffold_back);
        halffoldBack.setVisibility(View.INVISIBLE);
        TextView halfFoldBackText = halffoldBack.findViewById(R.id.halffold_back_text);
        FragmentActivity activity = getActivity();
        PluginListActivity pluginListActivity = activity instanceof PluginListActivity ? (PluginListActivity) activity : null;
        // The back label text is chosen by the hosting PluginListActivity's zone check.
        halfFoldBackText.setText(pluginListActivity.isChinaZone() ? R.string.app_new_back : R.string.back);

        View quickImage = halffoldBack.findViewById(R.id.halffold_back_image);
        quickImage.setContentDescription(getActivity().getApplicationContext().getString(R.string.back_button_description));
        quickImage.setOnClickListener(new MultiActionClickListener(this, 3));
        return view;
    }

    private void initSwipeRefresh(View view) {
        this.swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Only these three children count as swipeable targets for the refresh gesture.
        this.swipeRefreshLayout.setSwipeableChildren(new int[] {
                R.id.content_layout, R.id.progress_bar, R.id.empty_text
        });
        this.emptyText = view.findViewById(R.id.empty_text);
        this.progressBar = view.findViewById(R.id.progress_bar);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        // The refresh gesture starts disabled, so swiping in this state does not reach onRefresh.
        this.swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (handler != null) {
            // A null token removes every pending message and runnable. This includes queued list,
            // progress and status updates and the delayed reveal posted by the click handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clicks are re-enabled on every resume, for example when coming back from the detail
        // screen.
        adapter.enableClick();
        Log.debug(LOG_TAG, "PluginListFragment onResume");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // When the split-screen flag is set, the activity is locked to portrait before the list
        // loads.
        if (AltProductUtil.isSplitScreenFlag()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Every resume reloads the list, which also restores what onPause dropped from the queue.
        loadPluginList();
    }

    @Override
    public final void resizeToHalfFold(boolean isHalfFold, int translate) {
        // Posted to the main looper so the layout moves happen on the UI thread whichever thread
        // reports the fold change.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isHalfFold) {
                this.translateHalfFoldPostion(this.contentLayout, this.halffoldBack, this.swipeRefreshLayout, translate);
            } else {
                this.recoverFullScreenPosition(this.contentLayout, this.halffoldBack);
            }
        });
    }

    @Override
    public final void onRefresh() {
        // Pending list, progress and status messages are dropped first so stale updates do not
        // land after the new load. This happens even when the network check below fails.
        handler.removeMessages(PluginListHandler.LOAD_PLUGIN_LIST);
        handler.removeMessages(PluginListHandler.UPDATE_PLUGIN_DOWNLOAD_PROGRESS);
        handler.removeMessages(PluginListHandler.UPDATE_PLUGIN_STATUS);
        if (!NetworkUtil.isNetworkAvaliable(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity(), getActivity().getApplication().getString(R.string.no_net_work),
                    Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.h();
            return;
        }
        loadPluginList();
    }

    private void loadPluginList() {
        Log.debug(LOG_TAG, "loadPluginList");
        // Without a presenter no data is requested.
        if (presenter != null) {
            presenter.startRetrievingData();
        }
    }

    @Override
    public final void setLoading(final boolean active) {
        handler.post(new SwitchRunnable(this, 28));
    }

    @Override
    public final void setPresenter(PluginListContract.PluginListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void showEmptyView(String text) {
        // The message is shown together with the progress bar, and the list itself is hidden.
        emptyText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setText(text);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public final void showProgressBar(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE: View.GONE);
    }

    @Override
    @SuppressFBWarnings("BC_BAD_CAST_TO_CONCRETE_COLLECTION")
    public final void showPluginDetailView(final PluginInfo plugin, int position, boolean isChinaZone) {
        if (plugin == null) {
            return;
        }
        String pluginType = plugin.getType();
        // Only cloud plugins need the network to open details. Without it, a runnable is posted to
        // the UI thread and no detail screen starts.
        if ("cloudPlugin".equals(pluginType)) {
            Context context = getActivity();
            if (context == null) {
                return;
            }
            context = context.getApplicationContext();
            if (!NetworkUtil.isNetworkAvaliable(context)) {
                AppUtil.runOnUiThread(new com.huawei.uikit.hwviewpager.widget.ContextRunnable(context, 1));
                return;
            }
        }
        Intent intent = new Intent();
        Context context = getContext();
        if (context != null) {
            intent.setClass(context, PluginDetailActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("pluginFileId", plugin.getPluginFileId());
        bundle.putString("iconUrl", plugin.getIconUrl());
        bundle.putString("title", plugin.getTitle());
        bundle.putString("price", plugin.getPrice());
        bundle.putString("developer", plugin.getDeveloper());
        // The "status" key carries the plugin's version code, and "downloads" is turned into a
        // string by concatenation.
        bundle.putInt("status", plugin.getVersionCode());
        bundle.putString("pluginFileName", plugin.getPluginFileName());
        bundle.putString("downloads", plugin.getDownloads() + "");
        List<String> pluginPictures = plugin.getPictureIdList();
        // The picture list is added only when it is an ArrayList, the concrete type Bundle takes;
        // any other list type leaves "pictureIdList" out of the extras.
        if (pluginPictures instanceof ArrayList) {
            bundle.putStringArrayList("pictureIdList", (ArrayList<String>) pluginPictures);
        }
        bundle.putString("downloadUrl", plugin.getDownloadPluginFileUrl());
        bundle.putInt("position", position);
        bundle.putString("detail", plugin.getDetail());
        bundle.putString("name", plugin.getPackageName());
        bundle.putLong("size", plugin.getFileSize());
        bundle.putString("key", plugin.getKey());
        bundle.putLong("version", plugin.getVersion());
        bundle.putBoolean("isChinaZone", isChinaZone);
        bundle.putString("versionInfo", plugin.getVersionInfo());
        bundle.putString("pluginType", plugin.getType());
        intent.putExtras(bundle);

        // NO_HISTORY keeps the detail activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no activity handles the intent, the fragment is never paused and resumed, so
            // onResume will not re-enable clicks; this call does it instead.
            adapter.enableClick();
            Log.error(LOG_TAG, CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * The static helpers take the fragment explicitly so PluginListHandler, which holds only a
     * weak reference, can call them from handleMessage.
     */
    public static void stopRefreshing(PluginListFragment fragment) {
        if (fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.h();
        }
    }

    public static void applyPluginDescription(PluginListFragment fragment, String key, ArrayMap pluginDescription) {
        fragment.adapter.updatePluginInfo(key, pluginDescription);
        // Applying any description clears the first-access flag, so later loads through
        // updatePluginListWithFirstAccess show the content at once.
        fragment.preferences.edit().putBoolean("first_access_pluginlist", false).apply();
    }

    static void updateDownloadProgressInAdapter(PluginListFragment fragment, String pluginId, int progress) {
        fragment.adapter.updateDownloadProgress(pluginId, progress);
    }

    static void updateStatusInAdapter(PluginListFragment fragment, String pluginId, int status) {
        fragment.adapter.updateInstallProgress(pluginId, status);
    }

    static void setPluginList(PluginListFragment fragment, List value) {
        // The three state views are switched together, keyed on emptyText having been found in the
        // layout.
        if (fragment.emptyText != null) {
            fragment.emptyText.setVisibility(View.GONE);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.contentLayout.setVisibility(View.VISIBLE);
        }
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.adapter.setPlugins(value);
    }

    static void updatePluginListWithFirstAccess(PluginListFragment fragment, List data) {
        // A missing flag counts as first access. On a fresh install isFirstAccess is true, so the
        // views stay as they are and the adapter loads in first-access mode. After a description
        // has been applied the flag is false and the content is shown right away.
        boolean isFirstAccess = fragment.preferences.getBoolean("first_access_pluginlist", true);
        if (fragment.emptyText != null && !isFirstAccess) {
            fragment.emptyText.setVisibility(View.GONE);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.contentLayout.setVisibility(View.VISIBLE);
        }
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.adapter.loadPlugins(data, isFirstAccess);
    }

    static void setPluginItems(PluginListFragment fragment, List value) {
        if (fragment.emptyText != null) {
            fragment.emptyText.setVisibility(View.GONE);
            fragment.progressBar.setVisibility(View.GONE);
        }
        fragment.recyclerView.setVisibility(View.VISIBLE);
        // Unlike setPluginList, this adds to the adapter's plugins and leaves the content layout's
        // visibility unchanged.
        fragment.adapter.addPlugins(value);
    }

    /**
     * Runs on the main looper and dispatches on msg.what. For list messages obj carries a List;
     * for status and progress it carries the plugin id, with the value in arg2.
     */
    static final class PluginListHandler extends Handler {
        private static final int UPDATE_PLUGIN_LIST = 5;
        private static final int UPDATE_PLUGIN_STATUS = 1;
        private static final int UPDATE_PLUGIN_DOWNLOAD_PROGRESS = 2;
        private static final int LOAD_PLUGIN_LIST = 0;
        private static final int ADD_PLUGINS = 3;
        private static final int REMOVE_PLUGINS = 4;
        private WeakReference<PluginListFragment> fragmentRef;

        PluginListHandler(PluginListFragment fragment){
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PluginListFragment fragment = fragmentRef.get();
            switch (msg.what){
                case LOAD_PLUGIN_LIST: updatePluginListWithFirstAccess(fragment,(List)msg.obj);
                    break;
                // The id is read back with toString, so obj must be non-null for status and
                // progress messages.
                case UPDATE_PLUGIN_STATUS: updateStatusInAdapter(fragment, msg.obj.toString(), msg.arg2);
                    break;
                case UPDATE_PLUGIN_DOWNLOAD_PROGRESS:
                    updateDownloadProgressInAdapter(fragment, msg.obj.toString(), msg.arg2);
                    break;
                case ADD_PLUGINS:
                    setPluginItems(fragment,(List)msg.obj);
                    break;
                case REMOVE_PLUGINS:
                    break;
                case UPDATE_PLUGIN_LIST:
                    setPluginList(fragment,(List)msg.obj);
                    break;
                default:
                    Log.error(LOG_TAG, "invalid message");
            }
        }
    }
}
