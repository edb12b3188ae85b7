package com.huawei.camera2.function.ixdezo.encoder.gles;

import android.opengl.Matrix;

/**
 * Values shared by the encoder's GL drawing.
 */
final class GlUtil {
    /**
     * The 4x4 identity matrix; callers must not change it.
     */
    static final float[] IDENTITY_MATRIXS;

    static {
        // 16 floats in the column-major layout that android.opengl.Matrix uses.
        IDENTITY_MATRIXS = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIXS, 0);
    }

    private GlUtil() {
    }
}
