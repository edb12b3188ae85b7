/*
 * Keep-annotated plain data bean for one sticker. It holds identifiers, type codes, a title, a
 * file name, integer width and height, a float centre, angle and scale, and a list of
 * BaseComponent contents. Every field is public and mirrored by a getter and setter that read or
 * write it directly with no validation.
 */
package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

import java.util.List;

@Keep public class Sticker {
    public String assestId;
    public String assetType;
    public float centerX;
    public float centerY;
    /**
     * Elements are typed as BaseComponent, so the list can hold ImageComponent and TextComponent
     * instances alike.
     */
    public List<BaseComponent> contents;
    public String fileName;
    public int height;
    public int id;
    public int stickerType;
    public String title;
    public int width;

    /**
     * Both default to 0f until set, and no accessor substitutes another value for an unset scale.
     */
    public float angle;
    public float scale;

    public float getAngle() {
        return this.angle;
    }

    public String getAssestId() {
        return this.assestId;
    }

    public String getAssetType() {
        return this.assetType;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public List<BaseComponent> getContents() {
        return this.contents;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getHeight() {
        return this.height;
    }

    public int getId() {
        return this.id;
    }

    public float getScale() {
        return this.scale;
    }

    public int getStickerType() {
        return this.stickerType;
    }

    public String getTitle() {
        return this.title;
    }

    public int getWidth() {
        return this.width;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAssestId(String assestId) {
        this.assestId = assestId;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up through getContents.
     */
    public void setContents(List<BaseComponent> contents) {
        this.contents = contents;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
