/*
 * Converts a native matrix pointer into a new TransformationParameters wrapper that owns, and will
 * eventually free, the returned native object.
 */
package beltevik.vislib;

public class TransformationsWrapper {
  public static TransformationParameters computeTransformationParametersFromTransformationMatrix(SWIGTYPE_p_cv__Mat transformationMatrixCv) {
    return new TransformationParameters(TransformationsWrapperJNI.computeTransformationParametersFromTransformationMatrix(SWIGTYPE_p_cv__Mat.getCPtr(transformationMatrixCv)), true);
  }

}
