/*
 * Wraps MotionEvent checks used in touch handling. It covers action tests, hit tests against
 * rectangles, views, the side capture button and a metaball layout, and two hidden MotionEvent
 * methods reached through reflection. The static block builds the reflective handles once. The
 * rectangle and side button tests take the event's raw screen position, shift it to the pointer
 * that triggered the action, and map it to layout coordinates with LandscapeUtil before comparing.
 */
package com.huawei.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.ReflectMethod;
import com.huawei.emuicust.MetaBallLayout;
import com.huawei.emuicust.SideCaptureButton;
import com.huawei.emuicust.SideCaptureButtonUtil;

/**
 * MotionEvent工具类
 * 对原生的MotionEvent接口进行封装，原生中有一些接口不是发布的公开接口
 */
public class MotionEventUtil
{
    private static final int LOCATION_ASPECT = 2;
    /**
     * Reflective handles to hidden MotionEvent methods; the methods below check them for null
     * before use.
     */
    private static ReflectMethod getPointerIdBits;
    private static ReflectMethod split;

    static {
        ReflectClass motionEventClass = new ReflectClass("android.view.MotionEvent");
        getPointerIdBits = new ReflectMethod(motionEventClass, "getPointerIdBits");
        split = new ReflectMethod(motionEventClass, "split", int.class);
    }

    private MotionEventUtil()
    {
    }

    /**
     * Returns 0 when the handle or the reflective result is null, so 0 means either no pointer
     * bits or a failed call.
     */
    public static int getPointerIdBits(MotionEvent event)
    {
        if (getPointerIdBits == null) {
            return 0;
        }
        Object id = getPointerIdBits.invoke(event);
        return id == null ? 0 : (int) id;
    }

    /**
     * 触摸事件是否为DOWN事件<br>
     * 事件为NULL，返回false
     *
     * @param event 检测的事件
     * @return 如果是DOWN事件，返回true
     */
    public static boolean isDownEvent(MotionEvent event)
    {
        if (event == null)
        {
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /**
     * 触摸事件是否为结束事件<br>
     * 事件为NULL，返回false
     *
     * @param event 检测的事件
     * @return 如果是结束事件，返回true
     */
    public static boolean isEndEvent(MotionEvent event)
    {
        if (event == null)
        {
            return false;
        }
        // Only ACTION_UP and ACTION_CANCEL count; an ACTION_POINTER_UP from a secondary finger
        // does not.
        return (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP);
    }

    /**
     * Dectect is the event in the move button<br>
     *
     * @param event touch event
     * @param view view
     */
    public static boolean isEventInMoveButton(MotionEvent event, View view)
    {
        if (event == null)
        {
            return false;
        }
        // Passes view-relative getX and getY to hitTest; any view that is not a MetaBallLayout
        // gives false.
        if (view instanceof MetaBallLayout)
        {
            return ((MetaBallLayout) view).hitTest((int) event.getX(), (int) event.getY());
        }
        else
        {
            return false;
        }
    }

    /**
     * 判断按键是否落在某个区域<br>
     * 如果传入的触摸事件和矩形区域为空或触摸坐标不在指定区域内，则返回false
     *
     * @param event  触摸事件
     * @param region 指定的矩形区域
     * @return 若触摸点在指定区域则返回true，否则返回false
     */
    public static boolean isEventInRect(MotionEvent event, Rect region)
    {
        boolean inRect = false;

        if (event == null || region == null)
        {
            return false;
        }

        // getRawX and getRawY describe pointer 0, so the view-space offset between the action
        // pointer and pointer 0 is added to them. Example: getX 100, getX(actionIndex) 160 and
        // getRawX 300 give a raw x of 360.
        int actionIndex = event.getActionIndex();

        int rawEventX = (int) event.getX();
        int rawEventY = (int) event.getY();
        int actionRawEventX = (int) event.getX(actionIndex);
        int actionRawEventY = (int) event.getY(actionIndex);

        Point point = LandscapeUtil.getLayoutPoint(
                (int) (event.getRawX() + (actionRawEventX - rawEventX)), (int) (event.getRawY() + (actionRawEventY - rawEventY)));
        // The comparisons are strict, so a point lying exactly on an edge counts as outside.
        if (point.x > region.left && point.x < region.right)
        {
            if (point.y > region.top && point.y < region.bottom)
            {
                inRect = true;
            }
        }

        return inRect;
    }

    /**
     * Checks whether event action is in side button<br>
     *
     * @param event        the MotionEvent action
     * @param rootView     the current root view
     */
    public static boolean isEventInSideButton(MotionEvent event, View rootView)
    {
        if (event == null || rootView == null)
        {
            return false;
        }
        Context context = AppUtil.getContext();
        if (context == null)
        {
            return false;
        }
        SideCaptureButton sideCaptureButton = (SideCaptureButton) rootView.findViewById(R.id.side_capture_button);
        if (sideCaptureButton == null)
        {
            return false;
        }

        Rect sideButtonRect = SideCaptureButtonUtil.getTouchLocation(false, sideCaptureButton, context);
        int actionIndex = event.getActionIndex();

        int rawEventX = (int) event.getX();
        int rawEventY = (int) event.getY();
        int actionRawEventX = (int) event.getX(actionIndex);
        int actionRawEventY = (int) event.getY(actionIndex);

        // Unlike isEventInRect, the pointer offset is added after mapping to layout coordinates,
        // and the sum is then scaled by the density ratio to match the touch rectangle's scale.
        Point point = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());

        int newX = (int) ((point.x + (actionRawEventX - rawEventX)) * SideCaptureButtonUtil.getDensityRatio(context));
        int newY = (int) ((point.y + (actionRawEventY - rawEventY)) * SideCaptureButtonUtil.getDensityRatio(context));

        Log.debug("isEventInSideButton", "rawX,rawY = " + newX + newY + ", " + sideButtonRect);

        // Bounds are inclusive here, unlike the strict test in isEventInRect.
        return (newX >= sideButtonRect.left && newX <= sideButtonRect.right && newY >= sideButtonRect
                .top && newY <= sideButtonRect.bottom);
    }

    /**
     * Detects key act in a view<p>
     * if the event or view is null, returns false;
     *
     * @param event
     * @param view
     */
    public static boolean isEventInView(MotionEvent event, View view)
    {
        if (event == null || view == null)
        {
            return false;
        }
        // Uses the view's on-screen rectangle so it can be compared with the raw screen
        // coordinates that isEventInRect uses.
        Rect region = DevkitUiUtil.getLocationOnScreen(view);
        return isEventInRect(event, region);
    }

    /**
     * Returns null when the reflective handle is missing; otherwise returns whatever the
     * reflective call yields for the given pointer id bits, cast to MotionEvent.
     */
    public static MotionEvent split(MotionEvent event, int idBits) {
        if (split == null) {
            return null;
        }
        return (MotionEvent) split.invoke(event, idBits);
    }
}
