/*
 * Stand-in for kotlin.text.b, a shrunk (renamed) base class of the Kotlin standard library's text helpers that the
 * app's code extends and the published library doesn't hold.
 */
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
