/*
 * Stand-in for androidx.databinding.DataBindingUtil,
 * part of the data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves here.
 */
package androidx.databinding;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

/**
 * Inflates binding layouts and binds them through the app's mapper, the class
 * androidx.databinding.DataBinderMapperImpl that the app's build provides (looked up by name, so that this runtime
 * does not depend on the app's classes).
 */
public class DataBindingUtil {
    private static final String TAG = "DataBindingUtil";

    private static final String APP_MAPPER = "androidx.databinding.DataBinderMapperImpl";

    private static final DataBinderMapper MAPPER = createMapper();

    private static DataBindingComponent defaultComponent = null;

    private DataBindingUtil() {
    }

    private static DataBinderMapper createMapper() {
        try {
            Constructor<?> constructor = Class.forName(APP_MAPPER).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (DataBinderMapper) constructor.newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "no binding mapper " + APP_MAPPER + ": " + e);
            // When the app's mapper class is missing or is not a DataBinderMapper, this stub logs
            // and falls back to an empty mapper. Every lookup then misses: bind throws and inflate
            // gives null. The library names DataBinderMapperImpl directly and has no such
            // fallback.
            return new MergedDataBinderMapper();
        }
    }

    /**
     * Sets the component used when none is given.
     *
     * @param bindingComponent the component
     */
    public static void setDefaultComponent(DataBindingComponent bindingComponent) {
        defaultComponent = bindingComponent;
    }

    /**
     * Returns the component used when none is given.
     *
     * @return the component, or null
     */
    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    /**
     * Inflates a binding layout and binds it with the default component.
     *
     * @param inflater the inflater
     * @param layoutId the layout
     * @param parent the parent, or null
     * @param attachToParent whether to add the layout to the parent
     * @param <T> the binding type
     * @return the binding, or null when the layout is no binding layout
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, defaultComponent);
    }

    /**
     * Inflates a binding layout and binds it.
     *
     * @param inflater the inflater
     * @param layoutId the layout
     * @param parent the parent, or null
     * @param attachToParent whether to add the layout to the parent
     * @param bindingComponent the component, or null
     * @param <T> the binding type
     * @return the binding, or null when the layout is no binding layout
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            return bindToAddedViews(bindingComponent, parent, startChildren, layoutId);
        }
        return bind(bindingComponent, view, layoutId);
    }

    /**
     * Returns the binding of an inflated binding layout, creating it when there is none yet.
     *
     * @param root the root view of the layout
     * @param <T> the binding type
     * @return the binding
     * @throws IllegalArgumentException when the view is no binding layout's root
     */
    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, defaultComponent);
    }

    /**
     * Returns the binding of an inflated binding layout, creating it with the given component when there is none
     * yet.
     *
     * @param root the root view of the layout
     * @param bindingComponent the component, or null
     * @param <T> the binding type
     * @return the binding
     * @throws IllegalArgumentException when the view is no binding layout's root
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, DataBindingComponent bindingComponent) {
        T binding = getBinding(root);
        if (binding != null) {
            return binding;
        }
        Object tagObj = root.getTag();
        if (!(tagObj instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        int layoutId = MAPPER.getLayoutId((String) tagObj);
        if (layoutId == 0) {
            throw new IllegalArgumentException("View is not a binding layout. Tag: " + tagObj);
        }
        return (T) MAPPER.getDataBinder(bindingComponent, root, layoutId);
    }

    /**
     * Binds an inflated layout through the mapper.
     *
     * @param bindingComponent the component, or null
     * @param root the root view
     * @param layoutId the layout
     * @param <T> the binding type
     * @return the binding, or null when the layout is no binding layout
     */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) MAPPER.getDataBinder(bindingComponent, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View[] roots,
            int layoutId) {
        return (T) MAPPER.getDataBinder(bindingComponent, roots, layoutId);
    }

    /**
     * Returns the binding already made for a layout's root view.
     *
     * @param view the root view
     * @param <T> the binding type
     * @return the binding, or null
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    /**
     * Sets a binding layout as the activity's content and binds it with the default component.
     *
     * @param activity the activity
     * @param layoutId the layout
     * @param <T> the binding type
     * @return the binding, or null when the layout is no binding layout
     */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        return setContentView(activity, layoutId, defaultComponent);
    }

    /**
     * Sets a binding layout as the activity's content and binds it.
     *
     * @param activity the activity
     * @param layoutId the layout
     * @param bindingComponent the component, or null
     * @param <T> the binding type
     * @return the binding, or null when the layout is no binding layout
     */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId,
            DataBindingComponent bindingComponent) {
        activity.setContentView(layoutId);
        View decorView = activity.getWindow().getDecorView();
        ViewGroup contentView = decorView.findViewById(android.R.id.content);
        return bindToAddedViews(bindingComponent, contentView, 0, layoutId);
    }

    private static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent component, ViewGroup parent,
            int startChildren, int layoutId) {
        int endChildren = parent.getChildCount();
        int childrenAdded = endChildren - startChildren;
        if (childrenAdded == 1) {
            return bind(component, parent.getChildAt(endChildren - 1), layoutId);
        }
        View[] children = new View[childrenAdded];
        for (int i = 0; i < childrenAdded; i++) {
            children[i] = parent.getChildAt(i + startChildren);
        }
        return bind(component, children, layoutId);
    }
}
