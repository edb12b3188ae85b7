/*
 * Stand-in for androidx.databinding.DataBindingComponent,
 * part of the data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves here.
 */
package androidx.databinding;

/**
 * Holder of the instance binding adapters that bindings may need. The app's layouts use only static adapters, so the
 * component carries no getters; bindings take it and hand it on to the bindings they create.
 */
public interface DataBindingComponent {
}
