/*
 * Contract for moving the camera picture per template Segment: initialised with a mode and camera
 * characteristics, told the orientation and resolution, then starting or resetting a segment's
 * movement.
 */
package com.huawei.camera2.shared.story.executor;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.shared.story.template.Segment;

public interface MovementExecutor {
    void init(Mode mode, SilentCameraCharacteristics silentCameraCharacteristics);

    void resetMovement(Segment segment);

    void setOrientation(int orientation);

    void setResolution(String resolution);

    void startMovement(Segment segment);
}
