package com.huawei.camera2.function.ixdezo.encoder;

import android.os.Build;

import com.huawei.camera2.utils.Log;

import java.io.IOException;

/**
 * A factory to create MediaMuxerEx
 */
public class MediaMuxerExFactory {
    private MediaMuxerExFactory() {
    }

    /**
     * Create MediaMuxerEx by config
     * @param config config
     * @return a MediaMuxerWrapper around the MediaMuxerEx created by config
     */
    public static MediaMuxerWrapper getMediaMuxerEx(EncoderConfig config) {
        try {
            // The file descriptor path is used only on Android R and later; otherwise the output
            // file path is used. Track count is 1 for video only, 2 when audio is also muxed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && config.getFileDescriptor() != null) {
                Log.info("MediaMuxerExFactory ", "sdk version upper than " + Build.VERSION.SDK_INT);
                return new MediaMuxerWrapper(config.getFileDescriptor(), config.getLocation(),
                        (!config.isNeedAudio() ? 1 : 2));
            }
            return new MediaMuxerWrapper(config.getOutputFile().toString(), config.getLocation(),
                    (!config.isNeedAudio() ? 1 : 2));
        } catch (IOException e) {
            // Callers get an unchecked exception, so a muxer that cannot be opened fails at
            // creation time.
            throw new IllegalArgumentException(e);
        }
    }
}
