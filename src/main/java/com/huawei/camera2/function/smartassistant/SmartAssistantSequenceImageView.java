/*
 * A frame layout that first plays a sequence animation, then shows a tips panel and closes it when
 * the user taps elsewhere. init wires the child views: the animation view gets the frame list, and
 * its onEnd hides the animation and reveals the tips layout. A listener registered with
 * TouchEventService then watches every touch. A down event outside the tips text while the tips
 * are visible calls OnTouchCloseListener, telling it whether the tap landed on the indicator bar,
 * the settings area, the thumbnail or the switcher. The context must be an Activity, because it is
 * cast to one for runOnUiThread and findViewById.
 */
package com.huawei.camera2.function.smartassistant;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.util.MotionEventUtil;

/**
 * the view of animation
 */
public class SmartAssistantSequenceImageView extends FrameLayout {
    /**
     * Reused for every hit test so no RectF is allocated per touch event; it holds the tips text's
     * bounds in screen coordinates.
     */
    private RectF tipsRect = new RectF();
    /**
     * Frame resource ids played in order by the animation view; 47 entries at 40 ms each run for
     * about 1.9 s.
     */
    private static int[] mAnimationImageId = {
            2130838920, 2130838921, 2130838922, 2130838923, 2130838924, 2130838925,
            2130838926, 2130838927, 2130838928, 2130838929, 2130838930, 2130838931,
            2130838932, 2130838933, 2130838934, 2130838935, 2130838936, 2130838937,
            2130838938, 2130838939, 2130838940, 2130838941, 2130838942, 2130838943,
            2130838944, 2130838945, 2130838946, 2130838947, 2130838948, 2130838949,
            2130838950, 2130838951, 2130838952, 2130838953, 2130838954, 2130838955,
            2130838956, 2130838957, 2130838958, 2130838959, 2130838960, 2130838961,
            2130838962, 2130838963, 2130838964, 2130838965, 2130838966};
    private Context mContext;
    private OnTouchCloseListener mOnTouchCloseListener;
    private TouchEventService mTouchEventService;
    private TouchEventService.TouchListener mTouchListener;

    /**
     * a constructor
     *
     * @param context
     *      the context of application
     */
    public SmartAssistantSequenceImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * a constructor
     *
     * @param context
     *      the context of application
     * @param attrs
     *      the attributes of the XML tag
     * @param defStyle
     *      the default style
     */
    public SmartAssistantSequenceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * a constructor
     *
     * @param context
     *      the context of application
     * @param attrs
     *      the attributes of the XML tag
     */
    public SmartAssistantSequenceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    public interface OnTouchCloseListener {
        void onTouchCloseEvent(boolean isClickBottomProtectedArea);
    }

    public void setOnTouchCloseListener(OnTouchCloseListener listener) {
        this.mOnTouchCloseListener = listener;
    }

    /**
     * initialize
     *
     * @param touchEventService
     *      touchEventService
     */
    public void init(TouchEventService touchEventService) {
        // Children are looked up here, so init must be called after this layout's children have
        // been inflated.
        final LinearLayout mLayout = (LinearLayout) findViewById(R.id.layout_smart_assistant);
        final TextView tvTips = (TextView) findViewById(R.id.tv_smart_assistant_tips);
        // Caps the tips text at two thirds of the screen width; for example, 1080 px gives 720.
        tvTips.setMaxWidth(Math.round(AppUtil.getScreenWidth() * 2 / 3f));
        final DrawableAnimationImageView mDrawableAnimationImageView =
            (DrawableAnimationImageView) findViewById(R.id.smart_assistant_animation_iv);
        mDrawableAnimationImageView.setImageIds(mAnimationImageId);
        mDrawableAnimationImageView.setAnimationListener(new DrawableAnimationImageView.AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDrawableAnimationImageView.setVisibility(View.GONE);
                        mLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        mDrawableAnimationImageView.start();

        mTouchEventService = touchEventService;
        mTouchListener = new TouchEventService.TouchListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent event) {
                // Only closes once the tips layout is visible, so taps during the animation are
                // ignored.
                if (isTouchDownOutsideTips(event, mLayout, tvTips) && mLayout != null && mLayout.getVisibility() == View.VISIBLE) {
                    mOnTouchCloseListener.onTouchCloseEvent(isTouchInSpecialArea(event));
                }
            }
        };
        // Without a service, the listener is built but never receives events, so the tips cannot
        // be closed by touch.
        if (mTouchEventService != null) {
            mTouchEventService.addListener(mTouchListener);
        }
    }

    private boolean isTouchInSpecialArea(MotionEvent event) {
        return isTouchInIndicator(event) || isTouchInSettingMenu(event) || isTouchInThumbnailOrSwitcher(event);
    }

    private boolean isTouchInThumbnailOrSwitcher(MotionEvent event) {
        return isTouchInThumbnail(event) || isTouchInSwitcher(event);
    }

    private boolean isTouchInIndicator(MotionEvent event) {
        View indicatorBar = ((Activity) mContext).findViewById(R.id.layout_indicator_bar);
        return MotionEventUtil.isEventInView(event, indicatorBar);
    }

    private boolean isTouchInThumbnail(MotionEvent event) {
        View thumbnail = ((Activity) mContext).findViewById(R.id.thumbnail);
        return MotionEventUtil.isEventInView(event, thumbnail);
    }

    private boolean isTouchInSwitcher(MotionEvent event) {
        View switcher = ((Activity) mContext).findViewById(R.id.switcher);
        return MotionEventUtil.isEventInView(event, switcher);
    }

    private boolean isTouchInSettingMenu(MotionEvent event) {
        int screenWidth = AppUtil.getAmendatoryWidth();
        int tabBarHeight = AppUtil.getDimensionPixelSize(2131361929);
        int tabBarMarginstart = AppUtil.getDimensionPixelSize(2131362936);
        // A top-right box in raw screen coordinates. For example, width 1080, tabBarHeight 144 and
        // margin 36 give x from 900 to 1080 and y from 0 to the notch height plus 144.
        RectF rect = new RectF(screenWidth - tabBarHeight - tabBarMarginstart, 0,
                screenWidth, Util.getNotchHeight() + tabBarHeight);
        float x = event.getRawX();
        float y = event.getRawY();
        return rect.contains(x, y);

    }

    private boolean isTouchDownOutsideTips(MotionEvent event, LinearLayout mLayout, TextView tvTips) {
        // Only the down event counts, so a drag that starts inside the tips and leaves them does
        // not close them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RectF rect = getTipsLocation(tvTips, mLayout);
            float x = event.getRawX();
            float y = event.getRawY();
            // A null rect means the tips layout is hidden, and that case counts as not outside.
            if (rect != null && !rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    private RectF getTipsLocation(final TextView tvTips, LinearLayout mLayout) {
        if (mLayout != null && mLayout.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            tvTips.getLocationOnScreen(location);
            // The location is read on each call, so the rect follows any layout change;
            // RectF.contains treats the right and bottom edges as outside.
            tipsRect.set(location[0], location[1], location[0] + tvTips.getWidth(), location[1] + tvTips.getHeight());
            return tipsRect;
        }
        return null;
    }
}
