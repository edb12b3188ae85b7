package camera.twins;

import android.content.Context;

import com.huawei.camera2.function.ixdezo.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Static GL helpers of the twins recorder: they build its shader programs and bind a texture with its vertex data,
 * through the twins mode's GL utilities.
 */
public final class GlShaderUtils {
    private GlShaderUtils() {
    }

    /**
     * Builds a shader program from two raw shader resources.
     *
     * @param context the context holding the resources
     * @param vertexShaderRawId the vertex shader's raw resource
     * @param fragmentShaderRawId the fragment shader's raw resource
     * @return the program's id
     */
    public static int createProgram(Context context, int vertexShaderRawId, int fragmentShaderRawId) {
        return Utils.createProgram(context, vertexShaderRawId, fragmentShaderRawId);
    }

    /**
     * Binds a texture and its vertex and texture coordinates to a program.
     *
     * @param program the program
     * @param textureTarget the texture target
     * @param texture the texture's id
     * @param vertex the vertex coordinates
     * @param texCoord the texture coordinates
     */
    public static void bindTextureAttributes(int program, int textureTarget, int texture, FloatBuffer vertex,
            FloatBuffer texCoord) {
        Utils.onBindGlslValue(program, textureTarget, texture, vertex, texCoord);
    }
}
