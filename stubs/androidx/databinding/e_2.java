/*
 * Stand-in for a class of the data-binding runtime (androidx.databinding), which no registry serves: the generated
 * bindings read its static value before they inflate with the default binding component.
 */
package androidx.databinding;

/**
 * Constants the generated bindings read when they inflate without a binding component of their own.
 */
public final class e_2 {
    /**
     * Marks the default binding component; the generated bindings read it and then pass a null component, which
     * {@link DataBindingUtil} takes as the default one.
     */
    public static final int b = 0;

    private e_2() {
    }
}
