/*
 * Writes a 16 by 16 JPEG to a temporary file, tags it with an EXIF model, and hands its bytes to a
 * CaptureDataCallback as the photo before processing. The plugin's data carries the bytes of the
 * word "processed" with APPEND_EXIF set. Those bytes are not a JPEG, so no EXIF can be written
 * into them. The capture data must still end up holding them unchanged.
 */
package com.huawei.camera2.plugin.external.adapter;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.constant.EpCaptureData;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Promise;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The processed photo that a plugin hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureDataCallbackTest {
    @Test
    public void processedPhotoIsKeptWhenItsExifCannotBeWritten() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // saveAttributes rewrites the file with the model tag, so the bytes read below carry an
        // EXIF block to append.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MODEL, "phone");
        exif.saveAttributes();
        // ISO_8859_1 maps each character to one byte, so the array is exactly the nine bytes of
        // the word.
        byte[] processed = "processed".getBytes(StandardCharsets.ISO_8859_1);
        CaptureData captureData = new CaptureData();
        // The promise does nothing on done or cancel.
        Promise promise = new Promise() {
            public void done() { }
            public void cancel() { }
        };
        new CaptureDataCallback(new PhotoPostCaptureHandler(null, null, null), Files.readAllBytes(file.toPath()),
                captureData, null, promise)
                .onData(new Data().put(EpCaptureData.DATA, processed).put(EpCaptureData.APPEND_EXIF, true));
        // assertArrayEquals compares contents, so the bytes must be equal, not merely the same
        // array.
        assertArrayEquals(processed, captureData.getData());
    }
}
