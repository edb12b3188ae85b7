/*
 * Start task that remembers the last mode name and asks for reactivation only when the mode
 * changes.
 */
package app.starttask;

import app.thumbnail.ThumbnailLogUtil;

public final class QuickStartTask extends AbstractStartTask
{
    QuickStartTask(int type) {
        super(type);
    }

    @Override
    public final boolean needReActive(String modeName)
    {
        ThumbnailLogUtil.appendAndLog(androidx.activity.result.MessageLog.builderOf("needReActive : ", modeName, ", current : "), currentMode,
                "StartTaskForServiceHostQuick");
        // A case-insensitive match, such as "Video" after "video", skips reactivation. The first
        // call, with no stored mode, also skips it and only records the name.
        if (modeName != null && modeName.equalsIgnoreCase(currentMode))
        {
            currentMode = modeName;
            return false;
        }
        else if (currentMode == null)
        {
            currentMode = modeName;
            return false;
        }
        else
        {
            currentMode = modeName;
            return true;
        }
    }
}
