/*
 * Shows a menu item as a rounded bar that folds to a small width and unfolds to the full screen
 * width. Tapping the icon toggles the state, and both directions run a 250 ms width animation
 * alongside an alpha animation of the bar content. Each width step flows through
 * onFoldingBarWidthUpdate, which interpolates the corner radius, the parent padding and the icon
 * width from the same progress fraction. Unfolding hides views in four screen locations that the
 * bar would overlap, and folding restores them. A main-looper handler folds the bar again once
 * DELAY_TIME passes with no touch, and its clock is kept by a touch listener and by bus events
 * registered while the view is attached.
 */
package com.huawei.camera2.ui.menu.item;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.event.UserInteractionEvent;
import com.huawei.camera2.ui.element.ConflictableRelativeLayout;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.processor.OverlapBetweenLocationProcessor;
import com.huawei.camera2.utils.processor.PositionRelativeToPreviewUpdater;
import com.squareup.otto.Subscribe;

public class FoldingScrollBar extends ConflictableRelativeLayout {
    /**
     * Duration in milliseconds shared by the fold and unfold width animators.
     */
    private static final long ANIM_DURING = 250;
    /**
     * Use handler to control event(such as hiding menu item).<br>
     */
    protected static final int MSG_HIDE_FOLDING_BAR = 1;
    /**
     * Idle time before the handler folds the bar; it is measured from the last touch event, not
     * from when the message was posted.
     */
    protected static final int DELAY_TIME = ConstantValue.TIME_OF_SHOW_TO_DISMISS;
    /**
     * Corner radius of the folded bar; setCornerRadius shrinks it linearly to 0 as the bar reaches
     * full width.
     */
    private static final int sFoldingBarRoundRadius = AppUtil.getDimensionPixelSize(R.dimen.folding_bar_round_radius);
    /**
     * Side padding of the folded bar's parent; it also shrinks to 0 when unfolded and feeds the
     * icon-width formula in setIconLayoutWidth.
     */
    private static final int sFoldingBarMargin = AppUtil.getDimensionPixelSize(R.dimen.folding_bar_margin);
    /**
     * Folded width and the lower bound for getUnfoldProgress; it must differ from
     * sFoldingBarMaxWidth or the progress division becomes a division by zero.
     */
    private static final int sFoldingBarMinWidth = AppUtil.getDimensionPixelSize(R.dimen.folding_bar_min_width);
    /**
     * The unfolded width is the whole screen width, read once when the class loads.
     */
    protected static final int sFoldingBarMaxWidth = AppUtil.getScreenWidth();

    /**
     * Folding the menu bar and undertake the color range of the button.<br>
     */
    protected LinearLayout unFoldingImg;

    /**
     * The parent view of unFoldingImg.<br>
     */
    protected View              unFoldingImgParent;

    /**
     * Display the menu tip.<br>
     */
    protected TextView          iconValue;

    /**
     * It will be added to the shell - relative layout.<br>
     */
    protected RelativeLayout    layout;

    /**
     * The click, the scroll of the button on the bar.<br>
     */
    protected LinearLayout      barLayout;

    /**
     * Container for the second-level items; the fold and unfold alpha animations run on it while
     * the width animators run on unFoldingImg.
     */
    protected FrameLayout       barContent;

    /**
     * Clickable area that toggles fold state; its width is recomputed each animation step and it
     * is rotated on orientation events when it implements Rotatable.
     */
    protected RelativeLayout    unfoldIconLayout;

    /**
     * Background of the menu bar, with rounded corners.<br>
     */
    protected GradientDrawable  backgroundDrawable;

    /**
     * State of the scroll bar.<br>
     */
    protected boolean isFold = true;

    /**
     * Event-clock time of the last ACTION_DOWN; paired with lastDownEventSystemTime to convert
     * later event times to wall-clock time.
     */
    protected long lastDownEventTime = -1000;
    /**
     * Wall-clock time of the latest touch event. The initial -1000 makes the idle gap large before
     * any touch, so the first hide message folds at once.
     */
    protected long lastEventSystemTime = -1000;
    /**
     * Wall-clock time recorded at the last ACTION_DOWN.
     */
    protected long lastDownEventSystemTime = -1000;

    /**
     * Hides the views the unfolded bar would cover and restores them on fold; hiding and restoring
     * must stay paired or views stay hidden.
     */
    private OverlapBetweenLocationProcessor overlapBetweenLocationProcessor = new OverlapBetweenLocationProcessor();
    /**
     * Set when folding ends while this view is not visible, so the restore is deferred to
     * onVisibilityChanged.
     */
    private boolean mRestoreOverlappedViewsWhenShown = false;
    protected final Bus bus;

    /**
     * Handle messages from folded scroll bar.
     * e.g. Folding scroll bar after DELAY_TIME if user don't touch it.<br>
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        // Requeues the message for the rest of the idle time instead of folding early. For
        // example, if DELAY_TIME were 3000 ms and the last touch was 1200 ms ago, it reposts after
        // 1800 ms. Nothing happens when barLayout is not visible.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_FOLDING_BAR:
                    if(barLayout.getVisibility() == View.VISIBLE){
                        long currentSystemTime = System.currentTimeMillis();
                        long delayTime = currentSystemTime - lastEventSystemTime;
                        if (delayTime < DELAY_TIME){
                            // The literal 1 here is MSG_HIDE_FOLDING_BAR; removing first keeps at
                            // most one hide message queued.
                            if(handler.hasMessages(1)) {
                                handler.removeMessages(1);
                            }
                            handler.sendEmptyMessageDelayed(1, DELAY_TIME - delayTime);
                        }else {
                            setFoldMenuBar(true, true);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    protected TouchEventService.TouchListener touchListener = new TouchEventService.TouchListener() {
        // Event times run on a different clock from System.currentTimeMillis, so each event is
        // placed on the wall clock by offsetting from the last down. A down at wall time 10000
        // with event time 500, then a move at event time 800, gives 10300.
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastDownEventSystemTime = System.currentTimeMillis();
                lastDownEventTime = ev.getEventTime();
            }
            lastEventSystemTime = lastDownEventSystemTime + ev.getEventTime() - lastDownEventTime;
        }
    };

    protected FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        // Only a manual focus start folds the bar, immediately and with animation, and drops any
        // pending hide message because the bar is already folding. The context is cast to
        // Activity, so this view must be created with an Activity context.
        @Override
        public void onStart(Point point, boolean manualFocus) {
            if (manualFocus) {
                ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
                    @Override
                    public void run() {
                        setFoldMenuBar(true, true);
                        if (handler.hasMessages(MSG_HIDE_FOLDING_BAR)) {
                            handler.removeMessages(MSG_HIDE_FOLDING_BAR);
                        }
                    }
                });
            }
        }

        // Focus results are not consumed here; returning false leaves them to other callbacks.
        @Override
        public boolean onFocused(boolean success, boolean fromLock) {
            return false;
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {

        }

        @Override
        public void onManualFocusDistanceChanged(float focusDistance) {

        }

        @Override
        public void onUnLocked() {

        }

        @Override
        public void onEnterMeteringSeparate(boolean enterMeteringSeparate) {

        }
    };

    protected TouchEventService touchEventService;
    protected FocusService focusService;
    private UserActionService userActionService;
    private final String name;

    public FoldingScrollBar(Context context, Bus bus, PlatformService platformService, UiController uiController, String supportedEntryName) {
        this(context, null, bus, platformService, uiController, supportedEntryName);
    }

    /**
     * With a null platformService the touch, focus and user-action services stay null; attach,
     * detach and the click handler check for null, so the bar then works without idle tracking,
     * focus folding or action reports.
     */
    public FoldingScrollBar(Context context, AttributeSet attrs, Bus bus, PlatformService platformService, UiController uiController, String supportedEntryName) {
        super(context, attrs);
        this.bus = bus;
        name = supportedEntryName;
        //1. Initialize the view.
        initView(context);

        overlapBetweenLocationProcessor.init(uiController);

        if (platformService == null) {
            return;
        }

        touchEventService = platformService.getService(TouchEventService.class);
        focusService = platformService.getService(FocusService.class);
        userActionService = platformService.getService(UserActionService.class);
    }

    /**
     * Initialize the view and inflate the menu item.<br>
     */
    protected void initView(Context context) {
        // Inflates with this view as the root, so layout refers to this view with the inflated
        // children added.
        layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.folding_bar_layout, this);
        init();
    }

    /**
     * Builds the rounded background, looks up the child views, wires the toggle click, creates the
     * animators and starts a listener that recolours the background depending on whether the bar
     * lies inside the preview.
     */
    protected void init() {
        //background of unfolded scrollBar, and with four round corner
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(sFoldingBarRoundRadius);

        iconValue = (TextView) layout.findViewById(R.id.icon_value);
        // Only on that product type in portrait configuration is the value text sized from
        // menu_item_share_text_size; otherwise the layout's size stays.
        if(ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()){
            iconValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.menu_item_share_text_size));
        }

        Util.setLKTypeFace(getContext(), iconValue);
        barLayout = (LinearLayout) this.layout.findViewById(R.id.folding_bar_layout);
        unFoldingImg = (LinearLayout) layout.findViewById(R.id.un_folding_img);
        unFoldingImg.setBackground(backgroundDrawable);
        unFoldingImgParent = (View) unFoldingImg.getParent();
        barContent = (FrameLayout) layout.findViewById(R.id.folding_content);
        unfoldIconLayout = (RelativeLayout) layout.findViewById(R.id.un_folding_layout);

        // Unfolding also schedules the idle fold so an untouched bar folds itself; folding needs
        // no timer. Each direction is reported to the user-action service with this bar's entry
        // name.
        unfoldIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFold) {
                    setFoldMenuBar(false, true);
                    postHideMenuBar();
                    if (userActionService != null) {
                        ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_UNFOLD_SCROLL_BAR, name);
                    }
                } else {
                    setFoldMenuBar(true, true);
                    if (userActionService != null) {
                        ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_FOLD_SCROLL_BAR, name);
                    }
                }
            }
        });

        initFoldAnimation();
        // The colour change is applied to backgroundDrawable and set again on unFoldingImg so the
        // new colour is drawn.
        new PositionRelativeToPreviewUpdater().bus(this.bus).setListener(unFoldingImg, new PositionRelativeToPreviewUpdater.OnPositionChanged() {
            @Override
            public void onChanged(boolean isInsidePreview) {
                backgroundDrawable.setColor(UIUtil.getBackgroundColor(isInsidePreview));
                unFoldingImg.setBackground(backgroundDrawable);
            }
        }).start();

    }

    /**
     * Both width animators drive the same onFoldingBarWidthUpdate. Their end and cancel callbacks
     * both snap to the final layout, so an interrupted animation still leaves a consistent width,
     * radius and padding. Must run before cancelAnim or setFoldMenuBar, which use these animators.
     */
    protected void initFoldAnimation() {

        unfoldAlphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_bar_unfold_alpha_anim);
        unfoldScaleAnimation = UIUtil.createFoldingAnimator(sFoldingBarMinWidth, sFoldingBarMaxWidth,ANIM_DURING, unFoldingImg);
        unfoldScaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //Modify the menu bar
                onFoldingBarWidthUpdate((int) animation.getAnimatedValue());
            }
        });

        unfoldScaleAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onUnFoldAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onUnFoldAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The fold alpha animation is loaded from a resource and played on barContent by
        // foldMenuBar.
        foldAlphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_bar_fold_alpha_anim);

        foldScaleAnimation = UIUtil.createFoldingAnimator(sFoldingBarMaxWidth, sFoldingBarMinWidth,ANIM_DURING, unFoldingImg);
        foldScaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onFoldingBarWidthUpdate((int) animation.getAnimatedValue());
            }
        });

        foldScaleAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The folded bar must be visible while it shrinks, so it is shown at the start if
                // something hid it.
                if (unFoldingImg.getVisibility() != View.VISIBLE) {
                    unFoldingImg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onFoldScaleAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onFoldScaleAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Receives the current width in pixels and drives four dependent properties, which all derive
     * their fraction from this one value through getUnfoldProgress.
     */
    protected void onFoldingBarWidthUpdate(int progress){
        setMenuBarWidth(unFoldingImg, progress);
        setCornerRadius(progress);
        setParentViewPadding(progress);
        setIconLayoutWidth(unfoldIconLayout, progress);
    }

    @SuppressWarnings("JavadocReference")
    @FloatRange(from = 0.0, to = 1.0)
    protected float getUnfoldProgress(int progress) {
        // Maps a width to a 0..1 fraction. With a min of 100 and a max of 1080, a width of 590
        // gives 0.5, min gives 0 and max gives 1.
        return (float) (progress - sFoldingBarMinWidth) / (sFoldingBarMaxWidth - sFoldingBarMinWidth);
    }

    private void setCornerRadius(int progress) {
        // The radius falls linearly to 0 at full width; at progress 0.5 with a radius of 40 it is
        // 20.
        int radius = (int)(sFoldingBarRoundRadius - sFoldingBarRoundRadius * getUnfoldProgress(progress));
        backgroundDrawable.setCornerRadius(radius);
    }

    private void setParentViewPadding(int progress) {
        // The padding falls linearly to 0 at full width, so the unfolded bar spans its parent.
        int paddingNow = (int)(sFoldingBarMargin - sFoldingBarMargin * getUnfoldProgress(progress));
        unFoldingImgParent.setPadding(paddingNow,0,paddingNow,0);
    }

    private void setIconLayoutWidth(View view,int width){
        if(view != null){
            // The icon area grows from the folded width by twice the margin, making up for the
            // padding removed on both sides. On landscape products the width is converted with
            // toBaseDimension and reduced by the PC-mode or normal end-margin offset.
            int lpWidth = (int)(sFoldingBarMinWidth + sFoldingBarMargin * 2 * getUnfoldProgress(width));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (lp != null) {
                int offset;
                if (HwPcModeUtil.isInPcDeskCurrent()) {
                    offset = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.indication_icon_margin_end_pc));
                } else {
                    offset = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.indication_icon_margin_end));
                }
                if (CustomConfigurationUtil.isLandScapeProduct()) {//横屏适配
                    lpWidth = AppUtil.toBaseDimension(lpWidth) - offset;
                }
                lp.width = lpWidth;
                view.setLayoutParams(lp);
            }
        }
    }

    /**
     * Assumes the view sits in a RelativeLayout, because the cast would fail otherwise; the layout
     * params are set again so the new width takes effect.
     */
    private void setMenuBarWidth(View view,int targetwidth) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = targetwidth;
        view.setLayoutParams(lp);
    }

    /**
     * Restoring views while this bar is hidden is deferred until it is shown again. isFold is set
     * here because a cancelled fold also ends through this method.
     */
    private void onFoldScaleAnimationEnd() {
        if (getVisibility() == View.VISIBLE) {
            overlapBetweenLocationProcessor.restoreHiddenViews();
        } else {
            mRestoreOverlappedViewsWhenShown = true;
        }

        isFold = true;
        setToFoldedState();
    }

    /**
     * Unfolded state needs no isFold change; setFoldMenuBar already cleared it when the unfold
     * started.
     */
    private void onUnFoldAnimationEnd() {

        setToUnFoldedState();
    }

    /**
     * fold the menu Bar
     */
    protected void foldMenuBar(){
        // Checks the state before setFoldMenuBar updates isFold, so a bar that is already folded
        // does not animate again.
        if (isFold) return;

        barContent.startAnimation(foldAlphaAnimation);
        foldScaleAnimation.start();
    }

    /**
     * unfold menu Bar
     */
    protected void unFoldMenuBar() {
        // Runs only from the folded state; setFoldMenuBar sets isFold to false after this call.
        if (!isFold) return;

        barContent.startAnimation(unfoldAlphaAnimation);
        unfoldScaleAnimation.start();
    }

    //cancel animation before start new ones
    protected void cancelAnim() {

        // Called before every state change so that a running width animator cannot keep writing
        // widths after a new state is applied. Cancelling the scale animators runs their cancel
        // callbacks, which snap the layout to the end state.
        unFoldingImg.clearAnimation();
        barContent.clearAnimation();

        foldAlphaAnimation.cancel();
        foldScaleAnimation.cancel();

        unfoldAlphaAnimation.cancel();
        unfoldScaleAnimation.cancel();

        unfoldIconLayout.clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus registration and the touch and focus listeners are added here and removed in
        // onDetachedFromWindow, so events reach only an attached bar.
        bus.register(this);
        if (touchEventService != null) {
            touchEventService.addListener(touchListener);
        }
        if (focusService != null) {
            focusService.addStateCallback(focusStateCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
        if (touchEventService != null) {
            touchEventService.removeListener(touchListener);
        }
        if (focusService != null) {
            focusService.removeStateCallback(focusStateCallback);
        }
    }

    /**
     * Any user interaction restarts the full idle delay, keeping exactly one hide message queued.
     */
    @Subscribe
    public void onUserInteraction(UserInteractionEvent.OnUserInteraction event) {

        if (handler.hasMessages(MSG_HIDE_FOLDING_BAR)) {
            handler.removeMessages(MSG_HIDE_FOLDING_BAR);
        }

        handler.sendEmptyMessageDelayed(MSG_HIDE_FOLDING_BAR, DELAY_TIME);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // A value of -1 means no orientation is given and is ignored. Rotation applies only when
        // the icon layout implements Rotatable, and landscape products subtract 90 degrees after
        // the device-type adjustment.
        if (event != null && event.getOrientationChanged() != -1) {
            if (unfoldIconLayout == null || !(unfoldIconLayout instanceof Rotatable)) {
                return;
            }
            int ori = event.getOrientationChanged();
            ori = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(ori);
            if (CustomConfigurationUtil.isLandScapeProduct()) {//横屏适配
                ori -= 90;
            }
            ((Rotatable) unfoldIconLayout).setOrientation(ori, true);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Showing the bar always snaps it to folded without animation, so it never reappears
        // unfolded.
        if (visible) {
            setFoldMenuBar(true, false);
        }
        super.setVisible(visible);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Completes a restore that onFoldScaleAnimationEnd could not do while this view was not
        // visible.
        if (visibility == VISIBLE) {
            if (mRestoreOverlappedViewsWhenShown) {
                overlapBetweenLocationProcessor.restoreHiddenViews();
                mRestoreOverlappedViewsWhenShown = false;
            }
        }
    }

    /**
     * Set menu bar icon.<br>
     */
    public void setIcon(Drawable drawable) {
        iconValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
    }

    /**
     * Set menu bar text.<br>
     */
    public void setIconValue(String value) {
        iconValue.setText(value);
    }

    /**
     * Cancels any running animation, then applies the new state. Unfolding hides overlapped views
     * in the indicator bar, pro menu, intelligence scene and full-centre areas first. Folding
     * without animation restores them right away, while the animated fold restores them when the
     * animator ends. isFold is set at the end in both branches.
     */
    public void setFoldMenuBar(boolean fold, boolean anim) {

        cancelAnim();

        if(!fold){
            overlapBetweenLocationProcessor.hideOverlappedViews(UIUtil.getLocationOnScreen(this)
                    , Location.INDICATOR_BAR
                    , Location.PRO_MENU
                    , Location.INTELLIGENCE_SCENE_AREA
                    , Location.FULL_CENTER_AREA);

            if (anim) {
                unFoldMenuBar();
            } else {
                setToUnFoldedState();
            }
            isFold = false;
        }else{
            if(anim){
                foldMenuBar();
            } else {
                overlapBetweenLocationProcessor.restoreHiddenViews();
                setToFoldedState();
                if(unFoldingImg.getVisibility() != View.VISIBLE){
                    unFoldingImg.setVisibility(View.VISIBLE);
                }
            }
            isFold = true;
        }
    }

    /**
     * Jumps to the folded layout by feeding the minimum width through the same update path the
     * animators use.
     */
    protected void setToFoldedState() {
        onFoldingBarWidthUpdate(sFoldingBarMinWidth);
    }

    /**
     * Jumps to the full-screen unfolded layout through the same update path.
     */
    protected void setToUnFoldedState() {
        onFoldingBarWidthUpdate(sFoldingBarMaxWidth);
    }

    /**
     * Fold the scroll bar after a delay of DELAY_TIME.<br>
     */
    public void postHideMenuBar() {
        // Replaces any queued hide message so the countdown restarts from now.
        if (handler.hasMessages(MSG_HIDE_FOLDING_BAR)) {
            handler.removeMessages(MSG_HIDE_FOLDING_BAR);
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_FOLDING_BAR, DELAY_TIME);
    }

    /**
     * Set the second menu bar items.<br>
     */
    public void setSecondMenuItem(View secondView) {
        // Added views become part of barContent and fade with the fold and unfold alpha
        // animations.
        barContent.addView(secondView);
    }

    /**
     * Created in initFoldAnimation. The two scale animators are ValueAnimators that report widths,
     * and the two alpha animations are view Animations.
     */
    private ValueAnimator foldScaleAnimation;
    private Animation foldAlphaAnimation;
    private ValueAnimator unfoldScaleAnimation;
    private Animation unfoldAlphaAnimation;

    @Override
    public int getPriority() {
        return 2;
    }

    /**
     * While unfolded the bar consumes every touch so none reaches views beneath it; when folded
     * the default handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isFold){
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

}
