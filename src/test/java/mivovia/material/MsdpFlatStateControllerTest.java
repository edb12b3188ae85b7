/*
 * Enables a feature property and creates a controller with a platform service that returns null
 * for everything. It sets serviceState to 0 and keeps the single-thread executor blocked while
 * pause and resume are called. Once the block is released and queued tasks are done, serviceState
 * must be 2.
 */
package mivovia.material;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.utils.HandlerThreadUtil;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The connection to the flat-state service across a pause and a resume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsdpFlatStateControllerTest {
    /**
     * A dynamic proxy whose handler returns null for every method. A call to a method with a
     * primitive return type would throw NullPointerException.
     */
    private static final PlatformService NO_SERVICES = (PlatformService) Proxy.newProxyInstance(
            PlatformService.class.getClassLoader(), new Class<?>[] {PlatformService.class}, (p, m, a) -> null);

    @Test
    public void aResumeRightAfterAPauseConnectsAgainOnceThePauseHasDisconnected() throws Exception {
        // Set before the controller is constructed.
        ShadowSystemProperties.override("hw_mc.hwcamera.swing_facedirection_enable", "true");
        MsdpFlatStateController controller =
                new MsdpFlatStateController(RuntimeEnvironment.getApplication(), new Bus(), NO_SERVICES);
        // The state is written directly as the starting point.
        controller.serviceState = 0;
        // The executor is still busy when the screen pauses and resumes again.
        CountDownLatch busy = new CountDownLatch(1);
        // This task waits on the latch, so whatever pause and resume queue stays behind it until
        // countDown.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        controller.pause();
        controller.resume();
        busy.countDown();
        // On one thread, an empty task submitted last finishes only after the earlier ones. get
        // throws TimeoutException if that takes over 5 seconds.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.submit(() -> { }).get(5, TimeUnit.SECONDS);
        // 2: connecting, not 1: left disconnected while resumed
        assertEquals(2, controller.serviceState);
    }
}
