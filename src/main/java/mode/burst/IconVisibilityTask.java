/*
 * Sets the burst icon's visibility on the UI thread: gone (8) when the lite configuration flag is
 * set and visible (0) otherwise, each time a capture process starts.
 */
package mode.burst;

import com.huawei.camera2.utils.CustomConfigurationUtil;

final class IconVisibilityTask implements Runnable {
    final BurstPhotoMode burstMode;

    IconVisibilityTask(BurstPhotoMode burstPhotoMode) {
        this.burstMode = burstPhotoMode;
    }

    @Override
    public final void run() {
        boolean isEmuiLite = CustomConfigurationUtil.isEmuiLite();
        BurstPhotoMode burstPhotoMode = this.burstMode;
        int i;
        if (isEmuiLite) {
            i = 8;
        } else {
            i = 0;
        }
        burstPhotoMode.iconView.setVisibility(i);
    }
}
