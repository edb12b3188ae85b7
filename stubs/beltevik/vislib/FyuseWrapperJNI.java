/*
 * Stand-in for beltevik.vislib.FyuseWrapperJNI, part of the 3D capture SDK that no registry serves: JNI entry points
 * of the native vislib wrapper (SWIG-generated style).
 */
package beltevik.vislib;

/**
 * JNI entry points of the native vislib wrapper (SWIG-generated style). The methods are bound to
 * the native library when it is loaded; without it a call fails with UnsatisfiedLinkError.
 */
public class FyuseWrapperJNI {
  public final static native long new_TransformationParameters();
  public final static native void delete_TransformationParameters(long jarg1);

  public final static native void delete_VisualizationMeshFrameData(long jarg1);

  public final static native long new_TransformationParametersVec__SWIG_0();
  public final static native long new_TransformationParametersVec__SWIG_1(long jarg1);
  public final static native long TransformationParametersVec_size(long jarg1, TransformationParametersVec jarg1_);
  public final static native long TransformationParametersVec_capacity(long jarg1, TransformationParametersVec jarg1_);
  public final static native void TransformationParametersVec_reserve(long jarg1, TransformationParametersVec jarg1_, long jarg2);
  public final static native boolean TransformationParametersVec_isEmpty(long jarg1, TransformationParametersVec jarg1_);
  public final static native void TransformationParametersVec_clear(long jarg1, TransformationParametersVec jarg1_);
  public final static native void TransformationParametersVec_add(long jarg1, TransformationParametersVec jarg1_, long jarg2);
  public final static native long TransformationParametersVec_get(long jarg1, TransformationParametersVec jarg1_, int jarg2);
  public final static native void TransformationParametersVec_set(long jarg1, TransformationParametersVec jarg1_, int jarg2, long jarg3, TransformationParameters jarg3_);
  public final static native void delete_TransformationParametersVec(long jarg1);

  public final static native long new_VisualizationMeshFrameDataVec__SWIG_0();
  public final static native long new_VisualizationMeshFrameDataVec__SWIG_1(long jarg1);
  public final static native long VisualizationMeshFrameDataVec_size(long jarg1, VisualizationMeshFrameDataVec jarg1_);
  public final static native long VisualizationMeshFrameDataVec_capacity(long jarg1, VisualizationMeshFrameDataVec jarg1_);
  public final static native void VisualizationMeshFrameDataVec_reserve(long jarg1, VisualizationMeshFrameDataVec jarg1_, long jarg2);
  public final static native boolean VisualizationMeshFrameDataVec_isEmpty(long jarg1, VisualizationMeshFrameDataVec jarg1_);
  public final static native void VisualizationMeshFrameDataVec_clear(long jarg1, VisualizationMeshFrameDataVec jarg1_);
  public final static native void VisualizationMeshFrameDataVec_add(long jarg1, VisualizationMeshFrameDataVec jarg1_, long jarg2, VisualizationMeshFrameData jarg2_);
  public final static native long VisualizationMeshFrameDataVec_get(long jarg1, VisualizationMeshFrameDataVec jarg1_, int jarg2);
  public final static native void VisualizationMeshFrameDataVec_set(long jarg1, VisualizationMeshFrameDataVec jarg1_, int jarg2, long jarg3, VisualizationMeshFrameData jarg3_);
  public final static native void delete_VisualizationMeshFrameDataVec(long jarg1);

  public final static native long new_VisualizationMeshStorage();
  public final static native void delete_VisualizationMeshStorage(long jarg1);

  public final static native float FloatVec_get(long jarg1, FloatVec jarg1_, int jarg2);
  public final static native void delete_FloatVec(long jarg1);

  public final static native long CVTransform_transform_get(long jarg1, CVTransform jarg1_);
  public final static native void delete_CVTransform(long jarg1);

  public final static native long VislibJavaHelper_getTransformForParameters(long jarg1, TransformationParameters jarg1_);
  public final static native void VisualizationMeshStorage_frames_set(long jarg1, VisualizationMeshStorage jarg1_, long jarg2, VisualizationMeshFrameDataVec jarg2_);
  public final static native long VisualizationMeshStorage_frames_get(long jarg1, VisualizationMeshStorage jarg1_);
}
