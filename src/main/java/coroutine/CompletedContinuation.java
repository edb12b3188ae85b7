/*
 * A singleton Continuation for a coroutine that has already finished: getContext and resumeWith
 * both throw IllegalStateException with the toString message, so any later attempt to use or
 * resume it fails at once.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

public final class CompletedContinuation
implements Continuation<Object> {
    @NotNull
    public static final CompletedContinuation INSTANCE = new CompletedContinuation();

    private CompletedContinuation() {
    }

    @Override
    @NotNull
    public CoroutineContext getContext() {
        throw new IllegalStateException(this.toString().toString());
    }

    @Override
    public void resumeWith(@NotNull Object object) {
        throw new IllegalStateException(this.toString().toString());
    }

    @Override
    @NotNull
    public String toString() {
        return "This continuation is already complete";
    }
}
