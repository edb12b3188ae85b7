/*
 * Holds a watermark's placement as numerators over one shared denominator and turns them into
 * pixel width, height and start position for a given image width; a texture handle is kept
 * alongside, -1 until set.
 */
package com.huawei.camera2.function.ixdezo.watersignature;

/**
 * Mark param class
 *
 */
public class WaterMarkParam {

    private int width = 0;
    private int height = 0;
    private int startX;
    private int startY;
    private int texture = -1;
    private int numeratorX;
    private int numeratorY;
    private int numeratorWidth;
    private int denominator;

    public WaterMarkParam(int x, int y, int w, int denominatorParam) {
        this.numeratorX = x;
        this.numeratorY = y;
        this.numeratorWidth = w;
        this.denominator = denominatorParam;
    }

    public int getHeight() {
        return height;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public void setTexture(int textureParam) {
        this.texture = textureParam;
    }

    /**
     * Fractions scale by lengthX with integer division. Example: numeratorWidth 1, denominator 4,
     * lengthX 1000 gives width 250, and a height ratio of 3/2 gives height 375. startY also scales
     * by lengthX. A zero denominator throws ArithmeticException.
     */
    public void setWrapParam(int lengthX, int numeratorHeight, int denominatorHeight) {
        width = numeratorWidth * lengthX / denominator;
        startX = numeratorX * lengthX / denominator;
        startY = numeratorY * lengthX / denominator;
        height = width * numeratorHeight / denominatorHeight;
    }
}
