/*
 * Consumer that decides whether a FrameTimings holds usable first-frame preview data, measuring
 * every duration to the end timestamp given at construction and writing the verdict into the
 * shared AtomicBoolean.
 */
package performance;

import com.huawei.camera2.utils.Log;

import app.timing.FrameTimings;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class PreviewValidityChecker implements Consumer {
    public final long timestamp;
    public final AtomicBoolean validResult;

    public PreviewValidityChecker(long timestamp, AtomicBoolean validResult) {
        this.timestamp = timestamp;
        this.validResult = validResult;
    }

    @Override
    public final void accept(Object obj) {
        FrameTimings frameTimings = (FrameTimings) obj;
        long startTime = frameTimings.getStartTime();
        long endTime = this.timestamp;
        long startupDuration = endTime - startTime;
        // First-frame time runs from the recorded save start to the end timestamp.
        long firstFrameDuration = endTime - frameTimings.getSaveStart();
        Log.info("e", "startupPreviewDur is " + startupDuration + ", openCameraTotalDur is " + frameTimings.getCaptureDuration()
                + ", startStreamTotalDur is " + frameTimings.getShutterDuration() + ", fistFramePreviewDur is "
                + firstFrameDuration);
        AtomicBoolean atomicBoolean = this.validResult;
        boolean partsRecorded = false;
        // the whole startup must cover open camera, start stream and first frame durations
        boolean coversParts = startupDuration > 0 && startupDuration >= frameTimings.getShutterDuration() + frameTimings.getCaptureDuration() + firstFrameDuration;
        if (frameTimings.getCaptureDuration() > 0 && frameTimings.getShutterDuration() > 0 && firstFrameDuration > 0) {
            partsRecorded = true;
        }
        // Example: start 100 and end 500 give 400; capture 100, shutter 150 and save start 300
        // give 100+150+200 = 450, which exceeds 400, so the flag is set false even though every
        // part is positive.
        atomicBoolean.set(coversParts && partsRecorded);
    }
}
