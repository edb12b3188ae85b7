/*
 * Classifies the intent that launched the camera and keeps its capture extras for later reads.
 * setIntent sets the stored value to 1 for video capture, 2 for image capture or lock-screen
 * launch, and 4 otherwise, filling output, limit, quality and reply fields along the way.
 * setMemberToReply then turns the lock-screen sender id into a display name and numeric id through
 * a content provider query, so it must follow setIntent to see that id.
 */
package com.huawei.camera.model.parameter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.Log;

public class CameraEntryParameter extends AbstractParameter<Integer> {
    private static final String TAG = "CAMERA3_" + CameraEntryParameter.class.getSimpleName();

    private boolean mIsPhotoCaptureIntent = false;
    private boolean mIsVideoCaptureIntent = false;
    private Uri mExtraOutput = null;
    private int mMaxVideoDurationLimit = 0;
    private long mMaxFileSizeLimit = 0;
    private int mVideoQuality = -1;
    private boolean mIsLockScreenPostIntent = false;
    private long mSenderID = -1;
    private String mReplyName = null;
    private String mReplyPrincipalId = null;
    private int mVideoBitRate = 0;
    private boolean mSaveOutput = false;
    private String mOutputName = null;
    private boolean mShouldMute = false;
    private String mCropValue;

    public CameraEntryParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * The video, photo and lock-screen flags and the output URI are reset, but other extras are
     * not, so they carry over from an earlier intent that did not overwrite them.
     * Always returns true.
     */
    public boolean setIntent(Intent intent) {
        mIsVideoCaptureIntent = false;
        mIsPhotoCaptureIntent = false;
        mExtraOutput = null;
        mIsLockScreenPostIntent = false;

        // getExtras may return null, so each branch that reads extras checks it first.
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            mIsVideoCaptureIntent = true;
            set(1);
            // Without extras the earlier limits stay as they were.
            if (extras != null) {
                // EXTRA_OUTPUT is read as a Uri; when the key is absent it is null, matching the
                // reset above.
                mExtraOutput = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                // With extras present, a missing size or duration key yields 0 rather than keeping
                // the earlier limit.
                mMaxFileSizeLimit = extras.getLong(MediaStore.EXTRA_SIZE_LIMIT, 0);
                mMaxVideoDurationLimit = extras.getInt(MediaStore.EXTRA_DURATION_LIMIT, 0);
                mVideoBitRate = extras.getInt("rcs_video_bit_rate", 0);
                Log.d(TAG, String.format("Video intent, sizeLimit = %d, durationLimit = %d, mVideoBitRate= %d",
                        mMaxFileSizeLimit, mMaxVideoDurationLimit, mVideoBitRate));
                // Quality is read from the intent itself, not from the extras bundle.
                mVideoQuality = getVideoQuality(intent);
            }
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action)) {
            set(2);
            mIsPhotoCaptureIntent = true;
            if (extras != null) {
                mExtraOutput = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                mCropValue = extras.getString("crop");
                
                // The save flag defaults to false and the output name to null when their keys are
                // absent.
                mSaveOutput = extras.getBoolean("save_output", false);
                mOutputName = extras.getString("output_name", null);
                // Uses the one-argument getBoolean, which gives false when the key is missing.
                mShouldMute = extras.getBoolean("thirdapp_need_mute");
            }
        } else if ("android.intent.action.LAUNCH_CAMERA_LSP".equals(action)) {            
            set(2);
            mIsPhotoCaptureIntent = true;
            mIsLockScreenPostIntent = true;
            // The SENDER_ID string becomes the principal that setMemberToReply looks up.
            mReplyPrincipalId = intent.getStringExtra("SENDER_ID");
        } else {
            set(4);
        }
        return true;
    }

    /**
     * With no principal, the sender id becomes -1 and the name is left as is. Otherwise the first
     * identity row matching the principal supplies both; if no row matches, both keep their
     * earlier values.
     */
    public void setMemberToReply(Context context) {
        if (null == mReplyPrincipalId) {
            mSenderID = -1;
        } else {
            String[] projection = {
                "Id", "Name"
            };
            String s = "principal=?";
            Cursor lidentityCursor = context.getContentResolver()
                    .query(Uri.parse("content://mobisocial.osm/identities"), projection, "" + s,
                            new String[] {mReplyPrincipalId}, null);
            if (lidentityCursor != null) {
                try {
                    if (lidentityCursor.moveToFirst()) {
                        mReplyName = lidentityCursor.getString(lidentityCursor
                                .getColumnIndex("Name"));
                        // Names longer than 25 characters are cut to 25 plus three dots, so a
                        // 30-character name becomes 28 characters.
                        if (mReplyName != null && mReplyName.length() > 25) {
                            String lShortenedName = mReplyName.substring(0, 25) + "...";
                            mReplyName = lShortenedName;
                        }
                        mSenderID = lidentityCursor.getLong(lidentityCursor
                                .getColumnIndex("Id"));
                    }
                } finally {
                    if (lidentityCursor != null) {
                        lidentityCursor.close();
                    }
                }
            }
        }
    }

    public String getMembertoReply() {
        return mReplyName;
    }

    /**
     * Returns -1 when the extra is absent; otherwise 4 for 4, 1 for any other positive value and 0
     * for zero or negative, e.g. 2 maps to 1.
     */
    private int getVideoQuality(Intent intent) {
        int videoQuality = -1;
        if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int extraVideoQuality = intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            videoQuality = extraVideoQuality > 0 ? 1 : 0;

            if (4 == extraVideoQuality) {
                videoQuality = 4;
            }
        }
        return videoQuality;
    }

    public Uri getExtraOutput() {
        return mExtraOutput;
    }   

    public String getCropValue() {
        return mCropValue;
    }
    public long getMaxFileSizeLimit() {
        return mMaxFileSizeLimit;
    }

    public boolean isVideoCaptureIntent() {
        return mIsVideoCaptureIntent;
    }

    public boolean isPhotoCaptureIntent() {
        return mIsPhotoCaptureIntent;
    }
    
    public boolean isLockScreenPostIntent() {
        return mIsLockScreenPostIntent;
    }

    /**
     * Lock-screen launches also count, since they set the photo flag.
     */
    public boolean isExternalCaptureIntent() {
        return isPhotoCaptureIntent() || isVideoCaptureIntent();
    }

    public int getMaxVideoDurationLimit() {
        return mMaxVideoDurationLimit;
    }

    public int getVideoQuality() {
        return mVideoQuality;
    }

    /**
     * Stays -1 until setMemberToReply finds a matching identity.
     */
    public long getSenderID() {
        return mSenderID;
    }
    public int getVideoBitRate() {
        return mVideoBitRate;
    }
    
    public boolean shouldSaveOutput() {
        return mSaveOutput;
    }

    public String getOutputName() {
        return mOutputName;
    }

    public boolean shouldMute() {
        return mShouldMute;
    }
}
