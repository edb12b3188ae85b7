/*
 * Wraps a FunctionPlugin together with an id and a group, and tracks whether the plugin is
 * attached to a mode so that lifecycle calls reach it in a usable order. activate attaches lazily,
 * running preAttach then attach on first use, and then always calls changeMode; detach clears the
 * flag so the next activate repeats preAttach and attach. Equality and hashing combine id, group
 * and plugin.
 */
package app.mode2;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.FunctionPlugin;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;

public final class FunctionPluginWrapper {
    /**
     * Set by attach and activate and cleared by detach; only activate reads it, to decide whether
     * the plugin still needs attaching.
     */
    private boolean attached;
    private String group;
    private String id;
    private FunctionPlugin plugin;

    public FunctionPluginWrapper(FunctionPlugin plugin, String id, String group) {
        this.plugin = plugin;
        this.id = id;
        this.group = group;
        this.attached = false;
    }

    /**
     * Unlike activate, this skips preAttach, so callers that need it call preAttach first. Setting
     * the flag stops a later activate from attaching a second time.
     */
    public final void attach(@NonNull Mode mode) {
        this.plugin.attach(mode);
        this.attached = true;
    }

    /**
     * Example: a fresh wrapper runs preAttach, attach and changeMode; a second call runs only
     * changeMode; after detach, all three run again.
     */
    public final void activate(@NonNull Mode mode) {
        if (!this.attached) {
            this.plugin.preAttach(mode);
            this.plugin.attach(mode);
            this.attached = true;
        }
        this.plugin.changeMode(mode);
    }

    public final void detach() {
        this.plugin.detach();
        this.attached = false;
    }

    /**
     * Reaches the function configuration through the plugin's overall configuration on each call;
     * nothing is cached.
     */
    public final FunctionConfiguration getFunctionConfiguration2() {
        return this.plugin.getConfiguration().getFunctionConfiguration();
    }

    public final FunctionPlugin getPlugin() {
        return this.plugin;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class cls = obj.getClass();
            // Needs an exact class match before comparing id, group and plugin in turn; the first
            // difference returns false.
            if (FunctionPluginWrapper.class == cls) {
                if (obj instanceof FunctionPluginWrapper) {
                    FunctionPluginWrapper functionPluginWrapper = (FunctionPluginWrapper) obj;
                    if (!this.id.equals(functionPluginWrapper.id)) {
                        return false;
                    }
                    if (!this.group.equals(functionPluginWrapper.group)) {
                        return false;
                    }
                    if (!this.plugin.equals(functionPluginWrapper.plugin)) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isAvailableFor(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        return this.plugin.isAvailable(silentCameraCharacteristics);
    }

    public final void preAttach(@NonNull Mode mode) {
        this.plugin.preAttach(mode);
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields that equals compares, with multiplier 31. Example: hashes
        // 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        return (((this.id.hashCode() * 31) + this.group.hashCode()) * 31) + this.plugin.hashCode();
    }

    @Override
    public final String toString() {
        // Shows only the plugin, so two wrappers that differ only in id or group print the same
        // text.
        return "FunctionPluginWrap{plugin=" + this.plugin + '}';
    }
}
