package items;

/**
 * An item that carries a type code, so that lists of items can be filtered by type
 * (see ExceptionFormatter.filterByType).
 */
public interface TypedItem {
    /**
     * Gives the type code of the item.
     *
     * @return the type code
     */
    int getType();
}
