/*
 * Shows the video recording timer. It inflates the timer layout, starts, pauses and stops the
 * RecordTimerTextView, and places and rotates the timer container for the current orientation, UI
 * type and preview size. layoutTimer recomputes the placement whenever an orientation, UI type,
 * preview size or narrow-screen event arrives, but only once both a UI type and a preview size are
 * known. The event handlers receive events only while the controller is registered on the bus;
 * start or startCountDown registers it and stop unregisters it. The space the timer takes is also
 * reported as insets to the tip area and as a Moveable rectangle.
 */
package com.huawei.camera.controller;

import com.huawei.camera.R;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.ui.container.TipScreenArea;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.RecordTimerTextView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * {@link RecorderTimerInterface} 用于显示录像计时
 */
public final class RecordTimerController implements RecorderTimerInterface, OnUiTypeChangedCallback, Moveable {
    private UiServiceImpl uiService;
    private final RelativeLayout timerLayout;
    private final View timerContainer; // contain the timer and the icon
    private final RecordTimerTextView timerTextView;

    /**
     * Set by setPositionType; 1 centers the timer vertically in landscape, and 3 puts the text
     * view into folding mode.
     */
    private int positionType = 0;
    private int timerHeight;
    /**
     * Side margin from the last narrow full-screen event, used as the outer margin in landscape;
     * hide resets it to 0.
     */
    private int marginWidth = 0;
    private final Bus bus;
    /**
     * Tracks bus registration, so start and startCountDown register only once and stop unregisters
     * only when registered.
     */
    private boolean registered;
    /**
     * Last orientation in degrees from the orientation event; layoutTimer may overwrite it with
     * 180 in the Alta folded state.
     */
    private int orientation;
    /**
     * When true, the container is made fully transparent while orientation is 0 or 180.
     */
    private boolean conflictInPortrait;
    /**
     * Posted with a 100 ms delay by start and removed by hide.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    /**
     * Applied as translation Y only in landscape; see refreshTranslationY.
     */
    private int verticalOffset = 0;

    /**
     * Last preview size event, kept so layout can be redone when other events arrive; null until
     * the first one.
     */
    private GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSize;

    /**
     * Null until onUiType runs; while it is null, layoutTimer stops after the early degree update.
     */
    private UiType uiType;

    /**
     * 构造器：加载并初始化计时视图
     *
     * @param activity The activity whose resources are used for construction.
     */
    public RecordTimerController(@NonNull Activity activity, @NonNull UiServiceImpl uiService) {
        this.uiService = uiService;
        // Timer height comes from a product-specific dimension resource; refreshTimerTextHeight
        // chooses the same way except for car products.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            timerHeight = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131165378));
        } else if (ProductTypeUtil.isCarProduct()) {
            timerHeight = AppUtil.getDimensionPixelSize(2131166235);
        } else {
            timerHeight = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131165379));
        }
        ViewStub tavTimerStub = (ViewStub) activity.findViewById(R.id.stub_recorder_timer_layout);
        // A ViewStub disappears from the hierarchy once inflated, so it is found only before the
        // first inflation, and later lookups go straight to the inflated layout.
        if (tavTimerStub != null) {
            tavTimerStub.inflate();
        }
        timerContainer = activity.findViewById(R.id.recorder_timer_layout);
        // The container height matches the timer height, and it stays GONE until show.
        timerContainer.getLayoutParams().height = timerHeight;
        timerContainer.setVisibility(View.GONE); // hide at the beginning
        timerLayout = timerContainer.findViewById(R.id.layout_recorder_timer);
        timerTextView = (RecordTimerTextView) timerContainer.findViewById(R.id.recorder_timer);
        timerTextView.setContentDescription("\t");
        // Sans-serif at weight 300, upright, with the OpenType stylistic set ss01 enabled.
        timerTextView.setTypeface(Typeface.create(Typeface.SANS_SERIF, 300, false));
        timerTextView.setFontFeatureSettings("ss01");
        timerTextView.setRecorderTimerTextHeight(timerHeight);

        ViewGroup.LayoutParams layoutParams = timerContainer.getLayoutParams();
        // The container's params go to the text view only when they are RelativeLayout params;
        // otherwise the text view keeps its own.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            timerTextView.setLayoutParams((RelativeLayout.LayoutParams) layoutParams);
        }
        timerTextView.setRefresher(new androidx.appcompat.widget.RunnableById(this, 2));
        // The bus is resolved once; if it is null, registration and unregistration are skipped.
        bus = ActivityUtil.getBus(activity);
    }

    public static void refreshTipArea(RecordTimerController controller) {
        controller.updateTipArea();
    }

    public static void refreshAlpha(RecordTimerController controller) {
        // Example: conflictInPortrait true with orientation 180 gives 180 % 180 == 0, so alpha is
        // 0; orientation 90 gives alpha 1.
        float alpha = (controller.conflictInPortrait && (controller.orientation % 180 == 0)) ? 0.0f : 1.0f;
        controller.timerContainer.setAlpha(alpha);
    }

    public static void refreshTranslationY(RecordTimerController controller) {
        // Example: orientation 270 with verticalOffset 40 moves the container down 40 px;
        // orientation 0 resets the translation to 0.
        float translationY = (controller.orientation % 180 != 0) ? controller.verticalOffset : 0.0f;
        controller.timerContainer.setTranslationY(translationY);
    }

    public static void relayout(RecordTimerController controller) {
        // Requests a new layout pass, then recomputes the tip-area insets.
        controller.timerContainer.requestLayout();
        controller.updateTipArea();
    }

    /**
     * update tip area
     */
    private void updateTipArea() {
        // Does nothing unless the tip-area container is a TipScreenArea.
        Container container = this.uiService.getUiLayoutManager().getContainer(Location.TIP_AREA);
        if (container instanceof TipScreenArea) {
            final TipScreenArea tipScreenArea = (TipScreenArea) container;
            int topMargin = 0;
            int leftMargin = 0;
            boolean shown = timerLayout.isShown();
            // When the timer is neither shown nor running, the tip area's insets are reset to 0,
            // 0.
            if (!shown && !timerTextView.isRunning()) {
                HandlerThreadUtil.runOnMainThread(() -> TipScreenArea.updateInsets(tipScreenArea, 0, 0));
                return;
            }
            int orientation = this.orientation;
            // In landscape only a left inset is set, 72 dp plus the landscape offset; the offset
            // is 0 on a product that is not landscape with a UI type other than TAH_FULL.
            if (orientation == 270 || orientation == 90) {
                leftMargin = AppUtil.dpToPixel(72) + getLandscapeOffset(uiType);
            } else {
                // In portrait the top inset is 72 dp plus the text view's top margin when the UI
                // type is TAH_FULL or that margin is positive, and 0 otherwise. The checks below
                // run in order, so a later match replaces an earlier value.
                int marginTop = timerTextView.getMarginTop(uiType);
                topMargin = (uiType == UiType.TAH_FULL || marginTop > 0) ? AppUtil.dpToPixel(72) + marginTop : 0;
                if (uiType == UiType.ALT_FOLD) {
                    topMargin = AppUtil.dpToPixel(72);
                }
                if (uiType == UiType.CAR_DISPLAY) {
                    // Car display uses raw pixels: a text bottom under 85 gives 342, otherwise
                    // bottom plus top margin, e.g. bottom 120 and margin 30 give 150.
                    topMargin = (timerTextView.getBottom() < 85) ? 342 : timerTextView.getBottom() + marginTop;
                }
                // Bali display mode overrides all earlier cases and uses the top margin alone.
                if (ViewAnimUtil.isBaliDisplayMode()) {
                    topMargin = timerTextView.getMarginTop(uiType);
                }
            }
            final int finalTopMargin = topMargin;
            final int finalLeftMargin = leftMargin;
            // Insets are applied on the main thread, using the values copied into final locals for
            // the lambda.
            HandlerThreadUtil.runOnMainThread(
                    () -> TipScreenArea.updateInsets(tipScreenArea, finalLeftMargin, finalTopMargin));
        }
    }

    @Override
    public void adjust() {
        timerTextView.adjust();
    }

    @Override
    public void clear() {
        timerTextView.clear();
    }

    @Override
    public String getRecordTime() {
        return timerTextView.getText().toString();
    }

    @Override
    public void hide() {
        Log.debug("D0", "hide " + this);
        // Removing the pending show keeps the delayed show posted by start from making the
        // container visible after this hide.
        timerContainer.removeCallbacks(showRunnable);
        timerContainer.setVisibility(View.GONE);
        // The margin stays 0 until the next narrow-screen event sets it.
        marginWidth = 0;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
        // Skipped when the Bali device is folded, but the offset is still stored; otherwise a task
        // bound to this controller runs on the main thread.
        if (!ViewAnimUtil.isBaliFolded()) {
            HandlerThreadUtil.runOnMainThread(new androidx.activity.JobById(this, 1));
        }
    }

    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent globalEvent) {
        Log.info("D0", "onFullScreenNarrowEvent " + globalEvent.getMarginWidth());
        marginWidth = globalEvent.getMarginWidth();
        // Relayout uses the stored UI type and preview size, so it does nothing until both are
        // known.
        layoutTimer(uiType, previewLayoutSize);
    }

    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        timerTextView.setOnBackgroundChanged(event.isAntiBackground());
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged globalEvent) {
        // Stored before layout because layoutTimer reads the field; alpha then follows the same
        // rule as refreshAlpha.
        orientation = globalEvent.getOrientationChanged();
        layoutTimer(uiType, previewLayoutSize);
        float alpha = (conflictInPortrait && (orientation % 180 == 0)) ? 0.0f : 1.0f;
        timerContainer.setAlpha(alpha);

        if (!ViewAnimUtil.isBaliFolded()) {
            HandlerThreadUtil.runOnMainThread(new androidx.activity.JobById(this, 1));
        }

        if (ViewAnimUtil.isBaliDisplayMode() && timerTextView != null) {
            timerTextView.reInitAnimation(orientation);
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged globalEvent) {
        // Stored first, so later UI-type and orientation events can lay out with it.
        previewLayoutSize = globalEvent;
        layoutTimer(uiType, globalEvent);
    }

    @Override
    public void onUiType(UiType uiType, boolean animation) {
        // Stored before layout; if no preview size has arrived yet, layoutTimer returns early.
        this.uiType = uiType;
        timerTextView.onUiType(uiType);
        layoutTimer(uiType, previewLayoutSize);
    }

    @Override
    public void pause() {
        Log.debug("D0", "pause " + this);
        timerTextView.pause();
    }

    @Override
    public void refreshTimerTextHeight() {
        if (ViewAnimUtil.isBaliDisplayMode()) {
            timerHeight = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131165378));
        } else if (ProductTypeUtil.isCarProduct()) {
            // Car products use a fixed 142 dp here instead of the dimension resource the
            // constructor reads.
            timerHeight = AppUtil.dpToPixel(142);
        } else {
            timerHeight = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131165379));
        }
        if (timerTextView != null) {
            timerTextView.setRecorderTimerTextHeight(timerHeight);
        }
    }

    @Override
    public void setConflictInPortrait(boolean conflictInPortrait) {
        this.conflictInPortrait = conflictInPortrait;
        // The change takes effect through a task bound to this controller that runs on the main
        // thread.
        HandlerThreadUtil.runOnMainThread(new androidx.appcompat.widget.CommandById(this, 4));
    }

    @Override
    public void setIsBlink(boolean isBlink) {
    }

    @Override
    public void setMaxDuration(int maxDuration) {
        timerTextView.setMaxRecorderDuration(maxDuration);
    }

    @Override
    public void setPositionType(int type) {
        positionType = type;
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // positionType is read when the task runs, not when it was posted; only type 3
                // changes the text view, and only to folding true.
                if (positionType == 3) {
                    timerTextView.setFolding(true);
                }
            }
        });
    }

    @Override
    public void setRecordIconView() {
        ImageView recordIconView = timerContainer.findViewById(R.id.record_icon);
        // A missing icon view is still passed to the text view as null; a found icon starts out
        // INVISIBLE.
        if (recordIconView != null) {
            recordIconView.setVisibility(View.INVISIBLE);
        }
        timerTextView.setRecordIconView(recordIconView);
    }

    @Override
    public void setCenterInWindow(boolean center) {
    }

    @Override
    public void show() {
        Log.debug("D0", "show " + this);
        timerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void start() {
        Log.debug("D0", "start " + this);
        // The container becomes visible 100 ms after start, while the text view starts counting at
        // once.
        timerContainer.postDelayed(showRunnable, 100);
        timerTextView.start();
        // Registering only once keeps this controller from being added to the bus twice; the
        // subscribe handlers run only while it is registered.
        if (bus != null && !registered) {
            bus.register(this);
            registered = true;
        }
    }

    @Override
    public void startCountDown(long pausedDuration) {
        // Unlike start, no show is scheduled here, so the container's visibility stays as it was.
        timerTextView.countDown(pausedDuration);
        if (bus != null && !registered) {
            bus.register(this);
            registered = true;
        }
    }

    @Override
    public void stop() {
        Log.debug("D0", "stop " + this);
        // While the preference reads the string "true", stop returns at once, and the timer stays
        // running, visible and registered.
        if ("true".equals(PreferencesUtil.readInSaveResumeState())) {
            Log.debug("D0", "in save resume state");
            return;
        }
        timerTextView.stop();
        hide();
        // Drops the icon view reference held by the text view.
        timerTextView.setRecordIconView(null);
        if (bus != null && registered) {
            bus.unregister(this);
            registered = false;
        }
        // After unregistering, a task bound to this controller runs on the main thread.
        HandlerThreadUtil.runOnMainThread(new com.airbnb.lottie.StepById(this, 2));
    }

    @Override
    public void resume() {
        Log.debug("D0", "resume " + this);
        timerTextView.resume();
    }

    @Override
    public void saveRecordInfo() {
        timerTextView.saveRecordInfo();
    }

    @Override
    public void resumeRecordInfo() {
        timerTextView.resumeRecordInfo();
    }

    private void layoutTimer(UiType uiType, GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSize) {
        // In Bali display mode the text view gets the raw orientation even when layout cannot go
        // on yet.
        if (ViewAnimUtil.isBaliDisplayMode() && timerTextView != null) {
            timerTextView.setCurrentDegree(orientation);
        }
        // Nothing is placed until both a UI type and a preview size have arrived.
        if (uiType == null || previewLayoutSize == null) {
            return;
        }

        if (AltProductUtil.isAltaFolded()) {
            // The Alta folded state forces any nonzero orientation to 180 and writes it back to
            // the field, so later alpha, translation and tip checks also see 180.
            orientation = (orientation != 0) ? 180 : orientation;
        }

        int degree = orientation;
        // In landscape the container turns the opposite way to the orientation: orientation 90
        // rotates it 270 degrees, and 270 rotates it 90; 0 and 180 pass through.
        if (orientation == 90) {
            degree = 270;
        } else if (orientation == 270) {
            degree = 90;
        } else {
            Log.pass();
        }
        // In Bali display mode the portrait degrees shift by -180, so 180 becomes 0 and 0 becomes
        // -180.
        if (ViewAnimUtil.isBaliDisplayMode() && (degree == 180 || degree == 0)) {
            degree -= 180; /* 某些场景 degree 等于180或0，需要调整角度 */
        }
        timerContainer.setRotation(degree);
        ViewGroup.LayoutParams lp = timerContainer.getLayoutParams();
        // RelativeLayout keeps rules until they are removed, so clearing them first stops rules
        // from the previous orientation, such as ALIGN_PARENT_LEFT, from combining with the new
        // ones.
        if (lp instanceof RelativeLayout.LayoutParams) {
            // Remove the rules first.
            ((RelativeLayout.LayoutParams) lp).removeRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout.LayoutParams) lp).removeRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) lp).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) lp).removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout.LayoutParams) lp).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) lp).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        float leftMargin;
        // Only 0, 90, 180 and 270 get new margins and rules; any other value leaves the container
        // with its rules cleared and its last margins and translation.
        switch (orientation) {
            case 0:
            case 180:
                // Portrait centers the container horizontally, below the text view's top margin
                // for this UI type, and clears any landscape shift.
                int topMargin = timerTextView.getMarginTop(uiType);
                lp = timerContainer.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) lp).setMargins(0, topMargin, 0, 0);
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                timerContainer.setTranslationX(0);
                break;
            case 90:
                lp = timerContainer.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    // Type 1 centers vertically and keeps the previous margins. Otherwise the top
                    // margin centers the timer on computeCenterY, e.g. center 1200 and height 100
                    // give 1150, with marginWidth on the left.
                    if (positionType == 1) {
                        ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_VERTICAL);
                    } else if (ViewAnimUtil.isBaliDisplayMode()) {
                        int leftMargin1 = timerTextView.getMarginLeftRight();
                        ((RelativeLayout.LayoutParams) lp).setMargins(leftMargin1, 0, timerTextView.getMarginCompensating(), 0);
                    } else {
                        ((RelativeLayout.LayoutParams) lp).setMargins(marginWidth,
                                computeCenterY(uiType, previewLayoutSize) - timerHeight / 2, 0, 0);
                    }
                    // Bali layouts center the container vertically; the others pin it to the left
                    // edge.
                    if (ViewAnimUtil.isBaliDisplayMode()) {
                        ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_VERTICAL);
                    } else {
                        ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                }

                // Shifts left by half the free width minus the landscape offset, e.g. screen width
                // 1080, timer height 100 and offset 0 give a translation of -490.
                leftMargin = ((AppUtil.getScreenWidth() - timerHeight) * 0.5f - getLandscapeOffset(uiType));
                timerContainer.setTranslationX(-leftMargin);
                break;
            case 270:
                lp = timerContainer.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    // Mirror of the 90 case: marginWidth goes on the right, and non-Bali layouts
                    // pin the container to the right edge.
                    if (positionType == 1) {
                        ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_VERTICAL);
                    } else if (ViewAnimUtil.isBaliDisplayMode()) {
                        int leftMargin1 = timerTextView.getMarginLeftRight();
                        ((RelativeLayout.LayoutParams) lp).setMargins(leftMargin1, 0, 0, 0);
                    } else {
                        ((RelativeLayout.LayoutParams) lp).setMargins(0,
                                computeCenterY(uiType, previewLayoutSize) - timerHeight / 2, marginWidth, 0);
                    }
                    if (ViewAnimUtil.isBaliDisplayMode()) {
                        ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_VERTICAL);
                    } else {
                        ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                }
                // Same distance as the 90 case but to the right, e.g. +490 px for the 1080
                // example.
                timerContainer.setTranslationX((AppUtil.getScreenWidth() - timerHeight) * 0.5f - getLandscapeOffset(uiType));
                break;
            default:
                break;
        }

        // Outside Bali display mode the text view gets the adjusted container degree; in Bali
        // display mode it already got the raw orientation above.
        if (!ViewAnimUtil.isBaliDisplayMode()) {
            if (timerTextView == null) {
                Log.error("D0", "recordTimerTextView is null");
            } else {
                timerTextView.setCurrentDegree(degree);
            }
        }
        // Layout ends by running a task bound to this controller on the main thread.
        HandlerThreadUtil.runOnMainThread(new ModuleDispatchTask(this, 1));
    }

    private static int getLandscapeOffset(UiType uiType) {
        // Landscape products take precedence over TAH_FULL; every other case gives 0.
        if (ProductTypeUtil.isLandScapeProduct()) {
            return AppUtil.getDimensionPixelSize(2131167134);
        } else if (uiType == UiType.TAH_FULL) {
            return AppUtil.getDimensionPixelSize(2131167132);
        } else {
            Log.pass();
        }
        return 0;
    }

    private int computeCenterY(UiType uiType, GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChanged) {
        int level3CenterY;
        // BAL_FOLD uses a quarter of the screen height, e.g. 2400 px gives 600.
        if (uiType == UiType.BAL_FOLD) {
            return AppUtil.getScreenHeight() / 4;
        }
        // TAH_FULL and LAND_PAD center on the preview: top margin 200 and height 2000 give 200 +
        // 1000 = 1200, with any fraction truncated by the int cast.
        if (uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD) {
            float previewMarginTop = previewLayoutSizeChanged.getPreviewMarginTop();
            float centerYFloat = 0.5f * previewLayoutSizeChanged.getSize().getHeight();
            level3CenterY = ((int) (previewMarginTop + centerYFloat));
        } else {
            // Other UI types use the vertical center of the fixed preview placeholder rectangle
            // from the UI model.
            level3CenterY = BaseUiModel.from(timerTextView.getContext())
                    .getFixedPreviewPlaceHolderRect().get().centerY();
        }
        return level3CenterY;
    }

    // As a moveable (time-lapse hands the timer to the move manager while it records): the shown timer keeps its own
    // place, laid out per orientation, and others move off it, as off the tips (priority 6).
    @Override
    public int getMovePriority() {
        return 5;
    }

    @Override
    public boolean shouldMoveOthers() {
        return true;
    }

    @Override
    public Rect getShownRect() {
        Rect rect = new Rect();
        // Returns null when the container is not shown or has no visible area on screen.
        return timerContainer.isShown() && timerContainer.getGlobalVisibleRect(rect) ? rect : null;
    }

    @Override
    public void moveBasedOn(List<Rect> rects) {
    }

    @Override
    public void setRefresher(Refresher refresher) {
    }
}
