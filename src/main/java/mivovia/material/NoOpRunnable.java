/*
 * A Runnable whose run method does nothing when executed.
 */
package mivovia.material;

final class NoOpRunnable implements Runnable {
    @Override
    public void run() {
    }
}
