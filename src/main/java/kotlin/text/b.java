package kotlin.text;

/**
 * Base of the text helpers' facade parts: {@link a} (radix checks) extends it. It holds no state;
 * the helpers are static.
 */
public class b {
    /**
     * Creates the base; only the facade parts extend it.
     */
    protected b() {
    }
}
