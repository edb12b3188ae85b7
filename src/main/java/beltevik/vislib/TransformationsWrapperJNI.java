package beltevik.vislib;

/**
 * JNI entry points of the native transformations wrapper (SWIG-generated style). The methods are
 * bound to the native library when it is loaded.
 */
public class TransformationsWrapperJNI {
  public final static native long computeTransformationParametersFromTransformationMatrix(long jarg1);
}
