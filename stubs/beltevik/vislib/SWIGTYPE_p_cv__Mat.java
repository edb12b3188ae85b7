/*
 * Stand-in for beltevik.vislib.SWIGTYPE_p_cv__Mat, part of the 3D capture SDK that no registry serves: opaque handle
 * to a native cv::Mat pointer (SWIG-generated style).
 */
package beltevik.vislib;

/**
 * Opaque handle to a native cv::Mat pointer (SWIG-generated style). Java never owns or frees it.
 */
public class SWIGTYPE_p_cv__Mat {
  private transient long swigCPtr;

  protected SWIGTYPE_p_cv__Mat(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_cv__Mat() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_cv__Mat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
