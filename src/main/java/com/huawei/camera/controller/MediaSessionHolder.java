/*
 * Owns at most one MediaSession for an activity. init creates it only when none exists, release
 * frees it and clears the field so that init can create a new one, and setActive only logs when no
 * session exists.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.media.session.MediaSession;

import com.huawei.camera2.utils.Log;

/**
 * a class to process media session
 */
public final class MediaSessionHolder {
    private MediaSession mediaSession = null;
    public final void init(Activity activity, MediaSession.Callback callback) {
        // Repeated calls and a null activity leave the current session unchanged.
        if (this.mediaSession == null && activity != null) {
            Log.debug("q", "init");
            this.mediaSession = new MediaSession(activity, "q");
            this.mediaSession.setCallback(callback);
            mediaSession.setFlags(1);
        }
    }

    public final void release() {
        if (mediaSession != null) {
            Log.debug("q", "release");
            mediaSession.release();
            this.mediaSession = null;
            return;
        }
        Log.debug("q", "release is ignored, mSession = null.");
    }


    public final void setActive(boolean enabled) {
        MediaSession session = this.mediaSession;
        if (session != null) {
            Log.debug("q", "setActive " + enabled);
            session.setActive(enabled);
            return;
        }
        Log.debug("q", "setActive " + enabled + " is ignored, mSession = null.");
    }
}
