package performance;

import com.huawei.camera2.utils.Log;

import app.timing.FrameTimings;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Checks first-frame timings and writes the verdict into the shared flag.
 */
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
        long j = this.timestamp;
        // Total startup duration measured from the start time, and first-frame duration measured
        // from the save start.
        long j2 = j - startTime;
        long j3 = j - frameTimings.getSaveStart();
        Log.info("e", "startupPreviewDur is " + j2 + ", openCameraTotalDur is " + frameTimings.getCaptureDuration()
                + ", startStreamTotalDur is " + frameTimings.getShutterDuration() + ", fistFramePreviewDur is "
                + j3);
        AtomicBoolean atomicBoolean = this.validResult;
        boolean z = false;
        // the whole startup must cover open camera, start stream and first frame durations
        boolean z2 = j2 > 0 && j2 >= frameTimings.getShutterDuration() + frameTimings.getCaptureDuration() + j3;
        // Every partial duration must be positive; zero means that stage was never recorded.
        if (frameTimings.getCaptureDuration() > 0 && frameTimings.getShutterDuration() > 0 && j3 > 0) {
            z = true;
        }
        // Both checks must pass. For example, a total of 500 with parts 200, 150 and 100 is valid.
        atomicBoolean.set(z2 && z);
    }
}
