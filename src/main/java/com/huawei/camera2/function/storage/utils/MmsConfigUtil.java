/*
 * Derives video recording limits for MMS from a maximum message size. getMaxMmsVideoDuration asks
 * getMmsFileSize for that size, trying the base, customisation and system config paths in order
 * until one yields a value other than -1. getMmsFileSize first returns any value already in the
 * default shared preferences; otherwise it parses the file through loadXml, which walks elements
 * with beginDocument and nextElement. getVideoDurationLimit is separate: it picks a duration from
 * the activity limit or a default, and for QCIF profiles computes it from file size and bitrates.
 */
package com.huawei.camera2.function.storage.utils;

import app.support.text.util.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.preference.PreferenceManager;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The util class for MmsConfig
 */
public class MmsConfigUtil {
    /**
     * The string is for debug tag
     */
    private static final String TAG = "MmsConfigUtil";

    private static final String MAX_MESSAGE_SIZE_TAG = "maxMessageSize";

    /**
     * Sentinel meaning no size was found; every failed lookup returns it.
     */
    private static final int DEFAULT = -1;

    private static final String XML = "xml";

    private static final String CONFIG_FILE_NAME = "mms_config";

    private static final String MMS_CONFIG_XML = CONFIG_FILE_NAME + '.' + XML;

    /**
     * Preference key read by getMmsFileSize; a stored value other than -1 short-circuits all file
     * parsing.
     */
    private static String mmsMaxFileSizeKey = "mms_max_file_size_key";

    /**
     * The constant of eight
     */
    private static final int CONSTANT_VALUE_EIGHT = 8;

    private MmsConfigUtil() {
    }

    /**
     * This path and the base path below start without a separator, so a FileInputStream resolves
     * them against the process working directory, while the system path starts at the root.
     */
    private static final String CUST_PATH_CFG = LogHelper.appendTwoAndBuild(LogHelper.newBuilder("data").append(File.separator).
        append("cust").append(File.separator).append(XML), File.separator,
        MMS_CONFIG_XML);

    private static final String SYSTEM_PATH_CFG = LogHelper.appendTwoAndBuild(new StringBuilder().append(File.separator).
        append("system").append(File.separator).append("etc").append(File.separator).append(XML), File.separator,
        MMS_CONFIG_XML);

    private static final String BASE_PATH_CFG = LogHelper.appendTwoAndBuild(LogHelper.newBuilder(XML), File.separator, MMS_CONFIG_XML);

    /**
     * set begin Document
     * @param parser the parser of xml
     * @param firstElementName the first element name
     * @throws IOException the io Exception
     * @throws XmlPullParserException the XmlPullParserException Exception
     */
    public static final void beginDocument(@NonNull XmlPullParser parser, @NonNull String firstElementName)
        throws IOException, XmlPullParserException {
        int type;
        // All the work happens in the loop condition, which skips declarations, comments and text
        // until the first start tag or the end of input.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            ;
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        // The root element must carry exactly the requested name; loadXml asks for mms_config.
        if (parser.getName() == null || !parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException(
                LogHelper.newBuilder("Unexpected start tag: found ").append(parser.getName()).append(", expected ")
                    .append(firstElementName).toString());
        }
    }

    /**
     * get max mms video duration
     *
     * @param maxDuration maximum duration
     * @param context context object
     * @return max video duration
     */
    public static int getMaxMmsVideoDuration(int maxDuration, Context context) {
        // A stored preference value makes the first lookup return it, whatever the path.
        final int space = 30000;
        int mmsFileSize = getMmsFileSize(BASE_PATH_CFG, context);
        if (mmsFileSize == DEFAULT) {
            mmsFileSize = getMmsFileSize(CUST_PATH_CFG, context);
        }
        if (mmsFileSize == DEFAULT) {
            mmsFileSize = getMmsFileSize(SYSTEM_PATH_CFG, context);
        }
        // 30000 is subtracted from the size and the remainder is returned as the duration. For
        // example, 300000 gives 270000, while -1 from three failed lookups gives -30001, which
        // falls back to maxDuration.
        mmsFileSize = mmsFileSize - space;
        if (mmsFileSize < 0) {
            return maxDuration;
        }
        LogHelper.logInt("mms duration = ", mmsFileSize, TAG);
        return mmsFileSize;
    }

    /**
     * Get Mms file size
     *
     * @param mmsFilePath mms file path
     * @param context context object
     * @return mms FileSize
     */
    public static int getMmsFileSize(String mmsFilePath, Context context) {
        int mmsfileSize = DEFAULT;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences((Activity) context);
        mmsfileSize = preferences.getInt(mmsMaxFileSizeKey, mmsfileSize);
        // A stored value is written back unchanged and returned without reading the file; a value
        // parsed from the file is not stored here.
        if (mmsfileSize != DEFAULT) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(mmsMaxFileSizeKey, mmsfileSize);
            editor.apply();
            editor.commit();
            return mmsfileSize;
        }
        // try-with-resources closes the stream on every path; a missing file or a parser setup
        // error is logged, and -1 is returned.
        try (FileInputStream input = new FileInputStream(mmsFilePath)) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(input, null);
            mmsfileSize = loadXml(xml);
        } catch (FileNotFoundException e) {
            Log.error(TAG, LogHelper.newBuilder("getMmsFileSize FileNotFoundException e =")
                .append(CameraUtil.getExceptionMessage(e)).toString());
        } catch (XmlPullParserException e) {
            Log.error(TAG, LogHelper.newBuilder("getMmsFileSize XmlPullParserException e =")
                .append(CameraUtil.getExceptionMessage(e)).toString());
        } catch (IOException e) {
            LogHelper.logException(e, LogHelper.newBuilder("IOException e ="), TAG);
        }
        return mmsfileSize;
    }

    /**
     * get video duration limit
     *
     * @param targetProfile target CamcorderProfile
     * @param videoMaxFileSize video max File size
     * @param context the context
     * @param defaultMaxDuration default max Duration
     * @return video duration limit
     */
    public static int getVideoDurationLimit(CamcorderProfile targetProfile, long videoMaxFileSize,
        Context context, int defaultMaxDuration) {
        // activity stays null when the context is not an Activity, and the limit is still looked
        // up with that null whenever the context itself is non-null.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        int maxDuration = 0;
        int durationLimit = DEFAULT;
        if (context != null) {
            durationLimit = ActivityUtil.getMaxVideoDurationLimit(activity);
        }
        // A negative limit, including -1 when there is no context, is ignored; a limit of 0 also
        // leaves defaultMaxDuration in place.
        if (durationLimit >= 0) {
            maxDuration = durationLimit;
        }
        int durationInSec = defaultMaxDuration;
        if (maxDuration != 0) {
            durationInSec = maxDuration;
        }
        // Every profile except QCIF returns the chosen duration directly, so the QCIF check below
        // is always true when reached.
        if (targetProfile.quality != CamcorderProfile.QUALITY_QCIF) {
            Log.info(TAG, "start video, video duration = " + durationInSec + "; size = " + videoMaxFileSize);
            return durationInSec;
        }
        if (targetProfile.quality == CamcorderProfile.QUALITY_QCIF) {
            // Bytes are turned into bits and divided by the combined bitrate in bits per second to
            // give seconds, replacing any activity limit. For example, 300000 bytes is 2400000
            // bits, and bitrates of 12000 and 108000 give 20 seconds.
            long maxSize = videoMaxFileSize * CONSTANT_VALUE_EIGHT;
            durationInSec = (int) (maxSize / (targetProfile.audioBitRate + targetProfile.videoBitRate));
            Log.info(TAG, "start video, video duration = " + durationInSec + "; size = " + maxSize);
        }
        return durationInSec;
    }

    /**
     * load Xml
     *
     * @param parser parser of XmlPullParser
     * @return result
     */
    public static int loadXml(@NonNull XmlPullParser parser) {
        int result = DEFAULT;
        try {
            beginDocument(parser, CONFIG_FILE_NAME);
            // The loop runs until the end of the document, where getName returns null; elements
            // with no attributes are skipped.
            for (;;) {
                nextElement(parser);
                String key = parser.getName();
                if (key == null) {
                    break;
                } else if (parser.getAttributeCount() < 1) {
                    continue;
                }
                // Only the first attribute's value is checked, whatever its name, and the
                // element's text is read only when it directly follows the start tag.
                String attrCategory = parser.getAttributeValue(0);
                String itemName = null;
                if (parser.next() == XmlPullParser.TEXT) {
                    itemName = parser.getText();
                }
                // The first int element tagged maxMessageSize ends the search, so <int
                // name="maxMessageSize">307200</int> returns 307200. Missing text leaves itemName
                // null, the parse throws, and -1 results.
                if ("int".equals(key) && MAX_MESSAGE_SIZE_TAG.equals(attrCategory)) {
                    result = Integer.parseInt(itemName);
                    Log.info(TAG, "mms maxSize = " + result);
                    return result;
                }
            }
        } catch (XmlPullParserException e) {
            Log.error(TAG, LogHelper.newBuilder("loadXml XmlPullParserException e =").append(e.getMessage()).toString());
        } catch (NumberFormatException e) {
            Log.error(TAG, LogHelper.newBuilder("int parse exception e=").append(e.getMessage()).toString());
        } catch (IOException e) {
                LogHelper.logIoException(e, LogHelper.newBuilder("loadXml IOException e ="), TAG);
        }
        return result;
    }

    /**
     * set Next Element
     *
     * @param parser parser of XmlPullParser
     * @throws IOException the io Exception
     * @throws XmlPullParserException the XmlPullParserException Exception
     */
    public static void nextElement(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
        int type;
        // Advances to the next start tag or the end of the document; because loadXml has already
        // read past the text, the next call finds the following element.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            ;
        }
    }
}
