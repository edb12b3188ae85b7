/*
 * Holds at most one start task under the object's lock. initTask creates it from the quick-start
 * flag, and mode deactivation or camera close clears it. Queries go to the task, or fall back to
 * defaults when there is none.
 */
package app.starttask;

import com.huawei.camera2.impl.cameraservice.startcameratask.StartTaskManagerInterface;
import com.huawei.camera2.impl.cameraservice.utils.Log;

public final class StartTaskManager implements StartTaskManagerInterface
{
    /**
     * Null until initTask runs, and null again after onModeDeActive or onCameraClosed.
     */
    private AbstractStartTask task;

    @Override
    public final synchronized void initTask(String modeName, boolean isQuickStart)
    {
        Log.info("c",
                "initTask : " + modeName + ", isQuickStart : " + isQuickStart);
        // An existing task is kept even if the quick-start flag differs, so a new type takes
        // effect only after the task is cleared.
        if (task == null)
        {
            Log.warn("c", "initTask task == null");
            int startType = isQuickStart ? 2 : 0;
            task = produceTask(startType);
        }
    }

    @Override
    public final int getTaskType()
    {
        synchronized (this)
        {
            if (task != null)
            {
                return task.getType();
            }
        }
        // -1 means no task exists.
        return -1;
    }

    @Override
    public final void onModeDeActive()
    {
        synchronized (this)
        {
            if (task != null)
            {
                task = null;
            }
        }
    }

    @Override
    public final void onCameraClosed()
    {
        synchronized (this)
        {
            if (task != null)
            {
                task = null;
            }
        }
    }

    @Override
    public final boolean needReActive(String modeName)
    {
        synchronized (this)
        {
            if (task != null)
            {
                return task.needReActive(modeName);
            }
            Log.warn("c", "onModeActive : " + modeName);
        }
        // With no task, the mode is always reactivated.
        return true;
    }

    private static AbstractStartTask produceTask(int taskType)
    {
        Log.info("c", "produceTask : " + taskType);
        switch (taskType)
        {
            case 0:
                return new NormalStartTask(taskType);
            case 1:
            // initTask passes only 0 or 2. Type 1 also yields a quick task, and any other value
            // yields null.
            case 2:
                return new QuickStartTask(taskType);
            default:
                return null;
        }
    }
}
