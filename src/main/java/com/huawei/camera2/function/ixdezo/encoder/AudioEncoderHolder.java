/*
 * Holds the single audio encoder made for a recording, plus an error flag that the record thread
 * of AudioTrackEncoder sets when it fails. An empty file name gives an AudioTrackEncoder that
 * records live; otherwise an AudioFileEncoder is built with the given name.
 */
package com.huawei.camera2.function.ixdezo.encoder;

import com.huawei.camera2.utils.StringUtil;

final class AudioEncoderHolder {
    private AudioEncoderInterface encoder;
    private boolean hasError = false;

    final void createEncoder(MediaMuxerWrapper refreshFunction,
            String fileName, EncoderTimer timeSource) {
        if (StringUtil.isEmptyString(fileName)) {
            encoder = new AudioTrackEncoder(refreshFunction, this, timeSource);
        } else {
            encoder = new AudioFileEncoder(refreshFunction, fileName, timeSource);
        }
    }

    final AudioEncoderInterface getEncoder() {
        return encoder;
    }

    final boolean isEncoderFormatReady() {
        return hasError;
    }

    final void clearEncoder() {
        encoder = null;
    }

    final void setError(boolean isError) {
        hasError = isError;
    }
}
