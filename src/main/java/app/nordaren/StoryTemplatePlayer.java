/*
 * Shows a story template's preview video inside the camera's tip area, with one progress dot per
 * shot, a music on/off toggle, duration and description text, and a tip label that turns with the
 * device. play checks the template and posts work to the main thread; startPlayback tears down any
 * previous layout, inflates a new one, fills it, wires listeners, registers on the activity event
 * bus and starts the video through an inner TemplateLayout. TemplateLayout's ticker polls the
 * playback position and highlights the dot of the current segment. Orientation events feed a
 * RotateHelper, while layoutTemplateView and updateTipPosition turn the rotation angle into view
 * translations. The fields currentTemplate, templateLayout, videoView, tipView, rotation and
 * busRegistered are shared by all of these steps and cleared by dismissPlayer and stop.
 */
package app.nordaren;

import app.belmetra.BypassedKeysController;

import app.ui.container.TipScreenArea;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.JobById;
import androidx.annotation.NonNull;

import app.uicallback.UiTypeChangeCallback;
import app.shortcut.MivoViaModeConfig;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.sdcard.SdCardRotateCallbacks;
import app.belmetra.CameraLogHelper;
import app.belmetra.StoryRunnable;

import com.huawei.camera.R;
import com.huawei.camera.controller.ModeActionRunnable;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.element.TextureVideoView;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import tripod.VideoHdrOffRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public final class StoryTemplatePlayer
{
    /**
     * Public zero constant, used for margins, layout direction and the starting offsets in the
     * layout math.
     */
    public static final int ZERO = 0;

    private final Context context;
    private final UiServiceInterface uiService;
    /**
     * Tip label found in the inflated layout; updateTipPosition rotates and moves it, and it stays
     * set after dismissal.
     */
    private TextView tipView;
    /**
     * Container holding the video, kept so that refresh can lay it out again for the last known
     * rotation.
     */
    private View videoContainer;
    private List<Template2> templates;
    private Runnable finishCallback;
    private TemplateLayout templateLayout;
    /**
     * Template being shown, or null after stop; play compares against it to skip restarting a
     * template that is already playing.
     */
    private Template2 currentTemplate = null;
    private TextureVideoView videoView;
    private FunctionalImageView musicOnView;
    private FunctionalImageView musicOffView;
    /**
     * Guards event bus registration so startPlayback registers only once and unregisterBus
     * unregisters only when registered.
     */
    private boolean busRegistered;
    /**
     * Last orientation in degrees, stored by updateTipPosition and reused by refresh and
     * layoutTipView when no new angle is given.
     */
    private int rotation;
    private RotateHelper rotateHelper;
    private View touchOverlay;
    private final BypassedKeysController modeCallback;
    private Button saveDraftButton;

    /**
     * All pixel sizes below are converted from dp once, when the class loads.
     */
    private static final int VIDEO_WIDTH_PX = AppUtil.dpToPixel(316);

    private static final int BUTTON_SIZE_PX = AppUtil.dpToPixel(48);
    private static final int SMALL_SHIFT_PX = AppUtil.dpToPixel(12);
    private static final int LANDSCAPE_GAP_PX = AppUtil.dpToPixel(45);
    private static final int CONTROL_HEIGHT_PX = AppUtil.dpToPixel(96);
    private static final int TIP_OFFSET_PX = AppUtil.dpToPixel(24);
    private static final int TIP_SHIFT_PX = AppUtil.dpToPixel(20);
    private static final int TIP_WIDTH_PX = AppUtil.dpToPixel(312);
    private static final int TIP_TOP_PX = AppUtil.dpToPixel(16);
    private static final int BOTTOM_MARGIN_PX = AppUtil.dpToPixel(120);
    private static final int STORY_BOTTOM_PX = AppUtil.dpToPixel(146);
    private static final int FOLD_BOTTOM_PX = AppUtil.dpToPixel(282);
    private static final int ROTATED_TIP_PX = AppUtil.dpToPixel(34);
    private static final int SIDE_PADDING_PX = AppUtil.dpToPixel(16);

    private static final int SMALL_MARGIN_PX = AppUtil.dpToPixel(4);
    private static final int DOT_MARGIN_PX = AppUtil.dpToPixel(6);
    boolean videoFirstFrameShown = false;
    /**
     * Passed as the first argument of HandlerThreadUtil.runOnMainThread in play and stop; the
     * constructor turns it off on Lem products.
     */
    private boolean postOnPlayer = true;
    /**
     * Forwards every touch on the overlay to the mode switcher and always returns true, so views
     * under the overlay never receive the events.
     */
    private View.OnTouchListener overlayTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            ModeSwitcher modeSwitcher = null;
            if (StoryTemplatePlayer.this.context instanceof Activity) {
                // The lookup runs on every touch and needs the context to be an Activity;
                // otherwise the event is consumed without being forwarded.
                modeSwitcher = (ModeSwitcher) ((Activity) StoryTemplatePlayer.this.context).findViewById(
                        R.id.container_modeswitcher);
            }
            if (modeSwitcher != null) {
                modeSwitcher.dispatchTouchEvent(event);
            }
            return true;
        }
    };
    private UiTypeChangeCallback foldCallback = new UiTypeChangeCallback(this, 1);
    public StoryTemplatePlayer(@NonNull Context context, @NonNull UiServiceInterface uiService,
                               @NonNull final BypassedKeysController modeCallback)
    {
        this.context = context;
        this.uiService = uiService;
        this.modeCallback = modeCallback;
        if (ProductTypeUtil.isLemProduct()) {
            postOnPlayer = false;
            Log.info("u", "isNeedToPostForPlayer set false for lem");
        }
    }

    /**
     * Owns one inflated template view: its dot container, the two music control views, the segment
     * list and the handler that runs the progress ticker. Because it is an inner class it reads
     * the outer player's videoView directly.
     */
    final class TemplateLayout {
        private final View controlView;
        private final View controlView2;
        private final LinearLayout indicatorContainer;
        private final String videoPath;
        private final List<Segment> segments;
        private View layout;
        private Handler handler = new Handler(Looper.getMainLooper());
        private int currentSegmentIndex = 0;
        /**
         * Makes both control views visible again after startVideo hid them for the start of
         * playback.
         */
        public static void showControls(TemplateLayout templateLayout) {
            templateLayout.controlView.setVisibility(View.VISIBLE);
            templateLayout.controlView2.setVisibility(View.VISIBLE);
        }
        TemplateLayout(final FrameLayout view, @NonNull final List<Segment> segments, final String videoPath,
                       final boolean verticalOrientation) {
            this.layout = view;
            this.segments = segments;
            // Vertical and horizontal templates use different dot and control views in the same
            // layout, so the ids are picked from the orientation flag.
            this.indicatorContainer = (LinearLayout) view.findViewById(
                    verticalOrientation ? R.id.dots_container_v : R.id.dots_container);
            this.controlView = view.findViewById(
                    verticalOrientation ? R.id.music_controller_bottom_margin_v : R.id.music_controller_bottom_margin);
            this.controlView2 = view.findViewById(R.id.container_play_music);
            this.videoPath = videoPath;
        }

        final View getLayout() {
            return this.layout;
        }

        /**
         * Hides both control views, sets a first-frame callback and starts the video, then runs
         * the ticker once right away. The ticker runs even when videoView is null, but in that
         * case it returns without rescheduling.
         */
        final void startVideo() {
            if (StoryTemplatePlayer.this.videoView != null) {

                StoryTemplatePlayer.this.videoView.setVideoPath(this.videoPath);
                this.controlView.setVisibility(View.INVISIBLE);
                this.controlView2.setVisibility(View.INVISIBLE);
                StoryTemplatePlayer.this.videoView.setOnFirstFrameCallback(new ItemClickListener(this, 0));
                StoryTemplatePlayer.this.videoView.start(true);
            }
            this.progressTicker.run();
        }
        /**
         * Mirrors the music controls and moves the dots to the left, only on Teton products in
         * display mode 1 with a right-to-left layout direction; in every other case it returns at
         * once.
         */
        final void applyRtlLayout() {

            if (!ProductTypeUtil.isTetonProduct() || !(AppUtil.getDisplayMode() == 1) || !AppUtil.isLayoutDirectionRtl()) {
                return;
            }
            View music_controller = controlView2;
            if (music_controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                // Forces the left-to-right direction before the right/top gravity is applied, so
                // the gravity is not mirrored a second time.
                music_controller.setLayoutDirection(ZERO);
                FrameLayout.LayoutParams musicControllerBottomLp = (FrameLayout.LayoutParams) music_controller.getLayoutParams();
                musicControllerBottomLp.gravity = Gravity.RIGHT | Gravity.TOP;
                music_controller.setLayoutParams(musicControllerBottomLp);
                musicOffView.setScaleX(-1f);
                musicOnView.setScaleX(-1f);
            }
            View music_controller_bottom_margin = this.controlView;
            if (music_controller_bottom_margin.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                // If the dot container does not use LinearLayout parameters the method stops here
                // and leaves the bottom controls and the dots alone.
                if (!(indicatorContainer.getLayoutParams() instanceof LinearLayout.LayoutParams))
                    return;
                music_controller_bottom_margin.setLayoutDirection(ZERO);
                FrameLayout.LayoutParams musicControllerBottomMarginLp = (FrameLayout.LayoutParams) music_controller_bottom_margin.getLayoutParams();
                musicControllerBottomMarginLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                music_controller_bottom_margin.setScaleX(-1f);
                musicControllerBottomMarginLp.rightMargin = AppUtil.dpToPixel(10);
                music_controller_bottom_margin.setLayoutParams(musicControllerBottomMarginLp);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)indicatorContainer.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                indicatorContainer.setLayoutParams(layoutParams);
                Log.info("u", "convertVideoLytToRtl");
            }
        }

        private Runnable progressTicker = new Runnable() {
            @Override
            public final void run() {
                // The ticker returns without rescheduling when the video view is gone, so polling
                // ends on its own once dismissPlayer or startPlayback sets videoView to null.
                if (TemplateLayout.this.getOuter().videoView == null || TemplateLayout.this.segments == null) {
                    return;
                }
                long currentTime = (long) TemplateLayout.this.getOuter().videoView.getCurrentPosition();
                for (int index = 0; index < TemplateLayout.this.segments.size(); index++) {
                    Segment segment = TemplateLayout.this.segments.get(index);
                    // Both bounds are exclusive and duration is used directly as the end position.
                    // For example, with segments (delay 0, duration 3000) and (delay 3000,
                    // duration 6000), a position of 4500 picks index 1, while exactly 3000 matches
                    // neither and the previous index is kept.
                    if (currentTime > segment.getDelay() && currentTime < segment.getDuration()) {
                        TemplateLayout.this.currentSegmentIndex = index;
                        break;
                    }
                }
                // Only ImageView children are counted as dots; the dot whose child index equals
                // the segment index gets the current-indicator drawable and every other dot gets
                // the plain one.
                for (int childViewIndex = 0; childViewIndex < TemplateLayout.this.indicatorContainer.getChildCount(); childViewIndex++) {
                    if (TemplateLayout.this.indicatorContainer.getChildAt(childViewIndex) instanceof ImageView) {
                        ((ImageView) TemplateLayout.this.indicatorContainer.getChildAt(childViewIndex)).setImageResource(childViewIndex == TemplateLayout.this.currentSegmentIndex ? R.drawable.story_menu_current_indicator : R.drawable.story_menu_play_indicator);
                    }
                }
                // Reschedules itself every 100 ms on the main looper until the layout is replaced
                // or dismissed, which removes these callbacks.
                TemplateLayout.this.handler.postDelayed(TemplateLayout.this.progressTicker, 100);
            }
        };

        final StoryTemplatePlayer getOuter() {
            return StoryTemplatePlayer.this;
        }
    }

    /**
     * Lays out the video container, the tip and, if requested, the rotated template view again
     * from the stored rotation, then applies the right-to-left mirroring again. It uses
     * templateLayout whenever currentTemplate is set, so it needs the two to be set together.
     */
    public static void refresh(StoryTemplatePlayer storyTemplatePlayer, boolean needReLayoutTemplateView) {
        if (storyTemplatePlayer.currentTemplate != null) {
            storyTemplatePlayer.layoutVideoView(storyTemplatePlayer.currentTemplate, storyTemplatePlayer.templateLayout.getLayout());
        }

        if (storyTemplatePlayer.tipView != null) {
            storyTemplatePlayer.layoutTipView(storyTemplatePlayer.tipView);
        }

        // The full template view relayout needs a container and a template, so it is skipped
        // before the first playback and after stop.
        if (needReLayoutTemplateView && storyTemplatePlayer.context != null && storyTemplatePlayer.videoContainer != null && storyTemplatePlayer.currentTemplate != null) {
            storyTemplatePlayer.layoutTemplateView(storyTemplatePlayer.rotation, storyTemplatePlayer.videoContainer, storyTemplatePlayer.currentTemplate.isVerticalOrientation());
        }

        if (storyTemplatePlayer.templateLayout != null) {
            storyTemplatePlayer.templateLayout.applyRtlLayout();
        }
    }

    /**
     * Applies one orientation angle to the container and then to the tip; the order does not
     * matter because each reads only its own view's parameters.
     */
    public static void applyRotation(StoryTemplatePlayer storyTemplatePlayer, View containerView, Template2 template,
                              int orientation) {
        storyTemplatePlayer.layoutTemplateView(orientation, containerView, template.isVerticalOrientation());
        storyTemplatePlayer.updateTipPosition(orientation, containerView);
    }

    /**
     * Hands the volume down and up key codes to the mode callback; dismissPlayer later passes null
     * to clear the list.
     */
    public static void blockVolumeKeys(StoryTemplatePlayer storyTemplatePlayer) {
        List<Integer> keysToBlock = Arrays.asList(new Integer[] {
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP });
        storyTemplatePlayer.modeCallback.updateBypassedKeys(keysToBlock);
    }

    /**
     * Stores "0" in the music preference, which startPlayback reads to decide the initial music
     * state, mutes the video and swaps the icons, moving accessibility focus to the visible one.
     */
    public static void turnMusicOff(StoryTemplatePlayer storyTemplatePlayer) {
        PreferencesUtil.writeString("persist_on_awhile", "music_volume_name", "0");
        storyTemplatePlayer.videoView.closeMusic();
        storyTemplatePlayer.musicOnView.setVisibility(View.GONE);
        storyTemplatePlayer.musicOffView.setVisibility(View.VISIBLE);
        AccessibilityUtil.obtainFocusActively(storyTemplatePlayer.musicOffView);
        ReporterWrap.atModeMusicStatus("StoryMode", "open");
    }

    /**
     * Teardown in order: clear the key list, stop the dot ticker, take the layout out of the tip
     * area, leave the event bus, then stop and drop the video view. currentTemplate and tipView
     * are left as they are.
     */
    public static void dismissPlayer(StoryTemplatePlayer storyTemplatePlayer) {
        storyTemplatePlayer.modeCallback.updateBypassedKeys(null);
        if (storyTemplatePlayer.templateLayout != null) {
            storyTemplatePlayer.templateLayout.handler.removeCallbacks(storyTemplatePlayer.templateLayout.progressTicker);
            storyTemplatePlayer.uiService.removeViewIn(storyTemplatePlayer.templateLayout.getLayout(), Location.TIP_AREA);
            unregisterBus(storyTemplatePlayer.templateLayout.getOuter());
            if (storyTemplatePlayer.videoView != null) {
                storyTemplatePlayer.videoView.stop();
                storyTemplatePlayer.videoView = null;
            }
        }
    }

    /**
     * Builds and starts playback for one template. The previous layout is torn down first, the
     * same way dismissPlayer does it except for the key list, so the ticker, the view and the bus
     * registration never exist twice.
     */
    public static void startPlayback(StoryTemplatePlayer storyTemplatePlayer, Template2 template) {
        Log.info("u", "start playing video of template:" + template.getTemplateId());
        storyTemplatePlayer.currentTemplate = template;
        ReporterWrap.reportStoryModeTemplatePlay(template.getTemplateId());
        if (storyTemplatePlayer.templateLayout != null) {
            storyTemplatePlayer.templateLayout.handler.removeCallbacks(storyTemplatePlayer.templateLayout.progressTicker);
            storyTemplatePlayer.uiService.removeViewIn(storyTemplatePlayer.templateLayout.getLayout(), Location.TIP_AREA);
            unregisterBus(storyTemplatePlayer.templateLayout.getOuter());
            if (storyTemplatePlayer.videoView != null) {
                storyTemplatePlayer.videoView.stop();
                storyTemplatePlayer.videoView = null;
            }
        }
        FrameLayout frameLayout = (FrameLayout) View.inflate(storyTemplatePlayer.context,
                R.layout.template_item_layout_new, null);
        LinearLayout dotContainer = (LinearLayout) frameLayout.findViewById(
                template.isVerticalOrientation() ? R.id.dots_container_v : R.id.dots_container);
        // The save-as-draft button exists only when story mode is enabled, and it is shown only
        // for templates already saved as a draft.
        if (MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.story.StoryMode")) {
            storyTemplatePlayer.saveDraftButton = (Button) frameLayout.findViewById(
                    template.isVerticalOrientation() ? R.id.tv_save_as_draft_v : R.id.tv_save_as_draft);
            storyTemplatePlayer.saveDraftButton.setOnClickListener(new DelegatingClickListener(
                    storyTemplatePlayer));
            String saveDraftText = storyTemplatePlayer.context.getString(R.string.save_as_draft);
            storyTemplatePlayer.saveDraftButton.setText(saveDraftText);
            storyTemplatePlayer.saveDraftButton.setVisibility(
                    template.hasBeenSaveAsDraft() ? View.VISIBLE : View.GONE);
        }
        String desc;
        // Expects the template to have at least one segment; the first segment's operation config
        // chooses between the slow-motion text and the plain duration and shot-count text.
        if ("beauty_super_slow_mo".equals(template.getSegmentsOptional().get().get(0).getOperationConfig())) {
            // Integer division to whole seconds: a timestamp of 2500 ms gives 2, which also
            // chooses the plural form of the text.
            int delaySeconds = (int) template.getSegmentsOptional().get().get(0).getTimestamp() / 1000;
            int totalDuration = template.getDurationSeconds();
            String fastDuration = storyTemplatePlayer.context.getResources().getQuantityString(R.plurals.clips_story_template_fast_duration, delaySeconds, delaySeconds);
            String normalDuration = storyTemplatePlayer.context.getResources().getQuantityString(R.plurals.clips_story_template_fast_duration, totalDuration, totalDuration);
            desc = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    storyTemplatePlayer.context.getString(R.string.clips_story_sloclips_tips_desc),
                    fastDuration,
                    normalDuration);
        } else {
            String secondsStr = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    storyTemplatePlayer.context.getResources().getQuantityString(R.plurals.clips_story_template_duration, template.getDurationSeconds()), template.getDurationSeconds());
            String images = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    storyTemplatePlayer.context.getResources().getQuantityString(R.plurals.image_count,
                            template.getShotsCount()), template.getShotsCount());
            // The final join uses the root locale, while the two parts above use the display
            // locale for their numbers.
            desc = String.format(Locale.ROOT, storyTemplatePlayer.context.getString(R.string.clips_story_template_desc), secondsStr, images);
        }
        FunctionalTextView durationTextView = (FunctionalTextView) frameLayout.findViewById(
                template.isVerticalOrientation() ? R.id.template_duration_v : R.id.template_duration);
        durationTextView.setText(desc);
        FunctionalTextView descTextView = (FunctionalTextView) frameLayout.findViewById(
                template.isVerticalOrientation() ? R.id.template_desc_v : R.id.template_desc);
        // At the largest font scales the two labels are capped at their current text size.
        if (SuitableAgingUtil.isExtraLargeTwoOrThreeFrontSize()) {
            float durationSize = durationTextView.getTextSize();
            SuitableAgingUtil.limitationViewSize(durationTextView, durationSize);
            float descSize = descTextView.getTextSize();
            SuitableAgingUtil.limitationViewSize(descTextView, descSize);
        }

        if (template.getDescriptionId() != null) {
            descTextView.setText(storyTemplatePlayer.context.getString(ResourceUtil.getStringId(storyTemplatePlayer.context,
                    template.getDescriptionId())));
        }
        // The video container is sized before the dots and tip are added, so the container layout
        // and the tip layout are independent.
        storyTemplatePlayer.layoutVideoView(template, frameLayout);
        // One dot per shot, each 4 dp square with a 6 dp end margin except the last; five shots
        // take 5×4 + 4×6 = 44 dp.
        for (int i = 0; i < template.getShotsCount(); i++) {
            ImageView imageView = new ImageView(storyTemplatePlayer.context);
            imageView.setImageResource(R.drawable.story_menu_play_indicator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SMALL_MARGIN_PX, SMALL_MARGIN_PX);
            layoutParams.setMarginEnd(i == template.getShotsCount() - 1 ? ZERO : DOT_MARGIN_PX);
            imageView.setLayoutParams(layoutParams);
            dotContainer.addView(imageView);
        }
        storyTemplatePlayer.tipView = (TextView) frameLayout.findViewById(R.id.tip_text);
        storyTemplatePlayer.layoutTipView(storyTemplatePlayer.tipView);
        TextView tipTextView = storyTemplatePlayer.tipView;

        // Starts out false and is not set anywhere in this class, so the else branch runs unless
        // other code sets it.
        if (storyTemplatePlayer.videoFirstFrameShown) {
            float tipTextSize = AppUtil.getDimensionPixelSize(R.dimen.tips_text_default_size);
            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        } else {
            SuitableAgingUtil.setTipsTextSize(tipTextView, storyTemplatePlayer.context);
            TextView cancelButton = tipTextView;
            // A global layout listener on the tip is added each time this branch runs, with the
            // tip passed to it as well.
            cancelButton.getViewTreeObserver().addOnGlobalLayoutListener(new CancelClickListener(storyTemplatePlayer, cancelButton));
        }

        storyTemplatePlayer.videoView = (TextureVideoView) frameLayout.findViewById(R.id.texture_video_view);
        storyTemplatePlayer.musicOnView = (FunctionalImageView) frameLayout.findViewById(R.id.music_on);
        storyTemplatePlayer.musicOffView = (FunctionalImageView) frameLayout.findViewById(R.id.music_off);
        // Auto rotation of the music icons is turned off here because these icons are placed by
        // the layout code instead.
        storyTemplatePlayer.musicOnView.setAutoRotateEnable(false);
        storyTemplatePlayer.musicOffView.setAutoRotateEnable(false);
        // The preference defaults to "0", so music starts muted until turnMusicOn has stored "1".
        if (PreferencesUtil.readString("persist_on_awhile", "music_volume_name", "0").equals("0")) {
            storyTemplatePlayer.videoView.closeMusic();
            storyTemplatePlayer.musicOnView.setVisibility(View.GONE);
            storyTemplatePlayer.musicOffView.setVisibility(View.VISIBLE);
            AccessibilityUtil.obtainFocusActively(storyTemplatePlayer.musicOffView);
        } else {
            storyTemplatePlayer.videoView.openMusic();
            storyTemplatePlayer.musicOnView.setVisibility(View.VISIBLE);
            storyTemplatePlayer.musicOffView.setVisibility(View.GONE);
            AccessibilityUtil.obtainFocusActively(storyTemplatePlayer.musicOnView);
        }
        storyTemplatePlayer.musicOffView.setOnClickListener(new MultiActionClickListener(storyTemplatePlayer, 0));
        storyTemplatePlayer.musicOnView.setOnClickListener(new ToggleClickListener(storyTemplatePlayer, 0));
        storyTemplatePlayer.videoContainer = frameLayout.findViewById(R.id.templates_video_container);
        View containerView = storyTemplatePlayer.videoContainer;
        // The RotateHelper must exist before the orientation call below; onOrientationChanged does
        // nothing while rotateHelper is null.
        storyTemplatePlayer.rotateHelper = new RotateHelper(new SdCardRotateCallbacks(storyTemplatePlayer,
                containerView, template));
        if (!storyTemplatePlayer.busRegistered) {
            // Applies the current orientation from the bus right away, before registering, so the
            // new layout starts at the right angle without waiting for the next event.
            storyTemplatePlayer.onOrientationChanged(RotationUtil.getStickerOrientationEvent(
                    ActivityUtil.getBus(storyTemplatePlayer.context)));
            ActivityUtil.getBus(storyTemplatePlayer.context).register(storyTemplatePlayer);
            storyTemplatePlayer.busRegistered = true;
        }

        String videoPath = template.getPreviewVideoPath();
        storyTemplatePlayer.templates.indexOf(template);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StoryTemplatePlayer innerTemplateLayout = storyTemplatePlayer;
        // An inner class needs its outer instance, hence the qualified new on the player.
        storyTemplatePlayer.templateLayout = innerTemplateLayout.new TemplateLayout(frameLayout, template.getSegmentsOptional().get(), videoPath, template.isVerticalOrientation());
        storyTemplatePlayer.templateLayout.applyRtlLayout();
        // The view is added to the tip area before startVideo, so the video view is attached when
        // playback begins.
        storyTemplatePlayer.uiService.addViewIn(storyTemplatePlayer.templateLayout.getLayout(), Location.TIP_AREA);
        storyTemplatePlayer.templateLayout.startVideo();
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(storyTemplatePlayer, 18));
    }

    /**
     * Looks up the overlay once and installs the forwarding listener; later calls do nothing until
     * hideTouchOverlay clears the reference.
     */
    public static void showTouchOverlay(StoryTemplatePlayer objInstance) {
        if (objInstance.touchOverlay == null && (objInstance.context instanceof Activity)) {
            objInstance.touchOverlay = ((Activity) objInstance.context).findViewById(
                    R.id.story_play_touch_overlay);
            objInstance.touchOverlay.setVisibility(View.VISIBLE);
            objInstance.touchOverlay.setOnTouchListener(objInstance.overlayTouchListener);
        }
    }

    /**
     * The opposite of turnMusicOff: stores "1", opens the video's audio, shows the music-on icon
     * and gives it accessibility focus.
     */
    public static void turnMusicOn(StoryTemplatePlayer objInstance) {
        PreferencesUtil.writeString("persist_on_awhile", "music_volume_name", "1");
        objInstance.videoView.openMusic();
        objInstance.musicOnView.setVisibility(View.VISIBLE);
        objInstance.musicOffView.setVisibility(View.GONE);
        AccessibilityUtil.obtainFocusActively(objInstance.musicOnView);
        ReporterWrap.atModeMusicStatus("StoryMode", "close");
    }

    /**
     * Needs setFinishCallback to have been called first, because the callback is run without a
     * null check.
     */
    public static void runFinishCallback(StoryTemplatePlayer objInstance) {
        objInstance.finishCallback.run();
    }

    /**
     * Hides the overlay and drops the reference, so the next showTouchOverlay looks the view up
     * again.
     */
    public static void hideTouchOverlay(StoryTemplatePlayer view) {
        if (view.touchOverlay != null) {
            view.touchOverlay.setVisibility(View.GONE);
            view.touchOverlay = null;
        }
    }

    /**
     * Safe to call more than once; the flag makes later calls do nothing and lets startPlayback
     * register again.
     */
    static void unregisterBus(StoryTemplatePlayer objInstance) {
        if (objInstance.busRegistered) {
            ActivityUtil.getBus(objInstance.context).unregister(objInstance);
            objInstance.busRegistered = false;
        }
    }

    /**
     * Rotates the tip and moves it across the preview area. The angle is stored before any early
     * return, so refresh and layoutTipView can reuse it even when the tip is not ready yet.
     */
    private void updateTipPosition(int orientation, View view) {
        this.rotation = orientation;
        if (this.tipView == null || view == null) {
            return;
        }

        this.tipView.setRotation((float) orientation);
        ViewGroup.LayoutParams tipLp = this.tipView.getLayoutParams();
        ViewGroup.LayoutParams videoLp = view.getLayoutParams();
        if (tipLp == null || videoLp == null) {
            return;
        }
        // The tip is visible only at right angles; while the device is turning, at an angle such
        // as 45, it stays hidden.
        this.tipView.setVisibility(View.GONE);
        if (orientation % 90 == 0) {
            this.tipView.setVisibility(View.VISIBLE);
        }
        // Measuring with both specs at zero, meaning unspecified, gives the tip's natural size,
        // which the padding math below needs.
        this.tipView.measure(0, 0);
        int tipHeight = this.tipView.getMeasuredHeight();
        int tipWidth = this.tipView.getMeasuredWidth();
        Rect tabBarRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(this.context);
        Rect screenRect = (Rect) CameraLogHelper.getPreviewPlaceholderRect(this.context);
        // 1 when upright and 0 on its side: at 0 the value is |90 − 0| / 90 = 1, at 90 it is 0, at
        // 270 it is |90 − 90| / 90 = 0, and at 45 it is 0.5. tipRatio is its complement, so
        // offsets reach full size in landscape.
        float rotationRatio = Math.abs(90 - (orientation % 180)) * 1.0f / 90;
        // Scale applied to the final translation; stays 1 on folded Alta devices
        float translationScale = 1.0f;
        float tipRatio = 1 - rotationRatio;
        int rotatedTop = screenRect.top;
        float baseOffset = (float) ZERO;
        if (this.uiService.getUiType() == UiType.TAH_FULL) {
            // On TAH_FULL the reference top is the tab bar's bottom edge minus a gap, and the base
            // offset is moved back by the button size minus the tip shift.
            rotatedTop = tabBarRect.bottom - LANDSCAPE_GAP_PX;
            baseOffset = (float) ZERO - (BUTTON_SIZE_PX - TIP_SHIFT_PX);
        }
        // Centers the tip between the reference top and the preview bottom after removing the
        // control strip and the tip's own height, then raises it by a small shift.
        float verticalPadding = (((float) screenRect.bottom - (float) rotatedTop)
                - CONTROL_HEIGHT_PX - tipHeight) * 0.5f - SMALL_SHIFT_PX;
        // Uses the tip's height across the preview width because, once turned 90 degrees, that
        // height lies horizontally.
        float horizontalPadding = ((((float) screenRect.right - (float) screenRect.left) - tipHeight)
                * 0.5f);
        float offsetY = ValueUtil.mapValue(horizontalPadding, TIP_SHIFT_PX, tipRatio, baseOffset);
        if (this.uiService.getUiType() == UiType.BAL_FOLD) {
            verticalPadding = (((float) screenRect.bottom - tipWidth) - tipHeight) * 0.5f
                    - TIP_SHIFT_PX - tabBarRect.height() - LANDSCAPE_GAP_PX;
        }
        // ALT_FOLD uses a fixed pixel padding with full weight; on folded Alta devices the padding
        // is also fixed, 1350 on its side and 1750 upright.
        if (this.uiService.getUiType() == UiType.ALT_FOLD) {
            verticalPadding = 880.0f;
            tipRatio = 1.0f;
        }
        if (AltProductUtil.isAltaFolded()) {
            if (this.rotation != 0 && this.rotation != 180) {
                verticalPadding = 1350.0f;
            } else {
                verticalPadding = 1750.0f;
            }
        } else {
            translationScale = tipRatio;
        }
        if (MivoViaModeConfig.isConfigAvailable()) {
            verticalPadding -= StoryTemplatePlayer.ROTATED_TIP_PX;
        }
        // The horizontal shift changes sign at 270 degrees, so the tip moves toward the same
        // physical edge in both landscape directions.
        this.tipView.setTranslationX(this.rotation == 270 ? -translationScale * offsetY : translationScale * offsetY);
        this.tipView.setTranslationY(translationScale * verticalPadding);
    }

    /**
     * Rotates the video container and moves it by a share of the free space that grows from 0
     * upright to full at 90 or 270 degrees. Vertical templates use fixed dp shifts instead of the
     * computed height.
     */
    private void layoutTemplateView(int orientation, View view, boolean templateIsVertical) {
        if (view == null) {
            return;
        }
        view.setRotation((float) orientation);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }

        float rotateProgress = Math.abs(90 - (orientation % 180)) * 1.0f / 90;
        float progress = 1 - rotateProgress;
        Rect tabBarRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(this.context);
        Rect screenRect = (Rect) CameraLogHelper.getPreviewPlaceholderRect(this.context);
        boolean needOffsetArea = false;
        int space = screenRect.top;
        // Every UI type except PHONE and ALT_MULTI_WINDOW measures the free space from the tab
        // bar's bottom edge plus a gap instead of the preview top.
        if (!(this.uiService.getUiType() == UiType.PHONE || this.uiService.getUiType() == UiType.ALT_MULTI_WINDOW)) {
            needOffsetArea = true;
        }
        if (needOffsetArea) {
            space = tabBarRect.bottom + LANDSCAPE_GAP_PX;
        }

        // At 3 px per dp, a bottom of 2000, space of 200 and height of 900 give (2000 − 200 − 288
        // − 900) × 0.5 − 72 = 234 px.
        float needTransHeight = (((float) screenRect.bottom - space - CONTROL_HEIGHT_PX
                - params.height) * 0.5f - TIP_OFFSET_PX);
        if (this.uiService.getUiType() == UiType.BAL_FOLD) {
            needTransHeight = needTransHeight - tabBarRect.height();
        }
        if (this.uiService.getUiType() == UiType.ALT_FOLD) {
            needTransHeight = 0.0f;
        }
        // The shift is negative, moving the container up by progress times the amount; it is zero
        // when upright.
        view.setTranslationY(-progress * (templateIsVertical ? (float) ROTATED_TIP_PX : needTransHeight));

        if (templateIsVertical) {
            float needTransWidth = progress * (float) SMALL_SHIFT_PX;
            // Subtracts 360 once, so 450 becomes 90. Angles under 180 move the container to the
            // left and the rest to the right, by up to 12 dp.
            int tempRotate = orientation >= 360 ? orientation - 360 : orientation;
            view.setTranslationX(tempRotate < 180 ? -needTransWidth : needTransWidth);
        }
    }

    /**
     * Posts a tip update with zero, only when the UI service is a UiServiceImpl and its tip area
     * container is a TipScreenArea.
     */
    private void resetContainerScroll() {
        Container tipArea = null;
        if (this.uiService instanceof UiServiceImpl) {
            tipArea = ((UiServiceImpl) this.uiService).getUiLayoutManager().getContainer(Location.TIP_AREA);
        }
        if (tipArea instanceof TipScreenArea) {
            ((TipScreenArea) tipArea).postTipsUpdate(ZERO);
        }
    }

    /**
     * Sizes the video container from the template resolution and sets its bottom margin for the
     * current product and mode.
     */
    private void layoutVideoView(Template2 template, View root) {
        double videoFrameWidth;
        if (ActivityUtil.getCameraEnvironment(this.context).get(UiServiceInterface.class).getUiType() == UiType.PHONE || ActivityUtil.getCameraEnvironment(this.context).get(UiServiceInterface.class).getUiType() == UiType.ALT_MULTI_WINDOW) {
            // PHONE and ALT_MULTI_WINDOW fill the screen width minus 16 dp on each side; every
            // other UI type uses a fixed 316 dp.
            videoFrameWidth = AppUtil.getScreenWidth() - SIDE_PADDING_PX * 2;
        } else {
            videoFrameWidth = VIDEO_WIDTH_PX;
        }
        FrameLayout.LayoutParams videoContainerLp;
        int shortCuts = ZERO;
        if (template.isVerticalOrientation()) {
            // For a vertical template with resolution [1080, 1920] and a frame width of 1000 px,
            // the width is 1000 / 1.778 × 0.86 ≈ 483 and the height is 860. shortCuts stays zero
            // in this branch.
            int verticalWidth =
                    (int) ((videoFrameWidth / ((template.getResolution()[1] * 1.0) / template.getResolution()[0]))
                            * 0.86f);
            videoContainerLp =
                    new FrameLayout.LayoutParams(verticalWidth, (int) (videoFrameWidth * 0.86f), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        } else {
            // A landscape template keeps the full width and scales the height, so [1920, 1080] at
            // 948 px gives a height of about 533.
            shortCuts = (int) (videoFrameWidth / ((template.getResolution()[0] * 1.0) / template.getResolution()[1]));
            videoContainerLp = new FrameLayout.LayoutParams((int) videoFrameWidth, shortCuts,
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }

        int container_bottom_distance_dp = BOTTOM_MARGIN_PX;
        // The order of checks matters: story mode wins, then Bali folded, then Alta folded, where
        // the margin is half of the half-height minus the video height; otherwise the default 120
        // dp is used.
        if (MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.story.StoryMode")) {
            container_bottom_distance_dp = STORY_BOTTOM_PX;
        } else {
            if (ViewAnimUtil.isBaliFolded()) {
                resetContainerScroll();
                container_bottom_distance_dp = FOLD_BOTTOM_PX;
            } else if (AltProductUtil.isAltaFolded()) {
                int unfoldPreviewTop =
                        (AltProductUtil.getHalfMainViewHeight(this.context) - shortCuts) / 2;
                container_bottom_distance_dp = unfoldPreviewTop;
            } else {
                resetContainerScroll();
            }
        }
        videoContainerLp.setMargins(ZERO, ZERO, ZERO, container_bottom_distance_dp);
        root.findViewById(R.id.templates_video_container).setLayoutParams(videoContainerLp);
    }

    /**
     * Gives the tip a fixed width and centers it at the top, below the tab bar except on PHONE and
     * ALT_MULTI_WINDOW, then positions it again for the stored rotation.
     */
    private void layoutTipView(TextView tipView) {
        Rect tabBarRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(this.context);
        FrameLayout.LayoutParams tipLp = new FrameLayout.LayoutParams(TIP_WIDTH_PX,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        if (this.uiService.getUiType() == UiType.PHONE || this.uiService.getUiType() == UiType.ALT_MULTI_WINDOW) {
            tipLp.setMargins(ZERO, TIP_TOP_PX, ZERO, ZERO);
        } else {
            tipLp.setMargins(ZERO, tabBarRect.bottom + TIP_TOP_PX, ZERO, ZERO);
        }
        tipView.setLayoutParams(tipLp);
        // The tip is passed as its own reference view, so the layout parameters just set are the
        // ones checked for null.
        updateTipPosition(rotation, tipView);
    }

    /**
     * Entry point: ignores null or invalid templates and a template that is already playing, then
     * posts the playback work to the main thread.
     */
    public final void play(Template2 template) {
        if (template == null) {
            Log.info("u", "onPlay ignored, template is null");
            return;
        }
        if (!template.isValid()) {
            Log.info("u", "onPlay ignored, template is not valid");
            return;
        }
        HandlerThreadUtil.runOnMainThread(true, new ModuleDispatchTask(this, 18));
        // A template that equals the current one but has stopped playing still goes through and is
        // started again.
        if (template.equals(this.currentTemplate) && this.templateLayout != null) {
            TextureVideoView videoView = this.templateLayout.getOuter().videoView;
            boolean playIsPlaying = false;
            if (videoView != null && videoView.isPlaying()) {
                playIsPlaying = true;
            }
            if (playIsPlaying) {
                Log.info("u", this.currentTemplate.getTemplateId() + " is playing, play ignored");
                return;
            }
        }
        // Fold display products add the UI type callback on each play; stop removes it.
        if (ProductTypeUtil.isFoldDispProduct()) {
            this.uiService.addUiTypeCallback(this.foldCallback);
        }
        HandlerThreadUtil.runOnMainThread(postOnPlayer, new ModeActionRunnable(6, this, template));
    }

    public final void setFinishCallback(StoryRunnable finishCallback) {
        this.finishCallback = finishCallback;
    }

    public final void setTemplates(List<Template2> templates) {
        this.templates = templates;
    }

    /**
     * Clearing currentTemplate here means the next play of the same template is not skipped by the
     * equality check in play.
     */
    public final void stop() {
        if (ProductTypeUtil.isFoldDispProduct()) {
            this.uiService.removeUiTypeCallback(this.foldCallback);
        }
        this.currentTemplate = null;
        HandlerThreadUtil.runOnMainThread(this.postOnPlayer, new JobById(this, 11));
    }

    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        if (this.rotateHelper != null) {
            this.rotateHelper.setRotation(orientationChanged.getOrientationChanged(), !orientationChanged.isProducedByRegisterCall());
            this.rotateHelper.setAnimatorSetScale(this.videoContainer);
        }
    }
}
