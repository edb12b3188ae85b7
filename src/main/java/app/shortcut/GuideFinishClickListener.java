package app.shortcut;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Public click listener class that open guide tips and finish activity.
 */
public final class GuideFinishClickListener implements DialogInterface.OnClickListener
{
    public final Activity activity;

    public GuideFinishClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ErrorDialogUtil.openGuideAndFinish(activity);
    }
}
