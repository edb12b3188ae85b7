/*
 * Tracks plugin download tasks by URL in one shared manager. Each DownloadPluginFileTask copies an
 * already open InputStream into a ".tempplugin" file off the main thread and renames it to the
 * plugin name. onPostExecute then compares the file's SHA-256 digest with the expected key,
 * reports through the listener and drops the task's map entry. cleanAllPluginDownloadTask cancels
 * every tracked task, deletes its temp file and empties the map.
 */
package com.huawei.pluginmarket.model;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.camera2.utils.EncryptionUtils;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.model.network.OnDownloadPluginFileListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import okio.BufferedSink;
import okio.Okio;

public class PluginDownloadManager {
    private static final String TAG = "PluginDownloadManager";
    private ArrayMap<String, DownloadPluginFileTask> mProcessingTasksMap = new ArrayMap<String, DownloadPluginFileTask>();

    /**
     * Holder idiom: the instance is created when the holder class is first loaded, which the JVM
     * does only once.
     */
    public static PluginDownloadManager getInstance() {
        return PluginDownloadManagerHolder.mInstance;
    }

    private static class PluginDownloadManagerHolder {
        private static PluginDownloadManager mInstance = new PluginDownloadManager();
    }

    /**
     * Cancelled tasks never reach onPostExecute, so the final clear is the only thing that removes
     * their entries. onFail(false) marks the end as a cancellation, unlike the onFail(true) sent
     * after a failed write. cancel returns false for a task that has already finished, and that
     * task gets no callback here.
     */
    public synchronized void cleanAllPluginDownloadTask() {
        Set<String> taskKeys = mProcessingTasksMap.keySet();
        Iterator<String> iterator = taskKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            DownloadPluginFileTask task = mProcessingTasksMap.get(key);
            if (task != null) {
                boolean result = task.cancel(true);
                if (result) {
                    task.listener.onFail(false);
                }

                // Runs even when cancel failed; only the temp name is touched, never a renamed
                // plugin file.
                deletePluginFileTempFile(task);
            }
        }
        mProcessingTasksMap.clear();
    }

    private void deletePluginFileTempFile(DownloadPluginFileTask task) {
        File tempFile = new File(task.pluginInstallPath, task.pluginFileName + ".tempplugin");
        if (tempFile.exists() && !tempFile.delete()) {
            Log.e(TAG, "delete temp download file failed after cancle download plugin file");
        }
    }

    /**
     * A null or empty digest counts as invalid. Otherwise the match must be exact, so the key has
     * to use the digest's letter case.
     */
    private static boolean isValidFile(String pluginFilePath, long version, String key) {
        File pluginFile = new File(pluginFilePath);
        String sha256 = EncryptionUtils.getSha256ContentsDigest(pluginFile, version);
        Log.d(TAG, "key is " + key);
        Log.d(TAG, "sha256 is " + sha256);
        if (TextUtils.isEmpty(sha256)) {
            return false;
        } else {
            return sha256.equals(key);
        }
    }

    /**
     * Reads its own fields, not the execute params, so they must be filled before it runs. Being
     * non-static lets it remove itself from the manager's map.
     */
    public class DownloadPluginFileTask extends AsyncTask<String, Integer, Boolean> {
        private String url;
        private long version;
        private String pluginFileName;
        private String key;
        private String pluginInstallPath;
        private InputStream inputStream;
        private OnDownloadPluginFileListener listener;

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "write plugin file data begin");
            // Writing under a temporary name keeps the final name absent until the copy has
            // finished.
            File pluginFile = new File(pluginInstallPath, pluginFileName + ".tempplugin");
            BufferedSink sink = null;

            try {
                Log.i(TAG, "buffer data");
                sink = Okio.buffer(Okio.sink(pluginFile));
            } catch (FileNotFoundException e) {
                Log.w(TAG, "FileNotFoundException,message is " + e.getMessage());
            }
            try {
                Log.i(TAG, "write data");
                if (sink != null) {
                    sink.writeAll(Okio.source(inputStream));
                    // Closing flushes the buffered bytes, which must happen before the rename and
                    // the later hash.
                    sink.close();
                }

                Log.i(TAG, "rename plugin file");
                if (!pluginFile.renameTo(new File(pluginInstallPath, pluginFileName))) {
                    Log.w(TAG, "rename failed");
                }
            } catch (IOException e) {
                Log.w(TAG, "exception message is " + e.getMessage());
                // The partial temp file is removed, and returning false makes onPostExecute call
                // onFail(true).
                if (!pluginFile.delete()) {
                    Log.w(TAG, "delete temp file failed");
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                String pluginFielPath = pluginInstallPath + "/" + pluginFileName;
                boolean valid = PluginDownloadManager.isValidFile(pluginFielPath, version, key);
                if (valid) {
                    listener.onSuccess(pluginFielPath);
                } else {
                    // A file whose digest does not match is deleted before onError, so a bad
                    // download leaves nothing at the final path unless the delete fails.
                    File file = new File(pluginFielPath);
                    if (file.exists() && !file.delete()) {
                        Log.w(TAG, "delete invalide plugin file failed");
                    }
                    listener.onError();
                }
            } else {
                listener.onFail(true);
            }
            mProcessingTasksMap.remove(url);
        }

    }
}
