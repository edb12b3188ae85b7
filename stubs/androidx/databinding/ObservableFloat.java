/*
 * Stand-in for androidx.databinding.ObservableFloat,
 * part of the data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves here.
 */
package androidx.databinding;

/**
 * An observable holder of one float value: setting another value notifies the callbacks.
 */
public class ObservableFloat extends BaseObservable {
    private float value;

    /**
     * Creates a field holding 0.
     */
    public ObservableFloat() {
    }

    /**
     * Creates a field holding the given value.
     *
     * @param value the first value
     */
    public ObservableFloat(float value) {
        this.value = value;
    }

    /**
     * Returns the value held.
     *
     * @return the value
     */
    public float get() {
        return value;
    }

    /**
     * Holds the given value and, when it differs from the one held, notifies the callbacks.
     *
     * @param value the new value
     */
    public void set(float value) {
        // Unlike the library's !=, Float.compare stays silent on NaN to NaN but notifies a change
        // between 0f and -0f.
        if (Float.compare(value, this.value) != 0) {
            this.value = value;
            notifyChange();
        }
    }
}
