/*
 * Wraps a native vector of VisualizationMeshFrameData through the pointer swigCPtr and forwards
 * each operation to FyuseWrapperJNI. The swigCMemOwn flag decides whether delete frees the native
 * vector. Public constructors create an owned vector, and the protected one wraps a pointer such
 * as the non-owning frames view handed out by VisualizationMeshStorage.
 */
package beltevik.vislib;

public class VisualizationMeshFrameDataVec {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public VisualizationMeshFrameDataVec() {
    this(FyuseWrapperJNI.new_VisualizationMeshFrameDataVec__SWIG_0(), true);
  }

  public VisualizationMeshFrameDataVec(long n) {
    this(FyuseWrapperJNI.new_VisualizationMeshFrameDataVec__SWIG_1(n), true);
  }

  protected static long getCPtr(VisualizationMeshFrameDataVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected VisualizationMeshFrameDataVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Here x is passed along with its pointer, keeping the Java object reachable during the native
   * call; a null x yields pointer 0.
   */
  public void add(VisualizationMeshFrameData x) {
    FyuseWrapperJNI.VisualizationMeshFrameDataVec_add(swigCPtr, this, VisualizationMeshFrameData.getCPtr(x), x);
  }

  public long capacity() {
    return FyuseWrapperJNI.VisualizationMeshFrameDataVec_capacity(swigCPtr, this);
  }

  public void clear() {
    FyuseWrapperJNI.VisualizationMeshFrameDataVec_clear(swigCPtr, this);
  }

  /**
   * Synchronized and idempotent: the pointer is zeroed after the first call, so finalize after an
   * explicit delete has no effect.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FyuseWrapperJNI.delete_VisualizationMeshFrameDataVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Returns a non-owning wrapper, so deleting it never frees the element's native memory.
   */
  public VisualizationMeshFrameData get(int i) {
    return new VisualizationMeshFrameData(FyuseWrapperJNI.VisualizationMeshFrameDataVec_get(swigCPtr, this, i), false);
  }

  public boolean isEmpty() {
    return FyuseWrapperJNI.VisualizationMeshFrameDataVec_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    FyuseWrapperJNI.VisualizationMeshFrameDataVec_reserve(swigCPtr, this, n);
  }

  /**
   * A null val gives pointer 0, and val itself is passed so it stays reachable while native code
   * reads it.
   */
  public void set(int i, VisualizationMeshFrameData val) {
    FyuseWrapperJNI.VisualizationMeshFrameDataVec_set(swigCPtr, this, i, VisualizationMeshFrameData.getCPtr(val), val);
  }

  public long size() {
    return FyuseWrapperJNI.VisualizationMeshFrameDataVec_size(swigCPtr, this);
  }

}
