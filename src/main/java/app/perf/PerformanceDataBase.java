package app.perf;

/**
 * Base of the performance records: the start and end time points of the measured span, on
 * whatever clock the caller feeds them.
 */
public class PerformanceDataBase {
    /**
     * Both times start at 0, which the getters report as unset. The setters take any value, with
     * no check of order between the two.
     */
    private long startTime;

    private long endTime;

    /**
     * The start time point.
     *
     * @return the start time, 0 when unset
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets the start time point.
     *
     * @param time the start time
     */
    public void setStartTime(long time) {
        startTime = time;
    }

    /**
     * The end time point.
     *
     * @return the end time, 0 when unset
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Sets the end time point.
     *
     * @param time the end time
     */
    public void setEndTime(long time) {
        endTime = time;
    }
}
