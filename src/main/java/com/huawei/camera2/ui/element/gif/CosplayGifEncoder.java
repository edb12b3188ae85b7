/*
 * Encodes an animated GIF into a file, one frame at a time. start opens the stream, and setDelay
 * sets the display time of every frame added after it. Each addFrame quantizes a bitmap to a fixed
 * 256-entry palette and writes it LZW-compressed, and finishEncoder writes the trailer and closes
 * the file. The logical screen size and the global palette are written with the first frame, so
 * that frame fixes the size and later frames of another size are scaled to it. Frames use the
 * global palette, a full-frame position and no transparency.
 */
package com.huawei.camera2.ui.element.gif;

import android.graphics.Bitmap;

import com.huawei.camera2.utils.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes bitmaps one by one into an animated GIF file that loops forever. Colors are mapped onto a
 * fixed 256-color palette (3 bits red, 3 bits green, 2 bits blue); every frame takes the size of
 * the first one.
 */
public class CosplayGifEncoder {
    private static final String TAG = "CosplayGifEncoder";
    private static final int PALETTE_SIZE = 256;
    private static final int COLOR_BITS = 8;
    private static final int MAX_CODE_BITS = 12;
    /**
     * 4096, the most codes a GIF LZW table may hold, since codes are at most 12 bits wide.
     */
    private static final int MAX_CODES = 1 << MAX_CODE_BITS;
    private static final int MAX_SUB_BLOCK = 255;
    /**
     * GIF delays count hundredths of a second.
     */
    private static final int MILLIS_PER_GIF_TICK = 10;

    private OutputStream out;
    private int delayTicks;
    private int width;
    private int height;
    /**
     * Set only once the header has been written. It decides whether addFrame still has to write
     * the header and whether finishEncoder writes the trailer.
     */
    private boolean headerWritten;

    /**
     * Opens the GIF file to write.
     *
     * @param path path of the file
     * @throws IOException when the file cannot be opened
     */
    public void start(String path) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(path));
        headerWritten = false;
    }

    /**
     * Sets the time each following frame is shown.
     *
     * @param delayMillis display time in milliseconds
     */
    public void setDelay(int delayMillis) {
        // Rounds to the nearest tick, so 100 ms gives 10 and 14 ms gives 1; negative input becomes
        // 0.
        delayTicks = Math.max(0, Math.round(delayMillis / (float) MILLIS_PER_GIF_TICK));
    }

    /**
     * Adds a frame.
     *
     * @param bitmap the frame; a write failure is logged, as the caller adds frames without handling it
     */
    public void addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            Log.warn(TAG, "addFrame ignored, encoder not started or bitmap null");
            return;
        }
        if (!headerWritten) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            try {
                // If the header write throws, headerWritten stays false, so the next frame tries
                // the header again.
                writeHeader();
            } catch (IOException e) {
                Log.error(TAG, "addFrame failed to write the header: " + e.getMessage());
                return;
            }
            headerWritten = true;
        }
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            // Only the scaled copy is recycled; the caller's bitmap is left to the caller.
            frame.recycle();
        }
        byte[] indexes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;
            // Keeps the top 3 bits of red, 3 of green and 2 of blue as RRRGGGBB and drops alpha:
            // 0xFFC08040 gives 0xC0 | 0x10 | 1 = 209.
            indexes[i] = (byte) ((red & 0xE0) | ((green & 0xE0) >> 3) | (blue >> 6));
        }
        try {
            writeGraphicControl();
            writeImageDescriptor();
            writeLzwData(indexes);
        } catch (IOException e) {
            Log.error(TAG, "addFrame failed: " + e.getMessage());
        }
    }

    /**
     * Ends the GIF and closes the file.
     *
     * @throws IOException when writing fails
     */
    public void finishEncoder() throws IOException {
        if (out == null) {
            return;
        }
        try {
            if (headerWritten) {
                // The GIF trailer byte is written only after a header, so a file with no frames
                // gets no trailer.
                out.write(0x3B);
            }
            out.flush();
        } finally {
            // Closing in finally and clearing out makes later addFrame calls be ignored and a
            // second finishEncoder do nothing.
            out.close();
            out = null;
        }
    }

    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // Global color table of 2^(7+1) entries, 8 bits of color resolution.
        out.write(0x80 | ((COLOR_BITS - 1) << 4) | (COLOR_BITS - 1));
        // Background color index 0 and no pixel aspect ratio.
        out.write(0);
        out.write(0);
        // Entry i expands its bit fields back to 0..255, the inverse of the quantization in
        // addFrame: entry 209 becomes 219, 146, 85.
        for (int i = 0; i < PALETTE_SIZE; i++) {
            out.write(scale(i >> 5, 7));
            out.write(scale((i >> 2) & 0x07, 7));
            out.write(scale(i & 0x03, 3));
        }
        // Application extension: loop forever.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(0);
        out.write(0);
    }

    /**
     * Maps 0..max linearly onto 0..255 with rounding: scale(6, 7) is 219.
     */
    private static int scale(int value, int max) {
        return Math.round(value * 255.0F / max);
    }

    private void writeGraphicControl() throws IOException {
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        // Packed flags of 0 mean no transparent color and no disposal method; the byte after the
        // delay is an unused transparent index.
        out.write(0);
        writeShort(delayTicks);
        out.write(0);
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // No local color table and no interlacing, so the global palette applies.
        out.write(0);
    }

    private void writeLzwData(byte[] indexes) throws IOException {
        out.write(COLOR_BITS);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        BitPacker packer = new BitPacker(data);
        // Codes 0..255 are the palette indexes themselves, 256 clears the table, 257 ends the
        // data, new strings start at 258, and codes start 9 bits wide.
        int clearCode = 1 << COLOR_BITS;
        int endCode = clearCode + 1;
        Map<Integer, Integer> table = new HashMap<Integer, Integer>();
        int nextCode = endCode + 1;
        int codeBits = COLOR_BITS + 1;
        packer.write(clearCode, codeBits);
        int prefix = -1;
        for (byte index : indexes) {
            int symbol = index & 0xFF;
            if (prefix < 0) {
                prefix = symbol;
                continue;
            }
            // A string is keyed by its code (at most 4095) and the next index, so the keys stay
            // unique within an int.
            int key = (prefix << COLOR_BITS) | symbol;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            packer.write(prefix, codeBits);
            if (nextCode < MAX_CODES) {
                // The decoder widens its codes once the code just added no longer fits.
                if (nextCode == (1 << codeBits)) {
                    codeBits++;
                }
                table.put(key, nextCode++);
            } else {
                // With all 4096 codes used, the table is reset, and the clear code tells the
                // decoder to reset too, back to 9-bit codes.
                packer.write(clearCode, codeBits);
                table.clear();
                nextCode = endCode + 1;
                codeBits = COLOR_BITS + 1;
            }
            prefix = symbol;
        }
        // For an empty frame prefix stays -1, and only the clear and end codes are written.
        if (prefix >= 0) {
            packer.write(prefix, codeBits);
            // Applies the same widening rule once more for the last prefix, so the end code uses
            // the width the next code would have used.
            if (nextCode < MAX_CODES && nextCode == (1 << codeBits)) {
                codeBits++;
            }
        }
        packer.write(endCode, codeBits);
        packer.flush();
        byte[] bytes = data.toByteArray();
        // Data goes out in sub-blocks of at most 255 bytes, each led by its length: 600 bytes
        // become blocks of 255, 255 and 90.
        for (int offset = 0; offset < bytes.length; offset += MAX_SUB_BLOCK) {
            int length = Math.min(MAX_SUB_BLOCK, bytes.length - offset);
            out.write(length);
            out.write(bytes, offset, length);
        }
        out.write(0);
    }

    /**
     * Little-endian, as GIF stores 16-bit values: 300 writes 0x2C and then 0x01.
     */
    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Packs codes of varying width into bytes, lowest bits first.
     */
    private static final class BitPacker {
        private final ByteArrayOutputStream target;
        private int buffer;
        private int bitCount;

        BitPacker(ByteArrayOutputStream target) {
            this.target = target;
        }

        void write(int code, int bits) {
            // Appends the code above the bits still pending. At most 7 bits wait between calls, so
            // with codes of up to 12 bits the buffer holds no more than 19 bits.
            buffer |= code << bitCount;
            bitCount += bits;
            while (bitCount >= 8) {
                target.write(buffer & 0xFF);
                buffer >>>= 8;
                bitCount -= 8;
            }
        }

        void flush() {
            // Pads the last partial byte with zero bits.
            if (bitCount > 0) {
                target.write(buffer & 0xFF);
            }
            buffer = 0;
            bitCount = 0;
        }
    }
}
