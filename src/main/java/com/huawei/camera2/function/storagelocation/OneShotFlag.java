/*
 * Boolean flag that starts false and can only be set to true, never cleared.
 */
package com.huawei.camera2.function.storagelocation;

final class OneShotFlag {
    private boolean done = false;

    OneShotFlag() {
    }

    final boolean getDone() {
        return this.done;
    }

    final void markDone() {
        this.done = true;
    }
}
