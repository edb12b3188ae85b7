/*
 * Shows a dragged mode item as a floating window that follows the finger. createView measures the
 * view if needed, builds WindowManager layout params sized by UI type and view shape, and places
 * the view at the parent's on-screen rect before adding it. updateFloatViewPosition then moves it
 * by the finger's offset from the drag start, and updateTouchView swaps in a different view
 * mid-drag, resetting the start point. The fields hold one drag's state, so createView must run
 * before the update methods have a window manager to work with, and removeView takes the window
 * down.
 */
package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import app.shortcut.AltProductUtil;

/**
 * drag float view utils.
 */
@SuppressFBWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class DragFloatViewHelper {
    public static final int BIG_VIEW = 1;
    public static final int SMALL_VIEW = 2;
    private static final String TAG = "DragFloatViewHelper";

    /**
     * Latest raw touch point; updateTouchView reuses it as the new drag start when the floating
     * view is swapped.
     */
    private float lastTouchRawX;   //ondrag event 最后一次
    private float lastTouchRawY;
    /**
     * Raw touch point at which the current floating view was added; each move is measured from
     * here.
     */
    private float startRawX;       //ondrag start event
    private float startRawY;
    /**
     * Window position the view had when added; a move sets the position to this plus the finger's
     * offset from the start point.
     */
    private float initPosX;        //初始位置
    private float initPosY;
    /**
     * Touch position as a fraction of the drag area's width and height, set by getRelativeLocation
     * and used by initFloatViewParams to place the view under the finger.
     */
    private float relativeWidthRatio;   //点击位置在view上的相对位置
    private float relativeHeightRatio;
    private View currTouchedView;       //当前dragview
    private WindowManager.LayoutParams params;
    /**
     * BIG_VIEW or SMALL_VIEW; it picks the window size in initFloatViewWidthAndHeight and
     * onOrientationChanged.
     */
    private int viewShape = 0;
    /**
     * Stays null until createView runs, so the update methods do nothing before then.
     */
    private WindowManager manager = null;

    private static void measureLayout(View view){
        // view尚未完成绘制时先measure 因为onCreat的时候 有可能 父ViewGroup并未完成绘制
        if(view == null) {
            return;
        }
        // A view with no size yet is measured against the main view's size and laid out at the
        // origin, so getWidth and getHeight give real numbers for sizing and placing the window.
        if (view.getWidth() <= 0 || view.getHeight() <= 0){
            Context mContext = view.getContext();
            int width = BaseUiModel.from(mContext).getUiInfo().get().mainViewWidth;
            int height = BaseUiModel.from(mContext).getUiInfo().get().mainViewHeight;
            int childViewLayoutWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
            int childViewLayoutHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED);
            view.measure(childViewLayoutWidth, childViewLayoutHeight);
            // layout it
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }
     /**
     * createView
     * @param parentView       的父布局  result view 的parent
     * @param touchedView      the float view result view
     * @param lastTouchRawX    event rawx
     * @param lastTouchRawY    event rawy
     * @param viewSize         viewsize
     */
    public void createView(@NonNull View parentView, @NonNull View touchedView, float lastTouchRawX, float lastTouchRawY,
                           int viewSize) {
        this.lastTouchRawX = lastTouchRawX;
        this.lastTouchRawY = lastTouchRawY;
        startRawX = lastTouchRawX;
        startRawY = lastTouchRawY;
        viewShape = viewSize;
        currTouchedView = touchedView;
        // The view must be measured before the params are built, because several size branches
        // read its width and height.
        measureLayout(currTouchedView);
        manager = currTouchedView.getContext().getSystemService(WindowManager.class);
        params = initFloatViewParams(currTouchedView, viewShape);

        int userBottomPadding = 0;
        // Only in the rotated layout, when not folded, for a big view and left-to-right direction,
        // the window is lifted by the gap between two dimension values.
        if(LandscapeUtil.isMainViewRotate90Acw() && !AltProductUtil.isAltaFolded() && viewShape == BIG_VIEW
                && !AppUtil.isLayoutDirectionRtl()) {
            int qualityTabbarHeight = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
            int qualityRecyclerBarHeight = AppUtil.getDimensionPixelSize(R.dimen.child_selected_drag_show_portrait_height);
            userBottomPadding = qualityTabbarHeight - qualityRecyclerBarHeight;
        }

        // This also updates the touch ratios, then the parent's on-screen rect replaces the
        // position that initFloatViewParams set.
        Rect views = getRelativeLocation(parentView, lastTouchRawX, lastTouchRawY);
        params.x = views.left;
        params.y = views.top - userBottomPadding;
        initPosX = params.x;
        initPosY = params.y;
        // This runs before addView, so the size it writes into params takes effect when the window
        // is added.
        onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(parentView.getContext())).getOrientationChanged());
        Log.info(TAG, " addFloatView ");
        if (manager != null) {
            manager.addView(currTouchedView, params);
        }
    }

    /**
     * init float view layout params
     *
     * @param view the float view
     * @param viewSize the viewsize flag used for params
     * @return the layout params of the float view
     */
    private WindowManager.LayoutParams initFloatViewParams(View view, int viewSize) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The token comes from the dragged view's own window, so the floating window is a child of
        // that window.
        params.token = view.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // Outside touches are reported and the window is not touch-modal, so touches beyond it
        // still reach the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;

        Context context = view.getContext();
        int orientation = RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)).getOrientationChanged();
        UiType uiType = ActivityUtil.getUiService(context).getUiType();

        initFloatViewWidthAndHeight(params, uiType, view, viewSize, orientation);

        // Places the window so the finger keeps the same relative spot on it: for example, ratio
        // 0.5 on a 200 px wide view with the touch at x 600 gives x 500. The ratios are whatever
        // getRelativeLocation last computed.
        int dx = (int) (lastTouchRawX - relativeWidthRatio * view.getWidth());
        int dy = (int) (lastTouchRawY - relativeHeightRatio * view.getHeight());
        params.x = dx;
        params.y = dy;

        return params;
    }

    /**
     * init float view width and height without rotation
     *
     * @param params the param for params
     * @param uiType the uiType flag used for initFloatViewWidthAndHeight
     * @param view the param for view
     * @param viewSize the viewSize flag used for initFloatViewWidthAndHeight
     * @param orientation the current orientation
     */
    private void initFloatViewWidthAndHeight(WindowManager.LayoutParams params, UiType uiType, View view, int viewSize,
            int orientation) {

        if (uiType == UiType.LAND_PAD) {
            // On a landscape pad, a big view, or a small view at 0 or 180 degrees, gets a fixed
            // square size; a small view at 90 or 270 degrees wraps its content.
            if (viewSize == BIG_VIEW || viewSize == SMALL_VIEW && orientation % 180 == 0) {
                params.width = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
                params.height = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
            } else {
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        } else if (uiType == UiType.ALT_FOLD) {
            if (viewSize == BIG_VIEW) {
                params.width = AppUtil.getDimensionPixelSize(R.dimen.full_fold_mode_child_selected_show_height);
                params.height = AppUtil.getDimensionPixelSize(R.dimen.full_fold_mode_child_selected_show_height);
            } else {
                params.width = view.getWidth();
                params.height = view.getWidth();
            }
        } else if (uiType == UiType.TAH_FULL) {
            if (viewSize == BIG_VIEW) {
                params.width = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
                params.height = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
            } else {
                params.width = view.getWidth();
                params.height = view.getHeight();
            }
        } else {
            // Any other UI type wraps a small view, and gives a big view a fixed width with a
            // separate height.
            if (viewSize == SMALL_VIEW) {
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                params.width = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
                params.height = AppUtil.getDimensionPixelSize(R.dimen.child_selected_drag_show_portrait_height);
            }

        }
    }

    // 基准位置
    protected Rect getRelativeLocation(@NonNull View parentView, float lastTouchRawX, float lastTouchRawY) {
        // 因为手指ondrag过程中需要实时更新手指位置   默认计算以手指位置为起点
        // 手指在一个view中的点击位置
        int dragOrigin = 0; // 手指开始拖动的view起始位置
        Rect dragViewRect = new Rect(); //直接new 判空没有意义
        // In the rotated layout the drag area is the parent's visible rect, and the height ratio
        // is measured against a fixed dimension instead of the rect's height.
        if(LandscapeUtil.isMainViewRotate90Acw()) {
            // 手机未折叠pad模式 拖动区域是列表view
            parentView.getGlobalVisibleRect(dragViewRect);
            dragOrigin = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
        } else {
            dragViewRect = AltProductUtil.isTabAreaVisible()
                ? DevkitUiUtil.getRectInRightSplitScreen(parentView) : DevkitUiUtil.getLocationOnScreen(parentView);
            dragOrigin = dragViewRect.height();
        }
        // With a zero width or height the ratios keep their previous values, so the division never
        // happens, and the rect is still returned for placing the view.
        if (dragViewRect.width() == 0 || dragOrigin == 0) {
            Log.warn(TAG, "Division by zero attempted!");
            return dragViewRect;
        }
        // For example, a rect starting at x 100 that is 300 px wide, touched at x 250, gives (250
        // - 100) / 300 = 0.5.
        relativeWidthRatio = (lastTouchRawX - dragViewRect.left) / dragViewRect.width(); //计算按住位置所在的宽度位置比例
        relativeHeightRatio = (lastTouchRawY - dragViewRect.top) / dragOrigin; //计算按住位置所在的高度位置比例
        return dragViewRect;
    }

    /**
     * getFloatView
     *
     * @return 当前拖动的view，主要用于拖动到目标view触发点击事件
     */
    public View getFloatView() {
        return currTouchedView;
    }


    public int getViewShape() {
        return viewShape;
    }

    /**
     * attach to window
     *
     * @return true /false
     */
    boolean isAttachToWindow() {
        if (currTouchedView != null) {
            return currTouchedView.isAttachedToWindow();
        }
        return false;
    }


    /**
     * onOrientation changed
     *
     * @param orientationChanged  orientation Changed
     */
    public void onOrientationChanged(int orientationChanged) {
        // Only the params are changed here; they reach the window on the next addView or
        // updateViewLayout.
        if (currTouchedView != null && params != null) {
            Context context = currTouchedView.getContext();
            UiType uiType = ActivityUtil.getUiService(context).getUiType();
            // Phone layouts keep the size set by initFloatViewWidthAndHeight.
            if (!ActivityUtil.isPadOrFull(uiType)) { //非pad非full不处理旋转
                return;
            }
            int size;
            // A big view is always a fixed square. A small view becomes a square on its longer
            // side in TAH_FULL or at 0 or 180 degrees, and wraps its content at 90 or 270.
            if (viewShape == BIG_VIEW) {
                params.width = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
                size = AppUtil.getDimensionPixelSize(R.dimen.child_selected_show_size);
            } else {
                if (uiType == UiType.TAH_FULL) {
                    size = Math.max(currTouchedView.getWidth(), currTouchedView.getHeight());
                } else if (orientationChanged % 180 == 0) {
                    size = Math.max(currTouchedView.getWidth(), currTouchedView.getHeight());
                } else {
                    size = WindowManager.LayoutParams.WRAP_CONTENT;
                }
                params.width = size;
            }
            params.height = size;
        }
    }

    /**
     * updateFloatViewPosition
     *
     * @param lastTouchRawX  当前触摸RawX位置
     * @param lastTouchRawY  当前触摸RawY位置
     */
    void updateFloatViewPosition(float lastTouchRawX, float lastTouchRawY) {
        this.lastTouchRawX = lastTouchRawX;
        this.lastTouchRawY = lastTouchRawY;
        // The touch point is recorded even with no window, so a later updateTouchView can still
        // start from it.
        if (manager == null) {
            return;
        }

        if (currTouchedView != null && currTouchedView.isAttachedToWindow()) {
            Rect boundary = new Rect();
            currTouchedView.getGlobalVisibleRect(boundary); //获取当前view的位置
            // For example, a start at x 500, the finger at 540 and an initial x of 100 move the
            // window to x 140.
            float deltaX = lastTouchRawX - startRawX;    //路程
            float deltaY = lastTouchRawY - startRawY;
            params.x = (int) (deltaX + initPosX);
            params.y = (int) (deltaY + initPosY);
            manager.updateViewLayout(currTouchedView, params);
        }
    }



    /**
     * updateTouchView
     * @param touchedView 当前view
     * @param viewSize view类型，让每个view都有自己w,h
     */
    public void updateTouchView(@NonNull View touchedView, int viewSize) {
        if(manager == null) {
            return;
        }
        // Nothing happens unless a floating view already exists, since there is no drag to
        // continue otherwise.
        if (currTouchedView != null) {
            removeView();
            measureLayout(touchedView);

            currTouchedView = touchedView;
            // viewShape is assigned after the params are built but before onOrientationChanged,
            // because that method reads it to choose the new size.
            params = initFloatViewParams(currTouchedView, viewSize);
            viewShape = viewSize;
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(touchedView.getContext())).getOrientationChanged());
            initPosX = params.x;
            initPosY = params.y;
            // The drag restarts at the current finger position, so the new view does not jump by
            // the distance already dragged.
            startRawX = lastTouchRawX;
            startRawY = lastTouchRawY;
            manager.addView(currTouchedView, params);
        }

    }

    /**
     * removeView
     */
    public void removeView() {
        if (currTouchedView != null && manager != null) {
            try {
                Log.info(TAG, " removeView ");
                // removeViewImmediate throws IllegalArgumentException if the view is not attached
                // to this window manager; that is logged and ignored so repeated calls are
                // harmless.
                manager.removeViewImmediate(currTouchedView);
            } catch (IllegalArgumentException e) {
                Log.error(TAG, CameraUtil.getExceptionMessage(e));
            }
        }
    }

    public void setViewShape(int viewShape) {
        this.viewShape = viewShape;
    }
}
