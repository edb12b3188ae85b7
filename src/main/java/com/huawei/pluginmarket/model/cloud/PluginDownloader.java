/*
 * Downloads one file with OkHttp into a given path, checks its SHA-256 digest, and reports the
 * path or an error through an RxJava SingleEmitter. A single shared instance is held lazily by
 * DownloaderHolder. initClient must run first to build the client with the app's SSL socket
 * factory and trust manager; without it, every download fails with an IOException that is emitted
 * as an error. downloadFile streams the body to disk and deletes the file on failure or when the
 * subscriber has already disposed. In every case it releases the response and the file handle.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.Context;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import plugin.market.PluginFileUtils;
import plugin.market.PluginLog;

import ssl.SecureSslSocketFactory;
import ssl.SecureX509TrustManager;

final class PluginDownloader {
    private static final String TAG = "PluginMarket_" + PluginDownloader.class.getSimpleName();
    private OkHttpClient okHttpClient;

    private PluginDownloader() {}

    /**
     * Holder idiom: INSTANCE is created on first access to this nested class, and JVM class
     * initialisation makes that happen only once.
     */
    static final class DownloaderHolder {
        static final PluginDownloader INSTANCE = new PluginDownloader();
    }

    /**
     * Each successful call replaces the client. On failure the previous client, or null, is kept
     * and only a warning is logged.
     */
    final void initClient(Context context) {
        try {
            SecureSslSocketFactory secureSslSocketFactory = SecureSslSocketFactory.create(context);
            SecureX509TrustManager trustManager = new SecureX509TrustManager(context);
            OkHttpClient okHttpClientCore = new OkHttpClient();
            OkHttpClient.Builder builder = okHttpClientCore.newBuilder();
            builder.connectionPool(new okhttp3.ConnectionPool());
            // Connect and read timeouts are both 10 seconds. The read timeout applies to each
            // read, so a slow but steady large download does not trip it.
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.sslSocketFactory(secureSslSocketFactory, trustManager);
            okHttpClient = builder.build();
        } catch (IOException | NoSuchAlgorithmException | CertificateException
                | KeyStoreException | IllegalAccessException | KeyManagementException e) {
            PluginLog.warn(TAG, "Failed to init security ssl factory and okhttp client is null.");
        }
    }

    /**
     * Runs synchronously on the subscribing thread. It ends in one of three ways: it emits the
     * path, it emits an error, or, if the emitter was disposed after a good download, it deletes
     * the file and emits nothing.
     */
    public static void downloadFile(PluginDownloader downloader, String urlStr, String destFilePath, String sha256Code,
            SingleEmitter<String> emitter) {
        PluginLog.debugFormat(TAG, "Begin to download {}", new String[] {urlStr});
        File returnFile = new File(destFilePath);
        Response response = null;
        RandomAccessFile randomAccessFile = null;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(urlStr);
            builder.addHeader("Connection", "keep-alive");
            Request request = builder.build();
            // Checked inside the try so that a missing client is handled like any other I/O
            // failure: the file is deleted and an error is emitted.
            if (downloader.okHttpClient == null) {
                throw new IOException("okhttp client null");
            }
            response = downloader.okHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            // A non-successful status and an empty body both become the same IOException after the
            // status code is logged.
            if (!response.isSuccessful() || body == null) {
                PluginLog.infoFormat(TAG, "download with response code {}", new Integer[] {response.code()});
                if (body == null) {
                    PluginLog.error(TAG, "download response body null");
                }
                throw new IOException("response error");
            }
            // Mode "rwd" writes each update to the file content synchronously to the storage
            // device.
            randomAccessFile = new RandomAccessFile(returnFile, "rwd");
            // Copies in 16 KiB chunks until read returns -1 at the end of the stream.
            byte[] buff = new byte[16384];
            InputStream bodyStream = body.byteStream();
            int len;
            while ((len = bodyStream.read(buff)) != -1) {
                randomAccessFile.write(buff, 0, len);
            }
            PluginLog.debug("download finished.", TAG);
            // The digest is checked on the fully written file, and a mismatch is treated as an I/O
            // failure so the file is removed.
            if (!PluginFileUtils.verifySha256(returnFile, sha256Code)) {
                throw new IOException("check failed.");
            }
            // If the subscriber is gone, nothing will consume the path, so the verified file is
            // deleted instead of being left behind.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(destFilePath);
            } else {
                PluginLog.info(TAG, "observable is disposed, will delete zip file");
                PluginFileUtils.deleteRecursively(returnFile);
            }
        } catch (IOException e) {
            PluginLog.error(TAG, "download failed with " + e.getMessage() + ", will delete download file.");
            PluginFileUtils.deleteRecursively(returnFile);
            emitter.onError(new PluginUpdateException(-1,
                    -11, "download file io exception."));
        } finally {
            // Runs on both success and failure so the connection and the file handle are released.
            PluginFileUtils.closeQuietly(response);
            PluginFileUtils.closeQuietly(randomAccessFile);
        }
    }
}
