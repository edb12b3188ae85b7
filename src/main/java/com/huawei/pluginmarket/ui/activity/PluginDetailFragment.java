/*
 * Shows the detail page for one camera plugin: icon, title, version, size, update time, developer,
 * description, a horizontal strip of pictures and a download button whose text, color and click
 * action follow the plugin's numeric status. onCreate builds the PluginInfo either from
 * PluginMarketManager, when camera plugins are supported, or from the fragment arguments. onResume
 * then asks the presenter to load pictures, drawables and data. The presenter-facing update*
 * methods wrap their values in Messages for PluginDetailHandler, so the matching refresh* methods
 * run on the main looper whichever thread calls them. Half-fold layout changes are posted to the
 * same handler, and a ContentObserver active between onResume and onPause re-lays out the view
 * when navigation status changes.
 */
package com.huawei.pluginmarket.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.camera.R;
import com.huawei.camera.databinding.FragmentPluginDetailBinding;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.pluginmarket.model.cloud.DetailPluginInfo;
import com.huawei.pluginmarket.ui.contract.PluginDetailContract;

import app.plugin.market.PluginInfo;
import com.huawei.pluginmarket.util.PluginMarketConstant;
import app.plugin.util.PluginUtils;
import app.curved.CommonUtil;
import app.shortcut.AltProductUtil;
import app.mode3.PluginMarketManager;
import com.huawei.camera.controller.ListenerBridge;
import plugin.ui.PictureAdapter;
import ui.decor.SpacingItemDecoration;
import intents.BundleReader;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the view side of PluginDetailContract. The presenter is injected through setPresenter,
 * and every presenter call in this class is guarded against it still being null.
 */
@SuppressFBWarnings(value = "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
public class PluginDetailFragment extends HalfFoldFragment implements PluginDetailContract.PluginDetailView {
    /**
     * Argument keys read by onCreate and initPlugin; apart from "name" and "downloads", each one
     * fills one PluginInfo field.
     */
    private static final String ICON_URL_COLUMN = "iconUrl";
    private static final String TITLE_COLUMN = "title";
    private static final String STATUS_COLUMN = "status";
    private static final String PLUGIN_FILE_NAME_COLUMN = "pluginFileName";
    private static final String DETAIL_COLUMN = "detail";
    private static final String PICTURE_ID_LIST_COLUMN = "pictureIdList";
    private static final String DOWNLOAD_URL_COLUMN = "downloadUrl";
    private static final String NAME_COLUMN = "name";
    private static final String SIZE_COLUMN = "size";
    private static final String DEVELOPER_COLUMN = "developer";
    private static final String KEY_COLUMN = "key";
    private static final String VERSION_INFO_COLUMN = "versionInfo";
    private static final String VERSION_COLUMN = "version";
    private static final String DOWNLOAD_COLUMN = "downloads";
    private static final String PLUGIN_FILE_ID_COLUMN = "pluginFileId";
    /**
     * Initial capacity for the builders that compose the size line and the button status text.
     */
    private static final int DEFAULT_STRING_BUILDER_CAPACITY = 16;
    /**
     * Progress values are whole percentages. Dividing by 100 gives the fraction that
     * NumberFormat's percent instance expects, e.g. 42 -> 0.42 -> "42%" in an English locale.
     */
    private static final int PERCENT_NUMBER = 100;
    private static final String STRING_SPACE = " ";
    /**
     * getSizeDescription adds the download count only when the icon URL contains this substring.
     */
    private static final String STRING_HTTP = "http";
    private static final String STRING_INCLINED_BAR = "/";
    /**
     * Shown by setDetailView when the plugin carries no version info text.
     */
    private static final String DEFAULT_VERSION_INFO = "1.0.0";
    private static final String GLIDE_TAG = "GLIDE";
    private static final String TAG = "PluginDetailFragment";
    /**
     * filterPictureIdList keeps picture ids containing this substring for the simplified Chinese
     * locales below, and drops them otherwise.
     */
    private static final String STRING_CN = "CN";
    /**
     * Matched as substrings of Locale.getDefault().toString(), so a value such as "zh_CN_#Hans"
     * also counts.
     */
    private static final String STRING_ZH_CN = "zh_CN";
    private static final String STRING_ZH_SG = "zh_SG";

    /**
     * Set in onCreate to the host activity. onCreateView and onResume stop early while it is null.
     */
    private Context context;
    private View contentView;
    private Button downloadButton;
    private ImageView imageIcon;
    private ImageView cancelDownloadImageView;
    private LinearLayout cancelDownloadContainer;
    private RecyclerView recyclerView;
    private PictureAdapter adapter;
    private RelativeLayout progressBarLayout;
    private RelativeLayout detailView;
    /**
     * Replaced by onCreate, reloadPluginInfo and updateDetail. Its version code doubles as the
     * download status that drives the button text, color and click behaviour.
     */
    private PluginInfo pluginInfo;
    /**
     * Locale-filtered picture ids, handed to the presenter in every onResume.
     */
    private List<String> pluginPictureIdList;
    private PluginDetailContract.PluginDetailPresenter pluginDetailPresenter;
    /**
     * Created in onCreate. The update* methods return early while it is null, so presenter calls
     * made before onCreate are dropped.
     */
    private PluginDetailHandler handler;
    private HwResourceModel hwResourceModel;

    /**
     * Acts only while the status is 5, and identifies the download to cancel by the plugin's
     * download URL.
     */
    private final View.OnClickListener cancelDownloadClickListener = view -> {
        Log.debug(TAG, "current status is {}", this.pluginInfo.getVersionCode());
        if (this.pluginInfo.getVersionCode() == 5) {
            this.pluginDetailPresenter.cancelLoadingPluginFile(this.pluginInfo.getDownloadPluginFileUrl());
        }
    };
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only fires
     * while the fragment is resumed.
     */
    private ContentObserver navStatusObserver = null;

    /**
     * Runs the refresh* methods for the update* methods. It holds the fragment through a
     * WeakReference, so queued messages do not keep the fragment reachable.
     */
    private static final class PluginDetailHandler extends Handler {
        private WeakReference<PluginDetailFragment> fragmentRef;

        PluginDetailHandler(PluginDetailFragment fragment) {
            // Bound to the main looper, so every message and posted runnable touches views on the
            // UI thread.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message msg) {
            PluginDetailFragment fragment = this.fragmentRef.get();
            // The what codes match the update* senders: 0 carries picture URLs, 1 a status text in
            // obj with its code in arg1, 2 a progress percentage in arg1, and 3 the picture
            // drawable list.
            switch (msg.what) {
                case 0:
                    fragment.refreshPluginPictureUrlList((List<String>) msg.obj);
                    break;
                case 1:
                    fragment.refreshPluginStatus(msg.obj.toString(), msg.arg1);
                    break;
                case 2:
                    fragment.refreshPluginDownloadProgress(msg.arg1);
                    break;
                case 3:
                    fragment.refreshPluginPictureDrawableList((List<String>) msg.obj);
                    break;
                default:
                    Log.error(TAG, "invalid message");
                    break;
            }
        }
    }

    /**
     * With status 6, the status is switched to 2, the presenter is asked to show the mode and the
     * report uses location 1. With status 0, 3 or 10, the plugin file starts loading and the
     * report uses location 0. Any other status is only logged.
     */
    private final View.OnClickListener downloadClickListener = view -> {
        VibrateUtil.doClick();
        int location = 0;
        int status = this.pluginInfo.getVersionCode();
        if (status == 6) {
            // This goes through the handler. Because this listener already runs on the main
            // thread, the button text and stored status change only after showPluginMode has been
            // called.
            updatePluginStatus(this.context.getString(R.string.mode_downloading), 2);
            this.pluginDetailPresenter.showPluginMode(this.pluginInfo.getPackageName(),
                    this.pluginInfo.getDownloadPluginFileUrl());
            location = 1;
            ReporterWrap.atMoreModeDetailContentDownload(this.pluginInfo.getPackageName(), location);
        } else if (status == 0 || status == 3 || status == 10) {
            this.pluginDetailPresenter.loadPluginFile(this.pluginInfo);
            ReporterWrap.atMoreModeDetailContentDownload(this.pluginInfo.getPackageName(), location);
        } else {
            Log.debug(TAG, "plugin status is " + this.pluginInfo.getVersionCode());
        }
    };

    /**
     * Shared by every icon load; it only logs failures. Returning false from both callbacks lets
     * Glide go on to deliver the result or failure to the target.
     */
    private static RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                boolean isFirstResource) {
            Log.debug(GLIDE_TAG, String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model, target,
                    isFirstResource), e);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model,
                Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new PluginDetailHandler(this);
        // A default info is set first, so pluginInfo is not null even when setup stops below.
        this.pluginInfo = PluginUtils.newDefaultInfo();
        // With no arguments and an attached activity, the activity is finished and the rest of
        // setup is skipped. If there is no activity, setup continues.
        if (this.getArguments() == null) {
            Activity activity = this.getActivity();
            if (activity != null) {
                SecurityUtil.safeFinishActivity(activity);
                return;
            }
        }
        this.pluginPictureIdList = new ArrayList<>(10);
        BundleReader bundleReader = new BundleReader(this.getArguments());
        String pluginName = bundleReader.getString(NAME_COLUMN);
        // Plugin data comes either from the plugin manager, looked up by the "name" argument, or
        // from the individual argument values through initPlugin.
        if (AppUtil.isCameraPluginSupport()) {
            PluginMarketManager pluginManager = PluginMarketManager.getInstance(this.getActivity().getApplicationContext());
            this.pluginInfo = pluginManager.getPluginInfo(pluginName);
            // Only non-cloud plugins get their picture ids filtered and their download count taken
            // from the arguments. Cloud plugins keep the manager's values and an empty picture
            // list.
            if (!("cloudPlugin".equals(this.pluginInfo.getType()))) {
                List<String> pictureIdList = this.pluginInfo.getPictureIdList();
                Log.debug(TAG, "picture list is {}", pictureIdList);
                if (pictureIdList != null && pictureIdList.size() > 0) {
                    this.pluginPictureIdList = filterPictureIdList(pictureIdList);
                }
                Log.debug(TAG, "pluginPictureIdList is {}", this.pluginPictureIdList);
                try {
                    // A missing or non-numeric "downloads" argument makes parseInt throw
                    // NumberFormatException. It is logged, and the download count stays as the
                    // manager returned it.
                    this.pluginInfo.setDownloads(Integer.parseInt(bundleReader.getString(DOWNLOAD_COLUMN)));
                } catch (NumberFormatException e) {
                    Log.error(TAG, "parse int error with " + e.getMessage());
                }
            }
        } else {
            initPlugin(bundleReader);
        }
        // Starts empty. refreshPluginPictureUrlList and refreshPluginPictureDrawableList fill it
        // once the presenter delivers data.
        this.adapter = new PictureAdapter(this.getActivity().getApplicationContext(),
                new ArrayList<>(0), new ArrayList<>(0));
        this.context = this.getActivity();
        // The observer is dispatched through the handler and then posts the relayout to the same
        // handler again, so updateLayoutInHalfFold runs on the main thread after the current
        // message.
        this.navStatusObserver = new ContentObserver(this.handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                PluginDetailFragment.this.handler.post(() -> updateLayoutInHalfFold());
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Without a context no view is built, and the fragment shows nothing.
        if (this.context == null) {
            Log.error(TAG, "context is null in onCreateView");
            return null;
        }
        FragmentPluginDetailBinding fragmentPluginDetailBinding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_plugin_detail, container, false, null);
        this.hwResourceModel = new HwResourceModel();
        // The resource model is filled from the current activity before binding, so the inflated
        // layout reads its values; onConfigurationChanged refreshes it later.
        this.hwResourceModel.update(getActivity());
        fragmentPluginDetailBinding.setHwresource(hwResourceModel);
        this.contentView = fragmentPluginDetailBinding.getRoot();
        // initView needs contentView and pluginInfo in place, and it assigns downloadButton and
        // recyclerView, which are used just below.
        this.initView();
        // Sets the initial button state from the status. Status 5 shows a percentage and the
        // cancel control, 7 disables the button in the disabled color, 10 uses the upgrade color,
        // and any other status keeps the status text in white.
        String statusText = PluginMarketConstant.getShowContent(pluginInfo.getVersionCode(), this.context);
        int textColor = Color.WHITE;
        if (pluginInfo.getVersionCode() == 5) {
            // sortOrder is read here as a percentage out of 100, e.g. 35 -> 0.35 -> "35%".
            double percent = pluginInfo.getSortOrder() * 1.0 / PERCENT_NUMBER;
            statusText = NumberFormat.getPercentInstance().format(percent);
            showDownloadProgressView();
        } else if (pluginInfo.getVersionCode() == 7) {
            downloadButton.setEnabled(false);
            textColor = this.getContext().getColor(R.color.camera_button_disable);
        } else if (pluginInfo.getVersionCode() == 10) {
            textColor = this.getContext().getColor(R.color.upgrade_button_color);
        } else {
            Log.debug(TAG, "nothing to do with " + pluginInfo.getVersionCode());
        }
        downloadButton.setText(statusText);
        downloadButton.setTextColor(textColor);
        downloadButton.setOnClickListener(downloadClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        // Pictures scroll sideways, with spacing taken from a dimension resource.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(context.getResources().getDimensionPixelSize(
                        R.dimen.plugin_detail_item_padding)));
        recyclerView.setAdapter(this.adapter);

        // Must run after contentView is assigned, because it looks up the half-fold back bar
        // inside it.
        initHalfFoldBack();
        return this.contentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updates the model's values on configuration changes so the data-bound layout follows
        // them.
        this.hwResourceModel.update(getActivity());
    }

    /**
     * Each call builds a fresh target that sets the icon only when Glide delivers a non-null
     * drawable.
     */
    private SimpleTarget<Drawable> getSimpleTarget() {
        return new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                if (drawable != null) {
                    imageIcon.setImageDrawable(drawable);
                }
            }
        };
    }

    private RequestOptions getRequestOptions() {
        // Icons are centre-cropped, shown without a fade and never written to Glide's disk cache.
        return new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate();
    }

    /**
     * Built from two string resources joined by a space; the plugin's own developer field is not
     * read here. The result is empty only when pluginInfo is null.
     */
    private String getPluginDeveloperDescription() {
        String developer = "";
        if (this.pluginInfo != null) {
            developer = this.context.getString(R.string.product_developer)
                    + STRING_SPACE
                    + this.context.getString(R.string.cda_title);
        }
        return developer;
    }

    private void initView() {
        this.progressBarLayout = (RelativeLayout) this.contentView.findViewById(
                R.id.progress_layout_id);
        this.detailView = (RelativeLayout) this.contentView.findViewById(R.id.detail_layout_id);
        this.imageIcon = (ImageView) this.contentView.findViewById(R.id.plugin_icon_image_id);
        TextView titleText = (TextView) this.contentView.findViewById(R.id.detail_title_id);
        titleText.setText(pluginInfo.getDescription(this.context));
        TextView productDetail = (TextView) this.contentView.findViewById(R.id.details_id);
        if (this.context != null) {
            productDetail.setText(this.context.getString(R.string.detail_txt));
        }
        this.setDetailView(this.contentView);
        this.cancelDownloadImageView = (ImageView) this.contentView.findViewById(
                R.id.cancel_plugin_download_id);
        this.cancelDownloadContainer = (LinearLayout) this.contentView.findViewById(
                R.id.cancel_plugin_download_layout_id);
        this.cancelDownloadImageView.setOnClickListener(this.cancelDownloadClickListener);
        this.downloadButton = (Button) this.contentView.findViewById(R.id.download_button_id);
        this.recyclerView = (RecyclerView) this.contentView.findViewById(R.id.recycler_view_id);
        StringBuilder sizeDescription = new StringBuilder();
        // With an icon URL, the size line may include the download count and the icon loads from
        // that URL. Without one, only the formatted size is shown, and the icon arrives later
        // through refreshViewOnUiThread.
        if (!TextUtils.isEmpty(pluginInfo.getIconUrl())) {
            sizeDescription = getSizeDescription();
            Glide.with(this.getActivity().getApplicationContext())
                    .load(pluginInfo.getIconUrl())
                    .listener(requestListener)
                    .apply(getRequestOptions())
                    .into(getSimpleTarget());
        } else {
            String fileSize = CommonUtil.formatSize(this.context, pluginInfo.getFileSize());
            sizeDescription.append(fileSize);
        }
        TextView textView = (TextView) this.contentView.findViewById(R.id.product_size_id);
        textView.setText(sizeDescription);
    }

    /**
     * Builds the size line, e.g. size "<formatted size>" with an http icon URL and 1234 downloads
     * gives "<formatted size>/1,234 " plus the plural text chosen for 1234, with number grouping
     * that depends on the locale.
     */
    private StringBuilder getSizeDescription() {
        StringBuilder sizeDescription = new StringBuilder(DEFAULT_STRING_BUILDER_CAPACITY);
        int downloadTime = pluginInfo.getDownloads();
        long fileSize = pluginInfo.getFileSize();
        String fileSizeStr = CommonUtil.formatSize(this.context, fileSize);
        sizeDescription.append(fileSizeStr);
        String iconUrl = pluginInfo.getIconUrl();
        // Relies on the caller having checked that the icon URL is not empty.
        if (iconUrl.contains(STRING_HTTP)) {
            sizeDescription.append(STRING_INCLINED_BAR);
            String downloadTimeStr = NumberFormat.getInstance().format(downloadTime);
            sizeDescription.append(downloadTimeStr);
            sizeDescription.append(STRING_SPACE);
            sizeDescription.append(
                    this.context.getResources().getQuantityString(R.plurals.foldable_download_time,
                            downloadTime));
        }
        return sizeDescription;
    }

    private void refreshView() {
        // Lets reloadPluginInfo be called from any thread, since the refresh touches views.
        AppUtil.runOnUiThread(() -> refreshViewOnUiThread());
    }

    @Override
    public void resizeToHalfFold(final boolean isHalfFold, final int screenOrientation) {
        // Posted to the main-looper handler. A half fold moves the detail view and back bar for
        // the given orientation; otherwise both return to full-screen placement.
        this.handler.post(() -> {
            if (isHalfFold) {
                translateHalfFoldPostion(detailView, halffoldBack, contentView,
                        screenOrientation);
            } else {
                recoverFullScreenPosition(detailView, halffoldBack);
            }
        });
    }

    /**
     * Re-reads the plugin from the manager by the current package name, replacing pluginInfo, then
     * refreshes the view on the UI thread. It returns without changes when the fragment has no
     * activity.
     */
    public void reloadPluginInfo(DetailPluginInfo detailPluginInfo) {
        Activity activity = this.getActivity();
        if (activity == null) {
            Log.error(TAG, "activity is null");
            return;
        }
        Context context = activity.getApplicationContext();
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        PluginMarketManager pluginManager = PluginMarketManager.getInstance(context);
        this.pluginInfo = pluginManager.getPluginInfo(this.pluginInfo.getPackageName());
        this.refreshView();
    }

    /**
     * Re-fills the detail fields, loads the icon from the drawable stored in pluginInfo, asks the
     * presenter for the picture drawables and then swaps the progress layout for the detail view.
     * This ends the loading state that handleWithoutIconUrl starts.
     */
    public void refreshViewOnUiThread() {
        Log.debug(TAG, "refresh View");
        PluginDetailFragment.this.setDetailView(PluginDetailFragment.this.contentView);
        Activity activity = this.getActivity();
        if (activity == null) {
            Log.error(TAG, "activity is null");
            return;
        }
        Context context = activity.getApplicationContext();
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        Glide.with(context)
                .load(pluginInfo.getIconDrawable())
                .listener(requestListener)
                .apply(getRequestOptions())
                .into(getSimpleTarget());
        if (pluginDetailPresenter != null) {
            pluginDetailPresenter.loadPluginDrawableList();
        }
        this.progressBarLayout.setVisibility(View.GONE);
        this.detailView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills version, file size, update time, developer and description from pluginInfo. The
     * download record row is hidden under brand customization and shown otherwise.
     */
    private void setDetailView(View view) {
        if (view == null) {
            Log.error(TAG, "content view is null");
            return;
        }
        TextView versionCode = view.findViewById(R.id.latest_version_id);
        String versionCodeValue;
        if (TextUtils.isEmpty(pluginInfo.getVersionInfo())) {
            versionCodeValue = DEFAULT_VERSION_INFO;
        } else {
            versionCodeValue = pluginInfo.getVersionInfo();
        }
        versionCode.setText(versionCodeValue);
        TextView fileSize = (TextView) view.findViewById(R.id.file_size_id);
        long fileSizeValue = pluginInfo.getFileSize();
        fileSize.setText(CommonUtil.formatSize(this.context, fileSizeValue));
        TextView updateTime = view.findViewById(R.id.update_time_id);
        Log.debug(TAG, "pluginInfo getVersion = " + pluginInfo.getVersion());
        Log.debug(TAG, "set updata time = " + getPluginUpdateTime(pluginInfo.getVersion()));
        updateTime.setText(getPluginUpdateTime(pluginInfo.getVersion()));
        RelativeLayout downloadRecordLayout = view.findViewById(
                R.id.download_plugin_record_layout_id);
        downloadRecordLayout.setVisibility(CustomConfigurationUtilHelper.isBrandCust()
                ? View.GONE : View.VISIBLE);
        TextView productDeveloper = view.findViewById(R.id.product_developer_id);
        productDeveloper.setText(getPluginDeveloperDescription());
        TextView productDetail = view.findViewById(R.id.product_detail_id);
        productDetail.setText(pluginInfo.getDetail());
    }

    /**
     * An installTime of 1 is replaced by the current time. Any other value is formatted as a
     * numeric date with year, e.g. 0 becomes the date at the epoch in the device time zone.
     */
    public String getPluginUpdateTime(long installTime) {
        long currentTimeMillis;
        if (installTime == 1) {
            currentTimeMillis = System.currentTimeMillis();
        } else {
            currentTimeMillis = installTime;
        }
        int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
        String updateTime = DateUtils.formatDateTime(getContext(), currentTimeMillis, flag);
        return updateTime;
    }

    /**
     * Runs only on a folded device. The top margin is the half-fold height plus its top padding,
     * and the split point is half the screen height. The orientation stays -1 unless the host is a
     * PluginDetailActivity.
     */
    final void updateLayoutInHalfFold() {
        if (!AltProductUtil.isAltaFolded()) {
            return;
        }
        int googlePlayTopMargin = AppUtil.getDimensionPixelSize(R.dimen.cur_half_fold_height)
                + AppUtil.getDimensionPixelSize(R.dimen.cur_half_fold_top_padding);
        int screenSplitHeight = AppUtil.getDeviceScreenSize(getContext()).getHeight() / 2;
        int screenOrientationSwitch = -1;
        if (this.context instanceof PluginDetailActivity) {
            screenOrientationSwitch = ((PluginDetailActivity) this.context).getScreenOrientation();
        }
        updateMainViewLayoutParam(this.detailView, googlePlayTopMargin, screenSplitHeight,
                screenOrientationSwitch);
    }

    /**
     * Case-sensitive substring match on each id, e.g. ["a_CN.png", "a_EN.png"] gives ["a_CN.png"]
     * under zh_CN and ["a_EN.png"] under en_US. The input order is kept.
     */
    private List<String> filterPictureIdList(List<String> pictures) {
        List<String> filterPictureList = new ArrayList<>(10);
        if (isSimplifiedChinese()) {
            for (String picture : pictures) {
                if (picture.contains(STRING_CN)) {
                    filterPictureList.add(picture);
                }
            }
        } else {
            for (String picture : pictures) {
                if (!picture.contains(STRING_CN)) {
                    filterPictureList.add(picture);
                }
            }
        }
        return filterPictureList;
    }

    /**
     * Returns true when the default locale string contains "zh_CN" or "zh_SG", e.g. "zh_SG" is
     * true while "zh_TW" and "en_US" are false.
     */
    private boolean isSimplifiedChinese() {
        String language = Locale.getDefault().toString();
        Log.debug(TAG, "language is {}", language);
        return !(TextUtils.isEmpty(language) || !language.contains(STRING_ZH_CN))
                || !(TextUtils.isEmpty(language) || !language.contains(STRING_ZH_SG));
    }

    /**
     * Copies argument values into pluginInfo. String fields are overwritten only when present,
     * while status (default 0), size and version are always set.
     */
    private void initPlugin(@NonNull BundleReader bundle) {
        String icon = bundle.getString(ICON_URL_COLUMN);
        if (icon != null) {
            this.pluginInfo.setIconUrl(icon);
            Log.debug(TAG, "pluginInfo.iconUrl is = {}", pluginInfo.getIconUrl());
        }
        String title = bundle.getString(TITLE_COLUMN);
        if (title != null) {
            this.pluginInfo.setTitle(title);
        }
        int status = bundle.getInt(STATUS_COLUMN, 0);
        this.pluginInfo.setVersionCode(status);
        String pluginFileName = bundle.getString(PLUGIN_FILE_NAME_COLUMN);
        if (pluginFileName != null) {
            this.pluginInfo.setPluginFileName(pluginFileName);
        }
        String detail = bundle.getString(DETAIL_COLUMN);
        if (detail != null) {
            this.pluginInfo.setDetail(detail);
        }
        // Resets the list, so only pictures from these arguments are shown.
        this.pluginPictureIdList = new ArrayList<>(10);
        List<String> pictures = bundle.getStringList(PICTURE_ID_LIST_COLUMN);
        if (pictures != null && pictures.size() > 0) {
            this.pluginPictureIdList = filterPictureIdList(pictures);
        }
        String downloadUrl = bundle.getString(DOWNLOAD_URL_COLUMN);
        if (downloadUrl != null) {
            this.pluginInfo.setDownloadPluginFileUrl(downloadUrl);
        }
        String pluginName = bundle.getString(NAME_COLUMN);
        if (pluginName != null) {
            this.pluginInfo.setPackageName(pluginName);
        }
        long size = bundle.getLong(SIZE_COLUMN);
        this.pluginInfo.setFileSize(size);
        String developer = bundle.getString(DEVELOPER_COLUMN);
        if (developer != null) {
            this.pluginInfo.setDeveloper(developer);
        }
        String key = bundle.getString(KEY_COLUMN);
        if (key != null) {
            this.pluginInfo.setKey(key);
        }
        String versionInfo = bundle.getString(VERSION_INFO_COLUMN);
        if (versionInfo != null) {
            this.pluginInfo.setVersionInfo(versionInfo);
        }
        long version = bundle.getLong(VERSION_COLUMN);
        this.pluginInfo.setVersion(version);
        String pluginFileId = bundle.getString(PLUGIN_FILE_ID_COLUMN);
        if (pluginFileId != null) {
            this.pluginInfo.setPluginFileId(pluginFileId);
        }
    }

    /**
     * Drops queued picture-URL, progress and status messages so they do not update the view while
     * paused. Drawable messages and posted runnables stay queued.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.handler.removeMessages(0);
        this.handler.removeMessages(2);
        this.handler.removeMessages(1);
        // Unregisters the observer that onResume registered.
        AppUtil.onNavStatusChangedObserver(this.context, this.navStatusObserver, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.context == null) {
            Log.error(TAG, "context is null in onResume");
            return;
        }
        Log.debug(TAG, "onResume");
        // Lock portrait orientation when split screen happen
        if (AltProductUtil.isSplitScreenFlag()) {
            Activity activity = this.getActivity();
            if (null != activity) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The presenter calls run in this order: picture list, drawables, detail listener for the
        // package, then data retrieval.
        if (this.pluginDetailPresenter != null) {
            this.pluginDetailPresenter.loadPluginPictureList(this.pluginPictureIdList);
        }
        if (this.pluginDetailPresenter != null) {
            this.pluginDetailPresenter.loadPluginDrawableList();
        }
        if (this.pluginDetailPresenter != null) {
            this.pluginDetailPresenter.createDetailListener(this.pluginInfo.getPackageName());
        }
        // Cloud plugins skip startRetrievingData.
        if (this.pluginDetailPresenter != null && !"cloudPlugin".equals(
                this.pluginInfo.getType())) {
            this.pluginDetailPresenter.startRetrievingData();
        }
        // Runs on the main thread because it changes view visibility.
        HandlerThreadUtil.runOnMainThread(this::handleWithoutIconUrl);
        AppUtil.onNavStatusChangedObserver(this.context, this.navStatusObserver, true);
    }

    /**
     * Only acts when there is no icon URL. It shows the progress layout, hides the details, copies
     * the icon drawable from the manager's copy of the plugin and requests detail info. The
     * details stay invisible until refreshViewOnUiThread shows them again.
     */
    private void handleWithoutIconUrl() {
        if (TextUtils.isEmpty(pluginInfo.getIconUrl())) {
            progressBarLayout.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.INVISIBLE);
            PluginMarketManager pluginManager = PluginMarketManager.getInstance(context
                    .getApplicationContext());
            PluginInfo info = pluginManager.getPluginInfo(pluginInfo.getPackageName());
            pluginInfo.setIconDrawable(info.getIconDrawable());
            PluginMarketManager.requestDetailInfo(new ListenerBridge(this),
                    pluginInfo.getPackageName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every queued message and runnable, so none touches the fragment after
        // destruction.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void invisableLayout() {
        // Hides the detail layout with GONE, so it takes no space.
        this.detailView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorToast(String text) {
        if (this.context != null) {
            // Posted to the main-looper handler, so callers on any thread can show the toast.
            this.handler.post(() -> Toast.makeText(this.context.getApplicationContext(), text,
                    Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public boolean isActive() {
        // The presenter sees the view as active only while the fragment is added to an activity.
        return isAdded();
    }

    @Override
    public void setPresenter(PluginDetailContract.PluginDetailPresenter presenter) {
        this.pluginDetailPresenter = presenter;
    }

    @Override
    public void updateDetail(PluginInfo info) {
        // The info is stored even before the view exists; the text views update only once
        // contentView is built.
        this.pluginInfo = info;
        if (this.contentView != null) {
            TextView titleText = this.contentView.findViewById(R.id.detail_title_id);
            titleText.setText(this.pluginInfo.getDescription(this.context));
            this.setDetailView(this.contentView);
        }
    }

    @Override
    public void updatePluginStatus(String statusDescription, int statusCode) {
        if (this.handler == null) {
            return;
        }
        // Queued as what 1, so refreshPluginStatus applies the change on the main thread.
        Message message = Message.obtain(this.handler, 1);
        message.arg1 = statusCode;
        message.obj = statusDescription;
        this.handler.sendMessage(message);
    }

    private void refreshPluginStatus(String statusDescription, int statusCode) {
        Log.debug(TAG, "refresh plugin status");
        // The stored status changes first, so later clicks and progress messages see the new code.
        this.pluginInfo.setVersionCode(statusCode);
        StringBuilder statusDescStr = new StringBuilder(DEFAULT_STRING_BUILDER_CAPACITY);
        statusDescStr.append(statusDescription);
        int color = Color.WHITE;
        // Status 0 appends the formatted size, e.g. "Download" becomes "Download <size>". Status 7
        // disables the button, and 10 uses the upgrade color. Other codes keep the text as given,
        // in white.
        switch (statusCode) {
            case 0:
                statusDescStr.append(STRING_SPACE);
                long fileSize = this.pluginInfo.getFileSize();
                String fileSizeStr = CommonUtil.formatSize(this.context, fileSize);
                statusDescStr.append(fileSizeStr);
                break;
            case 7:
                this.downloadButton.setEnabled(false);
                color = this.getContext().getColor(R.color.camera_button_disable);
                break;
            case 10:
                this.downloadButton.setTextColor(Color.RED);
                color = this.getContext().getColor(R.color.upgrade_button_color);
                break;
            default:
                Log.error(TAG, "arg is " + statusCode);
                break;
        }
        // Text and color are always set last; this final color overrides any color set inside the
        // switch.
        this.downloadButton.setText(statusDescStr);
        this.downloadButton.setTextColor(color);
    }

    @Override
    public void updatePluginPictureUrlList(List<String> pictureUrlList) {
        if (this.handler == null) {
            return;
        }
        Message message = Message.obtain(this.handler, 0);
        message.obj = pictureUrlList;
        this.handler.sendMessage(message);
    }

    private void refreshPluginPictureUrlList(List<String> pictureUrlList) {
        // Replaces the adapter's URL data with the list the presenter delivered.
        this.adapter.setData(pictureUrlList);
    }

    @Override
    public void updatePluginPictureDrawableList() {
        if (this.handler == null) {
            return;
        }
        Message message = Message.obtain(this.handler, 3);
        // Sends the drawable list held by pluginInfo at call time, as what 3.
        message.obj = this.pluginInfo.getDetailDrawables();
        this.handler.sendMessage(message);
    }

    private void refreshPluginPictureDrawableList(List<String> drawableList) {
        this.adapter.setPictures(drawableList);
    }

    @Override
    public void updatePluginDownloadProgress(int progressValue) {
        if (this.handler == null) {
            return;
        }
        Message message = Message.obtain(this.handler, 2);
        message.arg1 = progressValue;
        this.handler.sendMessage(message);
    }

    /**
     * Progress is shown only while the status is 5, e.g. 73 -> "73%". Other statuses ignore it.
     */
    private void refreshPluginDownloadProgress(int progressValue) {
        Log.debug(TAG, "refresh plugin download progress");
        if (this.pluginInfo.getVersionCode() != 5) {
            return;
        }
        downloadButton.setText(NumberFormat.getPercentInstance().format(progressValue * 1.0 / PERCENT_NUMBER));
    }

    @Override
    public void showDownloadProgressView() {
        if (this.handler == null) {
            return;
        }
        // Posted, and checked for null, because the container exists only after onCreateView.
        this.handler.post(() -> {
            if (PluginDetailFragment.this.cancelDownloadContainer != null) {
                PluginDetailFragment.this.cancelDownloadContainer.setVisibility(
                        View.VISIBLE);
            }
        });
    }

    @Override
    public void hideDownloadProgressView() {
        if (this.handler == null) {
            return;
        }
        // Same posting and null check as showDownloadProgressView, hiding the cancel control.
        this.handler.post(() -> {
            if (PluginDetailFragment.this.cancelDownloadContainer != null) {
                PluginDetailFragment.this.cancelDownloadContainer.setVisibility(
                        View.GONE);
            }
        });
    }

    private void initHalfFoldBack() {
        // halffoldBack comes from the superclass. It starts invisible, and the half-fold
        // positioning in resizeToHalfFold moves it into place.
        this.halffoldBack = this.contentView.findViewById(R.id.download_half_fold_back);
        this.halffoldBack.setVisibility(View.INVISIBLE);
        final TextView halffoldtext = this.halffoldBack.findViewById(R.id.halffold_back_title);
        halffoldtext.setText(R.string.cur_download);
        final View halffoldBackBg = this.halffoldBack
                .findViewById(R.id.halffold_back_listview_icon);
        halffoldBackBg.setContentDescription(getActivity().getApplicationContext().getString(
                R.string.shutter_back));
        // Tapping the back icon finishes the host activity.
        halffoldBackBg.setOnClickListener(view -> onHalfFoldBackClick(view));
    }

    public void onHalfFoldBackClick(View view) {
        // requireActivity throws IllegalStateException if the fragment is no longer attached.
        Activity activity = requireActivity();
        activity.finish();
    }

    /**
     * Static form of reloadPluginInfo, called by the dispatch runnables.
     */
    public static void reloadPluginInfo(PluginDetailFragment target, DetailPluginInfo detailPluginInfo) {
        target.reloadPluginInfo(detailPluginInfo);
    }
}
