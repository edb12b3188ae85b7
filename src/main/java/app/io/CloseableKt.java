/*
 * Closes a Closeable at the end of a use block. A null closeable is ignored. With no prior cause,
 * any close failure propagates. With a cause, a close failure is attached to it as suppressed and
 * not thrown, so the original exception stays primary.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

import kotlin.ExceptionsKt;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.Nullable;

public final class CloseableKt {
    @PublishedApi
    @SinceKotlin(version = "1.1")
    public static final void closeFinally(@Nullable Closeable closeable, @Nullable Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable cause2) {
            ExceptionsKt.addSuppressed(cause, cause2);
        }
    }
}
