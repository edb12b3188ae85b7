/*
 * Queues short tip bubbles and shows them one at a time, each attached beside a named anchor view
 * in the activity. Callers enqueue bubbles by anchor name. Display starts only after
 * markLayoutInitialized. onUiType must first fill the anchor table that maps each name to a view
 * id, arrow directions per orientation, margins and a delay. Once shown, a Bubble inflates its
 * view, registers on the bus, and rebuilds and repositions itself from sticky orientation and
 * preview-size events. A touch down, or the more menu opening, dismisses the current bubble, and a
 * touch down also advances the queue.
 */
package app.activity;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.belmetra.CameraLogHelper;

import logging.LogAppender;

import tripod.VideoHdrOffRequest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.bubbleview.BubbleFrameLayout;
import com.huawei.camera2.ui.element.bubbleview.BubbleParam;
import com.huawei.camera2.ui.element.bubbleview.BubbleStyle;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.uiservice.renderer.view.VerticalTextView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for touches only while a bubble is on screen, and rebuilds its anchor table whenever the
 * UI type is reported. Queue state and the current bubble are used from the main thread, bus
 * handlers and the posted runnables alike.
 */
public final class BubbleController extends TouchEventService.TouchListener implements OnUiTypeChangedCallback {
    public static final int ZERO = 0;
    private static final String ANCHOR_BEST_MOMENT = "anchor_best_moment_entry_tip";
    private static final String ANCHOR_BACK_AS_FRONT = "anchor_back_as_front_tip";
    private static final String ANCHOR_BACK_SELFIE = "anchor_back_selfie_tip";
    private static final String ANCHOR_COLLABORATE = "anchor_collaborate";
    private static final String ANCHOR_COLLABORATE_FACE = "anchor_collaborate_face";
    private static final String ANCHOR_COLLABORATE_FRONT_LENS = "anchor_front_camera_tip";
    private static final String ANCHOR_LOOK_CAMERA = "look_camera";
    private static final String ANCHOR_SLOW_MOTION_DETECT = "anchor_slow_motion_detect";
    private static final String ANCHOR_SIDE_CAPTURE_BUTTON = "anchor_side_capture_button_tip";
    private static final String ANCHOR_PIC_IN_PIC = "pic_in_pic_tip";
    private static final String ANCHOR_SUPER_MACRO_ENTRY = "anchor_super_macro_entry_tip";
    private static final String ANCHOR_PRO_LOCK = "anchor_pro_lock";
    private static final String ANCHOR_SELECT_A_CAMERA = "anchor_select_a_camera";
    private static final int EDGE_MARGIN = AppUtil.dpToPixel(8);
    private static final int ARROW_OFFSET = AppUtil.dpToPixel(8);
    private static final int BUBBLE_GAP = AppUtil.dpToPixel(16);
    private static final int TOP_OFFSET = AppUtil.dpToPixel(8);
    private static final int COLLABORATE_PADDING = AppUtil.dpToPixel(12);
    private static final int FACE_PADDING = AppUtil.dpToPixel(16);
    private static final int PRO_LOCK_OFFSET = AppUtil.dpToPixel(24);
    private static final int SIDE_CAPTURE_OFFSET = AppUtil.dpToPixel(36);
    private static final int PRO_LOCK_SIDE_OFFSET = AppUtil.dpToPixel(12);
    private static final int TAAL_PRO_SLOT_OFFSET = AppUtil.dpToPixel(32.5f);
    private static final int rtlSlot0Offset = AppUtil.isLayoutDirectionRtl() ? 0 : AppUtil.dpToPixel(65);
    private static final int rtlSlot3Offset = AppUtil.isLayoutDirectionRtl() ? AppUtil.dpToPixel(65) : 0;
    private static final int SUPER_MACRO_OFFSET = AppUtil.dpToPixel(50.0f);
    private static final int MAX_TEXT_WIDTH = AppUtil.dpToPixel(272);
    /**
     * The bus is used for this controller's own subscriptions and is handed to every Bubble it
     * creates.
     */
    private final Bus bus;
    private final Context context;
    private final TouchEventService touchEventService;
    private final UserActionService userActionService;
    /**
     * The bubble now attached to the activity, or null; showNextBubble and hideBubble keep it in
     * step with the touch listener and the action callback.
     */
    private Bubble currentBubble;
    /**
     * Anchor configurations for the current UI type. showNextBubble searches them by name in
     * insertion order and uses the first match; a name missing here causes its bubble to be
     * dropped.
     */
    private ArrayList anchorParams = new ArrayList<>();
    /**
     * FIFO of bubbles waiting to be shown; enqueueBubble adds, showNextBubble polls one at a time,
     * and hideAndClear empties it.
     */
    private ConcurrentLinkedQueue pendingBubbles = new ConcurrentLinkedQueue<>();
    /**
     * Stays false until markLayoutInitialized, and while false showNextBubble returns without
     * consuming the queue, so bubbles enqueued earlier wait.
     */
    private boolean layoutInitialized = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserActionService.ActionCallback actionCallback = new UserActionService.ActionCallback() {
        // Dismisses the current bubble only for a more-menu-show action whose value is Boolean
        // true; every other action or value is ignored.
        @Override
        public final void onAction(UserActionService.UserAction action, Object value) {
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && (value instanceof Boolean) && ((Boolean) value).booleanValue()) {
                Log.debug("c", "more menu shown, hide bubble");
                BubbleController.this.hideBubble();
            }
        }
    };

    /**
     * Placement recipe for one anchor name. arrowDirections holds one direction per quarter turn
     * of device orientation, indexed 0 to 3. The four margins shrink the anchor's rectangle
     * inward, and negative values grow it. anchorRatio moves the bubble sideways relative to its
     * centred position, and delayMillis spaces out fade-ins and retries.
     */
    private static final class AnchorParam {
        private String anchorName;
        private int anchorViewId;
        private BubbleStyle.ArrowDirection[] arrowDirections;
        private float anchorRatio = 0.5f;
        private long delayMillis = 50L;
        private int leftMargin;
        private int rightMargin;
        private int topMargin;
        private int bottomMargin;

        AnchorParam(String anchorName2, int anchorViewId2) {
            this.anchorName = anchorName2;
            this.anchorViewId = anchorViewId2;
        }

        /**
         * All four orientations get the same arrow direction.
         */
        final void setArrowDirection2(BubbleStyle.ArrowDirection direction) {
            this.arrowDirections = new BubbleStyle.ArrowDirection[]{direction, direction, direction, direction};
        }

        /**
         * Index 0 and 2 (0° and 180°) take the first direction, and 1 and 3 (90° and 270°) take
         * the second; for example (Up, Left) gives [Up, Left, Up, Left].
         */
        final void setArrowDirectionPair(BubbleStyle.ArrowDirection oddDirection, BubbleStyle.ArrowDirection evenDirection) {
            this.arrowDirections = new BubbleStyle.ArrowDirection[]{oddDirection, evenDirection, oddDirection, evenDirection};
        }

        final void setArrowDirections(BubbleStyle.ArrowDirection direction0, BubbleStyle.ArrowDirection direction1, BubbleStyle.ArrowDirection direction2, BubbleStyle.ArrowDirection direction3) {
            this.arrowDirections = new BubbleStyle.ArrowDirection[]{direction0, direction1, direction2, direction3};
        }

        /**
         * Looks the anchor up by id first. If that finds nothing, it searches inside the container
         * with id 2131362812 for a view tagged with the anchor name. It returns null for a
         * non-Activity context or when neither lookup succeeds.
         */
        public final View findAnchorView(@NonNull Context context) {
            if (!(context instanceof Activity)) {
                return null;
            }
            Activity activity = (Activity) context;
            View anchorView = activity.findViewById(this.anchorViewId);
            if (anchorView != null) {
                return anchorView;
            }
            View bottomTab = activity.findViewById(2131362812);
            if (bottomTab != null) {
                return bottomTab.findViewWithTag(this.anchorName);
            }
            return null;
        }

        /**
         * 0.5 keeps the bubble centred on the anchor. Other values are applied in
         * computeLeftMargin as (ratio − 0.5) × bubble width.
         */
        public final void setAnchorRatio(float ratio) {
            this.anchorRatio = ratio;
        }

        /**
         * Note the argument order is left, top, right, bottom, and computeAnchorRect adds left and
         * top but subtracts right and bottom.
         */
        public final void setMargins(int leftMargin2, int topMargin2, int rightMargin2, int bottomMargin2) {
            this.leftMargin = leftMargin2;
            this.topMargin = topMargin2;
            this.rightMargin = rightMargin2;
            this.bottomMargin = bottomMargin2;
        }

        final void setDelayMillis(long delayMillis2) {
            this.delayMillis = delayMillis2;
        }
    }

    /**
     * One tip instance. Its view exists only between attachToActivity and dismiss, and while
     * attached it is subscribed to the bus so sticky events drive its layout.
     */
    public static final class Bubble {
        private static final int FACE_LEFT_MARGIN = AppUtil.dpToPixel(15);
        /**
         * Landscape-normalised preview sizes, written long side first, for which the collaborate
         * bubble gets an extra left margin.
         */
        private static final Set<String> SUPPORTED_PREVIEW_SIZES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new String[]{"1680x720", "2560x1080", "1712x720", "2512x1080"})));
        private final String anchorName;
        private final String bubbleText;
        private final Bus bus;
        private final Context context;
        private final UiServiceInterface uiService;
        /**
         * Tags every message this bubble posts on the view's handler, so a new update or a dismiss
         * can cancel pending retries in one call.
         */
        private final Object handlerToken = new Object();
        /**
         * True until the first orientation event is handled; only that first event can take the
         * delayed path for the collaborate anchor.
         */
        private boolean firstOrientation = true;
        private Runnable dismissCallback;
        private Runnable showCallback;
        private LayoutChangeListener layoutChangeListener;
        private AnchorParam anchorParam;
        private View bubbleView;
        private int orientation;
        /**
         * Anchor bounds in window coordinates, computed once in updateBubble and then reused for
         * every later orientation and position pass; the slow-motion anchor alone is recomputed in
         * positionBubble.
         */
        private Rect anchorRect = null;
        private Size previewSize;
        private BubbleFrameLayout bubbleFrame;

        /**
         * Only stores its arguments and looks up the UI service; nothing is inflated or registered
         * until attachToActivity.
         */
        public Bubble(Context context2, Bus bus2, String anchorName2, String bubbleText2) {
            this.context = context2;
            this.bus = bus2;
            this.anchorName = anchorName2;
            this.bubbleText = bubbleText2;
            this.uiService = ActivityUtil.getUiService(context2);
        }

        /**
         * Turns the anchor rectangle and the arrow direction for arrowIndex into top and left
         * margins of the bubble layout. Up places it ARROW_OFFSET below the anchor, centred, for
         * example centerX 500 and width 200 give left 400. Down places it BUBBLE_GAP above the
         * anchor. Left and Right put it beside the anchor, vertically centred and shifted by half
         * the curved-side padding. The left margin then goes through computeLeftMargin; outside
         * Alta folded mode the top margin is also clamped by computeTopMargin. Finally the anchor
         * rect is handed to the bubble frame.
         */
        public static void positionBubble(Bubble bubble, View anchorView, View bubbleLayout, int arrowIndex) {
            Rect rect = bubble.anchorRect;
            String anchorName = bubble.anchorName;
            if (BubbleController.ANCHOR_SLOW_MOTION_DETECT.equals(anchorName)) {
                rect = bubble.computeAnchorRect(anchorView);
            }
            BubbleStyle.ArrowDirection arrowDirection = bubble.anchorParam.arrowDirections[arrowIndex];
            Context context2 = bubble.context;
            // Half the curved-side padding, floored at zero, and used only by the Left and Right
            // cases.
            int defaultPadding = CustomConfigurationUtil.getCurvedSidePadding(context2) / 2;
            int leftMargin = 0;
            if (defaultPadding <= 0) {
                defaultPadding = 0;
            }
            int topMargin;
            switch (arrowDirection) {
                case Up:
                    topMargin = rect.bottom + BubbleController.ARROW_OFFSET;
                    leftMargin = (int) (((float) rect.centerX()) - (((float) bubbleLayout.getWidth()) * 0.5f));
                    break;
                case Down:
                    topMargin = (rect.top - bubbleLayout.getHeight()) - BubbleController.BUBBLE_GAP;
                    leftMargin = (int) (((float) rect.centerX()) - (((float) bubbleLayout.getWidth()) * 0.5f));
                    break;
                case Left:
                    topMargin = (int) (((float) rect.centerY()) - (((float) bubbleLayout.getHeight()) * 0.5f));
                    leftMargin = (rect.right + BubbleController.ARROW_OFFSET) - defaultPadding;
                    break;
                case Right:
                    topMargin = (int) (((float) rect.centerY()) - (((float) bubbleLayout.getHeight()) * 0.5f));
                    leftMargin = ((rect.left - bubbleLayout.getWidth()) - BubbleController.ARROW_OFFSET) - defaultPadding;
                    break;
                // Any other direction leaves both margins at zero before the adjustments below.
                default:
                    topMargin = 0;
                    break;
            }
            int newLeftMargin;
            if (AltProductUtil.isAltaFolded()) {
                newLeftMargin = BubbleController.computeLeftMargin(bubble.anchorParam, bubbleLayout, leftMargin, rect);
            } else {
                newLeftMargin = BubbleController.computeLeftMargin(bubble.anchorParam, bubbleLayout, leftMargin, rect);
                topMargin = BubbleController.computeTopMargin(context2, topMargin, anchorName, bubbleLayout);
                Log.debug("c", "anchor=" + anchorName + ", anchorRect=" + rect + ", bubbleLayout=" + bubbleLayout.getWidth() + "+" + bubbleLayout.getHeight() + ", arrowDirection=" + arrowDirection + ", topMargin=" + topMargin + ", leftMargin=" + newLeftMargin);
            }
            BubbleController.applyMargins(topMargin, newLeftMargin, bubbleLayout);
            bubble.bubbleFrame.setAnchorRect(rect);
        }

        /**
         * Posts positionBubble on the bubble layout with a 200 ms delay for the best-moment and
         * back-as-front anchors; every other anchor gets 0 ms, which still runs it only after the
         * current message finishes.
         */
        public static void positionBubbleDelayed(Bubble bubble, View bubbleLayout, View anchorView, int arrowIndex) {
            Runnable runnable = () -> positionBubble(bubble, anchorView, bubbleLayout, arrowIndex);
            String anchorName = bubble.anchorName;
            bubbleLayout.postDelayed(runnable,
                    (BubbleController.ANCHOR_BEST_MOMENT.equals(anchorName) || BubbleController.ANCHOR_BACK_AS_FRONT.equals(anchorName)) ? 200L : 0L);
        }

        /**
         * Does nothing if the bubble is already attached, so a second call cannot inflate a
         * duplicate view. Registering on the bus happens before the view is added. The sticky
         * orientation event is delivered MAIN_ORDERED, which queues it, so updateBubble runs after
         * the view is already in the container. The show callback runs last, at attach time.
         */
        static void attachToActivity(Bubble bubble, AnchorParam anchorParam2) {
            if (bubble.bubbleView == null) {
                bubble.anchorParam = anchorParam2;
                Context context2 = bubble.context;
                bubble.bubbleView = LayoutInflater.from(context2).inflate(2131558573, null);
                bubble.bus.register(bubble);
                if (context2 instanceof Activity) {
                    ((ViewGroup) ((Activity) context2).findViewById(2131361992)).addView(bubble.bubbleView);
                }
                Runnable runnable = bubble.showCallback;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

        final String getAnchorName() {
            return this.anchorName;
        }

        /**
         * Safe to repeat: bubbleView is nulled at the end, so a second call returns at the top.
         * Order matters. Pending retries are cancelled and the bus subscription is dropped before
         * the view leaves its container, so no event or retry touches a detached view. The layout
         * listener is taken off both the bubble and the re-found anchor. The dismiss callback runs
         * only after all this cleanup.
         */
        public final void dismiss() {
            if (this.bubbleView == null) {
                return;
            }
            Optional.ofNullable(this.bubbleView.getHandler()).ifPresent(handler -> handler.removeCallbacksAndMessages(this.handlerToken));
            this.bus.unregister(this);
            Context context2 = this.context;
            if (context2 instanceof Activity) {
                ((ViewGroup) ((Activity) context2).findViewById(2131361992)).removeView(this.bubbleView);
                if (this.layoutChangeListener != null) {
                    this.bubbleView.removeOnLayoutChangeListener(this.layoutChangeListener);
                    View anchorForListener = this.anchorParam.findAnchorView(context2);
                    if (anchorForListener != null) {
                        anchorForListener.removeOnLayoutChangeListener(this.layoutChangeListener);
                    }
                }
            }
            this.bubbleView = null;
            Runnable runnable = this.dismissCallback;
            if (runnable != null) {
                runnable.run();
            }
        }

        /**
         * Both callbacks may be null; attachToActivity and dismiss check before running them.
         */
        final void setCallbacks(Runnable showCallback2, Runnable dismissCallback2) {
            this.showCallback = showCallback2;
            this.dismissCallback = dismissCallback2;
        }

        /**
         * Ignores non-zero orientations when Bali folded. When Alta folded, it stores 180 for any
         * non-zero value, and that stored orientation is used later by preview-size updates.
         * updateBubble itself receives the raw event value. On the first event for the collaborate
         * anchor in BAL_FOLD UI, the update is deferred 800 ms on the main thread.
         */
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            if (ViewAnimUtil.isBaliFolded() && event.getOrientationChanged() != 0) {
                return;
            }
            this.orientation = event.getOrientationChanged();
            if (AltProductUtil.isAltaFolded()) {
                int i = this.orientation;
                this.orientation = i != 0 ? 180 : i;
            }
            if (this.uiService == null) {
                Log.error("c", "uiServiceInterface is null.");
                return;
            }
            if (this.uiService.getUiType() == UiType.BAL_FOLD && this.firstOrientation && BubbleController.ANCHOR_COLLABORATE.equals(this.anchorName)) {
                HandlerThreadUtil.runOnMainThread(true, () -> updateBubble(event.getOrientationChanged(), 5, this.bubbleView), 800L);
            } else {
                updateBubble(event.getOrientationChanged(), 5, this.bubbleView);
            }
            this.firstOrientation = false;
        }

        /**
         * Only the collaborate anchor reacts, and only when the new size is in the supported set.
         * It reuses the last stored orientation with a fresh five-retry budget.
         */
        @Subscribe(sticky = true)
        public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
            this.previewSize = event.getCurrentPreviewSize();
            Log.debug("c", "currentPreviewSize = " + this.previewSize);
            if (BubbleController.ANCHOR_COLLABORATE.equals(this.anchorName) && isSupportedPreviewSize(this.previewSize)) {
                updateBubble(this.orientation, 5, this.bubbleView);
            }
        }

        /**
         * Starts from the anchor's window bounds. If the anchor carries a Rect tag, that
         * sub-rectangle is mapped through the anchor's rotation, snapped down to a multiple of 90.
         * Otherwise the anchor margins are applied inward.
         */
        private Rect computeAnchorRect(View anchorView) {
            Rect rect = DevkitUiUtil.getLocationInWindow(anchorView);
            Object tagObj = anchorView.getTag(2131361991);
            if (tagObj instanceof Rect) {
                Rect tagRect = (Rect) tagObj;
                // Integer division snaps the rotation, for example 95.0 gives 90 and 450 gives 90.
                // A negative rotation such as -90 stays negative and reaches the unrotated branch.
                int rotation = ((int) anchorView.getRotation()) / 90 * 90 % 360;
                if (rotation == 90) {
                    // At 90°, a tag rect (10,20,30,40) inside window bounds (100,200,300,400)
                    // becomes (260,210,280,230), measured from the right edge and top.
                    rect.set(rect.right - tagRect.bottom, rect.top + tagRect.left, rect.right - tagRect.top, rect.top + tagRect.right);
                } else if (rotation == 270) {
                    rect.set(rect.left + tagRect.top, rect.bottom - tagRect.right, rect.left + tagRect.bottom, rect.bottom - tagRect.left);
                } else if (rotation == 180) {
                    rect.set(rect.right - tagRect.right, rect.bottom - tagRect.bottom, rect.right - tagRect.left, rect.bottom - tagRect.top);
                } else {
                    rect.set(rect.left + tagRect.left, rect.top + tagRect.top, rect.left + tagRect.right, rect.top + tagRect.bottom);
                }
            } else {
                // Without a tag, positive margins shrink the rect; for example COLLABORATE_PADDING
                // on every side pulls all four edges inward.
                rect.left += this.anchorParam.leftMargin;
                rect.top += this.anchorParam.topMargin;
                rect.right -= this.anchorParam.rightMargin;
                rect.bottom -= this.anchorParam.bottomMargin;
            }
            return rect;
        }

        private static boolean isSupportedPreviewSize(Size previewSize2) {
            // Orders the two sides long-first, so 720x1680 and 1680x720 both become "1680x720" and
            // match.
            int widthPix = previewSize2.getHeight() < previewSize2.getWidth() ? previewSize2.getWidth() : previewSize2.getHeight();
            int heightPix = previewSize2.getHeight() < previewSize2.getWidth() ? previewSize2.getHeight() : previewSize2.getWidth();
            return SUPPORTED_PREVIEW_SIZES.contains(widthPix + "x" + heightPix);
        }

        /**
         * Rebuilds and arms the bubble for an orientation. It cancels earlier retries, finds the
         * anchor, and picks the arrow for this quarter turn. It then sets the text, orientation,
         * frame arrow and margins, and registers a fresh layout listener on both views before
         * fading in. If the anchor is not ready, it retries up to counterCountDown more times.
         */
        private void updateBubble(int orientationDegree, int counterCountDown, View finalBubbleView) {
            if (finalBubbleView == null) {
                return;
            }
            Optional.ofNullable(finalBubbleView.getHandler()).ifPresent(handler -> handler.removeCallbacksAndMessages(this.handlerToken));
            // The anchor is found again on every call, since the one seen earlier may have been
            // replaced after a layout change.
            View finalAnchorView = this.anchorParam.findAnchorView(this.context);
            // the collaborate anchor is not placed yet while its left is still 0
            if (finalAnchorView != null && (finalAnchorView.getLeft() != 0 || !BubbleController.ANCHOR_COLLABORATE.equals(this.anchorName))) {
                // Maps degrees to arrow slots, for example 270 → 3 and 450 → 1; a negative degree
                // gives a negative index.
                int arrowIndex = (orientationDegree % 360) / 90;
                if (arrowIndex >= this.anchorParam.arrowDirections.length) {
                    return;
                }
                // Cached on the first successful pass only, so later orientation changes keep the
                // bounds measured then.
                if (this.anchorRect == null) {
                    this.anchorRect = computeAnchorRect(finalAnchorView);
                    Log.info("c", "anchorView before" + computeAnchorRect(finalAnchorView).toString());
                }
                VerticalTextView bubbleTextView = (VerticalTextView) finalBubbleView.findViewById(2131363489);
                bubbleTextView.setText(this.bubbleText);
                bubbleTextView.setMaxWidth(AltProductUtil.isAltaFolded() ? BubbleController.MAX_TEXT_WIDTH : AppUtil.getDimensionPixelSize(2131165404));
                // Text runs vertically at 90° and 270° and is flipped at 90° and 180°, so at 90°
                // it is both vertical and rotated 180.
                bubbleTextView.setVertical(orientationDegree % 180 != 0);
                bubbleTextView.setRotation((orientationDegree == 180 || orientationDegree == 90) ? 180.0f : 0.0f);
                bubbleTextView.setGravity(Gravity.START);
                bubbleTextView.setVisibility(View.VISIBLE);
                this.bubbleFrame = (BubbleFrameLayout) finalBubbleView.findViewById(2131362773);
                this.bubbleFrame.setArrowDirection(this.anchorParam.arrowDirections[arrowIndex]);
                this.bubbleFrame.setBubbleParam(new BubbleParam(this.anchorName));
                ViewGroup.LayoutParams frameLayoutParams = this.bubbleFrame.getLayoutParams();
                // Only the collaborate bubble touches the frame's left margin. If no preview size
                // has arrived yet, the margin is left as is, but the params are still reapplied.
                if ((frameLayoutParams instanceof ViewGroup.MarginLayoutParams) && BubbleController.ANCHOR_COLLABORATE.equals(this.anchorName)) {
                    if (this.previewSize != null) {
                        if (isSupportedPreviewSize(this.previewSize) && orientationDegree % 180 == 0) {
                            ((ViewGroup.MarginLayoutParams) frameLayoutParams).leftMargin = FACE_LEFT_MARGIN;
                        } else {
                            ((ViewGroup.MarginLayoutParams) frameLayoutParams).leftMargin = 0;
                        }
                    }
                    this.bubbleFrame.setLayoutParams(frameLayoutParams);
                }
                // Resets the outer margins to zero so the new text and arrow are measured without
                // the old offset before positioning.
                BubbleController.applyMargins(0, 0, finalBubbleView);
                // Removes the previous listener from both views so repeated updates do not stack
                // listeners on the same views.
                if (this.layoutChangeListener != null) {
                    finalBubbleView.removeOnLayoutChangeListener(this.layoutChangeListener);
                    finalAnchorView.removeOnLayoutChangeListener(this.layoutChangeListener);
                }
                // The new listener captures this arrow index, so every later layout pass of either
                // view uses the orientation from this update.
                this.layoutChangeListener = new LayoutChangeListener(this, finalBubbleView, finalAnchorView, arrowIndex);
                finalBubbleView.addOnLayoutChangeListener(this.layoutChangeListener);
                finalAnchorView.addOnLayoutChangeListener(this.layoutChangeListener);
                // The bubble stays invisible until AlphaResetRunnable runs after the anchor's delay.
                // This hides the frame drawn at the reset margins.
                finalBubbleView.setAlpha(0.0f);
                finalBubbleView.postDelayed(new AlphaResetRunnable(finalBubbleView), this.anchorParam.delayMillis);
                return;
            }
            Log.info("c", "updateBubble " + this.anchorParam.anchorName + " anchorView is null");
            // With the usual budget of 5, this gives up to five retries spaced by the anchor's
            // delay. They are tagged with handlerToken, so dismiss cancels any still pending. When
            // the view has no handler, no retry is scheduled.
            if (counterCountDown > 0) {
                // retry later, the anchor view may not be laid out yet
                Optional.ofNullable(finalBubbleView.getHandler()).ifPresent(handler -> handler.postDelayed(
                        () -> updateBubble(orientationDegree, counterCountDown - 1, finalBubbleView),
                        this.handlerToken, this.anchorParam.delayMillis));
            }
        }
    }

    /**
     * Subscribes to the bus at once, so sticky shutter and zoom events already posted are
     * delivered during construction. With no platform service, both service fields stay null.
     */
    public BubbleController(Context context2, Bus bus2, PlatformService platformService) {
        this.context = context2;
        this.bus = bus2;
        bus2.register(this);
        if (platformService != null) {
            this.touchEventService = platformService.getService(TouchEventService.class);
            this.userActionService = platformService.getService(UserActionService.class);
            return;
        }
        this.userActionService = null;
        this.touchEventService = null;
    }

    /**
     * Hides the current bubble but leaves the queue, so the next one waits for a touch or another
     * trigger.
     */
    public static void dismissCurrent(BubbleController controller) {
        controller.hideBubble();
    }

    /**
     * After hiding, it shows the next queued bubble at once if any remain; that still depends on
     * the layout having been initialized.
     */
    public static void hideAndShowNext(BubbleController controller) {
        controller.hideBubble();
        if (controller.pendingBubbles.size() > 0) {
            controller.showNextBubble();
        }
    }

    /**
     * Wraps the text in a new Bubble using this controller's context and bus. It is shown right
     * away only when nothing is current; otherwise it waits its turn. Enqueueing the same anchor
     * twice gives two separate bubbles.
     */
    public static void enqueueBubble(BubbleController controller, String anchor, String bubbleText, Runnable showCallback, Runnable dismissCallback) {
        Bubble bubble = new Bubble(controller.context, controller.bus, anchor, bubbleText);
        bubble.setCallbacks(showCallback, dismissCallback);
        controller.pendingBubbles.add(bubble);
        if (controller.currentBubble == null) {
            controller.showNextBubble();
        }
    }

    /**
     * Drops the current bubble and every pending one. The dismiss callbacks of pending bubbles do
     * not run, since they were never attached.
     */
    public static void hideAndClear(BubbleController controller) {
        controller.hideBubble();
        controller.pendingBubbles.clear();
    }

    /**
     * Clamps the bubble's top so it never starts above the preview placeholder's top plus
     * EDGE_MARGIN, raised by half the 3:2 versus 4:3 height difference when wide 3:2 is supported.
     * After the clamp, three product and anchor cases replace the value outright, so later matches
     * win over earlier ones.
     */
    static int computeTopMargin(Context context2, int topMargin, String anchorName, View bubbleLayout) {
        int statusBarHeight = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context2)).top + EDGE_MARGIN;
        if (CameraUtil.isWide3to2Supported()) {
            statusBarHeight = (int) (PreviewMarginCalculator.get3to2Diff4to3HeightHalf() + statusBarHeight);
        }
        if (topMargin < statusBarHeight) {
            topMargin = statusBarHeight;
        }
        // On Bali folded the slow-motion bubble uses a fixed top of 680 pixels, whatever the clamp
        // gave.
        if (ViewAnimUtil.isBaliFolded() && ANCHOR_SLOW_MOTION_DETECT.equals(anchorName)) {
            topMargin = 680;
        }
        // For the front-lens tip on full-display out-fold devices, the bubble's bottom sits
        // EDGE_MARGIN plus TOP_OFFSET above the main view's bottom edge.
        if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp() && ANCHOR_COLLABORATE_FRONT_LENS.equals(anchorName)) {
            topMargin = ((UiInfo) ZoomTypeAdapter.currentUiInfo(context2)).mainViewHeight - bubbleLayout.getHeight() - EDGE_MARGIN - TOP_OFFSET;
        }
        // When the main view is rotated 90° anticlockwise, best-moment and back-as-front tips go
        // below the tab bar's vertical centre, plus a dimension and ARROW_OFFSET.
        if (LandscapeUtil.isMainViewRotate90Acw() && (ANCHOR_BEST_MOMENT.equals(anchorName) || ANCHOR_BACK_AS_FRONT.equals(anchorName))) {
            Rect tabBarRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(context2);
            int tabBarCenterY = (int) (tabBarRect.height() * 0.5f + tabBarRect.top);
            topMargin = AppUtil.getDimensionPixelSize(2131167513) + tabBarCenterY + ARROW_OFFSET;
        }
        return topMargin;
    }

    /**
     * Applies the anchor ratio shift and the screen-edge clamp to the raw left margin, then the
     * per-product overrides. For ratio 0.75 and width 200, horParam is 50, so left 400 becomes
     * 350, or 450 when Arabic mirroring is active.
     */
    static int computeLeftMargin(AnchorParam anchorParam, View bubbleLayout, int leftMargin, Rect anchorRect) {
        int newLeftMargin = leftMargin;
        // A ratio of exactly 0.5 skips the shift and keeps the centred value.
        if (Math.abs(anchorParam.anchorRatio - 0.5f) > 0.0f) {
            float horParam = (anchorParam.anchorRatio - 0.5f) * ((float) bubbleLayout.getWidth());
            newLeftMargin = LocalizeUtil.isArabic() ? ((int) horParam) + leftMargin : leftMargin - ((int) horParam);
        }
        int rightLimit = AppUtil.getScreenWidth();
        // the screen bounds are checked against the margin before the ratio shift
        if (leftMargin < EDGE_MARGIN) {
            newLeftMargin = EDGE_MARGIN;
        } else if (bubbleLayout.getWidth() + leftMargin > rightLimit) {
            newLeftMargin = (rightLimit - bubbleLayout.getWidth()) - EDGE_MARGIN;
        } else {
            Log.pass();
        }
        // Bali folded slow-motion bubbles are centred on screen, for example screen 1080 and width
        // 400 give 340, overriding the clamp.
        if (ViewAnimUtil.isBaliFolded() && ANCHOR_SLOW_MOTION_DETECT.equals(anchorParam.anchorName)) {
            newLeftMargin = (int) (((float) (AppUtil.getScreenWidth() - bubbleLayout.getWidth())) * 0.5f);
        }
        // This early return puts the bubble's right edge on the anchor's left edge, bypassing
        // everything computed above.
        if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp() && ANCHOR_COLLABORATE_FRONT_LENS.equals(anchorParam.anchorName)) {
            return anchorRect.left - bubbleLayout.getWidth();
        }
        return newLeftMargin;
    }

    /**
     * Writes the margins only when they differ. Setting layout params requests a new layout, which
     * would fire the layout listeners again even when nothing moved. Views without margin params
     * are left untouched.
     */
    static void applyMargins(int topMargin, int leftMargin, View bubbleLayout) {
        if (bubbleLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bubbleLayout.getLayoutParams();
            if (layoutParams.topMargin != topMargin || layoutParams.leftMargin != leftMargin) {
                layoutParams.topMargin = topMargin;
                layoutParams.leftMargin = leftMargin;
                bubbleLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Tears down the current bubble and stops listening for touches and user actions; with no
     * current bubble it does nothing.
     */
    private void hideBubble() {
        if (this.currentBubble != null) {
            LogAppender.debug(new StringBuilder("hideBubble "), this.currentBubble.getAnchorName(), "c");
            this.currentBubble.dismiss();
            this.currentBubble = null;
            this.touchEventService.removeListener(this);
            this.userActionService.removeActionCallback(this.actionCallback);
        }
    }

    /**
     * Shows the head of the queue if layout is ready. It hides the current bubble first, then
     * matches the anchor name against the table. Unknown or empty names are discarded, and the
     * method recurses to try the next, so it ends once a bubble shows or the queue runs dry.
     */
    private void showNextBubble() {
        if (!this.layoutInitialized) {
            Log.debug("c", "showNextBubble ignored, hasLayoutInitialized=false");
            return;
        }
        // Leaves the queue intact when empty; the poll below still guards against another thread
        // emptying it in between.
        if (this.pendingBubbles.peek() == null) {
            return;
        }
        Bubble nextBubble = (Bubble) this.pendingBubbles.poll();
        if (nextBubble == null) {
            return;
        }
        // Hiding comes only after a bubble has been taken, so an empty queue never removes what is
        // on screen.
        hideBubble();
        boolean shown = false;
        String anchorName = nextBubble.getAnchorName();
        if (!StringUtil.isEmptyString(anchorName)) {
            AnchorParam anchorParamToUse = null;
            Iterator it = this.anchorParams.iterator();
            while (it.hasNext()) {
                AnchorParam anchorParam2 = (AnchorParam) it.next();
                if (anchorName.equals(anchorParam2.anchorName)) {
                    anchorParamToUse = anchorParam2;
                    break;
                }
            }
            if (anchorParamToUse != null) {
                ValueUtil.logDebug("showBubble ", anchorName, "c");
                Bubble.attachToActivity(nextBubble, anchorParamToUse);
                this.currentBubble = nextBubble;
                // The collaborate-face tip also schedules a ShowDispatchTask with code 23 on the
                // main handler 10 seconds later, and that task is not cancelled by hideBubble.
                if (ANCHOR_COLLABORATE_FACE.equals(anchorName)) {
                    this.mainHandler.postDelayed(new ShowDispatchTask(this, 23), 10000L);
                }
                // Listeners are added only once a bubble is attached, matching their removal in
                // hideBubble.
                this.touchEventService.addListener(this);
                this.userActionService.addActionCallback(this.actionCallback);
                shown = true;
            } else {
                Log.warn("c", "showBubble ignored, unknown anchorParam type: " + anchorName);
            }
        }
        // Each recursive call polls one element, so the depth is bounded by the queue length.
        if (!shown) {
            showNextBubble();
        }
    }

    /**
     * Does nothing while a full-screen page shows. Otherwise any touch down dismisses the bubble.
     * While more bubbles are queued, the down also shows the next one, and every event in the
     * gesture has its action overwritten with value 3.
     */
    @Override
    public final void dispatchTouchEvent(@NonNull MotionEvent event) {
        FullScreenViewControllerInterface uiServiceInterface = ActivityUtil.getUiService(this.context);
        if (uiServiceInterface != null && uiServiceInterface.isFullScreenPageShowing()) {
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hideBubble();
        }
        if (this.pendingBubbles.size() > 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                showNextBubble();
            }
            event.setAction(3);
        }
    }

    /**
     * Returns an empty string, never null, when no bubble is showing.
     */
    public final String getCurrentAnchorName() {
        Bubble bubble = this.currentBubble;
        return bubble != null ? bubble.getAnchorName() : "";
    }

    /**
     * Posts a SwitchRunnable with code 26 for this controller to the main thread; it runs at the
     * end of onUiType after the table is rebuilt.
     */
    public final void updateBubbleLayout() {
        HandlerThreadUtil.runOnMainThread(new SwitchRunnable(this, 26));
    }

    /**
     * Drops only the controller's own subscription; attached bubbles stay registered until
     * dismissed.
     */
    public final void unregisterBus() {
        this.bus.unregister(this);
    }

    /**
     * Sticky, so a shutter event posted before construction still arrives at registration. Only
     * state 0 posts DispatchRunnable2 with code 24 to the main thread.
     */
    @Subscribe(sticky = true)
    public void onShutterEvent(@NonNull CameraKeyEvent.ShutterEvent event) {
        if (event.getState() == 0) {
            HandlerThreadUtil.runOnMainThread(new DispatchRunnable2(this, 24));
        }
    }

    /**
     * Rebuilds the whole anchor table for the given UI type, whether or not it changed. The
     * current bubble keeps the AnchorParam it was attached with, but new bubbles look up the new
     * entries.
     */
    @Override
    public final void onUiType(UiType uiType, boolean changed) {
        this.anchorParams.clear();
        // Collaborate: Up at 0° and 180°, and sideways at 90° and 270°, Right in right-to-left
        // layouts. The anchor rect is shrunk by 12 dp on each side.
        AnchorParam collaborate = new AnchorParam(ANCHOR_COLLABORATE, 2131361950);
        collaborate.setArrowDirectionPair(BubbleStyle.ArrowDirection.Up,
                AppUtil.isLayoutDirectionRtl() ? BubbleStyle.ArrowDirection.Right : BubbleStyle.ArrowDirection.Left);
        collaborate.setMargins(COLLABORATE_PADDING, COLLABORATE_PADDING, COLLABORATE_PADDING, COLLABORATE_PADDING);
        this.anchorParams.add(collaborate);
        BubbleStyle.ArrowDirection leftRight = AppUtil.isLayoutDirectionRtl() ? BubbleStyle.ArrowDirection.Right : BubbleStyle.ArrowDirection.Left;
        AnchorParam collaborateFace = new AnchorParam(ANCHOR_COLLABORATE_FACE, 2131361950);
        collaborateFace.setArrowDirectionPair(leftRight, leftRight);
        collaborateFace.setMargins(FACE_PADDING, FACE_PADDING, FACE_PADDING, FACE_PADDING);
        this.anchorParams.add(collaborateFace);
        // The front-lens tip points Right in every orientation and waits 200 ms between retries
        // and before fading in.
        AnchorParam frontLens = new AnchorParam(ANCHOR_COLLABORATE_FRONT_LENS, 2131362500);
        frontLens.setArrowDirection2(BubbleStyle.ArrowDirection.Right);
        frontLens.setDelayMillis(200L);
        this.anchorParams.add(frontLens);
        // On Alta folded the pro-lock margins are negated, so its rect grows left and up, and the
        // arrow flips to Up.
        int proLockLeft = PRO_LOCK_OFFSET;
        int proLockTop = PRO_LOCK_SIDE_OFFSET;
        BubbleStyle.ArrowDirection proLockDirection;
        if (AltProductUtil.isAltaFolded()) {
            proLockLeft = -proLockLeft;
            proLockTop = -proLockTop;
            proLockDirection = BubbleStyle.ArrowDirection.Up;
        } else {
            proLockDirection = BubbleStyle.ArrowDirection.Down;
        }
        AnchorParam proLock = new AnchorParam(ANCHOR_PRO_LOCK, 2131363121);
        proLock.setArrowDirection2(proLockDirection);
        // 0.75 shifts the bubble left by a quarter of its width in left-to-right layouts.
        proLock.setAnchorRatio(0.75f);
        proLock.setMargins(proLockLeft, proLockTop, 0, 0);
        this.anchorParams.add(proLock);
        AnchorParam selectCamera = new AnchorParam(ANCHOR_SELECT_A_CAMERA, 2131362470);
        selectCamera.setArrowDirection2(BubbleStyle.ArrowDirection.Down);
        selectCamera.setAnchorRatio(0.5f);
        this.anchorParams.add(selectCamera);
        AnchorParam lookCamera = new AnchorParam(ANCHOR_LOOK_CAMERA, 2131362768);
        lookCamera.setArrowDirection2(BubbleStyle.ArrowDirection.Left);
        this.anchorParams.add(lookCamera);
        // Slow-motion rect trim: 133 px from the right on Bali folded, 81 px right and bottom on
        // Alta folded, and none elsewhere.
        int rightMargin;
        int bottomMargin;
        if (ViewAnimUtil.isBaliFolded()) {
            rightMargin = 133;
            bottomMargin = 0;
        } else {
            rightMargin = AltProductUtil.isAltaFolded() ? 81 : 0;
            bottomMargin = rightMargin;
        }
        // Id -1 makes the view lookup rely on the tag fallback. The long 1000 ms delay spaces both
        // retries and fade-in.
        AnchorParam slowMotion = new AnchorParam(ANCHOR_SLOW_MOTION_DETECT, -1);
        slowMotion.setArrowDirections(BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Right, BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Left);
        slowMotion.setDelayMillis(1000L);
        slowMotion.setMargins(0, 0, rightMargin, bottomMargin);
        this.anchorParams.add(slowMotion);
        // The side-capture rect is shrunk by 36 dp on every side before the Right-pointing bubble
        // is placed against it.
        AnchorParam sideCapture = new AnchorParam(ANCHOR_SIDE_CAPTURE_BUTTON, 2131363275);
        sideCapture.setArrowDirection2(BubbleStyle.ArrowDirection.Right);
        sideCapture.setMargins(SIDE_CAPTURE_OFFSET, SIDE_CAPTURE_OFFSET, SIDE_CAPTURE_OFFSET, SIDE_CAPTURE_OFFSET);
        sideCapture.setDelayMillis(200L);
        this.anchorParams.add(sideCapture);
        AnchorParam picInPic = new AnchorParam(ANCHOR_PIC_IN_PIC, 2131362065);
        picInPic.setArrowDirections(BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Left, BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Right);
        this.anchorParams.add(picInPic);
        // The super-macro rect loses 50 dp at the bottom, so a Down-pointing bubble sits relative
        // to the upper part of the anchor.
        AnchorParam superMacro = new AnchorParam(ANCHOR_SUPER_MACRO_ENTRY, 2131363424);
        superMacro.setArrowDirectionPair(BubbleStyle.ArrowDirection.Down, BubbleStyle.ArrowDirection.Down);
        superMacro.setMargins(0, 0, 0, SUPER_MACRO_OFFSET);
        superMacro.setDelayMillis(500L);
        this.anchorParams.add(superMacro);
        // The back-as-front arrow points Up in all four orientations; positionBubbleDelayed also
        // adds 200 ms for this anchor.
        AnchorParam backAsFront = new AnchorParam(ANCHOR_BACK_AS_FRONT, 2131362258);
        backAsFront.setArrowDirections(BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up);
        backAsFront.setDelayMillis(500L);
        this.anchorParams.add(backAsFront);
        // Back-selfie: Up at 0° and 180°, and sideways at 90° and 270°. Both sideways slots become
        // Right in right-to-left layouts and Left otherwise.
        AnchorParam backSelfie = new AnchorParam(ANCHOR_BACK_SELFIE, 2131362259);
        backSelfie.setArrowDirections(BubbleStyle.ArrowDirection.Up,
                AppUtil.isLayoutDirectionRtl() ? BubbleStyle.ArrowDirection.Right : BubbleStyle.ArrowDirection.Left,
                BubbleStyle.ArrowDirection.Up,
                !AppUtil.isLayoutDirectionRtl() ? BubbleStyle.ArrowDirection.Left : BubbleStyle.ArrowDirection.Right);
        backSelfie.setDelayMillis(500L);
        this.anchorParams.add(backSelfie);
        // The best-moment anchor is added for TAH_FULL and most other UI types, with Up arrows and
        // 500 ms delay. It is left out for LAND_PAD, so such bubbles are dropped as unknown there.
        // ALT_FOLD uses Down arrows and a 60 px top inset.
        if (uiType == UiType.TAH_FULL) {
            AnchorParam garbeRix = new AnchorParam(ANCHOR_BEST_MOMENT, 2131362264);
            garbeRix.setArrowDirections(BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up);
            garbeRix.setDelayMillis(500L);
            this.anchorParams.add(garbeRix);
        } else if (uiType == UiType.LAND_PAD) {
            Log.pass();
        } else {
            AnchorParam garbeRix = new AnchorParam(ANCHOR_BEST_MOMENT, 2131362264);
            if (uiType == UiType.ALT_FOLD) {
                garbeRix.setArrowDirections(BubbleStyle.ArrowDirection.Down, BubbleStyle.ArrowDirection.Down, BubbleStyle.ArrowDirection.Down, BubbleStyle.ArrowDirection.Down);
                garbeRix.setDelayMillis(500L);
                garbeRix.setMargins(0, 60, 0, 0);
            } else {
                garbeRix.setArrowDirections(BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up, BubbleStyle.ArrowDirection.Up);
                garbeRix.setDelayMillis(500L);
            }
            this.anchorParams.add(garbeRix);
        }
        // Runs last, so the posted update sees the complete table.
        updateBubbleLayout();
    }

    /**
     * Like the shutter handler, a zoom key press posts DispatchRunnable2 with code 24; key
     * releases are ignored.
     */
    @Subscribe(sticky = true)
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent event) {
        if (event.isOnKeyDown()) {
            HandlerThreadUtil.runOnMainThread(new DispatchRunnable2(this, 24));
        }
    }

    /**
     * The single gate for display. Until it is called, enqueued bubbles wait, and it then shows
     * the first of them.
     */
    public final void markLayoutInitialized() {
        Log.debug("c", "onLayoutInitialized, show next bubble");
        this.layoutInitialized = true;
        showNextBubble();
    }
}
