/*
 * Static helpers for the camera UI: they run view fades, slides and scales, adjust layout params
 * and margins, and compute on-screen geometry such as the rects of views and their leaf children,
 * hit tests and padding that keeps content clear of overlapping rects. They also measure the 4:3
 * preview placeholder and the shutter button. The placeholder's bottom, top, top margin, left
 * margin and right are measured on first request, cached in static fields and reused until
 * refresh4To3PreviewSize measures them again or restores supplied values.
 * updateShutterButtonMarginBottom must run before alignBottomToShutterButton or
 * updataGifMarginBottom, or those read a margin of zero. The tab bar height is also held in a
 * static field that callers replace.
 */
package com.huawei.camera2.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.commonui.IntroduceViewInfo;
import com.huawei.camera2.commonui.ModeCommonIntroduceView;
import com.huawei.camera2.ui.page.MainViewPage;

import java.util.ArrayList;
import java.util.List;

public class UIUtil {
    /**
     * Distance from an anchor point near the shutter button to the main view's bottom edge, or to
     * its right edge on landscape products. updateShutterButtonMarginBottom writes it, and
     * alignBottomToShutterButton and updataGifMarginBottom read it. It stays 0 until the first
     * update.
     */
    private static int sShutterButtonMarginBottom;

    /**
     * More-menu grid spacing in dp, turned into pixels by AppUtil.dpToPixel in the calcModeMenu
     * methods. The grid has three columns, so pos % 3 picks the column and pos / 3 the row.
     */
    private static final int MORE_MENU_ITEM_WIDTH = 80;
    private static final int MORE_MENU_TOP_SPACE = 21;
    private static final int MORE_MENU_SIDE_SPACE_HDL = 64;
    private static final int MORE_MENU_MID_SPACE_HDL = 54;
    private static final int MORE_MENU_BOTTOM_EXT_SPACE = 2;
    private static final int MORE_MENU_ROW_COUNT = 4;
    private static final int MORE_MENU_MID_SPACE = 14;
    private static final int MORE_MENU_SPAN_SPACE = 8;
    private static final int MORE_MENU_MID_SIDE_SPACE_HDL = 42;
    private static final int MORE_MENU_DOUBLE_MARGIN = 2;
    private static final int MORE_MENU_PADDING_FOR_PAD = 28;
    private static final int MORE_MENU_OFFSET_FOR_PAD = 72;

    private static final String TAG = UIUtil.class.getSimpleName();
    /**
     * Main-looper handler. alignBottomToShutterButton posts to it when the update should wait for
     * a later pass of the message loop.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts at the default tab bar dimension and is replaced whenever setTabBarHeight is called.
     */
    private static int sTabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.tabbar_default_height);
    /**
     * Factor applied to the screen width in get4To3PreviewHolderHeight for fold-display products
     * whose screen is wider than 3:4 portrait.
     */
    private static final float RTI_MAIN_TO_BIG_SCREEN_WIDTH_RATIO = 0.5163636f;
    /**
     * Difference between the full and default tab bar heights. It is added to the fold-display
     * placeholder height.
     */
    private static final int TAB_BAR_COMPENSATE_HEIGHT = AppUtil.getDimensionPixelSize(R.dimen
            .tabbar_full_height) - AppUtil.getDimensionPixelSize(R.dimen.tabbar_default_height);

    /**
     * Acts only when the view is not yet VISIBLE. It makes the view visible first so the alpha
     * animation has something to draw, then fades from start to end. A view that is already
     * visible is left alone, so a second call during a fade does not restart it.
     */
    public static void fadeIn(View view, float start, float end, long durationMillis) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(start, end);
            animation.setDuration(durationMillis);
            view.startAnimation(animation);
        }
    }

    /**
     * Full 0-to-1 fade over 400 ms. The view is enabled at once, even when it was already visible
     * and no animation ran.
     */
    public static void fadeIn(View view) {
        fadeIn(view, 0, 1, 400);
        view.setEnabled(true);
    }

    /**
     * Fades out over 400 ms and leaves the view INVISIBLE.
     */
    public static void fadeOut(View view) {
        fadeOut(view, 400);
    }

    /**
     * Null-tolerant and acts only on a VISIBLE view. Visibility switches to INVISIBLE right after
     * startAnimation. The parent keeps drawing a child that has a running view Animation, so the
     * 1-to-0 fade is still seen before the view disappears.
     */
    public static void fadeOut(View view, int duration) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(duration);
            view.startAnimation(animation);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates, starts and returns a float animator that uses the shared type-b cubic bezier
     * interpolator. Callers receive each value through the listener and can cancel through the
     * returned object.
     */
    public static ValueAnimator startValueAnimator(float start, float end, int duration, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(AppUtil.getInterpolator(R.anim.cubic_bezier_interpolator_type_b));
        animator.setDuration(duration);
        animator.addUpdateListener(listener);
        animator.start();

        return animator;
    }

    /**
     * Unlike the three-argument form, this does not change visibility, so the view stays
     * non-VISIBLE unless the listener or the caller makes it visible. A view that is already
     * VISIBLE is skipped.
     */
    public static void fadeIn(View view, float start, float end, long durationMillis,
                              Animation.AnimationListener listener) {
        if (view.getVisibility() != View.VISIBLE) {
            Animation animation = new AlphaAnimation(start, end);
            animation.setDuration(durationMillis);
            animation.setAnimationListener(listener);
            view.startAnimation(animation);
        }
    }

    /**
     * Unlike fadeOut(View, int), this leaves the view VISIBLE after the fade. Hiding it is left to
     * the listener.
     */
    public static void fadeOut(View view, int duration, Animation.AnimationListener listener) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(duration);
            animation.setAnimationListener(listener);
            view.startAnimation(animation);
        }
    }

    /**
     * Replaces transformRect with the screen bounds of the drawable, taken at its minimum size and
     * centered in the image view's global visible rect. Example: a visible rect from x=100 to 300
     * (width 200) with a 120-wide drawable gives left 100 + (200 - 120) / 2 = 140 and right 260.
     * Without a drawable, the visible rect is left as it is.
     */
    public static void calculateImageRect(ImageView iv, Rect transformRect) {
        iv.getGlobalVisibleRect(transformRect);
        if (iv.getDrawable() != null) {
            int drawableHeight = iv.getDrawable().getMinimumHeight();
            int drawableWidth = iv.getDrawable().getMinimumWidth();

            transformRect.left += (transformRect.width() - drawableWidth) / 2;
            transformRect.top += (transformRect.height() - drawableHeight) / 2;
            transformRect.right = transformRect.left + drawableWidth;
            transformRect.bottom = transformRect.top + drawableHeight;
        }
    }

    /**
     * Moves mView inside iv. On each axis where mView is larger than iv, it is first clamped to
     * iv's extent; then it is shifted back inside. Example: iv spans x 0 to 100 and mView spans 80
     * to 130, so right exceeds 100, offsetX = 100 - 130 = -30, and mView ends at 50 to 100. The
     * right and bottom checks run after the left and top ones and win if both match.
     */
    public static void cropRect(RectF iv, RectF mView) {
        if (mView.width() > iv.width()) {
            mView.left = iv.left;
            mView.right = iv.right;
        }
        if (mView.height() > iv.height()) {
            mView.top = iv.top;
            mView.bottom = iv.bottom;
        }
        float offsetX = 0f;
        float offsetY = 0f;

        if (mView.left < iv.left) {
            offsetX = iv.left - mView.left;
        }
        if (mView.right > iv.right) {
            offsetX = iv.right - mView.right;
        }
        if (mView.top < iv.top) {
            offsetY = iv.top - mView.top;
        }
        if (mView.bottom > iv.bottom) {
            offsetY = iv.bottom - mView.bottom;
        }
        mView.offset(offsetX, offsetY);
    }

    /**
     * type is an interpolator resource id passed to AppUtil.getInterpolator. -1 keeps the
     * Animation's default interpolator.
     */
    public static TranslateAnimation translateAnimation(float fromX, float ToX, float fromY, float ToY, long duration,
            int type) {
        TranslateAnimation animation = new TranslateAnimation(fromX, ToX, fromY, ToY);
        animation.setDuration(duration);
        if (type != -1) {
            animation.setInterpolator(AppUtil.getInterpolator(type));
        }
        return animation;
    }

    /**
     * Same -1 rule as translateAnimation: any other type is an interpolator resource id.
     */
    public static AlphaAnimation alphaAnimation(float start, float end, long duration, int type) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        alphaAnimation.setDuration(duration);
        if (type != -1) {
            alphaAnimation.setInterpolator(AppUtil.getInterpolator(type));
        }
        return alphaAnimation;
    }

    /**
     * The four-argument ScaleAnimation constructor scales about the view's top-left corner (pivot
     * 0,0). needInterpolator selects the scale_animation_interpolator resource.
     */
    public static ScaleAnimation scaleAnimation(float fromX, float ToX, float fromY, float ToY, long duration,
                                                boolean needInterpolator) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, ToX, fromY, ToY);
        scaleAnimation.setDuration(duration);
        if (needInterpolator) {
            scaleAnimation.setInterpolator(AppUtil.getInterpolator(R.anim.scale_animation_interpolator));
        }
        return scaleAnimation;
    }

    /**
     * Fades only when the visibility actually changes. Otherwise it cancels any running property
     * animation and forces alpha back to 1, so an earlier interrupted fade cannot leave the view
     * half transparent, and it runs the content refresh at once.
     */
    public static void refreshViewWithFadeIfVisibilityChanged(final View view, final int newVisibility,
                                                              final Runnable freshToNewContent) {
        if (view.getVisibility() != newVisibility) {
            refreshViewWithFade(view, newVisibility, freshToNewContent);
        } else {
            view.animate().cancel();
            view.setAlpha(1.0f);
            view.setVisibility(newVisibility);
            if (freshToNewContent != null) {
                freshToNewContent.run();
            }
        }
    }

    /**
     * Two-phase cross-fade of 200 ms each on a hardware layer. The view fades to 0. Then the end
     * action applies the new visibility and refreshes content while the view is transparent, so
     * the swap is not seen, and fades back to 1. Cancelling first drops the end action of an
     * earlier call, because ViewPropertyAnimator runs end actions only on normal completion.
     */
    public static void refreshViewWithFade(final View view, final int newVisibility, final Runnable freshToNewContent) {
        Log.d(TAG, "refreshViewWithFade start alpha 1 to 0" + view + " ");
        final Interpolator interpolator = AnimationUtils.loadInterpolator(view.getContext(),
                R.anim.cubic_bezier_interpolator_type_b);
        view.animate().cancel();
        view.animate().withLayer().alphaBy(1.0f).alpha(0.0f).setDuration(200).setInterpolator(interpolator)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(newVisibility);
                        if (freshToNewContent != null) {
                            freshToNewContent.run();
                        }
                        Log.d(TAG, "refreshViewWithFade start alpha 0 to 1" + view + " ");
                        view.animate().withLayer().alphaBy(0.0f).alpha(1.0f).setInterpolator(interpolator).setDuration(200)
                                .start();
                    }
                });
    }

    /**
     * Animates the drawable's int alpha (0 to 255 range) from alphaFrom to alphaTo over 150 ms.
     * endAction runs from onAnimationEnd, which ValueAnimator also calls after cancel, so it runs
     * whether the animation finishes or is cancelled. A null drawable only skips the alpha
     * updates.
     */
    public static void animateDrawableWithFade(Context context, final Drawable drawable, int alphaFrom, int alphaTo,
                                               final Runnable endAction) {
        ValueAnimator animator = ValueAnimator.ofInt(alphaFrom, alphaTo);
        Interpolator interpolator = AnimationUtils.loadInterpolator(context,
                R.anim.cubic_bezier_interpolator_type_b);
        animator.setInterpolator(interpolator);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endAction != null) {
                    endAction.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (drawable != null) {
                    drawable.setAlpha((int) animation.getAnimatedValue());
                }
            }
        });
        animator.start();
    }

    /**
     * Clears the centering and parent-alignment rules so the caller can set a new position without
     * old rules competing. Rules relative to sibling views are kept. removeRule needs API 17,
     * hence the target annotation.
     */
    @TargetApi(17)
    public static void deleteRelativeLayoutRule(RelativeLayout.LayoutParams rp) {
        if (rp == null) {
            return;
        }

        rp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        rp.removeRule(RelativeLayout.CENTER_VERTICAL);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_START);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /** for many sub view in a layout, a layout may return more than one rect. */
    public static List<Rect> getLayoutRects(final Activity activity, int layoutId) {
        // Returns one rect per direct child of the layout: the union of the screen rects of that
        // child's visible leaf views. Children with no visible leaf add nothing. The list is empty
        // when activity is null or the id does not resolve to a ViewGroup.
        List<Rect> layoutRects = new ArrayList<Rect>();

        if (activity != null) {
            View layoutView = activity.findViewById(layoutId);
            if (layoutView == null || !(layoutView instanceof ViewGroup)) {
                return layoutRects;
            }

            int countValue = ((ViewGroup) layoutView).getChildCount();
            for (int i = 0; i < countValue; i++) {
                View vgChild = ((ViewGroup) layoutView).getChildAt(i);
                List<Rect> childRects = new ArrayList<Rect>();
                // Leaf rects are gathered recursively into a fresh list and then merged into one
                // rect, so each list entry stands for one child.
                getViewGroupRects(vgChild, childRects);
                Rect childRect = unionList(childRects);
                if (childRect != null) {
                    layoutRects.add(childRect);
                }
            }
        }
        return layoutRects;
    }

    /**
     * Unions all rects of the list into its first rect and returns that rect.
     */
    public static Rect unionList(List<Rect> list) {
        // Mutates the list's first Rect object in place, so any caller holding that rect sees the
        // union. Rect.union skips empty rects. Example: [(0,0,10,10), (20,5,30,15)] turns the
        // first into (0,0,30,15). A null or empty list gives null.
        Rect ans = null;
        if (list == null || list.size() == 0) {
            return null;
        } else {
            int sizeValue = list.size();
            for (int i = 1; i < sizeValue; i++) {
                list.get(0).union(list.get(i));
            }
            ans = list.get(0);
        }
        return ans;
    }

    /** for all views in a layout, a layout may return more than one rect. */
    public static void getViewGroupRects(View v, List<Rect> rects) {
        // Depth-first walk that appends one screen rect per VISIBLE non-group view. A ViewGroup
        // adds no rect of its own, and a group that is not VISIBLE prunes its whole subtree. Only
        // each view's own visibility flag is checked, not alpha.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int countValue = vg.getChildCount();
                for (int i = 0; i < countValue; i++) {
                    getViewGroupRects(vg.getChildAt(i), rects);
                }
            } else {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                Rect alonerect = new Rect(location[0], location[1], location[0] + v.getWidth(),
                        location[1] + v.getHeight());
                rects.add(alonerect);
            }
        }
    }

    /**
     * Returns the view's screen rect, or null in these cases: activity is null, the id is not
     * found, the view is not VISIBLE, or it is a ViewGroup with no VISIBLE direct child. A group
     * with zero children counts as hidden, because isGone stays true.
     */
    public static  Rect getViewRect(final Activity activity, int viewId) {
        Rect rect = null;
        if (activity != null) {
            View view = activity.findViewById(viewId);
            if (view == null) {
                return rect;
            }
            boolean viewVisible = true;
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int countValue = vg.getChildCount();
                boolean isGone = true;
                for (int i = 0; i < countValue; i++) {
                    View v = vg.getChildAt(i);
                    if (v.getVisibility() == View.VISIBLE) {
                        isGone = false;
                        break;
                    }
                }
                if (isGone) {
                    viewVisible = false;
                }
            }

            if (view.getVisibility() == View.VISIBLE && viewVisible) {
                rect = getLocationOnScreen(view);
            }
        }
        return rect;
    }

    /**
     * Combines the top-left corner from getLocationOnScreen with the current laid-out size. Before
     * layout, the width and height are 0, so the rect is empty.
     */
    public static Rect getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    /**
     * Same as getLocationOnScreen but in window coordinates. The two differ when the window does
     * not start at the screen origin.
     */
    public static Rect getLocationInWindow(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
    }

    /**
     * Inclusive on all four edges, unlike Rect.contains, which excludes right and bottom. Example:
     * (100, 50) is inside (0, 0, 100, 50). A null rect gives false.
     */
    public static boolean isInside(int x, int y, Rect rect) {
        return rect != null && x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    /**
     * Picks one of three preset values by comparing the system dpi exactly against two configured
     * dpi integers. The normal dpi gives normal, the xhigh dpi gives xhigh, and any other dpi
     * gives high.
     */
    public static int reparamsMarginOfDPI(int xhigh, int high, int normal) {
        if (AppUtil.getSystemDpi() == AppUtil.getInteger(R.integer.dpi_normal)) {
            return normal;
        } else if (AppUtil.getSystemDpi() == AppUtil.getInteger(R.integer.dpi_xhigh)) {
            return xhigh;
        } else {
            return high;
        }
    }

    /**
     * Float overload with the same dpi rule.
     */
    public static float reparamsMarginOfDPI(float xhigh, float high, float normal) {
        if (AppUtil.getSystemDpi() == AppUtil.getInteger(R.integer.dpi_normal)) {
            return normal;
        } else if (AppUtil.getSystemDpi() == AppUtil.getInteger(R.integer.dpi_xhigh)) {
            return xhigh;
        } else {
            return high;
        }
    }

    /**
     * -1 for a side keeps that margin. The view's layout params must be
     * RelativeLayout.LayoutParams, or the cast throws. setLayoutParams triggers a new layout.
     */
    public static void reparamsMarginForRelativeLayout(View v, int left, int top, int right, int bottom) {
        if (v == null) {
            Log.e(TAG, "reparamsMarginForRelativeLayout view is null!");
            return;
        }

        RelativeLayout.LayoutParams deviderLineParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (left != -1) {
            deviderLineParams.leftMargin = left;
        }
        if (top != -1) {
            deviderLineParams.topMargin = top;
        }
        if (right != -1) {
            deviderLineParams.rightMargin = right;
        }
        if (bottom != -1) {
            deviderLineParams.bottomMargin = bottom;
        }

        v.setLayoutParams(deviderLineParams);
    }

    /**
     * -1 keeps the current width or height. Since -1 equals MATCH_PARENT, this method cannot set
     * MATCH_PARENT. The params must be RelativeLayout.LayoutParams.
     */
    public static void reparamsItemSize(View v, int width, int height) {
        if (v == null) {
            Log.e(TAG, "reparamsMarginForRelativeLayout view is null!");
            return;
        }

        RelativeLayout.LayoutParams deviderLineParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (width != -1) {
            deviderLineParams.width = width;
        }

        if (height != -1) {
            deviderLineParams.height = height;
        }

        v.setLayoutParams(deviderLineParams);
    }

    /**
     * Reads the direction from the context's current configuration. A null context counts as
     * left-to-right.
     */
    @TargetApi(17)
    public static boolean isLayoutDirectionRTL(Context c) {
        boolean ret = false;
        if (c != null) {
            ret = c.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return ret;
    }

    /**
     * Draws a 2-pixel, fully opaque white stroke from start to stop, using a new Paint on each
     * call. A null canvas draws nothing.
     */
    public static void drawLinesInPanoramaMode(Canvas canvas, Point start, Point stop) {
        if (canvas != null) {
            Paint lines = new Paint();
            int color = AppUtil.getThemeContext().getResources().getColor(R.color.white,AppUtil.getThemeContext().getTheme());
            lines.setColor(color);
            lines.setAlpha(255);
            lines.setStyle(Paint.Style.STROKE);
            lines.setStrokeWidth(2);
            canvas.drawLine(start.x, start.y, stop.x, stop.y, lines);
        }
    }

    /**
     * Returns an unstarted int animator with a fast-out-slow-in curve. The caller adds listeners
     * and starts it.
     */
    public static ValueAnimator createFoldingAnimator(int start, int end, long durationMillis, View view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(durationMillis);
        FastOutSlowInInterpolator slowInInterpolator = new FastOutSlowInInterpolator();
        animator.setInterpolator(slowInInterpolator);

        return animator;
    }

    /**
     * Returns an unstarted int animator that uses the decelerate_interpolator resource.
     */
    public static ValueAnimator createAnimator(int start, int end, long durationMillis) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(durationMillis);
        Interpolator slowInInterpolator = AppUtil.getInterpolator(R.anim.decelerate_interpolator);
        animator.setInterpolator(slowInInterpolator);
        return animator;
    }

    /**
     * Sets only the height. The layout params must be FrameLayout.LayoutParams.
     */
    public static void reparamsHeight(View v, int height) {
        FrameLayout.LayoutParams deviderLineParams = (FrameLayout.LayoutParams) v.getLayoutParams();
        deviderLineParams.height = height;
        v.setLayoutParams(deviderLineParams);
    }

    /**
     * Find visible views in a rectangle.
     *
     * @param viewGroup The view group
     * @param rect The rectangular coordinates
     * @param result Result views
     */
    public static void findVisibleViewsInRect(ViewGroup viewGroup, Rect rect, List<View> result) {
        // Looks only at direct children, not deeper levels. The group must be shown (it and all
        // its ancestors visible) and its screen rect must pass Util.isRectOverlapped against rect.
        // Each shown child that passes the same test is appended. result is appended to and never
        // cleared.
        if (viewGroup.isShown() && Util.isRectOverlapped(getLocationOnScreen(viewGroup), rect)) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; ++i) {
                View v = viewGroup.getChildAt(i);
                if (v.isShown() && Util.isRectOverlapped(getLocationOnScreen(v), rect)) {
                    result.add(v);
                }
            }
        }
    }

    /**
     * Converts positive width and height with AppUtil.toBaseDimension. Zero and the negative
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants are skipped, because converting them would
     * change their meaning. Margins are converted unconditionally. Each call converts again, so
     * apply it once per view.
     */
    public static void fitMultiDpi(View v) {
        if (v != null) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null) {
                Log.e(TAG, "fitMultiDpi failed, view=" + v);
            } else {
                // adjust size to base screen
                if (params.width > 0) {
                    params.width = AppUtil.toBaseDimension(params.width);
                }

                if (params.height > 0) {
                    params.height = AppUtil.toBaseDimension(params.height);
                }

                // adjust margin to base screen
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).leftMargin = AppUtil
                            .toBaseDimension(((ViewGroup.MarginLayoutParams) params).leftMargin);
                    ((ViewGroup.MarginLayoutParams) params).topMargin = AppUtil
                            .toBaseDimension(((ViewGroup.MarginLayoutParams) params).topMargin);
                    ((ViewGroup.MarginLayoutParams) params).rightMargin = AppUtil
                            .toBaseDimension(((ViewGroup.MarginLayoutParams) params).rightMargin);
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = AppUtil
                            .toBaseDimension(((ViewGroup.MarginLayoutParams) params).bottomMargin);
                }
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * insidePreview picks between two background colour resources of the application context.
     */
    public static int getBackgroundColor(boolean insidePreview) {
        Context context = AppUtil.getContext();
        if (insidePreview) {
            return context.getColor(R.color.background_default_color);
        } else {
            return context.getColor(R.color.background_default_color2);
        }
    }

    /**
     * Builds a new square GradientDrawable on each call. It is filled with the default background
     * colour from the theme context, rounded by the more_button_round_radius dimension, and sized
     * by more_button_background_size.
     */
    public static GradientDrawable getMoreButtonBackground() {
        int primaryColorRes = R.dimen.more_button_round_radius;
        float radius = AppUtil.getDimensionPixelSize(primaryColorRes);

        int color = R.color.background_default_color;
        int fillColor = AppUtil.getThemeContext().getColor(color);

        int primarySizeRes = R.dimen.more_button_background_size;
        int size = AppUtil.getDimensionPixelSize(primarySizeRes);

        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(radius);
        gd.setSize(size, size);
        return gd;
    }

    /**
     * Applies the change on the main thread through HandlerThreadUtil. On landscape products the
     * value goes into the right margin instead of the bottom margin. The layout params must be
     * MarginLayoutParams.
     */
    public static void updataMarginBottom(final View view, final int bottomNum) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                if (view == null) {
                    Log.d(TAG, "updataMarginButtom: view is null ");
                    return;
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                if (layoutParams == null) {
                    Log.d(TAG, "updataMarginButtom: marginLayoutParams is null ");
                    return;
                }
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    layoutParams.rightMargin = bottomNum;
                } else {
                    layoutParams.bottomMargin = bottomNum;
                }
                view.setLayoutParams(layoutParams);
                view.requestLayout();
            }
        });
    }

    /**
     * Bottom-aligns the view in its RelativeLayout parent with a margin of the stored shutter
     * margin plus the focus_window_width dimension. Example: a shutter margin of 80 and a focus
     * width of 240 give 320. The result is only meaningful after updateShutterButtonMarginBottom
     * has run. Landscape products use the right margin.
     */
    public static void updataGifMarginBottom(final View view) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                if (view == null) {
                    Log.d(TAG, "updataGifMarginBottom: view is null ");
                    return;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (lp == null) {
                    Log.d(TAG, "updataGifMarginBottom: lp is null ");
                    return;
                }
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    lp.rightMargin = sShutterButtonMarginBottom + AppUtil.getDimensionPixelSize(R.dimen.focus_window_width);
                } else {
                    lp.bottomMargin = sShutterButtonMarginBottom
                            + AppUtil.getDimensionPixelSize(R.dimen.focus_window_width);
                }
                view.setLayoutParams(lp);
                view.requestLayout();
            }
        });
    }

    /**
     * @param view
     * @param pivotXValue ref dim x
     * @param pivotYValue ref dim y
     */
    public static void fadeScaleIn(View view, float pivotXValue, float pivotYValue, int durationMills) {
        // Fade-only form: doScale is false, so the zero scale arguments are not applied.
        fadeScaleIn(view, pivotXValue, pivotYValue, 0.0f, 0.0f, durationMills, false);
    }

    /**
     * Property-animator fade to alpha 1 about a pivot given as a fraction of the view's size; for
     * example, width 200 with pivotXValue 0.5 puts the pivot at 100 px. When the animation starts,
     * it resets translationX, sets alpha to 0 and makes the view VISIBLE but disabled; at the end
     * it enables the view. A view that is already visible is only logged and still animated.
     */
    public static void fadeScaleIn(final View view, float pivotXValue, float pivotYValue, final float fromScaleX,
                                   final float fromScaleY,
                                   int durationMills, final boolean doScale) {
        if (view.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "visibility is true!");
        }
        // Cancelling drops a pending fade-out and its end action, so an earlier fadeScaleOut
        // cannot set GONE after this fade-in starts.
        view.animate().cancel();
        view.setPivotX(view.getWidth() * pivotXValue);
        view.setPivotY(view.getHeight() * pivotYValue);
        view.animate().alpha(1f).setDuration(durationMills)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        if (doScale) {
                            view.setScaleX(fromScaleX);
                            view.setScaleY(fromScaleY);
                        }
                        view.setTranslationX(0f);
                        view.setAlpha(0f);
                        view.setEnabled(false);
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                });
        // Scale joins the same pending ViewPropertyAnimator, so it shares the duration and the
        // start and end actions. It runs from fromScale, set in the start action, to 1.
        if (doScale) {
            view.animate().scaleX(1f).scaleY(1f);
        }
        view.animate().start();
    }

    /**
     * @param view
     * @param pivotXValue ref dim x
     * @param pivotYValue ref dim y
     */
    public static void fadeScaleOut(View view, float pivotXValue, float pivotYValue, int durationMills) {
        // Fade-only form with no scale change.
        fadeScaleOut(view, pivotXValue, pivotYValue, 0.0f, 0.0f, durationMills, false);
    }

    /**
     * Acts only on a non-null VISIBLE view. The view is disabled when the fade starts, so it takes
     * no input while fading. At the end it becomes GONE, not INVISIBLE, so it also frees its
     * layout space. If the animation is cancelled, the end action does not run and the view stays
     * VISIBLE.
     */
    public static void fadeScaleOut(final View view, float pivotXValue, float pivotYValue, final float toScaleX,
                                    final float toScaleY,
                                    int durationMills, final boolean doScale) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.animate().cancel();
            view.setPivotX(view.getWidth() * pivotXValue);
            view.setPivotY(view.getHeight() * pivotYValue);
            view.animate().alpha(0f).setDuration(durationMills)
                    .withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(false);
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    });
            if (doScale) {
                view.animate().scaleX(toScaleX).scaleY(toScaleY);
            }
            view.animate().start();
        }
    }

    /**
     * Fades to the given alpha, which need not be 0, while sliding with a decelerating curve.
     * translationX(xBy) sets an absolute translation, not a relative one. At the end the view
     * becomes GONE, translationX is reset to 0 so the next show starts in place, and endRunnable
     * runs. A cancel skips all of this.
     */
    public static void fadeTranslateXOut(final View view, int duration, float alpha, int xBy, final Runnable endRunnable) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.animate().cancel();
            view.animate().alpha(alpha).setDuration(duration)
                    .setInterpolator(new DecelerateInterpolator())
                    .withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(false);
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                            view.setTranslationX(0);
                            if (endRunnable != null) {
                                endRunnable.run();
                            }
                        }
                    });
            view.animate().translationX(xBy);
            view.animate().start();
        }
    }

    // make sure the view is the action received view,especially for RTI
    public static boolean isPointInView(View view, int rawX, int rawY, Rect padding) {
        // Builds a hit rect from the screen location and the measured size, shifts it for a 90,
        // 180 or 270 degree rotation, then grows it outward by padding, which must not be null.
        // For a rotated view, getLocationOnScreen reports where the transformed top-left corner
        // landed, so each case moves the rect back by the unrotated width or height. Other angles
        // get no shift. All edges are inclusive.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        // Normalises rotation into [0, 360). Example: -90 % 360 = -90, and adding 360 gives 270.
        float rotation = view.getRotation() % 360;
        if (rotation < 0) {
            rotation += 360;
        }
        int view_width = view.getMeasuredWidth();
        int view_height = view.getMeasuredHeight();
        if (rotation == 180f) {
            left = left - view_width;
            right = right - view_width;
            top = top - view_height;
            bottom = bottom - view_height;
        } else if (rotation == 90f) {
            left = left - view_width;
            right = right - view_width;
        } else if (rotation == 270f) {
            top = top - view_height;
            bottom = bottom - view_height;
        }

        left = left - padding.left;
        top = top - padding.top;
        right = right + padding.right;
        bottom = bottom + padding.bottom;
        if (rawY < top || rawY > bottom || rawX < left || rawX > right) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * postOrNot true always queues on the main handler, even on the main thread, so the update
     * waits for messages already queued. The shared margin is read when the runnable runs, not
     * when this is called, and updataMarginBottom then hops through runOnMainThread again.
     */
    public static void alignBottomToShutterButton(final View view, boolean postOrNot) {
        if (postOrNot) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updataMarginBottom(view, sShutterButtonMarginBottom);
                }
            });
        } else {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updataMarginBottom(view, sShutterButtonMarginBottom);
                }
            });
        }
    }

    /**
     * Looks up main_view by resource name. A missing view throws NullPointerException, and before
     * layout the result is 0.
     */
    public static int getMainViewPageHeight(Activity activity) {
        int viewId = ResourceUtil.getId(activity, "main_view");
        return activity.findViewById(viewId).getHeight();
    }

    public static int getMainViewPageWidth(Activity activity) {
        int viewId = ResourceUtil.getId(activity, "main_view");
        return activity.findViewById(viewId).getWidth();
    }

    /**
     * Space between the preview placeholder's window-space bottom and the bottom of the main view,
     * plus the second entry of the notch size. Example: a main view 2200 high, a preview bottom at
     * 1800 and a notch of 80 give 2200 - 1800 + 80 = 480.
     */
    public static int get4To3PreviewMarginBottom(Activity activity) {
        int mainViewPageHeight = getMainViewPageHeight(activity);
        int margin4To3PreviewBottom = get4To3PreviewBottom(activity);
        int notchSize = AppUtil.getNotchSize()[1];
        int marginBottom = mainViewPageHeight - margin4To3PreviewBottom + notchSize;
        Log.d(TAG, "get4To3PreviewMarginBottom = getMainViewPageHeight(" + mainViewPageHeight
                + ") - get4To3PreviewBottom（" + margin4To3PreviewBottom + ") + notchSize(" + notchSize + ") = "
                + marginBottom);
        return marginBottom;
    }

    /**
     * Main view width minus the placeholder's screen-space right edge. Example: 1080 - 1080 = 0
     * for a full-width preview.
     */
    public static int get4To3PreviewMarginRight(Activity activity) {
        return getMainViewPageWidth(activity) - get4To3PreviewRight(activity);
    }

    /**
     * Cached window-space bottom of the preview placeholder. -1 means not measured yet.
     */
    private static int sPreview4To3Bottom = -1;

    /**
     * Uses the cache when it is set and differs from the cached top margin; a value equal to that
     * margin is measured again. With a null activity and an unusable cache, the cached value,
     * possibly -1, is returned. Measuring requires the placeholder to be in the activity's view
     * tree.
     */
    public static int get4To3PreviewBottom(Activity activity) {
        int preview4To3PlaceHolderBottom;
        if (sPreview4To3Bottom != -1 && sPreview4To3Bottom != sPreview4To3MarginTop) {
            preview4To3PlaceHolderBottom = sPreview4To3Bottom;
        } else if (activity == null) {
            preview4To3PlaceHolderBottom = sPreview4To3Bottom;  // return -1
        } else {
            int preview4To3PlaceHolderId = ResourceUtil.getId(activity, "main_view_base_preview_place_holder");
            preview4To3PlaceHolderBottom = getLocationInWindow(activity.findViewById(preview4To3PlaceHolderId)).bottom;
            sPreview4To3Bottom = preview4To3PlaceHolderBottom;
        }

        return preview4To3PlaceHolderBottom;
    }

    /**
     * Cached screen-space top of the preview placeholder. -1 means not measured yet.
     */
    private static int sPreview4To3Top = -1;

    //4:3预览（包括预览和效果渲染）顶端在screen的距离
    public static int get4ToPreviewTop(Activity activity) {
        int preview4To3MarginTop = 0;
        if (sPreview4To3Top != -1) {
            preview4To3MarginTop = sPreview4To3Top;
        } else if (activity == null) {
            preview4To3MarginTop = sPreview4To3Top;
        } else {
            int preview4To3PlaceHolderId = ResourceUtil.getId(activity, "main_view_base_preview_place_holder");
            View targetView = activity.findViewById(preview4To3PlaceHolderId);
            if (targetView == null) {
                Log.e(TAG, "get4To3PreviewMarginTop should be used after Preview4To3PlaceHolder onFinishInflate");
                preview4To3MarginTop = sPreview4To3Top;
            } else {
                preview4To3MarginTop = getLocationOnScreen(targetView).top;
                sPreview4To3Top = preview4To3MarginTop;
            }
        }
        return preview4To3MarginTop;
    }

    /**
     * Cached top of the placeholder relative to its parent (getTop), not in screen coordinates. -1
     * means not measured yet.
     */
    private static int sPreview4To3MarginTop = -1;

    /**
     * Same caching rule as get4ToPreviewTop. A missing placeholder returns the uncached -1 at
     * once.
     */
    public static int get4To3PreviewMarginTop(Activity activity) {
        int preview4To3MarginTop;
        if (sPreview4To3MarginTop != -1) {
            preview4To3MarginTop = sPreview4To3MarginTop;
        } else if (activity == null) {
            preview4To3MarginTop = sPreview4To3MarginTop;
        } else {
            int preview4To3PlaceHolderId = ResourceUtil.getId(activity, "main_view_base_preview_place_holder");
            View targetView = activity.findViewById(preview4To3PlaceHolderId);
            if (targetView == null) {
                Log.e(TAG, "get4To3PreviewMarginTop should be used after Preview4To3PlaceHolder onFinishInflate");
                return sPreview4To3MarginTop;
            }
            preview4To3MarginTop = targetView.getTop();
            sPreview4To3MarginTop = preview4To3MarginTop;
        }
        return preview4To3MarginTop;
    }

    /**
     * Cached left of the placeholder relative to its parent. -1 means not measured yet.
     */
    private static int sPreview4To3MarginLeft = -1;

    /**
     * Unlike the top getters, there is no check for a missing placeholder, so findViewById must
     * find it.
     */
    public static int get4To3PreviewMarginLeft(Activity activity) {
        int preview4To3MarginLeft;
        if (sPreview4To3MarginLeft != -1) {
            preview4To3MarginLeft = sPreview4To3MarginLeft;
        } else if (activity == null) {
            preview4To3MarginLeft = sPreview4To3MarginLeft;
        } else {
            int preview4To3PlaceHolderId = ResourceUtil.getId(activity, "main_view_base_preview_place_holder");
            preview4To3MarginLeft = activity.findViewById(preview4To3PlaceHolderId).getLeft();
            sPreview4To3MarginLeft = preview4To3MarginLeft;
        }

        return preview4To3MarginLeft;
    }

    /**
     * Cached screen-space right edge of the placeholder. Both -1 and 0 count as not measured.
     */
    private static int sPreview4To3Right = -1;

    //4:3预览（包括预览和效果渲染）右端在screen的距离
    public static int get4To3PreviewRight(Activity activity) {
        int preview4To3PlaceHolderRight;
        if (sPreview4To3Right != -1 && sPreview4To3Right != 0) {
            preview4To3PlaceHolderRight = sPreview4To3Right;
        } else if (activity == null) {
            preview4To3PlaceHolderRight = sPreview4To3Right; // return -1
        } else {
            int preview4To3PlaceHolderId = ResourceUtil.getId(activity, "main_view_base_preview_place_holder");
            preview4To3PlaceHolderRight = getLocationOnScreen(activity.findViewById(preview4To3PlaceHolderId)).right;
            sPreview4To3Right = preview4To3PlaceHolderRight;
        }

        return preview4To3PlaceHolderRight;
    }

    /**
     * Height of a 3:4 portrait preview that fills the screen width; for example, 1080 gives 1440.
     * On fold-display products whose height-to-width ratio is below 4/3, the width is first scaled
     * by the ratio constant and the tab bar compensation is added. For example, 2200 × 0.5163636 ×
     * 4/3 ≈ 1514.7, plus the compensation, truncated to int.
     */
    public static int get4To3PreviewHolderHeight() {
        int width = AppUtil.getScreenWidth();
        int screenHeight = AppUtil.getScreenHeight();
        int height = (int) (width * (4.0f / 3));
        float screenRatio = (float) screenHeight / (float) width;
        if (screenRatio < 4.0f / 3 && CustomConfigurationUtil.isFoldDispProduct()) {
            return (int) (width * RTI_MAIN_TO_BIG_SCREEN_WIDTH_RATIO * (4.0f / 3) + TAB_BAR_COMPENSATE_HEIGHT);
        } else {
            return height;
        }
    }

    /**
     * For a paused CameraActivity nothing is measured: the supplied values are written into four
     * caches as they are, and the left margin cache is left alone. Otherwise all five caches are
     * measured again from the placeholder view. The entry log prints in both cases.
     */
    public static void refresh4To3PreviewSize(Activity activity, int prePreview4To3Bottom, int prePreview4To3Right,
            int prePreview4To3MarginTop, int prePreview4To3Top) {
        Log.d(TAG, "can't refresh4To3PreviewSize when activity is paused preview4To3Bottom = " + prePreview4To3Bottom
                + " preview4To3Right = " + prePreview4To3Right + " preview4To3MarginTop = " + prePreview4To3MarginTop
                + " preview4To3Top = " + prePreview4To3Top);
        if ((activity instanceof CameraActivity) && ((CameraActivity) activity).isPaused()) {
            sPreview4To3Bottom = prePreview4To3Bottom;
            sPreview4To3Right = prePreview4To3Right;
            sPreview4To3MarginTop = prePreview4To3MarginTop;
            sPreview4To3Top = prePreview4To3Top;
            return;
        }
        int preview4To3PlaceHolderId = ResourceUtil.getId(activity, "main_view_base_preview_place_holder");
        sPreview4To3Bottom = getLocationInWindow(activity.findViewById(preview4To3PlaceHolderId)).bottom;
        sPreview4To3MarginTop = activity.findViewById(preview4To3PlaceHolderId).getTop();
        sPreview4To3MarginLeft = activity.findViewById(preview4To3PlaceHolderId).getLeft();
        sPreview4To3Right = getLocationOnScreen(activity.findViewById(preview4To3PlaceHolderId)).right;
        sPreview4To3Top = getLocationOnScreen(activity.findViewById(preview4To3PlaceHolderId)).top;
        Log.d(TAG, "refresh4To3PreviewSize :"+sPreview4To3Bottom+"/"+sPreview4To3MarginTop+"/"+sPreview4To3MarginLeft+"/"+sPreview4To3Right+"/"+sPreview4To3Top);
    }

    /**
     * Stores the distance from an anchor half a focus window beyond the shutter button's center to
     * the main view's bottom, or to its right edge on landscape products. Example: a main view
     * 2200 high, the footer top at 1800, a button bottom of 300 and height of 200 (center 200),
     * and a focus width of 240 give an anchor of 200 + 120 = 320, so 2200 - (1800 + 320) = 80. If
     * the footer bar, button or main view is missing, the stored value stays unchanged.
     */
    public static void updateShutterButtonMarginBottom(Activity activity) {
        FooterBar footerBar = (FooterBar) activity.findViewById(ResourceUtil.getId(activity, "footer_bar"));
        if (footerBar == null) {
            Log.d(TAG, "updateShutterButtonMarginBottom footerBar is null");
            return;
        }

        View shutterButton = footerBar.findViewById(R.id.shutter_button);
        if (shutterButton == null) {
            Log.d(TAG, "updateShutterButtonMarginBottom shutterButton is null");
            return;
        }

        MainViewPage mainViewPage = (MainViewPage) activity.findViewById(ResourceUtil.getId(activity, "main_view"));
        if (null == mainViewPage) {
            Log.d(TAG, "updateShutterButtonMarginBottom mainViewPage is null");
            return;
        }

        int marginBottom;

        if (CustomConfigurationUtil.isLandScapeProduct()) {
            // The button's edges are relative to its parent; adding the footer bar's left or top
            // moves the anchor into the footer bar's parent's coordinates before subtracting from
            // the main view size.
            int shutterButtonRight = shutterButton.getRight() - shutterButton.getWidth() / 2 + AppUtil.getDimensionPixelSize(R.dimen.focus_window_width)/2;
            marginBottom = mainViewPage.getWidth() - (footerBar.getLeft() + shutterButtonRight);
        } else {
            int shutterButtonBottom = shutterButton.getBottom() - shutterButton.getHeight() / 2 + AppUtil.getDimensionPixelSize(R.dimen.focus_window_width)/2;
            marginBottom = mainViewPage.getHeight() - (footerBar.getTop() + shutterButtonBottom);
        }

        sShutterButtonMarginBottom = marginBottom;
        Log.d(TAG, "updateShutterButtonMarginBottom and marginBottom = " + marginBottom);
    }

    // limit overlapped rects and compare them with paddingRect's original values
    public static Rect getPaddingBasedOnRects(View shownView, List<Rect> overlappedRects) {
        Rect paddingRect = new Rect(0, 0, 0, 0);
        if (shownView == null || overlappedRects == null || overlappedRects.size() == 0) {
            return paddingRect;
        }

        Rect shownRect = getLocationInWindow(shownView);
        // A view with no area gives zero padding, because the edge search divides by the width.
        if (shownRect.width() <= 0 || shownRect.height() <= 0 || shownRect.isEmpty()) {
            return paddingRect;
        }

        for (Rect rect : overlappedRects) {
            if (rect == null || rect.isEmpty()) {
                continue;
            }

            RectEdge nearestEdge = getNearestEdgeInRect(shownRect, new PointF(rect.exactCenterX(), rect.exactCenterY
                    ()));
            if (nearestEdge == null) {
                continue;
            }

            switch (nearestEdge) {
                case LEFT:
                    int left = rect.right - shownRect.left;
                    if (left > paddingRect.left) {
                        paddingRect.left = left;
                    }
                    break;
                case TOP:
                    int top = rect.bottom - shownRect.top;
                    if (top > paddingRect.top) {
                        paddingRect.top = top;
                    }
                    break;
                case RIGHT:
                    int right = shownRect.right - rect.left;
                    if (right > paddingRect.right) {
                        paddingRect.right = right;
                    }
                    break;
                case BOTTOM:
                    int bottom = Math.abs(rect.top - shownRect.bottom);
                    if (bottom > paddingRect.bottom) {
                        paddingRect.bottom = bottom;
                    }
                    break;
                default:
                    break;
            }
        }

        Log.d(TAG, "getPaddingBasedOnRects shownRect=" + shownRect + ",paddingRect=" + paddingRect);
        return paddingRect;
    }

    /**
     * Splits the rect along its two diagonals into four triangles and names the one holding the
     * point. Being above the top-left-to-bottom-right diagonal means top or right; being above the
     * other diagonal means top or left. Above both gives TOP, below both gives BOTTOM, and mixed
     * results give LEFT or RIGHT. A point on a diagonal counts as above it, and points outside the
     * rect are classed by the extended diagonals. A null input or zero width gives null.
     */
    public static RectEdge getNearestEdgeInRect(Rect rect, PointF point) {
        RectEdge nearestEdge = null;
        if (rect == null || rect.width() == 0 || point == null) {
            return nearestEdge;
        }

        // diagonal y = height * x / width
        float line1Y = rect.height() * (point.x - rect.left) / rect.width();
        // Example: rect (0,0,100,200) and point (10,100) give line1Y = 200 × 10 / 100 = 20, and
        // 100 > 20 gives LEFT. line2Y = 200 - 20 = 180, and 100 ≤ 180 gives LEFT again, so the
        // nearest edge is LEFT.
        RectEdge directionToLine1;
        if (point.y - rect.top <= line1Y) {
            directionToLine1 = RectEdge.RIGHT;
        } else {
            directionToLine1 = RectEdge.LEFT;
        }

        // diagonal y = height - height * x / width
        float line2Y = rect.height() - rect.height() * (point.x - rect.left) / rect.width();
        RectEdge directionToLine2;
        if (point.y - rect.top <= line2Y) {
            directionToLine2 = RectEdge.LEFT;
        } else {
            directionToLine2 = RectEdge.RIGHT;
        }

        if (directionToLine1 == RectEdge.LEFT) {
            if (directionToLine2 == RectEdge.LEFT) {
                nearestEdge = RectEdge.LEFT;
            } else if (directionToLine2 == RectEdge.RIGHT) {
                nearestEdge = RectEdge.BOTTOM;
            }
        } else if (directionToLine1 == RectEdge.RIGHT) {
            if (directionToLine2 == RectEdge.LEFT) {
                nearestEdge = RectEdge.TOP;
            } else if (directionToLine2 == RectEdge.RIGHT) {
                nearestEdge = RectEdge.RIGHT;
            }
        }
        return nearestEdge;
    }

    public enum RectEdge {
        LEFT, TOP, RIGHT, BOTTOM,
    }

    /**
     * Replaces the static tab bar height read by getTabBarHeight. The value is logged on each set.
     */
    public static void setTabBarHeight(int height) {
        Log.i(TAG, "setTabBarHeight " + height);
        sTabBarHeight = height;
    }

    public static int getTabBarHeight() {
        return sTabBarHeight;
    }

    // when RTI, RotateLayout's children have a rotation,  but the TextureView's dimension doesn't decrease a 90 rotation
    // so if not do like this , there will show a big white space
    public static void setTranslationBeforeRotationChanged(View view, int targetRotate, int width, int height, boolean needMoveLeftForLand) {
        // A target that is a multiple of 180 clears the translation. When the size has the wrong
        // shape for the mode, width and height are swapped in the layout params: landscape mode
        // wants width ≥ height, the other mode wants width ≤ height. Other targets shift the view
        // by half the side difference so that, rotated about its center, it fills the original
        // area. Params are changed in place, so the caller must request layout, as
        // beforRotateChanged does.
        if (targetRotate % 180 == 0) {
            view.setTranslationX(0);
            view.setTranslationY(0);
            if (needMoveLeftForLand) {
                if (width < height) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = width;
                    layoutParams.width = height;
                }
            } else {
                if (width > height) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = width;
                    layoutParams.width = height;
                }
            }
        } else {
            if (needMoveLeftForLand) {
                beforeRotationChangedLand(view, width, height);
            } else {
                // Example: 1080 wide by 1440 high, left-to-right: translation (-180, 180) and
                // params 1440 × 1080. The 1440 × 1080 view then centers at (540, 720), the middle
                // of the 1080 × 1440 area, so a 90 degree turn fills it. In right-to-left layouts,
                // translationX is mirrored.
                if (width < height) {
                    if (isLayoutDirectionRTL(AppUtil.getContext())) {
                        view.setTranslationX(-(float) (width - height) / 2);
                    } else {
                        view.setTranslationX((float) (width - height) / 2);
                    }
                    view.setTranslationY((float) (height - width) / 2);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = width;
                    layoutParams.width = height;
                } else {
                    if (isLayoutDirectionRTL(AppUtil.getContext())) {
                        view.setTranslationX(-(float) (height - width) / 2);
                    } else {
                        view.setTranslationX((float) (height - width) / 2);
                    }
                    view.setTranslationY((float) (width - height) / 2);
                }
            }
        }
    }

    /**
     * Landscape counterpart of the 90/270 branch. A wider-than-tall size is shifted and its params
     * swapped; a taller size is only shifted. Example: 1440 × 1080 gives translation (180, -180)
     * and params 1080 × 1440, whose center moves to (720, 540), the middle of the 1440 × 1080
     * area.
     */
    private static void beforeRotationChangedLand(View view, int width, int height) {
        if (width > height) {
            if (isLayoutDirectionRTL(AppUtil.getContext())) {
                view.setTranslationX(-(float) (width - height) / 2);
            } else {
                view.setTranslationX((float) (width - height) / 2);
            }
            view.setTranslationY((float) (height - width) / 2);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = height;
        } else {
            if (isLayoutDirectionRTL(AppUtil.getContext())) {
                view.setTranslationX(-(float) (height - width) / 2);
            } else {
                view.setTranslationX((float) (height - width) / 2);
            }
            view.setTranslationY((float) (width - height) / 2);
        }
    }

    /**
     * Uses the view's measured size. When both dimensions are 0 (not measured yet), it falls back
     * to the root view's measured size. requestLayout makes the swapped layout params take effect.
     */
    public static void beforRotateChanged(View v, int targetRotate, boolean needMoveLeftForLand) {
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        if (w == 0 && h == 0) {
            w = v.getRootView().getMeasuredWidth();
            h = v.getRootView().getMeasuredHeight();
        }
        setTranslationBeforeRotationChanged(v, targetRotate, w, h, needMoveLeftForLand);
        v.requestLayout();
    }

    /**
     * True on all products except landscape products.
     */
    public static boolean is180DegreeRotateDisabled() {
        return !CustomConfigurationUtil.isLandScapeProduct();
    }

    // for small navigationbar view shown on left or right margin
    public static void updatePaddingOnNavigationbarVisibilityChanged(View view,  int visibility,  int mCurrentOrientation) {
        // The padding goes on the side that the navigation bar occupies for the current degree.
        if (visibility == View.VISIBLE) {
            // Degree values other than the four listed leave the padding as it is. When the bar is
            // not VISIBLE, all four paddings are cleared, including any set elsewhere.
            switch (CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(mCurrentOrientation)) {
                case 0:
                    view.setPadding(0, 0, 0, AppUtil.getDimensionPixelSize(R.dimen.navigationbar_default_size));
                    break;
                case 90:
                    view.setPadding(AppUtil.getDimensionPixelSize(R.dimen.navigationbar_default_size), 0, 0, 0);
                    break;
                case 180:
                    view.setPadding(0, AppUtil.getDimensionPixelSize(R.dimen.navigationbar_default_size), 0, 0);
                    break;
                case 270:
                    view.setPadding(0, 0, AppUtil.getDimensionPixelSize(R.dimen.navigationbar_default_size), 0);
                    break;
                default:
                    break;
            }
        } else {
            view.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * A view that still has a parent cannot be added to another ViewGroup, so callers detach it
     * here first. The parent must be a ViewGroup, or the cast throws.
     */
    public static void removeParentView(View view) {
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
    }

    /**
     * Clamps the arrow margin to [min, max], where max is the default distance minus min. Example:
     * min 20 and a default of 200 give max 180, so 250 becomes 180, 5 becomes 20, and 100 stays
     * 100.
     */
    public static int getRestrictedRecommendtipsArrowMargin(int pointMarginLeft) {
        int min = AppUtil.getDimensionPixelSize(R.dimen.tips_margin_arrow);
        int max = AppUtil.getDimensionPixelSize(R.dimen.tips_arrow_default_distance_to_left) - min;
        int result = pointMarginLeft;
        if (pointMarginLeft < min || pointMarginLeft > max) {
            if (pointMarginLeft >= min) {
                result = max;
            } else {
                result = min;
            }
        }
        return result;
    }

    //calculate the positions of mode labels
    public static void calcModeMenuItemOffset(Rect outRect, int pos) {
        if (pos % 3 == 0) {
            outRect.left = AppUtil.dpToPixel(24);//left space of a line
            outRect.right = AppUtil.dpToPixel(MORE_MENU_DOUBLE_MARGIN);
        } else if (pos % 3 == 2) {
            outRect.left = AppUtil.dpToPixel(MORE_MENU_DOUBLE_MARGIN);
            outRect.right = AppUtil.dpToPixel(24);//end space of a line
        } else {
            outRect.left = AppUtil.dpToPixel(MORE_MENU_MID_SPACE);
            outRect.right = AppUtil.dpToPixel(MORE_MENU_MID_SPACE);
        }
        if (AppUtil.isLayoutDirectionRTL()) {
            int temp = outRect.left;
            outRect.left = outRect.right;
            outRect.right = temp;
        }
    }

    //calculate the positions of mode labels for HDL
    public static void calcModeMenuItemOffsetForHdl(Rect outRect, int pos) {
        if (pos % 3 == 0) {
            outRect.left = AppUtil.dpToPixel(MORE_MENU_SIDE_SPACE_HDL);
            outRect.right = AppUtil.dpToPixel(MORE_MENU_MID_SIDE_SPACE_HDL);
        } else if (pos % 3 == 2) {
            outRect.left = AppUtil.dpToPixel(MORE_MENU_MID_SIDE_SPACE_HDL);
            outRect.right = AppUtil.dpToPixel(MORE_MENU_SIDE_SPACE_HDL);
        } else {
            outRect.left = AppUtil.dpToPixel(MORE_MENU_MID_SPACE_HDL);
            outRect.right = AppUtil.dpToPixel(MORE_MENU_MID_SPACE_HDL);
        }
    }

    //calculate top offset of mode labels
    public static void calcModeMenuTopBottomOffset(Rect outRect, int pos, int size) {
        // Only the first row gets top space, and only the row whose index equals size / 3 gets
        // bottom space. Example: size 7 has rows 0 to 2 and size / 3 = 2, so only pos 6 gets the 2
        // dp bottom. Fields are written only in those cases, so the caller's rect must start
        // zeroed.
        int row = pos / 3;
        if (row == 0) outRect.top = AppUtil.dpToPixel(MORE_MENU_TOP_SPACE);
        if (row == size / 3) {
            outRect.bottom = AppUtil.dpToPixel(MORE_MENU_BOTTOM_EXT_SPACE);
        }
    }

    /**
     * Each column gets 8 dp on the left; the right is 8 dp except in the middle column, where it
     * is 0. Rows after the first get a top gap equal to the spare screen height, after two 72 dp
     * offsets, two 28 dp paddings and four 80 dp items, divided into the three gaps between four
     * rows. Example at 1 px per dp on a 1000 px screen: (1000 - 144 - 56 - 320) / 3 = 160.
     */
    public static void calcModeMenuItemOffsetForPad(Rect outRect, int pos) {
        if (pos % 3 == 0) {
            outRect.left = AppUtil.dpToPixel(MORE_MENU_SPAN_SPACE);
            outRect.right = AppUtil.dpToPixel(MORE_MENU_SPAN_SPACE);
        } else if (pos % 3 == 2) {
            outRect.left = AppUtil.dpToPixel(MORE_MENU_SPAN_SPACE);
            outRect.right = AppUtil.dpToPixel(MORE_MENU_SPAN_SPACE);
        } else {
            outRect.left = AppUtil.dpToPixel(MORE_MENU_SPAN_SPACE);
            outRect.right = 0;
        }

        if (pos >= 3) {
            outRect.top = (AppUtil.getScreenHeight() - AppUtil.dpToPixel(MORE_MENU_OFFSET_FOR_PAD) * 2
                    - AppUtil.dpToPixel(MORE_MENU_PADDING_FOR_PAD) * 2 - AppUtil.dpToPixel(MORE_MENU_ITEM_WIDTH)
                    * MORE_MENU_ROW_COUNT) / (MORE_MENU_ROW_COUNT - 1);
        }

        if (AppUtil.isLayoutDirectionRTL()) {
            int temp = outRect.left;
            outRect.left = outRect.right;
            outRect.right = temp;
        }
    }

    //create pressed drawable from a normal drawable
    public static Drawable createPressedDrawable(Context context, int resId) {
        // Loads the resource twice, so the pressed and non-pressed states hold separate drawables.
        // The two state sets exclude each other, so only one ever matches. A null context gives an
        // empty StateListDrawable with no states.
        StateListDrawable drawable = new StateListDrawable();
        if (context != null) {
            Drawable normalDrawable = context.getDrawable(resId);
            if (normalDrawable != null) {
                // The same resource is loaded twice, and the pressed copy is dimmed to half alpha.
                // The pressed copy is mutated first so that only it is dimmed.
                drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
            }

            Drawable pressedDrawable = context.getDrawable(resId);
            if (pressedDrawable != null) {
                // mutate gives the pressed copy its own state, so alpha 128 (about half of 255)
                // does not dim other drawables loaded from the same resource.
                pressedDrawable.mutate().setAlpha(128);
                drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
            }
        }
        return drawable;
    }

    /**
     * context must be an Activity, or the cast throws. The result comes from
     * PreviewMarginCalculator for previewRatio.
     */
    public static int calcAlignTop(Context context, float screenRatio, float previewRatio) {
        return PreviewMarginCalculator.calculateMarginTop((Activity) context, previewRatio);
    }

    /**
     * Each name must also exist in DevkitUiUtil.ModeIntroduceType, because getCommonIntroduceView
     * converts it with valueOf(name()), which throws IllegalArgumentException for an unknown name.
     */
    public enum ModeIntroduceType {
        SINGLE, DOUBLE
    }

    /**
     * Inflates the single or double introduce layout, fills it with the image resources and texts,
     * and wraps it in a full-size vertical LinearLayout with a translucent gray background. The
     * bus is attached to the introduce view. A null type throws NullPointerException in the
     * switch. The wrapper is returned even if no introduce view was made.
     */
    public static View getCommonIntroduceView(Context context, int[] imgRes, String[] contents, ModeIntroduceType modeIntroduceType, Bus bus) {
        ModeCommonIntroduceView introduceView = null;
        switch (modeIntroduceType) {
        case SINGLE:
            introduceView = getIntroduceView(R.layout.element_custom_introduce_single);
            introduceView.setImageRes(context, new IntroduceViewInfo(null, imgRes, contents,
                    DevkitUiUtil.ModeIntroduceType.valueOf(modeIntroduceType.name()), null));
            break;
        case DOUBLE:
            introduceView = getIntroduceView(R.layout.element_custom_introduce_double);
            introduceView.setImageRes(context, new IntroduceViewInfo(null, imgRes, contents,
                    DevkitUiUtil.ModeIntroduceType.valueOf(modeIntroduceType.name()), null));
            break;
        default:
            Log.e(TAG, "other mode introduce type");
            break;
        }
        LinearLayout frameLayout = new LinearLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(lp);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.setBackground(context.getDrawable(R.color.translucent_gray_background));
        if (null != introduceView) {
            introduceView.setbus(bus);
            frameLayout.addView(introduceView);
        }
        return frameLayout;
    }

    public static ModeCommonIntroduceView getIntroduceView(int layoutId) {

        // Inflates with the application context and no parent, so layout_ attributes on the XML
        // root are ignored. The root element must be a ModeCommonIntroduceView.
        return (ModeCommonIntroduceView) View.inflate(AppUtil.getContext(), layoutId, null);
    }

    /**
     * Width of the text drawn on one line with the view's own paint, plus start and right padding;
     * wrapping is not taken into account. A null view or empty text gives 0.
     */
    public static float measureSingleLineTextWidth(TextView tv) {
        float width = 0;
        if (null != tv) {
            CharSequence text = tv.getText();
            if (null != text && 0 != tv.length()) {
                width = tv.getPaint().measureText(text.toString()) + tv.getPaddingStart() + tv.getPaddingRight();
            }
        }
        return width;
    }

    /**
     * Adds the element_text_padding dimension to the single-line width. tv must be non-null, since
     * its resources are read first.
     */
    public static float measureSingleLineTextWidthForHighAbstractText(TextView tv) {
        int extraPadding = tv.getResources().getDimensionPixelSize(R.dimen.element_text_padding);
        return measureSingleLineTextWidth(tv) + extraPadding;
    }

    /**
     * Estimates tv's x offset in a horizontal row of siblings. Every child up to and including tv
     * adds its left margin. Each earlier TextView also adds its padded text width and right
     * margin; other views add only their left margin. Example: a TextView with left 10, width 50 +
     * 8 and right 5, followed by tv with left 12, gives 10 + 58 + 5 + 12 = 85. If tv is not among
     * the children, the whole row is summed.
     */
    public static float measureSingleLineTextX(final TextView tv) {
        float x = 0;
        if (null != tv) {
            ViewParent parent = tv.getParent();
            if (parent instanceof ViewGroup) {
                int childCount = ((ViewGroup) parent).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = ((ViewGroup) parent).getChildAt(i);
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        x += ((ViewGroup.MarginLayoutParams)lp).leftMargin;
                    }
                    if (tv == child) {
                        break;
                    }
                    if (child instanceof TextView) {
                        x += measureSingleLineTextWidthForHighAbstractText((TextView)child);
                        if (lp instanceof ViewGroup.MarginLayoutParams) {
                            x += ((ViewGroup.MarginLayoutParams)lp).rightMargin;
                        }
                    }
                }
            }
        }
        return x;
    }

    /**
     * context must be an Activity. The result is 0 for a null context, a missing view, or a view
     * not yet laid out.
     */
    public static int getFootBackgroundHeight(Context context) {
        int foot_height = 0;
        if (context != null) {
            Activity activity = (Activity) context;
            final View footBackground = activity.findViewById(R.id.foot_background);
            if (footBackground != null) {
                foot_height = footBackground.getHeight();
            }

        }
        return foot_height;
    }

    /**
     * The view must already have layout params, because their height is set directly.
     */
    public static void setViewHeight(View view, int heightValue) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = heightValue;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Params that are not MarginLayoutParams are wrapped in new MarginLayoutParams that copy width
     * and height, so the top margin has somewhere to go.
     */
    public static void setViewTopMargin(View view, int topMargin) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = topMargin;
                view.setLayoutParams(lp);
            } else {
                ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(lp);
                mlp.topMargin = topMargin;
                view.setLayoutParams(mlp);
            }
        }
    }

    /**
     * Keeps the other three paddings and replaces only the top one.
     */
    public static void setViewTopPadding(View view, int topPadding) {
        if (view != null) {
            int left = view.getPaddingLeft();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            view.setPadding(left, topPadding, right, bottom);
        }
    }

    /**
     * Recursive check like View.isShown that also treats alpha 0 as hidden. A detached view (no
     * parent) is not shown. Reaching a parent that is not a View, such as the view root, ends the
     * walk with true.
     */
    public static boolean isViewShown(View view) {
        // view == null, view has transparent, view is gone.
        boolean isShown = false;
        if (view != null && view.getAlpha() != 0.0f && view.getVisibility() == View.VISIBLE) {
            ViewParent parent = view.getParent();
            if (null != parent) {
                isShown = parent instanceof View ? isViewShown((View) parent) : true;
            }
        }
        return isShown;
    }

    /**
     * Registers an insets listener on the view; the caller's rect is filled later, when insets are
     * dispatched. It is filled only when there is exactly one cutout rect and AppUtil reports the
     * notch switch on; otherwise it stays unchanged. The listener takes the place of the view's
     * own onApplyWindowInsets, which this code does not call, and it returns the insets unchanged.
     */
    public static void initNotchCameraRect(final Activity activity, View prewiewGLSurfaceView,
            final Rect notchCameraRect) {
        if (prewiewGLSurfaceView != null) {
            Log.i(TAG, "mainView.setOnApplyWindowInsetsListener");
            prewiewGLSurfaceView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    Log.i(TAG, "onApplyWindowInsets");
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout == null) {
                        Log.e(TAG, "This device is not notch screen, cutout == null");
                    } else {
                        List<Rect> cutoutRect = displayCutout.getBoundingRects();
                        if (null != cutoutRect && 0 != cutoutRect.size()) {
                            Log.i(TAG, "This device is notch screen, notch rects are " + cutoutRect.toString());
                            boolean switchOpen = AppUtil.isEMUINotchSwitchOpen();
                            if (cutoutRect.size() == 1 && switchOpen) {
                                Rect cRect = cutoutRect.get(0);
                                notchCameraRect.left = cRect.left;
                                notchCameraRect.top = cRect.top;
                                notchCameraRect.right = cRect.right;
                                notchCameraRect.bottom = cRect.bottom;
                                Log.i(TAG, "notchCameraRect :" + notchCameraRect);
                            }
                        } else {
                            Log.e(TAG, "This device is not notch screen, rects is null or empty");
                        }
                    }
                    return insets;
                }
            });
        } else {
            Log.i(TAG, "mainView == null");
        }
    }

    /**
     * Shows the selected drawable from the theme context. A null view is ignored.
     */
    public static void setViewSelected(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(AppUtil.getThemeContext().getDrawable(R.drawable.selected));
        }
    }

    /**
     * Returns the paused bar's visibility, or GONE when the view is missing or a
     * NullPointerException occurs, for example with a null context. A non-Activity context throws
     * ClassCastException, which is not caught here.
     */
    public static int getPausedBarVisibility(Context context) {
        try {
            Activity act = (Activity) context;
            final View pausedBar = act.findViewById(R.id.paused_bar);
            if (pausedBar != null) {
                return pausedBar.getVisibility();
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException " + e);
        }
        return View.GONE;
    }

    /**
     * Reads the preview's top margin from its layout params, which must be
     * RelativeLayout.LayoutParams. The result is 0 when the activity is null, the lookup throws
     * NullPointerException, or the view is missing.
     */
    public static int getPreViewTopMargin(Activity activity) {
        int topMargin = 0;
        if (null != activity) {
            int precviewId;
            FrameLayout PreView;
            try {
                precviewId = ResourceUtil.getId(activity, "preview");
                PreView = (FrameLayout) activity.findViewById(precviewId);
            } catch (NullPointerException e) {
                Log.e(TAG, "Get preview failed " + e.getMessage());
                return topMargin;
            }
            if (PreView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) PreView.getLayoutParams();
                Log.d(TAG, "lp.topMargin is:" +lp.topMargin);
                topMargin = lp.topMargin;
            } else {
                Log.d(TAG, "PreView is null");
            }
        }
        return topMargin;
    }

    /**
     * Screen-space right edge of the preview, or 0 when the activity is null, the lookup fails or
     * the view is missing.
     */
    public static int getPreViewRight(Activity activity) { // 预览的右边距
        int right = 0;
        if (null != activity) {
            int precviewId;
            FrameLayout PreView;
            try {
                precviewId = ResourceUtil.getId(activity, "preview");
                PreView = (FrameLayout) activity.findViewById(precviewId);
            } catch (NullPointerException e) {
                Log.e(TAG, "Get preview failed " + e.getMessage());
                return right;
            }
            if (PreView != null) {
                right = getLocationOnScreen(activity.findViewById(precviewId)).right;
            } else {
                Log.d(TAG, "PreView is null");
            }
        }
        return right;
    }

    /**
     * Shorter side of the preview's screen rect; for example, 1080 × 1440 gives 1080. A
     * non-positive id is treated as not found and gives 0.
     */
    public static int getPreViewShortEdgeLength(Activity activity) {
        int shortEdge = 0;
        if (null != activity) {
            int precviewId;
            FrameLayout PreView;
            precviewId = ResourceUtil.getId(activity, "preview");
            if(precviewId > 0) {
                PreView = (FrameLayout) activity.findViewById(precviewId);
            } else {
                return shortEdge;
            }
            if (PreView == null) {
                Log.d(TAG, "PreView is null");
            } else {
                Rect rect = getLocationOnScreen(activity.findViewById(precviewId));
                int width = rect.width();
                int height = rect.height();
                shortEdge = width < height ? width : height;
            }
        }
        return shortEdge;
    }

    public static int refitTextSize(Paint tPaint, String[] text, int width, int xOff, int baseSize, int sizeStep, int lineSpacing, int minSize) {
        // Both limits use the width minus twice xOff, so the text block must fit a square area.
        // Example: width 300 and xOff 20 give 260 px each way.
        int TISpace = width - xOff * 2;
        int THSpace = width - xOff * 2; // w...h = mw...mh
        Rect bounds = new Rect();
        int textSize = baseSize + sizeStep;
        int realWidth;
        int realHeight;

        // Starts one step above baseSize so the first pass tries baseSize itself, then steps down.
        // The loop ends once the text fits or a size at or below minSize has been tried, so the
        // result can fall below minSize. Example: base 40, step 4 and min 30 try 40, 36, 32, 28
        // and stop at 28. sizeStep must be positive, or text that never fits loops forever. The
        // paint is left at the returned size.
        do {
            textSize = textSize - sizeStep;
            tPaint.setTextSize(textSize);
            realWidth = 0;
            realHeight = 0;

            for (String t : text) {
                tPaint.getTextBounds(t, 0, t.length(), bounds);
                if (realWidth < bounds.width()) {
                    realWidth = bounds.width();
                }
                realHeight = realHeight + bounds.height() + lineSpacing;
            }

            if (text.length > 1) { // 去掉行间距，造成的计算误差
                realHeight -= lineSpacing;
            }
        } while ((realWidth > TISpace || realHeight > THSpace) && textSize > minSize);

        return textSize;
    }

    /**
     * get the theme color according to product
     * @return theme color
     */
    public static int getProductThemeColor() {
        // Resolved through the theme context and its theme, so a colour that depends on the theme
        // resolves for the current theme.
        int idTheme = R.color.product_theme_color;
        int color = AppUtil.getThemeContext().getResources().getColor(idTheme, AppUtil.getThemeContext().getTheme());
        return color;
    }

    /**
     * Picks the active effect icon by configuration in order: DM support first, then the brand
     * check, otherwise the default icon.
     */
    public static Drawable getEffectButtonActive(Context context) {
        int id;
        if (CustomConfigurationUtil.isDMSupported()) {
            id = R.drawable.icon_effect_for_dm_active;
        } else if (CustomConfigurationUtil.isHuaWeiBrand()) {
            id = R.drawable.icon_effect_for_huawei_active;
        } else {
            id = R.drawable.icon_effect_for_hicamera_active;
        }
        return context.getDrawable(id);
    }

    /**
     * Same order as getEffectButtonActive, but returns the resource id instead of a loaded
     * drawable.
     */
    public static int getLightPaintingButtonActive() {
        int id;
        if (CustomConfigurationUtil.isDMSupported()) {
            id = R.drawable.more_top_bar_light_painting_for_dm_normal;
        } else if (CustomConfigurationUtil.isHuaWeiBrand()) {
            id = R.drawable.more_top_bar_light_painting_for_huawei_normal;
        } else {
            id = R.drawable.more_top_bar_light_painting_for_hicamera_normal;
        }
        return id;
    }

    /**
     * Unselected style: plain white text in the default typeface. A null view is ignored.
     */
    public static void setOptionImageScrollBarTextNormal(TextView textView) {

        if (textView != null) {
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Selected style: the given colour state list with bold text. A null view is ignored.
     */
    public static void setOptionImageScrollBarTextSelect(TextView textView, ColorStateList colors) {

        if (textView != null) {
            textView.setTextColor(colors);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
