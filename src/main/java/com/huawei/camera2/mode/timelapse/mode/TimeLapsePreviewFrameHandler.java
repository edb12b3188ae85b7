/*
 * Samples preview frames for time-lapse. As a post-capture handler on the preview flow, it takes
 * at most one frame per interval while started, converts it from NV21 to NV12 in place and queues
 * it to the encoder. When the count reaches 1200, it halves the count, doubles the interval and
 * tells the encoder to fold. After each call while started, it posts the recorder timer's maximum
 * duration to the main thread. start resets the counters and stop halts sampling; the promise is
 * completed either way.
 */
package com.huawei.camera2.mode.timelapse.mode;

import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

public class TimeLapsePreviewFrameHandler implements Mode.CaptureFlow.PostCaptureHandler {
    private static final String TAG = ("OSGI_NCAM_" + TimeLapsePreviewFrameHandler.class.getSimpleName());
    private final AvcEncoder avcEncoder;
    private int frameInterval;
    private boolean isStarted;
    public long lastFrameTime;
    public int previewFrameCount;
    private UiController uiController;

    public TimeLapsePreviewFrameHandler(AvcEncoder avcEncoder, UiController uiController) {
        this.avcEncoder = avcEncoder;
        this.uiController = uiController;
    }

    public void start() {
        this.frameInterval = 500;
        this.previewFrameCount = 0;
        this.lastFrameTime = 0;
        this.isStarted = true;
    }

    public void stop() {
        this.isStarted = false;
    }

    public int getRank() {
        return 35;
    }

    public void handle(CaptureData data, Promise promise) {
        if (this.isStarted) {
            // A 25 ms tolerance lets slightly early frames count: at the 500 ms start interval,
            // any gap over 475 ms takes a frame.
            if (System.currentTimeMillis() - this.lastFrameTime > ((long) (this.frameInterval - 25))) {
                this.previewFrameCount++;
                this.lastFrameTime = System.currentTimeMillis();
                byte[] na21Data = CameraUtil.getDataFromImage(data.getImage());
                this.avcEncoder.queuePreviewFrame(convertNV21ToNV12(na21Data, data.getImage().getWidth(), data.getImage().getHeight()));
                Log.d(TAG, "previewFrameCount: " + this.previewFrameCount);
            }
            // On reaching the frame limit, halve the count and double the capture interval
            if (this.previewFrameCount >= 1200) {
                // Example: at 1200 frames and 500 ms, the count becomes 600 and the interval 1000
                // ms, so sampling goes on at half the rate.
                this.previewFrameCount /= 2;
                this.frameInterval *= 2;
                Log.d(TAG, "start folding");
                this.avcEncoder.startFolding();
            }
            Runnable settingTime = new Runnable() {
                public void run() {
                    if (TimeLapsePreviewFrameHandler.this.uiController != null && TimeLapsePreviewFrameHandler.this.uiController.getRecorderTimer() != null) {
                        RecorderTimerInterface mRecorderTimer = TimeLapsePreviewFrameHandler.this.uiController.getRecorderTimer();
                        if (mRecorderTimer != null) {
                            // Duration is count plus one divided by 30, halved once that would
                            // reach 1200: count 899 gives 900/30 = 30, and count 1199 gives 600/30
                            // = 20.
                            if (TimeLapsePreviewFrameHandler.this.previewFrameCount + 1 >= 1200) {
                                mRecorderTimer.setMaxDuration(((TimeLapsePreviewFrameHandler.this.previewFrameCount + 1) / 2) / 30);
                            } else {
                                mRecorderTimer.setMaxDuration((TimeLapsePreviewFrameHandler.this.previewFrameCount + 1) / 30);
                            }
                        }
                    }
                }
            };
            HandlerThreadUtil.runOnMainThread(settingTime);
        }
        // Completed whether or not a frame was taken, and also when stopped.
        if (promise != null) {
            promise.done();
        }
    }

    // Swaps the interleaved chroma bytes after the Y plane in place
    private byte[] convertNV21ToNV12(byte[] input, int width, int height) {
        // Chroma starts after width times height luma bytes. Example: a 4x2 frame has 8 Y bytes,
        // so bytes 8↔9 and 10↔11 are swapped; an odd byte count left after the Y plane would index
        // past the end.
        int frameSize = width * height;
        for (int i = frameSize; i < input.length; i += 2) {
            byte temp = input[i];
            input[i] = input[i + 1];
            input[i + 1] = temp;
        }
        return input;
    }
}
