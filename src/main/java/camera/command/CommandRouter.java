package camera.command;

import com.huawei.camera2.ability.HwExtendCommandInterface;
import com.huawei.camera2.ability.PostCameraReflector;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.util.ObservableQueueDrain;
import io.reactivex.rxjava3.operators.SimplePlainQueue;
import io.reactivex.rxjava3.operators.SimpleQueue;

/**
 * Forwards extended camera commands to the camera ability layer.
 */
public final class CommandRouter implements HwExtendCommandInterface {
    // Attribute resource id arrays.
    public static final int[] cameraAttrs = new int[] {
            2130968639,
            2130968640,
            2130969584,
            2130969585,
            2130969586,
            2130969587,
            2130969588
    };

    public static final int[] lensAttrs = new int[] {
            2130968623,
            2130968631,
            2130969528,
            2130969582,
            2130969611,
            2130969630,
            2130969632
    };

    public static final int[] flashAttrs = new int[]{
            2130968638,
    };

    public static final int[] exposureAttrs = new int[]{
            2130969527,
            2130969609,
            2130969610
    };

    public static final int[] hdrAttrs = new int[] {
            2130969480
    };

    public static final int[] focusAttrs = new int[] {
            2130969284,
            2130969534,
            2130969535
    };

    public static final int[] zoomAttrs = new int[] {
            2130969542
    };

    public static final int[] previewAttrs = new int[] {
            2130969595,
            2130969858
    };

    public static final int[] colorAttrs = new int[] {
            2130968673,
            2130969475,
            2130969613,
            2130969615,
            2130969616,
            2130969617,
            2130969688,
            2130969779,
            2130969790,
            2130969792,
    };

    public static final int[] sceneAttrs = new int[] {
            2130969389,
            2130969390,
            2130969606,
            2130969607,
    };

    public static final int[] videoAttrs = new int[] {
            2130968674,
            2130968675,
            2130969023,
            2130969631,
            2130969633,
            2130969884,
            2130969885,
    };

    /**
     * Checks whether the drain was cancelled or has terminated, and signals the observer if so.
     *
     * @param d whether the source is done
     * @param empty whether the queue is empty
     * @param s the observer to signal
     * @param queue the queue to clear on termination
     * @param disposable the resource to dispose on termination
     * @param qd drain
     * @return true if draining should stop
     */
    public static boolean checkTerminated(boolean d, boolean empty, Observer s,
                                           SimpleQueue queue, Disposable disposable, ObservableQueueDrain qd) {
        // Cancellation takes priority: queued items are dropped and the resource disposed, and the
        // observer gets no terminal signal.
        if (qd.cancelled()) {
            queue.clear();
            disposable.dispose();
            return true;
        }
        // Once done, an error is delivered at once even if items remain queued, but completion
        // waits until the queue is empty.
        if (d) {
            Throwable err = qd.error();
            if (err != null) {
                queue.clear();
                if (disposable != null) {
                    disposable.dispose();
                }
                s.onError(err);
                return true;
            } else if (empty) {
                if (disposable != null) {
                    disposable.dispose();
                }
                s.onComplete();
                return true;
            }
        }
        // Not cancelled, and either still running or done with items left to emit.
        return false;
    }

    /**
     * Emits queued values to the observer until the queue is empty or the drain terminates.
     *
     * @param queue the queue to drain
     * @param s the observer receiving values
     * @param disposable the resource to dispose on termination
     * @param qd drain
     */
    public static void drainLoop(SimplePlainQueue queue, Observer s, Disposable disposable, ObservableQueueDrain qd) {
        // missed counts the work-in-progress entries this drain must settle, starting with the
        // caller's own entry.
        int missed = 1;
        while (true) {
            // Checked before polling so a cancel or a done-with-error ends the drain without
            // taking another item.
            if (checkTerminated(qd.done(), queue.isEmpty(), s, queue, disposable, qd)) {
                return;
            }
            while (true) {
                // done is read before polling: if it is true and the poll then returns null, no
                // more items can follow, so completing here is not premature.
                boolean d = qd.done();
                Object v = queue.poll();
                boolean empty = v == null;
                if (checkTerminated(d, empty, s, queue, disposable, qd)) {
                    return;
                }
                if (empty) {
                    // Settle the handled entries; a nonzero result means more signals arrived
                    // during the loop, so draining starts again instead of returning.
                    missed = qd.leave(-missed);
                    if (missed == 0) {
                        return;
                    }
                    break;
                } else {
                    qd.accept(s, v);
                }
            }
        }
    }

    @Override
    public void sendCommand(int id) {
        // A command without arguments is forwarded with a null argument array.
        PostCameraReflector.handleCameraCommand(id, null);
    }

    @Override
    public void sendCommandWithArgs(int id, Object[] args) {
        PostCameraReflector.handleCameraCommand(id, args);
    }
}
