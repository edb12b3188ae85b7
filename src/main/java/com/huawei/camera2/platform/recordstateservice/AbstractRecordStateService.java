/*
 * Holds one record state shared between threads, starting at IDLE; reads and writes are
 * synchronized on the instance and logged at debug level, tagged with the runtime subclass name.
 */
package com.huawei.camera2.platform.recordstateservice;

import com.huawei.camera2.api.platform.service.RecordStateService;
import com.huawei.camera2.utils.Log;

/**
 * Concrete implementation of the record state service interface.
 */
public class AbstractRecordStateService implements RecordStateService {
    /**
     * Volatile and also guarded by the synchronized getter and setter, the only code here that
     * reads or writes it.
     */
    private volatile RecordState state = RecordState.IDLE;

    @Override
    public synchronized RecordState getState() {
        Log.debug(this.getClass().getSimpleName(), "getRecordState " + state);
        return state;
    }

    @Override
    public synchronized void setState(RecordState state) {
        Log.debug(this.getClass().getSimpleName(), "setRecordState " + state);
        this.state = state;
    }
}
