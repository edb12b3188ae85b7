/*
 * Wraps a native vector of TransformationParameters behind the raw pointer swigCPtr, and each
 * operation passes that pointer to FyuseWrapperJNI. The swigCMemOwn flag decides whether delete
 * frees the native vector. Both public constructors create a vector this wrapper owns, while the
 * protected constructor wraps an existing pointer with whatever ownership the caller states.
 */
package beltevik.vislib;

public class TransformationParametersVec {
  /**
   * True only while this wrapper is responsible for freeing the native vector; delete clears it
   * before freeing, so the vector is freed at most once.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public TransformationParametersVec() {
    this(FyuseWrapperJNI.new_TransformationParametersVec__SWIG_0(), true);
  }

  public TransformationParametersVec(long n) {
    this(FyuseWrapperJNI.new_TransformationParametersVec__SWIG_1(n), true);
  }

  /**
   * Maps a null wrapper to pointer 0 instead of throwing.
   */
  protected static long getCPtr(TransformationParametersVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected TransformationParametersVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public void add(TransformationParameters x) {
    // Unlike set, the Java object x is not passed alongside its pointer.
    // Holding x's monitor keeps x reachable until the native copy has finished.
    synchronized (x) {
      FyuseWrapperJNI.TransformationParametersVec_add(swigCPtr, this, TransformationParameters.getCPtr(x));
    }
  }

  public long capacity() {
    return FyuseWrapperJNI.TransformationParametersVec_capacity(swigCPtr, this);
  }

  public void clear() {
    FyuseWrapperJNI.TransformationParametersVec_clear(swigCPtr, this);
  }

  /**
   * After the first call the pointer is 0, so later calls, including the one from finalize, do
   * nothing; a non-owning wrapper just drops its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FyuseWrapperJNI.delete_TransformationParametersVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * The element wrapper is built with ownership false, so deleting or finalizing it never frees
   * native memory; the index is an int although size returns a long.
   */
  public TransformationParameters get(int i) {
    return new TransformationParameters(FyuseWrapperJNI.TransformationParametersVec_get(swigCPtr, this, i), false);
  }

  public boolean isEmpty() {
    return FyuseWrapperJNI.TransformationParametersVec_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    FyuseWrapperJNI.TransformationParametersVec_reserve(swigCPtr, this, n);
  }

  public void set(int i, TransformationParameters val) {
    FyuseWrapperJNI.TransformationParametersVec_set(swigCPtr, this, i, TransformationParameters.getCPtr(val), val);
  }

  public long size() {
    return FyuseWrapperJNI.TransformationParametersVec_size(swigCPtr, this);
  }

}
