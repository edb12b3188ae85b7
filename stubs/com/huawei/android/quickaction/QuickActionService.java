/*
 * Stand-in for com.huawei.android.quickaction.QuickActionService, the service through which an app gives the phone
 * launcher its quick actions (long-press menu).
 */
package com.huawei.android.quickaction;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * A service that lists an activity's quick actions. This platform's launcher does not bind to it; the app can still
 * ask it for its actions.
 */
public abstract class QuickActionService extends Service {
    /**
     * Returns the quick actions of an activity.
     *
     * @param targetActivityName the activity
     * @return the actions
     */
    public abstract List<QuickAction> onGetQuickActions(ComponentName targetActivityName);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
