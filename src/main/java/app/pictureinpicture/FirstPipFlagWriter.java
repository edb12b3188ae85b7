/*
 * Runnable that writes the string "false" under is-first-pip in persist_never_restore preferences.
 */
package app.pictureinpicture;

import com.huawei.camera2.utils.PreferencesUtil;

public final class FirstPipFlagWriter implements Runnable {
    public final void run() {
        PreferencesUtil.writeString("persist_never_restore", "is-first-pip", "false");
    }
}
