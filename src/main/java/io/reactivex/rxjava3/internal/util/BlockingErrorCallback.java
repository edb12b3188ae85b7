package io.reactivex.rxjava3.internal.util;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.CountDownLatch;

/**
 * A blocking callback that captures a Throwable instance and
 * lets the thread waiting for completion.
 */
public final class BlockingErrorCallback extends CountDownLatch implements Consumer, Action {

    /**
     * Written before countDown(), so a thread returning from await() sees the value; stays null on
     * normal completion.
     */
    public Throwable error;

    /**
     * A single countdown releases waiters, whichever of error or completion comes first.
     */
    public BlockingErrorCallback() {
        super(1);
    }

    @Override
    public void accept(Object t) {
        error = (Throwable)t;
        countDown();
    }

    @Override
    public void run() {
        countDown();
    }
}
