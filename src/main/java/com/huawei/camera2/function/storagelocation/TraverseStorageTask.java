/*
 * Background task that asks a StorageStrategyManager's current strategy to traverse for available
 * storage under the given card preference. It holds the manager's strategyLock during the call, so
 * the traverse does not interleave with other code locking on it, and it yields false when no
 * strategy is set.
 */
package com.huawei.camera2.function.storagelocation;

import android.os.AsyncTask;

final class TraverseStorageTask extends AsyncTask<Void, Void, Boolean> {
    final StorageStrategyManager strategyManager;
    final boolean preferSdcard;

    TraverseStorageTask(StorageStrategyManager storageStrategyManager, boolean preferSdcard) {
        this.strategyManager = storageStrategyManager;
        this.preferSdcard = preferSdcard;
    }

    @Override
    protected final Boolean doInBackground(Void... voidArr) {
        boolean hasAvailableStorage = false;
        synchronized (this.strategyManager.strategyLock) {
            if (this.strategyManager.strategy != null) {
                hasAvailableStorage = this.strategyManager.strategy.traverseAvaliableStorage(this.preferSdcard);
            }
        }
        return Boolean.valueOf(hasAvailableStorage);
    }
}
