/*
 * Closeable whose close does nothing, so closing it in try-with-resources releases nothing.
 */
package app.io2;

import java.io.Closeable;

public final class ManagedCloseable<Type> implements Closeable {
    @Override
    public void close() {
    }
}
