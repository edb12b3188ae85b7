/*
 * Sets the build characteristics property to car, then checks that no audio input counts as
 * occupied while no recording is active. It then installs one active recording whose source is
 * voice communication and expects the input to count as occupied.
 */
package com.huawei.camera2.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

/** Whether another app holds the audio input, as a car product sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioOccupiedTest {
    @Test
    public void onACarOnlyAVoiceCallRecordingOccupiesTheAudio() {
        // The override comes before any AppUtil call in the test.
        ShadowSystemProperties.override("ro.build.characteristics", "car");
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.setContext(app);
        // No active recording configurations have been set yet at this point.
        assertFalse(AppUtil.isAudioOccupied());
        // A call app records the voice call; the capture path runs on its source.
        int voice = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        // One default-built format serves as both of the configuration's formats.
        AudioFormat format = new AudioFormat.Builder().build();
        // Installs a single configuration from another package. Voice is passed in both source
        // positions, and the two empty descriptor arrays give it no audio effects.
        shadowOf(app.getSystemService(AudioManager.class)).setActiveRecordingConfigurations(Collections.singletonList(
                new AudioRecordingConfiguration(0, 1, voice, format, format, 0, "com.example.call", 0, false, voice,
                        new AudioEffect.Descriptor[0], new AudioEffect.Descriptor[0])), false);
        assertTrue(AppUtil.isAudioOccupied());
    }
}
