/*
 * Holds the metadata of one template and derives file paths from it: the thumbnail and video paths
 * join previewDirectory with their relative names, and the music path joins templateDirectory with
 * its name. Setters mostly return this for chaining, and the duration and shots setters parse
 * text, keeping the previous value when parsing fails. As a Loadable it keeps loading listeners,
 * which onLoadingFinish notifies once and clears before marking loading done, while built-in
 * templates never report loading. isPreviewValid checks that a capture-type template has its
 * preview video and thumbnail on disk, and equality and hashing use id, version and both titles.
 */
package com.huawei.camera2.mode.argifmode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Template class contained the model of template info
 */
public class Template implements Loadable {
    /**
     * The template type of capture
     */
    public static final String CAPTURE_TYPE = "1";
    private static final String TAG = Template.class.getSimpleName();
    /**
     * Layout value that isPortrait treats as portrait; any other layout, including null, is not
     * portrait.
     */
    private static final String PORTRAIT = "2";

    private String id;
    /**
     * Stays null until setType; isPreviewValid accepts only CAPTURE_TYPE.
     */
    private String type = null;
    private String version;
    private String titleCn;
    private String titleEn;
    private String titleId;
    private String categoryCn;
    private String categoryEn;

    private String thumbnailPath;
    private String videoPath;
    private String musicPath;
    private String layout;

    private String author;
    private String designer;
    private String description;

    private String iconUri;
    /**
     * Decoded lazily by getThumbnail and cached after the first successful decode.
     */
    private Drawable thumbnail;

    private String templateDirectory;
    private String previewDirectory;

    /**
     * Both stay 0 until set from parseable text.
     */
    private int duration;
    private int shots;

    /**
     * While true, isLoading returns false whatever the isLoading field holds.
     */
    private boolean isBuiltIn = true;
    /**
     * Starts true and is cleared only by onLoadingFinish.
     */
    private boolean isLoading = true;
    private boolean isNeedShowMusic = false;
    private boolean isNeedToDownload = false;

    /**
     * A copy-on-write list lets a listener add or remove listeners during notification without a
     * ConcurrentModificationException, since iteration runs over a snapshot.
     */
    private List<OnLoadingFinishListener> onLoadingFinishListener = new CopyOnWriteArrayList<>();

    public Template(String id) {
        this.id = id;
    }

    /**
     * Get icon uri
     *
     * @return string icon
     */
    public String getIconUri() {
        return iconUri;
    }

    /**
     * get the id of template
     *
     * @return template id
     */
    public String getId() {
        return id;
    }

    public String getTemplateDirectory() {
        return templateDirectory;
    }

    public String getPreviewDirectory() {
        return previewDirectory;
    }

    public String getThumbnailPath() {
        // Example: previewDirectory "/p" and thumbnailPath "t.png" give "/p/t.png" with the '/'
        // separator; string concatenation turns a null part into the text "null".
        return previewDirectory + File.separator + thumbnailPath;
    }

    public String getTitleCn() {
        return titleCn;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getType() {
        return type;
    }

    public String getVideoPath() {
        return previewDirectory + File.separator + videoPath;
    }

    /**
     * get the cn category of template
     *
     * @return the cn category
     */
    public String getCategoryCn() {
        return categoryCn;
    }

    /**
     * get the version of template
     *
     * @return the version of a template
     */
    public String getVersion() {
        return version;
    }

    /**
     * get the en category of template
     *
     * @return the en category
     */
    public String getCategoryEn() {
        return categoryEn;
    }

    /**
     * get the template total duration
     *
     * @return the total duration of template
     */
    public int getDuration() {
        return duration;
    }

    /**
     * get the music path
     *
     * @return get the complete music path
     */
    public String getMusicPath() {
        // Unlike the thumbnail and video, the music file lives under templateDirectory.
        return templateDirectory + File.separator + musicPath;
    }

    /**
     * get the shots count
     *
     * @return the shots count
     */
    public int getShotsCount() {
        return shots;
    }

    /**
     * Getting thumbnail
     *
     * @return Thumbnail
     */
    public Drawable getThumbnail() {
        // The bitmap is sized by a dimension resource; if decoding returns null nothing is cached,
        // so the next call tries again.
        if (thumbnail == null) {
            Bitmap bitmap = BitmapUtil.createBitmap(getThumbnailPath(), AppUtil.getDimensionPixelSize(R.dimen
                    .rotate_option_image_scroll_bar_mask_height));
            if (bitmap != null) {
                thumbnail = new BitmapDrawable(AppUtil.getContext().getResources(), bitmap);
            }
        }
        return thumbnail;
    }

    /**
     * get is the template built-in or not
     *
     * @return true if the template built-in
     */
    public boolean isBuiltIn() {
        return isBuiltIn;
    }

    @Override
    public void addOnLoadingFinishListener(OnLoadingFinishListener listener) {
        // judge whether this listener is contained or not. If not, add it to list.
        if (onLoadingFinishListener.contains(listener)) {
            return;
        }
        onLoadingFinishListener.add(listener);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal templates share a hash code.
        return Objects.hash(id, version, titleCn, titleEn);
    }

    @Override
    public boolean equals(Object obj) {
        // judge whether the obj and this represent the same object or not.
        if (this == obj) {
            return true;
        }
        if (obj == null || Template.class != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof Template)) {
            return false;
        }
        Template template = (Template) obj;
        // Two templates are equal only when id, version and both titles all match, where two nulls
        // count as a match.
        return !Objects.equals(id, template.id) || !Objects.equals(version, template.version)
                || !Objects.equals(titleCn, template.titleCn) || !Objects.equals(titleEn, template.titleEn) ? false
                : true;
    }

    @Override
    public boolean isLoading() {
        // Built-in templates need no loading and report false at once.
        if (isBuiltIn) {
            return false;
        }
        return isLoading;
    }

    /**
     * judge the template is portrait or not
     *
     * @return true if the template is portrait
     */
    public boolean isPortrait() {
        return PORTRAIT.equals(layout);
    }

    boolean isPreviewValid() {
        // Checks run cheapest first: required fields, then type, then the two files on disk; the
        // first failure logs a reason and returns false.
        if (previewDirectory == null) {
            Log.warn(TAG, "preview directory is null");
            return false;
        }
        if (videoPath == null) {
            Log.warn(TAG, "video path is null");
            return false;
        }
        // A null type or any type other than CAPTURE_TYPE is rejected.
        if (type != null && type.equals(CAPTURE_TYPE)) {
            Log.pass();
        } else {
            Log.warn(TAG, "type is not capture template");
            return false;
        }

        File file = new File(getVideoPath());
        if (!file.exists()) {
            Log.warn(TAG, "video file does not exist in " + getVideoPath());
            return false;
        }

        file = new File(getThumbnailPath());
        if (!file.exists()) {
            Log.warn(TAG, "thumbnail file does not exist in " + getThumbnailPath());
            return false;
        }
        return true;
    }

    @Override
    public boolean isNeedDownload() {
        return isNeedToDownload;
    }

    /**
     * Determine whether the background music needs to be displayed.
     *
     * @return true the background music name should to be displayed.
     */
    @Override
    public boolean isNeedShowMusic() {
        return isNeedShowMusic;
    }

    void onLoadingFinish(boolean isSuccess) {
        Log.debug(TAG, "template:" + id + " decrypt " + (isSuccess ? "succeed" : "failed"));
        // Every current listener is notified, then the list is cleared so a later load needs fresh
        // registrations, and only then is loading marked done.
        for (OnLoadingFinishListener listener : onLoadingFinishListener) {
            listener.onLoadingFinish(isSuccess);
        }
        onLoadingFinishListener.clear();
        isLoading = false;
    }

    @Override
    public void removeOnLoadingFinishListener(OnLoadingFinishListener listener) {
        onLoadingFinishListener.remove(listener);
    }

    public Template setAuthor(String author) {
        this.author = author;
        return this;
    }

    public Template setBuiltIn(boolean builtIn) {
        isBuiltIn = builtIn;
        return this;
    }

    public Template setCategoryCn(String categoryCn) {
        this.categoryCn = categoryCn;
        return this;
    }

    public Template setCategoryEn(String categoryEn) {
        this.categoryEn = categoryEn;
        return this;
    }

    public Template setDescription(String description) {
        this.description = description;
        return this;
    }

    public Template setDesigner(String designer) {
        this.designer = designer;
        return this;
    }

    public Template setDuration(String duration) {
        try {
            // Example: "12" sets 12; "12s" or null throws NumberFormatException, which is logged
            // while duration keeps its previous value.
            this.duration = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            Log.warn(TAG, "duration number format error");
        }
        return this;
    }

    public Template setIconUri(String iconUri) {
        this.iconUri = iconUri;
        return this;
    }

    public Template setMusicPath(String musicPath) {
        this.musicPath = musicPath;
        return this;
    }

    public Template setLayout(String layout) {
        this.layout = layout;
        return this;
    }

    /**
     * Set the flag indicating whether the background music name needs to be displayed.
     *
     * @param value true is need show music name in the music option
     */
    public void setNeedShowMusic(boolean value) {
        this.isNeedShowMusic = value;
    }

    /**
     * Set the flag indicating whether the template needs to be downloaded.
     *
     * @param value value true is need download
     */
    public void setNeedToDownload(boolean value) {
        this.isNeedToDownload = value;
    }

    public Template setPreviewDirectory(String previewDirectory) {
        this.previewDirectory = previewDirectory;
        return this;
    }

    public Template setShotsCount(String shots) {
        try {
            // Same parsing rule as setDuration: unparseable text leaves the previous count in
            // place.
            this.shots = Integer.parseInt(shots);
        } catch (NumberFormatException e) {
            Log.warn(TAG, "shots number format error");
        }
        return this;
    }

    public Template setTemplateDirectory(String templateDirectory) {
        this.templateDirectory = templateDirectory;
        return this;
    }

    public Template setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public Template setTitleCn(String titleCn) {
        this.titleCn = titleCn;
        return this;
    }

    public Template setTitleEn(String titleEn) {
        this.titleEn = titleEn;
        return this;
    }

    public Template setTitleId(String titleId) {
        this.titleId = titleId;
        return this;
    }

    public Template setType(String type) {
        this.type = type;
        return this;
    }

    public Template setVersion(String version) {
        this.version = version;
        return this;
    }

    public Template setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    @Override
    public String toString() {
        // Lists the text fields, directories, cached thumbnail and isBuiltIn; layout, duration,
        // shots and the other flags are not included.
        return "Template{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", titleCn='" + titleCn + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleId='" + titleId + '\'' +
                ", categoryCn='" + categoryCn + '\'' +
                ", categoryEn='" + categoryEn + '\'' +
                ", thumbnailPath='" + thumbnailPath +
                ", iconUri='" + iconUri + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", author='" + author + '\'' +
                ", designer='" + designer + '\'' +
                ", description='" + description + '\'' +
                ", thumbnail=" + thumbnail +
                ", templateDirectory='" + templateDirectory + '\'' +
                ", previewDirectory='" + previewDirectory + '\'' +
                ", isBuiltIn=" + isBuiltIn +
                '}';
    }
}
