package app.shortcut;

import android.content.DialogInterface;

/**
 * Public click listener class that only lets the dialog close.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing, just destroy the dialog.
    }
}
