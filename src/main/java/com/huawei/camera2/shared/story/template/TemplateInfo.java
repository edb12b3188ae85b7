/*
 * Record fields of a downloadable template, written directly by package code; template links back
 * to the Template2 bound through setInfo.
 */
package com.huawei.camera2.shared.story.template;

public final class TemplateInfo {
    String checksum;
    String filePath;
    String key;
    String name = null;
    long size;
    Template2 template = null;
    String url;

    public final String getKey() {
        return this.key;
    }

    public final String getName() {
        return this.name;
    }
}
