package com.huawei.camera.model.capture.panorama.algo;

import android.hardware.Camera;

import com.huawei.camera.model.capture.panorama.PanoramaEventListener;

/**
 * 
 * Describer the interface of Panorama algorithm, it include capture action and
 * callback from algorithm library.
 */
public interface AlgoInterface extends PanoramaEventListener {

    /**
     * Called when the stitch process have prepared for the extending panorama image.
     */
    abstract void onAlgoFinished();

    /**
     * Called when state changed of camera algorithm.
     * 
     * @param state
     *            - the state of camera algorithm
     */
    abstract void onAlgoStateChanged(AlgoState state);

    /**
     * detect if the image can be stitched.
     */
    abstract int detectPreview();

    /**
     * called when detect preview success.
     */
    abstract void onDetectSuccess();

    /**
     * called when detect preview failed.
     */
    abstract void onDetectFailed();

    /**
     * start algorithm prepare for capturing
     */
    abstract boolean startAlgo();

    /**
     * when captured a image, inform the algorithm to receive the captured image
     * for stitching.
     */
    abstract boolean onPictureTaken(StillImageData imageData);

    /**
     * take a picture, update the corresponding command.
     * 
     * @param pictureCallback
     *            - part of command.
     */
    abstract void takePicture(Camera.PictureCallback pictureCallback, boolean startPreview);

    /**
     * start preview.
     */
    abstract void startPreview();

    /**
     * after algorithm finished, terminated algorithm.
     */
    abstract void finishAlgo();

    /**
     * when a form already been acquired, terminated algorithm.
     */
    abstract void endAlgo();

    /**
     * start saving the algorithm output.
     */
    abstract void save();

    /**
     * hand a captured still image to the algorithm.
     */
    abstract void algoAddStillImage(StillImageData imageData);

    /**
     * save the algorithm output picture.
     */
    abstract void doSave();

    /**
     * after finished all function, clear some command.
     */
    abstract void doFinishAlgo();

    /**
     * the capturing, detecting conditions already confirmed, terminated the
     * algorithm.
     */
    abstract void doEndAlgo();

    /***
     * Whether all still image requests have been taken.
     */

    abstract boolean allRequestHasBeenTaken();

    /***
     * add the composite form.
     * 
     * @param imageData
     *            - the composite form.
     */

    abstract void addStillImage(StillImageData imageData);

    /**
     * register preview callback for data provide.
     */
    abstract void registerPreviewCallback();

    /**
     * unRegister preview callback for data provide.
     */
    abstract void unRegisterPreviewCallBack();

    /**
     * Drops the pending still-image count so that waiting code stops blocking.
     */
    abstract void clearStillImageData();
}
