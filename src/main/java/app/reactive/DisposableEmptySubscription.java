/*
 * An always-empty subscription whose cancel and dispose both set a volatile flag, which isDisposed
 * then reports.
 */
package app.reactive;

public final class DisposableEmptySubscription<T> extends EmptyQueueSubscription<T> {
    volatile boolean disposed;
    @Override
    public void cancel() {
        disposed = true;
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
