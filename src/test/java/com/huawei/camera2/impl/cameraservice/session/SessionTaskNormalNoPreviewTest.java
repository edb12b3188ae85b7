package com.huawei.camera2.impl.cameraservice.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session tasks that leave the preview out only beside an AR depth preview (the plain one and the Animoji one):
 * without one, a preview surface that arrives after the task was built becomes an output of the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTaskNormalNoPreviewTest {
    @Test
    public void aLatePreviewSurfaceWithoutADepthSurfaceBecomesAnOutput() {
        AbstractSessionTask.SessionTaskConfig config = new AbstractSessionTask.SessionTaskConfig();
        config.setSurfaces(new CopyOnWriteArrayList<SurfaceWrap>());
        for (SessionTaskNormal task : new SessionTaskNormal[] {
                new SessionTaskNormalNoPreview(config, null, null, null, "PhotoMode"),
                new SessionTaskAnimoji(config, null, null, null, "PhotoMode")}) {
            task.onPreviewSurfaceReady(new SurfaceWrap(new Surface(new SurfaceTexture(1)), "normal_preview", 1),
                    new Size(1920, 1080));

            assertEquals(1, task.outputConfigurations.size());
        }
    }
}
