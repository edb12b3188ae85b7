/*
 * Debug helpers that dump a byte array to a file and print the current call stack. writeData
 * ignores null data. It logs and returns when the file cannot be opened, logs any write failure,
 * and always closes the stream it opened.
 */
package com.huawei.camera2.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public
class DebugUtil {

    private static final String TAG = "OSGI_NCAM_" + DebugUtil.class.getSimpleName();

    public static void writeData(String fileName, byte[] data) {
        if (data == null) {
            return;
        }

        File file = new File(fileName);
        OutputStream os = null;
        try {
            // FileOutputStream without the append flag truncates an existing file, so each call
            // replaces its contents.
            os = new FileOutputStream(file);
        } catch (Exception e) {
            os = null;
            Log.e(TAG, e.getMessage());
        }

        if(os == null) {
            return;
        }

        try {
            os.write(data);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                os.close();
            } catch (IOException ioe) {
                Log.e(TAG, ioe.getMessage());
            }
        }
    }

    public static void printStackTrace(String info) {
        if (info == null) {
            // Null info falls back to a default message so the trace still has a label.
            info = "this is stack trace";
        }
        // The Throwable is created only to capture the current stack. It is never thrown, and
        // printStackTrace writes it to standard error.
        Throwable e = new Throwable(info);
        e.printStackTrace();
    }

}
