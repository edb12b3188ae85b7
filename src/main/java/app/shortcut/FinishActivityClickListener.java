/*
 * Dialog button listener that finishes the activity given at construction through
 * SecurityUtil.safeFinishActivity, whichever button is pressed, and leaves the dialog itself
 * alone.
 */
package app.shortcut;

import android.app.Activity;
import android.content.DialogInterface;

import com.huawei.camera2.utils.SecurityUtil;

/**
 * Public click listener class that finish activity.
 */
public final class FinishActivityClickListener implements DialogInterface.OnClickListener
{
    public final Activity activity;

    public FinishActivityClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SecurityUtil.safeFinishActivity(activity);
    }
}
