package com.huawei.camera2.function.ixdezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import androidx.annotation.RawRes;

import com.huawei.camera2.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * This class for dual-video utils.
 */
public class Utils {
    private static final String TAG = "IxdeZoUtils";
    private static final int SIZEOF_FLOAT = 4;
    private static final String POSITION = "aPosition";
    private static final String TEXTURE_COORD = "aTextureCoord";
    private static final String TEXTURE = "uTexture";

    private Utils() {

    }

    /**
     * Leaves the new texture bound to textureTarget on return.
     */
    private static int createTexture(int textureTarget, int minFilter, int magFilter, int wrapS, int wrapT) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureTarget, textures[0]);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        return textures[0];
    }

    /**
     * create a texture with linear filtering and clamp-to-edge wrapping.
     *
     * @param textureTarget Target id for the texture object.
     * @return texture id
     */
    public static int createTexture(int textureTarget) {
        return createTexture(textureTarget, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE,
                GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * check if each gl operation is successful or not.
     *
     * @param operation gl operation
     */
    public static void checkGlError(String operation) {
        int error;
        // Throws on the first error found, so any further queued GL errors stay pending for the
        // next check.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            String strError = operation + ": glError 0x" + Integer.toHexString(error);
            Log.error("IxdeZoUtils", strError);
            throw new IllegalArgumentException(strError);
        }
    }

    /**
     * Returns 0 when compilation fails; the failed shader object is deleted first.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        // Set the shader source code.
        GLES20.glShaderSource(shader, source);

        // Compile the shader.
        GLES20.glCompileShader(shader);

        // Get the compilation status.
        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            Log.error(TAG, "Could not compile shader " + shaderType + ":");
            Log.error(TAG, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    private static int createProgram(String vertexString, String fragmentString) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexString);
        // Returns 0 when a stage fails. A vertex shader already compiled is not deleted when the
        // fragment stage fails.
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentString);
        if (fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        // A failed create is only logged; attach and link still run against program 0.
        if (program == 0) {
            Log.error(TAG, "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // Returns 0 on link failure after deleting the program; the attached shaders are not
        // deleted here.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.error(TAG, "Could not link program: ");
            Log.error(TAG, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * create dual video program.
     *
     * @param context context
     * @param vertexShaderRawId vertex Shader Raw id
     * @param fragmentShaderRawId fragment Shader Raw id
     * @return program
     */
    public static int createProgram(Context context, @RawRes int vertexShaderRawId, @RawRes int fragmentShaderRawId) {
        String vertexString = Utils.readTextFromRawResource(context, vertexShaderRawId);
        String fragmentString = Utils.readTextFromRawResource(context, fragmentShaderRawId);
        // A null source from an unreadable resource is passed straight to shader compilation.
        return createProgram(vertexString, fragmentString);
    }

    /**
     * bind the dynamic data to glsl.
     *
     * @param shaderProgram shader Program
     * @param textureTarget texture Target id
     * @param textureId texture id
     * @param pos vertex pos
     * @param texCo vertex texture coordinate
     */
    public static void onBindGlslValue(int shaderProgram, int textureTarget, int textureId, FloatBuffer pos,
        FloatBuffer texCo) {
        /* get handle to the texture sampler uniform */
        int texSampler2dHandle = GLES20.glGetUniformLocation(shaderProgram, TEXTURE);
        /* Set the active texture unit to texture unit 0. */
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        /* Bind the texture to this unit. */
        GLES20.glBindTexture(textureTarget, textureId);
        /* Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0. */
        GLES20.glUniform1i(texSampler2dHandle, 0);

        int aPositionLocation = GLES20.glGetAttribLocation(shaderProgram, POSITION);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        // Two floats per vertex, tightly packed, so the stride is 2 * 4 = 8 bytes; both buffers
        // must hold x,y pairs.
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT, false, 2 * SIZEOF_FLOAT, pos);

        int aTextureCoordLocation = GLES20.glGetAttribLocation(shaderProgram, TEXTURE_COORD);
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);
        GLES20.glVertexAttribPointer(aTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * SIZEOF_FLOAT, texCo);
    }

    /**
     * get GLSL.
     *
     * @param context context
     * @param glslResId GLSL Resource id
     * @return glsl string
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_DEFAULT_ENCODING")
    private static String readTextFromRawResource(Context context, @RawRes int glslResId) {
        // The argument is only an initial capacity; the builder grows as lines are appended.
        StringBuilder result = new StringBuilder(10);

        try {
            InputStream inputStream = context.getResources().openRawResource(glslResId);
            // The platform default charset is used for decoding, hence the suppressed warning.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                    // readLine strips line endings, so one is re-added to keep line structure and
                    // avoid joining statements across lines.
                    result.append(System.lineSeparator());
                }
            } catch (IOException e) {
                // A read failure returns null, while a failure while closing is only logged and
                // returns whatever text was read.
                return null;
            } finally {
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
            }
        } catch (IOException e) {
            Log.debug(TAG, "close error!");
        }
        return result.toString();
    }

    /**
     * read GLES20 pixels into Bitmap.
     *
     * @param texture     texture
     * @param iWidth      width
     * @param iHeight     height
     * @return Bitmap
     */
    public static Bitmap saveTexture(int texture, int iWidth, int iHeight) {
        Log.debug(TAG, "saveTexture texture = " + texture);
        int[] fBuff = new int[1];
        GLES20.glGenFramebuffers(1, fBuff, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fBuff[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
            texture, 0);
        // SIZEOF_FLOAT doubles as the 4 bytes per RGBA pixel; 1080 by 1920 needs 8294400 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(iWidth * iHeight * SIZEOF_FLOAT);
        // Rows come back bottom-up from GL, so the bitmap is vertically flipped relative to screen
        // order.
        GLES20.glReadPixels(0, 0, iWidth, iHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(byteBuffer);
        // The default framebuffer is rebound and the temporary one deleted so later draws do not
        // target the texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fBuff, 0);
        return bitmap;
    }
}
