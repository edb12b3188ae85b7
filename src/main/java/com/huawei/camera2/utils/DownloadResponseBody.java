/*
 * Wraps an OkHttp response body so that every read through its source reports the cumulative bytes
 * read and the declared content length to a progress listener. The content type and length come
 * straight from the wrapped body. Only the source is replaced; it is built on the first request
 * and reused after that.
 */
package com.huawei.camera2.utils;

import com.huawei.camera2.api.platform.service.DownloadProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Response body that reports download progress while it is read.
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final DownloadProgressListener downloadProgressListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(ResponseBody responseBody, DownloadProgressListener downloadProgressListener) {
        this.responseBody = responseBody;
        this.downloadProgressListener = downloadProgressListener;
    }

    private Source source(Source stream) {
        return new ForwardingSource(stream) {
            // Running total held by the single cached wrapper source, so every read of this body
            // adds to the same count.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing but still triggers one more update;
                // for example, reads of 8192, 3000, then -1 report 8192, 11192 and 11192. The
                // content length can be -1 when the server sends no length.
                totalBytesRead += (bytesRead != -1 ? bytesRead : 0);
                downloadProgressListener.update(totalBytesRead, responseBody.contentLength());
                Log.debug("DownloadResponseBody", "totalBytesRead is " + totalBytesRead
                        + ", contentLength is " + responseBody.contentLength());
                return bytesRead;
            }
        };
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Caching matters: building a second wrapper over responseBody.source() would start a new
        // count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }
}
