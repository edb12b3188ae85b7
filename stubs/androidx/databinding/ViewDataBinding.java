/*
 * Stand-in for androidx.databinding.ViewDataBinding,
 * part of the data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves here.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

/**
 * Base of the generated bindings: it maps the views of an inflated layout by their tags and ids, keeps the
 * observables that the bindings read, and runs the binding again (on the main thread) when one of them changes.
 */
public abstract class ViewDataBinding extends BaseObservable {
    private static final String BINDING_TAG_PREFIX = "binding_";

    private static final String LAYOUT_TAG_PREFIX = "layout";

    private static final String INCLUDE_TAG_SUFFIX = "_0";

    /**
     * The key of the root view's keyed tag that holds its binding: the app's dataBinding id, as the runtime's own.
     */
    private static final int BINDING_TAG_KEY = com.huawei.camera.R.id.dataBinding;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The component that this binding was created with.
     */
    protected final DataBindingComponent mBindingComponent;

    private final View root;

    private final PropertyListener[] localFieldObservers;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            // At this point the data-binding runtime also drops listeners of garbage-collected
            // bindings, taken from a reference queue. This stub has no such queue; a
            // PropertyListener is removed only when its observable next reports a change.
            synchronized (ViewDataBinding.this) {
                pendingRebind = false;
            }
            if (!root.isAttachedToWindow()) {
                root.removeOnAttachStateChangeListener(attachListener);
                root.addOnAttachStateChangeListener(attachListener);
                return;
            }
            executePendingBindings();
        }
    };

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            view.removeOnAttachStateChangeListener(this);
            rebindRunnable.run();
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

    private boolean pendingRebind;

    private boolean executingPendingBindings;

    private ViewDataBinding containingBinding;

    private LifecycleOwner lifecycleOwner;

    private LifecycleEventObserver startObserver;

    /**
     * Creates the binding of the given root view.
     *
     * @param bindingComponent the component, a {@link DataBindingComponent} or null
     * @param root the root view of the layout
     * @param localFieldCount the number of observables that the binding reads
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = checkAndCastToBindingComponent(bindingComponent);
        this.root = root;
        this.localFieldObservers = new PropertyListener[localFieldCount];
    }

    /**
     * Sets a variable of the layout by its id.
     *
     * @param variableId the variable id
     * @param value the value
     * @return true when the layout has that variable
     */
    public abstract boolean setVariable(int variableId, Object value);

    /**
     * Marks every expression dirty and asks for a new binding pass.
     */
    public abstract void invalidateAll();

    /**
     * Returns whether a binding pass is due.
     *
     * @return true when some expression is dirty
     */
    public abstract boolean hasPendingBindings();

    /**
     * Called when an observable that the binding reads changed.
     *
     * @param localFieldId the slot of the observable
     * @param object the observable
     * @param fieldId the property that changed, 0 for all
     * @return true when the change needs a new binding pass
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * Writes the dirty expressions to the views.
     */
    protected abstract void executeBindings();

    /**
     * Returns the root view of the layout.
     *
     * @return the root view
     */
    public View getRoot() {
        return root;
    }

    /**
     * Runs the pending binding pass now, on the calling thread.
     */
    public void executePendingBindings() {
        if (containingBinding == null) {
            executeBindingsInternal();
        } else {
            containingBinding.executePendingBindings();
        }
    }

    private void executeBindingsInternal() {
        if (executingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        // Unlike the runtime, no OnRebindCallback is told of the pass here or can halt it before
        // executeBindings runs.
        executingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            executingPendingBindings = false;
        }
    }

    /**
     * Runs the pending binding pass of another binding (an included one or one inflated from a stub).
     *
     * @param other the other binding
     */
    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /**
     * Asks for a binding pass on the main thread; the binding that contains this one runs it when there is one.
     */
    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        LifecycleOwner owner = lifecycleOwner;
        if (owner != null && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // Every rebind is posted to the main-looper handler. The runtime instead schedules it as a
        // Choreographer frame callback on API 16 and up, so here the pass runs on the next
        // main-looper turn rather than the next frame.
        MAIN_HANDLER.post(rebindRunnable);
    }

    /**
     * Sets the lifecycle owner: while it is not started, binding passes wait; they run when it starts.
     *
     * @param owner the owner, or null
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner == owner) {
            return;
        }
        if (lifecycleOwner != null && startObserver != null) {
            lifecycleOwner.getLifecycle().removeObserver(startObserver);
        }
        lifecycleOwner = owner;
        if (owner != null) {
            if (startObserver == null) {
                startObserver = (source, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        executePendingBindings();
                    }
                };
            }
            // The runtime also hands the owner to each local field observer so LiveData fields
            // follow its lifecycle. This stub observes only Observable fields and passes the owner
            // nowhere else.
            owner.getLifecycle().addObserver(startObserver);
        }
    }

    /**
     * Links an included binding to this one, so that its rebinds run with this binding's.
     *
     * @param included the included binding
     */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.containingBinding = this;
        }
    }

    /**
     * Records this binding as the binding of its root view (in a keyed tag of the view).
     *
     * @param view the root view
     */
    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG_KEY, this);
    }

    /**
     * Returns the binding recorded for a root view.
     *
     * @param view the view
     * @return the binding, or null
     */
    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object binding = view.getTag(BINDING_TAG_KEY);
        // A tag under this key that is not a binding gives null here, while the runtime casts it
        // and would throw ClassCastException.
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    /**
     * Observes the given observable in the given slot, dropping the one observed there before.
     *
     * @param localFieldId the slot
     * @param observable the observable, or null to observe nothing there
     * @return true when the slot now observes another object
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (observable == null) {
            return unregisterFrom(localFieldId);
        }
        PropertyListener listener = localFieldObservers[localFieldId];
        if (listener != null && listener.target == observable) {
            return false;
        }
        unregisterFrom(localFieldId);
        listener = new PropertyListener(this, localFieldId, observable);
        localFieldObservers[localFieldId] = listener;
        observable.addOnPropertyChangedCallback(listener);
        return true;
    }

    /**
     * Stops observing the observable of the given slot.
     *
     * @param localFieldId the slot
     * @return true when the slot observed something
     */
    protected boolean unregisterFrom(int localFieldId) {
        PropertyListener listener = localFieldObservers[localFieldId];
        if (listener == null) {
            return false;
        }
        localFieldObservers[localFieldId] = null;
        listener.target.removeOnPropertyChangedCallback(listener);
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    /**
     * Inflates a layout and binds it (used by the generated inflate methods).
     *
     * @param inflater the inflater
     * @param layoutId the layout
     * @param parent the parent, or null
     * @param attachToParent whether to add the layout to the parent
     * @param bindingComponent the component, or null
     * @param <T> the binding type
     * @return the binding
     */
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                checkAndCastToBindingComponent(bindingComponent));
    }

    /**
     * Binds an inflated layout (used by the generated bind methods).
     *
     * @param bindingComponent the component, or null
     * @param view the root view
     * @param layoutId the layout
     * @return the binding
     */
    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(checkAndCastToBindingComponent(bindingComponent), view, layoutId);
    }

    private static DataBindingComponent checkAndCastToBindingComponent(Object bindingComponent) {
        if (bindingComponent == null) {
            return null;
        }
        if (!(bindingComponent instanceof DataBindingComponent)) {
            throw new IllegalArgumentException("The provided bindingComponent parameter must be an instance of "
                    + "DataBindingComponent.");
        }
        return (DataBindingComponent) bindingComponent;
    }

    /**
     * Finds the views of a layout: a root tagged "layout/name_N" or a view tagged "binding_N" goes to slot N, a
     * view whose id is in viewsWithIds to the slot mapped there; an included layout's root (tagged
     * "layout/name_0") is bound with its own binding, which goes to the slot given by includes.
     *
     * @param bindingComponent the component handed to included bindings
     * @param root the root view
     * @param numBindings the number of slots
     * @param includes the included layouts, or null
     * @param viewsWithIds the slots of views found by id, or null
     * @return the slots
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object objTag = view.getTag();
        String tag = objTag instanceof String ? (String) objTag : null;
        boolean isBound = false;
        int indexInIncludes = -1;
        if (isRoot && tag != null && tag.startsWith(LAYOUT_TAG_PREFIX)) {
            int underscore = tag.lastIndexOf('_');
            if (underscore > 0 && isNumeric(tag, underscore + 1)) {
                int index = Integer.parseInt(tag.substring(underscore + 1));
                if (bindings[index] == null) {
                    bindings[index] = view;
                }
                indexInIncludes = index;
                isBound = true;
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)
                && isNumeric(tag, BINDING_TAG_PREFIX.length())) {
            int index = Integer.parseInt(tag.substring(BINDING_TAG_PREFIX.length()));
            if (bindings[index] == null) {
                bindings[index] = view;
            }
            indexInIncludes = index;
            isBound = true;
        }
        if (!isBound && viewsWithIds != null) {
            int id = view.getId();
            if (id != View.NO_ID) {
                int index = viewsWithIds.get(id, -1);
                if (index >= 0 && bindings[index] == null) {
                    bindings[index] = view;
                }
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        boolean hasIncludes = includes != null && indexInIncludes >= 0 && indexInIncludes < includes.layouts.length
                && includes.layouts[indexInIncludes] != null;
        ViewGroup group = (ViewGroup) view;
        int minInclude = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            boolean isInclude = false;
            if (hasIncludes && child.getTag() instanceof String) {
                String childTag = (String) child.getTag();
                int slash = childTag.indexOf('/');
                if (childTag.startsWith(LAYOUT_TAG_PREFIX) && childTag.endsWith(INCLUDE_TAG_SUFFIX) && slash > 0) {
                    String layoutName = childTag.substring(slash + 1, childTag.length() - INCLUDE_TAG_SUFFIX.length());
                    int includeIndex = findIncludeIndex(layoutName, minInclude, includes, indexInIncludes);
                    if (includeIndex >= 0) {
                        isInclude = true;
                        minInclude = includeIndex + 1;
                        int index = includes.indexes[indexInIncludes][includeIndex];
                        int layoutId = includes.layoutIds[indexInIncludes][includeIndex];
                        // Only this single root is bound. For an included layout whose root is a
                        // merge, with several consecutive roots tagged name_0, name_1 and so on,
                        // the runtime binds all of them together and skips past them. This stub
                        // binds the first root alone and maps the rest as ordinary views.
                        if (bindings[index] == null) {
                            bindings[index] = DataBindingUtil.bind(bindingComponent, child, layoutId);
                        }
                    }
                }
            }
            if (!isInclude) {
                mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static int findIncludeIndex(String layoutName, int minInclude, IncludedLayouts includes, int index) {
        String[] layouts = includes.layouts[index];
        for (int i = minInclude; i < layouts.length; i++) {
            if (layoutName.equals(layouts[i])) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isNumeric(String text, int start) {
        if (start >= text.length()) {
            return false;
        }
        for (int i = start; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The layouts included by the views of a binding's root: for the root slot, the included layouts' names, the
     * slots their bindings go to, and their layout ids.
     */
    protected static class IncludedLayouts {
        /**
         * Names of the included layouts, by the slot of the view that includes them.
         */
        public final String[][] layouts;

        /**
         * Slots of the included bindings, by the slot of the view that includes them.
         */
        public final int[][] indexes;

        /**
         * Layout ids of the included layouts, by the slot of the view that includes them.
         */
        public final int[][] layoutIds;

        /**
         * Creates the table for layouts included by the views of a binding with the given number of slots.
         */
        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }
    }

    /**
     * Observes one observable for one slot of a binding; the binding is held weakly.
     */
    private static final class PropertyListener extends Observable.OnPropertyChangedCallback {
        private final WeakReference<ViewDataBinding> binding;

        private final int localFieldId;

        private final Observable target;

        PropertyListener(ViewDataBinding binding, int localFieldId, Observable target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding owner = binding.get();
            if (owner == null) {
                sender.removeOnPropertyChangedCallback(this);
                return;
            }
            if (sender == target) {
                owner.handleFieldChange(localFieldId, sender, propertyId);
            }
        }
    }
}
