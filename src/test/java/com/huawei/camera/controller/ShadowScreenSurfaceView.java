package com.huawei.camera.controller;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The screen's side of a SurfaceView: Robolectric's view, whose holder hands out a real surface (as the window
 * compositor gives one), so that the app can make it a camera output once the launcher reports it created.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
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
        private final Surface surface = new Surface(new SurfaceTexture(false));

        @Override
        public Surface getSurface() {
            return surface;
        }

        /**
         * Tells the holder's callbacks that the surface exists and has the given size, as the window does once the
         * view is laid out.
         *
         * @param width the surface's width
         * @param height the surface's height
         */
        void create(int width, int height) {
            for (Callback callback : getCallbacks().toArray(new Callback[0])) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(android.graphics.PixelFormat.OPAQUE, width, height);
        }
    }
}
