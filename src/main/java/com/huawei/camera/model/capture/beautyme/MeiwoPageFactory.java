/*
 * Maps BeautyMe capture states to their pages and page animations. Pages for the register-face,
 * parameter-setting and tips states are created on first request and cached in fields; any other
 * state gets a new EmptyPage on every call. Animations show or hide the view of an
 * AbstractMeiwoPage, and null is returned when no such page applies.
 */
package com.huawei.camera.model.capture.beautyme;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.page.AbstractPageFactory;
import com.huawei.camera.ui.page.EmptyPage;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.ui.pageAnimation.CommonHidePageAnimation;
import com.huawei.camera.ui.pageAnimation.CommonShowPageAnimation;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;

public class MeiwoPageFactory extends AbstractPageFactory {

    private static final String TAG = "CAMERA3_" + MeiwoPageFactory.class.getSimpleName();

    private ViewInflater mViewInflater;

    private RegisterFacePage mRegisterFacePage;
    private SetMeiwoParameterPage mSetMeiwoParameterPage;
    private MeiwoTipsPage mBeautyMeTipsPage;
    private CameraContext mCameraContext;

    public MeiwoPageFactory(UiManager uiManager, ViewInflater viewInflater) {
        super(uiManager, viewInflater);
        mViewInflater = viewInflater;
        mCameraContext = uiManager.getCameraContext();
    }

    @Override
    public void release() {

    }

    @Override
    public Page getEmptyPage() {
        // A new EmptyPage is made with a null argument on every call, so unmatched states never
        // share a page instance.
        return new EmptyPage(null);
    }

    /**
     * Each page is built once, with the shared inflater and camera context, and the same instance
     * is returned on later calls for that state type.
     */
    @Override
    public Page get(CaptureState state) {
        Page page = null;
        if (state instanceof RegisterFaceState) {
            if (mRegisterFacePage == null) {
                mRegisterFacePage = new RegisterFacePage(mViewInflater, mCameraContext);
            }
            page = mRegisterFacePage;
        } else if (state instanceof SetMeiwoParameterState) {
            if (mSetMeiwoParameterPage == null) {
                mSetMeiwoParameterPage = new SetMeiwoParameterPage(mViewInflater, mCameraContext);
            }
            page = mSetMeiwoParameterPage;
        } else if (state instanceof MeiwoTipsState) {
            if (mBeautyMeTipsPage == null) {
                mBeautyMeTipsPage = new MeiwoTipsPage(mViewInflater, mCameraContext);
            }
            page = mBeautyMeTipsPage;
        } else {
            page = getEmptyPage();
        }
        return page;
    }

    @Override
    public PageAnimationAction getPageChangedAnimation(CaptureState previousState, CaptureState currentState) {
        // This needs get to have been called for currentState first, because the cached page field
        // read here stays null until get creates it. Unmatched states yield null, and
        // previousState is not consulted.
        PageAnimationAction action = null;
        if (currentState instanceof RegisterFaceState) {
            action = new CommonShowPageAnimation(mRegisterFacePage.getView());
        } else if (currentState instanceof SetMeiwoParameterState) {
            action = new CommonShowPageAnimation(mSetMeiwoParameterPage.getView());
        } else if (currentState instanceof MeiwoTipsState) {
            action = new CommonShowPageAnimation(mBeautyMeTipsPage.getView());
        }

        return action;
    }

    @Override
    public PageAnimationAction getHideAnimation(CaptureState fromState, Page fromPage) {
        PageAnimationAction action = null;
        // Only pages of this family expose getView for animation. For any other page, including
        // EmptyPage, null is returned.
        if (fromPage != null && fromPage instanceof AbstractMeiwoPage) {
            action = new CommonHidePageAnimation(((AbstractMeiwoPage) fromPage).getView());
        }
        return action;
    }

    @Override
    public PageAnimationAction getShowAnimation(Page toPage) {
        // Same rule as getHideAnimation, applied to the incoming page.
        PageAnimationAction action = null;
        if(toPage != null && toPage instanceof AbstractMeiwoPage){
            action = new CommonShowPageAnimation(((AbstractMeiwoPage) toPage).getView());
        }
        return action;
    }

}
