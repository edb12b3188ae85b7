/*
 * Radix check: c throws IllegalArgumentException unless i lies in 2..36 inclusive, so 16 passes
 * while 37 fails with the range in the message.
 */
package kotlin.text;

import kotlin.PublishedApi;

import ranges.NumberProgression;
import ranges.NumberRange;

public final class a extends b {
    @PublishedApi
    public static void c(int i) {
        NumberProgression range = new NumberRange(2, 36);
        if (!(range.first() <= i && i <= range.last())) {
            throw new IllegalArgumentException("radix " + i + " was not in valid range " + new NumberRange(2, 36));
        }
    }
}
