/*
 * Routes touches on the camera preview and main page to one of two detectors, a drag detector or a
 * slide detector, and turns what they report into mode-switcher steps on a
 * ModeSwitchGestureListener. Each event first passes through validity checks and a
 * GestureDetector. A confirmed single tap cancels the gesture on whichever detector is active. On
 * ACTION_DOWN, the drag region decides which detector gets the rest of the gesture. While a
 * switcher mode switch runs, the object leaves the UI controller and takes events from
 * TouchEventService instead. It returns once the switch ends, or, if a finger is still down, on
 * the next up or cancel. User actions and lifecycle callbacks set the flags that block or shape
 * this routing.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher.state;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;
import com.huawei.util.MotionEventUtil;
import app.shortcut.ViewAnimUtil;

import com.huawei.camera.R;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.container.modeswitch.model.ModeRankConstant;
import com.huawei.camera2.ui.container.modeswitch.view.ModeSwitchGestureRecognizerInterface;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitchDragGestureDetector;
import com.huawei.camera2.ui.gesture.SlideGestureDetector;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;

import app.mode2.ModeEnvironment;

import java.util.Objects;

/**
 * 模式选择器手势识别，防止手势冲突
 */
public class ModeSwitchGestureRecognizer implements View.OnTouchListener, GestureDetector.OnGestureListener,
        SlideGestureDetector.OnSlideGestureListener, ModeSwitchGestureRecognizerInterface, ModeSwitchDragGestureDetector.DragListener {
    private static final String TAG = ModeSwitchGestureRecognizer.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between two accepted slides in onSlide; a slide arriving 60 ms
     * after the last accepted one is consumed (returns true) without moving a step.
     */
    private static final long MIN_SLIDE_DELAY_TIME = 100L;
    /**
     * Multiplier for the status bar height in isValidMotionEvent, also passed to
     * SlideGestureDetector in the alternate display mode.
     */
    private static final int DOUBLE = 2;
    /**
     * Pointer count from which a non-cancel event counts as multi-finger and is rejected.
     */
    private static final int POINT_NUM = 2;

    /**
     * 不可滑动区域的高度（dp）
     */
    private static final int NONE_SWITCHABLE_AREA = 126;

    /**
     * 拖拽模式选择器
     */
    public interface ModeSwitchGestureListener {
        /**
         * 返回可以向左滑动的最大档位数
         *
         * @return 滑动的最大档位数
         */
        int getLeftStep();

        /**
         * 返回可以向右滑动的最大档位数
         *
         * @return 滑动的最大档位数
         */
        int getRightStep();

        /**
         * 单击事件
         *
         * @param pointX 单击事件的x坐标
         * @param pointY 单击事件的y坐标
         * @return 成功的执行本命令，返回false，当命令不能被执行时
         */
        boolean onSingleTapUp(int pointX, int pointY);

        /**
         * 设置动画状态<br>
         * 暂停或者恢复
         *
         * @param pause true暂停，false恢复
         */
        void setAnimationState(boolean pause);

        /**
         * 滑动切换，向左滑动
         *
         * @return 成功的执行本命令，返回false，当命令不能被执行时
         */
        boolean onSlideLeft();

        /**
         * 滑动切换，向右滑动
         *
         * @return 成功的执行本命令，返回false，当命令不能被执行时
         */
        boolean onSlideRight();

        /**
         * 拖拽取消<br>
         * 操作过程中如果出异常，则应该可以恢复到拖拽初始状态。
         */
        void onDragCancel();

        /**
         * 拖拽开始
         */
        void onDragStart();

        /**
         * 拖拽距离更新
         *
         * @param distance 实际拖拽距离偏移量
         */
        void onDragDistanceChanged(float distance);

        /**
         * 拖拽停止<br>
         * 更新档位值，播放动画到正确的位置
         *
         * @param velocityX x轴方向的速度
         * @param velocityY y轴方向的速度
         */
        void onDragStop(float velocityX, float velocityY);

        /**
         * 设置拖拽断开<br>
         * 如果断开，则不支持继续拖拽
         *
         * @param offset 拖拽偏移
         */
        void setBreakOffset(float offset);

        /**
         * 设置中心pip与右侧pip1之间的像素值
         *
         * @param nextGearDistance 中心pip与下一个pip之间的像素距离
         */
        void setNextGearDistance(int nextGearDistance);
    }

    /**
     * 拖拽可操作区域
     *
     */
    public interface DragRegionInterface {
        /**
         * 获取可拖拽范围的矩形区域
         *
         * @return 范围的矩形区域
         */
        RectF getDragRegion();
    }

    /**
     * Also checked with instanceof Activity before any view lookup or activity finish, so a
     * non-Activity context skips those paths.
     */
    private Context mContext;

    /**
     * Receives every step; each forwarding method null-checks it, and solveSlide relies on the
     * check already made in onSlide.
     */
    private ModeSwitchGestureListener mModeSwitchGestureListener;
    private DragRegionInterface mDragRegionInterface;
    private UiController mUiController;

    /**
     * Set on each ACTION_DOWN from the drag region; while true only the drag detector sees the
     * gesture, otherwise the slide detector. Cleared on up/cancel and after a tap.
     */
    private boolean mIsInsideDragRegion = false;
    private SlideGestureDetector mSlideGestureDetector;
    private GestureDetector mGestureDetector;
    private ModeSwitchDragGestureDetector mModeSwitchDragGestureDetector;
    /**
     * Needed for the mode-switching route; when null, changeTouchListener does nothing and the
     * normal route stays.
     */
    private TouchEventService mTouchEventService;
    private UserActionService mUserActionService;
    private PlatformService mPlatformService;
    private FlipController mflipController;
    private UiServiceInterface mUiService;

    /**
     * Read from preferences at construction and updated by onSlideSwitchModeEnabled; when false
     * the slide detector is not fed, but dragging still works.
     */
    private boolean mIsSlideSwitchModeEnabled = true;
    /**
     * True from ACTION_DOWN until up/cancel or a tap; onSwitchModeEnd reads it to decide whether
     * restoring the normal route must wait for the finger to lift.
     */
    private boolean mIsDownEventReceived = false;
    /**
     * Set when a switch ends with a finger down; the mode-switching listener then restores the
     * normal route on the next up or cancel.
     */
    private boolean mIsNeedChangeToNormalListenerDelay = false;
    /**
     * False while events arrive through TouchEventService, which makes onModeSwitcherTouchEvent
     * and onMoreMenuTouchEvent ignore their events.
     */
    private boolean mIsModeSwitchListenerEnable = true;
    /**
     * Set by the more-menu exit action and cleared at switch end, pause and resume; while true
     * onTouch consumes every event.
     */
    private boolean mIsSwitchingModeFromMoreMenu = false;

    /**
     * Time of the last accepted slide, compared against MIN_SLIDE_DELAY_TIME.
     */
    private long mLastSlideTime = 0;
    /**
     * Set at each switch begin; read for the round-video check in onSlide and the dynamic group
     * check in the mode-switching listener.
     */
    private ModeSwitchService.ModeParam mCurrentModeParam;
    /**
     * While true, changeTouchListener takes the normal branch even when the mode-switching route
     * is requested.
     */
    private boolean mIsTreasureHolderOpened;
    /**
     * Tracks the more-menu show action; exitInFoldSideNoneSwitchableArea tests the menu bounds
     * only while it is true.
     */
    private boolean mIsMoreMenuShowed;
    private Handler mHandler;
    /**
     * Set when a multi-pointer event is rejected; on car products processTouchEvent then drops
     * later moves and the next up/cancel, which clears it.
     */
    private boolean mIsMultifingeredOperation;

    /**
     * The two routes by which touch events reach onTouch: through the UI controller, or through
     * TouchEventService during a mode switch.
     */
    private enum TouchListener {
        NORMAL_LISTENER, MODE_SWITCHING_LISTENER
    }

    /**
     * 构造函数
     *
     * @param context                 上下文
     * @param listener                监听的对象
     * @param dragRegionInterface     拖拽区域定义
     * @param uiController            UI切换控制器
     * @param platformService         平台服务
     */
    public ModeSwitchGestureRecognizer(@NonNull Context context, @NonNull ModeSwitchGestureListener listener,
                                       @NonNull DragRegionInterface dragRegionInterface, @NonNull UiController uiController,
                                       @NonNull PlatformService platformService) {
        mContext = context;
        mPlatformService = platformService;

        // The GestureDetector is fed first in onTouch, and only single taps report back; the other
        // callbacks return false.
        mGestureDetector = new GestureDetector(mContext.getApplicationContext(), this);
        // In the alternate display mode the slide detector is built with DOUBLE as an extra
        // argument.
        mSlideGestureDetector = ViewAnimUtil.isBaliDisplayMode()
                ? new SlideGestureDetector(context, this, DOUBLE)
                : new SlideGestureDetector(context, this);
        mModeSwitchDragGestureDetector = new ModeSwitchDragGestureDetector(this);

        mModeSwitchGestureListener = listener;
        mDragRegionInterface = dragRegionInterface;
        mUiController = uiController;

        // Either service may be null; every use below checks before calling.
        mTouchEventService = platformService.getService(TouchEventService.class);
        mUserActionService = platformService.getService(UserActionService.class);

        if (mUserActionService != null) {
            mUserActionService.addActionCallback(mUserActionReceiver);
        }
        // mUserActionCallback is assigned only when the service object itself implements
        // ActionCallback; otherwise it stays null.
        UserActionService receiver = platformService.getService(UserActionService.class);
        if (receiver instanceof UserActionService.ActionCallback) {
            mUserActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        }

        // Lets pause and resume clear the more-menu switching flag so it cannot stay set after
        // leaving the screen.
        platformService.getService(ActivityLifeCycleService.class).addCallback(mLifeCycleCallback);

        mflipController = platformService.getService(FlipController.class);
        mUiService = ActivityUtil.getUiService(context);
        // The object starts on the normal route, registered for both main-page and preview
        // touches.
        uiController.addMainPageTouchListener(this);
        uiController.addPreviewTouchListener(this);
        mHandler = new Handler(Looper.getMainLooper());

        // The default "true" means slide switching is on when the preference has never been
        // written.
        mIsSlideSwitchModeEnabled = "true".equals(PreferencesUtil.readString("persist_never_restore", "enable_slide_switch_mode", "true"));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes the event so nothing reaches the detectors while a switch from the more menu is
        // in progress.
        if (mIsSwitchingModeFromMoreMenu) {
            Log.warn(TAG, "switching mode from more menu");
            return true;
        }
        // A click-circle switch-camera barrier blocks switching; the event is consumed rather than
        // passed on.
        if (mUserActionService != null && mUserActionService.hasBarrier(UserActionBarrier.Type.CLICK_CIRCLE_VIEW_SWITCH_CAMERA)) {
            Log.warn(TAG, "has barrier, disable switch");
            return true;
        }

        // Rejected events return false, so other touch listeners may still handle them.
        if (!isValidMotionEvent(event)) {
            return false;
        }

        // This is true only when onSingleTapUp's listener accepts the tap, because onDown,
        // onScroll and onFling return false. A cancel copy then ends any drag or slide in progress
        // on the active detector, and the copy is recycled once dispatched.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            Log.debug(TAG, "handle gesture, reset event");
            setDownEventReceived(false);
            mIsInsideDragRegion = false;
            MotionEvent motionEvent = MotionEvent.obtain(event);
            motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            dispatchTouchEvent(motionEvent);
            motionEvent.recycle();
            return true;
        }
        return processTouchEvent(event);
    }

    /**
     * 获取档位值<br>
     * 向左方向还可以拖拽多少步
     *
     * @return 档位值
     */
    @Override
    public int getLeftStep() {
        // Returns 0 when no listener is set, so the drag detector sees no room to move left.
        return mModeSwitchGestureListener != null ? mModeSwitchGestureListener.getLeftStep() : 0;
    }

    /**
     * 获取档位值<br>
     * 向右方向还可以拖拽多少步
     *
     * @return 档位值
     */
    @Override
    public int getRightStep() {
        return mModeSwitchGestureListener != null ? mModeSwitchGestureListener.getRightStep() : 0;
    }

    /**
     * 设置中心pip与右侧pip1之间的像素值
     *
     * @param nextGearDistance 中心pip与下一个pip之间的像素距离
     */
    @Override
    public void setNextGearDistance(int nextGearDistance) {
        if (mModeSwitchGestureListener != null) {
            mModeSwitchGestureListener.setNextGearDistance(nextGearDistance);
        }
    }

    /**
     * 动画停止<br>
     * 拖拽暂停
     *
     * @param pause 停止拖拽
     */
    @Override
    public void setAnimationState(boolean pause) {
        if (mModeSwitchGestureListener != null) {
            mModeSwitchGestureListener.setAnimationState(pause);
        }
    }

    /**
     * 设置“释放拖拽”阈值<br>
     * 当大于这个阈值的时候，认为该拖拽在该方向已经停滞了，只能向另外一个方向拖拽
     *
     * @param breakOffset 阈值
     */
    @Override
    public void setBreakOffset(float breakOffset) {
        if (mModeSwitchGestureListener != null) {
            mModeSwitchGestureListener.setBreakOffset(breakOffset);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false keeps the GestureDetector from consuming ACTION_DOWN, so the down still
        // reaches processTouchEvent and sets up the drag region.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // nothing to do
    }

    /**
     * 单击事件
     *
     * @param e MotionEvent
     * @return 监听器的处理结果
     */
    @Override
    public boolean onSingleTapUp(@NonNull MotionEvent e) {
        Log.debug(TAG, "onSingleTapUp");
        if (mModeSwitchGestureListener == null) {
            return false;
        }
        // Raw screen coordinates are mapped to layout coordinates so the tap position matches the
        // switcher's layout when the main view is rotated.
        Point point = LandscapeUtil.getLayoutPoint((int) e.getRawX(), (int) e.getRawY());
        return mModeSwitchGestureListener.onSingleTapUp(point.x, point.y);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning false leaves scrolling to the drag and slide detectors.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // nothing to do
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returning false leaves flings to the slide detector, which reports them through onSlide.
        return false;
    }

    @Override
    public boolean onSlide(float velocityX, float velocityY) {
        Log.debug(TAG, "onSlide");
        if (mModeSwitchGestureListener == null) {
            return false;
        }
        // Throttle: with the last slide at 1000 ms, a slide at 1080 ms returns true with no step,
        // while one at 1100 ms is accepted and becomes the new reference.
        long curDate = System.currentTimeMillis();
        // 防止快速滑动切换档位
        if ((curDate - mLastSlideTime) < MIN_SLIDE_DELAY_TIME) {
            Log.debug(TAG, "onSlide quick so return!");
            return true;
        }
        mLastSlideTime = curDate;
        // In this display mode the axes are swapped. For velocityX 800 and velocityY 300 in an
        // Activity, the activity finishes and false is returned. For velocityX 100 and velocityY
        // -900, solveSlide(-900, 100) runs instead.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            // The round-video mode decides whether video or photo is persisted when the activity
            // finishes.
            boolean isRoundVideo = mCurrentModeParam != null && "com.huawei.camera2.mode.round.RoundVideoMode".equals(mCurrentModeParam.name);
            if (Math.abs(velocityX) >= Math.abs(velocityY) && (mContext instanceof Activity)) {
                finishedBalSecondDisplay(isRoundVideo);
                return false;
            }
            return solveSlide(velocityY, velocityX);
        } else {
            return solveSlide(velocityX, velocityY);
        }
    }

    /**
     * 设置是否支持滑动切换模式功能
     *
     * @param setting "true"表示支持；其他表示不支持
     */
    public void onSlideSwitchModeEnabled(String setting) {
        // Any value other than exactly "true", including null, disables slide switching.
        mIsSlideSwitchModeEnabled = "true".equals(setting);
    }

    /**
     * 模式选择器的触摸事件，监听启用时交给onTouch处理
     *
     * @param event event
     */
    public void onModeSwitcherTouchEvent(MotionEvent event) {
        // Ignored while the mode-switching listener is active, since that listener feeds onTouch
        // itself.
        if (mIsModeSwitchListenerEnable) {
            onTouch(null, event);
        }
    }

    @Override
    public boolean onMoreMenuTouchEvent(MotionEvent event) {
        // Returns false without touching the detectors when the mode-switching route is active.
        return mIsModeSwitchListenerEnable && onTouch(null, event);
    }

    /**
     * 模式切换开始时，切换触摸监听<br>
     * 切换模式切换器手势拦截
     *
     * @param modeParam 模式参数
     */
    public void onSwitchModeBegin(ModeSwitchService.ModeParam modeParam) {
        Log.debug(TAG, "onSwitchModeBegin");
        // Drops any pending handler work so it cannot run during the new switch.
        mHandler.removeCallbacksAndMessages(null);

        // Clears a restore that was still waiting from an earlier switch.
        setNeedChangeToNormalListenerDelay(false);
        mCurrentModeParam = modeParam;

        // The static group name, when present, takes priority over the mode name when checking
        // whether the switcher handles this mode.
        String modeName = mCurrentModeParam.staticGroupName == null ? mCurrentModeParam.name : mCurrentModeParam.staticGroupName;
        if (ModeRankConstant.isModeSwitcherMode(modeName)) {
            changeTouchListener(TouchListener.MODE_SWITCHING_LISTENER);
        }
    }

    private void changeTouchListener(TouchListener showListener) {
        // Does nothing for a missing or empty UI controller or a missing TouchEventService, so the
        // current route is kept.
        if (mUiController == null || mUiController == EmptyUIController.getInstance() || mTouchEventService == null) {
            return;
        }

        if (showListener == TouchListener.MODE_SWITCHING_LISTENER && !mIsTreasureHolderOpened) {
            Log.debug(TAG, "change touch listener to mode switching listener");
            // Removing from the UI controller before adding to TouchEventService keeps onTouch
            // from being fed by both routes.
            mUiController.removePreviewTouchListener(this);
            mUiController.removeMainPageTouchListener(this);
            mIsModeSwitchListenerEnable = false;
            mTouchEventService.addListener(touchListenerInModeSwitching);
        } else {
            Log.debug(TAG, "change touch listener to normal listener");
            mTouchEventService.removeListener(touchListenerInModeSwitching);
            mIsModeSwitchListenerEnable = true;
            mUiController.addMainPageTouchListener(this);
            mUiController.addPreviewTouchListener(this);
        }
    }

    private boolean isValidMotionEvent(MotionEvent event) {
        if (event == null) {
            Log.error(TAG, "onTouch event ignored");
            return false;
        }
        // Cancel events pass even with two pointers, so detectors can still be reset.
        if (event.getPointerCount() >= POINT_NUM && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            mIsMultifingeredOperation = true;
            Log.error(TAG, "onTouch event ignored because pointer count > 1");
            return false;
        }
        // With the main view rotated, a down near the top is ignored; for a 80 px status bar, any
        // down with raw Y below 160 px is dropped.
        if (LandscapeUtil.isMainViewRotate90Acw() && (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (event.getRawY() < AppUtil.getStatusBarHeight() * DOUBLE))) {
            return false; // 主界面旋转时忽略状态栏附近区域的按下事件
        }
        // On fold-display products, events other than cancel are dropped while collaboration is
        // starting or ending.
        if (AppUtil.getIsEnteringOrExitingCollaborate() && ProductTypeUtil.isFoldDispProduct()
                && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            Log.debug(TAG, "onTouch: isEnteringOrExiting collaborate, ignore this event!");
            return false;
        }
        return true;
    }

    private boolean dispatchTouchEvent(MotionEvent event) {
        // On the drag route only the drag detector is fed. Otherwise the slide detector is fed,
        // unless the event lies in a fold-side area where switching is off.
        if (mIsInsideDragRegion) {
            if (mModeSwitchDragGestureDetector != null && mModeSwitchDragGestureDetector.onTouchEvent(event)) {
                return true;
            }
        } else {
            if (exitInFoldSideNoneSwitchableArea(event)) {
                return false;
            }
            // The enabled flag is checked before the detector is fed, so a disabled setting keeps
            // the slide detector from seeing any event.
            if (mSlideGestureDetector != null && mIsSlideSwitchModeEnabled && mSlideGestureDetector.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    private boolean processTouchEvent(MotionEvent event) {
        boolean isDispatchTouchEvent;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.debug(TAG, Log.Domain.OPS, "on ACTION_DOWN");
                isDispatchTouchEvent = handleActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On car products, an up or cancel ending a multi-finger gesture only clears the
                // flag and is not dispatched.
                if (ProductTypeUtil.isCarProduct() && mIsMultifingeredOperation) {
                    mIsMultifingeredOperation = false;
                    return false;
                }
                Log.debug(TAG, Log.Domain.OPS, "on ACTION_UP/CANCEL");
                // The down flag is cleared before dispatch, and the drag flag after it, so the
                // final event still reaches the detector that owned the gesture.
                setDownEventReceived(false);
                isDispatchTouchEvent = dispatchTouchEvent(event);
                mIsInsideDragRegion = false;
                break;
            default:
                if (ProductTypeUtil.isCarProduct() && mIsMultifingeredOperation) {
                    return false;
                }
                isDispatchTouchEvent = dispatchTouchEvent(event);
                break;
        }
        return isDispatchTouchEvent;
    }

    /**
     * 模式切换结束
     */
    public void onSwitchModeEnd() {
        String message = "onSwitchModeEnd";
        Log.debug(TAG, message);
        // 模式切换过程中手指未抬起，延迟恢复监听器
        if (!isDownEventReceived()) {
            changeTouchListener(TouchListener.NORMAL_LISTENER);
        } else {
            Log.debug(TAG, "delay change listener util " + "receive cancel or up event");
            setNeedChangeToNormalListenerDelay(true);
        }
        // The more-menu flag is cleared whether the restore happened now or is still waiting for
        // the finger to lift.
        mIsSwitchingModeFromMoreMenu = false;
    }

    /**
     * The dominant axis wins, and a tie counts as horizontal. For velocityX 500 when not folded,
     * true XOR false gives onSlideRight; when folded it gives onSlideLeft. A mostly vertical
     * velocity returns false.
     */
    private boolean solveSlide(float velocityX, float velocityY) {
        if (Math.abs(velocityX) >= Math.abs(velocityY)) {
            return (velocityX > 0) ^ AltProductUtil.isAltaFolded()
                    ? mModeSwitchGestureListener.onSlideRight()
                    : mModeSwitchGestureListener.onSlideLeft();
        } else {
            return false; // ignore y axis velocity
        }
    }

    /**
     * Used by the drag callbacks to report whether the switcher is being touched.
     */
    private UserActionService.ActionCallback mUserActionCallback = null;

    /**
     * Handles three actions: the more-menu exit sets the switching flag, the treasure box action
     * stores its Boolean param, and the more-menu show action stores its param only when that
     * param is a Boolean.
     */
    private UserActionService.ActionCallback mUserActionReceiver = new UserActionService.ActionCallback() { @Override public void onAction(UserActionService.UserAction action, Object param) {
        if (action == UserActionService.UserAction.ACTION_EXIT_MODE_IN_MORE_MENU) {
            Log.info(TAG, "switching mode from more menu begin: " + param);
            mIsSwitchingModeFromMoreMenu = true;
        }
        if (action == UserActionService.UserAction.ACTION_TREASURE_BOX_HOLDER_OPEN) {
            Log.info(TAG, "treasure box holder is opened: " + param);
            mIsTreasureHolderOpened = (Boolean) param;
        }
        if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && (param instanceof Boolean)) {
            Log.info(TAG, "more menu show: " + param);
            mIsMoreMenuShowed = (Boolean) param;
        }
    } };

    /**
     * Both pause and resume clear the more-menu switching flag so onTouch does not stay blocked.
     */
    private ActivityLifeCycleService.LifeCycleCallback mLifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            mIsSwitchingModeFromMoreMenu = false;
            Log.info(TAG, "onPause isSwitchingModeFromMoreMenu=false");
        }

        @Override
        public void onResume() {
            mIsSwitchingModeFromMoreMenu = false;
            Log.info(TAG, "onResume isSwitchingModeFromMoreMenu=false");
        }
    };

    /**
     * 拖拽取消<br>
     * 该过程中如果操作失败，则恢复到初始状态
     */
    @Override
    public void onDragCancel() {
        // Reports that the switcher is no longer touched, then lets the listener return to the
        // drag's initial state.
        if (mModeSwitchGestureListener != null) {
            if (mUserActionService != null) {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_TOUCH_SWITCHER, false);
            }
            mModeSwitchGestureListener.onDragCancel();
        }
    }

    /**
     * 拖拽开始
     */
    @Override
    public void onDragStart() {
        // Reports the switcher as touched before the listener starts the drag.
        if (mModeSwitchGestureListener != null) {
            if (mUserActionService != null) {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_TOUCH_SWITCHER, true);
            }
            mModeSwitchGestureListener.onDragStart();
        }
    }

    @Override
    public void onDragDistanceChange(float distance) {
        if (mModeSwitchGestureListener != null) {
            mModeSwitchGestureListener.onDragDistanceChanged(distance);
        }
    }

    /**
     * 拖拽停止<br>
     * 切换到正确的位置，停留在某一个档位
     *
     * @param velocityX x轴方向的速度
     * @param velocityY y轴方向的速度
     */
    @Override
    public void onDragStop(float velocityX, float velocityY) {
        // Reports the end of touching, then lets the listener settle on a step using the release
        // velocity.
        if (mModeSwitchGestureListener != null) {
            if (mUserActionService != null) {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_TOUCH_SWITCHER, false);
            }
            mModeSwitchGestureListener.onDragStop(velocityX, velocityY);
        }
    }

    /**
     * These synchronized accessors guard the two flags that the switch begin and end calls share
     * with the touch path.
     */
    private synchronized boolean needChangeToNormalListenerDelay() {
        return mIsNeedChangeToNormalListenerDelay;
    }

    private synchronized boolean isDownEventReceived() {
        return mIsDownEventReceived;
    }

    private synchronized void setDownEventReceived(boolean isDownEventReceived) {
        mIsDownEventReceived = isDownEventReceived;
    }

    private synchronized void setNeedChangeToNormalListenerDelay(boolean isNeedChangeToNormalListenerDelay) {
        mIsNeedChangeToNormalListenerDelay = isNeedChangeToNormalListenerDelay;
    }

    /**
     * True means the event must skip the slide detector: either it falls inside the shown more
     * menu on the ALT_FOLD UI, or it falls in the top strip on a full-display fold product in
     * single-capture mode.
     */
    private boolean exitInFoldSideNoneSwitchableArea(MotionEvent event) {
        ModeEnvironment modeEnvironment = ActivityUtil.getCameraEnvironment(mContext).get(ModeEnvironment.class);
        boolean isModeTypeSingleCapture = modeEnvironment != null && modeEnvironment.getModeConfiguration() != null
                && modeEnvironment.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE;
        boolean isMoreMenuTriggeredByMotionEvent = false;
        if (mContext instanceof Activity && Objects.equals(ActivityUtil.getUiService(mContext).getUiType(), UiType.ALT_FOLD)) {
            if (mIsMoreMenuShowed) {
                View view = ((Activity) mContext).findViewById(R.id.unfold_mode_more_menu_root);
                if (view != null) {
                    Rect rect = DevkitUiUtil.getLocationInWindow(view);
                    // The raw X is checked against the rect's top and bottom and the raw Y against
                    // its left and right. Using min and max makes the check hold whichever edge is
                    // larger.
                    boolean isInMoreMenuVerticalArea = (int) event.getRawX() >= Math.min(rect.top, rect.bottom) && (int) event.getRawX() <= Math.max(rect.top, rect.bottom);
                    boolean isInMoreMenuHorizontalArea = (int) event.getRawY() >= Math.min(rect.left, rect.right) && (int) event.getRawY() <= Math.max(rect.left, rect.right);
                    isMoreMenuTriggeredByMotionEvent = isInMoreMenuVerticalArea && isInMoreMenuHorizontalArea;
                }
            }
        }
        // 位于页面顶部的不可滑动区域
        boolean isInNoneSwitchableArea = event.getY() < AppUtil.dpToPixel(NONE_SWITCHABLE_AREA);
        // 或位于更多模式菜单区域内
        return (ProductTypeUtil.isFoldProductWithFullDisp() && isInNoneSwitchableArea && isModeTypeSingleCapture)
                || isMoreMenuTriggeredByMotionEvent;
    }

    /**
     * Persists video or photo mode for the current entry type first, then detaches the UI feature,
     * releases and unbinds the flip controller, and finally finishes the activity.
     */
    private void finishedBalSecondDisplay(boolean isRoundVideo) {
        if (mContext instanceof Activity) {
            String persistModeKey = isRoundVideo
                    ? "com.huawei.camera2.mode.video.VideoMode"
                    : "com.huawei.camera2.mode.photo.PhotoMode";
            PreferencesUtil.writePersistMode(
                    ActivityUtil.getCameraEntryType((Activity) mContext),
                    persistModeKey, true);
            if (mUiService != null) {
                mUiService.detachFeature();
            }
            if (mflipController != null) {
                mflipController.unregisterFoldListeners();
                mflipController.releaseResources();
                mPlatformService.unbindService(FlipController.class);
            }
            SecurityUtil.safeFinishActivity((Activity) mContext);
            ActivityUtil.finishActivity();
        }
    }

    /**
     * Active route during a switcher mode switch. A switch barrier drops events entirely. A down
     * on the shutter container, or in the dynamic preview placeholder of the story group, is
     * turned into a cancel copy so no drag or slide starts there.
     */
    private TouchEventService.TouchListener touchListenerInModeSwitching = new TouchEventService.TouchListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            if (event == null) {
                return;
            }
            if (mUserActionService != null
                    && (mUserActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)
                    || mUserActionService.hasBarrier(UserActionBarrier.Type.MASTER_AI_SWITCH_MODE))) {
                return;
            }

            MotionEvent cancelEvent = null;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (mContext instanceof Activity) {
                        boolean isInDynamicGroupMode = mCurrentModeParam != null && mCurrentModeParam.dynamicGroup != null
                                && "DynamicStoryModeGroup".equals(mCurrentModeParam.dynamicGroup.getName());
                        boolean isInTimeMachineViewRect = isInDynamicGroupMode && MotionEventUtil.isEventInRect(event, BaseUiModel.from(mContext).getDynamicPreviewPlaceHolderRect().get());

                        if (MotionEventUtil.isEventInView(event, ((Activity) mContext).findViewById(R.id.shutter_button_container))
                                || isInTimeMachineViewRect) {
                            Log.debug(TAG, "down in unavailable area, set action to cancel");
                            cancelEvent = MotionEvent.obtain(event);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A restore waiting for the finger to lift happens here, and the event is
                    // still passed to onTouch below, so the gesture closes on the detectors.
                    if (needChangeToNormalListenerDelay()) {
                        Log.debug(TAG, "reveive up or cancel event, restore normal listener");
                        changeToNormalListener();
                    }
                    break;
                default:
                    break;
            }

            // Only the cancel copy is recycled, and only after onTouch has used it; the original
            // event is left alone.
            if (cancelEvent != null) {
                onTouch(null, cancelEvent);
                cancelEvent.recycle();
            } else {
                onTouch(null, event);
            }
        }
    };

    /**
     * Clears pending handler work and the deferred flag around the restore, so a second up or
     * cancel does not restore again.
     */
    private void changeToNormalListener() {
        mHandler.removeCallbacksAndMessages(null);
        changeTouchListener(TouchListener.NORMAL_LISTENER);
        setNeedChangeToNormalListenerDelay(false);
    }

    /**
     * Marks the finger as down, picks the route from the drag region in layout coordinates, and
     * captures the current frame for blur before dispatching the down.
     */
    private boolean handleActionDown(MotionEvent event) {
        setDownEventReceived(true);
        RectF rect = mDragRegionInterface.getDragRegion();
        Point point = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());
        // A null region leaves the gesture on the slide route.
        mIsInsideDragRegion = rect != null && rect.contains(point.x, point.y);
        // Obtain current frame for blur.
        CapturePreviewUtil.obtainCurrentFrameForBlur(mContext);
        return dispatchTouchEvent(event);
    }
}
