package unnamed;

import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;

/**
 * Helper that functions use to build their fixed UI elements.
 */
public final class UiElementsHelper {
    private UiElementsHelper() {
    }

    /**
     * Adds an element of the given value to the fixed elements.
     *
     * @param value the value of the new element
     * @param elements the fixed elements
     * @return the same fixed elements, for chaining
     */
    public static FixedUiElements addValue(String value, FixedUiElements elements) {
        // Only the value is set on the new element, with no icon or description; a null elements
        // throws NullPointerException.
        return elements.add(new UiElement().setValue(value));
    }
}
