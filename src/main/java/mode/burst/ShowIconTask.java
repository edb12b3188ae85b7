/*
 * Puts the icon ring drawable into the burst icon view, so the ring's rotation shows there.
 */
package mode.burst;

final class ShowIconTask implements Runnable {
    final BurstPhotoMode burstMode;

    ShowIconTask(BurstPhotoMode bp) {
        this.burstMode = bp;
    }

    @Override
    public final void run() {
        this.burstMode.iconView.setImageDrawable(this.burstMode.iconRing);
    }
}
