/*
 * Stand-in for androidx.databinding.DataBinderMapper,
 * part of the data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves here.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Maps a layout (by its resource id or its root tag) to the generated binding class that binds it.
 */
public abstract class DataBinderMapper {
    /**
     * Builds the binding of a layout whose root is the given view.
     *
     * @param bindingComponent the component handed to the binding
     * @param view the root view of the inflated layout
     * @param layoutId the layout's resource id
     * @return the binding, or null when this mapper does not know the layout
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /**
     * Builds the binding of a merge layout whose roots are the given views.
     *
     * @param bindingComponent the component handed to the binding
     * @param views the root views of the inflated layout
     * @param layoutId the layout's resource id
     * @return the binding, or null when this mapper does not know the layout
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /**
     * Returns the layout id whose root carries the given tag ("layout/name_0").
     *
     * @param tag the root tag
     * @return the layout id, or 0 when this mapper does not know the tag
     */
    public abstract int getLayoutId(String tag);

    /**
     * Returns the mappers of the libraries that this one depends on.
     *
     * @return the mappers, empty by default
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
