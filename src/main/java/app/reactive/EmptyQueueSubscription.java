/*
 * Base for a subscription and queue that never holds items: request and clear do nothing, isEmpty
 * is true, poll returns null and both offer forms throw; cancel stays overridable.
 */
package app.reactive;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.operators.QueueDisposable;
import io.reactivex.rxjava3.operators.QueueSubscription;

public abstract class EmptyQueueSubscription<T> implements QueueSubscription<T>, QueueDisposable<T> {
    @Override
    public final int requestFusion(int mode) {
        // Grants only the ASYNC bit of the requested mode; a request for SYNC alone returns 0,
        // meaning no fusion.
        return mode & ASYNC;
    }

    @Override
    public final void request(long n) {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final T poll() {
        return null;
    }

    @Override
    public final boolean offer(@NonNull T v) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(@NonNull T v1, @NonNull T v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }


    @Override
    public void cancel() {
    }
}
