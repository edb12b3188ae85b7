/*
 * Runs QueryTask instances one at a time on a dedicated HandlerThread. It also provides a lock and
 * condition that let a thread wait for a signal or a timeout. The single instance is created
 * lazily through ThreadManagerHolder and starts the looper thread in its constructor. enqueue
 * posts a task as a Message whose what is the task id and whose obj is the task, and the handler
 * then calls execute. lockExecutor must be held around blockExecutor and unblockExecutor, because
 * Condition.await and signalAll require the owning lock.
 */
package com.huawei.pluginmarket.model.cloud;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import plugin.market.PluginLog;

final class QueryThreadManager {
    private static final String TAG = "PluginMarket_" + QueryThreadManager.class.getSimpleName();
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
    private QueryHandler handler;
    private final Condition condition;
    private final ReentrantLock lock;
    private HandlerThread queryThread = new HandlerThread("PluginMarketQueryThread");
    /**
     * Counter behind nextSequence; the first value handed out is 1.
     */
    private AtomicInteger sequence;

    static final class ThreadManagerHolder {
        static final QueryThreadManager INSTANCE = new QueryThreadManager();
    }

    private static final class QueryHandler extends Handler {
        QueryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            PluginLog.debugFormat(TAG, "receive message {}", new Message[] {message});
            Object task = message.obj;
            // Messages whose obj is not a QueryTask are ignored. execute runs on this one thread,
            // so a slow task delays every queued task behind it.
            if (task instanceof QueryTask) {
                ((QueryTask) task).execute();
            }
        }
    }

    private QueryThreadManager() {
        // Exceptions escaping a task on the query thread are logged here together with the thread
        // name.
        queryThread.setUncaughtExceptionHandler((t, e) -> {
            String warning = t.getName() + ": " + e.getMessage();
            PluginLog.warn(TAG, warning);
        });
        PluginLog.info(TAG, "start query thread looper.");
        queryThread.start();
        // start must come before getLooper, which blocks until the thread's looper exists, so the
        // handler is bound to a running looper.
        handler = new QueryHandler(queryThread.getLooper());
        sequence = new AtomicInteger(0);
        new SparseArray(1);
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }

    /**
     * Waits up to 10 seconds or until unblockExecutor signals, whichever comes first, and the
     * caller must hold the lock. A timeout, a spurious wakeup and an interrupt all just return;
     * the interrupt is only logged.
     */
    final void blockExecutor() {
        Serializable[] serializableArr = new Serializable[2];
        serializableArr[0] = 10L;
        TimeUnit timeUnit = TIMEOUT_UNIT;
        serializableArr[1] = timeUnit.name();
        PluginLog.debugFormat(TAG, "block executor thread with timeout {} {}", serializableArr);
        try {
            condition.await(10, timeUnit);
        } catch (InterruptedException e) {
            PluginLog.error(TAG, "thread was interrupted.");
        }
        PluginLog.debug("wait finished.", TAG);
    }

    final void lockExecutor() {
        PluginLog.debugFormat(TAG, "Lock {}", new Lock[] {lock});
        lock.lock();
        PluginLog.debug("Lock end", TAG);
    }

    /**
     * Atomic, so concurrent callers get distinct values 1, 2, 3 and so on; after Integer.MAX_VALUE
     * the count wraps to negative.
     */
    final int nextSequence() {
        return sequence.addAndGet(1);
    }

    /**
     * Posting to the handler queues tasks in FIFO order on the query thread.
     */
    final void enqueue(QueryTask task) {
        PluginLog.debugFormat(TAG, "put task {}", new Integer[] {task.taskId});
        Message message = handler.obtainMessage(task.taskId, task);
        message.sendToTarget();
    }

    /**
     * Wakes every waiter. The caller must hold the lock, otherwise signalAll throws
     * IllegalMonitorStateException.
     */
    final void unblockExecutor() {
        PluginLog.debug("unblock executor thread.", TAG);
        condition.signalAll();
    }

    /**
     * Must be called by the thread that called lockExecutor, once for each lock call.
     */
    final void unlockExecutor() {
        PluginLog.debugFormat(TAG, "unLock {}", new Lock[] {lock});
        lock.unlock();
        PluginLog.debug("unLock end", TAG);
    }
}
