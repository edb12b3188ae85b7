/*
 * Groups two design-assistant components, a new ComposeAssistantView and the MelbeLorView found in
 * the activity, and forwards page events to them through DesignAssistantInterface. resume calls
 * init on each, pause calls release on each, and parameter changes go to each in list order.
 * Visibility, capture-state and back events are ignored.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.DesignAssistantInterface;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.element.ComposeAssistantView;
import com.huawei.camera.ui.element.MelbeLorView;
import com.huawei.camera.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The design assistant page.
 */
public class DesignAssistantPage implements Page {

    private List<DesignAssistantInterface> mDesignAssistantGroup;

    public DesignAssistantPage(CameraContext cameraContext) {
        ComposeAssistantView composeAssistantView = new ComposeAssistantView(cameraContext);
        // Taken from the activity's existing view hierarchy rather than built here.
        MelbeLorView melbeLorView = (MelbeLorView) cameraContext.getActivity()
                .findViewById(R.id.horizon_level);

        mDesignAssistantGroup = new ArrayList<DesignAssistantInterface>();
        mDesignAssistantGroup.add(composeAssistantView);
        mDesignAssistantGroup.add(melbeLorView);
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    @Override
    public void resume() {
        if (CollectionUtil.isEmptyCollection(mDesignAssistantGroup)) {
            return;
        }
        // init runs in insertion order, compose assistant first and then the level view.
        for (int i = 0; i < mDesignAssistantGroup.size(); i++) {
            mDesignAssistantGroup.get(i).init();
        }
    }

    @Override
    public void pause() {
        if (CollectionUtil.isEmptyCollection(mDesignAssistantGroup)) {
            return;
        }
        // Release happens in the same order as init, not reversed.
        for (int i = 0; i < mDesignAssistantGroup.size(); i++) {
            mDesignAssistantGroup.get(i).release();
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean isNeedSet) {
        if (CollectionUtil.isEmptyCollection(mDesignAssistantGroup)) {
            return;
        }
        for (int i = 0; i < mDesignAssistantGroup.size(); i++) {
            // The parameter and the isNeedSet flag are passed to each component unchanged.
            mDesignAssistantGroup.get(i).onParameterChanged(parameter, isNeedSet);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {

    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

}
