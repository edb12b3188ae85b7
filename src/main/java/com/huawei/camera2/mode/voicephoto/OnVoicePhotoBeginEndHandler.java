/*
 * Runs the voice-recording step that follows a voice-photo capture, then saves the held picture
 * with its recording. When an image becomes available, onImageAvailableVoicePhotoBeginHandler
 * takes one of three paths. If a recording is already running, it reports that recording as
 * finished. If VoiceRecordingState.checkCanRecord returns true, it lets the photo save normally
 * and shows a tip. Otherwise it creates a VoiceRecordingState and shows a full-screen recording
 * view on the main thread. When recording ends, the state's listener stores the image that
 * MediaSaveManager's interceptor was holding. It then finds the saved file through MediaStore,
 * refreshes the thumbnail and copies the voice file via VoicePhotoUtil. attach turns on the
 * interceptor, the save listener and bus events, and detach undoes them. The flags isVoiceRecoding
 * and isCanTouchVoiceRecodingButton stop a second recording from starting and a second stop from
 * being issued.
 */
package com.huawei.camera2.mode.voicephoto;

import com.huawei.camera.R;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.mode.voicephoto.record.VoicePhotoRecordingView;
import com.huawei.camera2.mode.voicephoto.record.VoicePhotoUtil;
import com.huawei.camera2.mode.voicephoto.record.VoiceRecordingDrawableAnimation;
import com.huawei.camera2.mode.voicephoto.record.VoiceRecordingDrawableBackground;
import com.huawei.camera2.mode.voicephoto.record.VoiceRecordingState;
import com.huawei.camera2.modebase.TimerTextView;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.RealStorageService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Util;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Its onMediaSaveFinished callback refreshes the thumbnail only for photos saved through the
 * normal path, when no voice recording took place.
 */
public class OnVoicePhotoBeginEndHandler implements MediaSaveManager.MediaSaveFinishedListener {
    private static final String TAG = "OSGI_NCAM_" + OnVoicePhotoBeginEndHandler.class.getSimpleName();

    // for voice photo
    private VoicePhotoRecordingView mVoicePhotoRecordingView;
    private FrameLayout mCircleImageView;
    private VoiceRecordingState mVoiceRecordingState;
    private String mVoiceFilePath;
    /**
     * Cleared after a successful onStop so later touches do not stop again. It is set true again
     * by the finished and failed callbacks and when a new recording view is shown.
     */
    private boolean isCanTouchVoiceRecodingButton = true;
    /**
     * True from a successful onStart until the finished or failed callback. While true, a new
     * image-available call only reports finished and starts nothing.
     */
    public boolean isVoiceRecoding = false;

    private TimerTextView timeIndicator;
    /**
     * True when recording was refused and the photo saved normally, so onMediaSaveFinished must
     * update the thumbnail. False during voice recording, because the finish callback updates it
     * instead.
     */
    private boolean normalCaptureNeedUpdateThumbnail = false;

    /**
     * Set on each image-available call. It is checked for null in the record callbacks, which can
     * run before any begin call.
     */
    private VoicePhotoRecordingLisenter voicePhotoRecordingLisenter = null;

    /**
     * Bound to the main looper, so show and hide can be called from any thread while their view
     * work still runs on the UI thread.
     */
    private Handler mShowRecordingViewHandler = new Handler(Looper.getMainLooper());
    private final PluginContext pluginContext;

    private final UiController uiController;

    // get for voice photo
    private StorageService mStorageService;

    private TipsPlatformService mTipService;

    private Bus mBus;
    private TipConfiguration tipConfigurationHint;
    private TipConfiguration tipConfigurationToast;
    private ThumbnailService mThumbnailService;

    private UserActionService mUserActionService;

    /**
     * Kept current by the recording view's window-focus listener. hideVoicePhotoRecordingView
     * plays its sound only while this is true.
     */
    private boolean mHasFocus = true;

    /**
     * Describes the recording view to uiController.showFullScreenView: it hides the main UI area,
     * disables flash, hides on pause and stops recording on back press.
     */
    private FullScreenView provider = new FullScreenView() {
        @Override
        public View getView() {
            return mVoicePhotoRecordingView;
        }

        @Override
        public void onVisibilityChanged(int visibility) {
        }

        @Override
        public boolean canAcceptEvent() {
            return true;
        }

        @Override
        public boolean isHideOnPause() {
            return true;
        }

        @Override
        public boolean isEnableCapture() {
            return true;
        }

        @Override
        public boolean hasPreview() {
            return true;
        }

        @Override
        public List<FullScreenView.MainUiAears> needHideAreas() {
            List<FullScreenView.MainUiAears> hideAears = new ArrayList<FullScreenView.MainUiAears>();
            hideAears.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
            return hideAears;
        }

        @Override
        public boolean onBackPressed() {
            Log.d(TAG, "FullScreenView onBackPressed");
            // stopVoiceRecording returns true in every case, so the back press is always consumed
            // while this view is shown.
            return stopVoiceRecording();
        }

        @Override
        public boolean isNeedDisableFlash() {
            return true;
        }
    };
    /**
     * One instance is shared by every VoiceRecordingState this handler creates. Both callbacks
     * hide the view, reset the two flags and notify the current caller.
     */
    private final VoiceRecordingState.Lisenter mOnVoiceRecordLisenter = new VoiceRecordingState.Lisenter() {
        public void onVoiceRecordFinished(String filePath) {
            Log.begin(TAG, "onVoiceRecordFinished ");
            hideVoicePhotoRecordingView();
            if (voicePhotoRecordingLisenter != null) {
                voicePhotoRecordingLisenter.onVoiceRecordFinished();
            }
            // The nested runnable reads this field when it runs, not the filePath parameter.
            mVoiceFilePath = filePath;
            // Releases the image the interceptor held during recording. The callback receives the
            // content Uri of the saved picture.
            MediaSaveManager.instance().storeImageAfterInterceptor(new RealStorageService.PictureSavedCallback() {
                @Override
                public void onPictureSaved(final Uri uri) {
                    final String picPath = getSaveImageFilePath(uri);
                    // If the Uri cannot be resolved to a file path, neither the thumbnail update
                    // nor the voice copy happens.
                    if (!StringUtil.isEmptyString(picPath)) {
                        // The thumbnail update and voice copy run only when onCustomJpegSaved
                        // invokes this runnable.
                        PostPictureProcessNewCallback.getInstance().onCustomJpegSaved(picPath, uri, new Runnable() {
                            @Override
                            public void run() {
                                updateThumbnailByPath(picPath);
                                VoicePhotoUtil.copyVoice(pluginContext, picPath, mVoiceFilePath);

                            }
                        });
                    }
                }
            });
            // The flags are reset right after the store request, before the asynchronous save
            // callbacks arrive.
            isCanTouchVoiceRecodingButton = true;
            isVoiceRecoding = false;
            Log.end(TAG, "onVoiceRecordFinished ");
        }

        // Unlike success, nothing is stored and mVoiceFilePath is left unchanged. The caller still
        // receives onVoiceRecordFinished, the same as for a completed recording.
        public void onVoiceRecordFailed() {
            Log.begin(TAG, "onVoiceRecordFailed ");
            hideVoicePhotoRecordingView();
            isCanTouchVoiceRecodingButton = true;
            isVoiceRecoding = false;
            if (voicePhotoRecordingLisenter != null) {
                voicePhotoRecordingLisenter.onVoiceRecordFinished();
            }
            Log.end(TAG, "onVoiceRecordFailed ");
        }
    };

    public OnVoicePhotoBeginEndHandler(PluginContext pluginContext, PlatformService platformService,
                                       TipsPlatformService tipsPlatformService, UiController uiController, Bus bus,
                                       TipConfiguration mTipConfigurationHint, TipConfiguration mTipConfigurationToast) {
        this.pluginContext = pluginContext;
        // With a null platformService, the storage, tip, thumbnail and user-action services all
        // stay null.
        if (platformService != null) {
            this.mStorageService = platformService.getService(StorageService.class);
            this.mTipService = platformService.getService(TipsPlatformService.class);
            this.mThumbnailService = platformService.getService(ThumbnailService.class);
            this.mUserActionService = platformService.getService(UserActionService.class);
        }

        this.uiController = uiController;
        this.tipConfigurationHint = mTipConfigurationHint;
        this.tipConfigurationToast = mTipConfigurationToast;
        this.mBus = bus;
        // The view is inflated once here and reused for every recording this handler runs.
        initVoicePhotoRecordingView();
    }

    public void attach() {
        // While the interceptor is on, captured images are held rather than stored until
        // storeImageAfterInterceptor releases them. Bus registration enables the @Subscribe method
        // below.
        MediaSaveManager.instance().setStoreImageInterceptor(true);
        MediaSaveManager.instance().addMediaSaveFinishedListener(this);
        if (mBus != null) {
            mBus.register(this);
        }
        // Sets the initial bottom margin of the stop button from the navigation status. Later
        // changes come through onNavigationBarVisibilityChanged.
        if (AppUtil.getNavigationStatus() == 1) {
            UIUtil.updataMarginBottom(mCircleImageView, AppUtil.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.voice_recoding_circle_seek_height_for_half_full));
        } else {
            UIUtil.updataMarginBottom(mCircleImageView,
                    AppUtil.getContext().getResources().getDimensionPixelSize(R.dimen.voice_recoding_circle_seek_height));
        }
    }

    @Subscribe
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        Log.d(TAG, "onNavigationBarVisibilityChanged: " + event.getVisibility() + "statusChanged:" + event.isStatusChanged());

        // Events that do not report a status change are ignored. A visible bar gives the normal
        // margin and a hidden bar gives the half-full margin.
        if (event.isStatusChanged()) {
            if (event.getVisibility() == View.VISIBLE) {
                UIUtil.updataMarginBottom(mCircleImageView, AppUtil.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.voice_recoding_circle_seek_height));
            } else {
                UIUtil.updataMarginBottom(mCircleImageView, AppUtil.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.voice_recoding_circle_seek_height_for_half_full));
            }
        }
    }

    /**
     * A recording in progress is not stopped here, and the view is not hidden.
     */
    public void detach() {
        MediaSaveManager.instance().setStoreImageInterceptor(false);
        MediaSaveManager.instance().removeMediaSaveFinishedListener(this);

        if (mBus != null) {
            mBus.unregister(this);
        }
    }

    public void onImageAvailableVoicePhotoBeginHandler(VoicePhotoRecordingLisenter lisenter) {
        voicePhotoRecordingLisenter = lisenter;
        // A capture during an active recording only reports finished, and the running recording
        // continues.
        if (isVoiceRecoding) {
            lisenter.onVoiceRecordFinished();
        } else if (VoiceRecordingState.checkCanRecord(pluginContext)) {
            MediaSaveManager.instance().setStoreImageInterceptor(false);
            normalCaptureNeedUpdateThumbnail = true;
            mTipService.show(tipConfigurationToast, pluginContext.getString(R.string.tips_voice_max_duration_cannot_record), 2000);
            lisenter.onCannotVoiceRecordFinished();
        } else {
            // The interceptor is turned back on so the image waits for the recording. A fresh
            // VoiceRecordingState is created for each recording.
            MediaSaveManager.instance().setStoreImageInterceptor(true);
            normalCaptureNeedUpdateThumbnail = false;
            mVoiceRecordingState = new VoiceRecordingState(pluginContext, mOnVoiceRecordLisenter, mStorageService, mUserActionService);
            // The recording itself starts later, inside the posted runnable, and only if onStart
            // succeeds.
            showVoicePhotoRecordingView();
        }
    }

    /**
     * If inflation returns null, the circle view and time indicator also stay null.
     */
    public void initVoicePhotoRecordingView() {
        mVoicePhotoRecordingView = (VoicePhotoRecordingView) pluginContext.inflateLayout(R.layout.full_screen_voice_photo_preview, null);
        if (mVoicePhotoRecordingView != null) {
            mCircleImageView = (FrameLayout) mVoicePhotoRecordingView.findViewById(R.id.voice_recording_circle_image);
            if (AppUtil.isTabletProduct()) {
                RelativeLayout timeidicatorParent = (RelativeLayout) mVoicePhotoRecordingView.findViewById(R.id.incar_voice_time_indicator_parent);
                UIUtil.fitMultiDpi(timeidicatorParent);
                UIUtil.fitMultiDpi(mCircleImageView);
            }
            // Consumes every touch on the full-screen view, so touches never reach the views
            // behind it.
            mVoicePhotoRecordingView.setOnTouchListener(new View.OnTouchListener() {
                @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Every touch event on the circle, whether down, move or up, calls stopVoiceRecording.
            // The touch flag makes only the first successful stop count.
            mCircleImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return stopVoiceRecording();
                }
            });

            mVoicePhotoRecordingView.setWindowFocusStatusListener(new VoicePhotoRecordingView.OnWindowFocusStatusListener() {
                @edu.umd.cs.findbugs.annotations.SuppressWarnings("UCF_USELESS_CONTROL_FLOW")
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    mHasFocus = hasFocus;
                }
            });

            timeIndicator = (TimerTextView) mVoicePhotoRecordingView.findViewById(R.id.incar_voice_time_indicator);
        }
    }

    /**
     * Fresh drawables are built on the calling thread, then handed to the view from the posted
     * runnable.
     */
    public void showVoicePhotoRecordingView() {
        Log.d(TAG, "showVoicePhotoRecordingView");
        if (mVoicePhotoRecordingView != null) {
            Log.d(TAG, "showVoicePhotoRecordingView != null");
            final Drawable voiceRecordingBackgroundDrawable = new VoiceRecordingDrawableBackground(pluginContext);
            final VoiceRecordingDrawableAnimation circleDrawable = new VoiceRecordingDrawableAnimation(pluginContext);

            mShowRecordingViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "showVoicePhotoRecordingView post");
                    // mVoiceRecordingState is read when the runnable runs. If onStart fails,
                    // nothing is shown and isVoiceRecoding stays false.
                    if (mVoiceRecordingState.onStart()) {
                        isVoiceRecoding = true;
                        mVoicePhotoRecordingView.setVoiceRecordingBackgroundDrawable(voiceRecordingBackgroundDrawable);
                        mVoicePhotoRecordingView.setVoiceRecordingAnimationDrawable(circleDrawable);
                        if (uiController != null) {
                            Log.d(TAG, "showVoicePhotoRecordingView uiController != null");
                            uiController.showFullScreenView(provider);
                            isCanTouchVoiceRecodingButton = true;
                            mVoicePhotoRecordingView.startVoiceRecordingView();
                        }
                        // The countdown starts even when uiController is null and the full-screen
                        // view was not shown.
                        timeIndicator.countDown(10000);
                    }
                }
            });
        }
    }

    /**
     * Posts the teardown without checking whether showing succeeded: it clears both drawables,
     * hides the full-screen view, plays the sound if focused and stops the timer.
     */
    public void hideVoicePhotoRecordingView() {
        Log.d(TAG, "hideVoicePhotoRecordingView");
        mShowRecordingViewHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "hideVoicePhotoRecordingView run");
                mVoicePhotoRecordingView.setVoiceRecordingBackgroundDrawable(null);
                mVoicePhotoRecordingView.setVoiceRecordingAnimationDrawable(null);
                if (uiController != null) {
                    uiController.hideFullScreenView();
                }
                if (mHasFocus) {
                    SoundUtil.playSound(pluginContext, 8);
                }
                timeIndicator.stop();
                Log.end(TAG, "hideVoicePhotoRecordingView run");
            }
        });
    }

    /**
     * Reads the whole file, takes its EXIF orientation and decodes a bitmap with 540 and that
     * orientation before passing it to the thumbnail service.
     */
    public void updateThumbnailByPath(String path) {
        byte[] data = FileUtil.readBytes(path);
        int orientation = ExifUtil.getOrientation(data);
        Bitmap bm = BitmapUtil.makeBitmap(data, 540, orientation);
        mThumbnailService.updateThumbnail(bm);
    }

    /**
     * Does nothing before the first recording state exists. The touch flag is cleared only when
     * onStop returns true, so a failed stop can be retried on the next touch.
     */
    public boolean stopVoiceRecording() {
        Log.d(TAG, "stopVoiceRecording start");
        if (mVoiceRecordingState != null) {
            if (isCanTouchVoiceRecodingButton && mVoiceRecordingState.onStop()) {
                isCanTouchVoiceRecodingButton = false;
            }
        }
        return true;
    }

    @Override
    public void onMediaSaveFinished(Uri uri, int frames) {
        Log.d(TAG, "onMediaSaveFinished uri = " + uri);
        // Only for photos saved normally after recording was refused. Voice photos get their
        // thumbnail in the finish callback.
        if (normalCaptureNeedUpdateThumbnail) {
            String path = getSaveImageFilePath(uri);
            if (!StringUtil.isEmptyString(path)) {
                // The path is resolved twice, once here to skip unresolvable Uris and again inside
                // updateThumbnailByUri.
                updateThumbnailByUri(uri);
            }
        }
    }

    /**
     * Queries the MediaStore DATA column for the Uri. A null Uri, a null cursor or any thrown
     * error yields null, and the cursor is closed in every case.
     */
    public String getSaveImageFilePath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };
            Cursor cursor = null;
            try {
                cursor = pluginContext.getContentResolver().query(uri, projection, null, null, null);
                if (null == cursor) {
                    return null;
                }
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                // The result of moveToFirst is not checked. An exception from reading the row is
                // caught below and leaves path null.
                cursor.moveToFirst();
                if (cursor.getColumnCount() > 0) {
                    path = cursor.getString(columnIndexOrThrow);
                }
            } catch (Throwable e) {
                Log.e(TAG, String.format("get path fail : %s", e.getMessage()));
            } finally {
                FileUtil.closeSilently(cursor);
            }
        }
        return path;
    }

    public void updateThumbnailByUri(Uri uri) {
        String path = getSaveImageFilePath(uri);
        updateThumbnailByPath(path);
    }

    /**
     * onVoiceRecordFinished covers a completed recording, a failed one and a capture made during a
     * recording. onCannotVoiceRecordFinished covers a refused recording.
     */
    public interface VoicePhotoRecordingLisenter {
        public void onVoiceRecordFinished();

        public void onCannotVoiceRecordFinished();
    }

}
