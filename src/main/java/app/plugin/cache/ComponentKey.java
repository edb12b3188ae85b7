package app.plugin.cache;

import java.util.Objects;

/**
 * Unique identifier of each component in plugin.
 *
 */
public final class ComponentKey {
    /**
     * Package name
     */
    private final String packageName;

    /**
     * ClassName name
     */
    private final String className;

    /**
     * flag
     */
    private final boolean flagged;

    /**
     * Constructor
     *
     * @param packageName Specify the package name
     * @param className Specify the class name corresponding to the component
     */
    public ComponentKey(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
        this.flagged = false;
    }

    /**
     * Obtain the class name of the corresponding component.
     *
     * @return Return the class name of the corresponding component
     */
    public String getClassName() {
        return this.className;
    }

    /**
     * Obtain the package name of the component.
     *
     * @return Return the package name of this component
     */
    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Obtain the flag of this component.
     *
     * @return the flag, always false for keys created by the constructor
     */
    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * compare if two objects are equal
     *
     * @param object a reference
     * @return true if both keys have the same package name and class name, otherwise false
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The exact class is compared instead of using instanceof, so a subclass instance never
        // equals a ComponentKey.
        if (object == null || (ComponentKey.class != object.getClass())) {
            return false;
        }
        ComponentKey that = (ComponentKey) object;
        // flagged is not part of equality, so two keys that differ only in that flag count as
        // equal.
        return (Objects.equals(this.packageName, that.packageName)
                && Objects.equals(this.className, that.className));
    }

    /**
     * Calculate the hash value of the current object
     *
     * @return return hash value
     */
    @Override
    public int hashCode() {
        // The hash uses only the package name. That stays consistent with equals, because equal
        // keys share a package name, but all classes in one package collide in hashed collections.
        return Objects.hash(this.packageName);
    }
}
