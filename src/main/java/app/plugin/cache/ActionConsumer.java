/*
 * One Consumer carries two behaviours, chosen by kind. With kind 0, captured is a mode name and
 * the accepted value an Activity, and a preference is written. With any other kind, captured is a
 * ProMenuBar and the accepted ViewGroup is removed from it.
 */
package app.plugin.cache;

import android.app.Activity;
import android.view.ViewGroup;

import com.huawei.camera2.ui.element.ProMenuBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    public final int kind;
    public final Object captured;

    public ActionConsumer(Object captured, int kind) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        int kind = this.kind;
        Object captured = this.captured;
        switch (kind) {
            case 0:
                String name = (String) captured;
                // The value is written under the mode group state key for this name, with 2 and
                // the activity's camera entry type as further arguments.
                PreferencesUtil.writeString("persist_on_awhile", PreferencesUtil.getModeGroupStateKey(name), 2, ActivityUtil.getCameraEntryType((Activity) value), name);
                return;
            default:
                ((ProMenuBar) captured).removeView((ViewGroup) value);
                return;
        }
    }
}
