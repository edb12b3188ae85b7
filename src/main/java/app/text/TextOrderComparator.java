package app.text;

import java.util.Comparator;

/**
 * Orders strings by their position in the plugin order list.
 */
public final class TextOrderComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // A string that is not in the order list gets index -1, so it sorts before every listed
        // string.
        return BuiltinPluginsLoader.pluginOrder.indexOf((String) o1) -
            BuiltinPluginsLoader.pluginOrder.indexOf((String) o2);
    }
}
