/*
 * Carries the settings for one recording. The output file, the frame width and height taken from
 * the preview size, the bit rate and the shared EGL context are fixed at construction. Location,
 * file descriptor and whether audio is recorded can be set later. Apart from needAudio the fields
 * are package-private, so classes in the encoder package can read them without the getters.
 */
package com.huawei.camera2.function.ixdezo.encoder;

import android.location.Location;
import android.opengl.EGLContext;
import android.util.Size;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileDescriptor;

/**
 * 编码参数配置类及 outputFile 的 get 函数
 *
 */

public class EncoderConfig {

    final File outputFile;
    final int width;
    final int height;
    final int bitRate;
    final EGLContext eglContext;
    /**
     * Defaults to true, so audio is included unless setNeedAudio(false) is called.
     */
    private boolean needAudio = true;
    /**
     * Left null until setLocation is called.
     */
    Location location;
    FileDescriptor fileDescriptor;

    /**
     * 构造参数配置
     *
     * @param outputFile 编码后回放文件
     * @param size 预览尺寸
     * @param bitRate 位率
     * @param sharedEglContext EGL
     */
    public EncoderConfig(@NonNull File outputFile, @NonNull Size size, int bitRate, @NonNull EGLContext sharedEglContext) {
        this.outputFile = outputFile;
        // Width and height are read from the Size once; the Size object itself is not kept.
        width = size.getWidth();
        height = size.getHeight();
        this.bitRate = bitRate;
        eglContext = sharedEglContext;
    }

    public int getBitRate() {
        return bitRate;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public int getHeight() {
        return height;
    }

    public Location getLocation() {
        return location;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public int getWidth() {
        return width;
    }

    public boolean isNeedAudio() {
        return needAudio;
    }

    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setNeedAudio(boolean needAudio) {
        this.needAudio = needAudio;
    }

    @Override
    public String toString() {
        // Calls outputFile.toString(), so it relies on the constructor's non-null output file.
        return "EncoderConfig: " + width + "x" + height + " @" + bitRate +
                " to '" + outputFile.toString() + "' ctxt=" + eglContext;
    }
}
