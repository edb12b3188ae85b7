/*
 * Adapts one held object to five listener interfaces by casting it to the type each callback needs
 * and forwarding the call to it. Each callback uses a different target type, so a given delegate
 * can serve only the callbacks whose cast fits the object it wraps. Any other callback on that
 * delegate throws ClassCastException.
 */
package camera.bridge;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.internal.RangeConfigurationImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseMivoViaFunction;
import com.huawei.camera2.processer.BaseGlRenderThread;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.element.WaveHorizontalBar;
import com.huawei.camera2.ui.render.HorizontalSeekBarRenderer;
import com.huawei.camera2.utils.HomeKeyBroadcastReceiver;
import com.huawei.camera2.utils.RotateHelper;

public final class CallbackDelegate implements HomeKeyBroadcastReceiver.HomeKeyCallback, CaptureListener.MetadataListener,
        BaseGlRenderThread.FrameUpdateListener, RotateHelper.OnSetRotationListener,
        WaveHorizontalBar.OnValueChangedListener {
    /**
     * Held as Object and cast anew in every callback; HomeKeyManager wraps a Bus here, so only
     * notifyKeyDown is valid for those delegates.
     */
    public final Object target;

    public CallbackDelegate(Object target) {
        this.target = target;
    }

    @Override
    public void notifyKeyDown(int reason) {
        ((Bus)this.target).post(new GlobalChangeEvent.SystemDialogsClosed(reason));
    }

    @Override
    public boolean onFirstFrameUpdated() {
        // The boolean result comes straight from the static handler applied to the target.
        return BaseMivoViaFunction.handleFirstFrame((BaseMivoViaFunction)this.target);
    }

    @Override
    public void onMetadataArrived(TotalCaptureResult totalCaptureResult) {
        // Passes the capture result through to the target preview flow without inspecting it.
        PreviewFlowImpl.notifyMetadataAvailable((PreviewFlowImpl)this.target, totalCaptureResult);
    }

    @Override
    public void onValueChanged(float value) {
        // The target must be a RangeConfigurationImpl; the new value is forwarded as is.
        HorizontalSeekBarRenderer.changeRangeValue((RangeConfigurationImpl)this.target, value);
    }

    @Override
    public void setRotation(int reason) {
        ((LottieShadowView)this.target).setRotation(reason);
    }
}
