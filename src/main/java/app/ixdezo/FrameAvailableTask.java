/*
 * Runs on the render thread for each posted camera frame. It drops the frame when the render state
 * is not active. Otherwise it hands the frame to the recorder, and only if the recorder returns
 * true does it draw, process video and swap the buffer.
 */
package app.ixdezo;

import android.graphics.SurfaceTexture;
import android.util.Size;

import com.huawei.camera2.utils.Log;

// 帧刷新任务
public final class FrameAvailableTask implements Runnable {
    public final FrameAvailableListener listener;
    public final int flowId;
    public final int textureId;
    public final SurfaceTexture texture;
    public final Size size;

    public FrameAvailableTask(FrameAvailableListener frameAvailableListener, int flowId, int textureId, SurfaceTexture surfaceTexture, Size size) {
        listener = frameAvailableListener;
        this.flowId = flowId;
        this.textureId = textureId;
        this.texture = surfaceTexture;
        this.size = size;
    }

    @Override
    public final void run() {
        IxdeZoRenderThread renderThread = listener.renderThread;
        // The state is checked when the task runs rather than when it was posted, so frames queued
        // before release() reset the state are discarded here.
        if (!IxdeZoRenderThread.RenderState.isActive(renderThread.renderState)) {
            Log.warn("g", "onFrameAvailable ignore, is not active");
            return;
        }

        int flowId = this.flowId;
        int textureId = this.textureId;
        Log log = Log.begin("g", "onFrameAvailable flowId=" + flowId + ",textId=" + textureId);
        // A false result leaves this frame undrawn and skips the buffer swap and the first-frame
        // report.
        if (renderThread.recorder.onFrameAvailable(flowId, textureId, texture, size)) {
            renderThread.recorder.drawFrame();
            renderThread.recorder.dealWithVideo();
            IxdeZoRenderThread.onFrameReady(renderThread);
        }
        log.end();
    }
}
