/*
 * Shows tip bubbles next to anchor views in the camera UI, one at a time from a queue. Callers
 * queue a Bubble through showBubbleText. After onUiType has built the anchor parameter list and
 * onLayoutInitialized has run, showNextBubble takes bubbles off the queue, and showBubble attaches
 * the first one whose anchor type is in the list by inflating a view into the bubble_tip_holder.
 * An attached Bubble subscribes to orientation events on the bus, finds its anchor view and picks
 * an arrow direction for the rotation. It then repositions itself with margins whenever the anchor
 * or the bubble is laid out. While a bubble is current, a touch-down, shutter key, zoom key or
 * more-menu action hides it, and touches and keys also move on to the next queued bubble.
 */
package com.huawei.camera2.uiservice.controller;

import outline.shared.helper.util.LogHelper;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.bubbleview.BubbleFrameLayout;
import com.huawei.camera2.ui.element.bubbleview.BubbleParam;
import com.huawei.camera2.ui.element.bubbleview.BubbleStyle.ArrowDirection;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.uiservice.renderer.view.VerticalTextView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The {@link BubbleTextController} class is used to display various function tips.
 */
public class BubbleTextController extends TouchEventService.TouchListener implements OnUiTypeChangedCallback {

    private static final String TAG = "BubbleTextController";

    /**
     * With 0.5 getExtraSceneLeftMargin applies no extra shift; any other ratio shifts the bubble
     * by (ratio - 0.5) times its width.
     */
    private static final float OFFSET_RATIO_DEFAULT = 0.5f;

    /**
     * Used for the pro-mode lock tip: with a 400 px wide bubble the shift is (0.75 - 0.5) * 400 =
     * 100 px, to the left unless the locale is Arabic.
     */
    private static final float OFFSET_RATIO_FOR_PRO_LOCK_TIP = 0.75f;

    private static final long SHOW_ZOOM_BUBBLE_DELAY = 200L;

    // 10s
    private static final long DELAY_TO_HIDE_BUBBLE = 10 * 1000;

    /**
     * Extra attempts updateBubble makes when the anchor view cannot be found, each spaced by the
     * anchor's delay; with the 50 ms default, lookups run at 0, 50, 100, 150, 200 and 250 ms and
     * then stop.
     */
    private static final int DELAY_GET_ANCHOR_VIEW_COUNT = 5;

    /**
     * Wait before re-measuring the anchor after a layout change, used only for the best-moment
     * entry tip; every other anchor re-measures with no wait.
     */
    private static final long GET_ROTATE_ANCHOR_RECT_DELAY = 200L;

    private static final long SHOW_SLOW_MOTION_BUBBLE_DELAY = 1000L;

    /**
     * Smallest gap kept between the bubble and the left or right screen edge, also added below the
     * top of the fixed preview area.
     */
    private static final int MIN_MARGIN_TO_SCREEN = AppUtil.dpToPixel(8);

    /**
     * Gap between anchor and bubble for Left, Right and Up arrows; Down arrows use
     * MARGIN_TO_ANCHOR_PRO instead.
     */
    private static final int MARGIN_TO_ANCHOR = AppUtil.dpToPixel(8);

    private static final int MARGIN_TO_ANCHOR_PRO = AppUtil.dpToPixel(16);

    private static final int FULL_SCREEN_CAMERA_PADDING = AppUtil.dpToPixel(8);

    private static final int ANCHOR_PADDING_COLLABORATION_BUTTON = AppUtil.dpToPixel(12);

    private static final int ANCHOR_PADDING_COLLABORATION_BUTTON_FACE = AppUtil.dpToPixel(16);

    private static final int ANCHOR_PADDING_LEFT_PRO_TITLE = AppUtil.dpToPixel(24);

    private static final int ANCHOR_PADDING_TOP_PRO_TITLE = AppUtil.dpToPixel(12);

    private static final int ANCHOR_PADDING_SIDE_CAPTURE_TITLE = AppUtil.dpToPixel(36);

    private static final long SHOW_BEST_MOMENT_BUBBLE_DELAY = 500;

    private static final long SHOW_FRONT_CAMERA_TIP_DELAY = 200L;

    /**
     * Rebuilt by initParamMap on every UI type change. showBubble takes the first entry whose
     * anchor type matches, so a bubble whose type is not listed here is skipped.
     */
    private List<AnchorParam> anchorParams = new ArrayList<>();

    private final Context context;

    private final Bus bus;

    /**
     * A queue used to show tips in sequence.
     */
    private Queue<Bubble> bubbleTextQueue = new ConcurrentLinkedQueue<>();

    /**
     * The attached bubble, or null. While it is non-null, showBubbleText only queues new bubbles;
     * hideBubble uses it to dismiss the view and remove listeners.
     */
    private Bubble currentBubble;

    private final TouchEventService touchEventService;

    private final UserActionService userActionService;

    /**
     * Set by onLayoutInitialized. Until then showNextBubble returns without taking anything from
     * the queue, so early requests wait there.
     */
    private boolean hasLayoutInitialized = false;

    /**
     * Main-thread handler used only to schedule the automatic hide of the face-collaboration tip.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Construction method.
     *
     * @param context         The current activity.
     * @param platformService The platform service.
     * @param bus             A bus to post and receive events.
     */
    public BubbleTextController(Context context, PlatformService platformService, Bus bus) {
        this.context = context;
        this.bus = bus;
        // Subscribes to the sticky shutter and zoom key events handled below; onDestroy removes
        // this subscription.
        this.bus.register(this);
        // Without a platform service, both services stay null.
        if (platformService != null) {
            this.touchEventService = platformService.getService(TouchEventService.class);
            this.userActionService = platformService.getService(UserActionService.class);
        } else {
            this.touchEventService = null;
            this.userActionService = null;
        }
    }

    /**
     * Describes how bubbles of one anchor type are placed: the view they point at, an arrow
     * direction per rotation, a horizontal offset ratio, a delay and an inset for the anchor
     * rectangle. Each setter returns this, so initParamMap builds entries in one chain.
     */
    private static class AnchorParam {
        private String anchorType;
        private int anchorViewId;
        private float offsetRatio = OFFSET_RATIO_DEFAULT;
        /**
         * Indexed by rotation divided by 90, so entries 0 to 3 serve 0, 90, 180 and 270 degrees;
         * each setter fills all four, and every entry built in initParamMap calls one.
         */
        private ArrowDirection[] arrowDirections;
        /**
         * Milliseconds. It is both the interval between anchor lookups in updateBubble and the
         * wait before the fade-in starts.
         */
        private long delay = 50;
        /**
         * Insets for the anchor's window rectangle in computeAnchorRect: left and top move inward,
         * right and bottom move inward. They are ignored when the anchor carries a
         * bubble_tip_anchor_rect tag.
         */
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;

        /**
         * Construction method.
         *
         * @param anchorType Anchor type.
         * @param anchorViewId Anchor anchor view id.
         */
        AnchorParam(String anchorType, int anchorViewId) {
            this.anchorType = anchorType;
            this.anchorViewId = anchorViewId;
        }

        /**
         * set arrow direction.
         *
         * @param direction The direction of arrow.
         * @return the current anchor param object.
         */
        AnchorParam setArrowDirection(final ArrowDirection direction) {
            this.arrowDirections = new ArrowDirection[] {direction, direction, direction, direction};
            return this;
        }

        /**
         * set arrow direction.
         *
         * @param directionA Arrow direction at 0 and 180 degrees.
         * @param directionB Arrow direction at 90 and 270 degrees.
         * @return the current anchor param object.
         */
        AnchorParam setArrowDirectionPair(final ArrowDirection directionA, final ArrowDirection directionB) {
            this.arrowDirections = new ArrowDirection[] {directionA, directionB, directionA, directionB};
            return this;
        }

        /**
         * set arrow direction.
         *
         * @param directionTap Arrow direction at 0 degrees.
         * @param directionVideo Arrow direction at 90 degrees.
         * @param directionTapBackground Arrow direction at 180 degrees.
         * @param directionVideoBackground Arrow direction at 270 degrees.
         * @return the current anchor param object.
         */
        AnchorParam setArrowDirections(final ArrowDirection directionTap, final ArrowDirection directionVideo,
                                       final ArrowDirection directionTapBackground,
                                       final ArrowDirection directionVideoBackground) {
            this.arrowDirections = new ArrowDirection[] {directionTap, directionVideo, directionTapBackground,
                    directionVideoBackground};
            return this;
        }

        /**
         * Find anchor view by anchor view id.
         * The anchor view may be hidden in some case and use the tag as backup.
         *
         * @param context Current context.
         * @return the located anchor view, may be null.
         */
        public View findAnchorView(@NonNull Context context) {
            // Only an Activity can be searched; any other context yields null.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                View anchorView = activity.findViewById(anchorViewId);
                if (anchorView != null) {
                    return anchorView;
                }
                // anchor view may be hidden in some cases and use anchor type as tag to find back up
                // bubble text anchor view.
                View mainView = activity.findViewById(R.id.main_view);
                // Fallback is a view inside main_view tagged with the anchor type string; the
                // slow-motion entry, whose id is -1, is found this way.
                if (mainView != null) {
                    return mainView.findViewWithTag(anchorType);
                }
            }
            return null;
        }

        AnchorParam setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        /**
         * set offset ratio.
         *
         * @param offsetRatio The width ratio of the offset.
         * @return the current anchor param object.
         */
        public AnchorParam setOffsetRatio(float offsetRatio) {
            this.offsetRatio = offsetRatio;
            return this;
        }

        /**
         * set same padding for all directions.
         * @param padding padding
         * @return the current anchor param object.
         */
        public AnchorParam setUniformPadding(int padding) {
            this.paddingLeft = padding;
            this.paddingTop = padding;
            this.paddingRight = padding;
            this.paddingBottom = padding;
            return this;
        }

        /**
         * set padding for all directions.
         * @param left set padding in left direction
         * @param top set padding in top direction
         * @param right set padding in right direction
         * @param bottom set padding in bottom direction
         * @return the current anchor param object.
         */
        public AnchorParam setPadding(int left, int top, int right,
                                                                                           int bottom) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }
    }

    /**
     * Show the bubble text.
     *
     * @param anchorType      The anchor type to be attached.
     * @param text            The text to be displayed.
     * @param onShowCallback  The callback to be executed on bubble shown.
     * @param onHideCallback  The callback to be executed on bubble hidden.
     */
    public void showBubbleText(final String anchorType, final String text, final Runnable onShowCallback, final Runnable onHideCallback) {
        // Requests with an empty anchor type or text are dropped before anything is queued, so
        // neither callback ever runs for them.
        if (StringUtil.isEmptyString(anchorType) || StringUtil.isEmptyString(text)) {
            return;
        }
        // Queue and current-bubble changes run on the main thread. When a bubble is already
        // current, the new one waits in the queue until a touch or key event moves on to it.
        HandlerThreadUtil.runOnMainThread(() -> {
            Bubble bubble = new Bubble(context, bus, anchorType, text);
            bubble.setCallbacks(onShowCallback, onHideCallback);
            bubbleTextQueue.add(bubble);
            if (currentBubble == null) {
                showNextBubble();
            }
        });
    }

    /**
     * Hide the bubble text.
     */
    public void hideBubbles() {
        // Dismisses the current bubble and drops every queued one; the dropped bubbles were never
        // attached, so their hide callbacks do not run.
        HandlerThreadUtil.runOnMainThread(() -> {
            hideBubble();
            bubbleTextQueue.clear();
        });
    }

    /**
     * Unregisters this controller from the bus.
     */
    public void onDestroy() {
        // Removes only the controller's own subscription; a current bubble stays registered until
        // it is dismissed.
        bus.unregister(this);
    }

    /**
     * Called when the layout is initialized; shows the next queued bubble text.
     */
    public void onLayoutInitialized() {
        Log.debug(TAG, "onLayoutInitialized, show next bubble");
        // The flag is set before showNextBubble so that this call can take the first queued
        // bubble.
        hasLayoutInitialized = true;
        showNextBubble();
    }

    /**
     * Margins are written only when they differ, because setLayoutParams requests a new layout
     * that fires the bubble's layout listener again. The check lets that cycle of listener and
     * margin update come to rest once the bubble is in place.
     */
    private static void setMarginLeftTop(View view, int topMargin, int leftMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (lp.topMargin != topMargin || lp.leftMargin != leftMargin) {
                lp.topMargin = topMargin;
                lp.leftMargin = leftMargin;
                view.setLayoutParams(lp);
            }
        }
    }

    /**
     * A shutter event with state 0 hides the current bubble and shows the next queued one; other
     * states are ignored.
     */
    @Subscribe(sticky = true)
    public void onShutterEvent(@NonNull CameraKeyEvent.ShutterEvent event) {
        if (event.getState() == 0) {
            showBubbleByKeyEvent();
        }
    }

    @Subscribe(sticky = true)
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent event) {
        // Only the key-down half of a zoom key press moves the bubbles on.
        if (event.isOnKeyDown()) {
            showBubbleByKeyEvent();
        }
    }

    private void showBubbleByKeyEvent() {
        HandlerThreadUtil.runOnMainThread(() -> {
            hideBubble();
            // A key event hides the current bubble even when nothing is queued; the queue is
            // advanced only when it has entries.
            if (bubbleTextQueue.size() > 0) {
                showNextBubble();
            }
        });
    }

    private void showNextBubble() {
        if (!hasLayoutInitialized) {
            Log.debug(TAG, "showNextBubble ignored, hasLayoutInitialized=false");
            return;
        }

        if (bubbleTextQueue.peek() == null) {
            return;
        }

        // Bubbles that cannot be shown are skipped until one is shown or the queue is empty.
        Bubble bubble = bubbleTextQueue.poll();
        if (bubble == null) {
            return;
        }
        // A bubble that cannot be attached is discarded and the next is tried, recursing once per
        // skipped bubble until one is shown or the queue is empty.
        if (!showBubble(bubble)) {
            showNextBubble();
        }
    }

    private boolean showBubble(Bubble bubble) {
        // Any current bubble is dismissed first, so the controller tracks only one shown bubble.
        hideBubble();

        String anchorType = bubble.getAnchorType();
        if (StringUtil.isEmptyString(anchorType)) {
            return false;
        }

        AnchorParam anchorParam = null;
        // Linear search; the first entry with an equal anchor type wins.
        for (AnchorParam param : anchorParams) {
            if (anchorType.equals(param.anchorType)) {
                anchorParam = param;
                break;
            }
        }
        if (anchorParam == null) {
            Log.warn(TAG, "showBubble ignored, unknown anchorParam type: " + anchorType);
            return false;
        }

        Log.debug(TAG, "showBubble " + anchorType);

        // attach inflates and adds the view; positioning happens only when the bubble receives an
        // orientation event from the bus.
        Bubble.attach(bubble, anchorParam);
        this.currentBubble = bubble;

        // Hide the tip after a given time in COLLABORATION_FACE.
        if ("anchor_collaborate_face".equals(anchorType)) { // auto hide after DELAY_TO_HIDE_BUBBLE
            // Only the face-collaboration tip hides itself; hideBubble runs 10 s later unless a
            // touch, key or menu action hides the bubble first.
            handler.postDelayed(BubbleTextController.this::hideBubble, DELAY_TO_HIDE_BUBBLE);
        }

        // Listeners are added for each shown bubble and removed in hideBubble, so touches and the
        // more-menu action reach this controller only while a bubble is current.
        touchEventService.addListener(BubbleTextController.this);
        userActionService.addActionCallback(hideBubbleWhenMoreMenuShown);

        return true;
    }

    /**
     * Does nothing when no bubble is current; otherwise dismisses it, which runs its hide
     * callback, and removes the listeners added in showBubble. The queue is left as it is.
     */
    private void hideBubble() {
        if (currentBubble != null) {
            Log.debug(TAG, "hideBubble " + currentBubble.getAnchorType());
            currentBubble.dismiss();
            currentBubble = null;
            touchEventService.removeListener(BubbleTextController.this);
            userActionService.removeActionCallback(hideBubbleWhenMoreMenuShown);
        }
    }

    @Override
    public void dispatchTouchEvent(@NonNull MotionEvent event) {
        // While a full-screen page is showing, touches are ignored here and the bubble stays.
        FullScreenViewControllerInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null && uiService.isFullScreenPageShowing()) {
            return;
        }

        // Any touch-down hides the current bubble, even when nothing else is queued.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hideBubble();
        }

        // With bubbles still queued, a touch-down shows the next one, and each event that arrives
        // here is turned into ACTION_CANCEL, so the touch only moves through the tips.
        if (bubbleTextQueue.size() > 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                showNextBubble();
            }

            // get rid of touch
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
    }

    /**
     * A UI type change rebuilds the anchor list for the new layout and discards the current and
     * queued bubbles.
     */
    @Override
    public void onUiType(UiType uiType, boolean isPreview) {
        initParamMap(uiType);
        hideBubbles();
    }

    /**
     * A bubble tip attached to an anchor view; it is laid out again when the orientation changes.
     */
    public static class Bubble {
        private final Context context;
        private final Bus bus;
        private final String anchorType;
        private final String text;
        /**
         * Tags the delayed anchor retries, so removeCallbacksAndMessages(token) in updateBubble
         * and dismiss cancels only those; the fade-in and layout posts are not tagged.
         */
        private final Object token = new Object();

        private AnchorParam anchorParam;
        /**
         * Set by attach and cleared by dismiss. attach ignores a bubble that already has a view,
         * and dismiss ignores one without, so a second dismiss does nothing.
         */
        private View bubbleView;
        /**
         * Shared by the bubble view and its anchor view; it is replaced on every updateBubble
         * after the old one has been removed.
         */
        private View.OnLayoutChangeListener layoutListener;
        private Runnable dismissCallback;
        private Runnable showCallback;

        public Bubble(final Context context, final Bus bus, final String anchorType, final String text) {
            this.context = context;
            this.bus = bus;
            this.anchorType = anchorType;
            this.text = text;
        }

        /**
         * Attach the tip to the underlying context.
         *
         * @param bubble The tip to be attached to the underlying context.
         * @param anchorParam The anchorParam to be used to display the tip and find the anchor view.
         */
        static void attach(final Bubble bubble, final AnchorParam anchorParam) {
            // Returns without attaching when the bubble already has a view or no anchor parameters
            // were found.
            if (bubble.bubbleView != null || anchorParam == null) {
                return;
            }
            bubble.anchorParam = anchorParam;
            // Inflated without a parent, so the holder supplies the layout parameters on addView;
            // setMarginLeftTop moves the view only if these are margin parameters.
            bubble.bubbleView = LayoutInflater.from(bubble.context).inflate(R.layout.lyt_simple_bubble_text, null);

            // Registering subscribes onOrientationChanged, the only caller of updateBubble, so
            // this is what later positions and fades in the view.
            bubble.bus.register(bubble);

            // add bubble view
            if (bubble.context instanceof Activity) {
                Activity activity = (Activity) bubble.context;
                ViewGroup bubbleTipPlaceHolder = activity.findViewById(R.id.bubble_tip_holder);
                bubbleTipPlaceHolder.addView(bubble.bubbleView);
            }

            // exec callback
            if (bubble.showCallback != null) {
                // The show callback runs as soon as the view is added, before the view is
                // positioned or faded in.
                bubble.showCallback.run();
            }
        }

        /**
         * Update bubble view, class of VerticalTextView and BubbleFrameLayout will be used.
         *
         * @param bubbleView bubble view
         * @param orientationDegree screen rotation
         * @param remainFindAnchorViewRetryCount remaining retries to find the anchor view
         */
        private void updateBubble(final View bubbleView, final int orientationDegree,
                                  final int remainFindAnchorViewRetryCount) {
            // Cancels anchor retries still pending from an earlier orientation event, so only the
            // latest rotation keeps retrying.
            Optional.ofNullable(bubbleView.getHandler()).ifPresent(handler -> handler.removeCallbacksAndMessages(token));

            // locate anchorView
            View anchorView = anchorParam.findAnchorView(context);
            // A missing anchor is looked up again with the same rotation after anchorParam.delay,
            // counting down to 0; after that the bubble is left unpositioned.
            if (anchorView == null) { // bubble view may not attached yet
                Log.warn(TAG, "updateBubble " + anchorParam.anchorType + " anchorView is null");
                if (remainFindAnchorViewRetryCount > 0) {
                    Optional.ofNullable(bubbleView.getHandler()).ifPresent(handler -> handler.postDelayed(
                            () -> updateBubble(bubbleView, orientationDegree, remainFindAnchorViewRetryCount - 1),
                            token, anchorParam.delay)
                    );
                }
                return;
            }

            // Turns the rotation into an array index: 270 gives 3, and 450 gives 450 % 360 = 90,
            // then 90 / 90 = 1.
            int arrowDirectionIndex = orientationDegree % 360 / 90;
            if (arrowDirectionIndex >= anchorParam.arrowDirections.length) {
                return;
            }

            VerticalTextView tvText = bubbleView.findViewById(R.id.tv_bubble_text);
            tvText.setText(text);
            // Text runs vertically at 90 and 270 degrees and is turned by 180 at 90 and 180
            // degrees.
            tvText.setVertical(orientationDegree % 180 != 0);
            tvText.setRotation((orientationDegree == 180 || orientationDegree == 90) ? 180 : 0);
            tvText.setGravity(Gravity.START);

            // locate frame layout
            BubbleFrameLayout frameLayout = bubbleView.findViewById(R.id.lyt_bubble_frame_layout);
            ArrowDirection arrowDirection = anchorParam.arrowDirections[arrowDirectionIndex];
            frameLayout.setArrowDirection(arrowDirection);
            frameLayout.setBubbleParam(new BubbleParam(this.anchorType));

            // Starts from the holder's top-left corner; layoutBubble sets the real margins once a
            // layout pass has run.
            setMarginLeftTop(bubbleView, 0, 0);

            // Removes the previous rotation's listener, so only one placement runs per layout.
            if (layoutListener != null) {
                bubbleView.removeOnLayoutChangeListener(layoutListener);
                anchorView.removeOnLayoutChangeListener(layoutListener);
            }

            // Any layout change of either view posts a placement: the anchor rectangle is
            // recomputed, the bubble margins are set from it and the same rectangle is passed to
            // the frame layout. The best-moment tip waits 200 ms first.
            layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                    -> bubbleView.postDelayed(
                            () -> {
                                Rect anchorRect = computeAnchorRect(anchorView);
                                layoutBubble(bubbleView, anchorRect, anchorParam.arrowDirections[arrowDirectionIndex]);
                                frameLayout.setAnchorRect(anchorRect);
                            }, "anchor_best_moment_entry_tip".equals(this.anchorType) ? GET_ROTATE_ANCHOR_RECT_DELAY : 0);
            bubbleView.addOnLayoutChangeListener(layoutListener);
            anchorView.addOnLayoutChangeListener(layoutListener);
            // Kept transparent until ShowBubbleRunnable fades it in after anchorParam.delay.
            bubbleView.setAlpha(0);
            bubbleView.postDelayed(new ShowBubbleRunnable(bubbleView), anchorParam.delay);
        }

        private Rect computeAnchorRect(View anchorView) {
            // Starts from the anchor's window rectangle. A Rect stored in the anchor's
            // bubble_tip_anchor_rect tag is read as a sub-area relative to the anchor and mapped
            // for the anchor's rotation; without the tag, the rectangle is inset by the anchor
            // padding.
            Rect anchorRect = DevkitUiUtil.getLocationInWindow(anchorView);
            Object bubbleTipAnchorRect = anchorView.getTag(R.id.bubble_tip_anchor_rect);
            if (bubbleTipAnchorRect instanceof Rect) {
                // Use rotatedBubbleAnchorRect instead.
                int rotatedDegree = 90 * ((int) anchorView.getRotation() / 90) % 360;
                int rotatedLeft;
                int rotatedTop;
                int rotatedRight;
                int rotatedBottom;
                // Rotation is cut down to a multiple of 90: 135 becomes 90 and 300 becomes 270. A
                // negative rotation such as -90 stays -90 and, like 0, falls to the default case.
                switch (rotatedDegree) {
                    // Upside down, the sub-area is measured back from the anchor's right and
                    // bottom: right 300 and bottom 400 with tag (10, 20, 50, 60) give (250, 340,
                    // 290, 380).
                    case 180:
                        rotatedRight = anchorRect.right;
                        rotatedLeft = rotatedRight - ((Rect) bubbleTipAnchorRect).right;
                        rotatedBottom = anchorRect.bottom;
                        rotatedTop = rotatedBottom - ((Rect) bubbleTipAnchorRect).bottom;
                        rotatedRight = rotatedRight - ((Rect) bubbleTipAnchorRect).left;
                        rotatedBottom = rotatedBottom - ((Rect) bubbleTipAnchorRect).top;
                        break;
                    // The tag's top and bottom count back from the anchor's right, and its left
                    // and right count down from the anchor's top: right 300 and top 200 with tag
                    // (10, 20, 50, 60) give (240, 210, 280, 250).
                    case 90:
                        rotatedRight = anchorRect.right;
                        rotatedLeft = rotatedRight - ((Rect) bubbleTipAnchorRect).bottom;
                        rotatedTop = anchorRect.top;
                        rotatedBottom = rotatedTop + ((Rect) bubbleTipAnchorRect).right;
                        rotatedRight = rotatedRight - ((Rect) bubbleTipAnchorRect).top;
                        rotatedTop = rotatedTop + ((Rect) bubbleTipAnchorRect).left;
                        break;
                    // The tag's top and bottom count forward from the anchor's left, and its left
                    // and right count up from the anchor's bottom.
                    case 270:
                        rotatedRight = anchorRect.left;
                        rotatedLeft = rotatedRight + ((Rect) bubbleTipAnchorRect).top;
                        rotatedBottom = anchorRect.bottom;
                        rotatedTop = rotatedBottom - ((Rect) bubbleTipAnchorRect).right;
                        rotatedRight = rotatedRight + ((Rect) bubbleTipAnchorRect).bottom;
                        rotatedBottom = rotatedBottom - ((Rect) bubbleTipAnchorRect).left;
                        break;
                    // The sub-area is offset by the anchor's left and top: an anchor at (100, 200)
                    // with tag (10, 20, 50, 60) gives (110, 220, 150, 260).
                    default:
                        rotatedRight = anchorRect.left;
                        rotatedLeft = rotatedRight + ((Rect) bubbleTipAnchorRect).left;
                        rotatedBottom = anchorRect.top;
                        rotatedTop = rotatedBottom + ((Rect) bubbleTipAnchorRect).top;
                        rotatedRight = rotatedRight + ((Rect) bubbleTipAnchorRect).right;
                        rotatedBottom = rotatedBottom + ((Rect) bubbleTipAnchorRect).bottom;
                        break;
                }
                anchorRect.set(rotatedLeft, rotatedTop, rotatedRight, rotatedBottom);
            } else {
                // A uniform padding p shrinks each side by p and keeps the centre unchanged.
                anchorRect.left += anchorParam.paddingLeft;
                anchorRect.top += anchorParam.paddingTop;
                anchorRect.right -= anchorParam.paddingRight;
                anchorRect.bottom -= anchorParam.paddingBottom;
            }
            return anchorRect;
        }

        private void layoutBubble(final View bubbleView, final Rect anchorRect, ArrowDirection arrowDirection) {
            int topMargin = 0;
            int leftMargin = 0;

            // Half the curved-side padding is subtracted from horizontal positions; a zero or
            // negative configured value means no correction.
            int curvedSidePadding = CustomConfigurationUtil.getCurvedSidePadding(context) / 2;
            if (curvedSidePadding <= 0) {
                curvedSidePadding = 0;
            }

            // The bubble sits on the side the arrow points away from: Left places it right of the
            // anchor, Right to its left, Up below and Down above. Left and Right centre it
            // vertically on the anchor, while Up and Down centre it horizontally; e.g. Up with
            // anchor bottom 500 and 8 dp = 24 px gives topMargin 524.
            switch (arrowDirection) {
                case Left:
                    topMargin = (int) (anchorRect.centerY() - (0.5f * bubbleView.getHeight()));
                    leftMargin =  (anchorRect.right + MARGIN_TO_ANCHOR) - curvedSidePadding;
                    break;
                case Right:
                    topMargin = (int) (anchorRect.centerY() - (0.5f * bubbleView.getHeight()));
                    leftMargin = anchorRect.left - MARGIN_TO_ANCHOR - bubbleView.getWidth() - curvedSidePadding;
                    break;
                case Up:
                    topMargin = anchorRect.bottom + MARGIN_TO_ANCHOR;
                    leftMargin = (int) (anchorRect.centerX() - (0.5f * bubbleView.getWidth()));
                    break;
                case Down:
                    topMargin = anchorRect.top - MARGIN_TO_ANCHOR_PRO - bubbleView.getHeight();
                    leftMargin = (int) (anchorRect.centerX() - (0.5f * bubbleView.getWidth()));
                    break;
                default:
                    break;
            }

            // The offset ratio, screen-edge clamp, preview-top floor and folding front-camera
            // override are applied after the basic position.
            leftMargin = getExtraSceneLeftMargin(anchorParam, bubbleView, leftMargin, anchorType, anchorRect);
            topMargin = getExtraSceneTopMargin(context, topMargin, anchorType, bubbleView);
            Log.debug(TAG, "anchor=" + anchorType + ", anchorRect=" + anchorRect + ", bubbleLayout=" + bubbleView.getWidth() + "+" + bubbleView.getHeight()
                    + ", arrowDirection=" + arrowDirection + ", topMargin=" + topMargin + ", leftMargin=" + leftMargin);
            setMarginLeftTop(bubbleView, topMargin, leftMargin);
        }

        private static int getExtraSceneLeftMargin(AnchorParam anchorParam, View bubbleView, int leftMargin, String anchorType, Rect anchorRect) {
            if (Math.abs(anchorParam.offsetRatio - OFFSET_RATIO_DEFAULT) > 0) {
                // preprocess position
                int offset = (int) ((anchorParam.offsetRatio - OFFSET_RATIO_DEFAULT) * bubbleView.getWidth());
                // In Arabic the shift goes right instead of left.
                if (LocalizeUtil.isArabic()) {
                    leftMargin += offset;
                } else {
                    leftMargin -= offset;
                }
            }
            // ensure in screen
            int screenWidth = AppUtil.getScreenWidth();
            // Only one correction applies: below 8 dp the bubble moves to 8 dp, and past the right
            // edge it moves to end 8 dp short. With screen 1080, width 400, left 800 and 8 dp = 24
            // px, the result is 1080 - 400 - 24 = 656.
            if (leftMargin < MIN_MARGIN_TO_SCREEN) {
                leftMargin = MIN_MARGIN_TO_SCREEN;
            } else if (leftMargin + bubbleView.getWidth() > screenWidth) {
                leftMargin = screenWidth - bubbleView.getWidth() - MIN_MARGIN_TO_SCREEN;
            } else {
                Log.pass();
            }
            // On folding devices with an outer front camera and full display, the front-camera tip
            // puts its right edge at the anchor's left, replacing the clamped value.
            if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp() && "anchor_front_camera_tip".equals(anchorType)) {
                leftMargin = anchorRect.left - bubbleView.getWidth();
            }
            return leftMargin;
        }

        private static int getExtraSceneTopMargin(Context context, int topMargin, String anchorType, View bubbleView) {
            Rect fixedPreviewPlaceHolderRect = BaseUiModel.from(context).getFixedPreviewPlaceHolderRect().get();
            // The floor is the top of the fixed preview area plus 8 dp, plus
            // PreviewMarginCalculator.get3to2Diff4to3HeightHalf when CameraUtil reports wide 3:2
            // support; any higher position is pushed down to it.
            int realTopMargin = fixedPreviewPlaceHolderRect.top + MIN_MARGIN_TO_SCREEN;
            if (CameraUtil.isWide3to2Supported()) {
                realTopMargin += PreviewMarginCalculator.get3to2Diff4to3HeightHalf();
            }
            if (topMargin < realTopMargin) {
                topMargin = realTopMargin;
            }
            // In the same folding front-camera case, the tip sits at the bottom of the main view,
            // 16 dp above its edge (8 dp margin plus 8 dp padding).
            if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp() && "anchor_front_camera_tip".equals(anchorType)) {
                topMargin = ((UiInfo) LogHelper.getUiInfo(context)).mainViewHeight - bubbleView.getHeight() - MIN_MARGIN_TO_SCREEN - FULL_SCREEN_CAMERA_PADDING;
            }
            return topMargin;
        }

        String getAnchorType() {
            return this.anchorType;
        }

        /**
         * Each orientation event restarts placement with a fresh retry count of 5; it is marked
         * sticky, so the last posted orientation can be delivered when attach registers the
         * bubble.
         */
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            updateBubble(bubbleView, event.getOrientationChanged(), DELAY_GET_ANCHOR_VIEW_COUNT);
        }

        public void dismiss() {
            // Does nothing when the bubble is not attached or was already dismissed, so the hide
            // callback runs once per attach.
            if (bubbleView == null) {
                return;
            }
            // cancel delayed op
            Optional.ofNullable(bubbleView.getHandler()).ifPresent(handler -> handler.removeCallbacksAndMessages(token));
            // dismiss and cleanup
            bus.unregister(this);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                ViewGroup bubbleTipPlaceHolder = activity.findViewById(R.id.bubble_tip_holder);
                bubbleTipPlaceHolder.removeView(bubbleView);
                if (layoutListener != null) {
                    bubbleView.removeOnLayoutChangeListener(layoutListener);
                    // The anchor is looked up again rather than kept from updateBubble; only a
                    // found anchor has the listener removed.
                    View anchorView = anchorParam.findAnchorView(context);
                    if (anchorView != null) {
                        anchorView.removeOnLayoutChangeListener(layoutListener);
                    }
                }
            }
            // Cleared before the hide callback runs, so a dismiss made from inside the callback
            // returns early.
            bubbleView = null;
            if (dismissCallback != null) {
                dismissCallback.run();
            }
        }

        /**
         * Must be called before attach, which runs the show callback immediately.
         */
        void setCallbacks(final Runnable onShown, final Runnable onDismissed) {
            this.showCallback = onShown;
            this.dismissCallback = onDismissed;
        }
    }

    /**
     * Rebuilds anchorParams: the shared entries first, then a best-moment entry whose arrows
     * depend on the UI type. LAND_PAD gets no best-moment entry, so those tips are skipped there.
     */
    private void initParamMap(UiType type) {
        anchorParams.clear();
        initParamMap();
        // TAH_FULL uses Up at 0 and 180 degrees and Right at 90 and 270 whatever the layout
        // direction; other types use Left at 90 and 270, or Right in right-to-left layouts.
        if (type == UiType.TAH_FULL) {
            anchorParams.add(
                    new BubbleTextController.AnchorParam(
                            "anchor_best_moment_entry_tip",
                            R.id.feature_best_moment)
                            .setArrowDirections(ArrowDirection.Up,
                                    ArrowDirection.Right,
                                    ArrowDirection.Up,
                                    ArrowDirection.Right)
                            .setDelay(SHOW_BEST_MOMENT_BUBBLE_DELAY)
            );
        } else if (type == UiType.LAND_PAD) {
            Log.pass();
        } else {
            anchorParams.add(
                    new BubbleTextController.AnchorParam(
                            "anchor_best_moment_entry_tip",
                            R.id.feature_best_moment)
                            .setArrowDirections(ArrowDirection.Up,
                                    AppUtil.isLayoutDirectionRtl() ? ArrowDirection.Right : ArrowDirection.Left,
                                    ArrowDirection.Up,
                                    AppUtil.isLayoutDirectionRtl() ? ArrowDirection.Right : ArrowDirection.Left)
                            .setDelay(SHOW_BEST_MOMENT_BUBBLE_DELAY)
            );
        }
    }

    /**
     * Entries shared by every UI type; their anchor type strings must equal those passed to
     * showBubbleText.
     */
    private void initParamMap() {
        // AnchorParam defines the anchor relationship of BubbleText.
        anchorParams.add(
                new AnchorParam(
                        "anchor_collaborate",
                        R.id.btn_collaboration)
                        .setArrowDirectionPair(ArrowDirection.Up,
                                AppUtil.isLayoutDirectionRtl() ? ArrowDirection.Right : ArrowDirection.Left)
                        .setUniformPadding(ANCHOR_PADDING_COLLABORATION_BUTTON)
        );

        // Left in left-to-right layouts and Right in right-to-left ones, used at every rotation of
        // the face tip. The face tip points at the same button as the plain collaboration tip but
        // uses 16 dp padding.
        final ArrowDirection directionTap = AppUtil.isLayoutDirectionRtl() ? ArrowDirection.Right : ArrowDirection.Left;
        anchorParams.add(
                new AnchorParam(
                        "anchor_collaborate_face",
                        R.id.btn_collaboration)
                        .setArrowDirectionPair(directionTap, directionTap)
                        .setUniformPadding(ANCHOR_PADDING_COLLABORATION_BUTTON_FACE)
        );
        anchorParams.add(
                new AnchorParam(
                        "anchor_front_camera_tip",
                        R.id.front_camera_animation)
                        .setArrowDirection(ArrowDirection.Right)
                        .setDelay(SHOW_FRONT_CAMERA_TIP_DELAY)
        );
        // Placed above the pro-mode title, inset 24 dp from its left and 12 dp from its top, and
        // shifted by the 0.75 ratio.
        anchorParams.add(
                new AnchorParam(
                        "anchor_pro_lock",
                        R.id.prophoto_menu_item_title)
                        .setArrowDirection(ArrowDirection.Down)
                        .setOffsetRatio(OFFSET_RATIO_FOR_PRO_LOCK_TIP)
                        .setPadding(ANCHOR_PADDING_LEFT_PRO_TITLE, ANCHOR_PADDING_TOP_PRO_TITLE, 0, 0)
        );
        anchorParams.add(
                new AnchorParam(
                        "anchor_select_a_camera",
                        R.id.fl_normal_control_bar_switcher_double2)
                        .setArrowDirection(ArrowDirection.Down)
                        .setOffsetRatio(OFFSET_RATIO_DEFAULT)
        );
        anchorParams.add(
                new AnchorParam(
                        "look_camera",
                        R.id.look_camera_area)
                        .setArrowDirection(ArrowDirection.Left)
        );
        // Found through the main_view tag lookup; waits 1 s between lookups and before fading in.
        anchorParams.add(
                new AnchorParam(
                        // Slow motion detected.
                        "anchor_slow_motion_detect",
                        -1) // invalid view id, so use anchor type
                        .setArrowDirections(ArrowDirection.Up,
                                ArrowDirection.Right,
                                ArrowDirection.Up,
                                ArrowDirection.Left)
                        .setDelay(SHOW_SLOW_MOTION_BUBBLE_DELAY)
        );
        anchorParams.add(
                new AnchorParam(
                        "anchor_side_capture_button_tip",
                        R.id.side_capture_button)
                        .setArrowDirection(ArrowDirection.Right)
                        .setUniformPadding(ANCHOR_PADDING_SIDE_CAPTURE_TITLE)
                        .setDelay(SHOW_FRONT_CAMERA_TIP_DELAY)
        );
        anchorParams.add(
                new AnchorParam(
                        "pic_in_pic_tip",
                        R.id.close_pip_layout)
                        .setArrowDirections(ArrowDirection.Up,
                                ArrowDirection.Left,
                                ArrowDirection.Up,
                                ArrowDirection.Right)
        );
    }

    /**
     * Hides the current bubble when the more menu reports being shown with a true parameter; other
     * actions and false or non-Boolean parameters are ignored, and the queue is kept.
     */
    private UserActionService.ActionCallback hideBubbleWhenMoreMenuShown = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object params) {
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW
                    && params instanceof Boolean
                    && (Boolean) params) {
                Log.debug(TAG, "more menu shown, hide bubble");

                BubbleTextController.this.hideBubble();
            }
        }
    };

    /**
     * Returns an empty string when no bubble is current.
     */
    public String getCurrentBubbleAnchorType() {
        return currentBubble != null ? currentBubble.getAnchorType() : "";
    }

    private static class ShowBubbleRunnable implements Runnable {

        private View bubbleView;

        ShowBubbleRunnable(View bubbleView) {
            super();
            this.bubbleView = bubbleView;
        }

        @Override
        public void run() {
            // Fades from transparent to opaque with the animator's default duration; posted with
            // the anchor delay at the end of updateBubble.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bubbleView, View.ALPHA, 0.0f, 1.0f);
            objectAnimator.start();
        }
    }
}
