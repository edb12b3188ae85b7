/*
 * Small helpers for positive-number argument checks and a shared equality predicate.
 */
package app.util3;

import io.reactivex.rxjava3.functions.BiPredicate;

import java.util.Objects;

public final class Functions
{
    static final BiPredicate<Object, Object> EQUALS_PREDICATE = new EqualsPredicate();

    /**
     * Returns one shared predicate for every T through an unchecked cast; Objects.equals makes two
     * nulls equal and a null against a non-null unequal.
     */
    public static <T> BiPredicate<T, T> equalsPredicate()
    {
        return (BiPredicate<T, T>)EQUALS_PREDICATE;
    }

    public static void requirePositiveInt(int value, String name)
    {
        // Zero and negatives both fail; for value 0 and name "count" the message reads "count > 0
        // required but it was 0".
        if (value <= 0)
        {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
    }

    public static void requirePositiveLong(long value, String name) {
        if (value <= 0L) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
    }

    static final class EqualsPredicate implements BiPredicate<Object, Object>
    {
        @Override
        public final boolean test(Object t1, Object t2)
        {
            return Objects.equals(t1, t2);
        }
    }
}
