package com.huawei.camera.model.parameter;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Xml;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.MediaNameUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Video recorder parameter.
 */
public class RecorderParameter extends AbstractParameter implements DeviceOperation {
    /**
     * Tag prefix groups this class's log lines with the rest of the camera app's log output.
     */
    private static final String TAG = "CAMERA3_" + RecorderParameter.class.getSimpleName();
    private static String MMS_MAX_FILE_SIZE_KEY = "mms_max_file_size_key";
    private long mStartRecordingTime;
    /**
     * Pause fields are plain storage here; they are only read back through the getters and never
     * combined in this class.
     */
    private long mPauseTime = 0;
    private long mPauseTotalDuration = 0;
    private ParcelFileDescriptor mVideoFileDescriptor;
    private CamcorderProfile mProfile;
    // The video file that the hardware camera is about to record into (or is recording into).
    private String mFile;
    // The video file that is due to be inserted into the media store database
    // after video recording is finished.
    private String mOutFile;
    // The accumulated parent path suppose as storage location.
    private String mPath;
    // The file descriptor opened from the output uri of the intent.
    private FileDescriptor mOutFd = null;
    // The uri to store video data.
    private Uri mOutUri = null;
    // The current video values used by media store while insert database.
    private ContentValues mCurrentVideoValues;

    /**
     * The mode for record. Add for Slow motion.
     *
     */
    public enum RecorderMode {
        NORMAL,
        SLOW_MOTION
    }

    /**
     * Chosen mode feeds the generated video name, so it must be set before apply() or
     * constructVideoValues() runs.
     */
    private RecorderMode mRecorderMode = RecorderMode.NORMAL;

    /**
     * Constructor.
     *
     * @param context
     *            CameraContext.
     */
    public RecorderParameter(CameraContext context) {
        super(context);
    }

    /**
     * Set the mode for recorder.
     *
     * @param mode
     *            The mode for camera. Two mode Add for slow motion.
     */
    public void setRecorderMode(RecorderMode mode) {
        mRecorderMode = mode;
    }

    /**
     * Apply the recorder parameters to the camera device.
     *
     * @param camera
     *            ICamera interface.
     */
    @Override
    public void apply(ICamera camera) {
        LocationParameter locationParameter = mCameraContext.getParameter(LocationParameter.class);
        Location loc = locationParameter.getCurrentLocation();
        Log.i(TAG, loc == null ? "Location is  null" : "Have location message");
        int orientation = mCameraContext.getParameter(ScreenOrientationParameter.class).get();
        CamcorderProfile profile =
                mCameraContext.getCurrentParameter(VideoSizeParameter.class).getProfile(camera.getCameraId());
        mProfile = profile;
        CameraEntryParameter entryParameter = mCameraContext.getParameter(CameraEntryParameter.class);
        mOutUri = entryParameter.getExtraOutput();
        // Any descriptor left from an earlier apply() is closed before a new one may be opened, so
        // repeated applies do not leak descriptors.
        closeVideoFileDescriptor();
        int videoBitRate = entryParameter.getVideoBitRate();
        Log.d(TAG, "apply videoBitRate=" + videoBitRate + " entryParameter.isVideoCaptureIntent()="
                + entryParameter.isVideoCaptureIntent() + " mProfile.videoBitRate=" + mProfile.videoBitRate);
        // A capture intent's bit rate overrides the profile only when positive; zero or a negative
        // value keeps the profile's own rate.
        if (entryParameter.isVideoCaptureIntent() && videoBitRate > 0) {
            mProfile.videoBitRate = videoBitRate;
        }
        // With an output uri the recorder writes through a descriptor and mFile stays null; if
        // opening fails, mOutFd keeps its earlier value.
        if (mOutUri != null) {
            mFile = null;
            mVideoFileDescriptor = ActivityUtil.openFileDescriptor(mCameraContext.getActivity(), mOutUri, "rw");
            if (mVideoFileDescriptor != null) {
                mOutFd = mVideoFileDescriptor.getFileDescriptor();
            }
        } else {
            // Compose the filename.
            generateVideoFilename(profile, loc);
            // The file path branch must always yield a name, since the recorder gets either a
            // descriptor or a path.
            AssertUtil.Assert(mFile != null);
        }
        // Size limit is computed first because the duration limit for QCIF is derived from it.
        long maxFileSize = getMaxFileSize();
        int maxDuration = getVideoCaptureDurationLimit(maxFileSize);
        camera.setRecorderParameters(profile, loc, mOutFd, mFile, maxFileSize, maxDuration, orientation);
    }

    /**
     * Close video file descriptor.
     *
     */
    private void closeVideoFileDescriptor() {
        if (mVideoFileDescriptor != null) {
            try {
                mVideoFileDescriptor.close();
            } catch (IOException e) {
                android.util.Log.e(TAG, "Fail to close fd", e);
            }
            mVideoFileDescriptor = null;
        }
    }

    /**
     * Get the basic capability of the video output.
     *
     * @param camera
     *            ICamera interface.
     */
    @Override
    public void queryCapability(ICamera camera) {
        // empty
    }

    /**
     * Stereo video is supported if the video size is at least 720p.
     *
     * @return whether stereo is supported.
     */
    public boolean isStereoSupported() {
        CameraIdParameter param = mCameraContext.getParameter(CameraIdParameter.class);
        // Without a known camera id there is no profile to check, so stereo is reported as
        // unsupported.
        if (param == null || param.get() == null) {
            return false;
        }
        int cameraId = Integer.parseInt(param.get());

        boolean supported = false;
        CamcorderProfile prof = mCameraContext.getCurrentParameter(VideoSizeParameter.class).getProfile(cameraId);
        // The smaller side is checked, so portrait and landscape sizes are treated alike; 1280x720
        // passes, 640x480 fails.
        if (Math.min(prof.videoFrameHeight, prof.videoFrameWidth) >= 720) {
            supported = true;
        }

        return supported;
    }

    /**
     * Get the current content values.
     *
     * @return the current video content values.
     */
    public ContentValues getVideoContentValue() {
        return mCurrentVideoValues;
    }

    /**
     * Get the current video filename.
     *
     * @return Current video filename.
     */
    public String getTempVideoFilename() {
        return mFile;
    }

    /**
     * Get the current out put video filename.
     *
     * @return Current out put video filename.
     */
    public String getOutVideoFilename() {
        // When recording into an intent uri there is no file path to publish, so null is returned.
        return mOutUri != null ? null : mOutFile;
    }

    /**
     * Get the video file descriptor.
     *
     * @return Video file descriptor from intent.
     */
    public FileDescriptor getVideoFileDescriptor() {
        return mOutFd;
    }

    /**
     * Get the out put Uri.
     *
     * @return The Uri that is from intent.
     */
    public Uri getOutputUri() {
        return mOutUri;
    }

    /**
     * Set the start recording time.
     * @param time Absolute time in milliseconds.
     */
    public void setStartRecordingTime(long time) {
        mStartRecordingTime = time;
    }

    /**
     * Set the pause time.
     * @param time Absolute pause time in milliseconds.
     */
    public void setPauseTime(long time) {
        mPauseTime = time;
    }

    /**
     * Set the pause total duration.
     *
     * @param duration Pause total duration in milliseconds.
     */
    public void setPauseTotalDuration(long duration) {
        mPauseTotalDuration = duration;
    }

    /**
     * Get the start recording time.
     * @return time Absolute time in milliseconds.
     */
    public long getStartRecordingTime() {
        return mStartRecordingTime;
    }

    /**
     * Get the pause time.
     *
     * @return Pause time in milliseconds.
     */
    public long getPauseTime() {
        return mPauseTime;
    }

    /**
     * Get the pause total duration.
     *
     * @return Pause total duration in milliseconds.
     */
    public long getPauseTotalDuration() {
        return mPauseTotalDuration;
    }

    /**
     * Generate video filename for recording.
     *
     * @param profile
     *            The profile of CamcorderProfile.
     * @param loc
     *            The location.
     */
    private void generateVideoFilename(CamcorderProfile profile, Location loc) {
        String videoFilename;
        long dateTaken = System.currentTimeMillis();

        String ext = MediaNameUtil.convertOutputFormatToFileExt(profile.fileFormat);
        String title = MediaNameUtil.createVideoName(dateTaken, mRecorderMode);

        String filename = title + ext;
        // Recording goes to "<dir>/<title><ext>.tmp" and the final name drops the ".tmp" suffix.
        videoFilename = StorageLocationManager.instance().getCurrentDirectory() + "/" + filename;
        // Directory is kept separately so constructVideoValues() can rebuild the final path with a
        // fresh name later.
        mPath = StorageLocationManager.instance().getCurrentDirectory();

        mOutFile = videoFilename;
        mFile = mOutFile + ".tmp";
        Log.v(TAG, "New video filename: " + filename);
    }

    /**
     * Construct the video Values needed by the media Store.
     */
    public void constructVideoValues() {
        LocationParameter locationParameter = mCameraContext.getParameter(LocationParameter.class);
        Location loc = locationParameter.getCurrentLocation();
        long date = System.currentTimeMillis();
        String title = MediaNameUtil.createVideoName(date, mRecorderMode);
        String ext = MediaNameUtil.convertOutputFormatToFileExt(mProfile.fileFormat);
        String filename = title + ext;
        // Name is recomputed with the current time, so mOutFile may differ from the one chosen in
        // generateVideoFilename(); mPath must already be set by that method.
        mOutFile = mPath + "/" + filename;
        constructVideoValues(mProfile, date, loc, ext, title, filename, mOutFile);
    }

    /**
     * Construct the video values by video information.
     *
     * @param profile
     *            Video info profile.
     * @param dateTaken
     *            Video info date.
     * @param loc
     *            Video info loc.
     * @param ext
     *            Video info ext.
     * @param title
     *            Video info title.
     * @param filename
     *            Video info file name.
     * @param mCurrentVideoFilename
     *            Video info video file name.
     */
    private void constructVideoValues(CamcorderProfile profile, long dateTaken, Location loc, String ext,
            String title, String filename, String mCurrentVideoFilename) {
        // Add the video to the media store.
        mCurrentVideoValues = new ContentValues(10);
        mCurrentVideoValues.put(MediaStore.Video.Media.TITLE, title);
        mCurrentVideoValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        // DATE_MODIFIED is stored in seconds while DATE_TAKEN stays in milliseconds, e.g.
        // 1500000000123 ms becomes 1500000000.
        mCurrentVideoValues.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 1000);
        mCurrentVideoValues.put(MediaStore.Video.Media.MIME_TYPE,
                MediaNameUtil.convertOutputFormatToMimeType(ext));
        mCurrentVideoValues.put(MediaStore.Video.Media.DATA, mCurrentVideoFilename);
        mCurrentVideoValues.put(MediaStore.Video.Media.RESOLUTION,
                Integer.toString(profile.videoFrameWidth) + "x" + Integer.toString(profile.videoFrameHeight));
        // Latitude and longitude are only added when a location is known.
        if (loc != null && mCurrentVideoValues != null) {
            mCurrentVideoValues.put(MediaStore.Video.Media.LATITUDE, loc.getLatitude());
            mCurrentVideoValues.put(MediaStore.Video.Media.LONGITUDE, loc.getLongitude());
        }

    }

    /**
     * Get the max recording file size for file.
     *
     * @return the max recording file size.
     */
    private long getMaxFileSize() {
        long maxFileSize = StorageLocationManager.instance().getMaxRecordingSpace();
        Log.i(TAG, "start video, recording space " + maxFileSize);
        long requestedSizeLimit = mCameraContext.getParameter(CameraEntryParameter.class).getMaxFileSizeLimit();
        // An intent size limit wins only when it is positive and smaller than the free recording
        // space.
        if ((requestedSizeLimit > 0) && (requestedSizeLimit < maxFileSize)) {
            maxFileSize = requestedSizeLimit;
        } else if (CamcorderProfile.QUALITY_QCIF == mProfile.quality) {// If no
            // limited size, get different fileSize limit for different quality
            // of mms mode.
            long MmsMaxFileSize = getMaxMmsVideoDuration();
            // Zero from the config falls back to a 260000-byte cap, still bounded by the free
            // space.
            if ((MmsMaxFileSize == 0)
                    && (260000L < maxFileSize)) {
                return 260000L;
            } else if ((MmsMaxFileSize != 0)
                    && (MmsMaxFileSize < maxFileSize)) {
                return MmsMaxFileSize;
            } else {
                return maxFileSize;
            }
        }
        return maxFileSize;
    }

    /**
     * Get the duration for video.
     *
     * @param maxFileSize
     *            The max file size.
     * @return the duration which is limited.
     */
    private int getVideoCaptureDurationLimit(long maxFileSize) {
        int durationLimit = getMaxVideoDuration();
        int videoDuration = mCameraContext.getParameter(CameraEntryParameter.class).getMaxVideoDurationLimit();
        // Zero from the intent means no limit was requested, so the resource default is used
        // instead.
        if (videoDuration == 0) {
            videoDuration = durationLimit;
        }
        if (mProfile.quality == CamcorderProfile.QUALITY_QCIF) {
            // Bytes times 8 gives bits, divided by total bit rate in bits per second gives
            // seconds; e.g. 260000 * 8 / (12200 + 128000) is about 14.
            long durationByFileSizeLimit = maxFileSize * 8 / (mProfile.audioBitRate + mProfile.videoBitRate);
            Log.i(TAG, "start video, video duration = " + durationByFileSizeLimit + "; size = " + maxFileSize * 8);
            videoDuration = (int) durationByFileSizeLimit;
        } else {
            Log.i(TAG, "start video, video duration = " + videoDuration + "; size = " + maxFileSize);
        }

        return videoDuration;
    }

    /**
     * Get the mime type.
     *
     * @return the Mime type.
     */
    public String getMimeType() {
        return MediaNameUtil.convertOutputFormatToMimeType(mProfile.fileFormat);
    }

    /**
     * Get the max video duration.
     *
     * @return the max video duration.
     */
    private int getMaxVideoDuration() {
        int defaultVideoDuration = 0;
        // Default of 0 is returned when the resource lookup yields nothing.
        return AppUtil.getInteger(2131689472, defaultVideoDuration);
    }

    /**
     * Get the max MMS video duration.
     *
     * @return the max MMS video duration.
     */
    private int getMaxMmsVideoDuration() {
        // The first config path is tried first; -1 means it gave no value, so the second path is
        // read.
        int FirstXmlStatus = getMmsFileSize("data/cust/xml/mms_config.xml");
        int mmsMaxFileSize = (FirstXmlStatus == -1) ? getMmsFileSize("/system/etc/xml/mms_config.xml")
                : FirstXmlStatus;
        // 30000 is subtracted from the size read from config; a missing config (-1) gives a
        // negative value and falls back to a resource integer.
        int mmsMaxDuration = mmsMaxFileSize - 30000;
        if (mmsMaxDuration < 0) {
            return AppUtil.getInteger(2131689473, mmsMaxDuration);
        } else {
            Log.i(TAG, "mms duration = " + mmsMaxDuration);
            return mmsMaxDuration;
        }
    }

    /**
     * Get the video duration limit requested by the intent.
     *
     * @return the duration limit, or -1 if the intent sets neither a duration nor a size limit.
     */
    public long getIntentVideoDurationLimit() {
        CameraEntryParameter entryParameter = mCameraContext.getParameter(CameraEntryParameter.class);
        long durationLimit = entryParameter.getMaxVideoDurationLimit();
        long duration = durationLimit;
        long durationByFileSizeLimit = 0;
        long sizeLimit = entryParameter.getMaxFileSizeLimit();
        // Neither limit set yields -1 so callers can tell "no limit" apart from a computed zero.
        if (duration == 0 && sizeLimit == 0) {
            return -1;
        } else {
            // Size is converted from bytes to bits before dividing by the bit rates in bits per
            // second.
            sizeLimit = sizeLimit * 8;
            CameraIdParameter param = mCameraContext.getParameter(CameraIdParameter.class);
            CamcorderProfile profile =
                    mCameraContext.getCurrentParameter(VideoSizeParameter.class).getProfile(param.getCameraId());
            if (profile != null) {
                durationByFileSizeLimit =
                        sizeLimit / (profile.audioBitRate + profile.videoBitRate);
            }
            // Only a size limit gives its derived duration; with both limits the smaller one wins.
            if (duration == 0) {
                duration = durationByFileSizeLimit;
            } else if (sizeLimit != 0) {
                duration = Math.min(duration, durationByFileSizeLimit);
            }
            Log.d(TAG, String.format("duration = %d, durationByFileSizeLimit = %d, " +
                    "durationLimit = %d, sizeLimit = %d",
                    duration, durationByFileSizeLimit,
                    durationLimit,
                    sizeLimit));
        }
        return duration;
    }

    /**
     * Get the Mms file size from the file.
     *
     * @param filePath
     *            The file path.
     * @return the Mms file size.
     */
    private int getMmsFileSize(String filePath) {
        int mMmsMaxFileSize = -1;
        InputStream inputStream = null;
        XmlPullParser xmlParser = null;
        // Get the mms maxsize value.
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(mCameraContext.getActivity());
        int maxSize = pref.getInt(MMS_MAX_FILE_SIZE_KEY, -1);
        // A stored preference value short-circuits the XML read; -1 means nothing stored yet.
        if (maxSize != -1) {
            mMmsMaxFileSize = maxSize;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(MMS_MAX_FILE_SIZE_KEY, mMmsMaxFileSize);
            editor.apply();
            editor.commit();
        } else {
            try {
                inputStream = new FileInputStream(filePath);
                xmlParser = Xml.newPullParser();
                xmlParser.setInput(inputStream, null);
                mMmsMaxFileSize = loadXML(xmlParser);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "getMmsFileSize FileNotFoundException e =" + e.getMessage());
                mMmsMaxFileSize = -1;
            } catch (XmlPullParserException e) {
                Log.e(TAG, "getMmsFileSize XmlPullParserException e =" + e.getMessage());
                mMmsMaxFileSize = -1;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e) {
                        Log.e(TAG, "getMmsFileSize IOException e =" + e.getMessage());
                    }
                }
                // Parser input is cleared only for plain pull parsers, not resource parsers.
                if (xmlParser != null && !XmlResourceParser.class.isInstance(xmlParser)) {
                    try {
                        xmlParser.setInput(null);
                    } catch (XmlPullParserException e) {
                        Log.e(TAG, "getMmsFileSize XmlPullParserException e =" + e.getMessage());
                    }
                }
            }
        }
        return mMmsMaxFileSize;
    }

    /**
     * Load the Xml parser.
     *
     * @param parser
     *            The XmlPullParser.
     * @return the mms max size if success load, or none.
     */
    private int loadXML(XmlPullParser parser) {
        String name = null;
        String messageSize = null;
        String value = null;
        int maxSize = -1;
        try {
            while (true) {
                nextElement(parser);
                name = parser.getName();
                if (name == null) {
                    break;
                }
                // Both values are reset per element so nothing carries over from a previous tag.
                messageSize = value = null;
                // First attribute is taken as the name, so the wanted entry must list its name
                // attribute first.
                value = parser.getAttributeValue(0);
                if (parser.next() == XmlPullParser.TEXT) {
                    messageSize = parser.getText();
                }
                // Search stops at the first int element named maxMessageSize; a non-numeric body
                // would throw NumberFormatException, which is not caught here.
                if ("int".equals(name) && isStringEqual("maxMessageSize", value)) {
                    maxSize = Integer.parseInt(messageSize);
                    Log.i(TAG, "mms maxSize = " + maxSize);
                    return maxSize;
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "loadXML XmlPullParserException e =" + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "loadXML IOException e =" + e.getMessage());
        }
        return maxSize;
    }

    /**
     * Get next element.
     *
     * @param parser
     *            The XmlPullParser.
     * @throws XmlPullParserException
     *             if parsing fails.
     * @throws IOException
     *             if reading fails.
     */
    private void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int next = 0;
        do {
            next = parser.next();
        } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Compare the config String with the messageSize string that attains from
     * xml file. Both the strings must be same.
     *
     * @param config
     *            The String to be compared with the messageSize String.
     * @param messageSize
     *            The String that is to be compared with config string.
     * @return True if both strings are same else return false.
     */

    private boolean isStringEqual(String config, String messageSize) {
        // Length check first keeps the backward character loop in bounds; a null argument throws.
        if (!(config.length() == messageSize.length())) {
            return false;
        }
        for (int i = config.length() - 1; i >= 0; i--) {
            if (config.charAt(i) != messageSize.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
