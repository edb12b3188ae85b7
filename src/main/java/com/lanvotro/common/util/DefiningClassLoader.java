package com.lanvotro.common.util;

/**
 * A class loader that defines classes from bytes that the instrumenter generated, and that can
 * hand back a class it defined before.
 */
public class DefiningClassLoader extends ClassLoader {
    /**
     * Creates a loader that delegates to the given parent.
     *
     * @param parent the parent loader
     */
    public DefiningClassLoader(ClassLoader parent) {
        // Follows the usual delegation: the parent is asked before this loader's own classes.
        super(parent);
    }

    /**
     * Returns a class of that name that this loader already loaded or defined.
     *
     * @param name the binary class name
     * @return the class, null when this loader has none
     */
    public Class findPreviousLoadedClass(String name) {
        return findLoadedClass(name);
    }

    /**
     * Defines a class from its bytes, or returns the one defined before under that name.
     *
     * @param name the binary class name
     * @param bytes the class file
     * @return the class
     * @throws ClassNotFoundException when the bytes do not define a class of that name
     */
    public synchronized Class loadClassFromBytes(String name, byte[] bytes) throws ClassNotFoundException {
        // Defining one name twice in a loader throws LinkageError. Checking first makes repeat
        // calls return the first class, and synchronized keeps the check and the define together.
        Class previous = findLoadedClass(name);
        if (previous != null) {
            return previous;
        }
        try {
            // When the name is already known, the bytes passed in are not used.
            return defineClass(name, bytes, 0, bytes.length);
        } catch (ClassFormatError | NoClassDefFoundError e) {
            // Bad class bytes, or bytes that name a different class, become the checked
            // ClassNotFoundException.
            throw new ClassNotFoundException(name, e);
        }
    }
}
