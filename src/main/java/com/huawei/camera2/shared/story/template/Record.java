/*
 * Holds one template's identifiers, package and preview paths, title and modify time; the string
 * constants are key names for these fields.
 */
package com.huawei.camera2.shared.story.template;

public class Record {
    static final String UNIQUE_ID = "uniqueId";
    static final String MODIFY_TIME = "modify_time";
    static final String HITOP_ID = "hitop_id";
    static final String PACKAGE_PATH = "package_path";
    static final String PREVIEW_PATH = "previewPath";

    String uniqueId = null;
    String hitopId;
    String packagePath;
    String previewPath;
    Template template = null;
    long modifyTime;
    String title;

    public String getHitopId() {
        return hitopId;
    }

    /**
     * The template id is the uniqueId field.
     */
    public String getTemplateId() {
        return uniqueId;
    }

}
