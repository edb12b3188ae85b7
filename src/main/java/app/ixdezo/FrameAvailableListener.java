/*
 * Forwards each new-frame callback of a camera SurfaceTexture to the render thread. It packs the
 * stream id, GL texture id and buffer size fixed at construction into a FrameAvailableTask, so the
 * GL work runs through the render thread's handler.
 */
package app.ixdezo;

import android.graphics.SurfaceTexture;
import android.util.Size;

// 帧刷新监听
final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    final IxdeZoRenderThread renderThread;
    final int flowId;
    final int textureId;
    final Size size;

    FrameAvailableListener(IxdeZoRenderThread renderThread, int flowId, int textureId, final Size size) {
        this.renderThread = renderThread;
        this.flowId = flowId;
        this.textureId = textureId;
        this.size = size;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        final int id = flowId;
        final int texture = textureId;
        final Size s = size;
        final SurfaceTexture st = surfaceTexture;
        renderThread.postToGlThread(new FrameAvailableTask(this, id, texture, st, s));
    }
}
