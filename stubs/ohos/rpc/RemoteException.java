/*
 * Stand-in for ohos.rpc.RemoteException of the other platform's (ohos) remote-call framework: thrown when a remote
 * call fails.
 */
package ohos.rpc;

/**
 * Thrown when a remote call fails.
 */
public class RemoteException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the reason
     */
    public RemoteException(String message) {
        super(message);
    }
}
