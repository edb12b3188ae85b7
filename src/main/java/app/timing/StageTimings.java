package app.timing;

import app.perf.PerformanceDataBase;

/**
 * 记录音频、视频、传感器流程的起止时间点及计时原点
 */
public final class StageTimings extends PerformanceDataBase
{
    /**
     * 计时原点时间
     */
    private long clockOrigin;

    /**
     * 音频流程开始时间
     */
    private long audioStart;

    /**
     * 音频流程结束时间
     */
    private long audioEnd;

    /**
     * 视频流程开始时间
     */
    private long videoStart;

    /**
     * 视频流程结束时间
     */
    private long videoEnd;

    /**
     * 传感器流程开始时间
     */
    private long sensorStart;

    /**
     * 传感器流程结束时间
     */
    private long sensorEnd;

    /**
     * 获取传感器流程时长
     *
     * @return 传感器流程时长
     */
    public long getSensorDuration()
    {
        // Unset fields default to 0, so a stage that never ran reports 0 and a half-recorded one
        // reports a misleading value.
        return sensorEnd - sensorStart;
    }

    /**
     * 获取视频流程时长
     *
     * @return 视频流程时长
     */
    public long getVideoDuration()
    {
        return videoEnd - videoStart;
    }

    /**
     * 获取音频流程时长
     *
     * @return 音频流程时长
     */
    public long getAudioDuration()
    {
        return audioEnd - audioStart;
    }

    /**
     * 获取从计时原点到结束时间之间的时长
     *
     * @return 从计时原点到结束时间之间的时长
     */
    public long getClockElapsed()
    {
        // Depends on the base class end time sharing a clock with clockOrigin; e.g. end 5000 and
        // origin 3000 gives 2000.
        return getEndTime() - clockOrigin;
    }

    /**
     * 获取从起始时间到计时原点之间的时长
     *
     * @return 计时原点相对起始时间的偏移
     */
    public long getClockOffset()
    {
        // Negative when the origin was set before the base start time, e.g. origin 900 and start
        // 1000 gives -100.
        return clockOrigin - getStartTime();
    }

    /**
     * 设置传感器流程开始时间
     *
     * @param time 传感器流程开始时间
     */
    public void setSensorStart(long time)
    {
        sensorStart = time;
    }

    /**
     * 设置传感器流程结束时间
     *
     * @param time 传感器流程结束时间
     */
    public void setSensorEnd(long time)
    {
        sensorEnd = time;
    }

    /**
     * 设置视频流程开始时间
     *
     * @param time 视频流程开始时间
     */
    public void setVideoStart(long time)
    {
        videoStart = time;
    }

    /**
     * 设置视频流程结束时间
     *
     * @param time 视频流程结束时间
     */
    public void setVideoEnd(long time)
    {
        videoEnd = time;
    }

    /**
     * 设置音频流程开始时间
     *
     * @param time 音频流程开始时间
     */
    public void setAudioStart(long time)
    {
        audioStart = time;
    }

    /**
     * 设置音频流程结束时间
     *
     * @param time 音频流程结束时间
     */
    public void setAudioEnd(long time)
    {
        audioEnd = time;
    }

    /**
     * 设置计时原点时间
     *
     * @param time 计时原点时间
     */
    public void setClockOrigin(long time)
    {
        clockOrigin = time;
    }
}
