/*
 * Stand-in for com.huawei.light.LightPlayer, the phone platform's player of light effects (light waves played on the
 * phone's programmable lights).
 */
package com.huawei.light;

import android.content.Context;
import android.hardware.lights.Light;
import android.hardware.lights.LightsManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Plays a light wave on the phone's lights. The lights are those of the platform's LightsManager; a phone without
 * any has no player (no lights). The wave file is read but its effect format is the vendor's, so playing only logs.
 */
public class LightPlayer {
    private static final String TAG = "LightPlayer";

    private final Context context;

    private byte[] wave;

    private LightAttributes attributes;

    /**
     * Creates the player.
     *
     * @param context the context
     */
    public LightPlayer(Context context) {
        this.context = context;
    }

    /**
     * Returns the phone's lights.
     *
     * @return the lights, or null when the phone has none
     */
    public List<Light> getAllLights() {
        LightsManager manager = context.getSystemService(LightsManager.class);
        if (manager == null) {
            return null;
        }
        List<Light> lights = manager.getLights();
        return lights == null || lights.isEmpty() ? null : lights;
    }

    /**
     * Reads the light wave to play.
     *
     * @param lightAttributes how the wave is used
     * @param stream the wave file
     * @return true when the wave was read
     * @throws IOException when the file cannot be read
     */
    public boolean setLightWave(LightAttributes lightAttributes, InputStream stream) throws IOException {
        if (stream == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        wave = out.toByteArray();
        attributes = lightAttributes;
        return wave.length > 0;
    }

    /**
     * Plays the wave that was read.
     *
     * @throws IOException never on this platform (the vendor's effect format cannot be played)
     */
    public void play() throws IOException {
        if (wave == null) {
            return;
        }
        Log.i(TAG, "light wave of " + wave.length + " bytes, usage " + (attributes == null ? 0 : attributes.usage)
                + ": vendor effects cannot be played on this platform");
    }

    /**
     * How a light wave is used (notification, camera…).
     */
    public static class LightAttributes {
        private int usage;

        /**
         * Sets the usage.
         *
         * @param usage the usage
         */
        public void setUsage(int usage) {
            this.usage = usage;
        }
    }
}
