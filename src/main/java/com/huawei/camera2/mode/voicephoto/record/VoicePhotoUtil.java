package com.huawei.camera2.mode.voicephoto.record;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileInputStream;
import com.huawei.camera2.utils.FileOutputStream;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * the util of VoicePhoto .
 */
public class VoicePhotoUtil {
    private static final String TAG = "OSGI_NCAM_" + VoicePhotoUtil.class.getSimpleName();

    /**
     * add voice end of  CaptureJpegFile.
     * @param context the android Context
     * @param imageJpegFile the path of Jpeg File
     * @param voiceFilePath Voice File Path
     */
    public static void copyVoice(Context context, String imageJpegFile, String voiceFilePath) {
        if (StringUtil.isEmptyString(imageJpegFile)) {
            Log.e(TAG, "cannot copy voice file because of the jpeg path is null");
            return;
        }
        BufferedInputStream inputSound = null;
        BufferedOutputStream outputJpeg = null;
        File soundFile = new File(voiceFilePath);
        long voiceLength;

        try {
            inputSound = new BufferedInputStream(new FileInputStream(voiceFilePath));
            // The JPEG is opened in append mode, so the voice bytes and the tag follow the image
            // data already written.
            outputJpeg = new BufferedOutputStream(new FileOutputStream(imageJpegFile, true));

            // A 1 MiB buffer means most short recordings are copied in a single read.
            byte[] buffer = new byte[1024 * 1024];
            int length;
            while ((length = inputSound.read(buffer)) != -1) {
                outputJpeg.write(buffer, 0, length);
            }
            // The tag records the voice file's length on disk, read after the copy finishes.
            voiceLength = soundFile.length();
            // ISO-8859-1 maps each tag character to one byte, so the tag always adds exactly 20
            // bytes for lengths up to 12 digits.
            outputJpeg.write(getHWVoiceTAG(voiceLength).getBytes("ISO-8859-1"));
            outputJpeg.flush();

            // The media database is updated only after the append succeeds; any exception skips
            // it.
            updateVoiceImage(context, imageJpegFile, voiceLength);
        } catch (IOException e) {
            Log.w(TAG, "Failed to copyVoice", e);
        } catch (Exception e) {
            Log.w(TAG, "Fail copyVoice", e);
        } finally {
            FileUtil.closeSilently(inputSound);
            FileUtil.closeSilently(outputJpeg);
            // The voice file is deleted on success and on failure alike, so a failed copy loses
            // the recording.
            if (!soundFile.delete()) {
                Log.w(TAG, "Fail delete soundFile");
            }
        }
    }

    /**
     * getHWVoiceTAG.
     *
     * @param voiceLength the length of the voice data
     * @return voicefrt and voiceLength, padded with spaces to a fixed length
     */
    private static String getHWVoiceTAG(long voiceLength) {
        // Example: a length of 5120 gives "HWVOICE_5120" padded with 8 spaces to 20 characters.
        String voicefrt = "HWVOICE_" + Long.toString(voiceLength);
        final int VOICE_RT_LEN = 20;
        StringBuffer buffer = new StringBuffer(VOICE_RT_LEN);
        buffer.append(voicefrt);
        // A length of more than 12 digits makes leftSpace negative, so no padding is added and the
        // tag grows past 20 characters.
        int leftSpace = VOICE_RT_LEN - buffer.length();
        for (int i = 0; i < leftSpace; ++i) {
            buffer.append(' ');
        }
        return buffer.toString();
    }

    /**
     * updateVoiceImage.
     *
     * @param context the android Context
     * @param imageJpeg the path of the JPEG image
     * @param voiceLength the length of the voice data
     */
    private static void updateVoiceImage(Context context, String imageJpeg, long voiceLength) {
        File jpegFile = new File(imageJpeg);
        String selection = MediaStore.Images.Media.DATA + " = ?";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.SIZE, jpegFile.length());
        // MediaStore stores modification time in seconds, while lastModified returns milliseconds.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, jpegFile.lastModified() / 1000);
        // The stored value is the voice byte count, not an offset from the file start.
        values.put("hw_voice_offset", voiceLength);
        updateUri(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, selection, new String[]{imageJpeg});
    }

    /**
     * update Uri.
     * @param contentResolver android ContentResolver
     * @param uri the Uri
     * @param values ContentValues
     * @param where the where Clasue
     * @param selectionArgs the selection Arguments
     */
    public static void updateUri(ContentResolver contentResolver, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        contentResolver.update(uri, values, where, selectionArgs);
    }
}
