package app.shortcut;

import android.content.DialogInterface;

/**
 * Public click listener class that open guide tips.
 */
public final class GuideTipsClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ErrorDialogUtil.openGuideTips(dialog);
    }
}
