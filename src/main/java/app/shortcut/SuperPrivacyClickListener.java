/*
 * Logs the user's confirmation to turn off super privacy on any dialog click, with no other
 * action.
 */
package app.shortcut;

import android.content.DialogInterface;

import com.huawei.camera2.utils.Log;

public final class SuperPrivacyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.info("SuperPrivacyUtil", "Turn off super privacy confirmed by user.");
    }
}
