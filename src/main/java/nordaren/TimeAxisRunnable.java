package nordaren;

import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;

/**
 * Main-thread task that shows a text on a segment of the story time axis.
 */
public final class TimeAxisRunnable implements Runnable {
    private final ClipsTimeAxis axis;

    private final int position;

    private final String text;

    /**
     * What the task does: 0 updates the segment at the position.
     */
    private final int kind;

    /**
     * Creates the task.
     *
     * @param axis the time axis
     * @param position the segment position on the axis
     * @param text the text to show
     * @param kind what the task does; 0 updates the segment
     */
    public TimeAxisRunnable(ClipsTimeAxis axis, int position, String text, int kind) {
        // The values are captured when the task is built; the text shown is the one passed then.
        this.axis = axis;
        this.position = position;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 0 does nothing, and nothing is logged.
        if (kind == 0) {
            ClipsTimeAxis.updateSegment(axis, position, text);
        }
    }
}
