/*
 * Checks the bookkeeping of expected JPEG names through JpegFileNameUtil's static methods: a name
 * is added, then removed either directly or by reporting the files of a two-pictures capture, and
 * its presence is checked after each step. Each test uses a name of its own because the calls are
 * static and what they keep may outlast a single test.
 */
package com.huawei.camera2.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The JPEGs this process waits for: a two-pictures capture's name goes only when two different files arrived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JpegFileNameUtilTest {
    @Test
    public void aTwoPicturesNameGoesOnlyWhenTwoDifferentFilesArrived() {
        JpegFileNameUtil.addJpegFileName("IMG_two");

        // The same path reported twice counts as one file, so the name is still waited for.
        JpegFileNameUtil.removeJpegFileNameForTwoPictures("IMG_two", "/DCIM/IMG_two.jpg");
        JpegFileNameUtil.removeJpegFileNameForTwoPictures("IMG_two", "/DCIM/IMG_two.jpg");
        assertTrue(JpegFileNameUtil.checkIfJpegFileNameExist("IMG_two"));

        JpegFileNameUtil.removeJpegFileNameForTwoPictures("IMG_two", "/DCIM/IMG_two_bokeh.jpg");
        assertFalse(JpegFileNameUtil.checkIfJpegFileNameExist("IMG_two"));
    }

    @Test
    public void removingANameForgetsTheFilesOfItsTwoPicturesCapture() {
        JpegFileNameUtil.addJpegFileName("IMG_again");
        JpegFileNameUtil.removeJpegFileNameForTwoPictures("IMG_again", "/DCIM/a.jpg");
        JpegFileNameUtil.removeJpegFileName("IMG_again");
        assertFalse(JpegFileNameUtil.checkIfJpegFileNameExist("IMG_again"));

        // Removing the name also dropped the file already reported for it, so this new capture
        // starts from none and one file is again not enough.
        JpegFileNameUtil.addJpegFileName("IMG_again");
        JpegFileNameUtil.removeJpegFileNameForTwoPictures("IMG_again", "/DCIM/b.jpg");
        assertTrue(JpegFileNameUtil.checkIfJpegFileNameExist("IMG_again"));
    }
}
