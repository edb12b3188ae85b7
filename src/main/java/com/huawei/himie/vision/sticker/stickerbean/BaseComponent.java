package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

/**
 * Bean of one component of a sticker (an image or a text). Its type names the kind ("image" or
 * "text"); sizes are pixels, the centre is a fraction of the sticker size and zorder sets the
 * drawing order.
 */
@Keep public class BaseComponent {
    public String id;
    public String type;
    public int width;
    public int height;
    /**
     * A fraction of the sticker size: 0.5 puts the centre in the middle.
     */
    public float centerX;
    public float centerY;
    public float angle;
    public float scale;
    public int zorder;
    public int index;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getAngle() {
        return this.angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getZorder() {
        return this.zorder;
    }

    public void setZorder(int zorder) {
        this.zorder = zorder;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
