/*
 * Reaches a media muxer only through reflection. init picks the vendor muxer class when it loads
 * and otherwise falls back to the platform MediaMuxer, and the constructor builds one instance
 * from an output path and format. Every other method forwards by name to that instance, so calls
 * must keep the muxer's usual order: add tracks, start, write samples, stop, release.
 */
package com.huawei.camera2.mode.timelapse.mode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerEx {
    private static final String TAG = "OSGI_NCAM_" + MediaMuxerEx.class.getSimpleName();
    private ReflectClass mHwMediaMuxerClass;
    private Object mHwMediaMuxerObject;

    MediaMuxerEx(String output, int format) throws IOException {
        init();
        if (mHwMediaMuxerClass != null) {
            // Resolves the (String, int) constructor, so the format is passed as Integer.TYPE to
            // match the primitive parameter.
            mHwMediaMuxerObject = mHwMediaMuxerClass.invokeCtor(new Class[]{String.class, Integer.TYPE},
                    new Object[]{output, Integer.valueOf(format)});
        }
    }

    private void init() {
        this.mHwMediaMuxerClass = new ReflectClass("android.media.HwMediaMuxerEx");
        // A null class means the vendor name did not load on this device.
        if (this.mHwMediaMuxerClass.getClazz() == null) {
            Log.d(TAG, "The HwMediaMuxerEx does not exist!");
            this.mHwMediaMuxerClass = new ReflectClass("android.media.MediaMuxer");
        }
    }

    void setOrientationHint(int degrees) {
        this.mHwMediaMuxerClass.invoke(this.mHwMediaMuxerObject, "setOrientationHint", Integer.valueOf(degrees));
    }

    void setLocation(float latitude, float longitude) {
        this.mHwMediaMuxerClass.invoke(this.mHwMediaMuxerObject, "setLocation", Float.valueOf(latitude), Float.valueOf(longitude));
    }

    void setUserTag(String tag) {
        Log.d(TAG, "setUseTag param-use-tag=" + tag);
        this.mHwMediaMuxerClass.invoke(this.mHwMediaMuxerObject, "setUserTag", tag);
    }

    void start() {
        this.mHwMediaMuxerClass.invoke(this.mHwMediaMuxerObject, "start", new Object[0]);
    }

    void stop() {
        this.mHwMediaMuxerClass.invoke(this.mHwMediaMuxerObject, "stop", new Object[0]);
    }

    int addTrack(MediaFormat format) {
        // Unboxes the reflected Integer into the track index that writeSampleData expects.
        return ((Integer) this.mHwMediaMuxerClass.invoke(this.mHwMediaMuxerObject, "addTrack", format)).intValue();
    }

    void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        this.mHwMediaMuxerClass.invoke(this.mHwMediaMuxerObject, "writeSampleData", Integer.valueOf(trackIndex), byteBuf, bufferInfo);
    }

    void release() {
        this.mHwMediaMuxerClass.invoke(this.mHwMediaMuxerObject, "release", new Object[0]);
    }
}
