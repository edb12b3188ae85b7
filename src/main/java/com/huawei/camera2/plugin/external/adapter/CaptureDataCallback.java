/*
 * Receives the processed photo from the mode and finishes the framework capture. For document-scan
 * output, it attaches mnote info and appends the original photo plus a length tag. If the
 * APPEND_EXIF flag is set, it copies the original photo's EXIF onto the result. It then stores the
 * bytes with their JPEG size, shows a thumbnail if requested and completes the promise.
 * PhotoPostCaptureHandler builds one instance per capture.
 */
package com.huawei.camera2.plugin.external.adapter;

import android.content.ContentValues;
import android.util.Size;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.OnDataCallback;
import com.huawei.camera.pluginsdk.constant.EpCaptureData;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;

import text.StringConcat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Callback with generated data from the process.
 */
public final class CaptureDataCallback implements OnDataCallback {
    public final CaptureData captureData;
    public final Promise promise;
    public final byte[] photoData;
    public final EpUiAdapter.CaptureResultDisplayer resultDisplayer;
    public final PhotoPostCaptureHandler processor;

    public CaptureDataCallback(
            PhotoPostCaptureHandler processor,
            byte[] photoData,
            CaptureData captureData,
            EpUiAdapter.CaptureResultDisplayer resultDisplayer,
            Promise promise) {
        this.processor = processor;
        this.photoData = photoData;
        this.captureData = captureData;
        this.resultDisplayer = resultDisplayer;
        this.promise = promise;
    }

    @Override
    public void onData(final Data data) {
        Log.debug("d", "process photo end");
        // The processed bytes may be null; each later step falls back either to the original photo
        // or to the capture's previous size.
        byte[] byteData = data.get(EpCaptureData.DATA);
        ContentValues mediaStoreValues = this.captureData.getMediaStoreValues();
        EpCaptureData.Format format = data.get(EpCaptureData.FORMAT);
        EpCaptureFlowHelper owner = this.processor.owner;
        if (EpCaptureData.Format.DOCUMENT_SCAN.equals(format)) {
            Log log = Log.begin("d", "processExtraFormat " + format);
            HwMnoteInfo info = new HwMnoteInfo(false, 15);
            if (byteData != null) {
                // Processed bytes get the original photo's EXIF plus the info; without processed
                // bytes, the info is added to the original photo. A null result skips the merge
                // below.
                byteData = ExifUtil.copyJpegExif(photoData, byteData, info);
            } else {
                byteData = ExifUtil.addHwMnoteInfo(photoData, info);
            }
            if (byteData != null) {
                // append the original photo and a fixed-width tag holding its length
                String rectifyTag = StringConcat.concat("RECTIFY_", photoData.length);
                StringBuilder builder = new StringBuilder(20);
                builder.append(rectifyTag);
                int padding = 20 - builder.length();
                for (int index = 0; index < padding; index++) {
                    builder.append(' ');
                }
                byte[] tagBytes = builder.toString().getBytes(StandardCharsets.ISO_8859_1);
                byte[] merged = Arrays.copyOf(byteData, photoData.length + byteData.length + tagBytes.length);
                System.arraycopy(photoData, 0, merged, byteData.length, photoData.length);
                System.arraycopy(tagBytes, 0, merged, byteData.length + photoData.length, tagBytes.length);
                // Stores the original photo's length, which is also the number in the tag.
                mediaStoreValues.put("hw_rectify_offset", Integer.valueOf(photoData.length));
                byteData = merged;
            }
            log.end();
        }
        // The original photo's EXIF, minus its thumbnail, is written onto the processed bytes. If
        // reading fails, an empty EXIF is written. If writing fails, the processed bytes are kept
        // without it.
        if (Boolean.TRUE.equals(data.get(EpCaptureData.APPEND_EXIF))) {
            Log log = Log.begin("d", "processExif");
            ExifInterface exif = new ExifInterface();
            try {
                exif.readExif(photoData);
                exif.removeCompressedThumbnail();
            } catch (IOException e) {
                Log.warn("d", "readExif failed." + System.lineSeparator() + String.valueOf(e.getClass()));
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            OutputStream exifStream;
            try {
                // writeExif writes into the byte stream, and the result is taken from that stream
                // rather than from the returned stream.
                exifStream = exif.writeExif(byteData, stream);
                byteData = stream.toByteArray();
            } catch (IOException e) {
                Log.warn("d", "write exif failed." + System.lineSeparator() + String.valueOf(e.getClass()));
                exifStream = null;
            }
            // Closes the stream returned by writeExif, which is null if writing failed.
            FileUtil.closeSilently(exifStream);
            log.end();
        }

        // If no JPEG size can be read, the capture's existing width and height are kept.
        Size size = SizeUtil.getJpegSize(byteData);
        this.captureData.setData(
                byteData,
                (size != null ? size.getWidth() : captureData.getWidth()),
                (size != null ? size.getHeight() : captureData.getHeight()));

        // The thumbnail falls back to the original photo when no processed bytes exist.
        if (this.resultDisplayer != null && Boolean.TRUE.equals(data.get(EpCaptureData.SHOW_RESULT))) {
            resultDisplayer.displayResult(
                    EpCaptureFlowHelper.makeThumbnail(owner, byteData != null ? byteData : photoData));
        }

        // Completes the promise after every path through onData, which ends the capture for the
        // framework.
        promise.done();
    }
}
