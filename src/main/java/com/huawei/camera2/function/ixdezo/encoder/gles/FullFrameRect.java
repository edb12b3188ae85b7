package com.huawei.camera2.function.ixdezo.encoder.gles;

/**
 * This class essentially represents a viewport-sized rectangle, which samples the external texture.
 */
public class FullFrameRect {
    /**
     * The full rectangle geometry is fixed, so only the texture id and transform change between
     * frames.
     */
    private final DrawableTwoDimensional rectDrawable = new DrawableTwoDimensional(DrawableTwoDimensional.Prefab.FULL_RECTANGLE);
    private Texture2dProgram textureProgram;
    private DrawInfo drawInfo = new DrawInfo();

    public FullFrameRect(Texture2dProgram program) {
        textureProgram = program;
    }

    /**
     * Draw frame.
     * @param textureId Texture ID.
     * @param texMatrix Texture matrix.
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        // After release the program is null, so further draw calls do nothing.
        if (textureProgram == null) {
            return;
        }
        // The identity MVP matrix keeps the rectangle filling the viewport. Only texMatrix
        // transforms the sampled texture.
        drawInfo.setMvpMatrix(GlUtil.IDENTITY_MATRIXS);
        drawInfo.setVertexBuffer(rectDrawable.getVertexArray());
        drawInfo.setFirstVertex(0);
        drawInfo.setTexBuffer(rectDrawable.getTexCoordArray());
        drawInfo.setVertexCount(rectDrawable.getVertexCount());
        drawInfo.setTexStride(rectDrawable.getTexCoordStride());
        drawInfo.setTexMatrix(texMatrix);
        drawInfo.setVertexStride(rectDrawable.getVertexStride());
        drawInfo.setTextureId(textureId);
        drawInfo.setCoordsPerVertex(rectDrawable.getCoordsPerVertex());
        textureProgram.draw(drawInfo);
    }

    /**
     * Release program objects. The GL context must be current when this is called.
     * @param doEglCleanup Whether to do egl clean or not.
     */
    public void release(boolean doEglCleanup) {
        // With doEglCleanup false the GL program is left alive, for example when its context is
        // already gone. The reference is dropped in either case.
        if (textureProgram != null && doEglCleanup) {
            textureProgram.release();
        }
        textureProgram = null;
    }
}
