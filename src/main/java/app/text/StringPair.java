/*
 * Mutable pair of strings; with the no-argument constructor both fields start empty.
 */
package app.text;

public final class StringPair {
    public String first = "";
    public String second = "";

    public StringPair() {
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
