package com.huawei.camera.ui.page.objectrecognition;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.ObjectRecognitionNotifyExitParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.page.ModePage;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.ThirdPartyResultData;

/**
 * Main class for the UI of object recognition.
 *
 */
public class ObjectRecognitionProcessPage implements Page, IORStateChanger {

    private ViewGroup mLayout;
    ModePage mPage;
    private CameraContext mCameraContext;
    private CaptureState mCaptureState;

    /**
     * Null until the first resume. The review state is cached in mReviewState, while idle and
     * loading states are built anew.
     */
    private IORUIState mCurrentState;
    private ObjectRecognitionDataManager mDataManager = new ObjectRecognitionDataManager();
    private ORReviewState mReviewState;

    /**
     * The constructor of this class.
     *
     * @param page Default Page class.
     */
    public ObjectRecognitionProcessPage(ModePage page) {
        mPage = page;
        mCameraContext = page.getUiManager().getCameraContext();
    }

    /**
     * Set the result data.
     *
     * @param resultData The result data of a captured picture.
     */
    public void setResultData(ThirdPartyResultData resultData) {
        mDataManager.setResultData(resultData);
    }

    /**
     * Default hide method in Page interface.
     */
    @Override
    public void hide() {
        if (mLayout != null) {
            mLayout.setVisibility(View.INVISIBLE);
        }
        if (mCurrentState != null) {
            mCurrentState.onHide();
        }
    }

    /**
     * Default show method in Page interface.
     */
    @Override
    public void show() {
        if (mLayout != null) {
            mLayout.setVisibility(View.VISIBLE);
        }
        if (mCurrentState != null) {
            mCurrentState.onShow();
        }
    }

    /**
     * Default resume method in Page interface.
     */
    @Override
    public void resume() {
        Log.begin("OR", "ObjectRecognitionProcessPage.resume");
        if (mLayout == null) {
            // The layout is inflated and review entered only while mLayout is null. Later resumes
            // just show the page.
            mPage.add(R.layout.layout_object_recognition_process_content, R.id.oor_layout);
            mLayout = (ViewGroup) mPage.findViewById(R.id.oor_layout);
            changeState(IORStateChanger.STATE_REVIEW);
        }
        show();
        Log.end("OR", "ObjectRecognitionProcessPage.resume");

    }

    /**
     * Default pause method in Page interface.
     */
    @Override
    public void pause() {
        Log.begin("OR", "ObjectRecognitionProcessPage.pause");
        // Teardown happens only when the last reported capture state is a preview state. Otherwise
        // the layout and current state are left as they are.
        if (!(mCaptureState instanceof PreviewState)) {
            Log.i("OR", "ObjectRecognitionProcessPage.pause not in PreviewState");
        } else {
            // Switching to idle pauses the current state first, aborting any upload, before the
            // layout is removed.
            changeState(IORStateChanger.STATE_IDLE);
            mPage.remove(R.id.oor_layout);
            notifyCaptureModeExit();
        }
        Log.end("OR", "ObjectRecognitionProcessPage.pause");

    }

    /**
     * Default onParameterChanged method in Page interface.
     * This method has nothing to do.
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean withAnimation) {
    }

    /**
     * Default onCaptureStateChanged method in Page interface.
     * This method is used in the pause method to identify current state of photo shooting.
     *
     */
    @Override
    public void onCaptureStateChanged(CaptureState state) {
        Log.i("OR", "onCaptureStateChanged : " + state);
        // Recorded only so pause can decide whether to tear down.
        mCaptureState = state;
    }

    /**
     * Default onBackPressed method in Page interface.
     * This method handles different kinds of UI states when user presses back key.
     */
    @Override
    public boolean onBackPressed() {
        Log.begin("OR", "ObjectRecognitionProcessPage.onBackPressed");
        boolean result = false;
        if (mCurrentState != null) {
            // A state returns true to consume back. Otherwise the review is cancelled on the
            // camera context.
            result = mCurrentState.onBackPressed();
        }
        if (!result) {
            mCameraContext.onReviewCanceled();
        }
        Log.end("OR", "ObjectRecognitionProcessPage.onBackPressed");
        return result;
    }

    /**
     * Change current state and execute related onPause and onResume method for two states
     *
     * @param id Target state id
     */
    @Override
    public void changeState(int id) {
        // The old state is always paused, even when the id is unknown and nothing replaces it.
        if (mCurrentState != null) {
            mCurrentState.onPause();
        }
        IORUIState state = getState(id);
        if (state == null) {
            Log.e("OR", "newState is null");
        } else {
            Log.i("OR",
                    "changeState from : " + mCurrentState
                            + " to : " + state);
            mCurrentState = state;
            mCurrentState.onResume();
        }
    }

    /**
     * Get target state
     *
     * @param id Id of the target state
     * @return The target state
     */
    private IORUIState getState(int id) {
        IORUIState state = null;
        switch (id) {
            case IORStateChanger.STATE_IDLE:
                state = new ORIdleState(this);
                break;
            case IORStateChanger.STATE_REVIEW:
                // Review is reused so its selection and hint flag survive an upload round trip.
                // Upload gets a fresh instance each time.
                if (mReviewState == null) {
                    mReviewState = new ORReviewState(this);
                }
                state = mReviewState;
                break;
            case IORStateChanger.STATE_UPLOAD:
                state = new ORLoadingState(this);
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * Interface method for getting cameraContext
     *
     * @return The cameraContext
     */
    @Override
    public CameraContext getCameraContext() {
        return mCameraContext;
    }

    /**
     * Interface method for getting layout
     *
     * @return The layout of this object
     */
    @Override
    public ViewGroup getLayout() {
        return mLayout;
    }

    /**
     * Interface method for getting mDataManager
     *
     * @return The mDataManager of this object
     */
    @Override
    public ObjectRecognitionDataManager getDataManager() {
        return mDataManager;
    }

    /**
     * Notify that the object recognition mode should exit.
     */
    private void notifyCaptureModeExit() {
        ObjectRecognitionNotifyExitParameter notifyExit = mCameraContext.getParameter(ObjectRecognitionNotifyExitParameter.class);
        // The current parameter is set back unchanged, and that set call is the exit notification.
        mCameraContext.setParameter(notifyExit);
    }
}
