/*
 * Stand-in for androidx.databinding.ObservableField,
 * part of the data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves here.
 */
package androidx.databinding;

/**
 * An observable holder of one object value: setting another value notifies the callbacks.
 *
 * @param <T> the type of the value
 */
public class ObservableField<T> extends BaseObservable {
    private T value;

    /**
     * Creates a field holding null.
     */
    public ObservableField() {
    }

    /**
     * Creates a field holding the given value.
     *
     * @param value the first value
     */
    public ObservableField(T value) {
        this.value = value;
    }

    /**
     * Returns the value held.
     *
     * @return the value
     */
    public T get() {
        return value;
    }

    /**
     * Holds the given value and, when it is another object than the one held, notifies the callbacks.
     *
     * @param value the new value
     */
    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
