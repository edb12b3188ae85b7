/*
 * Stand-in for androidx.databinding.MergedDataBinderMapper,
 * part of the data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves here.
 */
package androidx.databinding;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A mapper that asks several mappers in turn: the ones added as instances (with their dependencies) and, once a
 * lookup misses, those of the feature modules added by package name whose class "package.DataBinderMapperImpl" is
 * present.
 */
public class MergedDataBinderMapper extends DataBinderMapper {
    private static final String TAG = "MergedDataBinderMapper";

    private final Set<Class<? extends DataBinderMapper>> existingMappers = new HashSet<>();

    private final List<DataBinderMapper> mappers = new CopyOnWriteArrayList<>();

    private final List<String> features = new CopyOnWriteArrayList<>();

    /**
     * Adds a mapper and, recursively, the mappers it depends on; a mapper class already added is skipped.
     *
     * @param mapper the mapper
     */
    public void addMapper(DataBinderMapper mapper) {
        Class<? extends DataBinderMapper> mapperClass = mapper.getClass();
        synchronized (existingMappers) {
            if (!existingMappers.add(mapperClass)) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    /**
     * Adds a feature module by its package; its mapper is loaded when a lookup misses.
     *
     * @param featureName the module's package
     */
    protected void addMapper(String featureName) {
        features.add(featureName + ".DataBinderMapperImpl");
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>(mappers);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        if (loadFeatures()) {
            return getDataBinder(bindingComponent, view, layoutId);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        if (loadFeatures()) {
            return getDataBinder(bindingComponent, views, layoutId);
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        if (loadFeatures()) {
            return getLayoutId(tag);
        }
        return 0;
    }

    /**
     * Loads the mappers of the feature modules not tried yet.
     *
     * @return true when a new mapper was added
     */
    private boolean loadFeatures() {
        boolean found = false;
        for (String className : features) {
            features.remove(className);
            try {
                Class<?> mapperClass = Class.forName(className);
                if (DataBinderMapper.class.isAssignableFrom(mapperClass)) {
                    addMapper((DataBinderMapper) mapperClass.getDeclaredConstructor().newInstance());
                    found = true;
                }
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "no mapper " + className);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "unable to create mapper " + className, e);
            }
        }
        return found;
    }
}
