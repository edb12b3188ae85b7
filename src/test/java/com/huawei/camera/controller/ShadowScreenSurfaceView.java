package com.huawei.camera.controller;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The screen's side of a SurfaceView: Robolectric's view, whose holder hands out a real surface (as the window
 * compositor gives one), so that the app can make it a camera output once the launcher reports it created.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
    /** The buffer size of each screen surface, as the compositor gave it. */
    private static final Map<Surface, int[]> SIZES = Collections.synchronizedMap(new WeakHashMap<>());

    private ScreenSurfaceHolder holder;

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            holder = new ScreenSurfaceHolder();
        }
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return (FakeSurfaceHolder) getHolder();
    }

    /** A holder whose surface is backed by a texture, as a window's surface is backed by the compositor's buffers. */
    static class ScreenSurfaceHolder extends FakeSurfaceHolder {
        private final SurfaceTexture texture = new SurfaceTexture(false);
        private final Surface surface = new Surface(texture);

        @Override
        public Surface getSurface() {
            return surface;
        }

        /** Gives the surface buffers of the fixed size and tells the callbacks, as the window does. */
        @Override
        public void setFixedSize(int width, int height) {
            texture.setDefaultBufferSize(width, height);
            SIZES.put(surface, new int[] {width, height});
            emitSurfaceChanged(android.graphics.PixelFormat.OPAQUE, width, height);
        }

        /**
         * Tells the holder's callbacks that the surface exists and has the given size, as the window does once the
         * view is laid out.
         *
         * @param width the surface's width
         * @param height the surface's height
         */
        void create(int width, int height) {
            SIZES.putIfAbsent(surface, new int[] {width, height});
            for (Callback callback : getCallbacks().toArray(new Callback[0])) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(android.graphics.PixelFormat.OPAQUE, width, height);
        }
    }

    /**
     * The platform's native reading of a surface, which Robolectric leaves at 0: a screen surface's buffer size, and
     * its format, the compositor's own (HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED).
     */
    @Implements(className = "android.hardware.camera2.utils.SurfaceUtils", isInAndroidSdk = false)
    public static class ShadowSurfaceUtils {
        @Implementation
        protected static int nativeDetectSurfaceType(Surface surface) {
            return SIZES.containsKey(surface) ? 0x22 : 0;
        }

        @Implementation
        protected static int nativeDetectSurfaceDimens(Surface surface, int[] dimens) {
            int[] size = SIZES.getOrDefault(surface, new int[2]);
            System.arraycopy(size, 0, dimens, 0, 2);
            return 0;
        }
    }
}
