/*
 * Stand-in for androidx.databinding.ViewStubProxy,
 * part of the data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves here.
 */
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

/**
 * Wraps a ViewStub of a binding layout: when the stub inflates, the inflated layout is bound (when it is a binding
 * layout) and the containing binding runs again so that it binds the new binding too.
 */
public class ViewStubProxy {
    private ViewStub viewStub;

    private ViewDataBinding viewDataBinding;

    private View root;

    private ViewStub.OnInflateListener onInflateListener;

    private ViewDataBinding containingBinding;

    private final ViewStub.OnInflateListener proxyListener = new ViewStub.OnInflateListener() {
        @Override
        public void onInflate(ViewStub stub, View inflated) {
            root = inflated;
            // A null containing binding gives a null component and skips the rebinding in this
            // stub; the library reads the containing binding's component without a null check.
            DataBindingComponent component = containingBinding == null ? null : containingBinding.mBindingComponent;
            viewDataBinding = DataBindingUtil.bind(component, inflated, stub.getLayoutResource());
            viewStub = null;
            if (onInflateListener != null) {
                onInflateListener.onInflate(stub, inflated);
                onInflateListener = null;
            }
            if (containingBinding != null) {
                containingBinding.invalidateAll();
                containingBinding.executePendingBindings();
            }
        }
    };

    /**
     * Wraps the given stub.
     *
     * @param viewStub the stub, null when the layout has no such view
     */
    public ViewStubProxy(ViewStub viewStub) {
        this.viewStub = viewStub;
        if (viewStub != null) {
            viewStub.setOnInflateListener(proxyListener);
        }
    }

    /**
     * Sets the binding of the layout that holds the stub.
     *
     * @param containingBinding the binding
     */
    public void setContainingBinding(ViewDataBinding containingBinding) {
        this.containingBinding = containingBinding;
    }

    /**
     * Returns whether the stub has inflated.
     *
     * @return true once inflated
     */
    public boolean isInflated() {
        return root != null;
    }

    /**
     * Returns the inflated view.
     *
     * @return the view, or null before inflation
     */
    public View getRoot() {
        return root;
    }

    /**
     * Returns the binding of the inflated layout.
     *
     * @return the binding, or null before inflation or when the layout is no binding layout
     */
    public ViewDataBinding getBinding() {
        return viewDataBinding;
    }

    /**
     * Returns the stub.
     *
     * @return the stub, or null once inflated
     */
    public ViewStub getViewStub() {
        return viewStub;
    }

    /**
     * Sets a listener told when the stub inflates.
     *
     * @param listener the listener
     */
    public void setOnInflateListener(ViewStub.OnInflateListener listener) {
        if (viewStub != null) {
            onInflateListener = listener;
        }
    }
}
