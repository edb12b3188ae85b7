/*
 * Creates String arrays of a requested length, so Stream.toArray returns String[].
 */
package app.resolution;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {
    @Override // java.util.function.IntFunction
    public final Object apply(int i) {
        return new String[i];
    }
}
