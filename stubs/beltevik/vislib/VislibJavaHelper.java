/*
 * Stand-in for beltevik.vislib.VislibJavaHelper, part of the 3D capture SDK that no registry serves: helpers of the
 * native vislib module for Java callers.
 */
package beltevik.vislib;

/**
 * Helpers of the native vislib module for Java callers.
 */
public class VislibJavaHelper {
  /**
   * Returns a new transform, owning its native object, for one set of transformation parameters.
   */
  public static CVTransform getTransformForParameters(TransformationParameters parameters) {
    return new CVTransform(FyuseWrapperJNI.VislibJavaHelper_getTransformForParameters(TransformationParameters.getCPtr(parameters), parameters), true);
  }

}
