package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.secure.android.common.util.LogsUtil;

/**
 * Registered while the watermarks are shown: a change of the system language shows the template
 * texts in the new language, and a change of the configuration lays the watermarks out again.
 */
public final class ThemeUpdater extends BroadcastReceiver {
    private static final String TAG = "WM_ThemeUpdater";

    /**
     * The broadcasts taken.
     */
    public final IntentFilter filter = new IntentFilter();

    private final WmManager manager;

    /**
     * Creates the receiver.
     *
     * @param manager the manager told of the changes
     */
    public ThemeUpdater(WmManager manager) {
        this.manager = manager;
        // onReceive only sees actions added to this filter; a new branch there needs its action
        // added here too.
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches neither branch and is only logged.
        String action = intent == null ? null : intent.getAction();
        LogsUtil.d(TAG, "onReceive " + action);
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            manager.refreshLanguage();
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            manager.configurationChanged();
        }
    }
}
