package com.huawei.camera.opengl;

/**
 * The base interface for textures.
 */
public interface Texture {
    /**
     * Whether the texture has no transparent pixels when drawn.
     */
    boolean isOpaque();
}
