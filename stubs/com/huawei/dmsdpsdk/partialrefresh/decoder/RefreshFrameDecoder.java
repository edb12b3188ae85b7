/*
 * Stand-in for com.huawei.dmsdpsdk.partialrefresh.decoder.RefreshFrameDecoder of the maker's distributed-device SDK
 * (DMSDP): decodes a partial-refresh frame received from a remote device's stream.
 */
package com.huawei.dmsdpsdk.partialrefresh.decoder;

import com.huawei.dmsdpsdk.HwLog;
import com.huawei.dmsdpsdk.partialrefresh.processor.RefreshFrame;

/**
 * Decodes the frames of a remote device's partial-refresh stream. This platform has no remote devices, so no such
 * stream arrives, and the SDK's frame format is not part of this stand-in: no data decodes to a frame.
 */
public final class RefreshFrameDecoder {
    private static final String TAG = "RefreshFrameDecoder";

    private RefreshFrameDecoder() {
    }

    /**
     * Decodes a frame.
     *
     * @param data the received data
     * @return null: the frame is not decoded
     */
    public static RefreshFrame decodeFrame(byte[] data) {
        HwLog.e(TAG, "no partial-refresh stream on this platform: frame of "
                + (data == null ? 0 : data.length) + " bytes not decoded");
        return null;
    }
}
