package com.huawei.camera2.mode.livephoto;

import com.huawei.camera2.utils.FileOutputStream;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Contain some methods for debug.
 * 
 */
public class DebugUtil {
    static String path = "/storage/emulated/0/debugdump/";

    /**
     * Append the raw audio data of the source to a new file under the debug path.
     * 
     * @param source the source data
     */
    public static void writeRawAudioToFile(IWorkBufferQueue source) {
        // Each call writes a new file named by the current time in milliseconds, so two calls
        // within the same millisecond append to the same file.
        String curFilePath = path + String.valueOf(System.currentTimeMillis());
        int length = 0;
        RawAudioBuffer buffer;
        DataOutputStream dos = null;
        try {
            // The stream is opened in append mode, and the directory must already exist or an
            // IOException is logged and nothing is written.
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(curFilePath, true)));
            length = source.getBufferCount();
            for (int i = 0; i < length; i++) {
                buffer = (RawAudioBuffer) source.getBuffer(i);
                ByteBuffer bb = buffer.getBuffer();
                // Only bytes up to the limit are written, starting at offset zero of the backing
                // array; position and array offset are ignored, and a buffer without an accessible
                // array throws.
                dos.write(bb.array(), 0, bb.limit());
            }
            dos.flush();
        } catch (IOException e) {
            Log.w("DebugUtil", "Failed to copyMp4 " + e);
        } catch (Exception e) {
            Log.w("DebugUtil", "Fail copyMp4 " + e);
        } finally {
            // Runs on every path so the file handle is closed even when a write fails.
            FileUtil.closeSilently(dos);
        }
    }

    /**
     * Currently does nothing.
     * 
     * @param source the image source
     */
    public static void checkRawImageFormat(IWorkBufferQueue source) {

    }
}
