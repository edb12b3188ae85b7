package com.huawei.camera2.api.uicontroller;

/**
 * <b>Description:</b><br/>
 *     TouchEvent ranks of UI elements
 */

public enum TouchEventRank {

    /**
     * Order gives each entry's ordinal, so moving a constant changes the ranks built from it.
     */
    ExposureBall,

    MotionCheckIndicator,

    AR_EXIT_EDIT_MODE,

    TimeLapseToggleGroup,

    Default,

    ExposureIndicator,

    SwipeOnPreview

}
