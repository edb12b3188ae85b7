/*
 * Stand-in for com.beltevik.sdk.common.OpenGLUtils, part of the 3D capture SDK that no registry serves: helpers of
 * the SDK's OpenGL ES code.
 */
package com.beltevik.sdk.common;

import android.opengl.GLES30;
import android.opengl.GLU;

/**
 * Helpers of the SDK's OpenGL ES code: error checks and shader programs.
 */
public final class OpenGLUtils {
    private static final String TAG = "OpenGLUtils";

    private OpenGLUtils() {
    }

    /**
     * Logs and clears every pending OpenGL error.
     *
     * @return true when there was no error
     */
    public static boolean checkErrors() {
        boolean noError = true;
        int error;
        while ((error = GLES30.glGetError()) != GLES30.GL_NO_ERROR) {
            DLog.e(TAG, "GL error " + error + ": " + GLU.gluErrorString(error));
            noError = false;
        }
        return noError;
    }

    /**
     * Compiles a vertex and a fragment shader and links them into a program.
     *
     * @param vertexSource source of the vertex shader
     * @param fragmentSource source of the fragment shader
     * @return the program, or 0 when a shader does not compile or the program does not link
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES30.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES30.glCreateProgram();
        if (program == 0) {
            DLog.e(TAG, "glCreateProgram failed");
            return 0;
        }
        GLES30.glAttachShader(program, vertexShader);
        GLES30.glAttachShader(program, fragmentShader);
        GLES30.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);
        // The shaders stay attached to the program; deleting them now frees them with it.
        GLES30.glDeleteShader(vertexShader);
        GLES30.glDeleteShader(fragmentShader);
        if (linkStatus[0] != GLES30.GL_TRUE) {
            DLog.e(TAG, "could not link program: " + GLES30.glGetProgramInfoLog(program));
            GLES30.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        if (shader == 0) {
            DLog.e(TAG, "glCreateShader failed for type " + type);
            return 0;
        }
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            DLog.e(TAG, "could not compile shader " + type + ": " + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
