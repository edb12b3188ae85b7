/*
 * Encodes the lent PCM audio frames to AAC through the shared AbstractEncoder loop and writes the
 * result as the LiveEncoder's audio track. The codec format comes from the IAudioBufferProvider.
 * setup runs in the constructor, so a failure leaves mSetupSuccess false and encode does nothing.
 * Key frames are never requested.
 */
package com.huawei.camera2.mode.livephoto;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.huawei.camera2.utils.Log;

import java.nio.ByteBuffer;

public class AudioEncoder extends AbstractEncoder {
    private IAudioBufferProvider mProvider;
    private LiveEncoder mLiveEncoder;

    AudioEncoder(LiveEncoder liveEncoder,IAudioBufferProvider provider,IWorkBufferQueue inputDataSource) {
        super(liveEncoder,inputDataSource);
        mLiveEncoder = liveEncoder;
        mProvider  = provider;
        mEncoder = setup();
    }

    @Override
    String TAG() {
        return "LVP-AudioEncoder";
    }

    @Override
    protected MediaCodec setup() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,mProvider.getSamplingRate(),mProvider.getChannelNum());
        format.setInteger(MediaFormat.KEY_PCM_ENCODING,mProvider.getEncodeType());
        // The bit rate takes the sampling-rate value, which is 32000 for AudioBuffer.
        format.setInteger(MediaFormat.KEY_BIT_RATE,mProvider.getSamplingRate());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectHE);

        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            mSetupSuccess = true;
        } catch (Exception e) {
            Log.w(TAG(), "setupAudioEncoder: catch an Exception: " + e.getMessage());
            // Dropping the provider on failure also makes releaseImpl skip removing the listener.
            mProvider = null;
        }
        return encoder;
    }

    @Override
    protected long getPresentationTime(int index) {
        // Presentation time in microseconds at 64000 per frame index; for example, index 3 gives
        // 192000.
        int preTime = index*64*1000;
        Log.d(TAG(),"current index : "+ index+ " getPresentationTime : "+preTime);
        return preTime;
    }

    @Override
    protected int writeInputBufferToEncoderBuffer(RawBuffer buffer, int index, ByteBuffer encoderBuffer) {
        encoderBuffer.clear();
        RawAudioBuffer audioBuffer = getRawAudioBuffer(buffer);
        // clear rewinds to the full capacity, so the whole buffer is copied regardless of how much
        // the read filled. Its capacity (4096 for AudioBuffer's buffers) is returned as the byte
        // count.
        audioBuffer.getBuffer().clear();
        encoderBuffer.put(audioBuffer.getBuffer());
        return audioBuffer.getBuffer().limit();
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    private RawAudioBuffer getRawAudioBuffer(RawBuffer buffer) {
        return (RawAudioBuffer) buffer;
    }

    @Override
    protected void writeDataToMuxer(ByteBuffer outputBuffer, MediaCodec.BufferInfo mBufferInfo) {
        mLiveEncoder.writeAudioData(outputBuffer,mBufferInfo);
    }

    @Override
    protected void debugInFront(IWorkBufferQueue currentBufferList) {
        DebugUtil.writeRawAudioToFile(currentBufferList);
    }

    @Override
    protected boolean needInsertKeyFrame(int frameIndex) {
        return false;
    }

    /**
     * Unlike the base version, this stops the codec whenever one exists and keeps mInputSource,
     * which is cast to a listener and detached from the provider.
     */
    @Override
    public void releaseImpl(){
        Log.i(TAG(), "release(): Encoder released()");
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if(mProvider != null){
            mProvider.removeDataUpdateListener((IBufferQueue.IBufferQueueUpdateListener)mInputSource);
        }
    }

    @Override
    public MediaCodec getEncoder() {
        return mEncoder;
    }
}
