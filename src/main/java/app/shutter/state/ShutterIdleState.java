/*
 * The shutter state machine's idle state: it reacts to touch-down, click, cancel and
 * capture-prepare events and hands off to burst, click-down or post-capture states through the
 * shared controller. Touch-down sends an early pre-capture signal, locks focus and may switch to
 * ClickDownState. A click asks the mode plugin to capture and forces a focus release if the
 * capture is refused. Volume-key clicks on the front camera are delayed 200 ms on a main-thread
 * handler, and onExit drops any that are still pending.
 */
package app.shutter.state;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.HwCameraAdapterWrap;
import app.mode3.ModePluginWrap;
import app.ui.CaptureMetadataKeys;

/**
 * the idle state
 *
 */
public final class ShutterIdleState extends ShutterState
{
    /**
     * When true, onEnter releases focus, but releaseFocus(false) skips the release while the
     * pointer is still pressed.
     */
    private final boolean unlockOnEnter;
    /**
     * main thread handler for the delayed volume key capture
     */
    private Handler handler;

    /**
     * The handler is bound to the main looper, so the delayed capture always runs on the UI
     * thread, whichever thread builds this state.
     */
    public ShutterIdleState(ShutterStateContext context, ShutterStateControllerInterface controller, boolean unlockOnEnter)
    {
        super(context, controller);
        this.handler = new Handler(Looper.getMainLooper());
        this.unlockOnEnter = unlockOnEnter;
    }

    public final void onEnter()
    {
        if(this.unlockOnEnter)
        {
            super.releaseFocus(false);
        }

    }

    public final void onExit()
    {
        // Clears a pending delayed volume-key capture so it cannot fire after the machine has left
        // idle.
        this.handler.removeCallbacksAndMessages((Object)null);
    }

    /**
     * Follow-up of a return to idle that did not unlock on enter: focus is released unless the shutter is still pressed.
     */
    public static void unlockFocus(ShutterIdleState state)
    {
        state.releaseFocus(false);
    }

    protected final boolean startBurstCapture(String trigger, ModePluginWrap modePlugin)
    {
        // Returning true tells onLongClick that the long press was consumed by the burst state.
        this.controller.switchState(new BurstShutterState(this.context, this.controller, modePlugin, trigger));
        return true;
    }

    public final void onCancelled()
    {
        Log.info("h", Log.Domain.WKF, "shutterButton on Cancelled");
        // Undoes the pre-capture signal sent on touch-down before focus is let go.
        super.cancelPrepareCapture();
        super.releaseFocus(false);
    }

    public final void onCaptureProcessPrepare()
    {
        ShutterStateContext contexts = this.context;
        ShutterStateControllerInterface controllers = this.controller;
        controllers.switchState(new PostCaptureState(contexts, controllers));
    }

    public final void onCaptureProcessPrepareFailed()
    {
        super.cancelPrepareCapture();
    }

    public final void onClick(@NonNull final String trigger)
    {
        ShutterStateContext localContext = super.context;
        // In burst mode a plain click does nothing, because the burst state drives capture.
        if("com.huawei.camera2.mode.burst.BurstMode".equals(localContext.getMode().getModeConfiguration2().getName()))

        {
            Log.info("h", Log.Domain.OPS, "BurstMode should not respond OnClick event");
            return;
        }

        // Every trigger except a volume-key click on the front camera captures at once.
        if(!"volumeKey".equals(trigger) || !CameraUtil.isFrontCamera(localContext.getCharacteristics()))
        {
            ModePlugin modePlugin = localContext.getMode().getModePlugin();
            CaptureParameter captureParameter = super.createCaptureParameter(trigger);
            captureParameter.setShutterEventType("click");
            if(!modePlugin.capture(captureParameter))
            {
                // The capture was refused, so focus is released even if the button is still held.
                super.releaseFocus(true);
            }
            else
            {
                Log.pass();
            }
            return;
        }

        // A new volume-key press cancels the previous pending one. For example, presses at 0 ms
        // and 150 ms give a single capture at 350 ms.
        this.handler.removeCallbacksAndMessages((Object)null);
        this.handler.postDelayed(new Runnable()
        {
            public final void run()
            {
                ShutterState state = ShutterIdleState.this;
                ShutterStateContext stateContext = state.context;
                ModePlugin plugin = stateContext.getMode().getModePlugin();
                CaptureParameter parameter = state.createCaptureParameter(trigger);
                parameter.setShutterEventType("click");
                boolean captured = plugin.capture(parameter);
                if(!captured)
                {
                    state.releaseFocus(true);
                }

            }
        }, 200L);

    }

    public final void onTouchDown(String trigger)
    {
        Log touchDownLog = Log.begin("h", "ShutterIdleState.onTouchDown");
        Log preCaptureLog = Log.begin("h", "PreCaptureSent");
        Log sceneLog = Log.begin("h", "CameraScene.onCaptureStart()");
        CameraScene.fastHibernation();
        sceneLog.end();
        ShutterStateContext localContext = this.context;
        boolean prepareCaptureSent;
        if(localContext.isShutterCommandEnabled())
        {
            // With the extended shutter command, the flag stays false, so no preview-flow capture
            // follows below.
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(4);
            prepareCaptureSent = false;
        }
        else if(localContext.isPrepareCaptureEnabled())
        {
            Log.debug("h", "set prepare capture flag start");
            // Flag 1 marks a prepared capture; cancelPrepareCapture later sets it to 2 and pushes
            // it with a capture.
            localContext.getMode().getModePlugin().getMode().getPreviewFlow()
                    .setParameter(CaptureMetadataKeys.prepareCaptureFlag, (byte) 1);
            prepareCaptureSent = true;
        }
        else
        {
            Log.pass();
            prepareCaptureSent = false;
        }

        preCaptureLog.end();
        // lockFocus is always called first. Only when it returns false and the flag was set does a
        // preview capture send the flag right away.
        if(!localContext.getFocusService().lockFocus() && prepareCaptureSent)
        {
            localContext.getMode().getModePlugin().getMode().getPreviewFlow().capture(null);
        }

        // Click-down capture needs the shutter button as trigger plus support from both the mode
        // and the camera.
        if(CameraUtil.isModeSupportClickDownCapture(localContext.getMode().getModeConfiguration2().getName())
                && "shutterButton".equals(trigger)
                && CameraUtil.isClickDownCaptureSupported(localContext.getCharacteristics()))
        {
            ShutterStateControllerInterface localController = this.controller;
            localController.switchState(new ClickDownState(localContext, localController, trigger));
        }

        touchDownLog.end();
    }
}
