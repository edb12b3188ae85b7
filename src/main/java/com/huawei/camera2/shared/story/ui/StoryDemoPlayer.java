/*
 * Plays a story template's demo video as an overlay in the camera's tip area, with one dot per
 * shot, description texts, a music toggle and an optional continue-filming button. play checks the
 * template, sets the volume-key bypass, ignores a repeat of the template already playing, and
 * posts start to the main thread. start tears down the previous DemoPlayerView, inflates a fresh
 * layout, wires rotation handling and event-bus registration, then adds the view and starts the
 * video. Orientation events and, on fold-display products, UI-type changes re-run the layout and
 * translation math for the video holder and top description. setTemplates must be called before
 * play, because start calls templates.indexOf.
 */
package com.huawei.camera2.shared.story.ui;

import support.common.helper.outline.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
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

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.shared.story.BypassedKeyController;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.shared.story.template.Template;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.element.TextureVideoView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.TipScreenArea;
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
import com.huawei.util.BalProductUtil;
import com.huawei.util.IntegratedModeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

public class StoryDemoPlayer {
    /**
     * Pixel sizes are computed once, when the class loads, from dp values.
     */
    private static final int VIDEO_VIEW_WIDTH = AppUtil.dpToPixel(316);
    private static final int VIDEO_VIEW_MARGIN_BOTTOM = AppUtil.dpToPixel(120);
    private static final int VIDEO_VIEW_MARGIN_SIDE = AppUtil.dpToPixel(16);
    private static final int VIDEO_VIEW_MARGIN_BOTTOM_INTEGRATED = AppUtil.dpToPixel(146);
    private static final int VIDEO_VIEW_MARGIN_BOTTOM_TEMPLATE = AppUtil.dpToPixel(24);
    private static final int TOP_DESC_MARGIN_SIDE = AppUtil.dpToPixel(20);
    private static final int TOP_VIEW_MARGIN_SIDE = AppUtil.dpToPixel(16);
    private static final int TEMPLATE_IMAGE_HEIGHT_SIDE = AppUtil.dpToPixel(96);
    private static final int VIDEO_VIEW_MARGIN_BOTTOM_BAL_HALF = AppUtil.dpToPixel(282);
    private static final int TAH_FULL_MARGIN_SIDE = AppUtil.dpToPixel(36);
    private static final int INTEGRATED_MODE_MARGIN_SIDE = AppUtil.dpToPixel(34);
    private static final int PORTRAIT_TEMPLATE_SCALE = AppUtil.dpToPixel(12);
    private static final int TOP_DESC_WIDTH = AppUtil.dpToPixel(312);
    private static final String TAG = "StoryDemoPlayer";
    private final Context context;
    private final BypassedKeyController bypassedKeyController;
    private DemoPlayerView demoPlayerView;
    private TextureVideoView videoView;
    private View lytClipView;
    private View previewBlackCover;
    private static final int DOT_WIDTH = AppUtil.dpToPixel(4);
    private static final int DOT_MARGIN_END = AppUtil.dpToPixel(6);
    /**
     * Position of the playing template in templates as returned by indexOf, so -1 when it is not
     * in the list.
     */
    private int currentIndex;
    private List<Template> templates;
    private Runnable onContinueRunnable;
    private Button continueFilmingButton;
    /**
     * Last orientation given to setTopTipsDescRotation; updateTopDescLayout and
     * changeVedioLayoutUiType reuse it when they re-lay out without a new event.
     */
    private int rotation;
    private RotateHelper rotateHelper;
    /**
     * Keeps register and unregister on the event bus paired, so neither runs twice in a row.
     */
    private boolean hasBusRegistered;
    private TextView topTipsDescView;
    private FunctionalImageView btnMusicOpen;
    private FunctionalImageView btnMusicDisable;
    /**
     * Null when nothing is playing. start sets it and stop clears it; play uses it to skip repeats
     * and uiTypeCallback uses it to decide whether to re-lay out.
     */
    private Template playingTemplate = null;
    private final UiServiceInterface uiService;
    /**
     * 48dp in pixels; only the TAH_FULL branch of setTopTipsDescRotation reads it, to derive
     * smallRate.
     */
    private static final int SLIDE_SLOP_PIXEL = AppUtil.dpToPixel(2 * 24);
    /**
     * Forwards every touch on the black preview cover to the activity's mode switcher, so gestures
     * over the cover still reach it. It returns true and consumes the event even when no switcher
     * is found.
     */
    private View.OnTouchListener slideListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ModeSwitcher modeSwitcher = null;
            if (context instanceof Activity) {
                modeSwitcher = ((Activity) context).findViewById(R.id.mode_switcher);
            }
            if (modeSwitcher != null) {
                modeSwitcher.dispatchTouchEvent(event);
            }
            return true;
        }
    };
    /**
     * Registered only on fold-display products. It re-lays out the video holder and top text for
     * the new UI type. The video rotation is re-applied only when the mode-switch flag is set.
     */
    private OnUiTypeChangedCallback uiTypeCallback = (uiType, isModeSwith) -> {
        if(playingTemplate != null) {
            updateLayout(playingTemplate, demoPlayerView.getView());
        }
        if(topTipsDescView != null) {
            updateTopDescLayout(topTipsDescView);
        }
        if(isModeSwith) {
            changeVedioLayoutUiType();
        }
    };
    public StoryDemoPlayer(Context context, UiServiceInterface uiService,
                           BypassedKeyController bypassedKeyController) {
        this.context = context;
        this.uiService = uiService;
        this.bypassedKeyController = bypassedKeyController;
    }

    private void changeVedioLayoutUiType() {
        // Does nothing until start has built a layout and a template is playing; it reuses the
        // stored rotation.
        if(context != null && lytClipView != null && playingTemplate != null) {
            setVideoViewRotation(lytClipView, rotation, playingTemplate.isPortrait());
        }
    }

    private void closeMusicState() {
        // Needs videoView and both music buttons set, so it must run after initMusicView has
        // looked the buttons up.
        videoView.closeMusic();
        btnMusicOpen.setVisibility(View.GONE);
        btnMusicDisable.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a new layout on each call. Indicator, description and title views come in portrait
     * and landscape variants, chosen by template.isPortrait. One 4dp dot is added per shot, with a
     * 6dp end margin on every dot except the last; for 3 shots the margins are 6, 6 and 0 dp.
     */
    private FrameLayout createDemoLayout(Template template) {
        FrameLayout lytDemo = (FrameLayout) View
                .inflate(context, R.layout.lyt_demo_full_preview, null);

        LinearLayout dotIndicator = lytDemo.findViewById(template.isPortrait()
                ? R.id.lyt_dot_indicator_portrait : R.id.lyt_dot_indicator);

        setContinueButton(template, lytDemo);

        String desc = getDescriptionText(template);

        TextView textView = (FunctionalTextView) lytDemo.findViewById(
                template.isPortrait() ? R.id.tv_desc_portrait : R.id.tv_desc);
        textView.setText(desc);

        TextView title = (FunctionalTextView) lytDemo.findViewById(
                template.isPortrait()? R.id.tv_demo_desc_portrait : R.id.tv_demo_desc);
        // Under the largest font settings both texts are limited to their current size.
        if (SuitableAgingUtil.isExtraLargeTwoOrThreeFrontSize(context)) {
            SuitableAgingUtil.limitationViewSize(textView, context, textView.getTextSize());
            SuitableAgingUtil.limitationViewSize(title, context, title.getTextSize());
        }
        // The default title stays unless the template names a string resource, which is looked up
        // by name.
        if (null != template.getTemplateDescId()) {
            int titleId = ResourceUtil.getStringId(context, template.getTemplateDescId());
            title.setText(context.getString(titleId));
        }

        updateLayout(template, lytDemo);

        for (int i = 0; i < template.getShotsCount(); i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.ic_dot);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DOT_WIDTH,
                    DOT_WIDTH);
            layoutParams.setMarginEnd(i == template.getShotsCount() - 1 ? 0 : DOT_MARGIN_END);
            dot.setLayoutParams(layoutParams);

            dotIndicator.addView(dot);
        }

        return lytDemo;
    }

    @NonNull
    private String getDescriptionText(Template template) {
        final String desc;

        // Only the first segment is checked; an empty segment list makes get(0) throw.
        String mode = template.getSegments().get().get(0).getShotMode();
        if ("beauty_super_slow_mo".equals(mode)) {
            // The cast applies to getDuration() before the integer division, so 2500 gives 2.
            int intervalMills = (int) template.getSegments().get().get(0).getDuration() / 1000;

            int duration = template.getDuration();

            desc = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    context.getString(R.string.slow_motion_filming),
                    context.getResources()
                            .getQuantityString(R.plurals.pref_camera_timer, intervalMills, intervalMills),
                    context.getResources()
                            .getQuantityString(R.plurals.pref_camera_timer, duration, duration));
        } else {
            // The plural form is chosen by the duration and then filled with the same number, in
            // the display locale.
            String videoDuration = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    context.getResources()
                            .getQuantityString(R.plurals.story_mode_demo_desc_seconds, template.getDuration()),
                    template.getDuration());
            String videoSlices = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    context.getResources()
                            .getQuantityString(R.plurals.story_mode_demo_desc_parts, template.getShotsCount()),
                    template.getShotsCount());
            // The outer pattern is formatted with Locale.ROOT, while its two parts were already
            // localized above.
            desc = String.format(Locale.ROOT, context.getString(R.string.story_mode_demo_desc),
                    videoDuration, videoSlices);
        }
        return desc;
    }

    /**
     * Priority order: integrated story mode gives 146dp, a BAL half fold gives 282dp, and anything
     * else gives 120dp.
     */
    private int getMarginBottom() {
        if (IntegratedModeUtil.isIntegratedMode(
                "com.huawei.camera2.mode.story.StoryMode")) {
            return VIDEO_VIEW_MARGIN_BOTTOM_INTEGRATED;
        } else if (BalProductUtil.isBalHalfFold()) {
            Container tipArea = null;
            // Side effect on a BAL half fold only: the tip area's vertical translation is reset to
            // 0, when the service and container have the expected concrete types.
            if(uiService instanceof UiServiceImpl){
                tipArea = ((UiServiceImpl) uiService).getUiLayoutManager().getContainer(Location.TIP_AREA);
            }
            if (tipArea instanceof TipScreenArea) {
                ((TipScreenArea) tipArea).setTranslationY(0);
            }
            return VIDEO_VIEW_MARGIN_BOTTOM_BAL_HALF;
        }
        return VIDEO_VIEW_MARGIN_BOTTOM;
    }

    private void initMusicView(FrameLayout dialog) {
        btnMusicOpen = dialog.findViewById(R.id.btn_music_open_preview);
        btnMusicDisable = dialog.findViewById(R.id.btn_music_disable_preview);
        btnMusicOpen.setAutoRotateEnable(false);
        btnMusicDisable.setAutoRotateEnable(false);
        // A stored "0", which is also the default when nothing is stored, starts the demo muted;
        // any other value starts it with sound.
        if ("0".equals(PreferencesUtil.readString("persist_on_awhile", "music_volume_name", "0"))) {
            closeMusicState();
        } else {
            openMusicState();
        }
        // Each button writes the opposite preference value, then switches the video and the
        // visible button to match.
        btnMusicDisable.setOnClickListener((View v) -> {
            PreferencesUtil
                    .writeString("persist_on_awhile", "music_volume_name", "1");
            openMusicState();
            ReporterWrap.atModeMusicStatus("StoryMode",
                    "close");
        });
        btnMusicOpen.setOnClickListener((View v) -> {
            PreferencesUtil
                    .writeString("persist_on_awhile", "music_volume_name", "0");
            closeMusicState();
            ReporterWrap.atModeMusicStatus("StoryMode",
                    "open");
        });
    }

    private void openMusicState() {
        videoView.openMusic();
        btnMusicOpen.setVisibility(View.VISIBLE);
        btnMusicDisable.setVisibility(View.GONE);
    }

    /**
     * Skipped outside integrated story mode, so continueFilmingButton keeps whatever the previous
     * layout set.
     */
    private void setContinueButton(Template template, FrameLayout lytDemo) {
        if (!IntegratedModeUtil
                .isIntegratedMode("com.huawei.camera2.mode.story.StoryMode")) {
            return;
        }
        continueFilmingButton = lytDemo.findViewById(
                template.isPortrait() ? R.id.tv_continue_shot_portrait :
                        R.id.tv_continue_shot);
        // Throws on click if setOnContinueRunnable was never called.
        continueFilmingButton.setOnClickListener(v -> onContinueRunnable.run());
        String btnText = context.getString(R.string.continue_filming);
        continueFilmingButton.setText(btnText);
        // Shown only for templates already saved as a draft.
        continueFilmingButton.setVisibility(template.hasBeenSaveAsDraft()
                ? View.VISIBLE : View.GONE);
    }

    private void setTopTipsDescRotation(int orientation, View rotatedView) {
        // Stored before the null checks, so later re-layouts use the newest orientation even when
        // no view exists yet.
        this.rotation = orientation;
        if (topTipsDescView == null || rotatedView == null) {
            return;
        }
        topTipsDescView.setRotation(orientation);
        ViewGroup.LayoutParams topTipsDescViewLayout = topTipsDescView.getLayoutParams();
        ViewGroup.LayoutParams rotatedViewLayout = rotatedView.getLayoutParams();
        if (topTipsDescViewLayout == null || rotatedViewLayout == null) {
            return;
        }
        // The text stays hidden at any angle that is not a multiple of 90.
        topTipsDescView.setVisibility(View.GONE);
        if (orientation % 90 == 0) {
            topTipsDescView.setVisibility(View.VISIBLE);
        }
        // A measure spec of 0 is UNSPECIFIED, giving the text's natural size. Height and width are
        // then swapped, because after a quarter turn the measured height spans the screen
        // horizontally.
        topTipsDescView.measure(0, 0);
        int tipsDescViewWidthAfterMeasure = topTipsDescView.getMeasuredHeight();
        int tipsDescViewHeightAfterMeasure = topTipsDescView.getMeasuredWidth();
        Rect tabBaralRect = BaseUiModel.from(context).getTabBarRect().get();
        Rect previewRect = BaseUiModel.from(context).getFixedPreviewPlaceHolderRect().get();
        // rate is 0 at 0 and 180 degrees and 1 at 90 and 270: 90 gives 1 - 0/90 = 1, 0 gives 1 -
        // 90/90 = 0, and 45 gives 0.5.
        float rate = 1 - Math.abs(90 - orientation % 180) / 90f;
        float rotateY = 0f;
        // Half the gap between the preview width and the rotated text width.
        float rotateXMargin = (previewRect.right - previewRect.left - tipsDescViewWidthAfterMeasure) * 0.5f;
        float rotateXMarginFinal = rotateXMargin;
        int topTipsSupportUi = previewRect.top;
        float smallRate = 0f;
        if (uiService.getUiType() == UiType.TAH_FULL) {
            topTipsSupportUi = tabBaralRect.bottom - TAH_FULL_MARGIN_SIDE;
            smallRate = -(SLIDE_SLOP_PIXEL - TOP_DESC_MARGIN_SIDE);
        }
        // Half the height between the top reference and the preview bottom, after removing the
        // 96dp template strip and the rotated text height, minus 12dp more.
        float rotateYMargin = (previewRect.bottom - topTipsSupportUi
                - TEMPLATE_IMAGE_HEIGHT_SIDE - tipsDescViewWidthAfterMeasure) * 0.5f
                - PORTRAIT_TEMPLATE_SCALE;
        // On BAL_FOLD this replaces the formula above entirely; the integrated-mode offset below
        // still applies.
        if (uiService.getUiType() == UiType.BAL_FOLD) {
            rotateYMargin = (previewRect.bottom - tipsDescViewHeightAfterMeasure
                    - tipsDescViewWidthAfterMeasure) * 0.5f - TOP_DESC_MARGIN_SIDE
                    - tabBaralRect.height() - TAH_FULL_MARGIN_SIDE;
        }
        if (IntegratedModeUtil
                .isSupportedIntegrated()) {
            rotateYMargin = rotateYMargin - INTEGRATED_MODE_MARGIN_SIDE;
        }
        rotateXMargin = LogHelper.interpolate(rotateXMargin, TOP_DESC_MARGIN_SIDE, rate, smallRate);
        float rotateBigRate = rate;
        // At 270 the X offset is negated, so the text moves to the side opposite the one used at
        // 90.
        rotateXMarginFinal = orientation == 270 ? -rotateBigRate * rotateXMargin : rotateBigRate
                * rotateXMargin;
        // Both translations scale by rate, so at 0 or 180 degrees the X and Y offsets are both 0.
        rotateY = rotateY + rotateBigRate * rotateYMargin;
        topTipsDescView.setTranslationX(rotateXMarginFinal);
        topTipsDescView.setTranslationY(rotateY);
    }

    /**
     * Uses the holder's layout height set by updateLayout. Any UI type other than PHONE measures
     * from 36dp below the tab bar.
     */
    private void setVideoViewRotation(View rotatedView, int orientation, boolean isPortrait) {
        if (rotatedView == null) {
            return;
        }
        rotatedView.setRotation(orientation);
        ViewGroup.LayoutParams rotatedViewLayoutParams = rotatedView.getLayoutParams();
        if (rotatedViewLayoutParams == null) {
            return;
        }

        float rate = 1 - Math.abs(90 - orientation % 180) / 90f;
        Rect tabBaralRect = BaseUiModel.from(context).getTabBarRect().get();
        Rect previewRect = BaseUiModel.from(context).getFixedPreviewPlaceHolderRect().get();
        int topTipsSupportUi = previewRect.top;
        if (uiService.getUiType() != UiType.PHONE) {
            topTipsSupportUi = tabBaralRect.bottom + TAH_FULL_MARGIN_SIDE;
        }

        float rotatedViewYMargin = (previewRect.bottom - topTipsSupportUi
                - TEMPLATE_IMAGE_HEIGHT_SIDE - rotatedViewLayoutParams.height) * 0.5f
                - VIDEO_VIEW_MARGIN_BOTTOM_TEMPLATE;
        if (uiService.getUiType() == UiType.BAL_FOLD) {
            rotatedViewYMargin = rotatedViewYMargin - tabBaralRect.height();
        }
        // Portrait templates ignore the computed margin and always use 34dp.
        rotatedViewYMargin = isPortrait ? INTEGRATED_MODE_MARGIN_SIDE : rotatedViewYMargin;

        // Negative, so the holder moves up; at 90 or 270 a portrait template moves up by 34dp.
        rotatedView.setTranslationY(-rate * rotatedViewYMargin);
        if (isPortrait) {
            int rotationTemp;
            // Angles of 360 or more are brought down by 360 before the side is picked.
            if (orientation < 360) {
                rotationTemp = orientation;
            } else {
                rotationTemp = orientation - 360;
            }
            // Portrait templates also shift 12dp sideways, times rate: left when the angle is at
            // most 90, right otherwise. So 90 gives -12dp and 270 gives +12dp.
            rotatedView.setTranslationX(
                    rotationTemp <= 90 ? -rate * PORTRAIT_TEMPLATE_SCALE : rate * PORTRAIT_TEMPLATE_SCALE);
        }
    }

    private void showPreviewBlackCover() {
        HandlerThreadUtil.runOnMainThread(() -> {
            // Looks the cover up only while the field is null, so repeated starts do nothing until
            // hidePreviewBlackCover clears it.
            if (previewBlackCover == null && context instanceof Activity) {
                previewBlackCover = ((Activity) context).findViewById(R.id.preview_disable_cover);
                previewBlackCover.setVisibility(View.VISIBLE);
                previewBlackCover.setOnTouchListener(slideListener);
            }
        });
    }

    /**
     * Runs on the main thread through play. stop2 on the old player must come before videoView is
     * reassigned, because stop2 sets videoView to null and unregisters the bus.
     */
    private void start(@NonNull Template template) {
        Log.info(TAG, LogHelper.createBuilder("start playing video of template:")
                .append(template.getId()).toString());
        playingTemplate = template;
        ReporterWrap.reportStoryModeTemplatePlay(template.getId());
        if (demoPlayerView != null) {
            uiService.removeViewIn(demoPlayerView.getView(), Location.TIP_AREA);
            demoPlayerView.stop2();
        }
        FrameLayout demoLayout = createDemoLayout(template);
        // videoView must be assigned before initMusicView, whose initial mute or unmute call uses
        // it.
        topTipsDescView = demoLayout.findViewById(R.id.top_tips_desc);
        updateTopDescLayout(topTipsDescView);
        videoView = demoLayout.findViewById(R.id.video_view);
        initMusicView(demoLayout);
        lytClipView = demoLayout.findViewById(R.id.lyt_video_view_holder);
        // A local copy keeps the rotation callback tied to this layout's holder even after
        // lytClipView is reassigned.
        View clipView = lytClipView;
        rotateHelper = new RotateHelper(orientation -> {
            setVideoViewRotation(clipView, orientation, template.isPortrait());
            setTopTipsDescRotation(orientation, clipView);
        });
        // Since stop2 always unregisters, each start re-registers. It first applies the current
        // sticky orientation directly, which is why rotateHelper and lytClipView are set before
        // this.
        if (!hasBusRegistered) {
            onOrientationChanged(
                    RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)));
            ActivityUtil.getBus(context).register(this);
            hasBusRegistered = true;
        }

        String videoPath = template.getVideoPath();
        // Throws if setTemplates was never called.
        currentIndex = templates.indexOf(template);
        demoLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        demoPlayerView = new DemoPlayerView(demoLayout, template.getSegments().get(),
                videoPath, template.isPortrait());
        uiService.addViewIn(demoPlayerView.getView(), Location.TIP_AREA);
        // Video playback and dot polling begin only after the view is in the tip area.
        demoPlayerView.play2();
        showPreviewBlackCover();
    }

    private void unregisterBus() {
        if (hasBusRegistered) {
            ActivityUtil.getBus(context).unregister(this);
            hasBusRegistered = false;
        }
    }

    /**
     * Reads the UI service from the camera environment, shadowing the field. PHONE width is the
     * screen width minus 16dp on each side; other UI types use 316dp.
     */
    private void updateLayout(Template template, View demoLayout) {
        int videoViewHeight;
        double realVideoViewWidth;
        UiServiceInterface uiService
                = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        realVideoViewWidth = uiService.getUiType() == UiType.PHONE
                ? AppUtil.getScreenWidth() - VIDEO_VIEW_MARGIN_SIDE * 2 : VIDEO_VIEW_WIDTH;
        FrameLayout.LayoutParams lytVideoParams = null;
        if (template.isPortrait()) {
            // Portrait: the value named videoViewHeight is passed as the width. With a 1000px
            // width and resolution {1080, 1920}, 1000 / (1920/1080) * 0.86 = 483 px wide and 1000
            // * 0.86 = 860 px tall.
            videoViewHeight = (int) (realVideoViewWidth / (template.getResolution()[1] * 1.0 / template.getResolution()[0]) * 0.86f);
            lytVideoParams = new FrameLayout.LayoutParams(videoViewHeight,
                    (int) (realVideoViewWidth * 0.86f), Gravity.CENTER | Gravity.BOTTOM);
        } else {
            // Landscape: the full width is kept and the height is width / (resolution[0] /
            // resolution[1]); 1000px with {1920, 1080} gives 562px.
            videoViewHeight = (int) (realVideoViewWidth / (template.getResolution()[0] * 1.0 / template.getResolution()[1]));
            lytVideoParams = new FrameLayout.LayoutParams((int) realVideoViewWidth, videoViewHeight,
                    Gravity.CENTER | Gravity.BOTTOM);
        }
        // getMarginBottom may also reset the tip area's translation.
        lytVideoParams.setMargins(0, 0, 0, getMarginBottom());
        demoLayout.findViewById(R.id.lyt_video_view_holder).setLayoutParams(lytVideoParams);
    }

    private void updateTopDescLayout(View itemView) {
        // The text is 312dp wide and centred at the top: 16dp down on PHONE, otherwise 16dp below
        // the tab bar. The stored rotation is then re-applied.
        Rect tabBaralRect = BaseUiModel.from(context).getTabBarRect().get();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(TOP_DESC_WIDTH,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        if (uiService.getUiType() ==
                UiType.PHONE) {
            layoutParams.setMargins(0, TOP_VIEW_MARGIN_SIDE, 0, 0);
        } else {
            layoutParams.setMargins(0, tabBaralRect.bottom
                    + TOP_VIEW_MARGIN_SIDE, 0, 0);
        }
        itemView.setLayoutParams(layoutParams);
        setTopTipsDescRotation(rotation, itemView);
    }

    /**
     * Nulling the field lets the next showPreviewBlackCover look the cover up again and show it.
     */
    public void hidePreviewBlackCover() {
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (previewBlackCover != null) {
                previewBlackCover.setVisibility(View.GONE);
                previewBlackCover = null;

            }
        });
    }

    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        if (rotateHelper != null) {
            rotateHelper.setRotation(event.getOrientationChanged(), !event.isProducedByRegisterCall());
            rotateHelper.setAnimatorSetScale(lytClipView);
        }
    }

    /**
     * May be called off the main thread; the UI work is posted.
     */
    public void play(Template template) {
        if (template == null) {
            Log.info(TAG, "onPlay ignored, template is null");
            return;
        }

        if (!template.isValid()) {
            Log.info(TAG, "onPlay ignored, template is not valid");
            return;
        }

        // Volume keys are bypassed while the demo is shown.
        HandlerThreadUtil.runOnMainThread(true, () -> {
            List<Integer> keyCode = Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
            bypassedKeyController.setBypassedKeys(keyCode);
        });

        // A repeat is ignored only when the same template, by equals, is actually playing. The key
        // bypass above is posted even in that case.
        if (Objects.equals(template, playingTemplate) && demoPlayerView != null && videoView != null && videoView.isPlaying()) {
            Log.info(TAG, playingTemplate.getId() + " is playing, play ignored");
            return;
        }

        // Added on every play that gets this far; stop removes it.
        if (ProductTypeUtil.isFoldDispProduct()) {
            uiService.addUiTypeCallback(uiTypeCallback);
        }

        HandlerThreadUtil.runOnMainThread(true, () -> {
            start(template);
        });
    }

    public void setOnContinueRunnable(Runnable onContinueRunnable) {
        this.onContinueRunnable = onContinueRunnable;
    }

    public void setTemplates(List<Template> templates) {
        this.templates = templates;
    }

    /**
     * playingTemplate is cleared at once, while view removal and clearing the key bypass are
     * posted to the main thread. The black cover is left to hidePreviewBlackCover.
     */
    public void stop() {
        if (ProductTypeUtil.isFoldDispProduct()) {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
        playingTemplate = null;
        HandlerThreadUtil.runOnMainThread(true, () -> {
            bypassedKeyController.setBypassedKeys(null);
            if (demoPlayerView != null) {
                uiService.removeViewIn(demoPlayerView.getView(), Location.TIP_AREA);
                demoPlayerView.stop2();
            }
        });
    }

    /**
     * Owns one inflated layout. Its main-looper handler drives the dot polling, and it shares
     * videoView with the outer class.
     */
    private class DemoPlayerView {
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Starts at 0, so the first dot is active before playback reaches any segment. It keeps
         * its last value whenever the position matches no segment.
         */
        private int currentSegmentIndex = 0;
        // Highlights the dot of the segment being played, polling every 100 ms.
        private Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Once stop2 has set videoView to null, the loop ends without posting again.
                if (videoView == null || segments == null) {
                    return;
                }
                long currentPosition = videoView.getCurrentPosition();
                for (int i = 0; i < segments.size(); i++) {
                    Segment segment = segments.get(i);
                    // Bounds are exclusive: with begin 0 and end 3000, positions 0 and 3000 match
                    // nothing and the previous index stays.
                    if (currentPosition > segment.getDemoBeginOffset()
                            && currentPosition < segment.getDemoEndOffset()) {
                        currentSegmentIndex = i;
                        break;
                    }
                }
                for (int i = 0; i < dotIndicator.getChildCount(); i++) {
                    if (dotIndicator.getChildAt(i) instanceof ImageView) {
                        ((ImageView) dotIndicator.getChildAt(i)).setImageResource(
                                i == currentSegmentIndex ? R.drawable.ic_dot_active : R.drawable.ic_dot);
                    }
                }
                handler.postDelayed(progressRunnable, 100);
            }
        };
        private View rootView;
        private final List<Segment> segments;
        private final LinearLayout dotIndicator;
        private final View infoView;
        private final View musicInfoView;
        private final String videoPath;

        /**
         * Picks the same portrait or landscape views as createDemoLayout, so the dots it updates
         * are the ones created there.
         */
        DemoPlayerView(View rootView, List<Segment> segments, String videoPath, boolean isPortrait) {
            this.rootView = rootView;
            this.segments = segments;
            this.dotIndicator = rootView.findViewById(isPortrait ? R.id.lyt_dot_indicator_portrait
                    : R.id.lyt_dot_indicator);
            this.infoView = rootView.findViewById(isPortrait ? R.id.lyt_video_info_portrait :
                    R.id.lyt_video_info);
            this.musicInfoView = rootView.findViewById(R.id.lyt_music_info);
            this.videoPath = videoPath;
        }

        View getView() {
            return rootView;
        }

        /**
         * The info and music views stay invisible until the first frame arrives. Polling starts
         * even with no videoView, in which case it returns at once.
         */
        void play2() {
            if (videoView != null) {
                videoView.setVideoPath(videoPath);
                infoView.setVisibility(View.INVISIBLE);
                musicInfoView.setVisibility(View.INVISIBLE);
                videoView.setOnFirstFrameCallback(() -> {
                    infoView.setVisibility(View.VISIBLE);
                    musicInfoView.setVisibility(View.VISIBLE);
                });
                videoView.start(true);
            }
            progressRunnable.run();
        }

        /**
         * Unregisters the outer bus, cancels the pending poll, then stops the video and clears the
         * shared videoView field.
         */
        void stop2() {
            unregisterBus();
            handler.removeCallbacks(progressRunnable);
            if (videoView != null) {
                videoView.stop();
                videoView = null;
            }
        }
    }
}
