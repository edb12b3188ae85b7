/*
 * Stand-in for beltevik.vislib.CVTransform, part of the 3D capture SDK that no registry serves: Java handle to a
 * native 2x3 transform matrix.
 */
package beltevik.vislib;

/**
 * Java handle to a native 2x3 transform matrix. When swigCMemOwn is true, delete() frees the native
 * object.
 */
public class CVTransform {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected CVTransform(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CVTransform obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FyuseWrapperJNI.delete_CVTransform(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null when the native pointer is 0. Otherwise the result is a non-owning view of the
   * six matrix values, row-major, and must not outlive this transform.
   */
  public FloatVec getTransform() {
    long cPtr = FyuseWrapperJNI.CVTransform_transform_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FloatVec(cPtr, false);
  }

}
