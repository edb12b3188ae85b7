/*
 * Drives the on-screen recording timer: it inflates the timer layout once, passes timing calls
 * (start, stop, pause, count-down, save and restore) on to the timer text view, and places the
 * timer for the current orientation and UI type. changeLayout recomputes the placement when a
 * sticky bus event or a UI type change arrives. It does nothing until both a UI type and a preview
 * size event are known. The bus is registered by start or startCountDown and unregistered by stop,
 * so the layout events only arrive while the timer is in use. After each layout the tip area gets
 * a minimum margin that keeps tips clear of the timer.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.RecordTimerTextView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.TipScreenArea;
import com.huawei.camera2.uiservice.util.TypeFaceUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.util.BalProductUtil;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

/**
 * Controls the recording timer view: visibility, rotation and position.
 */
public class RecorderTimerImpl implements RecorderTimerInterface, OnUiTypeChangedCallback {

    private static final String TAG = RecorderTimerImpl.class.getSimpleName();

    /**
     * Gap in dp, converted with dpToPixel, that is added to the tip area margin; for example, in
     * portrait a timer top margin of 40 px gives a tip top margin of 40 plus dpToPixel(72).
     */
    private static final int MOVE_TIP_CONFLICT_DISTANCE = 72;

    /**
     * Delay in milliseconds before start makes the layout visible; hide removes the pending show,
     * so a quick start followed by stop leaves the timer hidden.
     */
    private static final int VISIBLE_TIMER_RECORDER_DELAY = 100;

    /**
     * A tab character, set as the timer's content description in the constructor.
     */
    private static final String STRING_NOT_DESCRIPTION = "\t";

    private final RelativeLayout relativeLayoutTimerLayout;

    private final View lytRecorderTimer;

    private final RecordTimerTextView recordTimerTextView;

    private final Bus bus;

    private final Activity activity;

    /**
     * Placement mode from setPositionType: 1 only centres the timer vertically in the 90 and 270
     * layouts, and 3 switches the text view into folding mode.
     */
    private int positionType = 0;

    /**
     * Last preview size event received; while it is null, changeLayout stops before positioning
     * anything.
     */
    private GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChangeEvent;

    /**
     * Side margin from the full-screen narrow event; it is the right margin at 270 degrees and the
     * left margin at 90 degrees, and hide resets it to 0.
     */
    private int marginLeftRight = 0;

    /**
     * Keeps the bus registered at most once, and lets stop unregister only after a registration.
     */
    private boolean isBusRegistered;

    /**
     * Timer height in base dimension units, used to centre the timer on the preview centre and to
     * compute its side translation.
     */
    private int recordTimerHeight;

    /**
     * Set by onUiType; it is null until the first callback, and changeLayout skips positioning
     * while it is null.
     */
    private UiType uiType;

    /**
     * Posted with a delay by start and removed by hide.
     */
    private Runnable delayShowRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    private UiServiceImpl uiService;

    /**
     * When true, updateAlphaConflict makes the timer fully transparent at 0 and 180 degrees.
     */
    private boolean hasConflictInPortrait;

    /**
     * RecorderTimerImpl
     *
     * @param activity  Activity
     * @param uiService UiService
     */
    public RecorderTimerImpl(@NonNull Activity activity, @NonNull UiServiceImpl uiService) {
        RecorderTimerImpl self = this;
        this.uiService = uiService;
        this.activity = activity;
        recordTimerHeight = AppUtil.toBaseDimension(AppUtil
                .getDimensionPixelSize(R.dimen.big_text_layout_height));
        // The stub is inflated only if it is still in the hierarchy; once inflated it is replaced,
        // so the inflated layout is looked up directly by id on the next line.
        ViewStub timerIndicator = activity.findViewById(R.id.recorder_timer_layout_stub);
        if (timerIndicator != null) {
            timerIndicator.inflate();
        }
        this.lytRecorderTimer = activity.findViewById(R.id.lyt_recorder_timer);
        // Starts hidden and becomes visible only through show, either directly or from the delayed
        // runnable that start posts.
        lytRecorderTimer.setVisibility(View.GONE);
        this.relativeLayoutTimerLayout = (RelativeLayout) lytRecorderTimer.findViewById(R.id
                .timer_indicator_layout_RelativeLayout);
        this.recordTimerTextView = (RecordTimerTextView) lytRecorderTimer.findViewById(R.id
                .tv_timer);
        recordTimerTextView.setContentDescription(STRING_NOT_DESCRIPTION);
        recordTimerTextView.setTypeface(TypeFaceUtil.getLightFont());
        recordTimerTextView.setFontFeatureSettings("ss01");
        recordTimerTextView.setRecorderTimerTextHeight(recordTimerHeight);
        // The text view is given the same layout params object as the timer layout, but only when
        // they are RelativeLayout params.
        ViewGroup.LayoutParams layoutParams = lytRecorderTimer.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            recordTimerTextView.setLayoutParams((RelativeLayout.LayoutParams) layoutParams);
        }
        // Lets the text view ask for the tip area margin to be recomputed.
        recordTimerTextView.setRefresher(() -> self.updateTipAreaMargin());
        // The bus is only fetched here; it is registered later, in start or startCountDown.
        bus = ActivityUtil.getBus(activity);
    }

    @Override
    public void adjust() {
        this.recordTimerTextView.adjust();
    }

    @Override
    public void clear() {
        this.recordTimerTextView.clear();
    }

    @Override
    public String getRecordTime() {
        return this.recordTimerTextView.getText().toString();
    }

    @Override
    public void hide() {
        Log.debug(TAG, "hide " + this);
        // Removes a pending delayed show, so a show queued by start cannot reveal the timer after
        // it has been hidden.
        lytRecorderTimer.removeCallbacks(this.delayShowRunnable);
        lytRecorderTimer.setVisibility(View.GONE);
        // Drops the narrow-screen side margin, so later layouts use none until the next
        // FullScreenNarrowEvent.
        marginLeftRight = 0;
    }

    /**
     * Last device orientation in degrees; the layout switch handles only 0, 90, 180 and 270.
     */
    private int orientation;

    /**
     * Vertical offset from setTranslationWhenLandscape, applied only when the orientation is 90 or
     * 270.
     */
    private int translationY = 0;

    /**
     * Sticky subscription, so the last posted event is delivered as soon as the bus is registered.
     */
    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        Log.info(TAG, "onFullScreenNarrowEvent " + event.getMarginWidth());
        marginLeftRight = event.getMarginWidth();
        changeLayout(uiType, previewLayoutSizeChangeEvent);
    }

    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        this.recordTimerTextView.setOnBackgroundChanged(event.isAntiBackground());
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        this.orientation = event.getOrientationChanged();
        // Layout runs first with the new orientation, then alpha and translation are re-evaluated
        // for it.
        changeLayout(uiType, previewLayoutSizeChangeEvent);
        updateAlphaConflict();
        updateTranslationY();
        // On the second display the text view's animation is rebuilt for the new orientation.
        if (BalProductUtil.isBalSecondDisplay() && recordTimerTextView != null) {
            recordTimerTextView.reInitAnimation(orientation);
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(
            @NonNull GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChangeEvent) {
        // Stored so that later orientation or UI type changes can lay the timer out again.
        this.previewLayoutSizeChangeEvent = previewLayoutSizeChangeEvent;
        changeLayout(uiType, previewLayoutSizeChangeEvent);
    }

    @Override
    public void onUiType(UiType from, boolean manual) {
        // Stored before changeLayout, which reads this field for its BAL_FOLD check.
        uiType = from;
        recordTimerTextView.onUiType(from);
        changeLayout(from, previewLayoutSizeChangeEvent);
    }

    @Override
    public void pause() {
        Log.debug(TAG, "pause " + this);
        this.recordTimerTextView.pause();
    }

    @Override
    public void refreshTimerTextHeight() {
        // Re-reads the dimension so a changed resource value reaches both this field and the text
        // view.
        recordTimerHeight = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(
                R.dimen.big_text_layout_height));
        if (recordTimerTextView != null) {
            recordTimerTextView.setRecorderTimerTextHeight(recordTimerHeight);
        }
    }

    @Override
    public void resume() {
        Log.debug(TAG, "resume " + this);
        this.recordTimerTextView.resume();
    }

    @Override
    public void resumeRecordInfo() {
        this.recordTimerTextView.resumeRecordInfo();
    }

    @Override
    public void saveRecordInfo() {
        this.recordTimerTextView.saveRecordInfo();
    }

    @Override
    public void setConflictInPortrait(boolean conflict) {
        // The flag is stored at once, while the alpha change is posted to the main thread.
        hasConflictInPortrait = conflict;
        RecorderTimerImpl self = this;
        HandlerThreadUtil.runOnMainThread(() -> self.updateAlphaConflict());
    }

    @Override
    public void setMaxDuration(int second) {
        this.recordTimerTextView.setMaxRecorderDuration(second);
    }

    @Override
    public void setPositionType(int type) {
        // Stored at once so the next changeLayout uses it; the folding switch runs on the main
        // thread and is only ever turned on here.
        this.positionType = type;
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (positionType == 3) {
                    recordTimerTextView.setFolding(true);
                }
            }
        });
    }

    @Override
    public void setRecordIconView() {
        // The icon starts invisible and is handed to the text view, which receives null if the
        // view is not found.
        ImageView recordIcon = lytRecorderTimer.findViewById(R.id.iv_timer_dot);
        if (recordIcon != null) {
            recordIcon.setVisibility(View.INVISIBLE);
        }
        this.recordTimerTextView.setRecordIconView(recordIcon);
    }

    /**
     * Sets the y translation of the recorder timer used in landscape.
     *
     * @param translationY int
     */
    public void setTranslationWhenLandscape(int translationY) {
        this.translationY = translationY;
        // Applies the new offset right away; it has an effect only in the 90 and 270 orientations.
        updateTranslationY();
    }

    @Override
    public void show() {
        Log.debug(TAG, "show " + this);
        lytRecorderTimer.setVisibility(View.VISIBLE);
    }

    @Override
    public void start() {
        Log.debug(TAG, "start " + this);
        // Visibility waits VISIBLE_TIMER_RECORDER_DELAY ms, while counting starts immediately.
        lytRecorderTimer.postDelayed(delayShowRunnable, VISIBLE_TIMER_RECORDER_DELAY);
        this.recordTimerTextView.start();
        // Registering delivers the sticky layout events, which position the timer for the current
        // state.
        registerBus();
    }

    @Override
    public void startCountDown(long millis) {
        this.recordTimerTextView.countDown(millis);
        registerBus();
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop " + this);
        // When the saved resume state reads "true", stop returns without stopping, hiding or
        // unregistering.
        if ("true".equals(PreferencesUtil.readInSaveResumeState())) {
            Log.debug(TAG, "in save resume state");
            return;
        }
        this.recordTimerTextView.stop();
        hide();
        // Detaches the record icon that setRecordIconView gave to the text view.
        this.recordTimerTextView.setRecordIconView(null);
        if (bus != null && isBusRegistered) {
            bus.unregister(this);
            isBusRegistered = false;
        }
        RecorderTimerImpl self = this;
        // Recomputes the tip area margin on the main thread after the timer has been hidden.
        HandlerThreadUtil.runOnMainThread(() -> self.updateTipAreaMargin());
    }

    @Override
    public void setIsBlink(boolean on) {

    }

    @Override
    public void setCenterInWindow(boolean inWindow) {

    }

    /**
     * Recomputes rotation, rules, margins and translation. isDiff is true for BAL_FOLD at 90 or
     * 270, and the timer is then laid out as at 0; for example, orientation 90 with BAL_FOLD gives
     * rotation 0 and the horizontal path. On the second display the text degree is set before the
     * null checks.
     */
    private void changeLayout(UiType uiType, GlobalChangeEvent.PreviewLayoutSizeChanged changed) {
        if (BalProductUtil.isBalSecondDisplay() && recordTimerTextView != null) {
            recordTimerTextView.setCurrentDegree(orientation);
        }
        if (uiType == null || changed == null) {
            return;
        }
        int tempOri = orientation;
        boolean isDiff = this.uiType == UiType.BAL_FOLD
                && !Objects.equals(tempOri % 180, 0);
        int degree = getRecorderTimerDegree(tempOri, isDiff);
        lytRecorderTimer.setRotation(degree);
        // Every placement rule is removed first, so rules from an earlier orientation don't
        // combine with the new ones.
        ViewGroup.LayoutParams layoutParams = lytRecorderTimer.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        tempOri = isDiff ? 0 : orientation;
        // An orientation outside these four values matches no case and leaves the cleared rules
        // with no new placement.
        switch (tempOri) {
            case 0:
            case 180:
                updatePositionHorizontal(uiType);
                break;
            case 90:
                updatePositionInDegree90(uiType, changed);
                break;
            case 270:
                updatePositionInDegree270(uiType, changed);
                break;
        }
        // Off the second display the text view gets the computed rotation, not the raw
        // orientation.
        if (!BalProductUtil.isBalSecondDisplay()) {
            recordTimerTextView.setCurrentDegree(degree);
        }

        // The relayout and the tip margin update are posted to the main thread.
        HandlerThreadUtil.runOnMainThread(() -> {
            lytRecorderTimer.requestLayout();
            updateTipAreaMargin();
        });
    }

    /**
     * Landscape products get the left margin dimension; otherwise TAH_FULL gets its own dimension,
     * and every other case gets 0.
     */
    private int getExtraSideMargin(UiType uiType) {
        if (ProductTypeUtil.isLandScapeProduct()) {
            return AppUtil.getDimensionPixelSize(R.dimen.record_timer_left_margin);
        } else if (uiType == UiType.TAH_FULL) {
            return AppUtil.getDimensionPixelSize(R.dimen.record_timer_fold_full_land_top_margin);
        }
        Log.pass();
        return 0;
    }

    /**
     * For TAH_FULL and LAND_PAD the centre is half the preview height plus the preview top margin,
     * so a height of 2000 and a top of 100 give 1100; other types use the centre of the fixed
     * preview placeholder rect.
     */
    private int getPreviewCenterY(UiType uiType,
                                  GlobalChangeEvent.PreviewLayoutSizeChanged changed) {
        if (uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD) {
            return (int) (changed.getSize().getHeight() * 0.5f + changed.getPreviewMarginTop());
        } else {
            return BaseUiModel.from(recordTimerTextView.getContext()).getFixedPreviewPlaceHolderRect().get()
                    .centerY();
        }
    }

    /**
     * Maps the orientation to the timer rotation: 90 and 270 are swapped, and on the second display
     * 0 and 180 are shifted by -180.
     */
    private int getRecorderTimerDegree(int orientation, boolean isHorizontal) {
        // For example, 90 becomes 270 and 270 becomes 90; on the second display 180 becomes 0 and
        // 0 becomes -180.
        int degree = isHorizontal ? 0 : orientation;
        if (degree == 90) {
            degree = 270;
        } else if (degree == 270) {
            degree = 90;
        } else {
            Log.pass();
        }
        if (BalProductUtil.isBalSecondDisplay()) {
            if (degree == 180 || degree == 0) {
                degree -= 180;
            }
        }
        return degree;
    }

    /**
     * Registering twice is avoided through isBusRegistered.
     */
    private void registerBus() {
        if (bus != null && !isBusRegistered) {
            bus.register(this);
            isBusRegistered = true;
        }
    }

    private void updateAlphaConflict() {
        // For example, with a conflict the timer is transparent at 180 but stays opaque at 90.
        if (hasConflictInPortrait && orientation % 180 == 0) {
            lytRecorderTimer.setAlpha(0f);
        } else {
            lytRecorderTimer.setAlpha(1f);
        }
    }

    private void updatePositionHorizontal(UiType uiType) {
        // Portrait placement: centred horizontally below the text view's top margin for the UI
        // type, with any side translation left from landscape cleared.
        int topMargin = recordTimerTextView.getMarginTop(uiType);
        ViewGroup.LayoutParams layoutParams = lytRecorderTimer.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, topMargin, 0, 0);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        lytRecorderTimer.setTranslationX(0f);
    }

    /**
     * Updates position when orientation is 270
     */
    private void updatePositionInDegree270(UiType uiType,
                                           GlobalChangeEvent.PreviewLayoutSizeChanged changed) {
        ViewGroup.LayoutParams layoutParams = lytRecorderTimer.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            // Position type 1 only adds vertical centring and sets no margins here.
            if (positionType == 1) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
            } else if (BalProductUtil.isBalSecondDisplay()) {
                int marginLeftRight = recordTimerTextView.getMarginLeftRight();
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(marginLeftRight, 0, 0, 0);
            } else {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, getPreviewCenterY(uiType, changed)
                        - recordTimerHeight / 2, marginLeftRight, 0);
            }
            // The second display centres the timer vertically; other displays align it to the
            // parent's right edge.
            if (BalProductUtil.isBalSecondDisplay()) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
        // Shifts right by half of the screen width minus the timer height; a width of 1080 and a
        // height of 80 give 500, minus the extra side margin.
        float translationX = (AppUtil.getScreenWidth() - recordTimerHeight) * 0.5f;
        lytRecorderTimer.setTranslationX(translationX - getExtraSideMargin(uiType));
    }

    /**
     * Updates position when orientation is 90
     */
    private void updatePositionInDegree90(UiType uiType,
                                          GlobalChangeEvent.PreviewLayoutSizeChanged changed) {
        ViewGroup.LayoutParams layoutParams = lytRecorderTimer.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            if (positionType == 1) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
            } else if (BalProductUtil.isBalSecondDisplay()) {
                int left = recordTimerTextView.getMarginLeftRight();
                int right = recordTimerTextView.getMarginCompensating();
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(left, 0, right, 0);
            } else {
                ((RelativeLayout.LayoutParams) layoutParams)
                        .setMargins(marginLeftRight, getPreviewCenterY(uiType, changed)
                                - recordTimerHeight / 2, 0, 0);
            }
            if (BalProductUtil.isBalSecondDisplay()) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        // Mirror of the 270 case: a width of 1080 and a height of 80 give -500, plus the extra
        // side margin.
        float translationX = -(AppUtil.getScreenWidth() - recordTimerHeight) * 0.5f;
        lytRecorderTimer.setTranslationX(translationX + getExtraSideMargin(uiType));
    }

    /**
     * Sets tips area min margin
     */
    private void updateTipAreaMargin() {
        Container container = uiService.getUiLayoutManager().getContainer(Location.TIP_AREA);
        if (container instanceof TipScreenArea) {
            int marginLeft = 0;
            int marginTop = 0;
            // When the timer layout is not shown and the timer is not running, the tip margins are
            // reset to 0, 0.
            if (!relativeLayoutTimerLayout.isShown() && !recordTimerTextView.isRunning()) {
                ((TipScreenArea) container).setTipsMinMargin(marginLeft, marginTop);
                return;
            }
            // At 90 or 270 only the left tip margin is set: the conflict distance plus the extra
            // side margin.
            if (orientation == 270 || orientation == 90) {
                marginLeft = AppUtil.dpToPixel(MOVE_TIP_CONFLICT_DISTANCE)
                        + getExtraSideMargin(uiType);
            } else {
                marginTop = recordTimerTextView.getMarginTop(uiType);
                // TAH_FULL, or a positive timer margin, extends the top margin by the conflict
                // distance; otherwise tips get no top margin.
                if (uiType == UiType.TAH_FULL || marginTop > 0) {
                    marginTop += AppUtil.dpToPixel(MOVE_TIP_CONFLICT_DISTANCE);
                } else {
                    marginTop = 0;
                }
                // On the second display the plain timer top margin replaces the value computed
                // above.
                if (BalProductUtil.isBalSecondDisplay()) {
                    marginTop = recordTimerTextView.getMarginTop(uiType);
                }
            }
            ((TipScreenArea) container).setTipsMinMargin(marginLeft, marginTop);
        }
    }

    private void updateTranslationY() {
        HandlerThreadUtil.runOnMainThread(() -> {
            // The landscape offset applies only at 90 and 270; 0 and 180 reset it to 0.
            if (orientation % 180 != 0) {
                lytRecorderTimer.setTranslationY(translationY);
            } else {
                lytRecorderTimer.setTranslationY(0f);
            }
        });
    }
}
