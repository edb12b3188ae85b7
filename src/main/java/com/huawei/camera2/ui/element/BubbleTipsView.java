/*
 * A tip bubble made of a text view and an arrow, shown and hidden through a TipsPlatformService at
 * margins stored by initLayout or initRightLayout. initServices must be called before show or hide
 * can reach the platform, because both paths do nothing while the service is null. It also adds a
 * touch listener that hides the bubble when a finger goes down outside the text's on-screen
 * rectangle. show posts work to a main-looper handler, and hide clears that handler's queue before
 * posting its own UI-thread task.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.RunnableDispatcher;

public class BubbleTipsView extends RelativeLayout {

    private static final String TAG = BubbleTipsView.class.getSimpleName();
    /**
     * Caps the tip text width at two thirds of the screen, so a 1080 px wide screen gives a 720 px
     * maximum.
     */
    private static final float RATIO_MAX_TIP_WIDTH_TO_SCREEN = 2f / 3f;
    private static final int DEGREE_0 = 0;
    private static final int DEGREE_180 = 180;
    private static final int PRO_TIPS_OFFSET_FOR_PAD = 72;
    private static final int PRO_TIPS_LOCATION_NUM = 2;
    private TextView textView;
    private RectF tipsRect = new RectF();
    private Runnable hideListener;
    /**
     * Bound to the main looper so posted work runs on the UI thread; hide empties its queue,
     * cancelling a show that has not run yet.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int bubbleLeftMargin;
    private int bubbleBottomMargin;
    private TipsPlatformService tipService;
    private TouchEventService touchEventService;
    private TouchEventService.TouchListener mTouchListener;
    private ViewGroup recommendTipsLayout;
    private Bus mBus;
    private boolean isZoomTipsShowing = false;
    private boolean isHasRegister = false;


    public BubbleTipsView(Context context) {
        super(context);
    }

    /**
     * When inflated from XML, children are added after the constructor, so the lookup here can
     * miss and is repeated in onFinishInflate.
     */
    public BubbleTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRecommendTips();
    }

    public BubbleTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRecommendTips();
    }

    public static void hideTipsView(BubbleTipsView tipsView) {
        tipsView.hideTipsInternal();
    }

    public static void showTipsView(BubbleTipsView tipsView) {
        tipsView.showTipsInternal();
    }
    private void initRecommendTips() {
        Log.debug(TAG, "initRecommendTips");
        if (textView == null) {
            textView = findViewById(R.id.bubble_view);
        }
    }

    /**
     * Only ACTION_DOWN counts. Raw screen coordinates are compared with the text view's on-screen
     * rectangle, so a touch on the arrow also counts as outside. Returns false when the bubble is
     * not visible, because getTipsLocation then yields null.
     */
    private boolean isTouchDownOutsideTips(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RectF tipsLocation = getTipsLocation();
            float touchX = event.getRawX();
            float touchY = event.getRawY();
            if ((tipsLocation != null) && !tipsLocation.contains(touchX, touchY)) {
                return true;
            }
        }
        return false;
    }

    private void hideTipsInternal() {
        Log.debug(TAG, "BubbleTipsView hide run");
        if (null != tipService) {
            // The zoom-tip flag is cleared only when the service exists; without a service the
            // flag keeps its value.
            tipService.hideCustView(this);
            setZoomTipShow(false);
        }
    }

    private void showTipsInternal() {
        Log.debug(TAG, "BubbleTipsView show run");
        if (null != tipService) {
            tipService.showCustViewWithMargins(this, bubbleLeftMargin, bubbleBottomMargin);
        }
    }

    /**
     * Caches the layout on first call and dereferences tipService without a check, so initServices
     * must already have supplied a non-null service.
     */
    public ViewGroup getRecommendTipsLayout() {
        if (recommendTipsLayout == null) {
            recommendTipsLayout = tipService.getRecommendTipsLayout();
        }
        return recommendTipsLayout;
    }

    public int getTextViewHeight() {
        return textView != null ? textView.getHeight() : 0;
    }

    public int getTextViewWidth() {
        return textView != null ? textView.getWidth() : 0;
    }

    /**
     * Returns the same RectF instance on every call, overwritten each time, so callers must copy
     * it to keep a value.
     */
    public RectF getTipsLocation() {
        if (textView != null && getVisibility() == View.VISIBLE) {
            tipsRect.set(DevkitUiUtil.getLocationOnScreen(this.textView));
            return tipsRect;
        }
        return null;
    }

    public void hide() {
        if (hideListener != null) {
            hideListener.run();
        }
        // Passing null removes every pending callback and message, including a show posted
        // earlier.
        handler.removeCallbacksAndMessages(null);
        AppUtil.runOnUiThread(new RunnableDispatcher(this,12));
    }

    /**
     * If the arrow view is missing, the method returns before storing the margins, so a later show
     * uses the previous values.
     */
    public void initLayout(int layoutDirectionAttr, int leftMargin, int bottomMargin) {
        final ImageView arrow = findViewById(R.id.bubble_arrow);
        if (arrow == null) {
            Log.debug(TAG, "arrow == null");
            return;
        }
        final ViewGroup.LayoutParams lp = arrow.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            MarginLayoutParams mlp = (RelativeLayout.LayoutParams) lp;
            // The arrow's start margin is set directly from layoutDirectionAttr, and its end
            // margin comes from a dimension resource.
            mlp.setMarginStart(layoutDirectionAttr);
            mlp.setMarginEnd(AppUtil.getDimensionPixelSize(2131167115));
            arrow.setLayoutParams(mlp);
        }
        bubbleLeftMargin = leftMargin;
        bubbleBottomMargin = bottomMargin;
    }

    /**
     * Only the arrow's end margin changes here; its start margin keeps whatever was set before.
     */
    public void initRightLayout(int rightMargin, int leftMargin, int bottomMargin) {
        final ImageView arrow = findViewById(R.id.bubble_arrow);
        if (arrow == null) {
            Log.debug(TAG, "arrow == null");
            return;
        }
        final ViewGroup.LayoutParams lp = arrow.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            MarginLayoutParams mlp = (RelativeLayout.LayoutParams) lp;
            mlp.setMarginEnd(rightMargin);
            arrow.setLayoutParams(mlp);
        }
        bubbleLeftMargin = leftMargin;
        bubbleBottomMargin = bottomMargin;
    }

    /**
     * Initializes services.
     * @param tipService            the {@link TipsPlatformService}
     * @param touchEventService     the {@link TouchEventService} to dispatch touch event.
     */
    public void initServices(TipsPlatformService tipService, TouchEventService touchEventService) {
        this.tipService = tipService;
        this.touchEventService = touchEventService;
        mTouchListener = new TouchEventService.TouchListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent event) {
                if (isTouchDownOutsideTips(event)) {
                    Log.debug(TAG, "touch down event outside tips");
                    hide();
                }
            }
        };
        if (touchEventService != null) {
            touchEventService.addListener(mTouchListener);
        }
    }

    public boolean isZoomTipShow() {
        return isZoomTipsShowing;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRecommendTips();
        // Runs after the children exist, so the text view lookup can succeed here even when it
        // failed in the constructor.
        textView.setMaxWidth((int) (AppUtil.getScreenWidth() * RATIO_MAX_TIP_WIDTH_TO_SCREEN));
    }

    public void rotateTextView() {
        if (textView != null) {
            // Turns the text upside down; recoverTextView sets the rotation back to 0.
            textView.setRotation(DEGREE_180);
        }
    }

    /**
     * Turns the text back upright, undoing {@link #rotateTextView()}.
     */
    public void recoverTextView() {
        if (textView != null) {
            textView.setRotation(0);
        }
    }

    /**
     * Runs at the start of hide, before pending handler work is cleared.
     */
    public void setHideListener(Runnable listener) {
        this.hideListener = listener;
    }

    public void setTips(String tips) {
        // Calls made before the text view is found are dropped, not queued.
        if (textView == null) {
            return;
        }
        ValueUtil.debugLog("setTips: ", tips, TAG);
        textView.setText(tips);
    }

    public void setZoomTipShow(boolean showZoomTip) {
        // Only stores the flag; hideTipsInternal resets it once the bubble is hidden through the
        // service.
        isZoomTipsShowing = showZoomTip;
    }

    public void show() {
        // Posted to the main handler rather than run directly, so a hide that arrives before it
        // executes cancels it.
        handler.post(new ModuleDispatchTask(this,22));
    }
}
