/*
 * The constructor registers on the bus and seeds the shared sticker value, after which the inner
 * DeviceOrientationListener drives everything by calling onOrientationChanged. That method snaps
 * the UI degree to a multiple of 90 with hysteresis, updates the display value, posts an
 * OrientationChanged event when anything differs, and always feeds the angle callback and
 * lastPcAngle. resume enables the listener, and pause calls scheduleSensorUpdate on it. destroy
 * makes the same call, then unregisters from the bus and unbinds OrientationAngleService. Because
 * the orientation fields are static, a second instance reads and overwrites the same values as the
 * first.
 */
package mivovia.material;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.OrientationAngleService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.RotationUtil;

/**
 * Turns raw sensor angles into 90-degree sticker orientations and posts them on the bus;
 * orientation state is static, shared by all instances.
 */
public final class StickerOrientationController
{
    /**
     * Holds (display rotation + sticker orientation) % 360 and is written only by
     * updateDisplayOrientation; no getter in this class returns it.
     */
    private static int displayOrientation;
    /**
     * Holds a multiple of 90 once snapped, and -1 is treated as unknown by both readers below; it
     * is the reference the next angle is measured against for hysteresis.
     */
    private static int stickerOrientation;
    /**
     * Holds the last angle given to the angle callback path: the raw angle in PC desk mode,
     * otherwise the converted UI degree.
     */
    private static int lastPcAngle;
    private Bus bus;
    private Context context;
    private DeviceOrientationListener orientationListener;
    private PlatformService platform;
    /**
     * Stays null unless the platform's OrientationAngleService also implements the callback
     * interface; every use checks for null first.
     */
    OrientationAngleService.OrientationAngleCallback angleCallback;
    
    public StickerOrientationController(@NonNull final Context context, @NonNull final Bus bus, @NonNull final PlatformService platform) {
        this.context = context;
        this.bus = bus;
        // The listener is built before the null check below, so it receives the platform argument
        // as given.
        this.orientationListener = new DeviceOrientationListener(context, platform);
        // With a null platform, both platform and angleCallback stay null, and destroy then skips
        // the unbind.
        if (platform != null) {
            this.platform = platform;
            final OrientationAngleService orientationAngleService = platform.getService(OrientationAngleService.class);
            if (orientationAngleService instanceof OrientationAngleService.OrientationAngleCallback) {
                this.angleCallback = (OrientationAngleService.OrientationAngleCallback)orientationAngleService;
            }
        }
        bus.register(this);
        // Seeds the static value from the sticky bus event so a new instance continues from the
        // last known orientation.
        StickerOrientationController.stickerOrientation = RotationUtil.getStickerOrientationEvent(bus).getOrientationChanged();
    }
    
    public static int getPcOrientation() {
        return StickerOrientationController.lastPcAngle;
    }

    public static int getStickerOrientation() {
        return StickerOrientationController.stickerOrientation;
    }

    /**
     * Resets to 0 rather than -1, so the next angle is compared with 0 and snaps only if it is 75
     * or more degrees away.
     */
    public static void resetStickerOrientation() {
        StickerOrientationController.stickerOrientation = 0;
    }

    
    /**
     * Uses the same scheduleSensorUpdate call as pause, then detaches from the bus and releases
     * the service fetched in the constructor.
     */
    public final void destroy() {
        this.orientationListener.scheduleSensorUpdate();
        this.bus.unregister(this);
        if (this.platform != null) {
            this.platform.unbindService(OrientationAngleService.class);
        }
    }
    
    public final void pause() {
        Log.info("OrientationController", "pause");
        this.orientationListener.scheduleSensorUpdate();
    }
    
    public final void setOrientationSensorRate(final int rate) {
        androidx.activity.result.MessageLog.debugInt("resetOrientationSensorRate:", rate, "OrientationController");
        // The rate is passed through unchanged; the listener decides how it is applied.
        this.orientationListener.setSensorRate(rate);
    }
    
    public final void resume() {
        Log.info("OrientationController", "resume");
        this.orientationListener.scheduleEnable();
    }
    
    /**
     * This method is static but takes the instance because the display rotation needs its context;
     * it runs after each change of stickerOrientation.
     */
    static void updateDisplayOrientation(final StickerOrientationController orientationController) {
        final int stickerOrientation = StickerOrientationController.stickerOrientation;
        // -1 means unknown; the display value is then kept.
        if (stickerOrientation == -1) {
            return;
        }
        // For example, rotation 90 with sticker 270 gives 0.
        final int n = (ActivityUtil.getDisplayRotation(orientationController.context) + stickerOrientation) % 360;
        if (StickerOrientationController.displayOrientation != n) {
            StickerOrientationController.displayOrientation = n;
        }
    }
    
    final class DeviceOrientationListener extends OrientationListener
    {
        final StickerOrientationController controller = StickerOrientationController.this;
        private boolean mainViewRotated;
        
        DeviceOrientationListener(final Context context, @NonNull final PlatformService platformService) {
            super(context, platformService);
            // Caches the main-view rotation flag at construction, so the first angle causes a post
            // for a flip only if the flag has changed since then.
            this.mainViewRotated = LandscapeUtil.isMainViewRotate90Acw();
        }
        
        @Override
        protected final int getCachedOrientation() {
            final StickerOrientationController controller = StickerOrientationController.this;
            if (controller.bus == null) {
                return 0;
            }
            final GlobalChangeEvent.OrientationChanged stickyEvent = controller.bus.getStickyEvent(GlobalChangeEvent.OrientationChanged.class);
            if (stickyEvent == null) {
                return 0;
            }
            return stickyEvent.getOrientationChanged();
        }
        
        @Override
        public final void onOrientationChanged(final int orientation, final boolean forceUpdate) {
            // In PC desk mode the raw angle goes to the callback unrounded and no orientation
            // event is posted.
            if (HwPcModeUtil.isInPcDeskCurrent()) {
                if (StickerOrientationController.this.angleCallback != null) {
                    StickerOrientationController.this.angleCallback.onOrientationAngleChanged(orientation);
                }
                StickerOrientationController.lastPcAngle = orientation;
                return;
            }
            // An unknown angle leaves all state unchanged and feeds no callback.
            if (orientation == -1) {
                return;
            }
            // The UI degree, not the raw angle, is what is snapped and compared.
            final int uiRotateDegreeToPost = LandscapeUtil.getUiRotateDegreeToPost(orientation);
            int newOrientation = StickerOrientationController.stickerOrientation;
            int needsSnap;
            // The gap is measured around the circle, so 350 against 10 is 20; the snap happens
            // only at 75 or more, giving hysteresis near the 45-degree boundaries.
            if (newOrientation == -1 || MathUtil.min(Math.abs(uiRotateDegreeToPost - newOrientation), 360 - Math.abs(uiRotateDegreeToPost - newOrientation)) >= 75) {
                needsSnap = 1;
            }
            else {
                needsSnap = 0;
            }
            if (needsSnap != 0) {
                // round to the nearest multiple of 90 degrees
                newOrientation = (uiRotateDegreeToPost + 45) / 90 * 90 % 360;
            }
            final boolean mainViewRotate90Acw = LandscapeUtil.isMainViewRotate90Acw();
            // Also posts when the bus sticky value differs or the main view rotation flag flipped,
            // even if the angle is unchanged.
            if (StickerOrientationController.stickerOrientation != newOrientation || this.getCachedOrientation() != newOrientation || mainViewRotate90Acw != this.mainViewRotated) {
                Log.debug("OrientationController", "onOrientationChanged " + StickerOrientationController.stickerOrientation + " => " + newOrientation);
                // The value is written before the post, so getStickerOrientation returns the new
                // value once the event is out.
                StickerOrientationController.stickerOrientation = newOrientation;
                updateDisplayOrientation(StickerOrientationController.this);
                // A rotation flip forces listeners to update.
                StickerOrientationController.this.bus.post(new GlobalChangeEvent.OrientationChanged(StickerOrientationController.stickerOrientation, forceUpdate || mainViewRotate90Acw != this.mainViewRotated));
            }
            // The flag is stored after the post, so each flip is compared against the previous
            // call only.
            this.mainViewRotated = mainViewRotate90Acw;
            final int uiDegree = LandscapeUtil.getUiRotateDegreeToPost(orientation);
            // The callback is fed on every known angle, whether or not an event was posted.
            if (StickerOrientationController.this.angleCallback != null) {
                StickerOrientationController.this.angleCallback.onOrientationAngleChanged(uiDegree);
            }
            // Unlike the PC branch, this stores the converted UI degree, not the raw angle.
            StickerOrientationController.lastPcAngle = LandscapeUtil.getUiRotateDegreeToPost(orientation);
        }
    }
}
