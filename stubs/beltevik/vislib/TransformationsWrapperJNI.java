/*
 * Stand-in for beltevik.vislib.TransformationsWrapperJNI, part of the 3D capture SDK that no registry serves: JNI
 * entry points of the native transformations wrapper (SWIG-generated style).
 */
package beltevik.vislib;

/**
 * JNI entry points of the native transformations wrapper (SWIG-generated style). The methods are
 * bound to the native library when it is loaded.
 */
public class TransformationsWrapperJNI {
  public final static native long computeTransformationParametersFromTransformationMatrix(long jarg1);
}
