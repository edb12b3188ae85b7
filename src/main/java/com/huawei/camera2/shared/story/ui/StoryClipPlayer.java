/*
 * Shows a template's preview clip in the tip area, with open and close buttons and a description
 * label under the video. show() registers for sticky orientation and preview-size events and adds
 * the layout; hide() undoes both and stops playback. Rotation comes from the event bus through
 * RotateHelper, unless a fixed orientation overrides it. Volume keys are bypassed while a clip
 * plays. The description moves between the bottom label, its 180-degree variant and the platform's
 * top tip text, depending on whether the video is showing.
 */
package com.huawei.camera2.shared.story.ui;

import helper.outline.log.util.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.shared.story.BypassedKeyController;
import com.huawei.camera2.shared.story.template.Template;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.element.TextureVideoView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

/**
 * Plays the preview clip of a story template.
 */
public class StoryClipPlayer {

    private static final String TAG = StoryClipPlayer.class.getSimpleName();
    private static final int VIDEO_VIEW_WIDTH = AppUtil.dpToPixel(316);
    private static final int VIDEO_VIEW_MARGIN_SIDE = AppUtil.dpToPixel(16);
    private static final int VIDEO_VIEW_LFET_MARGIN_SIDE = AppUtil.dpToPixel(32);
    private static final int BUTTON_VIEW_MARGIN_SIDE = AppUtil.dpToPixel(28);
    private static final int VIDEO_VIEW_MARGIN_SIDE_IN_BAL = AppUtil.dpToPixel(22);

    /**
     * Used to resolve the description resource, to reach the event bus and, when it is an
     * Activity, to post UI work.
     */
    private Context context;
    private final PlatformService platformService;
    private final UiServiceInterface uiService;
    /**
     * Set only in show() and cleared in hide(); guards against double registration and against
     * re-reading the sticky orientation before registration.
     */
    private boolean hasBusRegistered = false;
    /**
     * Last device orientation in degrees from an OrientationChanged event; starts at 0 until the
     * first event.
     */
    private int angled;

    /**
     * Copied from the template in updateLayout; portrait previews keep a wrap-content width in
     * onPreviewLayoutSizeChanged.
     */
    private boolean isPortrait;
    private final View lytClipPreview;
    private TextureVideoView videoView;
    private FrameLayout layout;
    private final BypassedKeyController bypassedKeyController;
    /**
     * Null until the UI-type callback first fires; only onPreviewLayoutSizeChanged reads it.
     */
    private UiType uiType;

    private final FunctionalTextView tvTipsClipDescBottom;
    private final FunctionalTextView tvTipsClipDescBottom180;
    private final FunctionalImageView btnOpen;
    private final FunctionalImageView btnClose;
    /**
     * Stored by setVideoPath and applied only on the next start().
     */
    private String videoPath;
    private long videoBeginOffsetMs;
    private long videoEndOffsetMs;
    private String clipDescriptionId;
    private final RotateHelper rotateHelper;

    /**
     * Int value permits null and will be fixed like 90, 180, 270, and etc; and Null value will be set to dynamic.
     */
    private Integer fixedOrientation;

    /**
     * Template Player.
     * @param context Context
     * @param uiService the uiService
     * @param bypassedKeyController bypassed key controller
     * @param platformService PlatformService
     */
    public StoryClipPlayer(Context context, UiServiceInterface uiService, BypassedKeyController bypassedKeyController,
            PlatformService platformService) {
        this.context = context;
        this.uiService = uiService;
        this.platformService = platformService;
        this.bypassedKeyController = bypassedKeyController;
        // Layout is inflated without a parent; it is attached later by show() through the UI
        // service.
        layout = (FrameLayout) View.inflate(context, R.layout.lyt_clip_preview, null);
        lytClipPreview = layout.findViewById(R.id.lyt_clip_preview_holder);
        videoView = lytClipPreview.findViewById(R.id.tip_video_view);
        btnOpen = layout.findViewById(R.id.btn_open_preview);
        btnOpen.setContentDescription(AppUtil.getString(R.string.accessibility_tips_on));
        btnClose = layout.findViewById(R.id.btn_close_preview);
        btnClose.setContentDescription(AppUtil.getString(R.string.accessibility_tips_off));
        updateBtnMirrorRTL();
        tvTipsClipDescBottom = lytClipPreview.findViewById(R.id.tv_clip_tips_bottom);
        tvTipsClipDescBottom180 = lytClipPreview.findViewById(R.id.tv_clip_tips_bottom_180);
        tvTipsClipDescBottom180.setVisibility(View.GONE);
        // Font > 2, limit the size
        if (SuitableAgingUtil.isExtraLargeTwoOrThreeFrontSize(context)) {
            SuitableAgingUtil.limitationViewSize(tvTipsClipDescBottom,
                    context,
                    tvTipsClipDescBottom.getTextSize());
            SuitableAgingUtil.limitationViewSize(tvTipsClipDescBottom180,
                    context,
                    tvTipsClipDescBottom180.getTextSize());
        }
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(context, btnClose, btnClose.getDrawable(), null,
                null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(context, btnOpen, btnOpen.getDrawable(), null,
                null));
        // Opening makes the video visible before calling start(), because start() returns early
        // while the video is GONE.
        btnOpen.setOnClickListener((view) -> {
            ReporterWrap.atModeIntroduceStatus("StoryMode", "open");
            videoView.setVisibility(View.VISIBLE);
            btnOpen.setVisibility(View.GONE);
            start();
        });
        btnClose.setOnClickListener((view) -> {
            ReporterWrap.atModeIntroduceStatus("StoryMode", "close");
            videoView.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            btnOpen.setVisibility(View.VISIBLE);
            tvTipsClipDescBottom.setVisibility(View.GONE);
            tvTipsClipDescBottom180.setVisibility(View.GONE);
            // The video is already GONE at this point, so this routes the description to the top
            // tip text instead of the bottom label.
            setClipTipsDescription(false);
            stop();
        });
        // Buttons always follow the device rotation, while the preview uses the fixed orientation
        // when one is set.
        rotateHelper = new RotateHelper(rotation -> {
            btnOpen.setRotation(rotation);
            btnClose.setRotation(rotation);
            if (fixedOrientation != null) {
                setVideoViewOrientation(fixedOrientation);
            } else {
                setVideoViewOrientation(rotation);
            }
        });
    }

    /**
     * Resolves the stored resource name to a string id at call time; yields an empty string when
     * no name is set or the context is null.
     */
    private String getClipDescription() {
        if (!TextUtils.isEmpty(clipDescriptionId) && context != null) {
            int id = ResourceUtil.getStringId(context, clipDescriptionId);
            return context.getResources().getString(id);
        } else {
            return "";
        }
    }

    /**
     * True when the device is at 180 degrees and no orientation is fixed, or when the fixed
     * orientation itself is 180; this picks the label variant laid out for the upside-down
     * preview.
     */
    private boolean isSetClipDescIn180() {
        if (! ((angled == 180 && (fixedOrientation == null)) || (fixedOrientation != null && fixedOrientation == 180))) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing while the video is hidden, so a closed preview keeps both labels hidden after a
     * rotation.
     */
    private void resetBottomClipDesc180() {
        if (videoView.getVisibility() == View.VISIBLE) {
            if (isSetClipDescIn180()) {
                tvTipsClipDescBottom180.setText(getClipDescription());
                tvTipsClipDescBottom.setVisibility(View.GONE);
                tvTipsClipDescBottom180.setVisibility(View.VISIBLE);
            } else {
                tvTipsClipDescBottom.setText(getClipDescription());
                tvTipsClipDescBottom.setVisibility(View.VISIBLE);
                tvTipsClipDescBottom180.setVisibility(View.GONE);
            }
        }
    }

    /**
     * During a rotation animation the close button's alpha follows the animated value, starting
     * from 0. This applies only while the video shows and the orientation is dynamic; a fixed
     * preview keeps its button visible.
     */
    private void setBtnCloseAnimator() {
        rotateHelper.setAlphaOrVisibilityAnimator(new RotateHelper.OnUpdateViewAnimatorListener() {
            @Override
            public void setViewRotation(float rotation) {
                if (videoView.getVisibility() == View.VISIBLE && fixedOrientation == null) {
                    btnClose.setAlpha(rotation);
                }
            }

            @Override
            public void viewAnimatorStart() {
                if (videoView.getVisibility() == View.VISIBLE && fixedOrientation == null) {
                    btnClose.setAlpha(0.0f);
                }
            }
        });
    }

    /**
     * The rotation is applied at once, but the translation is posted so it reads the view's
     * laid-out size.
     */
    private void setVideoViewOrientation(final int orientation) {
        lytClipPreview.setRotation(orientation);
        LayoutParams params = lytClipPreview.getLayoutParams();
        if (params != null) {
            lytClipPreview.post(new Runnable() {
                @Override
                public void run() {
                    int viewHeight = lytClipPreview.getHeight();
                    int viewWidth = lytClipPreview.getWidth();
                    // fraction is 0 for 0 or 180 degrees and 1 for 90 or 270; e.g. orientation 270
                    // gives 270 % 180 = 90, |90 - 90| = 0, fraction 1.
                    float fraction = 1.0f - (float) Math.abs(90 - orientation % 180) / 90.0f;
                    // Shifts the rotated box by half the width-height gap so it lines up with its
                    // unrotated frame; e.g. width 600 and height 400 at 90 degrees give
                    // translationY 100.
                    lytClipPreview.setTranslationY(0.5f * (viewWidth - viewHeight) * fraction);
                    // In right-to-left layouts on PHONE and BAL_FOLD the horizontal shift is
                    // mirrored.
                    if (AppUtil.isLayoutDirectionRtl() && (uiService.getUiType() == UiType.PHONE
                            || uiService.getUiType() == UiType.BAL_FOLD)) {
                        lytClipPreview.setTranslationX(0.5f * (viewHeight - viewWidth) * fraction);
                    } else {
                        lytClipPreview.setTranslationX(0.5f * (viewWidth - viewHeight) * fraction);
                    }
                }
            });
        }
    }

    /**
     * A hidden video means the user closed the preview, so playback is not restarted.
     */
    private void start() {
        if (videoView.getVisibility() == View.GONE) {
            return;
        }
        // Stops any current playback before loading the path and offsets stored by setVideoPath.
        stop();
        videoView.setVideoPath(videoPath);
        videoView.setPlayOffset(videoBeginOffsetMs, videoEndOffsetMs);
        LogHelper.logWithTag(
                LogHelper.startMessage("videoView.start ").append(videoPath).append(", ").append(videoBeginOffsetMs)
                        .append(", "), videoEndOffsetMs, TAG);
        // The close button and labels stay hidden until the first frame arrives; the callback then
        // shows them on the main thread, using the label variant that matches the current angle.
        btnClose.setVisibility(View.GONE);
        tvTipsClipDescBottom180.setVisibility(View.GONE);
        tvTipsClipDescBottom.setVisibility(View.GONE);
        videoView.start(false);
        videoView.setOnFirstFrameCallback(() -> HandlerThreadUtil.runOnMainThread(() -> {
            btnClose.setVisibility(View.VISIBLE);
            if (isSetClipDescIn180()) {
                tvTipsClipDescBottom180.setVisibility(View.VISIBLE);
                tvTipsClipDescBottom180.setText(getClipDescription());
            } else {
                tvTipsClipDescBottom.setVisibility(View.VISIBLE);
                tvTipsClipDescBottom.setText(getClipDescription());
            }
        }));
        // The description is shown under the video, so the top tip text is removed.
        hideTopTipArea();
        // Re-applies the sticky orientation so a restarted clip takes the current rotation;
        // skipped before show() has registered.
        if (hasBusRegistered) {
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)));
        }
        // Volume keys are bypassed only while playing; stop() clears the list.
        bypassedKeyController.setBypassedKeys(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    private void stop() {
        videoView.stop();
        bypassedKeyController.setBypassedKeys(null);
    }

    /**
     * Only acts in right-to-left layouts: PHONE and BAL_FOLD shift both buttons by the button
     * margin, and other UI types reset the shift to 0.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void updateBtnMirrorRTL() {
        if (btnOpen != null && btnClose != null && AppUtil.isLayoutDirectionRtl()) {
            HandlerThreadUtil.runOnMainThread(() -> {
                if (uiService.getUiType() == UiType.PHONE || uiService.getUiType() == UiType.BAL_FOLD) {
                    btnClose.setTranslationX(BUTTON_VIEW_MARGIN_SIDE);
                    btnOpen.setTranslationX(BUTTON_VIEW_MARGIN_SIDE);
                } else {
                    btnClose.setTranslationX(0);
                    btnOpen.setTranslationX(0);
                }
            });
        }
    }

    /**
     * Both buttons sit top-end with the button margin; on TAH_FULL they also drop by the preview's
     * top offset so they stay aligned with it.
     */
    private void updateButtonLocation(int verticalOffset) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | GravityCompat.END;
        params.rightMargin = BUTTON_VIEW_MARGIN_SIDE;
        if (uiService.getUiType() == UiType.TAH_FULL) {
            params.topMargin = verticalOffset + BUTTON_VIEW_MARGIN_SIDE;
        } else {
            params.topMargin = BUTTON_VIEW_MARGIN_SIDE;
        }
        HandlerThreadUtil.runOnMainThread(() -> {
            btnOpen.setLayoutParams(params);
            btnClose.setLayoutParams(params);
        });
    }

    /**
     * Margins depend on the UI type: none on PHONE, a top margin on BAL_FOLD, and an end-side
     * margin on other types.
     */
    private void updateVedioLayout() {
        if (layout == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF);
        if (uiService.getUiType() == UiType.PHONE) {
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
        } else if (uiService.getUiType() == UiType.BAL_FOLD) {
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = VIDEO_VIEW_MARGIN_SIDE_IN_BAL;
        } else {
            layoutParams.rightMargin = VIDEO_VIEW_LFET_MARGIN_SIDE;
            layoutParams.topMargin = 0;
        }
        layout.setLayoutParams(layoutParams);
    }

    /**
     * The UI-type callback is removed first, so no relayout runs while the view is being torn
     * down.
     */
    public void hide() {
        uiService.removeUiTypeCallback(onUiTypeChangedCallback);
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (hasBusRegistered) {
                ActivityUtil.getBus(context).unregister(this);
                hasBusRegistered = false;
            }
            stop();
            uiService.removeViewIn(layout, Location.TIP_AREA);
        });
    }

    public void hideTopTipArea() {
        HandlerThreadUtil.runOnMainThread(
                true, () -> platformService.getService(TipsPlatformService.class).hideTipText());
    }

    /**
     * onOrientationChanged.
     * @param event OrientationChanged
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // The label is recomputed only when the angle actually changes.
        if (angled != event.getOrientationChanged()) {
            HandlerThreadUtil.runOnMainThread(true, () -> resetBottomClipDesc180());
            angled = event.getOrientationChanged();
        }
        // The preview gets the scale animation only when it follows the device; a fixed
        // orientation drops it.
        if (fixedOrientation == null) {
            rotateHelper.setAnimatorSetScale(lytClipPreview);
        } else {
            rotateHelper.setAnimatorSetScale(null);
        }
        // Rotation is animated, except for the sticky replay produced by registering on the bus.
        rotateHelper.setRotation(angled, !event.isProducedByRegisterCall());
        // The alpha animator is re-attached on every event, so it picks up the current visibility
        // and orientation mode.
        setBtnCloseAnimator();
    }

    /**
     * onPreviewLayoutSizeChanged.
     * @param event PreviewLayoutSizeChanged
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        FrameLayout.LayoutParams lp;
        // Portrait templates and TAH_FULL keep a wrap-content width; other cases fill the width.
        if (isPortrait || uiType == UiType.TAH_FULL) {
            lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        lp.gravity = Gravity.TOP | GravityCompat.END;
        if (uiType == UiType.TAH_FULL) {
            // Only TAH_FULL adds the preview's top margin; elsewhere it stays 0, and the buttons
            // use the same value.
            lp.topMargin = event.getPreviewMarginTop();
        }
        FrameLayout.LayoutParams layoutParams = lp;
        HandlerThreadUtil.runOnMainThread(() -> {
            lytClipPreview.setLayoutParams(layoutParams);
            updateButtonLocation(layoutParams.topMargin);
        });
    }

    /**
     * Only works when the context is an Activity, because the update is posted through it.
     */
    public void restoreToOpenStatus() {
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            videoView.setVisibility(View.VISIBLE);
            btnOpen.setVisibility(View.GONE);
            tvTipsClipDescBottom.setVisibility(View.VISIBLE);
            hideTopTipArea();
        });
    }

    /**
     * The bottom label is used only while the video is visible and no title was asked for;
     * otherwise the description goes to the top tip text.
     */
    public void setClipTipsDescription(boolean isShowTipTitle) {
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (videoView.getVisibility() != View.GONE && !isShowTipTitle) {
                tvTipsClipDescBottom.setText(getClipDescription());
            } else {
                showTipTitle();
            }
        });
    }

    /**
     * A non-null value rotates the preview right away. Null returns to dynamic mode by replaying
     * the current sticky orientation, which happens only once registered.
     */
    public void setFixedOrientation(Integer fixedOrientation) {
        this.fixedOrientation = fixedOrientation;
        if (fixedOrientation != null) {
            setVideoViewOrientation(fixedOrientation);
        } else {
            if (hasBusRegistered) {
                onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)));
            }
        }
    }

    public void setVideoPath(String videoPath, long videoBeginOffsetMs, long videoEndOffsetMs,
            String clipDescriptionId) {
        this.videoPath = videoPath;
        this.videoBeginOffsetMs = videoBeginOffsetMs;
        this.videoEndOffsetMs = videoEndOffsetMs;
        this.clipDescriptionId = clipDescriptionId;
    }

    public void show() {
        uiService.addUiTypeCallback(onUiTypeChangedCallback);
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (!hasBusRegistered) {
                // apply the current orientation before registering for sticky events
                onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)));
                ActivityUtil.getBus(context).register(this);
                hasBusRegistered = true;
            }
            updateVedioLayout();
            uiService.addViewIn(layout, Location.TIP_AREA);
            start();
        });
    }

    public void showTipTitle() {
        HandlerThreadUtil.runOnMainThread(true, () -> {
            // Skips the tip when there is no platform service or the description is empty.
            if (platformService == null || TextUtils.isEmpty(getClipDescription())) {
                return;
            }
            platformService.getService(TipsPlatformService.class).showTipText(getClipDescription());
        });
    }

    /**
     * Update Player.
     * @param template Template
     */
    public void updateLayout(Template template) {
        isPortrait = template.isPortrait();
        int videoWidth;
        // On PHONE and BAL_FOLD the preview spans the screen width minus a side margin on each
        // side; other UI types use a fixed width.
        if (uiService.getUiType() == UiType.PHONE || uiService.getUiType() == UiType.BAL_FOLD) {
            videoWidth = AppUtil.getScreenWidth() - VIDEO_VIEW_MARGIN_SIDE * 2;
        } else {
            videoWidth = VIDEO_VIEW_WIDTH;
        }
        FrameLayout.LayoutParams lp;
        // The preview is sized from the template's resolution pair. Portrait e.g. resolution
        // {1080, 1920} with videoWidth 1000 gives h = 1000 / (1920 / 1080) = 562, so width 562 and
        // height 1000.
        if (template.isPortrait()) {
            int h = (int) (videoWidth / (template.getResolution()[1] * 1.0
                    / template.getResolution()[0]));
            lp = new FrameLayout.LayoutParams(h, videoWidth, Gravity.TOP | GravityCompat.END);
        } else {
            // Landscape e.g. resolution {1920, 1080} with videoWidth 1000 gives h = 562, so width
            // 1000 and height 562, centred horizontally.
            int h = (int) (videoWidth / (template.getResolution()[0] * 1.0
                    / template.getResolution()[1]));
            lp = new FrameLayout.LayoutParams(videoWidth, h, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
        lp.setMargins(VIDEO_VIEW_MARGIN_SIDE, VIDEO_VIEW_MARGIN_SIDE, VIDEO_VIEW_MARGIN_SIDE,
                VIDEO_VIEW_MARGIN_SIDE);
        FrameLayout.LayoutParams layoutParams = lp;
        HandlerThreadUtil.runOnMainThread(() -> videoView.setLayoutParams(layoutParams));
    }

    /**
     * Stores the UI type, re-applies the sticky orientation and the right-to-left button shift,
     * and rebuilds the layout margins only when needFlush is set.
     */
    private OnUiTypeChangedCallback onUiTypeChangedCallback = (uiType, needFlush) -> {
        this.uiType = uiType;
        onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)));
        updateBtnMirrorRTL();
        if (needFlush) {
            updateVedioLayout();
        }
    };
}
