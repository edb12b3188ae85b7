package app.config;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds a lock, its condition and a time unit
 *
 */
public final class ConditionHolder
{
    /**
     * Condition
     */
    private Condition condition;

    /**
     * lock
     */
    private Lock lock;

    /**
     * timeUnit
     */
    private TimeUnit timeUnit;

    /**
     * construct
     * @param lock the lock
     * @param condition the condition
     * @param timeUnit the time unit
     */
    public ConditionHolder(ReentrantLock lock, Condition condition, TimeUnit timeUnit)
    {
        // Stores the references as given; the lock is exposed through the Lock interface and
        // callers share the same instances.
        this.lock = lock;
        this.condition = condition;
        this.timeUnit = timeUnit;
    }

    /**
     * capture Condition
     * @return the condition
     */
    public final Condition getCondition()
    {
        return condition;
    }

    /**
     * capture lock
     * @return the lock
     */
    public final Lock getLock()
    {
        return lock;
    }

    /**
     * capture timeUnit
     * @return the time unit
     */
    public final TimeUnit getTimeUnit()
    {
        return timeUnit;
    }
}
