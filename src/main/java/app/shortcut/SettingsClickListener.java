/*
 * Dialog button listener: type 0 treats payload as an Activity and opens permission settings after
 * dismissing the dialog, and any other type runs payload as a Runnable and then cancels the
 * dialog.
 */
package app.shortcut;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Public class for settings click listener.
 */
public final class SettingsClickListener implements DialogInterface.OnClickListener
{
    public final Object payload;

    public final int actionType;

    public SettingsClickListener(Object payload, int actionType)
    {
        this.actionType = actionType;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (actionType)
        {
            case 0:
                ErrorDialogUtil.openPermissionSettings((Activity) payload, dialog);
                break;
            default:
                Runnable runnable = (Runnable) payload;
                // With a null dialog nothing happens, not even the Runnable; a null Runnable still
                // cancels the dialog.
                if (dialog != null)
                {
                    if (runnable != null)
                    {
                        runnable.run();
                    }

                    dialog.cancel();
                }
                break;
        }
    }
}
