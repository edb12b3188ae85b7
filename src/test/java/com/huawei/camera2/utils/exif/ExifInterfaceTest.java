/*
 * Builds a small real JPEG with ImageIO, writes EXIF tags into it with one ExifInterface and reads
 * them back with another, so the values must survive the written bytes and not only the in-memory
 * tag set. The other cases work on tags in memory only: an unknown tag id, a text value read as a
 * number, a time zone, orientation codes and reading null.
 */
package com.huawei.camera2.utils.exif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The capture's EXIF: tags set before writing are in the written JPEG, unknown tags are refused, and
 * orientation values map to rotations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExifInterfaceTest {
    /**
     * A blank 16x8 RGB image encoded as JPEG gives valid input without any file on disk.
     */
    private static byte[] plainJpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void tagsSetBeforeWritingAreReadBackFromTheWrittenJpeg() throws IOException {
        ExifInterface writer = new ExifInterface();
        writer.setTagValue(ExifInterface.TAG_ORIENTATION, 6);
        // Latitude -33.5 is south, so the reference tag reads S, while getLatLongAsDoubles gives
        // the sign back.
        writer.addGpsTags(-33.5, 151.25);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        writer.writeExif(plainJpeg(), written);

        ExifInterface reader = new ExifInterface();
        reader.readExif(written.toByteArray());

        assertEquals(Integer.valueOf(6), reader.getTagIntValue(ExifInterface.TAG_ORIENTATION));
        assertEquals("S", reader.getTagStringValue(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertArrayEquals(new double[] {-33.5, 151.25}, reader.getLatLongAsDoubles(), 1e-4);
    }

    @Test
    public void unknownTagsAreRefusedAndNonNumbersReadAsNoNumber() {
        ExifInterface exif = new ExifInterface();

        // 0x7fff is not a tag the class accepts, so setting it returns false and nothing can be
        // read for it.
        assertFalse(exif.setTagValue(0x7fff, "x"));
        assertNull(exif.getTagStringValue(0x7fff));
        exif.setTagValue(ExifInterface.TAG_MODEL, "phone");
        // A model name is text, so reading it as an integer yields null rather than an exception.
        assertNull(exif.getTagIntValue(ExifInterface.TAG_MODEL));
    }

    @Test
    public void theDateTimeIsWrittenInTheGivenTimeZone() {
        ExifInterface exif = new ExifInterface();

        // Time 0 is the epoch; at GMT+08:00 that is eight hours later on the same day, written in
        // EXIF's colon-separated form.
        exif.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME, 0L, TimeZone.getTimeZone("GMT+08:00"));

        assertEquals("1970:01:01 08:00:00", exif.getTagStringValue(ExifInterface.TAG_DATE_TIME));
    }

    @Test
    public void orientationValuesMapToRotations() {
        // Orientation 6 maps to 90, 3 to 180, 8 to 270, and 1, the normal orientation, to 0.
        assertEquals(90, ExifInterface.getRotationForOrientationValue((short) 6));
        assertEquals(180, ExifInterface.getRotationForOrientationValue((short) 3));
        assertEquals(270, ExifInterface.getRotationForOrientationValue((short) 8));
        assertEquals(0, ExifInterface.getRotationForOrientationValue((short) 1));
    }

    @Test
    public void readingNoDataIsAnError() {
        // Null input is reported as an IOException; any other exception would fail the check.
        assertThrows(IOException.class, () -> new ExifInterface().readExif((byte[]) null));
    }
}
