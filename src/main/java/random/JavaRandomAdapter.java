package random;

import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;

/**
 * Kotlin random whose values come from a java.util.Random delegate.
 */
abstract public class JavaRandomAdapter extends Random {
    /**
     * Only nextInt() is routed to the delegate; other Random methods keep their inherited
     * behaviour.
     */
    @Override
    public final int nextInt() {
        return this.getDelegate().nextInt();
    }

    @NotNull
    public abstract java.util.Random getDelegate();
}
