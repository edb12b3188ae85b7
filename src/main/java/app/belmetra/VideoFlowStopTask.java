/*
 * Stops a video capture flow on behalf of the story controller. When pausing is requested, the
 * flow is touched only if it exists and forced pausing is allowed; its pause state is forced and
 * then it is stopped. Without the pause request it is stopped directly.
 */
package app.belmetra;

import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.shared.story.StoryController;

public final class VideoFlowStopTask implements Runnable {
    public final /* synthetic */ StoryController story;
    public final /* synthetic */ boolean shouldPause;
    public final /* synthetic */ boolean forcePauseWhenActive;
    public final /* synthetic */ Mode.CaptureFlow captureFlow;

    public VideoFlowStopTask(StoryController story, boolean shouldPause, boolean forcePauseWhenActive, Mode.CaptureFlow captureFlow) {
        this.story = story;
        this.shouldPause = shouldPause;
        this.forcePauseWhenActive = forcePauseWhenActive;
        this.captureFlow = captureFlow;
    }

    @Override
    public void run() {
        this.story.getClass();
        // A capture flow that is not a VideoFlow throws ClassCastException; null passes the cast.
        final VideoFlow videoFlow = (VideoFlow) this.captureFlow;
        if (this.shouldPause) {
            if (videoFlow != null && this.forcePauseWhenActive) {
                videoFlow.forcePauseState();
                videoFlow.stop();
                return;
            }
            return;
        }
        videoFlow.stop();
    }
}
