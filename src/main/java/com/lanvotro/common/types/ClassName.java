package com.lanvotro.common.types;

/**
 * The name of a class and what its binary name tells: whether it is nested and whether it is
 * anonymous.
 */
public final class ClassName {
    private final String name;

    private ClassName(String name) {
        this.name = name;
    }

    /**
     * Returns the name of a class.
     *
     * @param cls the class
     * @return its name
     */
    public static ClassName get(Class cls) {
        return new ClassName(cls.getName());
    }

    /**
     * Returns the binary name, for example "java.util.Map$Entry".
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    private String getSimpleBinaryName() {
        // With no package, lastIndexOf gives -1 and the whole name is kept.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Whether the class is declared inside another class (its binary name holds a '$').
     *
     * @return true for a nested, local or anonymous class
     */
    public boolean isInnerClass() {
        // The test is > 0, not >= 0, so a simple name that starts with '$' does not count as
        // nested.
        return getSimpleBinaryName().indexOf('$') > 0;
    }

    /**
     * Whether the class is anonymous: the part after its last '$' is a number.
     *
     * @return true for an anonymous class
     */
    public boolean isAnonymous() {
        String simple = getSimpleBinaryName();
        int dollar = simple.lastIndexOf('$');
        // Examples: "Outer$1" is anonymous. "Outer$Inner" and the local class "Outer$1Local" are
        // not. A '$' in first or last place never counts.
        if (dollar <= 0 || dollar == simple.length() - 1) {
            return false;
        }
        for (int i = dollar + 1; i < simple.length(); i++) {
            if (!Character.isDigit(simple.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
