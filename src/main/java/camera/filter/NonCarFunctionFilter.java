package camera.filter;

import app.camera.plugins.PluginRegistry;

import com.huawei.camera2.api.plugin.function.FunctionInterface;

import java.util.function.Predicate;

/**
 * Keeps, on a restricted product that is not a car, the functions that are not among the
 * registry's recording functions.
 */
public final class NonCarFunctionFilter implements Predicate<FunctionInterface> {
    private final PluginRegistry registry;
    private final int kind;

    /**
     * Creates the filter over the registry's lists.
     *
     * @param registry the plugin registry
     * @param kind 1 filters by feature id
     */
    public NonCarFunctionFilter(PluginRegistry registry, int kind) {
        this.registry = registry;
        this.kind = kind;
    }

    /**
     * Tells whether the function is absent from the recording functions.
     *
     * @param function a function
     * @return true to keep it
     */
    @Override
    public boolean test(FunctionInterface function) {
        // True keeps the function, as with Stream.filter; the registry decides membership, so this
        // filter holds no list of its own.
        return PluginRegistry.isAbsentFromRecording(registry, function);
    }
}
