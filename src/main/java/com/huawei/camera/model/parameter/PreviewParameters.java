/*
 * Holds a fixed list of parameter classes and answers whether a given parameter's runtime class is
 * exactly one of them.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.parameter.menu.DualCameraParameter;
import com.huawei.camera.model.parameter.menu.HDRMovieParameter;
import com.huawei.camera.model.parameter.menu.ImageProcessParameter;
import com.huawei.camera.model.parameter.menu.PanoramaModeParameter;
import com.huawei.camera.model.parameter.menu.VideoStabilizerParameter;
import com.huawei.camera.model.parameter.menu.WideApertureParameter;

import java.util.ArrayList;
import java.util.List;

public class PreviewParameters {

    public final static List<Class> mPreviewParameter = new ArrayList<Class>();
    static {
        mPreviewParameter.add(PreviewSizeParameter.class);
        mPreviewParameter.add(RecordingHintParameter.class);
        mPreviewParameter.add(HDRMovieParameter.class);
        mPreviewParameter.add(VideoStabilizerParameter.class);
        mPreviewParameter.add(ImageProcessParameter.class);
        mPreviewParameter.add(PanoramaModeParameter.class);
        mPreviewParameter.add(DualCameraParameter.class);
        mPreviewParameter.add(WideApertureParameter.class);
    }

    /**
     * Uses equals on getClass, so a subclass of a listed class does not match. A null argument
     * throws NullPointerException.
     */
    public static boolean isPreviewParameter(Parameter parameter) {
        for (Class clazz : mPreviewParameter) {
            if (clazz.equals(parameter.getClass())) {
                return true;
            }
        }
        return false;
    }
}
