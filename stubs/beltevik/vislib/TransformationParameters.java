/*
 * Stand-in for beltevik.vislib.TransformationParameters, part of the 3D capture SDK that no registry serves: Java
 * handle to a native TransformationParameters.
 */
package beltevik.vislib;

/**
 * Java handle to a native TransformationParameters. When swigCMemOwn is true, delete() frees the native object.
 */
public class TransformationParameters {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected TransformationParameters(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TransformationParameters obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FyuseWrapperJNI.delete_TransformationParameters(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TransformationParameters() {
    this(FyuseWrapperJNI.new_TransformationParameters(), true);
  }

}
