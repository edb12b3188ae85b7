package com.huawei.camera2.utils;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Downloads a file over HTTP into a folder (through {@link DownloadAPI}, with the progress reported by
 * {@link HttpClientHelper}'s client), telling a listener the progress, the success or the failure.
 */
public class DownloadFileUtil {
    private static final String TAG = "DownloadFileUtil";

    private static final int BUFFER_SIZE = 8192;

    /**
     * Downloads a file.
     *
     * @param url the file's address
     * @param directory the folder to save into
     * @param fileName the name to save as
     * @param listener told of the progress and the result
     */
    public void startDownloadRequest(String url, String directory, String fileName, DownloadProgressListener listener) {
        // Adapts the plain listener to the platform listener so both overloads share one download
        // path.
        startDownloadRequest(url, directory, fileName, new com.huawei.camera2.api.platform.service.DownloadProgressListener() {
            @Override
            public void onFail() {
                listener.onFail();
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void update(long curSize, long totalSize) {
                listener.update(curSize, totalSize);
            }
        });
    }

    /**
     * Downloads a file.
     *
     * @param url the file's address
     * @param directory the folder to save into
     * @param fileName the name to save as
     * @param listener told of the progress and the result
     */
    public void startDownloadRequest(String url, String directory, String fileName,
            com.huawei.camera2.api.platform.service.DownloadProgressListener listener) {
        // Retrofit needs a base URL made of the scheme and host, ending in "/", so a URL without
        // either fails at once instead of throwing from the builder.
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || uri.getScheme() == null || uri.getHost() == null) {
            Log.error(TAG, "bad url: " + url);
            listener.onFail();
            return;
        }
        // A new Retrofit and client are built per request because the client carries this
        // request's progress listener.
        DownloadAPI api = new Retrofit.Builder()
                .baseUrl(uri.getScheme() + "://" + uri.getHost() + "/")
                .client(HttpClientHelper.addDownloadProgressListener(listener))
                .build()
                .create(DownloadAPI.class);
        api.download(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // Non-2xx codes and an empty body both count as failure, and no file is written.
                if (!response.isSuccessful() || body == null) {
                    Log.error(TAG, "download failed, code " + response.code());
                    listener.onFail();
                    return;
                }
                // Success is reported only after the whole body has been written to the file.
                try {
                    save(body, new File(directory, fileName));
                    listener.onSuccess();
                } catch (IOException e) {
                    Log.error(TAG, "save failed: " + e.getMessage());
                    listener.onFail();
                } finally {
                    // Closed on every path past the check above, including a failed save, so the
                    // response is always released.
                    body.close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.error(TAG, "download failed: " + throwable.getMessage());
                listener.onFail();
            }
        });
    }

    private static void save(ResponseBody body, File target) throws IOException {
        File parent = target.getParentFile();
        // The folder is created only when missing; mkdirs returning false for a missing folder
        // aborts the save.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        // FileOutputStream truncates any existing file of that name, so a repeat download replaces
        // it.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
        }
    }
}
