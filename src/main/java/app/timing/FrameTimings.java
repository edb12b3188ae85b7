package app.timing;

import app.perf.PerformanceDataBase;

/**
 * 记录拍照流程中各阶段的起止时间点
 * [拍照，对焦，测光，快门，图像处理，编码，保存]
 */
public final class FrameTimings extends PerformanceDataBase
{
    /**
     * 拍照启动点时间
     */
    private long captureStart;

    /**
     * 拍照完成点时间
     */
    private long captureEnd;

    /**
     * 对焦启动点时间
     */
    private long focusStart;

    /**
     * 对焦完成点时间
     */
    private long focusEnd;

    /**
     * 测光启动点时间
     */
    private long exposureStart;

    /**
     * 测光完成点时间
     */
    private long exposureEnd;

    /**
     * 快门启动点时间
     */
    private long shutterStart;

    /**
     * 快门完成点时间
     */
    private long shutterEnd;

    /**
     * 图像处理启动点时间
     */
    private long processStart;

    /**
     * 图像处理完成点时间
     */
    private long processEnd;

    /**
     * 编码启动点时间
     */
    private long encodeStart;

    /**
     * 编码完成点时间
     */
    private long encodeEnd;

    /**
     * 图像存储启动点时间
     */
    private long saveStart;

    /**
     * 图像存储完成点时间
     */
    private long saveEnd;

    /**
     * 获取从对焦启动到对焦完成之间的时长
     *
     * @return 对焦阶段时长
     */
    public long getFocusDuration()
    {
        // Plain difference of the two points, so the unit follows whatever clock the setters were
        // fed; if the end point was never set the result is negative, e.g. 0 - 1200 = -1200.
        return focusEnd - focusStart;
    }

    /**
     * 获取从测光启动到测光完成之间的时长
     *
     * @return 测光阶段时长
     */
    public long getExposureDuration()
    {
        // Same rule as the other durations: both points must come from one clock, and an unset end
        // gives a negative value.
        return exposureEnd - exposureStart;
    }

    /**
     * 获取从快门启动到快门完成之间的时长
     *
     * @return 快门阶段时长
     */
    public long getShutterDuration()
    {
        // An unset start is 0, so the duration then equals the raw end timestamp rather than a
        // real stage length.
        return shutterEnd - shutterStart;
    }

    /**
     * 获取从图像处理启动到图像处理完成之间的时长
     *
     * @return 图像处理阶段时长
     */
    public long getProcessDuration()
    {
        return processEnd - processStart;
    }

    /**
     * 获取从编码启动到编码完成之间的时长
     *
     * @return 编码阶段时长
     */
    public long getEncodeDuration()
    {
        return encodeEnd - encodeStart;
    }

    /**
     * 获取从保存启动到保存完成之间的时长
     *
     * @return 保存阶段时长
     */
    public long getSaveDuration()
    {
        return saveEnd - saveStart;
    }

    /**
     * 获取图像存储启动点时间
     *
     * @return 图像存储启动点时间
     */
    public long getSaveStart()
    {
        // Exposed on its own, unlike the other start points, so callers can place saving on an
        // absolute timeline.
        return saveStart;
    }

    /**
     * 获取从拍照启动到拍照完成之间的时长
     *
     * @return 拍照阶段时长
     */
    public long getCaptureDuration()
    {
        // Overall capture span; it is not checked against the sum of the inner stages, which may
        // overlap or leave gaps.
        return captureEnd - captureStart;
    }

    /**
     * 设置对焦启动点时间
     *
     * @param time 对焦启动点时间
     */
    public void setFocusStart(long time)
    {
        focusStart = time;
    }

    /**
     * 设置对焦完成点时间
     *
     * @param time 对焦完成点时间
     */
    public void setFocusEnd(long time)
    {
        focusEnd = time;
    }

    /**
     * 设置测光启动点时间
     *
     * @param time 测光启动点时间
     */
    public void setExposureStart(long time)
    {
        exposureStart = time;
    }

    /**
     * 设置测光完成点时间
     *
     * @param time 测光完成点时间
     */
    public void setExposureEnd(long time)
    {
        exposureEnd = time;
    }

    /**
     * 获取编码启动点时间
     *
     * @return 编码启动点时间
     */
    public long getEncodeStart()
    {
        // Raw encode start point, returned without any offset, for callers that need an absolute
        // time rather than a span.
        return encodeStart;
    }

    /**
     * 设置编码启动点时间
     *
     * @param time 编码启动点时间
     */
    public void setEncodeStart(long time)
    {
        encodeStart = time;
    }

    /**
     * 设置编码完成点时间
     *
     * @param time 编码完成点时间
     */
    public void setEncodeEnd(long time)
    {
        encodeEnd = time;
    }

    /**
     * 设置拍照启动点时间
     *
     * @param time 拍照启动点时间
     */
    public void setCaptureStart(long time)
    {
        captureStart = time;
    }

    /**
     * 设置拍照完成点时间
     *
     * @param time 拍照完成点时间
     */
    public void setCaptureEnd(long time)
    {
        captureEnd = time;
    }

    /**
     * 设置快门启动点时间
     *
     * @param time 快门启动点时间
     */
    public void setShutterStart(long time)
    {
        shutterStart = time;
    }

    /**
     * 设置快门完成点时间
     *
     * @param time 快门完成点时间
     */
    public void setShutterEnd(long time)
    {
        shutterEnd = time;
    }

    /**
     * 设置图像处理启动点时间
     *
     * @param time 图像处理启动点时间
     */
    public void setProcessStart(long time)
    {
        processStart = time;
    }

    /**
     * 设置图像处理完成点时间
     *
     * @param time 图像处理完成点时间
     */
    public void setProcessEnd(long time)
    {
        processEnd = time;
    }

    /**
     * 设置保存启动点时间
     *
     * @param time 保存启动点时间
     */
    public void setSaveStart(long time)
    {
        saveStart = time;
    }

    /**
     * 设置保存完成点时间
     *
     * @param time 保存完成点时间
     */
    public void setSaveEnd(long time)
    {
        saveEnd = time;
    }
}
