/*
 * Keep-annotated data bean for a template. It holds a list of Sticker entries, integer width,
 * height, version and hasFocus fields, a filter id, and a long update time. Each public field has
 * a getter and setter that read or write it directly.
 */
package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

import java.util.List;

@Keep public class Template {
    public List<Sticker> contents;
    public String filterId;
    public int hasFocus;
    public int height;
    public long updateTime;
    public int version;
    public int width;

    public List<Sticker> getContents() {
        return this.contents;
    }

    public String getFilterId() {
        return this.filterId;
    }

    /**
     * hasFocus is an int, so its getter is named getHasFocus rather than being an is-prefixed
     * boolean accessor.
     */
    public int getHasFocus() {
        return this.hasFocus;
    }

    public int getHeight() {
        return this.height;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public int getVersion() {
        return this.version;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Keeps the passed list by reference, not as a copy.
     */
    public void setContents(List<Sticker> contents) {
        this.contents = contents;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setHasFocus(int hasFocus) {
        this.hasFocus = hasFocus;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
