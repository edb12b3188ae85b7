package com.huawei.camera2.ui.render.zoom.circlezoom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.ZoomBarLayoutUpdater;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.shortcut.AltProductUtil;
import app.mode2.ModeEnvironment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CircleZoomUtil 圆环zoom特有类，提供一些工具函数
 */
public class CircleZoomUtil {
    /**
     * 圆环zoombar红色刻度线的height，单位dp
     */
    public static final int RED_LINE_H = 16;

    /**
     * 默认值
     */
    public static final int DEFAULT_VALUE = -1;

    /**
     * 圆环zoombar长线的数量
     */
    public static final int ZOOM_BAR_CHILD_COUNT = 110;
    /**
     * 圆环zoombar字体大小
     */
    private static final int DETAIL_TEXT_SIZE = 9;
    /**
     * 圆环zoombar每次最多增加数量
     */
    public static final int MAX_ZOOM_CHILD_NUM = 50;
    /**
     * 圆环zoombar的高度，单位dp
     */
    public static final int CIRCLE_ZOOM_HEIGHT = 160;
    private static final String TAG = "CircleZoomUtil";
    /**
     * 圆环高度调整值
     */
    public static final int CIRCLE_HEIGHT_ADJUST = 82;
    public static final int UNITS = 16;
    /**
     * 圆环zoombar刻度颜色更新比例
     */
    public static final float SPARSITY_RATE_TARGET = 1.1f;
    /**
     * 减速系数
     */
    public static final float SCALE_PX_ANGLE_NORMAL = 0.2F;
    /**
     * 加速系数
     */
    public static final float SCALE_PX_ANGLE_HIGH_RATIO = 0.1F;
    /**
     * 切换动画时间
     */
    public static final int OPEN_CLICK_ZOOM_ANIM_DURATION = 500;
    /**
     * 自动切换时间
     */
    public static final int AUTO_SWITCH_DURATION = 3000;
    /**
     * 快速选择按钮直径
     */
    public static final int QUICK_CHOICE_BUTTON_DIAMETER = 32;
    /**
     * 点击缩放操作时间
     */
    public static final int CLICK_QUICK_ZOOM_DURATION = 750;
    /**
     * 速度阈值
     */
    public static final int MIN_VELOCITY = 10;
    /**
     * 默认缩放值
     */
    public static final int DEFAULT_ZOOM_VALUE = 100;
    /**
     * 快速选择按钮数量上限
     */
    public static final int MAX_QUICK_SIZE = 3;
    /**
     * 快速选择按钮距离圆圈距离，大屏顶部对齐
     */
    public static final int QUICK_CHOICE_BUTTON_MARGIN_EDN_TAH = 36;
    /**
     * 快速选择按钮距离圆圈距离，小屏顶部对齐
     */
    public static final int QUICK_CHOICE_BUTTON_MARGIN_EDN = 24;
    /**
     * 快速选择按钮打开状态距离圆圈距离，大屏顶部对齐
     */
    public static final int QUICK_CHOICE_BUTTON_OPEN_MARGIN_EDN_TAH = 122;
    /**
     * 快速选择按钮打开状态距离圆圈距离，小屏顶部对齐
     */
    public static final int QUICK_CHOICE_BUTTON_OPEN_MARGIN_EDN = 90;
    /**
     * 快速选择按钮移动距离，大屏
     */
    public static final int QUICK_CHOICE_BUTTON_MARGIN_TAH_MOVEMENT = 50;
    /**
     * 圆环zoombar边距
     */
    public static final float CIRCLE_ZOOM_MARGIN_EDN = 46.5F;
    /**
     * 文字字重
     */
    public static final int TEXT_WEIGHT = 300;
    /**
     * quickchoice容器TAG
     */
    public static final String QUICK_CHOICE_VIEW_TAG = "quick_choice_view_tag";
    /**
     * 指针tag
     */
    public static final String ZOOM_CENTER_RED_TAG = "center";
    /**
     * 滑动过程的文案TAG
     */
    public static final String ZOOM_BIG_TEXT_TAG = "zoom_big_text";
    /**
     * 指针上显示的文案TAG
     */
    public static final String ZOOM_CENTER_DETAIL_TAG = "center_detail";
    /**
     * 圆环zoombar最内层TAG
     */
    public static final String CIRCLE_ZOOM_INNER_TAG = "circle_zoom_inner";
    /**
     * 滑动过程文案宽
     */
    public static final int RED_DETAIL_W = AppUtil.dpToPixel(40);
    /**
     * 滑动过程文案高
     */
    public static final int RED_DETAIL_H = AppUtil.dpToPixel(10);
    /**
     * 详情文字透明度
     */
    public static final float DETAIL_TEXT_ALPHA = 0.6f;
    /**
     * 小黑块内的红线的width，单位dp
     */
    private static final int RED_LINE_W = 4;
    /**
     * 角度修正偏移量
     */
    private static final double OFFSET_MODE_ZOOM = 1.6098D;
    /**
     * 角度修正系数
     */
    private static final double CALCULATION_COEFFICIENT = 0.0798D;
    /**
     * 默认缩放，不改变屏幕
     */
    private static final float DEFAULT_ZOOM = 1.0F;
    private static final double NIN_ZOOM = 0.5D;
    /**
     * 圆环居中显示文案偏移量
     */
    public static final int BIG_TEXT_MARGIN = 90;
    private static final int MAX_ZOOM = 100;
    private static final int FLING_THRESHOLD = 10;
    private static final float TWINS_VIDEO_ALTA_BIG_TEXT_TRANSLATION = -AppUtil.dpToPixel(8);
    private static final float TWINS_VIDEO_LM_BIG_TEXT_TRANSLATION = AppUtil.dpToPixel(8);
    private static final float TWINS_MODE_ALTA_QUICK_ZOOM_TRANSLATION = AppUtil.dpToPixel(15);
    private static final float INVALID_ANGLE = -1.0F;
    private static final int DECIMAL_PLACES_NUMBER = 3;
    private static final int DELAY_ADD_VIEW = 17;
    /**
     * 滑动过程文案距离与圆环底部距离
     */
    private static final int BIG_TEXT_BOTTOM_MARGIN = AppUtil.dpToPixel(32);
    /**
     * 速率曲线参数
     */
    private static final float CURVE_RATE = 1000f;
    private static final float FLOAT_EPSILON = 1e-6f;
    private static final List<String> NOT_SUPPORT_EQUIVALENT_FOCUS = Arrays.asList(
            "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode",
            "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode");
    /**
     * 圆圈最大角度差
     */
    public static final float ADSORB_MAX_ZOOM_VALUE = 10.0f;
    /**
     * 加减按钮点击步长
     */
    public static final float PLUS_MINUS_CLICK_STEP = 0.1f;
    public static final float PINCH_OFFSET = 50;
    public static final float CIRCLE_TRANSFORM_RATE = 0.02f;
    /**
     * 吸附速度阈值
     */
    public static final float ADSORB_SPEED_THRESHOLD = AppUtil.dpToPixel(4f);
    public static final int MAX_ADSORB_STOP_COUNT = 12;
    public static final long BIG_TEXT_FADE_OUT_DURATION = 300;
    public static final long BIG_TEXT_FADE_OUT_LONG_DURATION = 1000;
    /**
     * 阴影半径
     */
    public static final int SHADOW_RADIUS = 2;
    /**
     * 阴影颜色
     */
    public static final int SHADOW_COLOR = 0x33000000;

    public static final long LONG_PRESS_DELAY_MS = 300;
    public static final long FADE_OUT_TIP_DELAY_MS = 400;
    public static final long BIG_TEXT_FADE_IN_DURATION = 100;
    public static final long BIG_TEXT_SHOW_DURATION = 1500;
    private static final int BIG_TEXT_VIEW_PADDING_AMEND_HALF = 16;

    private static List<LongLine> childViews = new CopyOnWriteArrayList<>();

    private static ConditionVariable childInitState = new ConditionVariable(false);

    private static int quickChoiceSize = 0;

    private CircleZoomUtil() {

    }

    /**
     * 添加圆环zoomBar
     *
     * @param zoomBar zoom控件
     * @param context context
     */
    public static synchronized void addCircleZoom(ZoomBar zoomBar, Context context) {
        // 红色指针
        ImageView centerToWarnGray = new ImageView(context);
        centerToWarnGray.setTag(ZOOM_CENTER_RED_TAG);
        centerToWarnGray.setImageDrawable(AppUtil.getThemeContext().getDrawable(R.drawable.center_red_long_light));
        // 滑动过程文案
        TextView mDetailText = new TextView(context);
        mDetailText.setTag(ZOOM_CENTER_DETAIL_TAG);
        mDetailText.setTextColor(Color.WHITE);
        mDetailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DETAIL_TEXT_SIZE);
        mDetailText.setGravity(Gravity.CENTER);
        mDetailText.setAlpha(0f);
        final CircleZoomBarInner circleZoomBar = new CircleZoomBarInner(context);
        // The views are attached on the main thread because they belong to the view tree. That
        // thread may block until the background job in intChildView has filled childViews with
        // exactly ZOOM_BAR_CHILD_COUNT lines.
        HandlerThreadUtil.runOnMainThread(false, () -> {
            if (childViews.size() != ZOOM_BAR_CHILD_COUNT) {
                Log.info(TAG, " childViews not full");
                // This waits on the condition opened at the end of intChildView. If intChildView
                // has not been run since the list stopped being full, this wait is not released by
                // anything in this class.
                childInitState.block();
                Log.info(TAG, " childViews full");
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // If the inner ring already passes its child check, the views are added now. Otherwise
            // adding waits one DELAY_ADD_VIEW tick (17 ms, about one frame at 60 Hz) on the main
            // looper.
            if (circleZoomBar.isAddChildCheck()) {
                delayAddViews(zoomBar, circleZoomBar, centerToWarnGray, mDetailText);
            } else {
                handler.postDelayed(
                        () -> delayAddViews(zoomBar, circleZoomBar, centerToWarnGray, mDetailText), DELAY_ADD_VIEW);
            }
        });
        circleZoomBar.setTag(CIRCLE_ZOOM_INNER_TAG);
        // The inner ring is attached to the zoom bar at once, while its pointer and detail text
        // are added later in delayAddViews. Code that runs in between must allow for those
        // children being absent.
        zoomBar.addView(circleZoomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        zoomBar.setDetailTextView(mDetailText);
    }

    /**
     * 计算双路视频模式滑动文案的translation
     *
     * @param context 上下文
     * @param bottomMargin textview到底部的距离
     * @param childTextStartTop 文案起始top
     * @return translation
     */
    public static float calBigTextTranslationInTwinsMode(Context context, int bottomMargin, int childTextStartTop) {
        if (context == null) {
            Log.warn(TAG, "context is null");
            return 0.0f;
        }
        Size screenSize = AppUtil.getDeviceScreenSize(context);
        int outScreenHeight = screenSize.getHeight();
        // The display height is the screen width scaled by 1088/1080. In split screen it uses half
        // of the width minus 8 dp. Example: a 2160 px width gives 2176 px, and in split screen
        // about (2160 - 8dp) / 2 * 1.0074. Integer division truncates at each step.
        int displayHeight = (AltProductUtil.isSplitScreenFlag()) ? (screenSize.getWidth() - AppUtil
                .dpToPixel(8)) / 2 * 1088 / 1080 : screenSize.getWidth() * 1088 / 1080;
        boolean isInfoldInLandscape = ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera();

        // 计算布局偏移量
        float cornerBigTextTranslationY;
        if (isInfoldInLandscape) {
            // The vertical offset of the text is the screen height left below the display, minus
            // the bottom margin and the ring-minus-text-margin height (160 - 90 dp), plus a
            // per-layout nudge. Only the second branch also adds childTextStartTop.
            cornerBigTextTranslationY = outScreenHeight - displayHeight - bottomMargin
                    - TWINS_VIDEO_ALTA_BIG_TEXT_TRANSLATION
                    - (AppUtil.dpToPixel(CIRCLE_ZOOM_HEIGHT) - AppUtil.dpToPixel(BIG_TEXT_MARGIN));
        } else {
            cornerBigTextTranslationY = outScreenHeight - displayHeight - bottomMargin
                    + childTextStartTop - TWINS_VIDEO_LM_BIG_TEXT_TRANSLATION
                    - (AppUtil.dpToPixel(CIRCLE_ZOOM_HEIGHT) - AppUtil.dpToPixel(BIG_TEXT_MARGIN));
        }
        return cornerBigTextTranslationY;
    }

    /**
     * 计算双路视频模式quick choice view的translation
     *
     * @return quick choice translation offset
     */
    public static float calQuickChoiceTranslationInTwinsMode() {
        boolean isInfoldInLandscape = ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera();
        float quickChoiceTranslation = 0.0f;
        if (isInfoldInLandscape) {
            quickChoiceTranslation = TWINS_MODE_ALTA_QUICK_ZOOM_TRANSLATION;
        }
        return quickChoiceTranslation;
    }

    /**
     * 计算双路模式下zoom bar 顶部位置
     *
     * @param zoomBar zoom bar
     * @return top y
     */
    public static int calTopInTwinsMode(ZoomBar zoomBar) {
        if (zoomBar == null) {
            Log.warn(TAG, "zoom bar is null");
            return 0;
        }
        int circleZoomBottom;
        ViewGroup.LayoutParams layoutParams = zoomBar.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // This is the top of the zoom bar minus its bottom margin. It is 0 when the layout
            // params carry no margins.
            circleZoomBottom = zoomBar.getTop() - marginLayoutParams.bottomMargin;
        } else {
            circleZoomBottom = 0;
        }
        return circleZoomBottom;
    }

    private static void delayAddViews(ZoomBar zoomBar, CircleZoomBarInner circleZoomBar, ImageView centerToWarnGray,
            TextView mDetailText) {
        // The pointer and the detail text are added to the ring before the zoom bar builds and
        // lays out its circle children. The init and layout calls that follow can therefore find
        // these views.
        circleZoomBar.addView(centerToWarnGray, new FrameLayout.LayoutParams(AppUtil.dpToPixel(RED_LINE_W),
                AppUtil.dpToPixel(RED_LINE_H)));
        circleZoomBar.addView(mDetailText, new FrameLayout.LayoutParams(RED_DETAIL_W, RED_DETAIL_H));
        Log cost = Log.begin(TAG, "delay addViews");
        zoomBar.initCircleChildView();
        zoomBar.layoutChildren();
        zoomBar.updateCircleZoomLayout();
        circleZoomBar.initHeight();
        cost.end();
    }

    private static void executeSimpleAdsorption(int index, ZoomBar zoomBar, List<Float> newOffsetList,
            CircleZoomDataManager dataManager, ZoomDataManager zoomDataManager) {
        int index1 = dataManager.getBigDotZoomValueIndexByBigDotOffsetIndex(index);
        if (index1 == -1) {
            return;
        }
        // Both the offset index and the mapped zoom-value index must be valid. If either is not,
        // the sweep angle and the big text are left unchanged.
        if (index >= 0 && index < newOffsetList.size()) {
            float zoomValue = zoomDataManager.getBigDotZoomValues().get(index1);
            float angle = newOffsetList.get(index);
            zoomBar.updateBigText(zoomValue);
            Log.info(TAG, "handleSlipOpenState zoomValue " + zoomValue);
            zoomBar.setSweepAngle(angle);
        }
    }

    /**
     * float类型值是否相等
     *
     * @param a 浮点值a
     * @param b 浮点值b
     * @return true:相等
     */
    public static boolean floatEqual(float a, float b) {
        // Equality is judged with an absolute tolerance of 1e-6, so the test is only meaningful
        // for values near zoom scale, not for large magnitudes.
        return Math.abs(a - b) < FLOAT_EPSILON;
    }

    /**
     * 长线初始化
     *
     * @param context 上下文
     * @return 长线集合
     */
    public static List<LongLine> generateLongLine(Context context) {
        // The prebuilt list is reused only while its first line has no parent, meaning it is not
        // attached to another ring. Otherwise a new set of ZOOM_BAR_CHILD_COUNT lines is built, so
        // one view is never added to two parents.
        if (childViews != null && childViews.size() > 0 && childViews.get(0).getParent() == null) {
            return childViews;
        }
        CopyOnWriteArrayList<LongLine> list = new CopyOnWriteArrayList<>();
        for (int i = 0; i < ZOOM_BAR_CHILD_COUNT; i++) {
            LongLine child = getLongLine(context);
            list.add(child);
        }
        return list;
    }

    /**
     * 最大倍率除最小倍率为角度，小于该角度，按照线性增加，大于该角度呈反比下降
     *
     * @param dataManager 数据管理类
     * @return 角度
     */
    public static float getLineAngel(ZoomDataManager dataManager) {
        if (dataManager == null) {
            // With no data manager the angle falls back to 150 degrees, the unscaled full span.
            return 3 * 50.0F;
        }
        int b = 150;
        // 2是底数
        double baseMinLogValue = Math.log(NIN_ZOOM) / Math.log(2);
        // 2是底数
        double sumLogValue = Math.log(MAX_ZOOM) / Math.log(2) - baseMinLogValue;
        // 2是底数,角度和值呈对数关系
        float maxProgress = (float) ((Math.log(dataManager.getMaxValue()) / Math.log(2) - baseMinLogValue) / sumLogValue);
        float minProgress = (float) ((Math.log(dataManager.getMinValue()) / Math.log(2) - baseMinLogValue) / sumLogValue);
        float sweepAngle = maxProgress * b - minProgress * b;
        // The log2 spread between max and min zoom is mapped onto a 150 degree scale, where
        // log2(0.5) to log2(100) spans the full 150. That span is then scaled by 1.6098 - 0.0798 *
        // (log2(max) - log2(0.5)). Example: min 1 and max 10 give about 75.1 * 1.6098 - 0.0798 *
        // 4.32, which is about 75.1 * 1.265 = 95 degrees.
        sweepAngle *= OFFSET_MODE_ZOOM + (MathUtil.log(dataManager.getMaxValue(), 2) - MathUtil.log(NIN_ZOOM, 2)) * -CALCULATION_COEFFICIENT;
        return sweepAngle;
    }

    public static LongLine getLongLine(Context context) {
        LongLine child = new LongLine(context);
        child.setNormalLine();
        return child;
    }

    @NonNull
    public static FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 获取保留小数位数
     *
     * @param startZoomValue 需要保留的数字
     * @return 返回结果
     */
    public static float getRetainZoomValue(float startZoomValue) {
        // BigDecimal(float) carries the exact binary value, so for example 1.0005f may round to
        // 1.0 or 1.001 depending on its binary expansion.
        return new BigDecimal(startZoomValue).setScale(DECIMAL_PLACES_NUMBER, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 得到圆环划动带动的刻度圆环位移量
     *
     * @param maxSpeed 最大速度
     * @param scroll 当前滑动量
     * @param offsetX 当前文案X轴位移量
     * @return 得到圆环移动量
     */
    public static float getZoomRingTranslation(float maxSpeed, float scroll, float offsetX) {
        // The fling speed is mapped through the rate curve, and the ring moves by scroll * rate *
        // 0.02. Example: with rate 1, a scroll of 100 px moves the ring 2 px.
        RateCurve rateCurve = new RateCurve(CURVE_RATE, 1.848F);
        float rate = rateCurve.getRate(Math.abs(maxSpeed));
        float zoomRingTranslation = scroll * rate * CIRCLE_TRANSFORM_RATE;
        Log.info(TAG, "circle translation distance = " + zoomRingTranslation + " ,dx = " + maxSpeed + " ,deltaX = "
                + scroll + " ,rate = " + rate + " ,positionX = " + offsetX);
        return zoomRingTranslation;
    }

    /**
     * 处理圆形zoombar点击事件
     *
     * @param motionEvent motionEvent
     * @param innerLayout 长线布局
     * @param dataManager 圆环zoombar数据管理类
     * @return 返回结果
     */
    public static float handleClickCircleZoomBar(MotionEvent motionEvent, CircleZoomBarInner innerLayout,
            CircleZoomDataManager dataManager) {
        Log.info(TAG, "handle click zoomBar");
        // Raw screen coordinates are converted to layout coordinates so they can be compared with
        // the on-screen rects of the lines.
        Point adjustPoint = LandscapeUtil.getLayoutPoint((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
        int minLeft = Integer.MAX_VALUE;
        int maxRight = Integer.MIN_VALUE;
        int minTop = Integer.MAX_VALUE;
        int maxBottom = Integer.MIN_VALUE;
        int lineIndex = -1;
        int touchableIndex = 0;
        int minSpace = Integer.MAX_VALUE;
        float clickSweepAngle = INVALID_ANGLE;
        float clickShowAngle = INVALID_ANGLE;

        for (int i = 0; i < innerLayout.getChildCount(); i++) {
            View view = innerLayout.getChildAt(i);
            if (!(view instanceof LongLine) || !((LongLine) view).getTouchable()) {
                continue;
            }
            Rect rect = DevkitUiUtil.getLocationOnScreen(view);
            minLeft = Math.min(minLeft, rect.left);
            maxRight = Math.max(maxRight, rect.left + view.getMeasuredWidth());
            minTop = Math.min(minTop, rect.top);
            maxBottom = Math.max(maxBottom, rect.top + view.getMeasuredHeight());
            // 计算每个长线的中心，根据距离中心点之间的距离来判断长线的索引
            int lineSpace = Math.abs(adjustPoint.x - (rect.left + view.getMeasuredWidth() / 2))
                    + Math.abs(adjustPoint.y - (rect.top + view.getMeasuredHeight() / 2));
            if (lineSpace < minSpace) {
                minSpace = lineSpace;
                lineIndex = touchableIndex;
                clickSweepAngle = ((LongLine) view).getSweepAngle();
                clickShowAngle = ((LongLine) view).getShowAngle();
            }
            touchableIndex++;
        }
        // A click counts only when the nearest line lies within the dot count, its show angle is
        // at least 180, and the touch falls inside the collected bounds. Otherwise INVALID_ANGLE
        // (-1) is returned. With no touchable lines, the min/max sentinels make the bounds test
        // fail.
        boolean isClickBlackChildView = lineIndex < dataManager.getTotalDotCount() && clickShowAngle >= 180;
        boolean isTouchInZoomBar = adjustPoint.x >= minLeft && adjustPoint.x <= maxRight && adjustPoint.y >= minTop && adjustPoint.y <= maxBottom;
        if (isClickBlackChildView && isTouchInZoomBar) {
            return clickSweepAngle;
        }
        return INVALID_ANGLE;
    }

    public static void hideMasterAiIndicatorBar(Context context) {
        if (context == null) {
            return;
        }
        ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).hideModeIndicatorBar();
    }

    /**
     * init ChildView
     *
     * @param context 上下文
     */
    public static void intChildView(Context context) {
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(() -> {
            // The list is cleared and the condition closed before refilling, so addCircleZoom sees
            // the list as not full and waits until open() runs after all 110 lines are added.
            childViews.clear();
            childInitState.close();
            for (int i = 0; i < ZOOM_BAR_CHILD_COUNT; i++) {
                // 圆环长线
                LongLine child = getLongLine(context);
                childViews.add(child);
            }
            childInitState.open();
            Log.info(TAG, "intChildView");
        });
    }

    /**
     * 是否可以处理点击圆环zoombar事件
     *
     * @param innerLayout 布局
     * @return 返回结果
     */
    public static boolean isClickCircleZoomBar(CircleZoomBarInner innerLayout, boolean isOpenState, boolean isPlaying,
            ZoomUtils.State state) {
        return innerLayout.getVisibility() == View.VISIBLE && !isOpenState && !isPlaying && state == ZoomUtils.State.OPEN;
    }

    /**
     * 是否要忽略等效焦段
     *
     * @param context 上下文
     * @return 返回结果
     */
    public static boolean isIgnoreEquivalentFocus(Context context) {
        // A missing context or environment counts as "ignore", so no detail text is shown.
        if (context == null || ActivityUtil.getCameraEnvironment(context) == null
                || ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class) == null) {
            return true;
        }
        if (!ProductTypeUtil.isLemProduct()) {
            return true;
        }
        ModeEnvironment modeEnvironment = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
        String modeName = modeEnvironment.getModeName();
        return NOT_SUPPORT_EQUIVALENT_FOCUS.contains(modeName);
    }

    /**
     * 缩放值不在支持范围内
     *
     * @param maxValue zoom value
     * @param minValue zoom value
     * @param nextValue zoom value
     * @return result
     */
    public static boolean isOutSideEnableZoomInterval(float maxValue, float minValue, float nextValue) {
        // True when the next step would leave the range: a negative step once maxValue is at or
        // below zero, or a positive step once maxValue has reached minValue. Despite the names,
        // the arguments act as remaining distances here, not as zoom bounds.
        return Float.compare(maxValue, 0) <= 0 && Float.compare(nextValue, 0) < 0
                || Float.compare(maxValue, minValue) >= 0 && Float.compare(nextValue, 0) > 0;
    }

    /**
     * 是否命中兜底规则
     *
     * @param adsorbIndex 选定下标
     * @param currentZoomValue 当前缩放倍率
     * @param circleZoomDataManager 圆环zoombar数据管理类
     * @param zoomDataManager 数据管理类
     */
    private static boolean isSimpleAdsorption(int adsorbIndex, float currentZoomValue,
            CircleZoomDataManager circleZoomDataManager, ZoomDataManager zoomDataManager) {
        int zoomValueIndex = circleZoomDataManager.getBigDotZoomValueIndexByBigDotOffsetIndex(adsorbIndex);
        if (zoomValueIndex == -1) {
            return false;
        }
        float checkZoomValue = zoomDataManager.getBigDotZoomValues().get(zoomValueIndex);
        // The current zoom is rounded to 3 decimals, half up, before the exact compare, so it
        // matches stored values such as 2.5 despite float drift.
        return Float.compare(getRetainZoomValue(currentZoomValue), checkZoomValue) == 0;
    }

    /**
     * 是否为双路视频模式
     *
     * @param layoutUpdater layout updater
     * @return result
     */
    public static boolean isTwinsMode(ZoomBarLayoutUpdater layoutUpdater) {
        if (layoutUpdater == null) {
            Log.warn(TAG, "zoom bar layout updater is null");
            return false;
        }
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(layoutUpdater
                .getCurrentModeName())
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(layoutUpdater.getCurrentModeName());
    }

    /**
     * This is true only while the prebuilt list holds exactly ZOOM_BAR_CHILD_COUNT lines, the same
     * condition addCircleZoom waits for.
     */
    public static boolean isViewAdded() {
        return childViews.size() == ZOOM_BAR_CHILD_COUNT;
    }

    /**
     * 放大文案居中
     *
     * @param zoomBar 圆环zoombar
     * @param isActionDown 是否按下
     * @param scale 缩放比例
     * @param angle 角度
     * @param bigText 大文本框
     */
    public static void layoutBigText(ZoomBar zoomBar, boolean isActionDown, float scale, int angle,
            TextView bigText) {
        if (zoomBar == null || bigText == null) {
            Log.error(TAG, "layout big text error");
            return;
        }
        // The baseline for the text is 70 dp above the bottom of the bar. While pressed it moves
        // down by scale pixels.
        int tempCircleZoomHeight = AppUtil.dpToPixel(CIRCLE_ZOOM_HEIGHT) - AppUtil.dpToPixel(BIG_TEXT_MARGIN);
        if (isActionDown) {
            tempCircleZoomHeight = (int) (tempCircleZoomHeight + scale);
        }
        int selfWidth = zoomBar.getMeasuredWidth();
        int bigWidth = bigText.getMeasuredWidth();
        int bigHeight = bigText.getMeasuredHeight();
        int left = selfWidth / 2 - bigWidth / 2;
        int right = selfWidth / 2 + bigWidth / 2;
        if (angle == 0) {
            bigText.layout(left, tempCircleZoomHeight - bigHeight, right, tempCircleZoomHeight);
        } else {
            // A non-zero angle is used as a y position. The text is centred vertically on angle -
            // bigWidth/2, then lifted by BIG_TEXT_BOTTOM_MARGIN.
            bigText.layout(left, angle - bigWidth / 2 - bigHeight / 2 - BIG_TEXT_BOTTOM_MARGIN, right, angle
                    - bigWidth / 2 + bigHeight / 2 - BIG_TEXT_BOTTOM_MARGIN);
        }
    }

    /**
     * 小状态布局
     *
     * @param zoomBar 当前缩放控件
     */
    public static void layoutInitState(ZoomBar zoomBar) {
        if (zoomBar == null) {
            return;
        }
        // In the collapsed state only the quick-choice row stays, bottom-aligned at this height.
        // The big text keeps its position, and every other child is collapsed to an empty rect and
        // hidden.
        int height = AppUtil.getDimensionPixelSize(R.dimen.circle_zoom_height)
                - AppUtil.dpToPixel(QUICK_CHOICE_BUTTON_MARGIN_EDN);
        if (ZoomUtils.isLayoutLandScape(zoomBar.getUiType())) {
            height = AppUtil.dpToPixel(QUICK_CHOICE_BUTTON_MARGIN_EDN_TAH)
                    + AppUtil.dpToPixel(QUICK_CHOICE_BUTTON_DIAMETER);
        }
        int width = zoomBar.getMeasuredWidth();
        for (int i = 0; i < zoomBar.getChildCount(); i++) {
            View view = zoomBar.getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            if (QUICK_CHOICE_VIEW_TAG.equals(view.getTag())) {
                view.layout(width / 2 - childWidth / 2, height - childHeight, width / 2 + childWidth / 2, height);
                continue;
            }
            if (ZOOM_BIG_TEXT_TAG.equals(view.getTag())) {
                Log.pass();
                continue;
            }
            view.layout(0, 0, 0, 0);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 展开布局
     *
     * @param zoomBar 当前缩放控件
     * @param isTwinsMode 是否为双路模式
     */
    public static void layoutOpenState(ZoomBar zoomBar, boolean isTwinsMode) {
        if (zoomBar == null) {
            return;
        }
        float quickChoiceTranslationInTwinsMode = calQuickChoiceTranslationInTwinsMode();
        int height = AppUtil.getDimensionPixelSize(R.dimen.circle_zoom_height)
                - AppUtil.dpToPixel(QUICK_CHOICE_BUTTON_OPEN_MARGIN_EDN);
        if (ZoomUtils.isDesiredUiTypeAndProMode(zoomBar.getUiType() == UiType.BAL_FOLD) && ProductTypeUtil.isLemProduct()) {
            height += AppUtil.dpToPixel(17);
        }
        if (isTwinsMode) {
            // In twins mode the quick-choice row is lifted by the twins translation, which is
            // non-zero only on the infold landscape product, and by 10 dp more in split screen.
            height = (int) (height - quickChoiceTranslationInTwinsMode);
            if (AltProductUtil.isSplitScreenFlag()) {
                height -= AppUtil.dpToPixel(10);
            }
        }
        int layoutHeight = zoomBar.getMeasuredHeight();
        int width = zoomBar.getMeasuredWidth();
        // A landscape layout replaces the portrait heights entirely, which also drops the
        // twins-mode and fold adjustments above.
        if (ZoomUtils.isLayoutLandScape(zoomBar.getUiType())) {
            height = AppUtil.dpToPixel(QUICK_CHOICE_BUTTON_OPEN_MARGIN_EDN_TAH);
            layoutHeight = AppUtil.dpToPixel(QUICK_CHOICE_BUTTON_MARGIN_EDN_TAH + QUICK_CHOICE_BUTTON_MARGIN_TAH_MOVEMENT);
        }
        for (int i = 0; i < zoomBar.getChildCount(); i++) {
            View view = zoomBar.getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            if (QUICK_CHOICE_VIEW_TAG.equals(view.getTag())) {
                view.layout(width / 2 - childWidth / 2, height - childHeight, width / 2 + childWidth / 2, height);
            } else if (CIRCLE_ZOOM_INNER_TAG.equals(view.getTag())) {
                view.layout(width / 2 - childWidth / 2, layoutHeight - childHeight, width / 2 + childWidth / 2,
                        layoutHeight);
                view.setVisibility(View.VISIBLE);
            } else {
                Log.pass();
            }
        }
    }

    /**
     * 滑动布局
     *
     * @param zoomBar 当前缩放控件
     */
    public static void layoutSlideState(ZoomBar zoomBar) {
        if (zoomBar == null) {
            Log.warn(TAG, "zoom bar is null");
            return;
        }
        for (int i = 0; i < zoomBar.getChildCount(); i++) {
            View view = zoomBar.getChildAt(i);
            // While sliding, every child except the big text gets an empty rect. Visibility is
            // left unchanged, unlike in layoutInitState.
            if (!ZOOM_BIG_TEXT_TAG.equals(view.getTag())) {
                view.layout(0, 0, 0, 0);
                continue;
            }
            Log.pass();
        }
    }

    /**
     * 根据偏移量计算放大倍率
     *
     * @param offset 偏移量
     * @param zoomDataManager 数据zoom管理类
     * @param maxAngle 最大角度
     * @return 放大倍率
     */
    public static float offset2ZoomValue(float offset, ZoomDataManager zoomDataManager, float maxAngle) {
        if (zoomDataManager == null) {
            return DEFAULT_ZOOM;
        }
        double zoomValue;
        if (!AppUtil.isLayoutDirectionRtl()) {
            // In left-to-right layout, angle 0 is the minimum zoom and maxAngle is the maximum,
            // interpolated in log2 space. Example: with min 1, max 8 and offset at maxAngle/3,
            // log2 gives 1, which is 2x. In right-to-left layout the direction is reversed.
            zoomValue = (Math.log(zoomDataManager.getMaxValue()) / Math.log(2) - Math.log(zoomDataManager.getMinValue()) / Math.log
                    (2)) * offset / maxAngle + Math.log(zoomDataManager.getMinValue()) / Math.log(2);
        } else {
            zoomValue = Math.log(zoomDataManager.getMaxValue()) / Math.log(2) - (Math.log(zoomDataManager.getMaxValue()) / Math
                    .log(2) - Math.log(zoomDataManager.getMinValue()) / Math.log(2)) * offset / maxAngle;
        }
        float result = (float) Math.pow(2, zoomValue);
        // The result is clamped to [min, max], because offsets past either end, such as the
        // overshoot allowed by restrictAngle, would otherwise give an out-of-range zoom.
        if (Float.compare(result, zoomDataManager.getMaxValue()) > 0) {
            result = zoomDataManager.getMaxValue();
        }
        if (Float.compare(result, zoomDataManager.getMinValue()) < 0) {
            result = zoomDataManager.getMinValue();
        }
        return result;
    }

    /**
     * 复位圆环zoombar和快速选择按钮组的基本属性
     *
     * @param zoomBarRing 圆环zoombar
     * @param quickChoice 快速选择按钮组
     */
    public static void resetZoomBarInnerAndQuickChoice(CircleZoomBarInner zoomBarRing, QuickChoiceZoomBar quickChoice) {
        if (zoomBarRing == null || quickChoice == null) {
            return;
        }
        // The ring's scale and alpha, and the quick-choice translations and scale, are restored to
        // identity, undoing any animation state.
        zoomBarRing.setScaleX(1F);
        zoomBarRing.setScaleY(1F);
        zoomBarRing.setAlpha(1F);
        quickChoice.setQuickChoiceTranslation(0);
        quickChoice.setDotTranslation(0);
        quickChoice.setQuickChoiceScale(1F);
    }

    /**
     * 角度约束阀值
     *
     * @param baseAngle 角度
     * @param maxAngle 最大角度
     * @return 阀值
     */
    public static float restrictAngle(float baseAngle, float maxAngle) {
        if (Float.compare(baseAngle, 0.0f) < 0) {
            // Overshoot past either end is capped at ADSORB_MAX_ZOOM_VALUE degrees. Example: with
            // maxAngle 120, an angle of 135 becomes 130 and an angle of -4 stays -4.
            return Math.max(baseAngle, -ADSORB_MAX_ZOOM_VALUE);
        }
        if (Float.compare(baseAngle, maxAngle) > 0) {
            return Math.min(baseAngle, maxAngle + ADSORB_MAX_ZOOM_VALUE);
        }
        return baseAngle;
    }

    /**
     * 设置快速倍率选择按钮数量
     *
     * @param size size
     */
    public static void setQuickChoiceSize(int size) {
        // This value is static and shared by every ring, and showDetail reads it.
        quickChoiceSize = size;
    }

    /**
     * 控制快速倍率选择按钮文字是否显示
     *
     * @param position 按钮位置
     * @param circleZoomSize 按钮总数
     * @param context context
     * @return true：显示文字
     */
    public static boolean showDetail(int position, int circleZoomSize, Context context) {
        if (context == null) {
            return false;
        }
        if (isIgnoreEquivalentFocus(context)) {
            return false;
        } else {
            // In left-to-right layout the first quickChoiceSize lines show text. In right-to-left
            // layout the last quickChoiceSize lines do. Example: with 110 lines and size 3, that
            // is indices 0 to 2, or 107 to 109.
            return AppUtil.isLayoutDirectionRtl() ? circleZoomSize - position <= quickChoiceSize : position < quickChoiceSize;
        }
    }

    public static void showMasterAiIndicatorBar(Context context) {
        if (context == null) {
            return;
        }
        ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).showModeIndicatorBar();
    }

    /**
     * 兜底规则：按照倍率来吸附滑动事件，适应等效焦段缩放
     *
     * @param zoomBarRing 圆环zoombar
     * @param newOffsetList 偏移量集合
     * @param rotateAngle 旋转角度
     * @param circleZoomDataManager 圆环zoombar数据管理类
     * @param zoomDataManager 数据管理类
     */
    public static void slipAdsorption(ZoomBar zoomBarRing, List<Float> newOffsetList, float rotateAngle,
            CircleZoomDataManager circleZoomDataManager, ZoomDataManager zoomDataManager) {
        if (zoomBarRing == null || newOffsetList == null || circleZoomDataManager == null || zoomDataManager == null) {
            Log.error(TAG, "slipAdsorption param is empty");
            return;
        }
        int adsorbIndex = -1;
        float currentZoomValue = zoomBarRing.offset2ZoomValue(rotateAngle);
        if (!AppUtil.isLayoutDirectionRtl()) {
            // In left-to-right layout the search skips index 0 and scans upward. In right-to-left
            // layout it skips the last index and scans downward. The first big dot whose zoom
            // value equals the rounded current zoom wins.
            for (int i = 1; i < newOffsetList.size(); i++) {
                if (isSimpleAdsorption(i, currentZoomValue, circleZoomDataManager, zoomDataManager)) {
                    adsorbIndex = i;
                    break;
                }
            }
        } else {
            for (int i = newOffsetList.size() - 2; i >= 0; i--) {
                if (isSimpleAdsorption(i, currentZoomValue, circleZoomDataManager, zoomDataManager)) {
                    adsorbIndex = i;
                    break;
                }
            }
        }
        // 没有命中吸附规则时不做处理
        if (adsorbIndex == -1) {
            return;
        }
        executeSimpleAdsorption(adsorbIndex, zoomBarRing, newOffsetList, circleZoomDataManager, zoomDataManager);
    }

    /**
     * 更新圆环zoombar长线文字的可见性
     *
     * @param childViews 圆环zoombar的长线集合
     * @param context 上下文
     */
    public static void updateAllTextVisible(List<LongLine> childViews, Context context) {
        if (childViews == null) {
            return;
        }
        for (int i = 0; i < childViews.size(); i++) {
            boolean toWarnGrayShow = showDetail(i, childViews.size(), context);
            childViews.get(i).setTextVisible(toWarnGrayShow);
        }
    }

    /**
     * 根据倍率计算角度
     *
     * @param zoomValue 缩放倍率
     * @param zoomDataManager 数据管理类
     * @param maxAngle 总角度
     * @return 角度
     */
    public static float zoomToAngle(float zoomValue, ZoomDataManager zoomDataManager, float maxAngle) {
        if (zoomDataManager == null) {
            return 0;
        }
        // 2 是底数
        double showZoom = Math.log(zoomValue) / Math.log(2);
        // This is the inverse of offset2ZoomValue and uses the same direction rule for
        // right-to-left layout. Example: with min 1, max 8, zoom 2 and maxAngle 90, the result is
        // 30 degrees. The value is not clamped, and if min equals max the divisor is zero.
        return !AppUtil.isLayoutDirectionRtl()
                ? (float) ((showZoom - Math.log(zoomDataManager.getMinValue()) / Math.log(2)) * maxAngle / (Math.log(zoomDataManager
                .getMaxValue()) / Math.log(2) - Math.log(zoomDataManager.getMinValue()) / Math.log(2)))
                : (float) ((Math.log(zoomDataManager.getMaxValue()) / Math.log(2) - showZoom) * maxAngle / (Math.log(zoomDataManager
                .getMaxValue()) / Math.log(2) - Math.log(zoomDataManager.getMinValue()) / Math.log(2)));
    }
}
