/*
 * Subclasses implement onChange to handle each MediaChange delivered to them.
 */
package media.listener;

import ohos.media.medialibrary.notice.MediaChange;

public abstract class MediaChangeListener {
    public abstract void onChange(MediaChange mediaChange);
}
