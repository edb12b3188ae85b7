/*
 * Handles touches on the picture-in-picture preview: a press inside the small image starts a drag,
 * moves reposition it through SmallImageLayout, and a release ends it. Touch points are mapped to
 * screen pixels and then into the layout's normalized space, where the center is the origin and y
 * points up. Each counted press also bumps a pending switch counter and posts a task 300 ms later.
 * applyPendingModeSwitch changes the capture mode only when that counter is exactly two, then
 * clears it. setDependencies must run before touches arrive, since onTouch dereferences the layout
 * and the recording state without null checks.
 */
package ui.pip;

import app.ixdezo.RecordVideoMode;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.function.ixdezo.audio.TwinsAudioSwitcher;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;

public final class ModeSwitchTouchListener implements View.OnTouchListener {
    private RecordVideoMode recordingState;
    private ModeSwitchService modeSwitchService;
    private UserActionService userActionService;
    private SmallImageLayout smallImageLayout;
    private TwinsAudioSwitcher twinsAudioController;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on each press. Move and release events are handled only while it is true.
     */
    private boolean isDownInside = false;
    private float downX;
    private float downY;
    private boolean dragMoved;
    /**
     * Counts presses on the small image since the last reset in applyPendingModeSwitch.
     */
    private int pendingSwitchCount = 0;

    private Context context;
    private Size screenSize;

    public ModeSwitchTouchListener(Context context, Size size) {
        this.context = context;
        this.screenSize = size;
    }

    /**
     * Static, and takes the listener explicitly. With a count of one, or three or more, nothing
     * switches, but the counter is still reset.
     */
    public static void applyPendingModeSwitch(ModeSwitchTouchListener listener) {
        if (listener.pendingSwitchCount == 2) {
            String curModeName = listener.modeSwitchService.getCurrentModeName();
            String targetMode = ModeUtil.getSwitchedModeForPicInPic(curModeName);
            Log.info("a", "getSwitchedMode, curMode=" + curModeName + ", nextMode=" + targetMode);
            // A null target leaves the mode unchanged and persists nothing.
            if (targetMode != null) {
                PreferencesUtil.persistModeGroupState(targetMode, listener.context, true);
                CapturePreviewUtil.obtainCurrentFrameForBlur(listener.context);
                listener.modeSwitchService.setCurrentMode(targetMode);
            }
        }
        // Reset on every call, switch or not, so the next press starts a fresh count.
        listener.pendingSwitchCount = 0;
    }

    public final void setDependencies(RecordVideoMode recordVideoMode, ModeSwitchService modeSwitchService, UserActionService userActionService, SmallImageLayout smallImageLayout, TwinsAudioSwitcher twinsAudioSwitcher) {
        this.recordingState = recordVideoMode;
        this.modeSwitchService = modeSwitchService;
        this.userActionService = userActionService;
        this.smallImageLayout = smallImageLayout;
        this.twinsAudioController = twinsAudioSwitcher;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        UserActionService actionService = this.userActionService;
        // An active mode-switch barrier consumes the event before any other check, so no drag
        // starts and no press is counted.
        if (actionService != null && actionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)) {
            Log.warn("a", "onClick event is ignored, hasBarrier");
            return true;
        } else if (motionEvent == null) {
            return false;
        } else {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Point screenPoint = LandscapeUtil.getScreenPoint((int) motionEvent.getX(), (int) motionEvent.getY());
                    // Maps pixels to the range -1 to 1: on a 1080-wide screen, x = 540 gives
                    // 540*2/1080 - 1 = 0, the center.
                    float rdsOriginX = (float) ((((double) screenPoint.x) * 2.0d / ((double) screenSize.getWidth())) - 1.0d);
                    // The y-axis is flipped: on a 2400-high screen, y = 0 gives 2400*2/2400 - 1 =
                    // 1, the top edge, and y = 2400 gives -1.
                    float rdsOriginY = (float) ((((double) (((float) screenSize.getHeight()) - screenPoint.y)) * 2.0d / ((double) screenSize.getHeight())) - 1.0d);
                    // When the hit test succeeds, the layout also stores where inside the image
                    // the press landed.
                    isDownInside = smallImageLayout.tryStartDrag(rdsOriginX, rdsOriginY);
                    RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isDownIn="), isDownInside, "a");
                    // The down point is kept in pixels for the drag threshold test on later moves.
                    downX = (float) screenPoint.x;
                    downY = (float) screenPoint.y;
                    if (!isDownInside) {
                        return false;
                    }
                    // The press is still consumed while recording, but it is not counted toward a
                    // switch.
                    if (recordingState.isRecording()) {
                        Log.info("a", "can't swap when recording");
                        return true;
                    }
                    pendingSwitchCount++;
                    // Each counted press posts its own delayed task, so two quick presses give two
                    // tasks that share one counter.
                    handler.postDelayed(new androidx.activity.TaskById(this, 9), 300);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!isDownInside) {
                        return false;
                    }
                    Point screenPoint2 = LandscapeUtil.getScreenPoint((int) motionEvent.getX(), (int) motionEvent.getY());
                    float rdsOriginX2 = (float) ((((double) screenPoint2.x) * 2.0d / ((double) screenSize.getWidth())) - 1.0d);
                    float rdsOriginY2 = (float) ((((double) (((float) screenSize.getHeight()) - ((float) screenPoint2.y))) * 2.0d) / ((double) screenSize.getHeight()) - 1.0d);
                    // The distance from the down point, measured as the sum of the x and y
                    // differences, must exceed 4 px. Moving 3 px across and 2 px down gives 5,
                    // which counts as a drag.
                    dragMoved = Math.abs(((float) screenPoint2.x) - downX) + Math.abs(((float) screenPoint2.y) - downY) > 4.0f;
                    if (dragMoved) {
                        smallImageLayout.updateDragPosition(rdsOriginX2, rdsOriginY2);
                        if (twinsAudioController != null) {
                            twinsAudioController.onMove();
                        }
                    }
                    return true;
                default:
                    // Release, cancel and any other action are handled only if the gesture began
                    // inside the small image.
                    if (!isDownInside) {
                        return false;
                    }
                    // The twin audio switcher hears of the release only after a drag. The event is
                    // consumed either way.
                    if (dragMoved && twinsAudioController != null) {
                        twinsAudioController.onUp();
                        return true;
                    }
                    return true;
            }
        }
    }
}
