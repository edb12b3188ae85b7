/*
 * Holds one story-mode template's metadata, its shot segments, its preview files and a draft flag,
 * filled in through setters that mostly return the instance for chaining. Path getters combine
 * previewDirectory or templateDirectory with fixed relative names, and isValid and isPreviewValid
 * check those fields and files before the template is used. A template that is not built in
 * reports loading until onLoadingFinish notifies the registered listeners. saveAsDraft sets a flag
 * that makes giveUpDraftCheck show a confirmation dialog, which onReleased dismisses. equals and
 * hashCode rest on id, version and the two titles.
 */
package com.huawei.camera2.shared.story.template;

import generated.outline.helper.util.LogHelper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;
import com.huawei.camera2.api.plugin.function.impl.extra.Persistent;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A template contains all necessary information used in story mode.
 */
public class Template implements Loadable, Persistent, OnReleaseListener, StoryTemplate {
    private static final String TAG = "Template";
    private static final String VIDEO_PATH = "preview/previewVideo.mp4";
    private static final String THUMB_NAIL_PATH = "preview/preview_small.jpg";
    private static final String BACK_UP_THUMB_NAIL_PATH = "preview/preview.jpg";
    /**
     * Only a template whose type equals this value passes isPreviewValid.
     */
    private static final String CAPTURE_TYPE = "1";
    /**
     * Layout value that marks a portrait template; setLayout puts the smaller side first when it
     * sees it.
     */
    private static final String PORTRAIT = "2";
    /**
     * The resolution is landscape 1920x1080 until setResolution or a portrait setLayout changes
     * it.
     */
    private static final int DEFAULT_RES_WIDTH = 1920;
    private static final int DEFAULT_RES_HEIGHT = 1080;

    private String templateId;
    private String templateType;
    private String templateVersion;
    private String templateTitleCn;
    private String templateTitleEn;
    private String templateTitleId;
    private String templatecategoryCn;
    private String templateCategoryEn;
    private String templateMusicPath;
    private String templateAuthor;
    private String templateDesigner;
    private String templateDescription;
    private String templateDescriptionId;
    private String layout;
    /**
     * Both stay 0 when their setter gets text that Integer.parseInt rejects.
     */
    private int durationInSeconds;
    private int shotsNumber;

    /**
     * Cached by getThumbnail on the first successful decode; stays null while decoding fails.
     */
    private Drawable thumbnail;
    private List<Segment> segments;
    private Record record;
    private String templateDirectory;
    private String previewDirectory;
    /**
     * The last give-up-draft dialog, kept so a second check does not stack a new dialog on a
     * showing one and so onReleased can dismiss it.
     */
    private Dialog goToDialog = null;
    private boolean isBuiltIn = true;
    /**
     * Starts true and becomes false only in onLoadingFinish; isLoading ignores it for built-in
     * templates.
     */
    private boolean isLoading = true;
    private boolean isNeedShowMusic = false;
    private boolean isNeedToDownload = false;
    /**
     * Copy-on-write, so a listener can add or remove listeners while onLoadingFinish iterates
     * without a ConcurrentModificationException.
     */
    private List<OnLoadingFinishListener> onLoadingFinishListener = new CopyOnWriteArrayList<>();
    /**
     * Set by saveAsDraft, cleared by giveUpDraft or when the user confirms the give-up dialog.
     */
    private boolean hasBeenSaveAsDraft = false;
    /**
     * Width then height; setResolution ignores arrays of any other length, and both it and
     * getResolution copy the array so outside code cannot change it in place.
     */
    private int[] resolution = {DEFAULT_RES_WIDTH, DEFAULT_RES_HEIGHT};

    /**
     * Package-private; all other fields are filled later through setters, so a fresh instance
     * fails isValid until they are set.
     */
    Template(String id) {
        templateId = id;
    }

    @Override
    public void addOnLoadingFinishListener(OnLoadingFinishListener listener) {
        // A listener already in the list, judged by its equals, is not added again, so it hears
        // each onLoadingFinish call once.
        if (onLoadingFinishListener.contains(listener)) {
            return;
        }
        onLoadingFinishListener.add(listener);
    }

    /**
     * detect whether template contain dual video mode or not
     * @return contain dual video mode return true, otherwise return false.
     */
    public boolean containsDualVideo() {
        // A template without segments is treated as having no dual-video shot.
        if (segments == null) {
            return false;
        }
        for (Segment segment : segments) {
            // Returns on the first segment whose shot mode is exactly "dual_video"; a null shot
            // mode simply fails the test.
            if ("dual_video".equals(segment.getShotMode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any segment records dual video.
     *
     * @return true when one does
     */
    @Override
    public boolean isDualVideo() {
        // Delegates so both names always give the same answer.
        return containsDualVideo();
    }

    /**
     * Record of the template for the video editor: its key is the template's id.
     *
     * @return a record holding the id
     */
    @Override
    public TemplateInfo getInfo() {
        // A fresh TemplateInfo is built on each call, and the key is the only field set here.
        TemplateInfo info = new TemplateInfo();
        info.key = templateId;
        return info;
    }

    /**
     * judge whether the value of the current Segment is super slow motion
     *
     * @param currentSegment current segment
     * @return true - super slow motion, false - otherwise
     */
    public boolean containsSuperSlowMotion(int currentSegment) {
        if (segments == null) {
            return false;
        }
        // Indexes at or past the end give false; for a list of three segments, index 3 returns
        // false while index 2 checks the last segment.
        if (segments.size() > currentSegment) {
            return "beauty_super_slow_mo".equals(segments.get(currentSegment).getShotMode());
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Template template = (Template) o;
        // Only id, version and the two titles count, matching hashCode; two templates that differ
        // only in segments or directories are equal.
        return Objects.equals(templateId, template.templateId)
                && Objects.equals(templateVersion, template.templateVersion)
                && Objects.equals(templateTitleCn, template.templateTitleCn)
                && Objects.equals(templateTitleEn, template.templateTitleEn);
    }

    public String getCategoryCn() {
        return templatecategoryCn;
    }

    public String getCategoryEn() {
        return templateCategoryEn;
    }

    public int getDuration() {
        return durationInSeconds;
    }

    /**
     * Get template ID
     *
     * @return template id
     */
    public String getId() {
        return templateId;
    }

    public String getMusicPath() {
        // Plain concatenation: directory /data/t1 and music path music.mp3 give /data/t1/music.mp3
        // where the separator is '/'. isValid requires both parts to be non-null.
        return templateDirectory + File.separator + templateMusicPath;
    }

    public String getPreviewDirectory() {
        return previewDirectory;
    }

    public Record getRecord() {
        return record;
    }

    /**
     * return resolution value
     *
     * @return width * height
     */
    @NonNull
    public int[] getResolution() {
        // Returns a copy, so writing into the result leaves the template's resolution unchanged.
        return resolution.clone();
    }

    /**
     * get resolution String
     *
     * @return String(with "X") width * height
     */
    @NonNull
    public String getResolutionString() {
        // With the default values this gives "1920x1080"; after a portrait setLayout it gives
        // "1080x1920".
        return resolution[0] + "x" + resolution[1];
    }

    public Optional<List<Segment>> getSegments() {
        // Wrapped in Optional because segments stays null until setSegments is called.
        return Optional.ofNullable(segments);
    }

    public int getShotsCount() {
        return shotsNumber;
    }

    public String getTemplateDescId() {
        return templateDescriptionId;
    }

    public String getTemplateDirectory() {
        return templateDirectory;
    }

    /**
     * Get thumbnail
     *
     * @return Drawable: the width and height of drawable are stored in $R.dimen.rotate_option_image_scroll_bar_mask_height$
     */
    public Drawable getThumbnail() {
        // Decoded lazily from getThumbnailPath at the size of the dimension resource, then cached;
        // if decoding returns null nothing is cached and the next call tries again.
        if (thumbnail == null) {
            Bitmap bitmap = BitmapUtil.createBitmap(getThumbnailPath(),
                    AppUtil.getDimensionPixelSize(R.dimen.rotate_option_image_scroll_bar_mask_height));
            if (bitmap != null) {
                thumbnail = new BitmapDrawable(AppUtil.getContext().getResources(), bitmap);
            }
        }
        return thumbnail;
    }

    public String getThumbnailPath() {
        String thumbnailFilePath = LogHelper.joinPath(new StringBuilder().append(previewDirectory),
                File.separator, THUMB_NAIL_PATH);
        // Prefers the small preview image and falls back to the full-size one; the fallback path
        // is returned without checking that it exists.
        if(LogHelper.fileExists(thumbnailFilePath)) {
            return thumbnailFilePath;
        } else {
            return LogHelper.joinPath(new StringBuilder().append(previewDirectory),
                    File.separator, BACK_UP_THUMB_NAIL_PATH);
        }
    }

    public String getTitleCn() {
        return templateTitleCn;
    }

    public String getTitleEn() {
        return templateTitleEn;
    }

    public String getTitleId() {
        return templateTitleId;
    }

    public String getType() {
        return templateType;
    }

    public String getVersion() {
        return templateVersion;
    }

    public String getVideoPath() {
        return LogHelper.joinPath(new StringBuilder().append(previewDirectory),
                File.separator, VIDEO_PATH);
    }

    public void giveUpDraft() {
        hasBeenSaveAsDraft = false;
    }

    @Override
    public void giveUpDraftCheck(Context context, Runnable onConfirm, Runnable onCancel) {
        // Without a saved draft nothing happens and neither callback runs.
        if (!hasBeenSaveAsDraft) {
            return;
        }
        // Clears the draft flag before the caller's confirm action runs, so that action already
        // sees the template as not drafted.
        Runnable realOnConfirm = () -> {
            hasBeenSaveAsDraft = false;
            onConfirm.run();
        };
        // While the previous dialog is still on screen no second one is created, and this call's
        // callbacks are dropped.
        if (goToDialog != null && goToDialog.isShowing()) {
            Log.info(TAG, "giveUpDraftCheck dialog is showing");
            return;
        }
        DialogUtil.ResStringWrap resStringWrap = new DialogUtil.ResStringWrap(context.getString(R.string.give_up_draft),
                context.getString(R.string.update_theme_cancel), context.getString(R.string.give_up_draft_dialog));
        // A null onCancel becomes a no-op only in the second slot; the other slots receive
        // onCancel as given.
        DialogUtil.DialogRunnableWrap dialogRunnableWrap = new DialogUtil.DialogRunnableWrap(realOnConfirm,
                onCancel == null ? () -> { } : onCancel, onCancel, onCancel, null);
        goToDialog = DialogUtil.initDialog(context, resStringWrap, 0, dialogRunnableWrap, 0);
        if (goToDialog != null) {
            // Not cancelable, so back-press cannot dismiss it without a button choice.
            goToDialog.setCancelable(false);
            UiServiceInterface uiService = ActivityUtil.getUiService(context);
            if (uiService != null) {
                // Bound to the UI service's dialog wrapper only when the context yields a UI
                // service.
                uiService.getDialogWrapper().bind(goToDialog, null);
            }
        }
    }

    @Override
    public boolean hasBeenSaveAsDraft() {
        return hasBeenSaveAsDraft;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal templates get equal hashes.
        return Objects.hash(templateId, templateVersion, templateTitleCn, templateTitleEn);
    }

    public boolean isBuiltIn() {
        return isBuiltIn;
    }

    /**
     * detect whether template need to load
     *
     * @return true - need to load, false - do not need to load
     */
    @Override
    public boolean isLoading() {
        // Built-in templates never report loading, whatever the field holds.
        if (isBuiltIn) {
            return false;
        }
        return isLoading;
    }

    /**
     * detect whether the template needs to be downloaded or not
     *
     * @return true - need to download, false - do not need to download
     */
    @Override
    public boolean isNeedDownload() {
        return isNeedToDownload;
    }

    /**
     * detect whether the template needs to show music.
     *
     * @return true - need to show music, false - do not need to show music
     */
    @Override
    public boolean isNeedShowMusic() {
        return isNeedShowMusic;
    }

    /**
     * judge whether the shot mode corresponding to the current segment is normal
     *
     * @param currentSegment current segment
     * @return true - normal mode, false - other mode
     */
    public boolean isNormalVideo(int currentSegment) {
        if (segments == null) {
            return false;
        }
        // Both "normal_video" and "story" shot modes count as normal; indexes past the end give
        // false.
        if (segments.size() > currentSegment) {
            Segment segment = segments.get(currentSegment);
            return "normal_video".equals(segment.getShotMode()) || "story".equals(segment.getShotMode());
        } else {
            return false;
        }
    }

    public boolean isPortrait() {
        // Portrait only when layout equals PORTRAIT; a null or other layout counts as landscape.
        return PORTRAIT.equals(layout);
    }

    /**
     * Checks the preview directory, the template type and the preview video and thumbnail files.
     * @return true if the preview is valid, false otherwise
     */
    boolean isPreviewValid() {
        // Checks run in this order: directory, type, video file, thumbnail file; the first failure
        // logs a warning and returns false.
        if (previewDirectory == null) {
            Log.warn(TAG, "preview directory is null");
            return false;
        }
        // The type must be exactly CAPTURE_TYPE; null or any other value fails.
        if (templateType == null || !templateType.equals(CAPTURE_TYPE)) {
            Log.warn(TAG, "type is not capture template");
            return false;
        }
        Log.pass();
        File videoFile = new File(getVideoPath());
        if (!videoFile.exists()) {
            Log.warn(TAG, LogHelper.newStringBuilder("video file does not exist in ").append(getVideoPath()).toString());
            return false;
        }
        // Because getThumbnailPath falls back, this passes when either the small or the full-size
        // preview image exists.
        File thumbnailFile = new File(getThumbnailPath());
        if (!thumbnailFile.exists()) {
            Log.warn(TAG, LogHelper.newStringBuilder("thumbnail file does not exist in ").append(getThumbnailPath()).toString());
            return false;
        }
        return true;
    }

    public boolean isValid() {
        // Preview checks come first, so a bad preview skips the remaining field checks.
        if (!isPreviewValid()) {
            return false;
        }
        // Titles pass when both language titles are set or a title id is present; for example, Cn
        // set, En null and no id fails, while both titles null with an id passes.
        if ((templateTitleCn == null || templateTitleEn == null) && templateTitleId == null) {
            Log.warn(TAG, "title is invalid");
            return false;
        }
        if (templateDirectory == null) {
            Log.warn(TAG, "parent directory is null");
            return false;
        }
        // An empty segment list is rejected as well as a missing one.
        if (segments == null || segments.isEmpty()) {
            Log.warn(TAG, "segments is null or empty");
            return false;
        }
        if (templateMusicPath == null) {
            Log.warn(TAG, "musicPath is null");
            return false;
        }
        Log.pass();
        return true;
    }

    void onLoadingFinish(boolean success) {
        LogHelper.appendAndLog(LogHelper.newStringBuilder("template:").append(templateId).append(" decrypt "),
                success ? "succeed" : "failed", TAG);
        // Every listener hears the result, whether it is success or failure.
        for (OnLoadingFinishListener listener : onLoadingFinishListener) {
            listener.onLoadingFinish(success);
        }
        // Listeners are cleared only on success, so after a failed load they stay registered and
        // hear the next onLoadingFinish call.
        if (success) {
            onLoadingFinishListener.clear();
        }
        // Set after notifying, so a listener that reads isLoading inside the callback still sees
        // true for a template that is not built in.
        isLoading = false;
    }

    @Override
    public void onReleased() {
        // Dismisses the give-up dialog if one was created, so it does not outlive the released
        // template.
        if (goToDialog != null) {
            goToDialog.dismiss();
        }
    }

    @Override
    public void removeOnLoadingFinishListener(OnLoadingFinishListener listener) {
        onLoadingFinishListener.remove(listener);
    }

    @Override
    public void saveAsDraft() {
        hasBeenSaveAsDraft = true;
    }

    public Template setAuthor(String author) {
        templateAuthor = author;
        return this;
    }

    public Template setBuiltIn(boolean isBuiltIn) {
        this.isBuiltIn = isBuiltIn;
        return this;
    }

    public Template setCategoryCn(String categoryCn) {
        templatecategoryCn = categoryCn;
        return this;
    }

    public Template setCategoryEn(String categoryEn) {
        templateCategoryEn = categoryEn;
        return this;
    }

    public Template setDescription(String description) {
        templateDescription = description;
        return this;
    }

    public Template setDesigner(String designer) {
        templateDesigner = designer;
        return this;
    }

    public Template setDuration(String duration) {
        // If parsing fails, durationInSeconds keeps its earlier value (0 if it was never set);
        // "15" gives 15, while "15s" leaves it unchanged.
        try {
            durationInSeconds = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            Log.warn(TAG, "duration number format error");
        }
        return this;
    }

    public Template setLayout(String name) {
        layout = name;
        // Swaps only when the layout is portrait and width exceeds height, so repeated calls do
        // not flip it back: 1920x1080 becomes 1080x1920 and a second call leaves it. A later
        // setResolution replaces the array without this swap.
        if (PORTRAIT.equals(name) && resolution[0] > resolution[1]) {
            int temp = resolution[0];
            resolution[0] = resolution[1];
            resolution[1] = temp;
        }
        return this;
    }

    public Template setMusicPath(String path) {
        templateMusicPath = path;
        return this;
    }

    public void setNeedShowMusic(boolean needShowMusic) {
        isNeedShowMusic = needShowMusic;
    }

    public void setNeedToDownload(boolean isNeedDownload) {
        isNeedToDownload = isNeedDownload;
    }

    public Template setPreviewDirectory(String directory) {
        previewDirectory = directory;
        return this;
    }

    public void setRecord(Record record) {
        this.record = record;
        // Links the record back to this template; the record must be non-null because its field is
        // written here.
        record.template = this;
    }

    /**
     * save resolution value to resolution.
     *
     * @param resolution value
     */
    public void setResolution(@NonNull int[] resolution) {
        // Arrays whose length is not two are ignored, and the earlier resolution stays.
        if (resolution.length != 2) { // resolution[width, height]
            return;
        }
        // Stored as a copy, so the caller can reuse its array without affecting the template.
        this.resolution = resolution.clone();
    }

    public Template setSegments(List<Segment> list) {
        // The list is stored as given and may be null; the readers above check for null.
        segments = list;
        return this;
    }

    public Template setShotsCount(String count) {
        // Same parse rule as setDuration: text that does not parse leaves shotsNumber unchanged.
        try {
            shotsNumber = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            Log.warn(TAG, "shots number format error");
        }
        return this;
    }

    public Template setTemplateDescriptionId(String descriptionId) {
        templateDescriptionId = descriptionId;
        return this;
    }

    public Template setTemplateDirectory(String directory) {
        templateDirectory = directory;
        return this;
    }

    public Template setTitleCn(String titleCn) {
        templateTitleCn = titleCn;
        return this;
    }

    public Template setTitleEn(String titleEn) {
        templateTitleEn = titleEn;
        return this;
    }

    public Template setTitleId(String titleId) {
        templateTitleId = titleId;
        return this;
    }

    public Template setType(String type) {
        templateType = type;
        return this;
    }

    public Template setVersion(String version) {
        templateVersion = version;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = LogHelper.newStringBuilder("Template{templateId='");
        LogHelper.appendQuoted(sb, templateId, '\'', ", templateType='");
        LogHelper.appendQuoted(sb, templateType, '\'', ", templateVersion='");
        LogHelper.appendQuoted(sb, templateVersion, '\'', ", templateTitleCn='");
        LogHelper.appendQuoted(sb, templateTitleCn, '\'', ", templateTitleEn='");
        LogHelper.appendQuoted(sb, templateTitleEn, '\'', ", templateTitleId='");
        LogHelper.appendQuoted(sb, templateTitleId, '\'', ", templatecategoryCn='");
        LogHelper.appendQuoted(sb, templatecategoryCn, '\'', ", templateCategoryEn='");
        LogHelper.appendQuoted(sb, templateCategoryEn, '\'', ", templateMusicPath='");
        LogHelper.appendQuoted(sb, templateMusicPath, '\'', ", author='");
        LogHelper.appendQuoted(sb, templateAuthor, '\'', ", templateDesigner='");
        LogHelper.appendQuoted(sb, templateDesigner, '\'', ", description='");
        LogHelper.appendQuoted(sb, templateDescription, '\'', ", thumbnail=");
        // Thumbnail and segments are appended through their own string forms, so the segment list
        // prints each Segment's toString.
        sb.append(thumbnail).append(", segments=");
        sb.append(segments).append(", templateDirectory='");
        LogHelper.appendQuoted(sb, templateDirectory, '\'', ", previewDirectory='");
        LogHelper.appendQuoted(sb, previewDirectory, '\'', ", isBuiltIn=");
        sb.append(isBuiltIn).append('\'').append(", templateDescriptionId=");
        sb.append(templateDescriptionId).append('}');
        return sb.toString();
    }
}
