/*
 * Turns a saved JPEG into a voice photo by appending a recorded voice file to the image file,
 * followed by a 20-character marker holding the voice length. It then updates the image's
 * MediaStore row with the new size, modification time and that length. copyVoice drives the
 * sequence, getHWVoiceTAG builds the marker, and updateVoiceImage writes the row once the bytes
 * are flushed.
 */
package com.huawei.camera.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.huawei.camera.model.CameraContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoicePhotoUtil {
    private static final String TAG = "CAMERA3_" + VoicePhotoUtil.class.getSimpleName();

    /**
     * Appends the voice file to the jpeg file, then deletes the voice file.
     *
     * @param cameraContext
     *            Camera Context
     * @param jpegDataPath
     *            full path of the jpeg file
     * @param voiceDataPath
     *            full path of the voice file
     */
    public static void copyVoice(CameraContext cameraContext, String jpegDataPath, String voiceDataPath) {
        Log.d(TAG, "Mix Picture & voice to a VoicePhoto!!");

        // An empty JPEG path returns before any file is opened, so the voice file is left in
        // place; every later exit, success or failure, deletes it in the finally block.
        if (StringUtil.isEmptyString(jpegDataPath)) {
            Log.e(TAG, "cannot copy voice file because of the jpeg path is null");
            return;
        }

        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        File soundFile = new File(voiceDataPath);
        try {
            inStream = new BufferedInputStream(new FileInputStream(voiceDataPath));
            // The second argument opens the JPEG in append mode, so the image bytes stay and the
            // voice data goes after them.
            outStream = new BufferedOutputStream(new FileOutputStream(jpegDataPath, true));

            // 2 << 19 is 1,048,576, a one-megabyte copy buffer; each pass writes only the len
            // bytes actually read.
            byte[] buffer = new byte[2 << 19];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            long len1 = soundFile.length();
            outStream.write(getHWVoiceTAG(len1).getBytes("ISO-8859-1"));
            // Flushing before the MediaStore update pushes buffered bytes to disk, so the size
            // read there includes the voice data and marker while the stream is still open.
            outStream.flush();
            updateVoiceImage(cameraContext, jpegDataPath, len1);
        } catch (IOException e) {
            Log.w(TAG, "Failed to copyVoice", e);
        } catch (Exception e) {
            Log.w(TAG, "Fail copyVoice", e);
        } finally {

            FileUtil.closeSilently(inStream);
            FileUtil.closeSilently(outStream);
            if (!soundFile.delete()) {
                Log.w(TAG, "Fail delete soundFile");
            }
        }
    }

    // Tag "HWVOICE_<length>" padded with spaces to 20 characters.
    private static String getHWVoiceTAG(long len) {
        String dataTag = "HWVOICE_" + Long.toString(len);
        StringBuffer dataTagSpace = new StringBuffer(20);
        dataTagSpace.append(dataTag);

        // Example: a length of 12345 gives HWVOICE_12345, 13 characters, so 7 spaces are added;
        // with more than 12 digits fillLength goes negative and no padding is added.
        int fillLength = 20 - dataTagSpace.length();
        for (int i = 0; i < fillLength; i++) {
            dataTagSpace.append(' ');
        }

        return dataTagSpace.toString();
    }

    private static void updateVoiceImage(CameraContext cameraContext, String jpegDataPath, long len1) {
        File destFile = new File(jpegDataPath);
        String where = MediaStore.Images.Media.DATA + " = ?";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.SIZE, destFile.length());
        // lastModified is in milliseconds and DATE_MODIFIED is stored in seconds, hence the
        // division by 1000.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, (destFile.lastModified() / 1000));
        values.put("hw_voice_offset", len1);
        ContentResolver resolver = AppUtil.getContentResolver();
        ActivityUtil.updateUri(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where, new String[] {
                jpegDataPath });
    }
}
