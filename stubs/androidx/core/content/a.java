/*
 * Stand-in for androidx.core.content.a, a shrunk (renamed) constants class of the AndroidX core library that the
 * app's resource helper reads and the published library doesn't hold.
 */
package androidx.core.content;

/**
 * Constants read by the app's resource helper before it loads a colour state list.
 */
public final class a {
    /**
     * The default value the resource helper reads; no flag is set.
     */
    public static final int b_3 = 0;

    private a() {
    }
}
