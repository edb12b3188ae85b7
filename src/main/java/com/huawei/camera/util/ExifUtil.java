/*
 * Reads image metadata straight from JPEG bytes. The code walks the marker segments to the Exif
 * APP1 block, checks the byte-order word that opens its TIFF header, and reads directory entries
 * with pack, which assembles big- or little-endian integers. getOrientation scans only the first
 * directory for the orientation entry and maps it to degrees. getJpegExifForPost walks IFD0 and
 * its linked sub-directories recursively, writing pixel dimensions and capture flags into a
 * caller-supplied array. Two more methods take the orientation from the platform ExifInterface,
 * either from a file path or from an existing instance.
 */
package com.huawei.camera.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {
    private static final String TAG = "CameraExif";

    /**
     * A directory starts with a 2-byte entry count, followed by 12-byte entries: tag (2), format
     * (2), component count (4), and value or offset (4).
     */
    private static final int IFD_COUNT_LEN = 2;
    private static final int IFD_ENTRY_LEN = 12;
    /**
     * Size of a 2-byte field, used for segment lengths and for each entry's tag and format codes.
     */
    private static final int PACK_LEN_MTEHOD = 2;
    // IFD0 -> Exif IFD -> Interoperability IFD
    private static final int MAX_IFD_DEPTH = 2;

    /**
     * Compared with the four bytes that follow an APP1 length to recognize the Exif block.
     * MM_FORMAT and II_FORMAT are the only byte-order words accepted at the start of the TIFF
     * header.
     */
    private static final int EXIFTAG = 0x45786966;
    private static final int MM_FORMAT = 0x4D4D002A;
    private static final int II_FORMAT = 0x49492A00;

    private static final int TAG_EXIF_IFD = 0x8769;
    private static final int TAG_INTEROP_IFD = 0xA005;
    private static final int TAG_IMAGE_DESCRIPTION = 0x010e;
    private static final int TAG_PIXEL_X_DIMENSION = 0xA002;
    private static final int TAG_PIXEL_Y_DIMENSION = 0xA003;
    private static final int TAG_IMAGE_DEVICE = 0xA40B;
    /**
     * Bit flags ORed into postdata[2]; DESC_NORMAL clears them all.
     */
    private static final int DESC_NORMAL = 0;
    private static final int DESC_FDU = 1 << 0;
    private static final int DESC_HDR = 1 << 1;
    private static final int DESC_FC = 1 << 2;

    /**
     * Bytes per component, indexed by an entry's format code. A code at or past the table length
     * rejects the directory.
     */
    private static final int[] mBytesPerFormat = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

    /**
     * Returns 0, 90, 180 or 270 from the first directory's orientation entry. It returns 0 when
     * the data is null or malformed, when the entry is missing, or when it holds any other value.
     */
    public static int getOrientation(byte[] jpeg) {
        int offset = 0;
        int length = 0;
        int ret = 0;

        if (jpeg == null) {
            return ret;
        }

        // ISO/IEC 10918-1:1993(E)
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            // The loop test has already consumed one 0xFF byte, so offset points at the marker.
            // For a run of 0xFF fill bytes, continue leaves offset on the next 0xFF, which the
            // test then consumes.
            int marker = jpeg[offset] & 0xFF;

            // Skip fill bytes
            if (marker == 0xFF) {
                continue;
            }
            offset++;

            // Skip SOI and TEM, stop at EOI or SOS
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }
            // The segment length is big-endian and counts its own two bytes, so offset + length
            // lands on the next marker. For example, length 16 at offset 4 moves to 20.
            length = pack(jpeg, offset, PACK_LEN_MTEHOD, false);

            // Check if the length is valid
            if (length < PACK_LEN_MTEHOD || offset + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return ret;
            }

            // For Exif APP1, skipping 2 length bytes, 4 identifier bytes and 2 zero bytes leaves
            // offset at the TIFF header, with length covering the rest of the segment.
            if (marker == 0xE1 && length >= 8 && pack(jpeg, offset + 2, 4, false) == EXIFTAG
                    && pack(jpeg, offset + 6, 2, false) == 0) {
                offset += 8;
                length -= 8;
                break;
            }
            offset += length;
            length = 0;
        }

        // length is reset to 0 after every other segment, so this block runs only when the scan
        // stopped on the Exif segment.
        if (length > 8) {
            int tag = pack(jpeg, offset, 4, false);

            boolean littleEndian = false;
            if (tag == II_FORMAT) {
                littleEndian = true;
            } else if (tag != MM_FORMAT) {
                Log.e(TAG, "Invalid byte order");
                return ret;
            }

            // The IFD0 offset plus 2, so that adding it skips the header and lands past the entry
            // count. For example, offset 8 gives count 10, and the 2-byte count is then read back
            // at offset - 2. A value below 10 would point inside the 8-byte header.
            int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;

            if (count < 10 || count > length) {
                Log.e(TAG, "Invalid offset");
                return ret;
            }

            offset += count;
            length -= count;

            count = pack(jpeg, offset - 2, 2, littleEndian);
            // Entries are read only while a full 12-byte entry remains in the segment, and
            // sub-directories are not followed.
            while (count-- > 0 && length >= 12) {
                tag = pack(jpeg, offset, 2, littleEndian);
                if (tag == 0x112) {
                    // The orientation is a 2-byte value stored inline at entry offset 8; for
                    // example, value 6 returns 90.
                    int orientation = pack(jpeg, offset + 8, 2, littleEndian);
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                    }
                    Log.i(TAG, "Unsupported orientation");
                    return ret;
                }
                offset += 12;
                length -= 12;
            }
        }

        Log.i(TAG, "Orientation not found");
        return ret;
    }

    /**
     * Builds an int from length bytes, most significant first. Big-endian reads forward, while
     * little-endian starts at the last byte and walks back. Bytes 0x12 0x34 give 0x1234 big-endian
     * and 0x3412 little-endian. No bounds check is made here, and 4 bytes with the top bit set
     * give a negative result.
     */
    private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        int value = 0;

        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * Starts the walk at depth 0, which is IFD0.
     */
    private static boolean processExifIFD(byte[] jpeg, int offset, int offsetBase,
            boolean littleEndian, int[] postdata) {
        return processExifIFD(jpeg, offset, offsetBase, littleEndian, postdata, 0);
    }

    /**
     * Reads one directory at offset; offsetBase is the TIFF header start, and every stored offset
     * is relative to it. Returns false when the directory size, a format code or a sub-directory
     * link is out of range. A false from a nested call is not passed up, so the parent keeps
     * reading.
     */
    private static boolean processExifIFD(byte[] jpeg, int offset, int offsetBase,
            boolean littleEndian, int[] postdata, int depth) {
        if (offset < 0 || offset + IFD_COUNT_LEN > jpeg.length) {
            Log.v(TAG, "Illegally sized directory");
            return false;
        }
        int count = pack(jpeg, offset, IFD_COUNT_LEN, littleEndian);
        // The whole entry table must fit in the array before any entry is read. For example, 3
        // entries at offset 100 need 100 + 2 + 36 = 138 bytes.
        if (offset + IFD_COUNT_LEN + count * IFD_ENTRY_LEN > jpeg.length) {
            Log.v(TAG, "Illegally sized directory");
            return false;
        }
        offset += IFD_COUNT_LEN;
        int i = 0;
        while (i < count) {
            int tag = pack(jpeg, offset, PACK_LEN_MTEHOD, littleEndian);
            int format = pack(jpeg, offset + 2, PACK_LEN_MTEHOD, littleEndian);
            int components = pack(jpeg, offset + 4, 4, littleEndian);
            if (format >= mBytesPerFormat.length) {
                Log.v(TAG, "Illegal format code in EXIF dir");
                return false;
            }
            // The value size in bytes is components times bytes per component. For example, 1
            // component of a 2-byte format gives 2.
            int nbytes = components * mBytesPerFormat[format];
            // offset now points at the entry's 4-byte value or offset field.
            offset += 8;

            switch (tag) {
                case TAG_IMAGE_DESCRIPTION:
                    // Compares the first three bytes of the value field with known codes. A match
                    // ORs in a flag, and any other value clears every flag collected so far.
                    int description = pack(jpeg, offset, 3, littleEndian);
                    switch (description) {
                        case 0x667374:
                            postdata[2] |= DESC_FC;
                            Log.i(TAG, "fast capture jpeg picture with image description tag");
                            break;
                        case 0x686472:
                            postdata[2] |= DESC_HDR;
                            Log.i(TAG, "hdr jpeg picture with image description tag");
                            break;
                        case 0x697070:
                            postdata[2] |= DESC_FDU;
                            Log.i(TAG, "post jpeg picture with image description tag");
                            break;
                        default:
                            postdata[2] = DESC_NORMAL;
                            Log.i(TAG, "normal jpeg picture with image description tag");
                            break;
                    }
                    break;
                case TAG_EXIF_IFD:
                    // A link that points before the TIFF header or past the array ends this
                    // directory's walk with false.
                    int subOffset = offsetBase + pack(jpeg, offset, 4, littleEndian);
                    if (subOffset < offsetBase || subOffset > jpeg.length) {
                        Log.v(TAG, "Illegal subdirectory link");
                        return false;
                    }
                    // The 4 value bytes are stepped over here, which is why the common advance
                    // below leaves out this tag.
                    offset += 4;
                    // Recursion stops at MAX_IFD_DEPTH, so a directory that links back to itself
                    // or to an ancestor is read at most three levels deep.
                    if (depth < MAX_IFD_DEPTH) {
                        processExifIFD(jpeg, subOffset, offsetBase, littleEndian, postdata,
                                depth + 1);
                    }
                    break;
                case TAG_INTEROP_IFD:
                    subOffset = offsetBase + pack(jpeg, offset, 4, littleEndian);
                    if (subOffset < offsetBase || subOffset > jpeg.length) {
                        Log.v(TAG, "Illegal subdirectory link");
                        return false;
                    }
                    offset += 4;
                    if (depth < MAX_IFD_DEPTH) {
                        processExifIFD(jpeg, subOffset, offsetBase, littleEndian, postdata,
                                depth + 1);
                    }
                    break;
                case TAG_PIXEL_X_DIMENSION:
                    // Only values of 1 to 4 bytes are read, inline from the value field, into
                    // postdata[0].
                    if (nbytes > 0 && nbytes <= 4) {
                        postdata[0] = pack(jpeg, offset, nbytes, littleEndian);
                    }
                    break;
                case TAG_PIXEL_Y_DIMENSION:
                    if (nbytes > 0 && nbytes <= 4) {
                        postdata[1] = pack(jpeg, offset, nbytes, littleEndian);
                    }
                    break;
                case TAG_IMAGE_DEVICE:
                    description = pack(jpeg, offset, 3, littleEndian);
                    switch (description) {
                        case 0x697070:
                            postdata[2] |= DESC_FDU;
                            Log.i(TAG, "post jpeg with device setting description tag");
                            break;
                        default:
                            postdata[2] = DESC_NORMAL;
                            Log.i(TAG, "normal jpeg with device setting description tag");
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Steps past the value field, so each entry consumes 12 bytes in total.
            if (tag != TAG_EXIF_IFD && tag != TAG_INTEROP_IFD) {
                offset += 4;
            }
            i++;
        }
        return true;
    }

    /**
     * Fills postdata, which must hold at least 3 ints. Slots [0] and [1] come from the pixel X and
     * Y dimension tags, and [2] holds the DESC_* flags. Slots whose tags are not found keep
     * whatever the caller put in them.
     */
    public static int getJpegExifForPost(byte[] jpeg, int[] postdata) {
        boolean littleEndian;
        int offset = 0;
        int length = 0;

        if (jpeg == null) {
            return 0;
        }

        // get EXIF header
        // ISO/IEC 10918-1:1993(E)
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            int marker = jpeg[offset] & 0xFF;

            // Skip fill bytes
            if (marker == 0xFF) {
                continue;
            }
            offset++;

            // Skip SOI and TEM, stop at EOI or SOS
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }
            length = pack(jpeg, offset, PACK_LEN_MTEHOD, false);

            // Check if the length is valid
            if (length < PACK_LEN_MTEHOD || offset + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }

            if (marker == 0xE1 && length >= 8 && pack(jpeg, offset + 2, 4, false) == EXIFTAG
                    && pack(jpeg, offset + 6, 2, false) == 0) {
                offset += 8;
                length -= 8;
                break;
            }
            offset += length;
            length = 0;
        }

        if (length > 8) {
            int tag = pack(jpeg, offset, 4, false);

            if (tag == II_FORMAT) {
                littleEndian = true;
            } else if (tag == MM_FORMAT) {
                littleEndian = false;
            } else {
                Log.e(TAG, "Invalid byte order");
                return 0;
            }
            // Directory offsets inside the Exif data are counted from here, the start of the TIFF
            // header.
            int offsetBase = offset;
            int ifdOffset = pack(jpeg, offset + 4, 4, littleEndian);
            // IFD0 must begin after the 8-byte header and inside the segment.
            if (ifdOffset < 8 || ifdOffset > length) {
                Log.e(TAG, "Invalid offset");
                return 0;
            }

            offset += ifdOffset;
            if (!processExifIFD(jpeg, offset, offsetBase, littleEndian, postdata)) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * An unreadable file leaves exif null, which gives 0.
     */
    public static int getOrientationFromPath(String path) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getOrientationFromExif(exif);
    }

    public static int getOrientationFromExif(ExifInterface exif) {
        int res = 0;
        if (exif != null) {
            // A missing tag defaults to normal, and any value other than the three rotations
            // returns 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    res = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    res = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    res = 270;
                    break;
                default:
            }
        }
        return res;
    }
}
