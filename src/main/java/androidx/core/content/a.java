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
