/*
 * Adapts a native frame blender to the FrameBlending.Blender interface. Either init stores a
 * blender in the shared blender field: one takes an existing FrameBlender, and the other builds a
 * TweeningFrameBlender from a data file. queryBlendingInfoForFrameId then asks that blender for
 * two weighted frames and turns each frame's native transformation parameters into an
 * AffineTransform. Until an init stores a blender, queries return null.
 */
package com.beltevik.sdk.viewer.view;

import com.beltevik.sdk.common.BlenderSetup;
import com.beltevik.sdk.common.FrameBlender;
import com.beltevik.sdk.common.geometry.AffineTransform;

import beltevik.vislib.CVTransform;
import beltevik.vislib.TransformationParameters;
import beltevik.vislib.VislibJavaHelper;

import java.io.File;

public class NativeFrameBlender implements FrameBlending.Blender {

    static {
        // Runs once when the class is initialized, so the JNI library is loaded before any method
        // of this class runs.
        System.loadLibrary("vislib_jni");
    }

    /**
     * Stays null until an init assigns it, and queryBlendingInfoForFrameId checks it before every
     * query.
     */
    private FrameBlender blender;

    private static AffineTransform createTransform(TransformationParameters transformationParameters) {
        AffineTransform transform = new AffineTransform();
        CVTransform cvT = VislibJavaHelper.getTransformForParameters(transformationParameters);
        // the native transform is a row-major 2x3 matrix
        transform.a = cvT.getTransform().get(0);
        // With that layout, indices 0, 1 and 2 of the first row fill a, c and e, and indices 3, 4
        // and 5 of the second row fill b, d and f. The order of the assignments does not matter.
        transform.b = cvT.getTransform().get(3);
        transform.e = cvT.getTransform().get(2);
        transform.c = cvT.getTransform().get(1);
        transform.d = cvT.getTransform().get(4);
        transform.f = cvT.getTransform().get(5);
        return transform;
    }
    @Override
    public void init(FrameBlender frameBlender, BlenderSetup blenderSetup) {
        // All four sizes must be positive. Otherwise the field is left as it was, possibly null,
        // and queries return null.
        if (blenderSetup.getCameraWidth() > 0 && blenderSetup.getCameraHeight() > 0 && blenderSetup.getWidth() > 0 && blenderSetup.getHeight() > 0) {
            blender = frameBlender;
            blender.setSizes(blenderSetup.getCameraWidth(), blenderSetup.getCameraHeight(), blenderSetup.getWidth(), blenderSetup.getHeight(), -1);
        }
    }

    @Override
    public void init(File data, BlenderSetup blenderSetup) {
        // A missing file leaves the field unchanged.
        if (!data.exists()) {
            return;
        }
        TweeningFrameBlender frameBlender = new TweeningFrameBlender();
        // The blender is stored before the file is loaded, so it stays set even when
        // setTweeningFileAndSizes returns false. In that case the offset and loop settings below
        // are skipped.
        blender = frameBlender;
        if (frameBlender.setTweeningFileAndSizes(data.getAbsolutePath(), blenderSetup.getCameraWidth(), blenderSetup.getCameraHeight(), blenderSetup.getWidth(), blenderSetup.getHeight(), -1)) {
            blender.setIndexingOffset(blenderSetup.getStabilizationDataFrameOffset());
            blender.setLoopClosed(blenderSetup.isLoopClosed(), blenderSetup.getStartFrame(), blenderSetup.getEndFrame());
        }
    }


    @Override
    public FrameBlending.BlendingInfo queryBlendingInfoForFrameId(float frame) {
        if (blender != null) {
            // Each one-element array acts as an output parameter that queryBlending fills.
            int[] index = new int[1];
            float[] alpha = new float[1];
            TransformationParameters tp1 = new TransformationParameters();
            int[] index2 = new int[1];
            float[] alpha2 = new float[1];
            TransformationParameters tp2 = new TransformationParameters();

            // A false result from queryBlending, like a missing blender, makes the method return
            // null.
            if (blender.queryBlending(frame, index, alpha, tp1, index2, alpha2, tp2)) {
                FrameBlending.BlendingInfo result = new FrameBlending.BlendingInfo();
                result.firstFrameIndex = index[0];
                result.firstWeight = alpha[0];
                result.firstTransform = createTransform(tp1);
                result.secondFrameIndex = index2[0];
                result.secondWeight = alpha2[0];
                result.secondTransform = createTransform(tp2);
                return result;
            }
        }
        return null;
    }
}
