package com.huawei.pluginmarket.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.huawei.camera2.utils.Log;

/**
 * Opens the resources of a plugin's package file, so that its texts can be read before it is
 * installed.
 */
public class PluginPackageManager {
    private static final String TAG = "PluginPackageManager";

    private final Context context;

    /**
     * Creates the manager.
     *
     * @param context context whose display metrics and configuration the resources take
     */
    public PluginPackageManager(Context context) {
        this.context = context;
    }

    /**
     * Creates an asset manager over a plugin's package file.
     *
     * @param packagePath path of the package file
     * @return the asset manager, or null when the file can not be added
     */
    public AssetManager createAssetManager(String packagePath) {
        try {
            // The no-argument constructor and addAssetPath are not public API, so they are reached
            // by reflection. Any failure is caught below and gives null.
            AssetManager assetManager = AssetManager.class.getDeclaredConstructor().newInstance();
            Object cookie = AssetManager.class.getMethod("addAssetPath", String.class)
                    .invoke(assetManager, packagePath);
            // addAssetPath returns cookie 0 when the file can not be added; any other value is a
            // usable cookie.
            if (cookie instanceof Integer && (Integer) cookie == 0) {
                Log.error(TAG, "can not add asset path " + packagePath);
                return null;
            }
            return assetManager;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.error(TAG, "createAssetManager failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Creates resources over an asset manager, with the display metrics and configuration of
     * this manager's context.
     *
     * @param assetManager the asset manager
     * @return the resources, or null for a null asset manager
     */
    public Resources createResources(AssetManager assetManager) {
        if (assetManager == null) {
            return null;
        }
        Resources resources = context.getResources();
        // Takes the host context's display metrics and configuration, so the plugin's texts
        // resolve for the current locale and density.
        return new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
    }
}
