/*
 * A story capture template: metadata, a Segment list, output resolution and the directories
 * holding its music, preview video and thumbnail. A parser fills it through setters, and isValid
 * then checks it, which first needs isCaptureTemplate to find the preview files on disk. Segment
 * queries look up a Segment by index and test its category string. Non-built-in templates report
 * loading until notifyLoadingFinished runs, which also tells the registered listeners. The draft
 * flag set by saveAsDraft makes giveUpDraftCheck show a confirm dialog, which onReleased
 * dismisses.
 */
package com.huawei.camera2.shared.story.template;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.hm.GiveUpDraftAction;
import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;
import com.huawei.camera2.api.plugin.function.impl.extra.Persistent;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.ActionRunnable2;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Template2 implements Loadable, Persistent, OnReleaseListener, StoryTemplate {
    /**
     * Order matters: getThumbnailPath tries both names with .jpg before any .webp.
     */
    private static final String[] PREVIEW_EXTENSIONS = new String[]{".jpg", ".webp"};
    private String author;
    private boolean builtIn = true;
    /**
     * Copy-on-write, so notifyLoadingFinished iterates a snapshot and a listener that removes
     * itself inside onLoadingFinish does not disturb the loop.
     */
    private CopyOnWriteArrayList<OnLoadingFinishListener> loadingListeners = new CopyOnWriteArrayList();
    /**
     * True means a load is pending: isLoading returns it for non-built-in templates, and
     * notifyLoadingFinished sets it false.
     */
    private boolean loaded = true;
    private String titleCn;
    private String titleEn;
    private String titleId;
    private String designer;
    private String description;
    private String descriptionId;
    private int durationSeconds;
    private TemplateInfo info;
    /**
     * The dialog last built by giveUpDraftCheck; kept so a second check is skipped while it shows
     * and so onReleased can dismiss it.
     */
    private AlertDialog draftDialog = null;
    private String templateType;
    private String templateVersion;
    private String templateId;
    /**
     * Starts as "" and setMusicName never stores an empty or null value, so getMusicName never
     * returns null.
     */
    private String musicName = "";
    private String musicPath;
    private String directory;
    public static final int DEFAULT_INDEX = 0;
    private boolean savedAsDraft = false;
    /**
     * Width first, height second; setOrientation swaps the two for portrait.
     */
    private int[] resolution = new int[]{1920, 1080};
    private List<Segment> segments;
    private int shotsCount;
    private String previewDirectory;
    private String orientation;
    private BitmapDrawable thumbnail;

    Template2(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Requires, in this order, a preview directory, templateType "1", the preview video file and a
     * thumbnail file; the first missing piece is logged and false returned. Example: a type "1"
     * template whose preview folder holds the video and only preview.webp passes, because
     * getThumbnailPath falls through to .webp.
     */
    final boolean isCaptureTemplate() {
        if (this.previewDirectory == null) {
            Log.warn("b", "preview directory is null");
        } else if (this.templateType == null || !this.templateType.equals("1")) {
            Log.warn("b", "type is not capture template");
        } else {
            Log.pass();
            if (!new File(getPreviewVideoPath()).exists()) {
                Log.warn("b", "video file does not exist in " + getPreviewVideoPath());
            } else if (new File(getThumbnailPath()).exists()) {
                return true;
            } else {
                Log.warn("b", "thumbnail file does not exist in " + getThumbnailPath());
            }
        }
        return false;
    }

    public final boolean isValid() {
        String tag = "b";
        String reason;
        if (!isCaptureTemplate()) {
            return false;
        }
        // Either both language titles or a titleId suffice: only titleEn with no titleId fails,
        // while titleId alone passes.
        if ((this.titleCn == null || this.titleEn == null) && this.titleId == null) {
            reason = "title is invalid";
        } else if (this.directory == null) {
            reason = "parent directory is null";
        } else if (this.segments == null || this.segments.isEmpty()) {
            reason = "segments is null or empty";
        } else if (this.musicPath != null) {
            Log.pass();
            return true;
        } else {
            reason = "musicPath is null";
        }
        Log.warn(tag, reason);
        return false;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    /**
     * The only way builtIn becomes false; from then on isLoading follows the pending flag.
     */
    public final void markNotBuiltIn() {
        this.builtIn = false;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setDesigner(String designer) {
        this.designer = designer;
    }

    /**
     * On a non-numeric or null string (Integer.parseInt throws NumberFormatException for both) the
     * previous value stays, initially 0: "15" stores 15, "15s" only logs.
     */
    public final void setDurationSeconds(String duration) {
        try {
            this.durationSeconds = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            Log.warn("b", "duration number format error");
        }
    }

    /**
     * The swap happens here, so setResolution must be called first; calling it afterwards stores
     * the new array unswapped. Example: the default {1920, 1080} with "2" becomes {1080, 1920};
     * any other value leaves the array as it is.
     */
    public final void setOrientation(String orientation) {
        this.orientation = orientation;
        // Portrait templates keep the shorter side first.
        if ("2".equals(orientation) && this.resolution[0] > this.resolution[1]) {
            int width = this.resolution[0];
            int[] size = this.resolution;
            size[0] = size[1];
            size[1] = width;
        }
    }

    public final void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public final void setPreviewDirectory(String previewDirectory) {
        this.previewDirectory = previewDirectory;
    }

    /**
     * Links the info back to this template, after which UnboundInfoFilter rejects it; a null info
     * throws NullPointerException.
     */
    public final void setInfo(TemplateInfo info) {
        this.info = info;
        this.info.template = this;
    }

    /**
     * Arrays of any other length are ignored and the previous size kept; a copy is stored, so
     * later changes to the caller's array have no effect.
     */
    public final void setResolution(@NonNull int[] resolution) {
        if (resolution.length == 2) {
            this.resolution = resolution.clone();
        }
    }

    /**
     * Stored as given, not copied; the index queries below read this list directly.
     */
    public final void setSegments(List segments) {
        this.segments = segments;
    }

    /**
     * An index at or past the end gives false; a negative index still reaches List.get and throws
     * IndexOutOfBoundsException.
     */
    public final boolean isSuperSlowMoSegment(int index) {
        if (this.segments == null) {
            return false;
        }
        if (this.segments.size() > index) {
            return "beauty_super_slow_mo".equals(this.segments.get(index).getCategory());
        }
        return false;
    }

    /**
     * Segment's category defaults to "story", so a segment whose category was never set counts as
     * normal video here; bounds behave as in isSuperSlowMoSegment.
     */
    public final boolean isNormalVideoSegment(int segment) {
        boolean isNormalVideo = false;
        if (this.segments == null) {
            return false;
        }
        if (this.segments.size() > segment) {
            Segment aSegment = this.segments.get(segment);
            if ("normal_video".equals(aSegment.getCategory()) || "story".equals(aSegment.getCategory())) {
                isNormalVideo = true;
            }
        }
        return isNormalVideo;
    }

    /**
     * Whether the camera switch is offered while this segment records: only normal video segments
     * ("normal_video" or "story") may switch; dual-video segments use both cameras and super slow
     * motion segments keep their camera.
     *
     * @param index the segment index
     * @return true when the camera may be switched
     */
    public final boolean isCameraSwitchable(int index) {
        return isNormalVideoSegment(index);
    }

    /**
     * Whether the segment records with an effect processed after the shot (super slow motion):
     * such a recording cannot be broken off, and a kept one is processed before its result shows.
     *
     * @param index the segment index
     * @return true for an effect segment
     */
    public final boolean isEffectSupported(int index) {
        return isSuperSlowMoSegment(index);
    }

    /**
     * Same rule as setDurationSeconds: a string that does not parse keeps the previous count.
     */
    public final void setShotsCount(String shotsCount) {
        try {
            this.shotsCount = Integer.parseInt(shotsCount);
        } catch (NumberFormatException e) {
            Log.warn("b", "shots number format error");
        }
    }

    public final void setDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public final void setDirectory(String aDirectory) {
        this.directory = aDirectory;
    }

    /**
     * All spaces are removed, not only the ends: " My Song " becomes "MySong". A value that is
     * empty after removal leaves the current name, and null throws NullPointerException.
     */
    public final void setMusicName(String musicName) {
        musicName = musicName.replace(" ", "");
        if (!"".equals(musicName)) {
            this.musicName = musicName;
        }
    }

    public final void setTitleCn(String titleCn) {
        this.titleCn = titleCn;
    }

    public final void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public final void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public final void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public final void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    @Override
    public final void addOnLoadingFinishListener(OnLoadingFinishListener listener) {
        // The contains check keeps each listener once, so one notification calls it at most once.
        if (!this.loadingListeners.contains(listener)) {
            this.loadingListeners.add(listener);
        }
    }

    @Override
    public final void onReleased() {
        // Only dismisses the dialog; the draftDialog reference and the savedAsDraft flag are left
        // as they are.
        if (this.draftDialog != null) {
            this.draftDialog.dismiss();
        }
    }

    public final boolean isVerticalOrientation() {
        return "2".equals(this.orientation);
    }

    /**
     * Matches "dual_video" and its "_front" and "_back" variants; hasDualVideoSegment below
     * matches only plain "dual_video".
     */
    public final boolean hasDualVideoSegments() {
        boolean hasDualVideo = false;
        if (this.segments == null) {
            return false;
        }
        for (Segment segment : this.segments) {
            if ("dual_video".equals(segment.getCategory()) || "dual_video_front".equals(segment.getCategory()) || "dual_video_back".equals(segment.getCategory())) {
                hasDualVideo = true;
                break;
            }
        }
        return hasDualVideo;
    }

    /**
     * Whether any segment records dual video, in any of its variants.
     *
     * @return true when one does
     */
    @Override
    public final boolean isDualVideo() {
        return hasDualVideoSegments();
    }

    public final boolean hasDualVideoSegment() {
        boolean hasDualVideo = false;
        if (this.segments == null) {
            return false;
        }
        for (Segment segment : this.segments) {
            if ("dual_video".equals(segment.getCategory())) {
                hasDualVideo = true;
                break;
            }
        }
        return hasDualVideo;
    }

    public final int getDurationSeconds() {
        return this.durationSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        boolean isEqual = true;
        if (this == other) {
            return true;
        }
        if (other == null || Template2.class != other.getClass()) {
            return false;
        }
        Template2 template2 = (Template2) other;
        // Only id, version and both titles are compared, the same four fields hashCode hashes, so
        // equal templates hash alike; segments, paths and draft state play no part.
        if (!(Objects.equals(this.templateId, template2.templateId) && Objects.equals(this.templateVersion, template2.templateVersion) && Objects.equals(this.titleCn, template2.titleCn) && Objects.equals(this.titleEn, template2.titleEn))) {
            isEqual = false;
        }
        return isEqual;
    }

    public final String getTemplateId() {
        return this.templateId;
    }

    public final String getMusicFilePath() {
        // Joins with the platform separator without checks: directory "dir" and musicPath "m.mp3"
        // give "dir/m.mp3" on Android, and a null field appears as the text "null".
        return this.directory + File.separator + this.musicPath;
    }

    @Override
    public final void giveUpDraftCheck(Context context, Runnable nextStartAction, Runnable giveUpAction) {
        // Without a prior saveAsDraft nothing happens and neither runnable runs. The early return
        // below keeps repeated calls from stacking dialogs while one still shows.
        if (this.savedAsDraft) {
            GiveUpDraftAction giveUpDraftAction = new GiveUpDraftAction(4, this, nextStartAction);
            if (this.draftDialog != null) {
                if (this.draftDialog.isShowing()) {
                    Log.info("b", "giveUpDraftCheck dialog is showing");
                    return;
                }
            }
            DialogUtil.ResStringWrap stringWrap = new DialogUtil.ResStringWrap(context.getString(R.string.template_give_up_title), context.getString(R.string.gallerycommon_leave), context.getString(R.string.gallerycommon_cancel_leave));
            // GiveUpDraftAction, which carries nextStartAction, fills the first slot and
            // giveUpAction the next three; only the second slot is replaced by an ActionRunnable2
            // when giveUpAction is null.
            DialogUtil.DialogRunnableWrap runnableWrap = new DialogUtil.DialogRunnableWrap(giveUpDraftAction, giveUpAction == null ? new ActionRunnable2(1) : giveUpAction, giveUpAction, giveUpAction, null);
            this.draftDialog = DialogUtil.initDialog(context, stringWrap, 0, runnableWrap, 0);
            if (this.draftDialog != null) {
                // Touching outside does not cancel the dialog; it is bound to the dialog wrapper
                // only when a UI service is found for the context.
                this.draftDialog.setCanceledOnTouchOutside(false);
                UiServiceInterface uiService = ActivityUtil.getUiService(context);
                if (uiService != null) {
                    uiService.getDialogWrapper().bind(this.draftDialog, null);
                }
            }
        }
    }

    public final String getPreviewDirectory() {
        return this.previewDirectory;
    }

    @Override
    public final boolean hasBeenSaveAsDraft() {
        return this.savedAsDraft;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{this.templateId, this.templateVersion, this.titleCn, this.titleEn});
    }

    @NonNull
    public final int[] getResolution() {
        // Returns a copy, so callers cannot change the stored size.
        return this.resolution.clone();
    }

    @NonNull
    public final String getResolutionText() {
        // Portrait prints the stored pair reversed. With the default size and orientation "2",
        // setOrientation stores {1080, 1920} and the text is "1920x1080"; landscape prints in
        // stored order.
        return isVerticalOrientation() ? this.resolution[1] + "x" + this.resolution[0] : this.resolution[0] + "x" + this.resolution[1];
    }

    public final Optional<List<Segment>> getSegmentsOptional() {
        return Optional.ofNullable(this.segments);
    }

    public final int getShotsCount() {
        return this.shotsCount;
    }

    public final String getDescriptionId() {
        return this.descriptionId;
    }

    public final Drawable getThumbnail() {
        // Built lazily at the template_thumbnail_size dimension and cached; if the bitmap cannot
        // be created, null is returned and the next call tries again.
        if (this.thumbnail == null) {
            String thumbnailPath = getThumbnailPath();
            int dimension = AppUtil.getDimensionPixelSize(R.dimen.template_thumbnail_size);
            Bitmap createBitmap = BitmapUtil.createBitmap(thumbnailPath, dimension);
            if (createBitmap != null) {
                this.thumbnail = new BitmapDrawable(AppUtil.getContext().getResources(), createBitmap);
            }
        }
        return this.thumbnail;
    }

    public final String getThumbnailPath() {
        // Tries preview_small.jpg, preview.jpg, preview_small.webp, then preview.webp under the
        // preview subfolder; the first existing file wins, and "" is returned when none exists.
        for (String extension : PREVIEW_EXTENSIONS) {
            String thumbnailPath = this.previewDirectory + File.separator + "preview/preview_small" + extension;
            if (new File(thumbnailPath).exists()) {
                return thumbnailPath;
            }
            thumbnailPath = this.previewDirectory + File.separator + "preview/preview" + extension;
            if (new File(thumbnailPath).exists()) {
                return thumbnailPath;
            }
        }
        return "";
    }

    public final String getMusicName() {
        return this.musicName;
    }

    /**
     * Timer value the template asks for ("2", "5" or "10" seconds, or "" for none). The template
     * script's "timer" value is mapped by TemplateManager and kept in the musicName field (see
     * setMusicName's caller there).
     *
     * @return the timer value, "" when the template sets none
     */
    public final String getTimerValue() {
        return this.musicName;
    }

    public final String getTitleCn() {
        return this.titleCn;
    }

    @Override
    public final void removeOnLoadingFinishListener(OnLoadingFinishListener listener) {
        this.loadingListeners.remove(listener);
    }

    @Override
    public final void saveAsDraft() {
        // The flag read by giveUpDraftCheck and hasBeenSaveAsDraft; clearDraft and
        // clearDraftAndRun reset it.
        this.savedAsDraft = true;
    }

    public final void clearDraft() {
        this.savedAsDraft = false;
    }

    public final String getTitleEn() {
        return this.titleEn;
    }

    public final String getTitleId() {
        return this.titleId;
    }

    public final boolean isBuiltIn() {
        return this.builtIn;
    }

    // Drops the draft state before running the given action.
    public static void clearDraftAndRun(Template2 template2, Runnable cont) {
        template2.savedAsDraft = false;
        cont.run();
    }

    public final TemplateInfo getInfo() {
        return this.info;
    }

    /**
     * Every registered listener hears the result. On success the list is emptied, while on failure
     * listeners stay registered for a later notification. Either way the pending flag clears, so
     * isLoading turns false even after a failed load.
     */
    final void notifyLoadingFinished(boolean loaded) {
        Log.info("b", "template:" + this.templateId + " decrypt " + (loaded ? "succeed" : "failed"));
        Iterator it = this.loadingListeners.iterator();
        while (it.hasNext()) {
            ((OnLoadingFinishListener) it.next()).onLoadingFinish(loaded);
        }
        if (loaded) {
            this.loadingListeners.clear();
        }
        this.loaded = false;
    }

    @Override
    public final boolean isNeedShowMusic() {
        return false;
    }

    @Override
    public final boolean isLoading() {
        // Built-in templates never report loading; otherwise the pending flag is returned, true
        // until notifyLoadingFinished.
        if (this.builtIn) {
            return false;
        }
        return this.loaded;
    }

    /**
     * Whether the template's files are ready: no load of it is pending.
     *
     * @return true when loaded
     */
    public final boolean isLoaded() {
        return !isLoading();
    }

    @Override
    public final boolean isNeedDownload() {
        return false;
    }

    @Override
    public final String toString() {
        return "Template{templateId='" + this.templateId + "', templateType='" + this.templateType + "', templateVersion='" + this.templateVersion + "', templateTitleCn='" + this.titleCn + "', templateTitleEn='" + this.titleEn + "', templateTitleId='" + this.titleId + "', templatecategoryCn='null', templateCategoryEn='null', templateMusicPath='" + this.musicPath + "', author='" + this.author + "', templateDesigner='" + this.designer + "', description='" + this.description + "', thumbnail=" + this.thumbnail + ", segments=" + this.segments + ", templateDirectory='" + this.directory + "', previewDirectory='" + this.previewDirectory + "', isBuiltIn=" + this.builtIn + "', templateDescriptionId=" + this.descriptionId + "}";
    }

    /**
     * A fixed name under the preview subfolder; isCaptureTemplate requires this file to exist.
     */
    public final String getPreviewVideoPath() {
        return this.previewDirectory + File.separator + "preview/previewVideo.mp4";
    }
}
