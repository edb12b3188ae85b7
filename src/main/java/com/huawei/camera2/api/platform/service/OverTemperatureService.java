package com.huawei.camera2.api.platform.service;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 *  over temperature service
 */

public interface OverTemperatureService {
    /**
     * Get current temperature value.
     *
     * @return The temperature value.
     */
    int currentTemperatureValue();

    /**
     * Add filter logic for effect bar toggle click event.
     *
     * @param barId bar id.
     * @return true if the temperature is over high level.
     */
    boolean processEffectBarToggleClicked(FeatureId barId);
}
