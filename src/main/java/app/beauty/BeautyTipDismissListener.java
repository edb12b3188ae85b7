/*
 * Marks the beauty tip dialog as shown in preferences whenever it is dismissed, which stops later
 * showTipDialog calls from showing it.
 */
package app.beauty;

import android.content.DialogInterface;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

public final class BeautyTipDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        PreferencesUtil.writeString("persist_never_restore", "user_beauty_tip_dialog_shown", "true");
        Log.debug("d", "Beauty tip dialog dismissed.");
    }
}
