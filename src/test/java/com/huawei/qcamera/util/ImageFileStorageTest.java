/*
 * Sets up mounted external storage and a test media provider, and fills the picture's target path
 * with a directory. addImage must then return null.
 */
package com.huawei.qcamera.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Environment;

import com.huawei.camera2.storageservice.TestMediaProvider;
import com.huawei.camera2.utils.AppUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Storing a picture of the quick camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFileStorageTest {
    @Test
    public void pictureThatCannotBeWrittenGetsNoMediaEntry() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers TestMediaProvider under the authority "media", so resolver calls in this test
        // reach it.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A folder already standing under the picture's name keeps the file from being written.
        assertTrue(new File(Util.generateFilepath(resolver).get(0), "IMG_1.jpg").mkdirs());
        SaveRequest request = new SaveRequest();
        request.setDateTime("IMG_1");
        // The data is non-empty, so the failure comes from the blocked path, not from having
        // nothing to write.
        request.setData(new byte[]{1, 2, 3});
        assertNull(ImageFileStorage.addImage(resolver, request));
    }
}
