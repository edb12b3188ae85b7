/*
 * Lets the user drag the small picture-in-picture window and swap the two previews with a double
 * tap. Each press is mapped to screen coordinates, normalized, and checked against
 * PicInPicPositionModel. A press inside the window starts a gesture, and the decision made then
 * governs the later move and up events. Moves past a small pixel slop move the window through the
 * model. Each press also adds to a tap count that a delayed check on the main looper reads to
 * decide whether to switch modes.
 */
package com.huawei.camera2.function.ixdezo.pip;

import shared.outlined.helper.util.LogHelper;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.function.ixdezo.IxdeZoService;
import com.huawei.camera2.function.ixdezo.audio.AudioPresenter;
import com.huawei.camera2.function.ixdezo.utils.NormCoorUtil;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * Touch listener that drags the small picture-in-picture image and swaps the previews on double tap.
 */
public class PicInPicOnTouchListener implements View.OnTouchListener {
    private static final String TAG = PicInPicOnTouchListener.class.getSimpleName();
    /**
     * A swap needs exactly this many counted presses when the delayed check runs; a third quick
     * press leaves the count at three, and nothing switches.
     */
    private static final int DOUBLE_TAP_DOWN_NUM = 2;
    /**
     * Delay after each counted press before the count is checked and cleared, so the second press
     * must come within this many milliseconds of the first.
     */
    private static final int DOUBLE_TAP_MAX_TIME_MS = 300;
    /**
     * Distance in screen pixels, summed over x and y, that the finger must travel from the press
     * point before a move counts as a drag; e.g. a press at (100, 200) and a move to (103, 202)
     * give 3 + 2 = 5, which exceeds it.
     */
    private static final int TOUCH_SLOP_PX = 4;
    private float downX;
    private float downY;
    private IxdeZoService ixdeZoService;
    private ModeSwitchService modeSwitchService;
    private UserActionService userActionService;
    private PicInPicPositionModel pipPosModel;
    private AudioPresenter audioPresenter;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on each press and read by the later move and up events, so the whole gesture follows the
     * press-time decision even if the finger leaves the window.
     */
    private boolean isDownIn = false;
    /**
     * Presses counted since the last delayed check; every posted check resets it to zero.
     */
    private int downCount = 0;
    /**
     * Recomputed on every move; the ending event uses whatever the last move left here to decide
     * whether the audio presenter gets onUp.
     */
    private boolean isPerceivableMove;
    private Context context;
    private Size screenSize;

    public PicInPicOnTouchListener(Context context, Size screenSize) {
        this.context = context;
        this.screenSize = screenSize;
    }

    /**
     * Must run before touches arrive: the press path uses the position model, and the tap path
     * uses the recording and mode services, all without null checks, while the action and audio
     * services may be null.
     */
    public void initServices(IxdeZoService ixdeZoService, ModeSwitchService modeSwitchService,
                             UserActionService userActionService, PicInPicPositionModel pipPosModel,
                             AudioPresenter audioPresenter) {
        this.ixdeZoService = ixdeZoService;
        this.modeSwitchService = modeSwitchService;
        this.userActionService = userActionService;
        this.pipPosModel = pipPosModel;
        this.audioPresenter = audioPresenter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While a mode-switch barrier is up, every event is consumed and ignored, so neither a
        // drag nor a swap can start.
        if (userActionService != null && userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)) {
            Log.warn(TAG, "onClick event is ignored, hasBarrier");
            return true;
        }
        if (motionEvent == null) {
            return false;
        }
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The press is mapped to screen coordinates, then normalized for the model's hit test;
            // the screen point itself is kept for the slop test.
            Point screenPoint = LandscapeUtil.getScreenPoint((int) motionEvent.getX(), (int) motionEvent.getY());
            float normX = (float) NormCoorUtil.normalizeAxisX(screenSize.getWidth(), screenPoint.x);
            float normY = (float) NormCoorUtil.normalizeAxisY(screenSize.getHeight(), screenPoint.y);
            isDownIn = pipPosModel.isDownInSmallImage(normX, normY);
            LogHelper.logAppended(LogHelper.newStringBuilder("isDownIn="), isDownIn, TAG);
            downX = screenPoint.x;
            downY = screenPoint.y;
            // Only presses inside the window are consumed; returning false leaves other presses
            // unhandled by this listener.
            if (isDownIn) {
                dealWithDoubleTapEvent();
                return true;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (isDownIn) {
                dealWithActionMove(motionEvent);
                return true;
            }
            return false;
        // Up, cancel and any other action end the gesture; onUp fires only if the last move passed
        // the slop.
        default:
            if (isDownIn) {
                if (isPerceivableMove && audioPresenter != null) {
                    audioPresenter.onUp();
                }
                return true;
            }
            return false;
        }
    }

    private void dealWithActionMove(MotionEvent motionEvent) {
        Point screenPoint = LandscapeUtil.getScreenPoint((int) motionEvent.getX(), (int) motionEvent.getY());
        float normX = (float) NormCoorUtil.normalizeAxisX(screenSize.getWidth(), screenPoint.x);
        float normY = (float) NormCoorUtil.normalizeAxisY(screenSize.getHeight(), screenPoint.y);
        isPerceivableMove = Math.abs(screenPoint.x - downX) + Math.abs(screenPoint.y - downY) > TOUCH_SLOP_PX;
        if (isPerceivableMove) {
            // The raw normalized finger point is passed, and the model subtracts the grab offset
            // it stored on the press, so the window does not jump to the finger.
            pipPosModel.setSmallImagePosition(normX, normY);
            if (audioPresenter != null) {
                audioPresenter.onMove();
            }
        }
    }

    private void dealWithDoubleTapEvent() {
        // Presses during recording are not counted, so no swap can be scheduled then.
        if (ixdeZoService.isRecording()) {
            Log.info(TAG, "can't swap when recording");
            return;
        }
        downCount++;
        // Each press posts its own check. With two quick presses, the first check sees 2, switches
        // and clears the count, so the second check sees 0 and does nothing; a single press sees 1
        // and is just cleared.
        handler.postDelayed(() -> {
            if (downCount == DOUBLE_TAP_DOWN_NUM) {
                String currentModeName = modeSwitchService.getCurrentModeName();
                String nextModeName = getSwitchedMode(currentModeName);
                if (nextModeName != null) {
                    PreferencesUtil.persistModeGroupState(nextModeName, context, true);
                    CapturePreviewUtil.obtainCurrentFrameForBlur(context);
                    modeSwitchService.setCurrentMode(nextModeName);
                }
            }
            downCount = 0;
        }, DOUBLE_TAP_MAX_TIME_MS);
    }

    /**
     * Toggles between the plain and the swapped picture-in-picture mode; any other mode yields
     * null, which the caller treats as no switch.
     */
    private String getSwitchedMode(String curMode) {
        String nextMode = null;
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(curMode)) {
            nextMode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode";
        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(curMode)) {
            nextMode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode";
        } else {
            LogHelper.logConcat("getSwitchedMode error mode: ", curMode, TAG);
        }
        Log.info(TAG, "getSwitchedMode, curMode=" + curMode + ", nextMode=" + nextMode);
        return nextMode;
    }
}
