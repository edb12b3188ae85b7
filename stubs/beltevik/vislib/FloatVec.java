/*
 * Stand-in for beltevik.vislib.FloatVec, part of the 3D capture SDK that no registry serves: Java handle to a native
 * vector of floats.
 */
package beltevik.vislib;

/**
 * Java handle to a native vector of floats. When swigCMemOwn is true, delete() frees the native
 * vector.
 */
public class FloatVec {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected FloatVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FloatVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FyuseWrapperJNI.delete_FloatVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public float get(int i) {
    return FyuseWrapperJNI.FloatVec_get(swigCPtr, this, i);
  }

}
