/*
 * Builds an OpenGL ES 2.0 program that samples a 2-D texture and draws it as a triangle strip
 * described by a DrawInfo. The constructor compiles the two shaders, links them and caches
 * attribute and uniform locations. Any failure, or any type other than TEXTURE_2D, ends in
 * IllegalArgumentException. Every GL call acts on the context current on the calling thread, so
 * construction, each draw and release belong on the thread that owns it.
 */
package com.huawei.camera2.function.ixdezo.encoder.gles;

import android.opengl.GLES20;

import com.huawei.camera2.utils.Log;

/// Program definition for 2-D textures.
public class Texture2dProgram {
    /**
     * Only TEXTURE_2D is handled by the constructor; any other value is logged and then throws,
     * because the program handle stays 0.
     */
    public enum ProgramType {
        TEXTURE_2D,
        TEXTURE_EXT,
        TEXTURE_EXT_BW,
        TEXTURE_EXT_FILT,
    }

    // program and associated handles.
    private int programHandle;
    private int positionLocation;
    private int texCoordLocation;
    private int mvpMatrixLocation;
    private int texMatrixLocation;
    private int kernelLocation;
    private int textureTarget;
    /**
     * 3x3 filter weights in row order, filled with the identity kernel only when the linked
     * program exposes a uKernel uniform.
     */
    private float[] kernel = new float[9];

    public Texture2dProgram(ProgramType type) {
        programHandle = 0;
        int loc = -1;
        switch (type) {
            case TEXTURE_2D: {
                textureTarget = GLES20.GL_TEXTURE_2D;
                int vertexShader = ShaderCompiler.loadShader(GLES20.GL_VERTEX_SHADER,
                        "uniform mat4 uMVPMatrix; uniform mat4 uTexMatrix; attribute vec4 aPosition; attribute vec4 aTextureCoord;varying vec2 vTextureCoord; void main() { gl_Position = vec4(aPosition.x,aPosition.y,0.0,1.0);vec4 temp = aTextureCoord; vTextureCoord = vec2(temp.x,temp.y); }");
                int program;
                // A return of 0 from loadShader is treated as failure; every failure path leaves
                // program at 0, so the check after the switch throws.
                if (vertexShader == 0) {
                    Log.error("GlUtil", "Could not create vertexShader");
                    program = 0;
                } else {
                    int pixelShader = ShaderCompiler.loadShader(GLES20.GL_FRAGMENT_SHADER,
                            "precision mediump float; varying vec2 vTextureCoord; uniform sampler2D sTexture;void main() { gl_FragColor = texture2D(sTexture, vTextureCoord); }");
                    if (pixelShader != 0) {
                        program = GLES20.glCreateProgram();
                        if (program == 0) {
                            Log.error("GlUtil", "Could not create program");
                        }
                        GLES20.glAttachShader(program, vertexShader);
                        GLES20.glAttachShader(program, pixelShader);
                        GLES20.glLinkProgram(program);
                        int[] linkStatus = new int[1];
                        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                        // On link failure the info log is written, then the program is deleted and
                        // the handle zeroed, so construction fails instead of keeping a broken
                        // program.
                        if (linkStatus[0] != GLES20.GL_TRUE) {
                            Log.error("GlUtil", "Could not link program: ");
                            Log.error("GlUtil", GLES20.glGetProgramInfoLog(program));
                            GLES20.glDeleteProgram(program);
                            program = 0;
                        }
                    } else {
                        Log.error("GlUtil", "Could not create pixelShader");
                        program = 0;
                    }
                }
                programHandle = program;
                break;
            }
            default:
                Log.error("GlUtil", "Unhandled type " + type);
                break;
        }
        if (programHandle == 0) {
            throw new IllegalArgumentException("Unable to create program");
        }
        // GL returns -1 for any name the linker did not keep active; draw passes these values to
        // GL unchanged.
        positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        // kernel may not exist in all programs
        kernelLocation = GLES20.glGetUniformLocation(programHandle, "uKernel");
        // The TEXTURE_2D shaders declare no uKernel, so this branch stores -1 for them.
        if (kernelLocation < 0) {
            kernelLocation = loc;
        } else {
            // identity kernel
            float[] filt = new float[] {
                    0, 0, 0,
                    0, 1, 0,
                    0, 0, 0
            };
            System.arraycopy(filt, 0, kernel, 0, kernel.length);
        }
    }

    /// Releases program.
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
    }

    /**
     * Returns without drawing when drawInfo is null. Otherwise binds the texture on unit 0, loads
     * the matrices, points both attributes at the caller's buffers and draws getVertexCount
     * vertices from getFirstVertex; e.g. first 0 and count 4 draw one quad as two triangles.
     */
    public void draw(DrawInfo drawInfo) {
        if (drawInfo == null) {
            Log.error("GlUtil", "drawInfo is null");
            return;
        }
        GLES20.glUseProgram(programHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, drawInfo.getTextureId());
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, drawInfo.getMvpMatrix(), 0);
        // A null texture matrix skips the upload, so the uniform keeps whatever value this program
        // last received.
        if (drawInfo.getTexMatrix() != null) {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, drawInfo.getTexMatrix(), 0);
        }

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, drawInfo.getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, drawInfo.getVertexStride(), drawInfo.getVertexBuffer());
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // Texture coordinates are always two floats per vertex, while the position size comes from
        // getCoordsPerVertex.
        GLES20.glVertexAttribPointer(texCoordLocation, 2,
                GLES20.GL_FLOAT, false, drawInfo.getTexStride(), drawInfo.getTexBuffer());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, drawInfo.getFirstVertex(), drawInfo.getVertexCount());

        // Arrays are disabled and the texture and program unbound so later GL code on this context
        // starts without this state.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }
}
