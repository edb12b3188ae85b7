/*
 * Carries one unpacked motion grid onto the overlay's thread, where it resets the overlay to full
 * alpha, shows it, and hands the grid and the current UI type to the extension for drawing.
 */
package app.motiondetect;

import com.huawei.camera2.api.uiservice.UiType;

final class FrameUpdateTask implements Runnable {
    final MotionDetectExtension owner;
    final int frameWidth;
    final int frameHeight;
    final byte[] frameData;

    FrameUpdateTask(MotionDetectExtension ex, int rate, int range, byte[] mdResult) {
        owner = ex;
        frameWidth = rate;
        frameHeight = range;
        frameData = mdResult;
    }

    @Override
    public void run() {
        owner.motionOverlay.setAlpha(1.0f);
        owner.motionOverlay.show(true);
        UiType uiType = owner.uiService.getUiType();
        owner.drawMotionFrame(uiType, frameWidth, frameHeight, frameData);
    }
}
