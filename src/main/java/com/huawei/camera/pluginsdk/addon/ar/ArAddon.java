/*
 * Lets an AR add-on report its material type and take material parameters, both as ArData.
 */
package com.huawei.camera.pluginsdk.addon.ar;

import javax.annotation.Nonnull;

public interface ArAddon {
    @Nonnull
    ArData getMaterialType();

    void setMaterialParam(@Nonnull ArData arData);
}
