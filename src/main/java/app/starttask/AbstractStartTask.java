/*
 * Base start task that keeps a fixed type number and the current mode name. By default it logs and
 * always asks for reactivation, and it can never be cancelled.
 */
package app.starttask;

import com.huawei.camera2.impl.cameraservice.startcameratask.StartTask;

import app.thumbnail.ThumbnailLogUtil;

public class AbstractStartTask implements StartTask
{
    private int type;
    /**
     * Never assigned in this class; QuickStartTask updates it on each reactivation check.
     */
    protected String currentMode;

    AbstractStartTask(int type)
    {
        this.type = type;
    }


    @Override
    public boolean needReActive(String modeName)
    {
        ThumbnailLogUtil.appendAndLog(androidx.activity.result.MessageLog.builderOf("needReActive : ", modeName, ", current : "), currentMode, "AbstractStartTask");
        return true;
    }


    @Override
    public boolean canCancel()
    {
        return false;
    }

    @Override
    public final void cancel()
    {

    }

    @Override
    public final int getType()
    {
        return type;
    }

}
