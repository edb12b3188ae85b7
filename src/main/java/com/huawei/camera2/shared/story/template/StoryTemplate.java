package com.huawei.camera2.shared.story.template;

/**
 * What the camera asks of a story template, whichever form it is loaded in (Template or
 * Template2): whether it holds dual-video segments, and where the video editor finds it.
 */
public interface StoryTemplate {
    /**
     * Whether any segment of the template records dual video.
     *
     * @return true when it does
     */
    boolean isDualVideo();

    /**
     * Whether the template ships with the camera; its files are then in the preview directory.
     *
     * @return true for a built-in template
     */
    boolean isBuiltIn();

    /**
     * Directory of the template's preview files.
     *
     * @return the directory
     */
    String getPreviewDirectory();

    /**
     * Record of a downloaded template, whose key is its id on the template server.
     *
     * @return the record
     */
    TemplateInfo getInfo();
}
