package com.huawei.camera.model.capture.beautyme;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

/**
 * MeiWo is used for beauty processing.
 */
public class BeautyMeImpl implements IMeiwo {
    private static final String TAG = BeautyMeImpl.class.getSimpleName();

    /**
     * Starts true and is cleared once, in the static block, if the native library fails to load;
     * every native call is guarded by this flag directly or through mIsMeiWoCreated.
     */
    private static boolean sIsBeautyMeSupported = true;
    private static BeautyMeImpl instance;
    /*if  mIsMeiWoCreated = ture means does not need to create MeiWo again.*/
    private boolean mIsMeiWoCreated;

    static {
        // Loading happens once per class load, so a failed load is not retried for the life of the
        // process.
        try {
            Util.loadLibrary("FaceBeautyMeiwoJNI");
        } catch (UnsatisfiedLinkError e) {
            // The failure is swallowed so the class still loads and callers degrade to
            // pass-through behaviour.
            sIsBeautyMeSupported = false;
            Log.e(TAG, "WARING:Cannot Load BeautyLib.:" + e.getMessage());
        }
    }

    private BeautyMeImpl(){

    }

    /**
     * Synchronized on the class so concurrent first calls cannot create two instances.
     */
    public static synchronized  BeautyMeImpl instance(){
        if(instance == null){
            instance = new BeautyMeImpl();
        }
        return instance;
    }
    /**
     * check  beauty me lib is supported or not.
     * @return :Whether MeiWo supported.
     */
    @Override
    public boolean isBeautyMeSupported() {
        return  sIsBeautyMeSupported;
    }

    /**
     * createMeiwo.
     * @param width :preview frame width.
     * @param height :preview frame height.
     */
    @Override
    public synchronized void createMeiwo(int width ,int height) {
        if(!isBeautyMeSupported()) {
            Log.w(TAG, "MeiWo do not supported.");
            return;
        }
        if(isMeiwoCreated()){   //already created return.
            Log.w(TAG,"MeiWo has been created!!!");
            return;
        }
        Log.v(TAG, String.format("createMeiwo width:%d , height:%d", width, height));
        //must call first when use beautyMe
        int status = nativeCreateMeiwo(width, height);
        // Only a native status of 0 counts as success; any other value leaves the instance
        // uncreated so later calls return early.
        mIsMeiWoCreated = (status == 0) ;
        if(!isMeiwoCreated()){
            Log.e(TAG, "MeiWo cannot create!!!!");
        }
    }

    /**
     * Safe to call repeatedly: the native destroy runs only when creation succeeded and has not
     * already been undone.
     */
    @Override
    public synchronized void destoryMeiwO() {
        if(isMeiwoCreated()){
            // The flag is cleared before the native call so no other path treats the native state
            // as live during teardown.
            mIsMeiWoCreated = false; // set to false.
            nativeDestroyMeiwo();
        }
    }

    /**
     * registerFace.
     * @param frameIndex :frame Index.
     * @param faceIndex: face index,user id.
     * @param yuv: yuv data to register
     * @param width: width.
     * @param height : heigth.
     * @return registration status.
     */
    @Override
    public synchronized boolean registerFace(int frameIndex, int faceIndex, byte[] yuv, int width, int height) {
        if(!isMeiwoCreated()){
            return false;
        }
        // Returns false both when nothing was created and when the native registration reports a
        // nonzero status.
        return  (nativeFrRegistration(frameIndex,faceIndex,yuv,width,height) == 0 ) ;
    }

    /**
     * get SFBParameter .
     * @param faceIndex :faceIndex ,user id.
     * @return SFBParameter.
     */
    @Override
    public synchronized SFBParameter getSFBParameter(int faceIndex){
        if(!isMeiwoCreated()){
            // Without a created instance an all-default parameter object is returned instead of
            // null.
            return new SFBParameter();
        }
        return nativeReadSFBParameters(faceIndex);
    }
    /**
     * set sfbParameter for current preview frame.
     * @param previewFrameIndex: preview frame index.
     * @return: the process preview frame.
     */
    @Override
    public synchronized byte[] setSFBParameter(int previewFrameIndex,SFBParameter sfbParameter,
                                               byte[] yuvData, int format, int width, int height){
        if(!isMeiwoCreated()){   //can not perform setSFBParamterating if source not created.
            // The input buffer is returned unchanged when nothing was created, so callers always
            // get frame data back.
            return yuvData;
        }
        // The face argument is always 0 here.
        return  nativeSfbProcess(previewFrameIndex, sfbParameter, yuvData, format, width, height, 0);
    }

    /**
     * Image stitching beauty.
     * @param frameIndex :frame Index.
     * @param yuvData :yuv data
     * @param format :format.
     * @param width width.
     * @param height :height.
     * @param isMeiwo :whether MeiWo processing is used.
     * @param level :beauty level.
     * @return :process image.
     */
    @Override
    public synchronized byte[] processForPanorama(int frameIndex, byte[] yuvData, int format, int width, int height,
                                                  boolean isMeiwo, int level){
        if(!isMeiwoCreated()){
            return yuvData;   //if not created do not process.
        }
        // The face argument is always 0 here; isMeiwo and level are passed through unchanged.
        return  nativeSfbProcessForPanorama(frameIndex, yuvData, format, width, height, 0, isMeiwo, level);
    }

    /**
     * save SFBParameter.
     * @param index :recognized index.
     */
    @Override
    public synchronized void saveSFBParameter(int index,SFBParameter sfbParameter){
        if(!isMeiwoCreated()){ //can not write parameter out if source not created.
            return;
        }
        nativeWriteSFBParameters(index,sfbParameter);
    }

    /**
     * Reset registered face.
     * @param faceIndex index.
     */
    @Override
    public synchronized  void resetRegisteredFace(int faceIndex){
        // Only library loading is checked here, not creation, so this can run before createMeiwo
        // or after destoryMeiwO.
        if(!isBeautyMeSupported()){ //library not loaded.
            return;
        }
        nativeResetRegisteredFace(faceIndex);
    }

    /**
     * Reset face parameter.
     * @param faceIndex index.
     */
    @Override
    public synchronized void resetFaceParameter(int faceIndex){
        // Like resetRegisteredFace, this needs the library but not a created instance.
        if(!isBeautyMeSupported()){ //library not loaded.
            return;
        }
        nativeResetFaceParameter(faceIndex);
    }

    /**
     * Restores a face to its defaults: no registered face and default beauty parameters.
     * @param faceIndex index.
     */
    public synchronized void restore(int faceIndex) {
        resetRegisteredFace(faceIndex);
        resetFaceParameter(faceIndex);
    }

    private boolean isMeiwoCreated(){
        return mIsMeiWoCreated;
    }

    private native int nativeCreateMeiwo(int width, int height);

    private native int nativeDestroyMeiwo();

    private native SFBParameter nativeReadSFBParameters(int faceIndex);

    private native int nativeFrRegistration(int frameIndex, int faceIndex, byte[] yuvData, int w, int h);

    private native int nativeWriteSFBParameters(int faceIndex,SFBParameter parameters);

    private native byte[] nativeSfbProcess(int frameIndex,SFBParameter parameters ,byte[] src, int fmt, int w, int h, int face);

    private native byte[] nativeSfbProcessForPanorama(int frameIndex, byte[] src, int fmt, int w, int h, int face,
                                                      boolean isMeiwo, int level);

    private native int nativeResetRegisteredFace(int faceIndex);

    private native int nativeResetFaceParameter(int faceIndex);

}
