package com.huawei.camera.controller;

import android.os.ConditionVariable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * A timed wait on a condition, on the clock that runs while the waiting thread blocks, as a phone's does (the host's
 * SystemClock stands still while its main thread waits, so the platform's own loop would never time out).
 */
@Implements(ConditionVariable.class)
public class ShadowConditionVariable {
    @RealObject
    private ConditionVariable condition;

    @Implementation
    protected boolean block(long timeoutMs) {
        // The deadline is taken from the wall clock, which keeps moving while this thread waits;
        // SystemClock would not.
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (condition) {
            // mCondition is the platform's opened flag. It is read again after every wake, since a
            // notify can come before it is set.
            while (timeoutMs != 0 && !(boolean) ReflectionHelpers.getField(condition, "mCondition")
                    && System.currentTimeMillis() < end) {
                try {
                    // The +1 keeps the wait above zero, because wait(0) means wait forever. For
                    // example, 0 ms left becomes wait(1).
                    condition.wait(end - System.currentTimeMillis() + 1);
                } catch (InterruptedException e) {
                    // waits on, as the platform's does
                }
            }
        }
        // A zero timeout means no limit, as on the platform: it blocks until opened and always
        // returns true.
        if (timeoutMs == 0) {
            condition.block();
        }
        return timeoutMs == 0 || (boolean) ReflectionHelpers.getField(condition, "mCondition");
    }
}
