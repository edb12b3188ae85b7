/*
 * Declares the face-beauty engine calls: create once for a preview size, register faces and read
 * or save each face's SFBParameter, process preview or panorama YUV frames, then destroy. In
 * BeautyMeImpl, calls made before creation return the input frame or default parameters.
 */
package com.huawei.camera.model.capture.beautyme;

public interface IMeiwo {
    boolean isBeautyMeSupported();

    void createMeiwo(int width, int height);

    void destoryMeiwO();

    boolean registerFace(int frameIndex, int faceIndex, byte[] yuvData, int width, int height);

    SFBParameter getSFBParameter(int faceIndex);

    byte[] setSFBParameter(int previewFrameIndex, SFBParameter sfbParameter, byte[] yuvData, int format, int width, int height);

    byte[] processForPanorama(int frameIndex, byte[] yuvData, int format, int width, int height,
                              boolean isMeiwo, int level);

    void saveSFBParameter(int index, SFBParameter sfbParameter);

    void resetRegisteredFace(int faceIndex);

    void resetFaceParameter(int faceIndex);
}
