/*
 * Presents the recorded clips of a story for review: a time axis of clip thumbnails and durations,
 * a video view that plays the selected clip, and remake and confirm buttons whose outcome reaches
 * an OnResultListener. The owner calls initTimeAxis first, since most methods read timeAxis, then
 * setTopButtonLayout, setPreviewSize and updateClip for each recorded clip before selectClip can
 * play one. clipPaths is the shared record of which clip indexes have a file: updateClip,
 * refreshFrom and restartClip edit it, and selectClip reads it. The public static methods take the
 * page as a parameter and act on its views and listener, while view work is often posted to the
 * main thread through HandlerThreadUtil.
 */
package com.huawei.camera2.shared.story.ui;

import com.huawei.camera.R;
import app.nordaren.CompletionListener;
import app.nordaren.DeferredClickCall;
import app.nordaren.DeferredUiCallback;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.story.ClipItem;
import mivovia.material.ActionRunnable;
import norrato.SwitchClickListener;
import app.blackscreen.ClickDispatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.api.external.controller.DialogClickListener;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.TextureVideoView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import unnamed.PathJoiner;

/**
 * Presenter of video clips review.
 */
public final class ClipsReviewPage implements OnUiTypeChangedCallback {
    public static final int INDEX_NONE = 0;
    /**
     * Margins in pixels, converted from dp once when the class loads; the 18dp value is subtracted
     * from the tab bar top to place the top buttons.
     */
    private static final int MARGIN_LARGE = AppUtil.dpToPixel(32);
    private static final int MARGIN_SMALL = AppUtil.dpToPixel(12);
    private static final int MARGIN_MEDIUM = AppUtil.dpToPixel(18);
    private static final int MARGIN_SIZE_18 = AppUtil.dpToPixel(18);

    private final TextureVideoView videoView;
    private final View coverView;
    private final View playButton;
    private final FrameLayout rootLayout;

    /**
     * Maps a clip index to its recorded file; an index is present only while the last updateClip
     * call for it received both a path and a thumbnail.
     */
    HashMap<Integer, ClipSource> clipPaths = new HashMap<>();
    private FunctionalImageView remakeButton;
    private FunctionalImageView confirmButton;
    private ClipsTimeAxis timeAxis;
    OnResultListener resultListener;
    private AlertDialog remakeDialog;
    /**
     * Set by setPreviewSize and zero before that; selectClip sizes the video view from
     * previewWidth, and applyAltFoldTransform changes nothing in full screen while it is zero.
     */
    private int previewWidth;
    private int previewHeight;
    private ClipTopBtnLayout topBtnLayout;
    private boolean isModified = false;

    /**
     * ClipsReviewPage.
     *
     * @param context context
     * @param storyId storyId
     */
    public ClipsReviewPage(Context context, String storyId) {
        // Init the layout.
        this.rootLayout = (FrameLayout) View.inflate(context, R.layout.story_clips_review_page, null);
        this.videoView = this.rootLayout.findViewById(R.id.revision_video_view);
        this.coverView = this.rootLayout.findViewById(R.id.revision_cover_view);
        this.remakeButton = this.rootLayout.findViewById(R.id.clips_remake_video);
        this.remakeButton.setContentDescription(AppUtil.getString(R.string.story_clips_remake_video));
        SuitableAgingUtil.showLargeAtLongPress(
                new SuitableAgingInfo(context, this.remakeButton, this.remakeButton.getDrawable(), null, null));

        this.confirmButton = this.rootLayout.findViewById(R.id.clips_confirm_video);
        this.confirmButton.setContentDescription(AppUtil.getString(R.string.gallery_edit_save_text));
        SuitableAgingUtil.showLargeAtLongPress(
                new SuitableAgingInfo(context, this.confirmButton, this.confirmButton.getDrawable(), null, null));

        this.playButton = this.rootLayout.findViewById(R.id.clips_play_video);

        // Set listeners.
        this.videoView.setOnCompletionListener(new CompletionListener(this));
        this.remakeButton.setOnClickListener(new DialogClickListener(this, storyId, context, 1));
        this.confirmButton.setOnClickListener(new ClickDispatcher(this, 1));
    }

    /**
     * Reports the remake request and shows the remake confirmation dialog if it is not showing yet.
     *
     * @param page ClipsReviewPage
     * @param storyId storyId
     * @param context context
     */
    public static void showRemakeDialog(ClipsReviewPage page, String storyId, Context context) {
        androidx.activity.TaskById cancelAction = new androidx.activity.TaskById(page, 11);
        // The reported clip number is 1-based (selected index plus one) and is sent on every call,
        // even when the dialog is already showing.
        ReporterWrap.reportStoryModeRemake(storyId, page.timeAxis.getSelectedIndex() + 1);
        Dialog dialog = page.remakeDialog;
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            page.remakeDialog = DialogUtil.initDialog(context,
                    new DialogUtil.ResWrap(R.string.story_clips_remake_video, android.R.string.cancel, 0, 0,
                            2131887941),
                    new DialogUtil.DialogRunnableWrap(new RunnableRouter(page, 9), cancelAction, null, null, null));
            // A stray tap outside the dialog does not close it.
            page.remakeDialog.setCanceledOnTouchOutside(false);
            UiServiceInterface uiService = ActivityUtil.getUiService(context);
            // Binding is skipped when the context has no UI service; the dialog is then left
            // unbound.
            if (uiService != null) {
                uiService.getDialogWrapper().bind(page.remakeDialog, null);
            }
        }
    }

    /**
     * Reports that the remake was not chosen.
     *
     * @param page ClipsReviewPage
     */
    public static void reportRemakeCancel(ClipsReviewPage page) {
        // Choice 0 marks the cancel path; restartClip reports choice 1 with the same 1-based clip
        // number.
        ReporterWrap.reportStoryModeRemakeChoice(0, page.timeAxis.getSelectedIndex() + 1);
    }

    /**
     * Shows the activity's cover view with a black background.
     *
     * @param page ClipsReviewPage
     */
    public static void showCoverBackground(ClipsReviewPage page) {
        View videoView = page.videoView;
        // The cover view is looked up in the activity window, so nothing happens when the video
        // view's context is not an Activity or the view is absent.
        if (videoView.getContext() instanceof Activity) {
            View view = ((Activity) videoView.getContext()).findViewById(2131363080);
            if (view != null) {
                view.setBackground(videoView.getContext().getDrawable(R.color.black));
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Notifies the listener that the selected clip is confirmed.
     *
     * @param page ClipsReviewPage
     */
    public static void notifyConfirm(ClipsReviewPage page) {
        OnResultListener listener = page.resultListener;
        if (listener != null) {
            listener.onConfirm(page.timeAxis.getSelectedIndex());
        }
    }

    /**
     * Starts playing the video if it is not playing.
     *
     * @param page ClipsReviewPage
     */
    public static void startPlay(ClipsReviewPage page) {
        TextureVideoView videoView = page.videoView;
        // Guarded so that a second call while playing neither restarts playback nor repeats the UI
        // changes.
        if (!videoView.isPlaying()) {
            videoView.start(false);
            page.playButton.setVisibility(View.GONE);
            videoView.setContentDescription(AppUtil.getString(R.string.story_clips_video_pause));
            AccessibilityUtil.removeClickAccessibility(videoView);
        }
    }

    /**
     * Hides the activity's cover view.
     *
     * @param page ClipsReviewPage
     */
    public static void hideCoverBackground(ClipsReviewPage page) {
        View videoView = page.videoView;
        // Same lookup as showCoverBackground; here the cover gets another drawable and is taken
        // out of layout with GONE.
        if (videoView.getContext() instanceof Activity) {
            View view = ((Activity) videoView.getContext()).findViewById(2131363080);
            if (view != null) {
                view.setBackground(videoView.getContext().getDrawable(2131101098));
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scales and rotates the views for the alt fold layout, or resets them otherwise.
     *
     * @param page ClipsReviewPage
     * @param originSize originSize
     */
    public static void applyAltFoldTransform(ClipsReviewPage page, int[] originSize) {
        // Views are scaled and rotated only when the alt full screen check passes; every other
        // case resets them to neutral values.
        boolean isAltFullScreen = AltProductUtil.isAltFullScreen();
        View playButton = page.playButton;
        View coverView = page.coverView;
        View videoView = page.videoView;
        if (isAltFullScreen) {
            int originWidth = originSize[0];
            if (originWidth != 0) {
                int originHeight = originSize[1];
                if (originHeight != 0) {
                    int previewWidth = page.previewWidth;
                    // Needs a nonzero preview width and a two-element origin size; otherwise the
                    // views keep whatever transform they already had.
                    if (previewWidth != 0 && originSize.length == 2) {
                        // For example, previewWidth 1080 with an origin of 1080 by 1920 gives 1080
                        // * 1920 / 1080 = 1920, and a display height of 2400 then scales by 2400 /
                        // 1920 = 1.25.
                        float scaledSize = previewWidth * originHeight / originWidth;
                        float scale = AltProductUtil.getDisplayHeight(videoView.getContext()) / scaledSize;
                        videoView.setScaleX(scale);
                        videoView.setScaleY(scale);
                        playButton.setTranslationY(600.0F);
                        coverView.setRotation(90.0F);
                        coverView.setTranslationX(-1000.0F);
                        FunctionalImageView remakeButton = page.remakeButton;
                        // Each button is turned a quarter turn back from its own orientation, and
                        // an extra alt fold orientation of 90 is recorded on it.
                        remakeButton.setRotation(remakeButton.getOrientation() - 90);
                        FunctionalImageView confirmButton = page.confirmButton;
                        confirmButton.setRotation(confirmButton.getOrientation() - 90);
                        page.remakeButton.setAltFoldExtraOrientation(90);
                        page.confirmButton.setAltFoldExtraOrientation(90);
                    }
                }
            }
        } else {
            videoView.setScaleX(1.0F);
            videoView.setScaleY(1.0F);
            playButton.setTranslationY(0.0F);
            coverView.setRotation(0.0F);
            coverView.setTranslationX(0.0F);
            FunctionalImageView remakeButton = page.remakeButton;
            // The reset restores each button's own orientation and clears the cover view's
            // rotation and translation.
            remakeButton.setRotation(remakeButton.getOrientation());
            FunctionalImageView confirmButton = page.confirmButton;
            confirmButton.setRotation(confirmButton.getOrientation());
        }
    }

    /**
     * Shows the play button and marks the video as paused.
     *
     * @param page ClipsReviewPage
     */
    public static void pausePlay(ClipsReviewPage page) {
        // Only the play button and the accessibility state of videoView change here; startPlay
        // later replaces the description set here.
        page.playButton.setVisibility(View.VISIBLE);
        String description = AppUtil.getString(2131887975);
        View videoView = page.videoView;
        videoView.setContentDescription(description);
        AccessibilityUtil.addClickAccessibility(videoView);
    }

    /**
     * Adds the top button layout to the root layout.
     *
     * @param page ClipsReviewPage
     * @param topBtnLayout topBtnLayout
     * @param lp lp
     */
    public static void addTopBtnLayout(ClipsReviewPage page, ClipTopBtnLayout topBtnLayout, LayoutParams lp) {
        // The top bar's root is added with the given params, which replace the MATCH_PARENT ones
        // it was built with.
        FrameLayout root = topBtnLayout.getRootView();
        page.rootLayout.addView(root, lp);
    }

    /**
     * These three UI types use the narrower side margin for the top bar and the split-layout
     * sizing in selectClip.
     */
    private static boolean isSplitLayout(UiType uiType) {
        return uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW
                || uiType == UiType.BAL_FOLD;
    }

    private static void setTopMargin(int topMargin, View view) {
        // Layout params without margins are left unchanged.
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            params.topMargin = topMargin;
        }
    }

    /**
     * Callback by UiType.
     *
     * @param uiType UiType
     * @param background background
     */
    @Override
    public final void onUiType(UiType uiType, boolean background) {
        // UI type changes reaching the page are forwarded to the time axis; registerUiCallback
        // also registers the time axis itself with the UI service.
        this.timeAxis.onUiType(uiType, background);
    }

    /**
     * Release ClipsReviewPage.
     */
    public final void release() {
        this.videoView.stop();
        // applyFoldLayout returns at once on products without a fold display, so there only the
        // stop takes effect.
        applyFoldLayout();
    }

    /**
     * Set top button layout.
     *
     * @param topBtnLayout ClipTopBtnLayout
     */
    public final void setTopButtonLayout(ClipTopBtnLayout topBtnLayout) {
        this.topBtnLayout = topBtnLayout;
        // Full width but only as tall as its content, pinned to the top of the root layout.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        // The top margin starts from the tab bar's top edge.
        Rect rect = BaseUiModel.from(this.rootLayout.getContext()).getTabBarRect().get();
        UiType uiType = ActivityUtil.getUiService(this.videoView.getContext()).getUiType();
        int leftRightMargin;
        int topMargin = rect.top;
        // Split layouts use 12dp sides and other types 32dp, both lifted 18dp above the tab bar;
        // at density 3 a tab bar top of 1800 gives 1800 - 54 = 1746. ALT_FOLD instead uses fixed
        // pixel margins.
        if (isSplitLayout(uiType)) {
            leftRightMargin = MARGIN_SMALL;
            topMargin -= (MARGIN_SIZE_18);
        } else if (uiType == UiType.ALT_FOLD) {
            leftRightMargin = 770;
            topMargin = 849;
        } else {
            leftRightMargin = MARGIN_LARGE;
            topMargin -= (MARGIN_SIZE_18);
        }
        lp.setMargins(leftRightMargin, topMargin, leftRightMargin, 0);
        // The computed params travel with the layout to a DeferredUiCallback run on the main
        // thread.
        HandlerThreadUtil.runOnMainThread(true, new DeferredUiCallback(this, topBtnLayout, lp, 0));
    }

    /**
     * Get item's top margin.
     *
     * @return int[]
     */
    public final int[] getMargins() {
        // Each margin falls back to 0 when the view's params carry no margins; initTimeAxis and
        // setTopButtonLayout must already have run, as timeAxis and topBtnLayout are read.
        int videoViewTopMargin = this.videoView.getLayoutParams() instanceof MarginLayoutParams
                ? ((MarginLayoutParams) this.videoView.getLayoutParams()).topMargin : 0;
        int timeAxisTopMargin = this.timeAxis.getView().getLayoutParams() instanceof MarginLayoutParams
                ? ((MarginLayoutParams) this.timeAxis.getView().getLayoutParams()).topMargin : 0;
        int coverViewTopMargin = this.coverView.getLayoutParams() instanceof MarginLayoutParams
                ? ((MarginLayoutParams) this.coverView.getLayoutParams()).topMargin : 0;
        ViewGroup.LayoutParams lp = this.topBtnLayout.getRootView().getLayoutParams();
        int barLayoutMarginTop = 0;
        int barLayoutMarginRight = 0;
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) lp;
            barLayoutMarginTop = params.topMargin;
            barLayoutMarginRight = params.rightMargin;
        }
        // The array order is fixed: video, time axis and cover top margins, then preview width,
        // then the top bar's top and right margins.
        return new int[]{
                videoViewTopMargin,
                timeAxisTopMargin,
                coverViewTopMargin,
                this.previewWidth,
                barLayoutMarginTop,
                barLayoutMarginRight,
        };
    }

    /**
     * Update margins of timeAxis, videoView, coverView, topBtnLayout,
     * which is depend on their original layout marginTop.
     *
     * @param timeAxisTopMargin     timeAxisTopMargin
     * @param videoViewTopMargin    videoViewTopMargin
     * @param coverViewTopMargin    coverViewTopMargin
     * @param topBtnLayoutTopMargin topBtnLayoutTopMargin
     * @param originSize            originSize
     */
    public final void updateLayoutMargins(
            int timeAxisTopMargin,
            int videoViewTopMargin,
            int coverViewTopMargin,
            int topBtnLayoutTopMargin,
            int[] originSize
    ) {
        // In alt full screen the passed time axis margin is replaced by a fixed value.
        if (AltProductUtil.isAltFullScreen()) {
            timeAxisTopMargin = 198;
        }
        setTopMargin(timeAxisTopMargin, this.timeAxis.getView());
        // originSize is used only by this posted task.
        HandlerThreadUtil.runOnMainThread(new ActionRunnable(4, this, originSize));
        ViewGroup.LayoutParams barLayoutLp = this.topBtnLayout.getRootView().getLayoutParams();

        if (barLayoutLp instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) barLayoutLp;
            // In alt full screen the bar gets fixed margins and right-to-left direction, and the
            // back button is turned 180 degrees only when the app layout is not right-to-left.
            if (AltProductUtil.isAltFullScreen()) {
                params.setMargins(770, 849, 770, 0);
                this.topBtnLayout.getRootView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                if (!AppUtil.isLayoutDirectionRtl()) {
                    this.topBtnLayout.getBackButton().setRotation(180.0f);
                } else {
                    this.topBtnLayout.getBackButton().setRotation(0.0f);
                }
            } else {
                params.setMargins(MARGIN_LARGE, topBtnLayoutTopMargin,
                        MARGIN_LARGE, 0);
                this.topBtnLayout.getBackButton().setRotation(0.0f);
            }
            // Setting the params back makes the view lay itself out again with the new margins.
            this.topBtnLayout.getRootView().setLayoutParams(params);
        }
        // A Bali product always gets a fixed cover margin, otherwise alt full screen does, and in
        // all other cases the passed value is used.
        if (ProductTypeUtil.isBaliProduct()) {
            coverViewTopMargin = 2230;
        } else {
            if (AltProductUtil.isAltFullScreen()) {
                coverViewTopMargin = 512;
            }
        }
        setTopMargin(coverViewTopMargin, this.coverView);
        if (ProductTypeUtil.isBaliProduct()) {
            UiInfo uiInfo = BaseUiModel.from(this.videoView.getContext()).getUiInfo().get();
            // On a Bali product the video starts below the notch height plus the clips bar height
            // plus 37dp.
            videoViewTopMargin = uiInfo.notchHeight + AppUtil.getDimensionPixelSize(R.dimen.story_clips_bar_height) + AppUtil.dpToPixel(37);
        } else {
            if (AltProductUtil.isAltFullScreen()) {
                videoViewTopMargin = 555;
            }
        }
        setTopMargin(videoViewTopMargin, this.videoView);
        // This later block sets the top bar margins again, so its values are the ones that remain.
        // For example, a passed top margin of 300 at density 3 ends as 300 - 54 = 246. ALT_FOLD
        // keeps fixed pixel margins and returns.
        ViewGroup.LayoutParams lp = this.topBtnLayout.getRootView().getLayoutParams();
        UiType uiType = ActivityUtil.getUiService(this.videoView.getContext()).getUiType();
        int topBtnTopMargin = topBtnLayoutTopMargin - MARGIN_SIZE_18;
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) lp;
            int leftRightMargin;
            if (isSplitLayout(uiType)) {
                leftRightMargin = MARGIN_SMALL;
            } else if (uiType == UiType.ALT_FOLD) {
                params.setMargins(770, 849, 770, 0);
                return;
            } else {
                leftRightMargin = MARGIN_LARGE;
            }
            params.setMargins(leftRightMargin, topBtnTopMargin, leftRightMargin, 0);
        }
    }

    /**
     * Set preview size.
     *
     * @param width  width
     * @param height height
     */
    public final void setPreviewSize(int width, int height) {
        // Stored for later sizing in selectClip and applyAltFoldTransform; no view is re-laid out
        // here.
        this.previewWidth = width;
        this.previewHeight = height;
        // A folded Bali device gets a black background; any other state gets the common activity
        // background.
        if (ViewAnimUtil.isBaliFolded()) {
            this.rootLayout.setBackground(this.rootLayout.getContext().getDrawable(R.color.black));
        } else {
            this.rootLayout.setBackground(this.rootLayout.getContext().getDrawable(R.color.common_activity_bg));
        }
    }

    /**
     * Set result listener.
     *
     * @param listener OnResultListener
     */
    public final void setResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * @param index add index
     * @param path  clip path
     * @param image clip image
     */
    public final void updateClip(int index, String path, Bitmap image) {
        // A clip is kept only with both a path and a thumbnail; lacking either drops the index,
        // which is how updateClip(index, null, null) clears a slot.
        if (path != null && image != null) {
            this.clipPaths.put(index, new ClipSource(path));
        } else {
            this.clipPaths.remove(index);
        }
        // The axis is copied to a local before posting, so the main-thread task uses the axis
        // current at this call; a null image is passed on to the thumbnail as well.
        ClipsTimeAxis clipsTimeAxis = this.timeAxis;
        HandlerThreadUtil.runOnMainThread(() -> ClipsTimeAxis.updateThumbnail(clipsTimeAxis, index, image));
    }

    /**
     * Drops the clips, from the given index on, whose recorded file no longer exists (the video
     * editor may have deleted them), so their slots show empty again.
     *
     * @param index the first index to check
     */
    public final void refreshFrom(int index) {
        // Indexes are collected first and cleared afterwards, because updateClip removes from
        // clipPaths while the key set is being iterated. For example, with clips 0 to 3 stored and
        // refreshFrom(2), only 2 and 3 are checked.
        ArrayList<Integer> missing = new ArrayList<>();
        for (Integer clipIndex : this.clipPaths.keySet()) {
            ClipSource source = this.clipPaths.get(clipIndex);
            if (clipIndex >= index && (source == null || source.path == null || !new File(source.path).exists())) {
                missing.add(clipIndex);
            }
        }
        for (Integer clipIndex : missing) {
            updateClip(clipIndex, null, null);
        }
    }

    /**
     * Marks whether the clips were changed since the page last showed them.
     *
     * @param isModified true when changed
     */
    public final void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    /**
     * Get current root view.
     *
     * @return View
     */
    public final View getView() {
        return this.rootLayout;
    }

    /**
     * Select clip.
     *
     * @param index index
     */
    public final void selectClip(int index) {
        // Only indexes stored by updateClip can be selected; any other index is logged and
        // ignored, with the selection unchanged.
        ClipSource source = this.clipPaths.get(index);
        if (source == null) {
            Log.warn("ClipsReviewPage",
                    "setSelectedClip " + index + " failed, you should add video path first.");
            return;
        }

        String path = source.path;
        // The selection moves before the file is read, so it changes even if the metadata read
        // below fails.
        this.timeAxis.setSelectedIndex(index);

        int rotation;
        int imageWidth;
        int imageHeight;
        // Rotation, width and height are read from the file, and the retriever is released before
        // any view is touched.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(path);
        } catch (IllegalArgumentException e) {
            Log.warn("ClipsReviewPage", "setDataSource failed at " + path);
            return;
        }
        rotation = SecurityUtil.parseInt(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        imageWidth = SecurityUtil.parseInt(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        imageHeight = SecurityUtil.parseInt(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        try {
            metadataRetriever.release();
        } catch (IOException e) {
            Log.error("ClipsReviewPage", "release IOException");
        }
        androidx.constraintlayout.solver.MessageJoin.debugInt(PathJoiner.join("video view width:", imageWidth, " height:",
                imageHeight, " rotation"), rotation, "ClipsReviewPage");
        // A zero width or height stops here, before the ratios below divide by them.
        if (imageWidth == 0 || imageHeight == 0) {
            Log.warn("ClipsReviewPage", "Division by zero attempted!");
            return;
        }

        UiType uiType = ActivityUtil.getUiService(this.videoView.getContext()).getUiType();
        // Width and height are swapped for split layouts when the clip is rotated 90 or 270
        // degrees, and for TAH_FULL and ALT_FOLD when it is rotated 0 or 180.
        if (isSplitLayout(uiType)
                && (rotation == 90 || rotation == 270)
                || ((uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD)
                && (rotation == 0 || rotation == 180))) {
            int temp = imageWidth;
            imageWidth = imageHeight;
            imageHeight = temp;
        } else {
            Log.pass();
        }
        int layoutRotation = RotationUtil.getPersistOrientation(uiType);
        float rotationValue;
        ViewGroup.LayoutParams lp = this.videoView.getLayoutParams();
        // In a split layout with previewWidth 1080, an unrotated 1920 by 1080 clip takes this
        // branch. Its width becomes 1920 and its height 1080, it is shifted by -420 in X and 420
        // in Y, and it is then turned 90 or 270 degrees.
        if (imageWidth > imageHeight) {
            lp.width = isSplitLayout(uiType)
                    ? imageWidth * this.previewWidth / imageHeight : imageHeight * this.previewWidth / imageWidth;
            lp.height = this.previewWidth;
            if (AppUtil.isLayoutDirectionRtl()) {
                this.videoView.setTranslationX((lp.width - lp.height) * 0.5f);
            } else {
                this.videoView.setTranslationX((lp.height - lp.width) * 0.5f);
            }
            this.videoView.setTranslationY(((isSplitLayout(uiType)
                    ? lp.width : previewHeight) - lp.height) * 0.5f);
            rotationValue = layoutRotation == 90 ? 270f : 90f;
        } else {
            // A 1080 by 1920 clip in a split layout gets width 1080, height 1920 * 1080 / 1080 =
            // 1920 and no shift, then turns 0 or 180 degrees by the persisted layout rotation.
            lp.width = this.previewWidth;
            lp.height = isSplitLayout(uiType)
                    ? imageHeight * this.previewWidth / imageWidth : imageWidth * this.previewWidth / imageHeight;
            this.videoView.setTranslationX(0f);
            this.videoView
                    .setTranslationY(isSplitLayout(uiType) ? 0f : (previewHeight - lp.height) * 0.5f);
            rotationValue = layoutRotation == 180 ? 180f : 0f;
        }
        this.videoView.setRotation(rotationValue);

        // With adaptive UI support the Y shift is replaced so the view's top meets the placeholder
        // rect: a rect top of 300 with a top margin of 200 gives 100.
        if (BaseUiModel.from(this.videoView.getContext()).isSupportAdaptiveUiUpdater(this.videoView.getContext())) {
            int videoViewLayoutParamsMarginTop = this.videoView.getLayoutParams() instanceof MarginLayoutParams
                    ? ((MarginLayoutParams) this.videoView.getLayoutParams()).topMargin : 0;
            Rect adaptiveUiUpdateSize = BaseUiModel.from(this.videoView.getContext())
                    .getDynamicPreviewPlaceHolderRect().get();
            Objects.requireNonNull(adaptiveUiUpdateSize);
            int deltaTranslationY = adaptiveUiUpdateSize.top - videoViewLayoutParamsMarginTop;
            this.videoView.setTranslationY(deltaTranslationY);
        }

        // Playback starts at once, so the play overlay is hidden and the description is set the
        // same way as in startPlay.
        this.videoView.setVideoPath(path);
        this.videoView.start(false);
        this.playButton.setVisibility(View.GONE);
        this.videoView.setContentDescription(AppUtil.getString(R.string.story_clips_video_pause));
        AccessibilityUtil.removeClickAccessibility(this.videoView);
        this.videoView.setOnClickListener(new SwitchClickListener(this, 3));
        // Only fold display products in ALT_FOLD or TAH_FULL post this extra task to the main
        // thread.
        if (ProductTypeUtil.isFoldDispProduct()
                && (uiType == UiType.ALT_FOLD || uiType == UiType.TAH_FULL)) {
            HandlerThreadUtil.runOnMainThread(new BackgroundTask(this, 10));
        }
    }

    /**
     * Restart clip.
     *
     * @param initRecordUi initRecordUi
     */
    public final void restartClip(boolean initRecordUi) {
        // A negative index means no clip is selected; nothing is cleared or reported.
        int index = this.timeAxis.getSelectedIndex();
        if (index < 0) {
            Log.warn("ClipsReviewPage", " current video clip index invalid");
            return;
        }

        // The slot is cleared before the listener is told, so clipPaths no longer holds that index
        // when onRestart runs.
        updateClip(index, null, null);
        if (this.resultListener != null) {
            this.resultListener.onRestart(index, initRecordUi);
        }
        ReporterWrap.reportStoryModeRemakeChoice(1, index + 1);
    }

    /**
     * Adjust layout on fold display products.
     */
    public final void applyFoldLayout() {
        if (!ProductTypeUtil.isFoldDispProduct()) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(this, 17));
    }

    /**
     * Register callback.
     *
     * @param uiService UiServiceInterface
     */
    public final void registerUiCallback(@NonNull UiServiceInterface uiService) {
        // The time axis, not this page, is registered, so it receives UI type changes directly;
        // unregisterUiCallback removes that same object.
        uiService.addUiTypeCallback(this.timeAxis);
    }

    /**
     * Creates the time axis with one slot per item and must run before any method that reads
     * timeAxis. Each item's duration is formatted here and posted to the main thread with its
     * index. Finally, the axis view is added centred horizontally at its own size.
     */
    public final void initTimeAxis(@NonNull ArrayList<ClipItem> items) {
        this.timeAxis = new ClipsTimeAxis(this.rootLayout.getContext());
        this.timeAxis.setClipCount(items.size());

        for (int i = 0; i < items.size(); i++) {
            ClipsTimeAxis clipsTimeAxis = this.timeAxis;
            String duration = StringUtil
                    .getMilliSecondsString(this.rootLayout.getContext(), (items.get(i)).getDuration());
            HandlerThreadUtil.runOnMainThread(new DeferredClickCall(clipsTimeAxis, i, duration, 0));
        }

        this.timeAxis.setListener(new AfFrameState(this));

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        this.rootLayout.addView(this.timeAxis.getView(), lp);
    }

    /**
     * Unregister callback.
     *
     * @param uiService UiServiceInterface
     */
    public final void unregisterUiCallback(@NonNull UiServiceInterface uiService) {
        uiService.removeUiTypeCallback(this.timeAxis);
    }

    /**
     * Store source path info.
     */
    private static final class ClipSource {
        /**
         * updateClip stores a source only for a non-null path; refreshFrom still counts a null
         * path as a missing file.
         */
        final String path;

        private ClipSource(String path) {
            this.path = path;
        }
    }

    /**
     * Clip listeners.
     */
    public interface OnResultListener {
        /**
         * Called with the index of the confirmed clip.
         *
         * @param indexOfSuccess indexOfSuccess
         */
        void onConfirm(int indexOfSuccess);

        /**
         * Clip review restart.
         *
         * @param index         index
         * @param initRecordUi  initRecordUi
         */
        void onRestart(int index, boolean initRecordUi);
    }
}
