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

    /** The textures made into surfaces, by name. */
    private static final Map<String, java.lang.ref.WeakReference<SurfaceTexture>> TEXTURES =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The holder is made on the first getHolder and kept, so every caller gets the same surface
     * and callbacks.
     */
    private ScreenSurfaceHolder holder;

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            holder = new ScreenSurfaceHolder();
        }
        return holder;
    }

    /**
     * The cast always holds, since getHolder only ever returns a ScreenSurfaceHolder.
     */
    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return (FakeSurfaceHolder) getHolder();
    }

    /** A holder whose surface is backed by a texture, as a window's surface is backed by the compositor's buffers. */
    static class ScreenSurfaceHolder extends FakeSurfaceHolder {
        /**
         * The texture is not in single-buffer mode, so it queues frames as a window's buffer queue
         * does.
         */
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
            // put replaces any earlier size, so the latest fixed size wins. A later create then
            // keeps it, through putIfAbsent.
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
            // putIfAbsent keeps a fixed size set before creation rather than the view's size.
            SIZES.putIfAbsent(surface, new int[] {width, height});
            // The callbacks are copied first, so a callback may add or remove callbacks without a
            // ConcurrentModificationException.
            for (Callback callback : getCallbacks().toArray(new Callback[0])) {
                callback.surfaceCreated(this);
            }
            // surfaceChanged comes after every surfaceCreated, the platform's order.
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
            // Only surfaces with a recorded size report the compositor's format; any other surface
            // reports 0.
            return SIZES.containsKey(surface) ? 0x22 : 0;
        }

        @Implementation
        protected static int nativeDetectSurfaceDimens(Surface surface, int[] dimens) {
            // An unrecorded surface reads as 0x0. A new default array per call keeps callers from
            // sharing one. dimens needs at least two slots, or arraycopy throws.
            int[] size = SIZES.getOrDefault(surface, new int[2]);
            System.arraycopy(size, 0, dimens, 0, 2);
            return 0;
        }
    }

    /** A screen surface is valid once the compositor gave it buffers; any other surface as the platform has it. */
    @Implements(Surface.class)
    public static class ShadowScreenSurface extends org.robolectric.shadows.ShadowNativeSurface {
        @org.robolectric.annotation.RealObject
        private Surface surface;

        @Implementation
        protected boolean isValid() {
            // A surface counts as valid if it has a recorded size or a live texture. Otherwise the
            // platform's own check decides.
            return SIZES.containsKey(surface) || texture(surface) != null
                    || org.robolectric.util.reflector.Reflector.reflector(Valid.class, surface).isValid();
        }

        /** The texture that a surface made from one hands its frames to, as the platform's buffer queue joins them. */
        @Implementation
        protected static long nativeCreateFromSurfaceTexture(SurfaceTexture texture) {
            // The key is texture.toString(), and texture() looks it up by the surface's mName. The
            // two must match for the lookup to find it.
            TEXTURES.put(texture.toString(), new java.lang.ref.WeakReference<>(texture));
            return org.robolectric.shadows.ShadowNativeSurface.nativeCreateFromSurfaceTexture(texture);
        }

        /**
         * The texture a surface was made from, or null.
         *
         * @param surface a surface
         * @return its texture (the surface bears the texture's name)
         */
        static SurfaceTexture texture(Surface surface) {
            String name = org.robolectric.util.ReflectionHelpers.getField(surface, "mName");
            // A surface with no name, or whose texture has been collected, gives null.
            java.lang.ref.WeakReference<SurfaceTexture> texture = name == null ? null : TEXTURES.get(name);
            return texture == null ? null : texture.get();
        }

        @org.robolectric.util.reflector.ForType(Surface.class)
        interface Valid {
            @org.robolectric.util.reflector.Direct
            boolean isValid();
        }
    }

    /**
     * The compositor's copy of a screen surface: while the camera's preview runs before a picture, that picture, at
     * the copy's size (ShadowCaptureSession.scene), else no data; any other surface's, Robolectric's copy.
     */
    @Implements(android.view.PixelCopy.class)
    public static class ShadowScreenCopy extends org.robolectric.shadows.ShadowPixelCopy {
        @Implementation
        protected static void request(Surface source, android.graphics.Rect area, android.graphics.Bitmap dest,
                android.view.PixelCopy.OnPixelCopyFinishedListener listener, android.os.Handler handler) {
            java.awt.image.BufferedImage scene = ShadowCaptureSession.scene;
            // A surface that is not a screen surface gets Robolectric's copy.
            if (!SIZES.containsKey(source)) {
                org.robolectric.shadows.ShadowPixelCopy.request(source, area, dest, listener, handler);
                return;
            } else if (scene == null || ShadowCaptureSession.repeatingRequest() == null) {
                // With no picture or no running preview, NO_DATA is posted and dest is left as it
                // was.
                handler.post(() -> listener.onPixelCopyFinished(android.view.PixelCopy.ERROR_SOURCE_NO_DATA));
                return;
            }
            int width = dest.getWidth();
            int height = dest.getHeight();
            java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(width, height,
                    java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D screen = frame.createGraphics();
            // The picture is turned when its orientation differs from dest's. For example, a
            // 1080x1920 dest with a 4000x3000 scene: rotate by 90°, shift by -1080, then draw at
            // 1920x1080 to fill the upright frame.
            if (width < height != scene.getWidth() < scene.getHeight()) {
                // the sensor's landscape frames, turned upright as the screen shows them
                screen.rotate(Math.PI / 2);
                screen.translate(0, -width);
                screen.drawImage(scene, 0, 0, height, width, null);
            } else {
                screen.drawImage(scene, 0, 0, width, height, null);
            }
            // getRGB with scansize width gives rows in the layout that setPixels reads with stride
            // width.
            dest.setPixels(frame.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
            // The result goes through handler, so the listener runs on its thread; handler must
            // not be null.
            handler.post(() -> listener.onPixelCopyFinished(android.view.PixelCopy.SUCCESS));
        }
    }
}
