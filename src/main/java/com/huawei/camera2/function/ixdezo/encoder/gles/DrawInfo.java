/*
 * Bundles the inputs of one textured draw into a single mutable holder: a model-view-projection
 * matrix, a vertex buffer with its first vertex, vertex count, coordinates per vertex and stride,
 * and a texture matrix, texture buffer, texture id and texture stride. It only stores and returns
 * values and does no checking, so zero or null stays as set until a setter is called. Arrays and
 * buffers are kept and returned by reference.
 */
package com.huawei.camera2.function.ixdezo.encoder.gles;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import java.nio.FloatBuffer;

/**
 * DrawInfo wraps the buffers and parameters together.
 *
 */
@SuppressWarnings({"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
class DrawInfo {
    private float[] mvpMatrix;

    private FloatBuffer vertexBuffer;
    private int firstVertex;
    private int vertexCount;
    private int coordsPerVertex;
    private int vertexStride;

    private float[] texMatrix;
    private FloatBuffer texBuffer;
    private int textureId;
    private int texStride;

    public float[] getMvpMatrix() {
        return mvpMatrix;
    }
    // Stores the caller's array itself, not a copy, so later edits to that array change what this
    // holder returns. The class-level SuppressWarnings silences the FindBugs reports for exactly
    // this sharing in both directions.
    public void setMvpMatrix(float[] mvpMatrix) {
        this.mvpMatrix = mvpMatrix;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }
    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }
    public int getFirstVertex() {
        return firstVertex;
    }
    public void setFirstVertex(int firstVertex) {
        this.firstVertex = firstVertex;
    }
    public int getVertexCount() {
        return vertexCount;
    }
    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }
    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }
    public void setCoordsPerVertex(int coordsPerVertex) {
        this.coordsPerVertex = coordsPerVertex;
    }
    public int getVertexStride() {
        return vertexStride;
    }
    public void setVertexStride(int vertexStride) {
        this.vertexStride = vertexStride;
    }

    public float[] getTexMatrix() {
        return texMatrix;
    }
    public void setTexMatrix(float[] texMatrix) {
        this.texMatrix = texMatrix;
    }
    public FloatBuffer getTexBuffer() {
        return texBuffer;
    }
    // Keeps the buffer object as given, so its position and contents stay shared with whoever
    // passed it in.
    public void setTexBuffer(FloatBuffer texBuffer) {
        this.texBuffer = texBuffer;
    }
    public int getTextureId() {
        return textureId;
    }
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }
    public int getTexStride() {
        return texStride;
    }
    public void setTexStride(int texStride) {
        this.texStride = texStride;
    }
}
