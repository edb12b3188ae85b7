/*
 * Static helpers for the camera UI: they place views relative to the shutter button, compute
 * on-screen rectangles of rotated views, choose mode-switcher heights per UI type, build dimmed
 * mode-introduction overlays, and create alpha and translate animations. The shutter bottom margin
 * is shared static state: setShutterButtonMarginBottom stores it, and alignBottomToShutterButton
 * reads it only when its task runs, then hands it to updateMarginBottom, which applies new layout
 * params on the main thread. getLocationInWindow and getLocationOnScreen pass raw coordinates to
 * convertLocationWithRotation, which uses getViewOrientation to account for summed ancestor
 * rotation. Both animation builders share getInterpolator, which falls back to built-in cubic
 * Bezier curves when a resource interpolator cannot be loaded.
 */
package com.huawei.camera2.commonui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class DevkitUiUtil {

    /**
     * Control points for the cubic Bezier fallbacks in getInterpolator; each numbered group of
     * four is one curve (first point x, y, second point x, y), chosen by animation resource id.
     */
    private static final float CONTROL_POINT_1X1 = 0.51f;
    private static final float CONTROL_POINT_1Y1 = 0.35f;
    private static final float CONTROL_POINT_2X1 = 0.15f;
    private static final float CONTROL_POINT_2Y1 = 0.1f;

    private static final float CONTROL_POINT_1X2 = 0.53f;
    private static final float CONTROL_POINT_1Y2 = 0.51f;
    private static final float CONTROL_POINT_2X2 = 0.69f;
    private static final float CONTROL_POINT_2Y2 = 0.99f;

    private static final float CONTROL_POINT_1X3 = 0.5f;
    private static final float CONTROL_POINT_1Y3 = 0.2f;
    private static final float CONTROL_POINT_2X3 = 0.55f;
    private static final float CONTROL_POINT_2Y3 = 0.9f;

    private static final float CONTROL_POINT_1X4 = 0.1f;
    private static final float CONTROL_POINT_1Y4 = 0.05f;
    private static final float CONTROL_POINT_2X4 = 0.1f;
    private static final float CONTROL_POINT_2Y4 = 1f;

    private static final float CONTROL_POINT_1X5 = 0.2f;
    private static final float CONTROL_POINT_1Y5 = 0.5f;
    private static final float CONTROL_POINT_2X5 = 0.8f;
    private static final float CONTROL_POINT_2Y5 = 0.5f;

    private static final float CONTROL_POINT_1X6 = 0.25f;
    private static final float CONTROL_POINT_1Y6 = 0.09f;
    private static final float CONTROL_POINT_2X6 = 0.19f;
    private static final float CONTROL_POINT_2Y6 = 0.97f;

    private static final String TAG = "Devkit_UIUtil";
    /**
     * Size of the int array that receives the x and y coordinates from getLocationInWindow or
     * getLocationOnScreen.
     */
    private static final int LENGTH = 2;
    // 60% transparency
    private static final int TRANSPARENCY_60_PERCENT = 153;
    /**
     * Shared margin read by alignBottomToShutterButton; it stays 0 until
     * setShutterButtonMarginBottom is called.
     */
    private static int shutterButtonMarginBottom;
    /**
     * Margins in dp, converted with AppUtil.dpToPixel, used by updateMarginBottom only when
     * AltProductUtil.isAltaFolded() is true.
     */
    private static final int BUTTON_MARGIN_TOP_HALF = 120;
    private static final int BUTTON_MARGIN_LEFT_HALF = 45;

    /**
     * Bound to the main looper when the class loads, so posted tasks always run on the UI thread
     * whatever thread calls in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Mode introduce type
     */
    public enum ModeIntroduceType {
        SINGLE,           // introduce view for single image
        DOUBLE,           // introduce view for two images
        DOUBLE_WITH_PAIR_TEXT  // introduce view for two images with paired texts
    }

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private DevkitUiUtil() {

    }

    // Applies the shutter button bottom margin to the view, posted to the main handler or run on the main thread.
    public static void alignBottomToShutterButton(final View view, boolean postToHandler) {
        // Posting always defers the update to a later main-loop message, whereas runOnMainThread
        // may run it at once; either way the margin is read when the task runs, so a value set
        // before then is the one applied.
        if (postToHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateMarginBottom(view, shutterButtonMarginBottom);
                }
            });
        } else {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateMarginBottom(view, shutterButtonMarginBottom);
                }
            });
        }

    }

    /**
     * Alpha animation
     *
     * @param fromValue from alpha value
     * @param toValue   to alpha value
     * @param duration  animation duration
     * @param resId     interpolator resource id
     * @return the alpha animation object
     */
    public static AlphaAnimation alphaAnimation(float fromValue, float toValue, long duration, int resId) {
        AlphaAnimation anim = new AlphaAnimation(fromValue, toValue);
        anim.setDuration(duration);
        // A resId of -1 skips the interpolator, leaving the animation's default interpolator in
        // place.
        if (resId != -1) {
            Interpolator interpolator = getInterpolator(resId);
            anim.setInterpolator(interpolator);
        }
        return anim;
    }

    // Calculate the view rect from its location, taking the view rotation into account
    private static Rect convertLocationWithRotation(View view, int[] location) {
        // Get view rotation.
        int degree = (360 - getViewOrientation(view)) / 90 * 90 % 360;
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            degree = (degree + 90) % 360;
        }
        int width;
        int height;
        // At 90 or 270 degrees the view's width and height appear swapped on screen.
        if (degree % 180 == 0) {
            width = view.getWidth();
            height = view.getHeight();
        } else {
            width = view.getHeight();
            height = view.getWidth();
        }

        Rect location_rect = new Rect();
        // The location is where the view's own top-left corner lands after rotation, so the
        // rectangle grows from that point in the direction set by the degree. Example: degree 270,
        // location (100, 500), view 200 wide by 50 high: width and height swap to 50 and 200,
        // giving left 50, top 500, right 100, bottom 700.
        switch (degree) {
            case 0:
                location_rect.set(location[0], location[1], location[0] + width, location[1] + height);
                break;
            case 90:
                location_rect.set(location[0], location[1] - height, location[0] + width, location[1]);
                break;
            case 180:
                location_rect.set(location[0] - width, location[1] - height, location[0], location[1]);
                break;
            case 270:
                location_rect.set(location[0] - width, location[1], location[0], location[1] + height);
                break;
            default:
                break;
        }
        // With the main view rotated, the rectangle is handed to LandscapeUtil.getLayoutRect to
        // map it into layout coordinates.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            location_rect = LandscapeUtil.getLayoutRect(location_rect);
        }
        return location_rect;
    }

    /**
     * Returns null only for a null context; otherwise it always returns a full-screen vertical
     * LinearLayout with a dimmed background, which holds the introduce view when the inflated
     * layout is a ModeCommonIntroduceView and stays empty when it is not.
     */
    private static View createCommonIntroduceView(Context context, @NonNull IntroduceViewInfo viewInfo) {
        if (null == context) {
            return null;
        }
        ModeCommonIntroduceView commonIntroduceView = null;
        switch (viewInfo.getType()) {
            case SINGLE:
                // The inflation in the check only tests the layout's root type; the instance that
                // is kept comes from the second inflation.
                if ((View.inflate(context, R.layout.mode_introduce_view, null) instanceof ModeCommonIntroduceView)) {
                    commonIntroduceView = (ModeCommonIntroduceView) View.inflate(context,
                            R.layout.mode_introduce_view, null);
                    commonIntroduceView.setImageRes(context, viewInfo);
                }
                break;
            // DOUBLE and DOUBLE_WITH_PAIR_TEXT share the two-image layout; setImageRes gets the
            // full IntroduceViewInfo, so the type can still tell them apart there.
            case DOUBLE:
                /* fall-through */
            case DOUBLE_WITH_PAIR_TEXT:
                if ((View.inflate(context, R.layout.mode_introduce_two_view, null) instanceof ModeCommonIntroduceView)) {
                    commonIntroduceView = (ModeCommonIntroduceView) View.inflate(context,
                            R.layout.mode_introduce_two_view, null);
                    commonIntroduceView.setImageRes(context, viewInfo);
                }
                break;
            default:
                Log.error(TAG, "other mode introduce type");
                break;
        }

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackground(context.getDrawable(R.color.color_000000_75));
        // Alpha 153 of 255 is 0.6, which replaces whatever alpha the color resource carries.
        parentLayout.getBackground().setAlpha(TRANSPARENCY_60_PERCENT);

        if (commonIntroduceView != null) {
            // The bus comes from the context's activity, not from any bus argument given to
            // getCommonIntroduceView.
            commonIntroduceView.setbus(ActivityUtil.getBus(context));
            parentLayout.addView(commonIntroduceView);
        }

        return parentLayout;
    }

    /**
     * Delete Relative Layout Rule.
     *
     * @param rlParams The given relative layout's layout parameters.
     */
    @TargetApi(17)
    public static void deleteRelativeLayoutRule(RelativeLayout.LayoutParams rlParams) {
        if (rlParams == null) {
            return;
        }
        // Only centering and parent-alignment rules are cleared; rules relative to sibling views
        // and any margins stay. removeRule needs API 17, hence the TargetApi annotation.
        rlParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * Draws a line between the two points with the panorama line color.
     */
    public static void drawLinesInPanoramaMode(Canvas canvas, Point lineStart, Point lineEnd) {
        // Draws nothing when there is no canvas, no theme context, or either end point is missing.
        if (canvas == null || AppUtil.getThemeContext() == null) {
            return;
        }
        if (lineStart == null || lineEnd == null) {
            return;
        }

        // A new Paint is built on each call, with full opacity and stroke style, so only the line
        // and not a fill is drawn.
        Paint paint = new Paint();
        paint.setColor(AppUtil.getColor(R.color.panorama_line_color));
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        int strokeWidth = AppUtil.getDimensionPixelSize(R.dimen.cust_support_view_rect_stroke);
        paint.setStrokeWidth(AppUtil.toBaseDimension(strokeWidth));

        canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, paint);
    }

    public static int getAntiColor() {
        return AppUtil.getColor(R.color.modeswitchview_anti_not_selected_text_color);
    }

    /**
     * Devkit get common style mode introduce view with imgid and text
     *
     * @param context context
     * @param imgId   image resource ids
     * @param texts   introduce text array
     * @param type    Mode introduce type
     * @param bus     bus
     * @return introduce view
     */
    public static View getCommonIntroduceView(Context context, int[] imgId, String[] texts, ModeIntroduceType type,
                                              Bus bus) {
        // The bus argument is not stored in the view info; createCommonIntroduceView gets the bus
        // from the context.
        IntroduceViewInfo viewInfo = new IntroduceViewInfo(null, imgId, texts, type, null);
        return createCommonIntroduceView(context, viewInfo);
    }

    /**
     * Devkit get common style mode introduce view with imgid and text
     *
     * @param context context
     * @param imgId   image resource ids
     * @param texts   introduce text array
     * @param type    Mode introduce type
     * @param info    detail info of introduce
     * @return introduce view
     */
    public static View getCommonIntroduceView(Context context, int[] imgId, String[] texts, ModeIntroduceType type,
                                              IntroduceDetailInfo info) {
        IntroduceViewInfo viewInfo = new IntroduceViewInfo(null, imgId, texts, type, info);
        return createCommonIntroduceView(context, viewInfo);
    }

    /**
     * Devkit get common style mode introduce view with img and text
     *
     * @param context context
     * @param imgRes  image drawables
     * @param texts   introduce text array
     * @param type    Mode introduce type
     * @return introduce view
     */
    public static View getCommonIntroduceView(Context context, Drawable[] imgRes, String[] texts,
                                              ModeIntroduceType type) {
        IntroduceViewInfo viewInfo = new IntroduceViewInfo(imgRes, null, texts, type, null);
        return createCommonIntroduceView(context, viewInfo);
    }

    /**
     * Never returns null: when the resource is not loaded (AppUtil.isHisiVersion() is true, or
     * loading throws UnknownError), a cubic Bezier curve is built for the known step-in resource
     * ids and an AccelerateInterpolator for any other id.
     */
    public static Interpolator getInterpolator(int resId) {
        Interpolator interpolator = null;
        try {
            if (!AppUtil.isHisiVersion()) {
                interpolator = AnimationUtils.loadInterpolator(AppUtil.getContext(), resId);
            } else {
                Log.warn(TAG, "Skip loading interpolator in hisi version: " + resId);
            }
        } catch (UnknownError e) {
            // loadInterpolator may be unavailable on some platforms; a fallback is created below
            Log.error(TAG, "loadInterpolator exception: " + e.getMessage());
        }
        // The fallback branches compare the id against fixed animation resources; each matched id
        // maps to one group of control points.
        if (interpolator == null) {
            if (resId == R.anim.anim_key_frame_step_in_property) {
                interpolator = new CubicBezierInterpolator(CONTROL_POINT_1X1,
                        CONTROL_POINT_1Y1, CONTROL_POINT_2X1, CONTROL_POINT_2Y1);
            } else if (resId == R.anim.anim_key_frame_step_in_property_two) {
                interpolator = new CubicBezierInterpolator(CONTROL_POINT_1X2,
                        CONTROL_POINT_1Y2, CONTROL_POINT_2X2, CONTROL_POINT_2Y2);
            } else if (resId == R.anim.anim_key_frame_step_in_property_three) {
                interpolator = new CubicBezierInterpolator(CONTROL_POINT_1X3,
                        CONTROL_POINT_1Y3, CONTROL_POINT_2X3, CONTROL_POINT_2Y3);
            } else if (resId == R.anim.anim_key_frame_step_in_property_seven) {
                interpolator = new CubicBezierInterpolator(CONTROL_POINT_1X4,
                        CONTROL_POINT_1Y4, CONTROL_POINT_2X4, CONTROL_POINT_2Y4);
            } else if (resId == R.anim.anim_key_frame_step_in_property_eight) {
                interpolator = new CubicBezierInterpolator(CONTROL_POINT_1X5,
                        CONTROL_POINT_1Y5, CONTROL_POINT_2X5, CONTROL_POINT_2Y5);
            } else if (resId == R.anim.anim_key_frame_step_in_property_eleven) {
                interpolator = new CubicBezierInterpolator(CONTROL_POINT_1X1,
                        CONTROL_POINT_1Y6, CONTROL_POINT_2X6, CONTROL_POINT_2Y6);
            } else {
                interpolator = new AccelerateInterpolator();
            }
        }
        return interpolator;
    }

    /**
     * Gets the location of the view in window, taking the view rotation into account.
     *
     * @param view -
     * @return location
     */
    public static Rect getLocationInWindow(View view) {
        if (view == null) {
            return null;
        }
        // Raw top-left coordinates are read into the array and then corrected for the rotation of
        // the view and its ancestors.
        int[] location = new int[LENGTH];
        view.getLocationInWindow(location);

        return convertLocationWithRotation(view, location);
    }

    /**
     * Gets the location of the view on screen, taking the view rotation into account.
     *
     * @param view -
     * @return location
     */
    public static Rect getLocationOnScreen(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[LENGTH];
        view.getLocationOnScreen(location);

        return convertLocationWithRotation(view, location);
    }

    /**
     * An Activity context takes the size from its current UiInfo through the UiInfo overload; any
     * other context chooses only between the adaptive and the default height.
     */
    public static int getModeSwitcherHeight(Context context) {
        if (context instanceof Activity) {
            UiInfo uiinfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
            return getModeSwitcherHeight(uiinfo);
        } else {
            int resId;
            if (BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context)) {
                resId = R.dimen.focusing_modeswitcherview_height_foldface;
            } else {
                resId = R.dimen.modeswitcherview_height;
            }
            return AppUtil.getDimensionPixelSize(resId);
        }

    }

    /**
     * A null uiinfo is allowed and takes the default branch. The fold UI types each map to their
     * own dimension; otherwise the adaptive or default height is chosen first, and a portrait
     * 16:10 tablet product then overrides that choice.
     */
    public static int getModeSwitcherHeight(UiInfo uiinfo) {
        int resId;
        if (uiinfo != null && uiinfo.uiType == UiType.BAL_FOLD) {
            resId = R.dimen.modeswitcherview_height_height_bli_fold;
        } else if (uiinfo != null && uiinfo.uiType == UiType.ALT_FOLD) {
            resId = R.dimen.modeswitcherview_height_height_alta_fold;
        } else {
            if (BaseUiModel.from(AppUtil.getContext())
                    .isSupportAdaptiveUiUpdater(AppUtil.getContext())) {
                resId = R.dimen.focusing_modeswitcherview_height_foldface;
            } else {
                resId = R.dimen.modeswitcherview_height;
            }
            resId = ProductTypeUtil.isPortraitTab16To10Product(uiinfo) ?
                    R.dimen.focusing_modeswitcherview_height_tab_16to10_em_small :
                    resId;

        }
        return AppUtil.getDimensionPixelSize(resId);
    }

    public static int getNormalColor() {
        return AppUtil.getColor(R.color.modeswitchview_not_selected_text_color);
    }

    /**
     * The color is resolved against the theme context's theme, so theme-dependent color values are
     * applied.
     */
    public static int getProductThemeColor() {
        int res = R.color.product_theme_color;
        return AppUtil.getThemeContext().getResources().getColor(res, AppUtil.getThemeContext().getTheme());
    }

    /**
     * Never returns null: a null view or a null location yields an empty Rect and a warning log.
     */
    public static Rect getRectInRightSplitScreen(View view) {
        String msg;
        Rect rect = new Rect();
        if (view == null) {
            msg = "get rect in right split screen,view is null";
        } else {
            Rect locationOnScreen = getLocationOnScreen(view);
            if (locationOnScreen == null) {
                msg = "get rect location on screen is null";
            } else {
                // While the tab area is visible, the rectangle is shifted left by the activity
                // width so it is measured from the right-hand pane's left edge. Example: left
                // 1500, right 1700, activity width 1200 gives left 300, right 500. If there is no
                // UiInfo, the screen location is returned unchanged.
                if (AltProductUtil.isTabAreaVisible()) {
                    UiInfo uiInfo = BaseUiModel.from(view.getContext()).getUiInfo().get();
                    if (uiInfo != null) {
                        locationOnScreen.left -= uiInfo.activityWidth;
                        locationOnScreen.right -= uiInfo.activityWidth;
                        Log.info(TAG, "get rect in right split screen success");
                    }
                }
                return locationOnScreen;
            }
        }
        Log.warn(TAG, msg);
        return rect;
    }

    public static int getShutterButtonMarginBottom() {
        return shutterButtonMarginBottom;
    }

    /**
     * Returns how far the tab bar bottom reaches below the top of the fixed preview, or 0 if it does not.
     */
    public static int getValidAreaMarginIn4To3Preview(Context context) {
        BaseUiModel baseUiModel = BaseUiModel.from(context);
        Rect tabBarLocation = baseUiModel.getTabBarRect().get();
        Rect previewLocation = baseUiModel.getFixedPreviewPlaceHolderRect().get();
        // Example: tab bar bottom 300 and preview top 250 give 50; a preview top of 320 gives -20,
        // which is clamped to 0.
        int margin = tabBarLocation.bottom - previewLocation.top;
        return (margin < 0) ? 0 : margin;
    }

    /**
     * Sums the rotation of the view and of every ancestor that is a View, stopping at the first
     * parent that is not. Example: view at 90 and parent at -30 give 60. intValue truncates
     * fractional degrees, and the result keeps its sign, so it lies between -359 and 359.
     */
    private static int getViewOrientation(View view) {
        List<Float> rotate = new ArrayList<>(10);
        ViewParent viewParent;
        while (view != null) {
            if (view.getRotation() != 0) {
                rotate.add(view.getRotation());
            }
            viewParent = view.getParent();
            if (viewParent instanceof View) {
                view = (View) viewParent;
            } else {
                break;
            }
        }
        int degree = rotate.stream().reduce(Float::sum).orElse(0f).intValue();
        // In the rotated main-view mode, 90 is added before the modulo.
        degree = LandscapeUtil.isMainViewRotate90Acw() ? degree + 90 : degree;
        return degree % 360;
    }

    /**
     * A touch is rejected in two cases: when ViewAnimUtil.isBaliFolded() is true and its raw Y
     * lies below half the main view height, or when AltProductUtil.isAltaFolded() is true and its
     * raw X lies left of the value from AltProductUtil.getHalfMainViewHeight. Any other touch is
     * accepted.
     */
    public static boolean isInHalfFoldValidFocusArea(MotionEvent event, Context context) {
        if (ViewAnimUtil.isBaliFolded() && (event.getRawY() > ViewAnimUtil
                .getHalfMainViewHeight(context))) {
            return false;
        }
        boolean isInvalid = event.getRawX() < AltProductUtil.getHalfMainViewHeight(context);
        if (AltProductUtil.isAltaFolded() && isInvalid) {
            return false;
        }
        return true;
    }

    @TargetApi(17)
    public static boolean isLayoutDirectionRtl(Context context) {
        if (null == context) {
            return false;
        }

        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The listed phone, pad, multi-window and fold UI types follow the locale direction; any other
     * type, including null, is forced to left-to-right.
     */
    public static void setLayoutDirectionLtrWhenLandscape(View view, UiType uiType) {
        if (view == null) {
            return;
        }
        boolean isFoldOrMultiWindowPhone = uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW
                || uiType == UiType.LAND_PAD || uiType == UiType.PORTRAIT_PAD;
        boolean isBalAltFold = (uiType == UiType.BAL_FOLD || uiType == UiType.ALT_FOLD);
        view.setLayoutDirection((isFoldOrMultiWindowPhone || isBalAltFold) ? View.LAYOUT_DIRECTION_LOCALE
                : View.LAYOUT_DIRECTION_LTR);
    }

    public static void setShutterButtonMarginBottom(int margin) {
        shutterButtonMarginBottom = margin;
    }

    /**
     * durationId is passed to getInterpolator as a resource id; -1 keeps the default interpolator.
     * The duration itself comes from the wrap.
     */
    public static TranslateAnimation translateAnimation(TranslateAnimationWrap animationWrap, int durationId) {
        float startX = animationWrap.fromX;
        float endX = animationWrap.toX;
        float startY = animationWrap.fromY;
        float endY = animationWrap.toY;
        long duration = animationWrap.duration;
        TranslateAnimation anim = new TranslateAnimation(startX, endX, startY, endY);
        anim.setDuration(duration);
        if (durationId != -1) {
            Interpolator interpolator = getInterpolator(durationId);
            anim.setInterpolator(interpolator);
        }
        return anim;
    }

    /**
     * The params are always run on the main thread, and a null view is only logged there. A fresh
     * square LayoutParams sized to the shutter image replaces any previous rules and margins: in
     * the Alta-folded case the view is pinned to the top-start with fixed dp margins and
     * marginBottom is ignored; otherwise it is centered horizontally at the parent bottom, raised
     * by marginBottom.
     */
    public static void updateMarginBottom(final View view, int marginBottom) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    Log.warn(TAG, "updateMarginBottom: view is null ");
                    return;
                }
                int insideSize = AppUtil.getDimensionPixelSize(R.dimen.shutter_image_size);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(insideSize,
                        insideSize);
                if (AltProductUtil.isAltaFolded()) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                    lp.topMargin = AppUtil.dpToPixel(BUTTON_MARGIN_TOP_HALF);
                    lp.leftMargin = AppUtil.dpToPixel(BUTTON_MARGIN_LEFT_HALF);
                } else {
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.bottomMargin = marginBottom;
                }
                view.setLayoutParams(lp);
                view.requestLayout();
            }
        });

    }

    /**
     * Holds the start, end and duration values of a translate animation.
     */
    public static class TranslateAnimationWrap {
        /**
         * Fields are package-private and read directly by translateAnimation; the from and to
         * values go unchanged into the TranslateAnimation constructor.
         */
        float fromX;
        float toX;
        float fromY;
        float toY;
        long duration;

        public TranslateAnimationWrap(float fromX, float toX, float fromY,
                                      float toY, long duration) {
            this.fromX = fromX;
            this.toX = toX;
            this.fromY = fromY;
            this.toY = toY;
            this.duration = duration;
        }
    }
}
