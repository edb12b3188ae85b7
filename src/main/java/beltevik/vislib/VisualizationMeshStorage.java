/*
 * Wraps a native storage object whose exposed member is a vector of frame data, read through
 * getFrames and replaced through setFrames. The public constructor creates an owned native object,
 * which delete, also invoked by finalize, frees once.
 */
package beltevik.vislib;

public class VisualizationMeshStorage {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected VisualizationMeshStorage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VisualizationMeshStorage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FyuseWrapperJNI.delete_VisualizationMeshStorage(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public VisualizationMeshStorage() {
    this(FyuseWrapperJNI.new_VisualizationMeshStorage(), true);
  }

  /**
   * Pointer 0 becomes null; otherwise the returned vector is a non-owning view, so deleting it
   * never frees the storage's memory.
   */
  public VisualizationMeshFrameDataVec getFrames() {
    long cPtr = FyuseWrapperJNI.VisualizationMeshStorage_frames_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VisualizationMeshFrameDataVec(cPtr, false);
  }

  /**
   * A null value passes pointer 0 to the native setter.
   */
  public void setFrames(VisualizationMeshFrameDataVec value) {
    FyuseWrapperJNI.VisualizationMeshStorage_frames_set(swigCPtr, this, VisualizationMeshFrameDataVec.getCPtr(value), value);
  }

}
