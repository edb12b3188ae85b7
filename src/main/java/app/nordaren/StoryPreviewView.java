/*
 * Builds and drives a floating card in the UI service's tip area that plays a story template's
 * sample video, with a tip text and two buttons. attachView registers this object on the
 * activity's event bus, sizes and adds the root layout, and starts playback; detachView
 * unregisters, stops the video and removes the view. Sticky orientation and preview-size events,
 * UI type changes and template changes recompute sizes, margins and translations. Most of the
 * resulting layout params are handed to runnables on the main thread. The shared fields
 * orientation and rotationOverride decide both the container's angle and whether the upside-down
 * tip text is used. setVideoSource must supply a path and offsets before startVideo runs.
 */
package app.nordaren;

import com.huawei.camera.R;
import app.belmetra.BypassedKeysController;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;
import app.ixdezo.CallbackAdapter;
import app.camera.halffold.ActionRunnable;
import app.camera.halffold.LogUtil;
import app.callback.DispatchRunnable;
import app.callback.ViewActionRunnable;
import app.callback.ViewCleanupRunnable;
import app.layouttask.OrientationTask;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.hm.GiveUpDraftAction;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.element.TextureVideoView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import unnamed.UiCallbackRunnable;

public final class StoryPreviewView {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Pixel sizes converted from dp once at class load. LARGE_OFFSET and SMALL_OFFSET position the
     * buttons and tip texts; FOLD_TOP_MARGIN is the root's top margin on BAL_FOLD.
     */
    private static final int LARGE_OFFSET = AppUtil.dpToPixel(28);
    private static final int SMALL_OFFSET = AppUtil.dpToPixel(8);
    private static final int FOLD_TOP_MARGIN = AppUtil.dpToPixel(22);

    /**
     * Card widths used by applyTemplate: TAH_WIDTH for TAH_FULL, and PHONE_WIDTH for every UI type
     * that does not get the screen width minus two SIDE_MARGIN. RIGHT_MARGIN is the root's right
     * margin in updateRootLayout.
     */
    private static final int PHONE_WIDTH = AppUtil.dpToPixel(316);
    private static final int TAH_WIDTH = AppUtil.dpToPixel(344);
    private static final int SIDE_MARGIN = AppUtil.dpToPixel(16);
    private static final int RIGHT_MARGIN = AppUtil.dpToPixel(32);

    private FrameLayout rootLayout;
    private FunctionalImageView closeButton;
    View container;
    FunctionalImageView playButton;
    TextureVideoView videoView;
    private FunctionalTextView primaryTipText;
    private FunctionalTextView secondaryTipText;

    /**
     * Source last passed to setVideoSource. startVideo reads the path and offsets, and getTipText
     * resolves tipKey as a string resource name.
     */
    private String videoPath;
    private long playOffsetStart;
    private long playOffsetEnd;
    private String tipKey;
    private boolean sourceChanged = false;

    private final PlatformService platformService;
    private final UiServiceInterface uiService;
    private final BypassedKeysController overlayController;
    private Context context;

    private RotateHelper rotateHelper;
    /**
     * Last device angle taken from an orientation event; it stays 0 until the first event arrives.
     */
    private int orientation;

    /**
     * Set only by onUiTypeChanged. previewMarginTop is stored only while this is TAH_FULL.
     */
    private UiType uiType;
    private int previewMarginTop;
    /**
     * Null means the container follows the device orientation; otherwise this angle is used.
     */
    Integer rotationOverride;
    private boolean fillWidth;
    /**
     * Guards the event bus against double registration and unregistration.
     */
    private boolean busRegistered = false;

    /**
     * Kept as a single instance so that removeUiTypeCallback removes the same object that
     * registerUiCallback added.
     */
    private UiTypeChangeListener uiTypeCallback = new UiTypeChangeListener(this, 0);

    public StoryPreviewView(Context context, UiServiceInterface uiService, BypassedKeysController overlayController, PlatformService platformService) {
        this.context = context;
        this.uiService = uiService;
        this.platformService = platformService;
        this.overlayController = overlayController;

        // The inflated root must be a FrameLayout. Otherwise no view field is set and only a
        // warning is logged.
        View view = View.inflate(context, R.layout.story_video_preview, null);
        if (view instanceof FrameLayout) {
            this.rootLayout = (FrameLayout) view;
            this.container = rootLayout.findViewById(R.id.video_container);
            this.videoView = (TextureVideoView) container.findViewById(R.id.story_video_view);
            this.closeButton = (FunctionalImageView) rootLayout.findViewById(R.id.watch_video);
            this.closeButton.setContentDescription(AppUtil.getString(R.string.story_close_video));
            this.playButton = (FunctionalImageView) rootLayout.findViewById(R.id.back_out);
            this.playButton.setContentDescription(AppUtil.getString(R.string.story_start_camera));
            // Called only after both buttons are found, because applyLayoutDirection does nothing
            // while either is null.
            applyLayoutDirection();
            this.primaryTipText = (FunctionalTextView) this.container.findViewById(R.id.story_tips_text);
            this.secondaryTipText = (FunctionalTextView) this.container.findViewById(R.id.story_tips_text_small);
            // The secondary text starts hidden; it is shown only for an upside-down layout.
            this.secondaryTipText.setVisibility(View.GONE);
            // At the largest font settings, both tip texts are limited to their current text size.
            if (SuitableAgingUtil.isExtraLargeTwoOrThreeFrontSize()) {
                SuitableAgingUtil.limitationViewSize(this.primaryTipText, this.primaryTipText.getTextSize());
                SuitableAgingUtil.limitationViewSize(this.secondaryTipText, this.secondaryTipText.getTextSize());
            }
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(context, this.playButton, this.playButton.getDrawable(), null, null));
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(context, this.closeButton, this.closeButton.getDrawable(), null, null));
            this.closeButton.setOnClickListener(new ClickDelegate(this, 0));
            this.playButton.setOnClickListener(new ControlClickListener(this, 0));
            this.rotateHelper = new RotateHelper(new CallbackAdapter(this, 1));
            return;
        }
        Log.warn("q", "initView layout is null");
    }

    /**
     * Posts one of two runnables to the main thread, chosen by whether the layout direction is
     * RTL. Nothing happens before both buttons exist.
     */
    private void applyLayoutDirection() {
        if (closeButton != null && playButton != null) {
            HandlerThreadUtil.runOnMainThread(AppUtil.isLayoutDirectionRtl() ? new ActionRunnable(this, 11) : new ViewActionRunnable(this, 9));
        }
    }

    /**
     * Sticky, so registering on the bus delivers the last posted orientation at once. The stored
     * angle is compared first, so the layout task is posted and the angle updated only on a real
     * change. Rotation is reapplied on every event.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        if (orientation != event.getOrientationChanged()) {
            HandlerThreadUtil.runOnMainThread(true, new ModuleDispatchTask(this, 17));
            orientation = event.getOrientationChanged();
        }
        // With a rotation override, the helper gets no view to scale, so the container keeps the
        // override angle.
        if (this.rotationOverride == null) {
            this.rotateHelper.setAnimatorSetScale(this.container);
        } else {
            this.rotateHelper.setAnimatorSetScale(null);
        }
        // Rotation animates except when the event came from the registration call itself.
        this.rotateHelper.setRotation(orientation, !event.isProducedByRegisterCall());
        this.rotateHelper.setAlphaOrVisibilityAnimator(new ViewAnimatorListener(this));
    }

    /**
     * Also sticky. The margin from the event is kept only for TAH_FULL, the one case where
     * updateRootLayoutParams uses it. The root params are rebuilt on every event.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (this.uiType == UiType.TAH_FULL) {
            this.previewMarginTop = event.getPreviewMarginTop();
        }
        updateRootLayoutParams();
    }

    private void refreshTipLayout() {
        boolean upsideDown = false;
        // Tips are laid out only while the video is shown.
        if (this.videoView != null && this.secondaryTipText != null && this.primaryTipText != null && this.videoView.getVisibility() == View.VISIBLE) {
            // upside down: either by device orientation or by an explicit rotation override
            if ((orientation == 180 && this.rotationOverride == null) || (this.rotationOverride != null && this.rotationOverride.intValue() == 180)) {
                upsideDown = true;
            }
            // Example: orientation 180 with no override shows the secondary text; orientation 180
            // with override 0 shows the primary text. On a folded alt device, the primary text is
            // always used.
            if (!upsideDown || AltProductUtil.isAltaFolded()) {
                // Tips wrap at 85% of the video width; for example, a 1000 px wide video gives a
                // maximum width of 850 px.
                this.primaryTipText.setMaxWidth((int) (((float) this.videoView.getWidth()) * 0.85f));
                this.primaryTipText.setText(getTipText());
                this.primaryTipText.setVisibility(View.VISIBLE);
                this.secondaryTipText.setVisibility(View.GONE);
                return;
            }
            this.secondaryTipText.setMaxWidth((int) (((float) this.videoView.getWidth()) * 0.85f));
            this.secondaryTipText.setText(getTipText());
            this.primaryTipText.setVisibility(View.GONE);
            this.secondaryTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restarts playback from the stored source. It returns early while the video view is GONE,
     * which is why openStory makes it visible first.
     */
    private void startVideo() {
        // A hidden preview never starts playback.
        if (this.videoView.getVisibility() != View.GONE) {
            // Stopping with true first clears the bypassed keys, which are set again at the end,
            // so a restart never stacks state.
            stopVideo(true);
            this.videoView.setVideoPath(this.videoPath);
            this.videoView.setPlayOffset(this.playOffsetStart, this.playOffsetEnd);
            StringBuilder append = new StringBuilder().append("videoView.start ").append(this.videoPath).append(", ").append(this.playOffsetStart).append(", ");
            LogUtil.appendLong(append, this.playOffsetEnd, "q");
            // The play button and both tips stay hidden while the video runs.
            this.playButton.setVisibility(View.GONE);
            this.secondaryTipText.setVisibility(View.GONE);
            this.primaryTipText.setVisibility(View.GONE);
            this.videoView.start(false);
            this.videoView.setOnFirstFrameCallback(new unnamed.DispatchRunnable(this, 10));
            HandlerThreadUtil.runOnMainThread(true, new RunnableRouter(this, 10));
            // Once registered, the current sticky orientation is reapplied so the new playback
            // matches the device angle.
            if (this.busRegistered) {
                onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(this.context)));
            }
            // key codes of volume down and volume up
            List list = Arrays.asList(new Integer[]{25, 24});
            this.overlayController.updateBypassedKeys(list);
        }
    }

    /**
     * When the flag is true, the bypassed key list is cleared with null before stopping.
     * detachView passes its own flag through, so false there leaves the keys as they were.
     */
    private void stopVideo(boolean showLog) {
        if (showLog) {
            this.overlayController.updateBypassedKeys(null);
        }
        this.videoView.stop();
    }

    /**
     * Rebuilds the root's FrameLayout params and applies them on the main thread.
     */
    private void updateRootLayoutParams() {
        FrameLayout.LayoutParams layoutParams;
        // Width is WRAP_CONTENT when fillWidth is set or the UI type is TAH_FULL, and MATCH_PARENT
        // otherwise.
        if (this.fillWidth || this.uiType == UiType.TAH_FULL) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The card anchors to the top end corner and follows RTL.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        // Only TAH_FULL takes the top margin from the preview layout event.
        if (this.uiType == UiType.TAH_FULL) {
            layoutParams.topMargin = this.previewMarginTop;
        }
        HandlerThreadUtil.runOnMainThread(new GiveUpDraftAction(5, this, layoutParams));
    }

    /**
     * Sets the root's RelativeLayout params directly on the calling thread, from the UI service's
     * current UI type.
     */
    private void updateRootLayout() {
        if (this.rootLayout != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // RIGHT_OF is added without an anchor view.
            layoutParams.addRule(RelativeLayout.RIGHT_OF);
            // Margins by UI type: PHONE and ALT_MULTI_WINDOW get 0 and 0; BAL_FOLD gets a top of
            // FOLD_TOP_MARGIN; ALT_FOLD gets 0 and 0; every other type gets a right margin of
            // RIGHT_MARGIN.
            if (this.uiService.getUiType() == UiType.PHONE || this.uiService.getUiType() == UiType.ALT_MULTI_WINDOW) {
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = 0;
            } else if (this.uiService.getUiType() == UiType.BAL_FOLD) {
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = FOLD_TOP_MARGIN;
            } else {
                if (this.uiService.getUiType() == UiType.ALT_FOLD) {
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.rightMargin = RIGHT_MARGIN;
                }
                layoutParams.topMargin = 0;
            }
            this.rootLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * updatePreviewTranslation
     * in alta, use translation X Y to set the relative position of clip mode
     */
    public static void updatePreviewTranslation(StoryPreviewView st) {
        // On PHONE, ALT_MULTI_WINDOW and BAL_FOLD, the play button shifts by LARGE_OFFSET minus
        // SMALL_OFFSET and the close button by LARGE_OFFSET along X. Other types reset both
        // buttons to zero.
        if (st.uiService.getUiType() == UiType.PHONE || st.uiService.getUiType() == UiType.ALT_MULTI_WINDOW || st.uiService.getUiType() == UiType.BAL_FOLD) {
            st.playButton.setTranslationX((float) (LARGE_OFFSET - SMALL_OFFSET));
            st.closeButton.setTranslationX((float) LARGE_OFFSET);
            st.playButton.setTranslationY(0.0f);
        } else {
            st.playButton.setTranslationX(0.0f);
            st.playButton.setTranslationY(0.0f);
            st.closeButton.setTranslationX(0.0f);
        }
        st.closeButton.setTranslationY(0.0f);
        // On a folded alt device, fixed X values replace the ones above. Example: a preview offset
        // Y of 1500, a container height of 600, and offsets of 84 px and 24 px give a play button
        // Y of 1500 + 600 - 216 = 1884.
        if (AltProductUtil.isAltaFolded()) {
            st.playButton.setTranslationX(750.0f);
            st.playButton.setTranslationY(st.getPreviewOffsetY() + ((float) st.container.getHeight()) - ((float) ((LARGE_OFFSET + SMALL_OFFSET) * 2)));
            st.closeButton.setTranslationX(2100.0f);
            st.closeButton.setTranslationY(AltProductUtil.getHalfMainViewHeight(st.context) - AppUtil.dpToPixel(100));
        }
    }

    /**
     * With h as half the main view height, the result is h + (h - containerHeight) / 2. For
     * example, h = 1200 and a 600 px container give 1500.
     */
    private float getPreviewOffsetY() {
        float inDrawerLocation;
        if (this.container != null) {
            float halfMainViewHeight = AltProductUtil.getHalfMainViewHeight(this.context);
            inDrawerLocation = (AltProductUtil.getHalfMainViewHeight(this.context) - this.container.getHeight()) * 0.5f + halfMainViewHeight;
        } else {
            // Without a container, a fixed offset is returned.
            inDrawerLocation = 1250.0f;
        }
        return inDrawerLocation;
    }

    /**
     * Only stores the source and the change flag; playback is not restarted here.
     */
    public void setVideoSource(String videoPath, long playOffsetStart, long playOffsetEnd, String tipKey) {
        // A null tip key or path from the previous call always counts as a change. The path, the
        // offsets and the tip key are each compared with the previous call.
        this.sourceChanged = this.tipKey == null || this.videoPath == null || !this.videoPath.equals(videoPath) || this.playOffsetStart != playOffsetStart || this.playOffsetEnd != playOffsetEnd || !this.tipKey.equals(tipKey);
        this.videoPath = videoPath;
        this.playOffsetStart = playOffsetStart;
        this.playOffsetEnd = playOffsetEnd;
        this.tipKey = tipKey;
    }

    public void applyTemplate(final Template2 template) {
        // Stored for updateRootLayoutParams, which reads it on the next root layout update.
        this.fillWidth = template.isVerticalOrientation();
        int width;
        final ViewGroup.MarginLayoutParams layoutParams;
        // Base width by UI type: screen width minus both side margins on PHONE, ALT_MULTI_WINDOW
        // and BAL_FOLD; TAH_WIDTH on TAH_FULL; PHONE_WIDTH otherwise.
        if (this.uiService.getUiType() == UiType.PHONE || this.uiService.getUiType() == UiType.ALT_MULTI_WINDOW || this.uiService.getUiType() == UiType.BAL_FOLD) {
            width = AppUtil.getScreenWidth() - (SIDE_MARGIN * 2);
        } else if (this.uiService.getUiType() == UiType.TAH_FULL) {
            width = TAH_WIDTH;
        } else {
            width = PHONE_WIDTH;
        }
        // For a vertical template, the height equals the base width, and the layout width is width
        // / (res[1] / res[0]). Example: res [1080, 1920] with width 900 gives 900 / 1.777, or
        // about 506 px wide and 900 px tall.
        if (template.isVerticalOrientation()) {
            layoutParams = new FrameLayout.LayoutParams((int) (((double) width) / (template.getResolution()[1] * 1.0d / template.getResolution()[0])), width, 8388661);
        } else {
            // height = width / (res[0]/res[1]).
            layoutParams = new FrameLayout.LayoutParams(width, (int) (((double) width) / (template.getResolution()[0] * 1.0d / template.getResolution()[1])), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        // The same SIDE_MARGIN is used on all four sides, and the params are applied on the main
        // thread.
        layoutParams.setMargins(SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN, SIDE_MARGIN);
        HandlerThreadUtil.runOnMainThread(new OrientationTask(1, this, layoutParams));
    }

    /**
     * Removes the same callback instance registered earlier, then posts a main-thread task
     * carrying the flag.
     */
    public void unregisterUiCallback(boolean immediately) {
        this.uiService.removeUiTypeCallback(this.uiTypeCallback);
        HandlerThreadUtil.runOnMainThread(true, new UiCallbackRunnable(this, immediately, 2));
    }

    /**
     * A changed source reports idle even while a video is playing.
     */
    public boolean isPlaybackIdle() {
        return !this.videoView.isPlaying() || this.sourceChanged;
    }

    /**
     * Counterpart of unregisterUiCallback: adds the shared callback, then posts a main-thread
     * task.
     */
    public void registerUiCallback() {
        this.uiService.addUiTypeCallback(this.uiTypeCallback);
        HandlerThreadUtil.runOnMainThread(true, new ShowDispatchTask(this, 15));
    }

    public void setRotationOverride(Integer rotationOverride) {
        this.rotationOverride = rotationOverride;
        // A non-null angle rotates the container at once. The follow-up runnable is posted only
        // when the container already has layout params.
        if (rotationOverride != null) {
            int rotation = rotationOverride.intValue();
            this.container.setRotation((float) rotation);
            if (this.container.getLayoutParams() != null) {
                this.container.post(new RotationRunnable(this, rotation));
            }
        } else if (this.busRegistered) {
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(this.context)));
        }
    }

    /**
     * Runs only when the context is an Activity; any other context does nothing.
     */
    public void refreshOnUiThread() {
        if (this.context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) this.context, new ViewCleanupRunnable(this, 8));
        }
    }

    /**
     * The flag is not applied here; it is passed to a runnable posted on the main thread.
     */
    public void setPlaybackActive(final boolean isPlaying) {
        HandlerThreadUtil.runOnMainThread(true, new DeferredFpsCall(this, isPlaying, 0));
    }

    public static void refreshTipText(StoryPreviewView st, boolean forceRefresh) {
        // While the video is not GONE and no refresh is forced, only the primary text is updated
        // in place. Otherwise, the same layout task as on an orientation change is posted.
        if (st.videoView.getVisibility() != View.GONE && !forceRefresh) {
            st.primaryTipText.setText(st.getTipText());
        } else {
            HandlerThreadUtil.runOnMainThread(true, new ModuleDispatchTask(st, 17));
        }
    }

    /**
     * A null or empty key, or a missing context, yields an empty string, which showTip treats as
     * nothing to show.
     */
    private String getTipText() {
        if (!TextUtils.isEmpty(this.tipKey) && this.context != null) {
            return this.context.getResources().getString(ResourceUtil.getStringId(this.context, this.tipKey));
        }
        return "";
    }

    /**
     * Example with TAH_FULL, a container top margin of 40, an inset of 24 and LARGE_OFFSET of 84:
     * top = 84 + 40 - 24 = 100 and right = 84 - 24 = 60. ALT_FOLD replaces the right margin with
     * half the inset, which is 12.
     */
    private FrameLayout.LayoutParams createTipLayoutParams(int containerTopMargin, int inset) {
        FrameLayout.LayoutParams tipLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipLayoutParams.gravity = Gravity.TOP | Gravity.END;
        tipLayoutParams.topMargin = (this.uiService.getUiType() == UiType.TAH_FULL ? LARGE_OFFSET + containerTopMargin : LARGE_OFFSET) - inset;
        tipLayoutParams.rightMargin = LARGE_OFFSET - inset;
        if (this.uiService.getUiType() == UiType.ALT_FOLD) {
            tipLayoutParams.rightMargin = (int) (((float) inset) * 0.5f);
        }
        return tipLayoutParams;
    }

    /**
     * Delegates to the platform tips service.
     */
    public static void hideTip(StoryPreviewView st) {
        st.platformService.getService(TipsPlatformService.class).hideTipText();
    }

    /**
     * On a folded alt device, both buttons move to fixed X values, and Y is computed as in
     * updatePreviewTranslation. Elsewhere all translations return to zero.
     */
    public static void resetTranslation(StoryPreviewView st) {
        if (AltProductUtil.isAltaFolded()) {
            st.playButton.setTranslationX(-1575.0f);
            st.playButton.setTranslationY(st.getPreviewOffsetY() + ((float) st.container.getHeight()) - ((float) ((LARGE_OFFSET + SMALL_OFFSET) * 2)));
            st.closeButton.setTranslationX(-200.0f);
            st.closeButton.setTranslationY(AltProductUtil.getHalfMainViewHeight(st.context) - AppUtil.dpToPixel(100));
            return;
        }
        st.playButton.setTranslationX(0.0f);
        st.playButton.setTranslationY(0.0f);
        st.closeButton.setTranslationX(0.0f);
        st.closeButton.setTranslationY(0.0f);
    }

    /**
     * Uses the same upside-down rule as refreshTipLayout. Unlike that method, it shows the chosen
     * text without hiding the other one.
     */
    public static void showTipViews(StoryPreviewView st) {
        boolean upsideDown = false;
        st.playButton.setVisibility(View.VISIBLE);
        if ((st.orientation == 180 && st.rotationOverride == null) || (st.rotationOverride != null && st.rotationOverride.intValue() == 180)) {
            upsideDown = true;
        }
        if (!upsideDown || AltProductUtil.isAltaFolded()) {
            st.primaryTipText.setVisibility(View.VISIBLE);
            st.primaryTipText.setMaxWidth((int) (((float) st.videoView.getWidth()) * 0.85f));
            st.primaryTipText.setText(st.getTipText());
            return;
        }
        st.secondaryTipText.setVisibility(View.VISIBLE);
        st.secondaryTipText.setText(st.getTipText());
        st.secondaryTipText.setMaxWidth((int) (((float) st.videoView.getWidth()) * 0.85f));
    }

    /**
     * Nothing is shown when there is no platform service or the resolved tip text is empty.
     */
    public static void showTip(StoryPreviewView st) {
        if (st.platformService != null && !TextUtils.isEmpty(st.getTipText())) {
            st.platformService.getService(TipsPlatformService.class).showTipText(st.getTipText());
        }
    }

    /**
     * Shows the video and the primary tip, hides the close button, then posts the same main-thread
     * task that startVideo posts.
     */
    public static void showVideoAndTip(final StoryPreviewView st) {
        st.videoView.setVisibility(View.VISIBLE);
        st.closeButton.setVisibility(View.GONE);
        st.primaryTipText.setVisibility(View.VISIBLE);
        HandlerThreadUtil.runOnMainThread(true, new RunnableRouter(st, 10));
    }

    public static void applyVideoLayout(StoryPreviewView st, FrameLayout.LayoutParams videoLayoutParams) {
        st.videoView.setLayoutParams(videoLayoutParams);
    }

    public static void applyButtonLayouts(StoryPreviewView st, FrameLayout.LayoutParams closeButtonParams, FrameLayout.LayoutParams playButtonParams) {
        st.closeButton.setLayoutParams(closeButtonParams);
        st.playButton.setLayoutParams(playButtonParams);
    }

    /**
     * Both tip params take their top margin from the container's params. The second is inset by
     * SMALL_OFFSET, and both are applied together on the main thread.
     */
    public static void applyContainerLayout(StoryPreviewView st, FrameLayout.LayoutParams containerLayoutParams) {
        st.container.setLayoutParams(containerLayoutParams);
        int topMargin = containerLayoutParams.topMargin;
        final FrameLayout.LayoutParams primaryLayoutParams = st.createTipLayoutParams(topMargin, 0);
        final FrameLayout.LayoutParams secondaryParams = st.createTipLayoutParams(topMargin, SMALL_OFFSET);
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(1, st, primaryLayoutParams, secondaryParams));
    }

    /**
     * Applies the layout params of the two tip texts, built by applyContainerLayout.
     */
    public static void applyTipLayouts(StoryPreviewView st, FrameLayout.LayoutParams primaryParams,
            FrameLayout.LayoutParams secondaryParams) {
        st.primaryTipText.setLayoutParams(primaryParams);
        st.secondaryTipText.setLayoutParams(secondaryParams);
    }

    /**
     * On a folded alt device, the arguments are ignored and the preview offset Y is returned.
     * Otherwise the result is width times scale.
     */
    static float computeTranslation(StoryPreviewView st, float width, float scale) {
        return AltProductUtil.isAltaFolded() ? st.getPreviewOffsetY() : width * scale;
    }

    /**
     * Positions the play button and tips for a folded alt device, or shifts the container
     * everywhere else.
     */
    static void applyPreviewTranslation(StoryPreviewView st, int rotation, int width, int mainWidth, float scale) {
        if (AltProductUtil.isAltaFolded()) {
            st.container.setTranslationX(0.0f);
            float translationY;
            float translationX;
            int previewWidth = st.videoView.getWidth();
            int previewHeight = st.videoView.getHeight();
            // Twice the difference between the large and small offsets; with 84 px and 24 px, this
            // is 120 px.
            int itemOffset = (LARGE_OFFSET - SMALL_OFFSET) * 2;
            // Angles of 90 and 270 are sideways. Example: 270 in LTR takes the first inner branch,
            // 180 takes the next branch, and 0 takes the last.
            if (rotation % 180 == 90) {
                if ((AppUtil.isLayoutDirectionRtl() && rotation % 360 == 90) || (!AppUtil.isLayoutDirectionRtl() && rotation % 360 == 270)) {
                    translationY = st.getPreviewOffsetY() - (((float) (previewWidth - previewHeight)) * 0.5f);
                    translationX = -(((float) (previewHeight + width)) * 0.5f) + ((float) itemOffset);
                } else {
                    translationY = ((float) (previewWidth + previewHeight)) * 0.5f + st.getPreviewOffsetY() - ((float) itemOffset);
                    translationX = -(((float) (width - previewHeight)) * 0.5f);
                }
            } else if (rotation % 360 != 0) {
                translationY = st.getPreviewOffsetY() + ((float) previewHeight) - ((float) itemOffset);
                translationX = ((float) itemOffset) + -(((float) (width + previewWidth)) * 0.5f);
            } else {
                translationY = st.getPreviewOffsetY();
                translationX = -(((float) (width - previewWidth)) * 0.5f);
            }
            // RTL mirrors the play button's X, and the tip's shift changes sign.
            if (AppUtil.isLayoutDirectionRtl()) {
                st.playButton.setTranslationX(-translationX);
                st.playButton.setTranslationY(translationY);
                st.primaryTipText.setTranslationX(((float) (-(width - previewWidth))) * 0.5f);
                return;
            }
            st.playButton.setTranslationY(translationY);
            st.playButton.setTranslationX(translationX);
            st.primaryTipText.setTranslationX(((float) (width - previewWidth)) * 0.5f);
            return;
        }
        // Example: width 900, mainWidth 1000 and scale 1 give a container shift of -50. RTL on
        // PHONE, ALT_MULTI_WINDOW or BAL_FOLD flips this to +50.
        float sizeDiff;
        if (AppUtil.isLayoutDirectionRtl()) {
            if (st.uiService.getUiType() == UiType.PHONE || st.uiService.getUiType() == UiType.ALT_MULTI_WINDOW || st.uiService.getUiType() == UiType.BAL_FOLD) {
                sizeDiff = mainWidth - width;
            } else {
                sizeDiff = width - mainWidth;
            }
        } else {
            sizeDiff = width - mainWidth;
        }
        st.container.setTranslationX(scale * sizeDiff * 0.5f);
        st.primaryTipText.setTranslationX(0.0f);
    }

    /**
     * Unregisters first so that no further bus events reach a view that is being removed.
     */
    public static void detachView(StoryPreviewView st, boolean immediately) {
        if (st.busRegistered) {
            ActivityUtil.getBus(st.context).unregister(st);
            st.busRegistered = false;
        }
        st.stopVideo(immediately);
        // The root is removed from the tip area after playback stops.
        st.uiService.removeViewIn(st.rootLayout, Location.TIP_AREA);
    }

    public static void attachView(StoryPreviewView st) {
        if (!st.busRegistered) {
            // The current sticky orientation is applied before registering and before startVideo
            // runs, so the layout starts at the device angle.
            st.onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(st.context)));
            ActivityUtil.getBus(st.context).register(st);
            st.busRegistered = true;
        }
        // Margins are set before the root is added, and playback starts last, once the view is in
        // place.
        st.updateRootLayout();
        st.uiService.addViewIn(st.rootLayout, Location.TIP_AREA);
        st.startVideo();
    }

    /**
     * Reports the open state, then makes the video visible before starting it, since startVideo
     * skips a GONE video.
     */
    public static void openStory(StoryPreviewView st) {
        ReporterWrap.atModeIntroduceStatus("StoryMode", "open");
        st.videoView.setVisibility(View.VISIBLE);
        st.closeButton.setVisibility(View.GONE);
        st.startVideo();
    }

    /**
     * Reports the close state and hides the video, play button and both tips while the close
     * button shows. Stopping with true also clears the bypassed keys.
     */
    public static void closeStory(StoryPreviewView st) {
        ReporterWrap.atModeIntroduceStatus("StoryMode", "close");
        st.videoView.setVisibility(View.GONE);
        st.playButton.setVisibility(View.GONE);
        st.closeButton.setVisibility(View.VISIBLE);
        st.primaryTipText.setVisibility(View.GONE);
        st.secondaryTipText.setVisibility(View.GONE);
        st.setPlaybackActive(false);
        st.stopVideo(true);
    }

    public static void refreshTips(StoryPreviewView st) {
        st.refreshTipLayout();
    }

    /**
     * The buttons always take the given angle, but the container takes the override when one is
     * set. Example: rotation 90 with override 0 leaves the buttons at 90 and the container at 0.
     */
    public static void applyRotation(StoryPreviewView st, int rotation) {
        st.closeButton.setRotation((float) rotation);
        st.playButton.setRotation((float) rotation);
        Integer rotationOverride = st.rotationOverride;
        if (rotationOverride != null) {
            rotation = rotationOverride.intValue();
        }
        st.container.setRotation((float) rotation);
        if (st.container.getLayoutParams() != null) {
            st.container.post(new RotationRunnable(st, rotation));
        }
    }

    public static void onUiTypeChanged(StoryPreviewView st, UiType uiType, boolean updateLayout) {
        // Stored first, because updateRootLayoutParams reads uiType.
        st.uiType = uiType;
        st.updateRootLayoutParams();
        st.applyLayoutDirection();
        // Reapplies the current sticky orientation for the new UI type.
        st.onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(st.context)));
        // Only when updateLayout is true are the tip layout and root margins rebuilt.
        if (updateLayout) {
            st.refreshTipLayout();
            st.updateRootLayout();
        }
    }
}
