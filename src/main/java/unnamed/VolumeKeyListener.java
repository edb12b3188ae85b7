/*
 * Consumes both volume keys, on press and release alike, and lets every other key reach the
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class VolumeKeyListener implements DialogInterface.OnKeyListener {
    // 拦截音量减(25)与音量加(24)按键
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return i == 25 || i == 24;
    }
}
