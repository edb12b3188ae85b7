/*
 * Stand-in for beltevik.vislib.VisualizationMeshFrameData, part of the 3D capture SDK that no registry serves: Java
 * handle to a native VisualizationMeshFrameData.
 */
package beltevik.vislib;

/**
 * Java handle to a native VisualizationMeshFrameData. When swigCMemOwn is true, delete() frees the native object.
 */
public class VisualizationMeshFrameData {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected VisualizationMeshFrameData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VisualizationMeshFrameData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FyuseWrapperJNI.delete_VisualizationMeshFrameData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
