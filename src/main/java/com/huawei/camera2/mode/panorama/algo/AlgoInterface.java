/*
 * Declares everything the panorama mode exposes to the state classes and AlgoProcessor:
 * capture-state tracking, preview callbacks, still capture, the algorithm's end, save and finish
 * steps, and detection results. Through IPanoramaEventListener it also carries the panorama event
 * callbacks, such as cancel, stop and finish, that those classes call.
 */
package com.huawei.camera2.mode.panorama.algo;

import com.huawei.camera2.mode.panorama.IPanoramaEventListener;

public interface AlgoInterface extends IPanoramaEventListener {
    AlgoState getCurrentAlgoState();

    int getSaveProgress();

    void setSaveProgress(int saveProgress);

    void startPreview();

    boolean startAlgo();

    boolean allRequestHasBeenTaken();

    void clearStillImageData();

    void takePicture();

    void unRegisterPreviewCallBack();

    void registerPreviewCallback();

    void onAlgoStateChanged(AlgoState algoState);

    int detectPreview();

    void doEndAlgo();

    void algoAddStillImage(StillImageData img);

    void doSave();

    boolean onPictureHasTaken(StillImageData img);

    void save();

    void doFinishAlgo();

    void onAlgoFinished();

    void finishAlgo();

    void onDetectSuccess();

    void onDetectFailed();

    void addStillImage(StillImageData img);

    void endAlgo();

    void savePanoramaPicture();

}
