/*
 * Wraps a muxer created by reflection. init looks for the class android.media.HwMediaMuxerEx and
 * falls back to android.media.MediaMuxer when it cannot be resolved. Each constructor then calls
 * the matching constructor of the class that was found. Every other method forwards by name, with
 * the same arguments, to hwMediaMuxerObject through ReflectClass.invoke. When MediaMuxer is in
 * use, its order applies: add tracks before start, write samples between start and stop, then
 * release.
 */
package com.huawei.camera2.function.ixdezo.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

/**
 * 通过反射封装 HwMediaMuxerEx 的多路复用器，不存在时使用 MediaMuxer。
 * 用于将编码后的音频和视频数据写入输出文件。
 *
 */
public class MediaMuxerEx {
    private static final String TAG = MediaMuxerEx.class.getSimpleName();

    private ReflectClass hwMediaMuxerClass;
    private Object hwMediaMuxerObject;

    /**
     * 构造函数
     *
     * @param fd 文件描述符
     * @param format 文件格式
     */
    public MediaMuxerEx(FileDescriptor fd, int format) {
        // init runs first so hwMediaMuxerClass is set before the constructor lookup; the
        // FileDescriptor and int parameter types select which constructor is called.
        init();
        if (hwMediaMuxerClass != null) {
            hwMediaMuxerObject = hwMediaMuxerClass.invokeCtor(new Class[]{FileDescriptor.class, int.class},
                    new Object[]{fd, format});
        }
    }

    /**
     * 构造函数
     *
     * @param path 输出路径
     * @param format 文件格式
     */
    public MediaMuxerEx(String path, int format) {
        // Same as the FileDescriptor form, but the String and int parameter types select the
        // path-based constructor.
        init();
        if (hwMediaMuxerClass != null) {
            hwMediaMuxerObject = hwMediaMuxerClass.invokeCtor(new Class[]{String.class, int.class},
                    new Object[]{path, format});
        }
    }

    private void init() {
        hwMediaMuxerClass = new ReflectClass("android.media.HwMediaMuxerEx");
        // A null class here means the name could not be resolved in this runtime.
        if (hwMediaMuxerClass.getClazz() == null) {
            Log.debug(TAG, "The HwMediaMuxerEx does not exist!");
            hwMediaMuxerClass = new ReflectClass("android.media.MediaMuxer");
        }
    }

    /**
     * 添加音视频轨道
     *
     * @param format 音视频格式
     * @return 轨道索引，失败时返回-1
     */
    public int addTrack(MediaFormat format) {
        // Starts at -1 and keeps that value when the call yields null or throws
        // IllegalStateException; otherwise the result is unboxed as the track index.
        int ret = -1;
        try {
            Object result = hwMediaMuxerClass.invoke(hwMediaMuxerObject, "addTrack", format);
            if (result != null) {
                ret = (Integer) result;
            }
        } catch (IllegalStateException e) {
            Log.warn(TAG, "IllegalStateException when add track " + e.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * 释放相关item
     */
    public void release() {
        hwMediaMuxerClass.invoke(hwMediaMuxerObject, "release");
    }

    /**
     * 设置此媒体文件的位置信息。
     *
     * @param latitude 纬度
     * @param longitude 经度
     */
    public void setLocation(float latitude, float longitude) {
        hwMediaMuxerClass.invoke(hwMediaMuxerObject, "setLocation", latitude, longitude);
    }

    /**
     * 设置输出文件的方向提示。
     *
     * @param degrees 方向角度（以度为单位）
     */
    public void setOrientationHint(int degrees) {
        // The angle is passed through unchanged to the muxer's setOrientationHint.
        hwMediaMuxerClass.invoke(hwMediaMuxerObject, "setOrientationHint", degrees);
    }

    /**
     * 设置用户标签
     *
     * @param tag 标签
     */
    public void setUserTag(String tag) {
        Log.debug(TAG, "setUseTag param-use-tag=" + tag);
        hwMediaMuxerClass.invoke(hwMediaMuxerObject, "setUserTag", tag);
    }

    /**
     * 启动多路复用器进行操作
     */
    public void start() {
        hwMediaMuxerClass.invoke(hwMediaMuxerObject, "start");
    }

    /**
     * 停止多路复用器
     */
    public void stop() {
        hwMediaMuxerClass.invoke(hwMediaMuxerObject, "stop");
    }

    /**
     * 写入编码好的音视频数据
     *
     * @param trackIndex 音轨序列
     * @param byteBuf 音视频编码数据
     * @param bufferInfo 编码数据信息
     */
    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Offset, size, flags and time in bufferInfo are passed as given, so callers must set the
        // buffer's position, limit and timestamp before calling.
        hwMediaMuxerClass.invoke(hwMediaMuxerObject, "writeSampleData", trackIndex, byteBuf, bufferInfo);
    }
}
