/*
 * Launches an external clip preview editor activity with the story's clips and template, and acts
 * on the result it returns. gotoVideoEditor builds the intent from the clip manager, layout
 * margins, the stored shot orientation and localized strings. It registers the result listener
 * with the UI service and starts the activity on the main thread with request code 102. The
 * listener then releases clips, starts a thumbnail update and media scan, deletes a clip for a
 * retake, saves or persists a mode, or runs the exit callback. setShotOrientation must be called
 * before gotoVideoEditor, or the orientation stays 0.
 */
package com.huawei.camera2.shared.story;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.shared.story.template.StoryTemplate;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import app.shortcut.MivoViaModeConfig;
import app.story.ClipItem;
import app.story.StoryClipManager;
import belmetra.CancelClickListener;

import java.util.ArrayList;

public final class VideoEditorJumper {
    private static final String TAG = "VideoEditorJumper";
    private final Activity activity;
    private final StoryClipManager clipManager;
    final UiServiceInterface uiService;
    private final PlatformService platformService;
    /**
     * Used to post the thumbnail update 300 ms after the editor reports a composed video.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Output path created on each gotoVideoEditor call and read back when the editor returns
     * action 1.
     */
    private String composeFilename;
    /**
     * Values that are multiples of 180 map to "port" and all others to "land": 0 gives port, 90
     * and 270 give land.
     */
    private int shotOrientation;
    private Runnable exitCallback;
    private OnRefreshListener refreshListener;
    private static final int DEFAULT_VALUE = 0;

    /**
     * onRefresh runs after a clip is deleted for a retake. onExitTimeAxisStatus runs after editor
     * actions 1 and 2. stopWithSave runs for action 4 when the mode config is available.
     */
    public interface OnRefreshListener {
        void onRefresh(int index);

        void onExitTimeAxisStatus();

        void stopWithSave();
    }

    VideoEditorJumper(Activity activity, StoryClipManager clipManager, Runnable exitCallback) {
        this.activity = activity;
        this.clipManager = clipManager;
        uiService = ActivityUtil.getUiService(activity);
        platformService = ActivityUtil.getCameraEnvironment(activity).get(PlatformService.class);
        this.exitCallback = exitCallback;
    }

    final void gotoVideoEditor(int[] margins, StoryTemplate body) {
        final StoryClipManager clipManager = this.clipManager;
        final ArrayList<ClipItem> clips = clipManager.getClips();
        Intent intent = new Intent();

        intent.setClassName("com.huawei.videoeditor",
                "com.huawei.videoeditor.cameraclippreview.CameraClipPreviewActivity");
        intent.setAction("com.huawei.videoeditor.action.CAMERA_CLIP_PREVIEW");

        // One slot per clip, and slots of invalid clips stay null so positions match clip indices.
        // With 5 clips of which 3 are valid, two slots are null and isAdvanceEnd is true.
        String[] clipPathList = new String[clips.size()];
        int validClips = 0;
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).isValid()) {
                clipPathList[i] = clips.get(i).getPath();
                ++validClips;
            }
        }
        boolean isAdvanceEnd = validClips != clips.size();
        composeFilename = clipManager.createVideoFilePath();

        intent.putExtra("isAdvanceEnd", isAdvanceEnd);
        intent.putExtra("videoClipPaths", clipPathList);
        intent.putExtra("composeFilename", composeFilename);
        if (body.isBuiltIn()) {
            intent.putExtra("templatePath", body.getPreviewDirectory());
        } else {
            intent.putExtra("templateId",
                    body.getInfo().getKey());
            Log.info(TAG, "gotoVideoEditor set templateId" + body.getInfo().getKey());
        }

        intent.putExtra("templateOrientation", shotOrientation % 180 == 0 ? "port" : "land");
        intent.putExtra("shotOrientation", shotOrientation);
        // The margins array needs at least 6 entries, in this order: video top, axis top, button
        // top, main view width, review top, top button left.
        intent.putExtra("videoMarginTop", margins[0]);
        intent.putExtra("axisMarginTop", margins[1]);
        intent.putExtra("buttonMarginTop", margins[2]);
        intent.putExtra("mainViewWidth", margins[3]);
        intent.putExtra("reviewMarginTop", margins[4]);
        intent.putExtra("topButtonLeftMargin", margins[5]);

        intent.putExtra("story_mode_clip_refresh_tip",
                activity.getString(2131887941));
        intent.putExtra("story_mode_clip_refresh_confirm",
                activity.getString(2131887940));
        intent.putExtra("story_mode_exit_tip",
                activity.getString(2131887945));
        intent.putExtra("story_mode_exit_draft",
                activity.getString(2131887944));
        intent.putExtra("story_mode_exit_clear",
                activity.getString(2131887943));

        // The listener is registered before the editor starts, so the result can be handled when
        // the editor returns.
        ActivityCallbackInterface.OnActivityResultListener listener = activityResultListener;
        uiService.addOnActivityResultListener(listener);
        // The activity is started on the main thread; startEditor handles the case where no
        // activity matches the intent.
        HandlerThreadUtil.runOnMainThread(() -> startEditor(intent));
    }

    private ActivityCallbackInterface.OnActivityResultListener activityResultListener =
            new ActivityCallbackInterface.OnActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only results for request code 102, the code startEditor uses, that carry data are
            // handled.
            if (requestCode != 102 || data == null) {
                return;
            }

            SafeIntent safeIntent = new SafeIntent(data);
            // A missing actionType reads as 0 and falls to default, which does nothing; a missing
            // reTakeNum reads as -1.
            int actionType = safeIntent.getIntExtra("actionType", DEFAULT_VALUE);

            final int reTakeNum = safeIntent.getIntExtra("reTakeNum", -1);
            Log.info(TAG, "onActivityResult actionType=" +actionType + ", reTakeNum=" + reTakeNum);
            switch (actionType) {
                // Action 1 releases the clips, updates the composed file's thumbnail 300 ms later,
                // scans it into the media store and, if a listener is set, exits the time axis
                // status.
                case 1:
                    clipManager.release();
                    String composeFilename = VideoEditorJumper.this.composeFilename;
                    if (composeFilename != null) {
                        mainHandler.postDelayed(
                                new ThumbnailUpdateTask(VideoEditorJumper.this, composeFilename),
                                300L);
                        MediaScannerConnection.scanFile(activity,
                                new String[] { VideoEditorJumper.this.composeFilename }, null,
                                new CancelClickListener());
                    }
                    if (refreshListener == null) {
                        return;
                    }
                    break;

                // Action 2 releases the clips without a composed file, then exits the time axis
                // status as action 1 does.
                case 2:
                    clipManager.release();
                    if (refreshListener == null) {
                        return;
                    }
                    break;

                // Action 3 is a retake: the full-screen view is hidden, the clip at reTakeNum is
                // deleted and the listener refreshes that index; the time axis status is kept.
                case 3:
                    uiService.hideFullScreenView();
                    clipManager.deleteClip(reTakeNum);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(reTakeNum);
                    }
                    return;

                // Action 4 asks the listener to stop with save when the mode config is available.
                // Otherwise photo mode is stored as the persisted mode for the current entry type.
                case 4:
                    if (MivoViaModeConfig.isConfigAvailable()) {
                        if (refreshListener == null) {
                            return;
                        }
                        refreshListener.stopWithSave();
                    } else {
                        int type = ActivityUtil.getCameraEntryType(activity);
                        PreferencesUtil.writePersistMode(type, "com.huawei.camera2.mode.photo.PhotoMode", false);
                    }
                    return;

                // Action 5 runs the exit callback given to the constructor.
                case 5:
                    exitCallback.run();
                    return;

                default:
                    return;
            }
            // Reached only from actions 1 and 2, after each has checked refreshListener for null.
            refreshListener.onExitTimeAxisStatus();
        }
    };

    final void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    final void setShotOrientation(int shotOrientation) {
        this.shotOrientation = shotOrientation;
    }

    /**
     * Request code 102 matches the check in the result listener. The enter-editor user action is
     * reported only after the start succeeds.
     */
    private void startEditor(Intent intent) {
        try {
            activity.startActivityForResult(intent, 102);

            UserActionService barrier = platformService
                    .getService(UserActionService.class);
            if (barrier instanceof UserActionService.ActionCallback) {
                ((UserActionService.ActionCallback) barrier)
                        .onAction(UserActionService.UserAction.ACTION_ENTER_VIDEO_EDITOR, null);
            }
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "start video editor activity failed." + CameraUtil.getExceptionMessage(e));
            // When no activity can handle the intent, the clip manager is released, as after a
            // finished editor session.
            clipManager.release();
        }
    }
}
