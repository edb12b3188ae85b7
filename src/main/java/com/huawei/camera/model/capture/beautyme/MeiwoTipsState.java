/*
 * Marker state that MeiwoPageFactory maps to its cached MeiwoTipsPage.
 */
package com.huawei.camera.model.capture.beautyme;

import com.huawei.camera.model.capture.CaptureMode;

public class MeiwoTipsState extends AbstractMeiwoCaptureState {

    public MeiwoTipsState(CaptureMode mode) {
        super(mode);
    }

}
