/*
 * Checks that PupMessageDecoder reads byte 0 as the counter, bytes 1 and 2 as a little-endian
 * message id and the rest as that id's payload. It also checks that a frame too short for its id,
 * or longer than its message, raises an exception that still carries the counter.
 */
package com.renrirel.pup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renrirel.bluetooth.IncomingMessage;

import java.util.List;

import org.junit.Test;

/**
 * The external flash's incoming Bluetooth packets: counter byte, little-endian message id, payload.
 */
public class PupMessageDecoderTest {
    @Test
    public void decodesAnAckWithItsCounters() {
        // Counter 7; id bytes 1, 0 give id 1; the single payload byte 5 becomes the Ack's second
        // value.
        List<IncomingMessage> messages = new PupMessageDecoder().decode(new byte[] {7, 1, 0, 5});

        assertEquals(1, messages.size());
        assertEquals(new IncomingMessage.Ack(7, 5, false), messages.get(0));
    }

    @Test
    public void readsTheIdLittleEndianAndSignedRangesAsSigned() {
        // id 5 (LedFlashEnergyRange): two signed 16-bit values, -2 and 300
        List<IncomingMessage> messages =
                new PupMessageDecoder().decode(new byte[] {3, 5, 0, (byte) 0xFE, (byte) 0xFF, 0x2C, 0x01});

        // 0xFE, 0xFF read little-endian give 0xFFFE, which is -2 as a signed short; 0x2C, 0x01
        // give 0x012C = 300.
        assertEquals(new IncomingMessage.LedFlashEnergyRange(3, (short) -2, (short) 300, true), messages.get(0));
    }

    @Test
    public void aTruncatedIdStillReportsTheCounter() {
        MessageIdException e = assertThrows(MessageIdException.class,
            () -> new PupMessageDecoder().decode(new byte[] {9, 1}));

        assertEquals(9, e.getCounter());
    }

    @Test
    public void unreadBytesOfAKnownMessageAreAnError() {
        // Id 1 takes one payload byte, as in the first test, so the trailing 6 is left unread.
        MessageException e = assertThrows(MessageException.class,
            () -> new PupMessageDecoder().decode(new byte[] {4, 1, 0, 5, 6}));

        assertEquals(4, e.getCounter());
        assertEquals(1, e.getId());
        assertTrue(e.getWrappedException() instanceof BadMessageException);
    }
}
