/*
 * Dialog key listener that exits power-saving mode on key codes 717 and 724 and on volume up or
 * down.
 */
package app.blackscreen;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.IntLog;

final class KeyListener
        implements DialogInterface.OnKeyListener
{
    final BlackScreenController controller;

    KeyListener(BlackScreenController controller)
    {
        this.controller = controller;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
    {
        IntLog.debugInt("keycode is ", keyCode, "i");
        if (keyCode == 717 || keyCode == 724 || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            controller.exitPowerSavingMode();
            return true;
        }
        return false;
    }
}
