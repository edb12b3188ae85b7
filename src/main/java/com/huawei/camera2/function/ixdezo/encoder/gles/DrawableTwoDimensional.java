/*
 * Builds direct float buffers that hold a triangle strip's clip-space positions and the matching
 * texture coordinates, ready for GL vertex attribute calls. The constructor picks the coordinate
 * arrays by prefab, copies each once into its own buffer and derives the vertex count from them.
 * The getters then hand out those buffers together with the per-vertex component counts and byte
 * strides that a draw call needs.
 */
package com.huawei.camera2.function.ixdezo.encoder.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A two-dimensional shape drawn as a triangle strip: its vertex positions and texture coordinates.
 */
class DrawableTwoDimensional {
    private static final String TAG = "DrawableTwoDimensional";
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int TEX_COORDS_PER_VERTEX = 2;

    /**
     * The rectangle that fills the whole viewport, in clip coordinates, with texture coordinates over the whole texture.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f,
    };

    /**
     * The shapes this class can give.
     */
    enum Prefab {
        FULL_RECTANGLE
    }

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;

    DrawableTwoDimensional(Prefab shape) {
        switch (shape) {
            case FULL_RECTANGLE:
            default:
                vertexArray = createFloatBuffer(FULL_RECTANGLE_COORDS);
                texCoordArray = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
                // The 8 floats at 2 per vertex give 4 vertices, the four corners of the strip.
                vertexCount = FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
                break;
        }
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        // GL reads these coordinates from outside the Java heap, so the buffer is direct and in
        // native byte order; 8 floats take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        // Rewinds after the put, which leaves the position at the end, so GL reads from the first
        // coordinate.
        buffer.position(0);
        return buffer;
    }

    FloatBuffer getVertexArray() {
        return vertexArray;
    }

    FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    int getVertexCount() {
        return vertexCount;
    }

    int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    int getVertexStride() {
        // 2 floats of 4 bytes give 8 bytes from one vertex to the next.
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    int getTexCoordStride() {
        return TEX_COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }
}
