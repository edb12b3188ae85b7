/*
 * Holds a snapshot of the EXIF tags listed in TAG_NAMES, read through android.media.ExifInterface,
 * and a separate map of pending changes. Getters return a pending change when one exists and the
 * read value otherwise. A tag id packs an IFD number above bit 16 and the EXIF number below it,
 * and only ids present in TAG_NAMES can be read or set. Writing copies the JPEG to a temporary
 * file, applies the snapshot with the changes laid over it using the platform writer, and reads
 * the bytes back. Every readExif discards pending changes, and without a prior read only the
 * pending changes are written.
 */
package com.huawei.camera2.utils.exif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the EXIF tags of a JPEG, lets them be changed, and writes them into a JPEG (the same one or a new one,
 * such as a processed picture). Reading and writing go through the platform's ExifInterface; a tag is named by
 * an int id, its IFD and its EXIF number.
 */
public class ExifInterface {
    /** The image description. */
    public static final int TAG_IMAGE_DESCRIPTION = defineTag(IfdId.TYPE_IFD_0, 0x010E);

    /** The camera model. */
    public static final int TAG_MODEL = defineTag(IfdId.TYPE_IFD_0, 0x0110);

    /** The orientation. */
    public static final int TAG_ORIENTATION = defineTag(IfdId.TYPE_IFD_0, 0x0112);

    /** The image width. */
    public static final int TAG_IMAGE_WIDTH = defineTag(IfdId.TYPE_IFD_0, 0x0100);

    /** The image length (height). */
    public static final int TAG_IMAGE_LENGTH = defineTag(IfdId.TYPE_IFD_0, 0x0101);

    /** The date and time the file was changed. */
    public static final int TAG_DATE_TIME = defineTag(IfdId.TYPE_IFD_0, 0x0132);

    /** The maker note. */
    public static final int TAG_MAKER_NOTE = defineTag(IfdId.TYPE_IFD_EXIF, 0x927C);

    /** The image width. */
    public static final int TAG_PIXEL_X_DIMENSION = defineTag(IfdId.TYPE_IFD_EXIF, 0xA002);

    /** The image height. */
    public static final int TAG_PIXEL_Y_DIMENSION = defineTag(IfdId.TYPE_IFD_EXIF, 0xA003);

    /** North or south latitude. */
    public static final int TAG_GPS_LATITUDE_REF = defineTag(IfdId.TYPE_IFD_GPS, 0x0001);

    /** The latitude. */
    public static final int TAG_GPS_LATITUDE = defineTag(IfdId.TYPE_IFD_GPS, 0x0002);

    /** East or west longitude. */
    public static final int TAG_GPS_LONGITUDE_REF = defineTag(IfdId.TYPE_IFD_GPS, 0x0003);

    /** The longitude. */
    public static final int TAG_GPS_LONGITUDE = defineTag(IfdId.TYPE_IFD_GPS, 0x0004);

    /** The GPS time. */
    public static final int TAG_GPS_TIME_STAMP = defineTag(IfdId.TYPE_IFD_GPS, 0x0007);

    /** The GPS date. */
    public static final int TAG_GPS_DATE_STAMP = defineTag(IfdId.TYPE_IFD_GPS, 0x001D);

    private static final String TAG = "ExifInterface";

    /**
     * The number of bits the IFD number is shifted left in a tag id. The EXIF tag number takes the
     * low 16 bits.
     */
    private static final int IFD_SHIFT = 16;

    /**
     * The quality passed to Bitmap.compress, both for thumbnails and for bitmaps written out as
     * JPEG. 100 is the top of its 0 to 100 range.
     */
    private static final int JPEG_QUALITY = 100;

    /**
     * EXIF orientation codes handled by getRotationForOrientationValue: 6 means the picture is
     * turned 90 degrees, 3 means 180 and 8 means 270.
     */
    private static final int ORIENTATION_90 = 6;

    private static final int ORIENTATION_180 = 3;

    private static final int ORIENTATION_270 = 8;

    /**
     * Maps each tag id to the platform's attribute name. Its values are every attribute read()
     * looks up, and its keys are the only ids the accessors accept. Because it is a HashMap,
     * getAllTags lists tags in no fixed order.
     */
    private static final Map<Integer, String> TAG_NAMES = new HashMap<>();

    static {
        TAG_NAMES.put(TAG_IMAGE_DESCRIPTION, android.media.ExifInterface.TAG_IMAGE_DESCRIPTION);
        TAG_NAMES.put(TAG_MODEL, android.media.ExifInterface.TAG_MODEL);
        TAG_NAMES.put(TAG_ORIENTATION, android.media.ExifInterface.TAG_ORIENTATION);
        TAG_NAMES.put(TAG_IMAGE_WIDTH, android.media.ExifInterface.TAG_IMAGE_WIDTH);
        TAG_NAMES.put(TAG_IMAGE_LENGTH, android.media.ExifInterface.TAG_IMAGE_LENGTH);
        TAG_NAMES.put(TAG_DATE_TIME, android.media.ExifInterface.TAG_DATETIME);
        TAG_NAMES.put(TAG_MAKER_NOTE, android.media.ExifInterface.TAG_MAKER_NOTE);
        TAG_NAMES.put(TAG_PIXEL_X_DIMENSION, android.media.ExifInterface.TAG_PIXEL_X_DIMENSION);
        TAG_NAMES.put(TAG_PIXEL_Y_DIMENSION, android.media.ExifInterface.TAG_PIXEL_Y_DIMENSION);
        TAG_NAMES.put(TAG_GPS_LATITUDE_REF, android.media.ExifInterface.TAG_GPS_LATITUDE_REF);
        TAG_NAMES.put(TAG_GPS_LATITUDE, android.media.ExifInterface.TAG_GPS_LATITUDE);
        TAG_NAMES.put(TAG_GPS_LONGITUDE_REF, android.media.ExifInterface.TAG_GPS_LONGITUDE_REF);
        TAG_NAMES.put(TAG_GPS_LONGITUDE, android.media.ExifInterface.TAG_GPS_LONGITUDE);
        TAG_NAMES.put(TAG_GPS_TIME_STAMP, android.media.ExifInterface.TAG_GPS_TIMESTAMP);
        TAG_NAMES.put(TAG_GPS_DATE_STAMP, android.media.ExifInterface.TAG_GPS_DATESTAMP);
    }

    /**
     * Values read from the last JPEG, keyed by platform attribute name. An absent tag has no
     * entry.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();

    /**
     * Pending values, keyed the same way. A null value stays as an entry, so it hides the read
     * value in getTagStringValue and reaches setAttribute as null when writing.
     */
    private final Map<String, String> changes = new LinkedHashMap<>();

    /**
     * Thumbnail bytes, either read from the JPEG or set by setCompressedThumbnail. The getters
     * hand out copies or decode them.
     */
    private byte[] thumbnail;

    /**
     * Latitude and longitude in degrees, taken from the read JPEG or from addGpsTags. Null when
     * neither supplied them.
     */
    private double[] latLong;

    /**
     * Raw maker note bytes from getAttributeBytes. getHwMnote prefers these while no change to the
     * maker note is pending.
     */
    private byte[] makerNote;

    private static int defineTag(int ifd, int tagNumber) {
        // Ids stay distinct as long as tag numbers fit in 16 bits, because the IFD occupies only
        // the bits above them.
        return (ifd << IFD_SHIFT) | tagNumber;
    }

    /**
     * Reads the tags of a JPEG.
     *
     * @param jpeg the JPEG
     * @throws IOException when the data cannot be read
     */
    public void readExif(byte[] jpeg) throws IOException {
        // Null is reported as an IOException, the same failure type callers get for unreadable
        // data.
        if (jpeg == null) {
            throw new IOException("no jpeg data");
        }
        read(new ByteArrayInputStream(jpeg));
    }

    /**
     * Reads the tags of a JPEG file.
     *
     * @param path the file's path
     * @throws IOException when the file cannot be read
     */
    public void readExif(String path) throws IOException {
        // The stream is closed even when the platform parser throws.
        try (InputStream in = new FileInputStream(path)) {
            read(in);
        }
    }

    /**
     * Reads the tags of a JPEG of a content URI.
     *
     * @param resolver the content resolver
     * @param uri the picture's URI
     * @throws IOException when the picture cannot be read
     */
    public void readExif(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            // openInputStream may return null instead of throwing, so null is turned into the same
            // IOException as a failed open.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            read(in);
        }
    }

    private void read(InputStream in) throws IOException {
        // The snapshot and the changes are cleared only after the parser accepts the stream, so a
        // read that throws here leaves the earlier state untouched.
        android.media.ExifInterface source = new android.media.ExifInterface(in);
        attributes.clear();
        changes.clear();
        // Only attribute names listed in TAG_NAMES are looked up. Tags the JPEG lacks get no
        // entry, so later getters return null for them.
        for (String name : TAG_NAMES.values()) {
            String value = source.getAttribute(name);
            if (value != null) {
                attributes.put(name, value);
            }
        }
        thumbnail = source.getThumbnail();
        makerNote = source.getAttributeBytes(android.media.ExifInterface.TAG_MAKER_NOTE);
        // getLatLong fills the array with latitude and then longitude. It returns false when no
        // usable GPS position exists, in which case latLong becomes null. The floats are widened
        // to doubles.
        float[] output = new float[2];
        latLong = source.getLatLong(output) ? new double[] {output[0], output[1]} : null;
    }

    private static String nameOf(int tagId) {
        return TAG_NAMES.get(tagId);
    }

    /**
     * Returns a tag's value as text.
     *
     * @param tagId the tag (a TAG_ constant)
     * @return the value, or null when the JPEG has none
     */
    public String getTagStringValue(int tagId) {
        // An id missing from TAG_NAMES gives null, the same as a tag the JPEG lacks.
        String name = nameOf(tagId);
        if (name == null) {
            return null;
        }
        // This uses containsKey rather than a null check, so a pending null hides the read value.
        // After setTagValue(TAG_MODEL, null), this returns null even if the JPEG had a model.
        return changes.containsKey(name) ? changes.get(name) : attributes.get(name);
    }

    /**
     * Returns a tag's value as a number.
     *
     * @param tagId the tag (a TAG_ constant)
     * @return the value, or null when the JPEG has none or it is not a number
     */
    public Integer getTagIntValue(int tagId) {
        String value = getTagStringValue(tagId);
        if (value == null) {
            return null;
        }
        try {
            // Only plain decimal integers parse. A rational such as "72/1", or a number outside
            // int range, throws and so gives null.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sets a tag's value, to be written by the next writeExif.
     *
     * @param tagId the tag (a TAG_ constant)
     * @param value the value: a number, a text, or bytes (read as ISO-8859-1 text)
     * @return true when the tag is known
     */
    public boolean setTagValue(int tagId, Object value) {
        String name = nameOf(tagId);
        if (name == null) {
            Log.warn(TAG, "unknown tag " + tagId);
            return false;
        }
        String text;
        if (value == null) {
            text = null;
        } else if (value instanceof byte[]) {
            text = new String((byte[]) value, StandardCharsets.ISO_8859_1);
        } else {
            text = String.valueOf(value);
        }
        // A later call for the same tag replaces the earlier value. The LinkedHashMap keeps the
        // position of the first call.
        changes.put(name, text);
        return true;
    }

    /**
     * Builds a tag and its value, to be set with {@link #setTag(ExifTag)}.
     *
     * @param tagId the tag (a TAG_ constant)
     * @param value the value
     * @return the tag
     */
    public ExifTag buildTag(int tagId, Object value) {
        // The tag is only wrapped here; nothing is stored until setTag is called with it.
        return new ExifTag(tagId, value);
    }

    /**
     * Sets a built tag.
     *
     * @param tag the tag
     * @return the tag, or null when it is not known
     */
    public ExifTag setTag(ExifTag tag) {
        // A null tag and an unknown tag both give null. A known tag is applied immediately and the
        // same object is returned.
        return tag != null && setTagValue(tag.getTagId(), tag.getValue()) ? tag : null;
    }

    /**
     * Returns the maker note, which holds the vendor's data.
     *
     * @return the maker note's bytes, or null
     */
    public byte[] getHwMnote() {
        // The read bytes are returned only while no maker note change is pending. Otherwise the
        // pending text is turned back into bytes through ISO-8859-1, which reverses the conversion
        // in setTagValue. The same path serves a maker note that exists only as a read text value.
        if (!changes.containsKey(android.media.ExifInterface.TAG_MAKER_NOTE) && makerNote != null) {
            return makerNote.clone();
        }
        String value = getTagStringValue(TAG_MAKER_NOTE);
        return value == null ? null : value.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Returns the latitude and longitude.
     *
     * @return latitude and longitude, or null when the JPEG has none
     */
    public double[] getLatLongAsDoubles() {
        return latLong == null ? null : latLong.clone();
    }

    /**
     * Sets the GPS position, to be written by the next writeExif.
     *
     * @param latitude the latitude
     * @param longitude the longitude
     * @return true when set
     */
    public boolean addGpsTags(double latitude, double longitude) {
        // Each coordinate is stored as its absolute value in degrees, minutes and seconds, with
        // the sign carried by the reference letter. A value of exactly 0 counts as N or E.
        changes.put(android.media.ExifInterface.TAG_GPS_LATITUDE, toRational(latitude));
        changes.put(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, latitude >= 0 ? "N" : "S");
        changes.put(android.media.ExifInterface.TAG_GPS_LONGITUDE, toRational(longitude));
        changes.put(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, longitude >= 0 ? "E" : "W");
        // latLong is updated immediately, so getLatLongAsDoubles reflects the new position before
        // any write.
        latLong = new double[] {latitude, longitude};
        return true;
    }

    /**
     * Sets a date and time tag to the given time in the given time zone, to be written by the next
     * writeExif.
     *
     * @param tagId the tag (a TAG_ constant such as TAG_DATE_TIME)
     * @param timestamp the time in milliseconds
     * @param timeZone the time zone the time is shown in
     * @return true when the tag is known
     */
    public boolean addDateTimeStampTag(int tagId, long timestamp, TimeZone timeZone) {
        // This is the EXIF date and time layout. Locale.ENGLISH keeps the digits ASCII whatever
        // the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(timeZone);
        // An unknown tag id returns false and sets nothing. The formatted text goes through
        // setTagValue like any other value.
        return setTagValue(tagId, format.format(new Date(timestamp)));
    }

    /**
     * Sets the GPS date and time (UTC) of a fix, to be written by the next writeExif.
     *
     * @param timestamp the time of the fix in milliseconds
     * @return true when set
     */
    public boolean addGpsDateTimeStampTag(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd", Locale.ENGLISH);
        // GPS stamps are always formatted in UTC, whatever zone the device or addDateTimeStampTag
        // uses.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(timestamp);
        // Both tags go into changes directly, skipping setTagValue's lookup, because their names
        // are fixed platform constants.
        changes.put(android.media.ExifInterface.TAG_GPS_DATESTAMP, dateFormat.format(date));
        changes.put(android.media.ExifInterface.TAG_GPS_TIMESTAMP, timeFormat.format(date));
        return true;
    }

    /**
     * Returns the known tags that have been set, each with its value.
     *
     * @return the set tags
     */
    public List<ExifTag> getAllTags() {
        List<ExifTag> tags = new ArrayList<>();
        // Only pending changes are listed, not tags that were merely read. Tags appear in HashMap
        // order, not the order they were set.
        for (Map.Entry<Integer, String> entry : TAG_NAMES.entrySet()) {
            if (changes.containsKey(entry.getValue())) {
                tags.add(new ExifTag(entry.getKey(), changes.get(entry.getValue())));
            }
        }
        return tags;
    }

    /**
     * Worked example for 37.7749: 37 degrees; 0.7749 × 60 = 46.494 gives 46 minutes; 0.494 × 60 ×
     * 1000 ≈ 29640. The result is "37/1,46/1,29640/1000", with seconds kept to thousandths.
     */
    private static String toRational(double coordinate) {
        double value = Math.abs(coordinate);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        int seconds = (int) Math.round((value - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    /**
     * Returns the rotation of an EXIF orientation value.
     *
     * @param orientation the orientation value
     * @return the rotation in degrees
     */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case ORIENTATION_90:
                return 90;
            case ORIENTATION_180:
                return 180;
            case ORIENTATION_270:
                return 270;
            // Any other value gives 0, including 1, the mirrored codes and unknown values.
            default:
                return 0;
        }
    }

    /**
     * Returns the JPEG's thumbnail.
     *
     * @return the thumbnail's JPEG bytes, or null
     */
    public byte[] getThumbnail() {
        return thumbnail == null ? null : thumbnail.clone();
    }

    /**
     * Returns the JPEG's thumbnail as a bitmap.
     *
     * @return the bitmap, or null
     */
    public Bitmap getThumbnailBitmap() {
        // The stored bytes are decoded on each call. BitmapFactory returns null when it cannot
        // decode them.
        return thumbnail == null ? null : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
    }

    /**
     * Drops the thumbnail: a writeExif writes no thumbnail.
     */
    public void removeCompressedThumbnail() {
        // Only the stored bytes are cleared, after which getThumbnail and getThumbnailBitmap
        // return null.
        thumbnail = null;
    }

    /**
     * Keeps a new thumbnail. The platform's writer cannot embed a thumbnail, so a JPEG written afterwards has none.
     *
     * @param bitmap the thumbnail
     * @return true when the thumbnail was kept
     */
    public boolean setCompressedThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG, so getThumbnail returns JPEG bytes whether the thumbnail
        // was read or set.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        thumbnail = out.toByteArray();
        Log.warn(TAG, "thumbnail kept; the written JPEG does not embed it");
        return true;
    }

    /**
     * Writes a JPEG with these tags.
     *
     * @param jpeg the JPEG
     * @param out where the JPEG goes
     * @return the stream written to
     * @throws IOException when writing fails
     */
    public OutputStream writeExif(byte[] jpeg, OutputStream out) throws IOException {
        // Null arguments are reported as an IOException, like read failures.
        if (jpeg == null || out == null) {
            throw new IOException("no jpeg or no output");
        }
        // applyTo returns the input array itself when there is nothing to write, so out then
        // receives the original bytes.
        out.write(applyTo(jpeg));
        // The stream is flushed but not closed, because the caller owns it. It is returned to
        // allow chaining.
        out.flush();
        return out;
    }

    /**
     * Writes a bitmap as a JPEG with these tags.
     *
     * @param bitmap the bitmap
     * @param out where the JPEG goes
     * @return the stream written to
     * @throws IOException when writing fails
     */
    public OutputStream writeExif(Bitmap bitmap, OutputStream out) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap");
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A compressed bitmap carries no EXIF, so only this object's values end up in the result.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        return writeExif(jpeg.toByteArray(), out);
    }

    /**
     * Writes a bitmap as a JPEG file with these tags.
     *
     * @param bitmap the bitmap
     * @param path the file's path
     * @throws IOException when writing fails
     */
    public void writeExif(Bitmap bitmap, String path) throws IOException {
        // FileOutputStream creates or truncates the file, and try-with-resources closes it even
        // when encoding or writing throws.
        try (OutputStream out = new FileOutputStream(path)) {
            writeExif(bitmap, out);
        }
    }

    /**
     * Writes these tags into the JPEG of a content URI, in place.
     *
     * @param resolver the content resolver
     * @param uri the picture's URI
     * @throws IOException when the picture cannot be read or written
     */
    public void forceRewriteExif(ContentResolver resolver, Uri uri) throws IOException {
        byte[] jpeg;
        // The whole picture is read into memory and the input closed before the output is opened,
        // so reading and writing never overlap on the same URI.
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            jpeg = readAll(in);
        }
        byte[] result = applyTo(jpeg);
        // Mode "wt" truncates, so a result shorter than the old picture leaves no trailing old
        // bytes.
        try (OutputStream out = resolver.openOutputStream(uri, "wt")) {
            if (out == null) {
                throw new IOException("cannot write " + uri);
            }
            out.write(result);
        }
    }

    private byte[] applyTo(byte[] jpeg) throws IOException {
        // Read values come first and changes are laid over them. New names are appended after the
        // read ones.
        Map<String, String> values = new LinkedHashMap<>(attributes);
        values.putAll(changes);
        // With nothing read and nothing set, the bytes are returned as given and no temporary file
        // is made.
        if (values.isEmpty()) {
            return jpeg;
        }
        // The platform writer saves to a file path, which is why a temporary file is needed. With
        // no app context, createTempFile falls back to the system temp directory.
        File directory = AppUtil.getContext() == null ? null : AppUtil.getContext().getCacheDir();
        File temp = File.createTempFile("exif", ".jpg", directory);
        try {
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write(jpeg);
            }
            android.media.ExifInterface target = new android.media.ExifInterface(temp.getAbsolutePath());
            // Every read value is written, not only the changes. The result therefore carries the
            // source's tags even when jpeg is a different picture, such as a processed one.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                target.setAttribute(entry.getKey(), entry.getValue());
            }
            target.saveAttributes();
            try (InputStream in = new FileInputStream(temp)) {
                return readAll(in);
            }
        } finally {
            // The file is deleted in finally, whether saving succeeded or threw. A failed delete
            // is only logged.
            if (!temp.delete()) {
                Log.warn(TAG, "temp file not deleted: " + temp);
            }
        }
    }

    /**
     * Reads to end of stream in 8 KB chunks. An empty stream gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read = in.read(buffer);
        while (read != -1) {
            out.write(buffer, 0, read);
            read = in.read(buffer);
        }
        return out.toByteArray();
    }
}
