package unnamed;

/**
 * Something that shows a float value: the value is set, then render() draws it.
 */
public interface ValueRenderer {
    /**
     * The value that is shown.
     *
     * @return the value
     */
    float getValue();

    /**
     * Sets the value to show.
     *
     * @param value the value
     */
    void setValue(float value);

    /** Draws the current value. */
    void render();
}
