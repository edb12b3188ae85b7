/*
 * Keeps a list of parameter listeners with no duplicates and passes each change name to them in
 * registration order, skipping null entries.
 */
package com.huawei.camera2.function.mireno.parameter;

import com.huawei.camera2.function.mireno.MireNoManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class ParameterChangedDispatcher {
    private ArrayList<ParameterChangedListener> listeners = new ArrayList(10);

    /**
     * A listener that is already registered is not added again.
     */
    public final void addListener(MireNoManager listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void notifyListeners(String name) {
        Iterator it = this.listeners.iterator();
        // Callbacks run on the caller's thread; adding or removing a listener inside one can make
        // the iterator throw ConcurrentModificationException.
        while (it.hasNext()) {
            ParameterChangedListener listener = (ParameterChangedListener) it.next();
            if (listener != null) {
                listener.onParameterChanged(name);
            }
        }
    }

    public final void removeListener(MireNoManager listener) {
        this.listeners.remove(listener);
    }
}
