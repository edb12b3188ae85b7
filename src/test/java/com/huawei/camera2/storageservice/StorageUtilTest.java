/*
 * Checks StorageUtil's static helpers with fixed inputs: special file types from description
 * prefixes, burst frame titles, and JPEG names taken from paths.
 */
package com.huawei.camera2.storageservice;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Storage rules of a capture: the special file type of an image description, burst titles and names of paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilTest {
    @Test
    public void theDescriptionPrefixGivesTheTypeAndCuvaAddsAThousand() {
        assertEquals(31, StorageUtil.getSpecialFileType("rpt_portrait"));
        assertEquals(40, StorageUtil.getSpecialFileType("fbt"));
        assertEquals(1031, StorageUtil.getSpecialFileType("rpt_cuva"));
        // An unknown prefix gives 0, and the cuva suffix still adds 1000: 0 + 1000, just as
        // rpt_cuva is 31 + 1000.
        assertEquals(1000, StorageUtil.getSpecialFileType("xyz_cuva"));
    }

    @Test
    public void shortOrMissingDescriptionsHaveNoType() {
        assertEquals(0, StorageUtil.getSpecialFileType("rp"));
        assertEquals(0, StorageUtil.getSpecialFileType(null));
    }

    @Test
    public void onlyTheFirstBurstFrameIsTheCoverAndFramesCountFromOne() {
        assertEquals("IMG_BURST001_COVER", StorageUtil.getBurstPhotoTitle("IMG", 0));
        // The frame index counts from 0 and the title from 1, in three digits: index 4 is
        // BURST005.
        assertEquals("IMG_BURST005", StorageUtil.getBurstPhotoTitle("IMG", 4));
    }

    @Test
    public void aJpegNameIsTheFileNameWithoutExtensionOfAPathBelowTheRoot() {
        assertEquals("b", StorageUtil.jpegPath2Name("/a/b.jpg"));
        assertEquals("", StorageUtil.jpegPath2Name("/b.jpg"));
        // A file directly under the root, or a path with no slash, gives an empty name.
        assertEquals("", StorageUtil.jpegPath2Name("b.jpg"));
    }
}
