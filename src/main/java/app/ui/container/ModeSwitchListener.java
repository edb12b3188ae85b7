/*
 * Reacts to the start of a mode switch on behalf of a CameraContainer. It records the target mode
 * name and posts a container task unless both modes are in a fixed set of mode names. Then,
 * depending on the container's doAnim flag, it either re-arms the container's delayed hide task or
 * starts the switch animation. Nothing happens when a switch ends.
 */
package app.ui.container;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;

/**
 {@link ModeSwitchService.ModeSwitchCallback2} implementation.
 */
final class ModeSwitchListener extends ModeSwitchService.ModeSwitchCallback2
{
    /** Effect Bar */
    final CameraContainer effectBar;

    /**
     Constructor
     @param effectBar Effect Bar
     */
    ModeSwitchListener(CameraContainer effectBar)
    {
        this.effectBar = effectBar;
    }

    /**
     {@inheritDoc}
     */
    @Override
    public final void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam oldMode, @NonNull ModeSwitchService.ModeParam newMode)
    {
        // Save target mode name
        String targetModeName = newMode.name;
        // Stored on the container first, before any task is posted or any animation starts.
        this.effectBar.targetModeName = targetModeName;
        String oldModeName = oldMode.name;
        String newModeName = newMode.name;

        // The list is rebuilt on every call, and matching is by exact full mode name.
        ArrayList<String> noBgAlphaModeList = new ArrayList<>();
        noBgAlphaModeList.add("com.huawei.camera2.mode.slowmotion.SlowMotionMode");
        noBgAlphaModeList.add("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
        noBgAlphaModeList.add("com.huawei.camera2.mode.vlog.VlogSingleVideoMode");
        noBgAlphaModeList.add("com.huawei.camera2.mode.velsalia.VelsaLiaMode");
        noBgAlphaModeList.add("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion");
        noBgAlphaModeList.add("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse");
        noBgAlphaModeList.add("com.huawei.camera2.mode.beauty.BeautyMode");
        noBgAlphaModeList.add("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");
        noBgAlphaModeList.add("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode");

        // The task is skipped only when both the old and new modes are in the list. For example,
        // BeautyMode to SlowMotionMode posts nothing, while BeautyMode to any unlisted mode posts
        // it.
        if (!noBgAlphaModeList.contains(newModeName) || !noBgAlphaModeList.contains(oldModeName))
        {
            HandlerThreadUtil.runOnMainThread(new ContainerTaskRunnable(this.effectBar, 0));
        }

        // When doAnim is already true, the animation is not started again. The pending hideTask is
        // removed and re-posted 550 ms later, so its delay restarts from this call, and only the
        // effect target is updated.
        if (this.effectBar.doAnim)
        {
            // onSwitchModeBegin called twice, re-post hideTask on main handler
            Log.info("EffectBar", "onSwitchModeBegin called twice");
            this.effectBar.handler.removeCallbacks(this.effectBar.hideTask);
            this.effectBar.handler.postDelayed(this.effectBar.hideTask, 550);
            CameraContainer.updateEffectTarget(this.effectBar, newMode);
            return;
        }

        CameraContainer.switchModeWithAnim(this.effectBar, oldMode, newMode);

        // If switchModeWithAnim left doAnim true, the pending hideTask is cancelled rather than
        // re-posted.
        if (this.effectBar.doAnim)
        {
            this.effectBar.handler.removeCallbacks(this.effectBar.hideTask);
        }
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onSwitchModeBegin doAnim="), this.effectBar.doAnim, "EffectBar");
    }

    /**
     {@inheritDoc}
     */
    @Override
    public final void onSwitchModeEnd()
    {
    }
}
