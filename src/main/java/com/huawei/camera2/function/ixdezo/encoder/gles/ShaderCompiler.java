package com.huawei.camera2.function.ixdezo.encoder.gles;

import android.opengl.GLES20;

import com.huawei.camera2.utils.Log;

/**
 * Compiles GLSL shader sources for the encoder's texture programs.
 */
final class ShaderCompiler {
    private static final String TAG = "ShaderCompiler";

    private ShaderCompiler() {
    }

    /**
     * Compiles a shader of the given type; needs a current GL context on the calling thread.
     *
     * @param shaderType GLES20.GL_VERTEX_SHADER or GLES20.GL_FRAGMENT_SHADER
     * @param source the shader source
     * @return the shader handle, or 0 when it could not be created or compiled
     */
    static int loadShader(int shaderType, String source) {
        // glCreateShader returns 0 on failure, for example with no current context or an invalid
        // type.
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            Log.error(TAG, "Could not create shader " + shaderType);
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The failed shader is deleted here, so a caller only has to handle 0 and no handle is
        // left behind.
        if (compiled[0] == 0) {
            // The info log is read before glDeleteShader frees the shader.
            Log.error(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
