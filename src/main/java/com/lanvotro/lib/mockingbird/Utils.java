package com.lanvotro.lib.mockingbird;

import com.lanvotro.lib.mockingbird.tape.ExceptionHolder;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.logging.Logger;

/**
 * Helpers of the mockingbird library: boxing of arguments for woven code, readable type and method
 * names, value conversion, the exceptions a played-back call may throw, and what the subclass
 * generator needs to know about a class.
 */
public final class Utils {
    private static final Logger LOGGER = Logger.getLogger("com.lanvotro.lib.mockingbird");

    /**
     * The generator is reached by name through reflection, so this class does not link against the
     * instrumenter package.
     */
    private static final String GENERATOR_CLASS = "com.lanvotro.mockingbird.instrumenter.MockingbirdSubclassGenerator";

    private Utils() {
    }

    /**
     * Returns the library's logger.
     *
     * @return the logger
     */
    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Boxes an argument for woven code.
     *
     * @param value the argument
     * @return the boxed value
     */
    public static Object wrap(boolean value) {
        // There is one overload per primitive, so woven code can box any argument with a call
        // chosen by descriptor, e.g. "(I)Ljava/lang/Object;".
        return Boolean.valueOf(value);
    }

    /**
     * Boxes an argument for woven code.
     *
     * @param value the argument
     * @return the boxed value
     */
    public static Object wrap(byte value) {
        return Byte.valueOf(value);
    }

    /**
     * Boxes an argument for woven code.
     *
     * @param value the argument
     * @return the boxed value
     */
    public static Object wrap(char value) {
        return Character.valueOf(value);
    }

    /**
     * Boxes an argument for woven code.
     *
     * @param value the argument
     * @return the boxed value
     */
    public static Object wrap(short value) {
        return Short.valueOf(value);
    }

    /**
     * Boxes an argument for woven code.
     *
     * @param value the argument
     * @return the boxed value
     */
    public static Object wrap(int value) {
        return Integer.valueOf(value);
    }

    /**
     * Boxes an argument for woven code.
     *
     * @param value the argument
     * @return the boxed value
     */
    public static Object wrap(long value) {
        return Long.valueOf(value);
    }

    /**
     * Boxes an argument for woven code.
     *
     * @param value the argument
     * @return the boxed value
     */
    public static Object wrap(float value) {
        return Float.valueOf(value);
    }

    /**
     * Boxes an argument for woven code.
     *
     * @param value the argument
     * @return the boxed value
     */
    public static Object wrap(double value) {
        return Double.valueOf(value);
    }

    /**
     * Passes an object argument on unchanged.
     *
     * @param value the argument
     * @return the same object
     */
    public static Object wrap(Object value) {
        // Objects pass through unchanged, so every argument can go through one wrap call.
        return value;
    }

    /**
     * Returns the text that Object.toString gives for an object.
     *
     * @param obj the object
     * @return its class name, '@' and its identity hash in hex
     */
    public static String computeToString(Object obj) {
        return computeToString(obj.getClass().getName(), obj);
    }

    /**
     * Returns the text that Object.toString gives for an object, under the given class name.
     *
     * @param className the class name to show
     * @param obj the object
     * @return the class name, '@' and the object's identity hash in hex
     */
    public static String computeToString(String className, Object obj) {
        // Always uses the identity hash, even when the class overrides hashCode. Example:
        // "java.util.ArrayList@1b6d3586".
        return className + '@' + Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Appends the readable name of a type, for example "int[][]" or "java.util.Map$Entry".
     *
     * @param type the type
     * @param buf where to append
     * @return buf
     */
    public static StringBuffer getPrettyName(Class type, StringBuffer buf) {
        if (type == null) {
            return buf.append("null");
        }
        if (type.isArray()) {
            // Each step removes one array level and appends "[]" on the way out: int[][] becomes
            // int[], then int, then "int[][]".
            return getPrettyName(type.getComponentType(), buf).append("[]");
        }
        return buf.append(type.getName());
    }

    /**
     * Returns the readable form of a method signature (name and descriptor), for example
     * "indexOf(java.lang.String, int)".
     *
     * @param signature the name followed by the method descriptor
     * @return the readable form, or the signature itself when it has no descriptor
     */
    public static String getPrettySignature(String signature) {
        // Example: "indexOf(Ljava/lang/String;I)I" gives "indexOf(java.lang.String, int)". The
        // return type is dropped.
        int paren = signature.indexOf('(');
        if (paren < 0) {
            return signature;
        }
        StringBuilder text = new StringBuilder(signature.substring(0, paren)).append('(');
        Type[] args = Type.getArgumentTypes(signature.substring(paren));
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(args[i].getClassName());
        }
        return text.append(')').toString();
    }

    /**
     * Whether a recorded value stands for null.
     *
     * @param value the value
     * @return true for null and {@link Value#NULL}
     */
    public static boolean isNull(Object value) {
        // A recording may store null either as Value.NULL or as a plain null.
        return value == null || value == Value.NULL;
    }

    /**
     * Converts a recorded value to the box of a primitive type, widening numbers and characters as
     * Java's assignment does.
     *
     * @param type the primitive type
     * @param value the value, a box
     * @return the value boxed as the type's wrapper
     * @throws TypeMismatchedError when the value does not fit the type
     */
    public static Object convertPrimitive(Class type, Object value) throws TypeMismatchedError {
        // boolean and char accept only their own box. Nothing widens into them.
        if (type == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
        } else if (type == char.class) {
            if (value instanceof Character) {
                return value;
            }
        } else if (value instanceof Number || value instanceof Character) {
            // A Character counts as its char value, so 'A' becomes 65 for int.
            Number number = value instanceof Character
                ? Integer.valueOf(((Character) value).charValue()) : (Number) value;
            // Widening follows Java's rules. short accepts Byte or Short but not Character. int
            // rejects Long, Float and Double; long rejects Float and Double; float rejects Double;
            // double accepts any value.
            if (type == byte.class && (value instanceof Byte)) {
                return value;
            } else if (type == short.class && (value instanceof Byte || value instanceof Short)) {
                return Short.valueOf(number.shortValue());
            } else if (type == int.class && !(value instanceof Long || value instanceof Float
                || value instanceof Double)) {
                return Integer.valueOf(number.intValue());
            } else if (type == long.class && !(value instanceof Float || value instanceof Double)) {
                return Long.valueOf(number.longValue());
            } else if (type == float.class && !(value instanceof Double)) {
                return Float.valueOf(number.floatValue());
            } else if (type == double.class) {
                return Double.valueOf(number.doubleValue());
            }
        }
        // Reached for every value that does not fit. A null value must not get here, since
        // getClass needs an object.
        throw new TypeMismatchedError(type, value.getClass());
    }

    /**
     * Returns the exception types that the method of a call declares.
     *
     * @param isStatic whether the call is static
     * @param target the class of a static call, else the called object
     * @param signature the method's name and descriptor
     * @return the declared exception types, none when the method is not found
     */
    public static Class[] getExceptions(boolean isStatic, Object target, String signature) {
        int paren = signature.indexOf('(');
        // With no target or no descriptor nothing can be looked up. The empty array then lets only
        // unchecked exceptions through unchanged in handleExceptions.
        if (target == null || paren < 0) {
            return new Class[0];
        }
        // For a static call the target is the Class itself. Otherwise the method is looked up on
        // the object's runtime class.
        Class type = isStatic ? (Class) target : target.getClass();
        try {
            Member member = MethodCache.find(isStatic ? null : target, Type.getInternalName(type),
                signature.substring(0, paren), signature.substring(paren), type.getClassLoader());
            if (member instanceof Method) {
                return ((Method) member).getExceptionTypes();
            }
            if (member instanceof Constructor) {
                return ((Constructor) member).getExceptionTypes();
            }
        } catch (Throwable t) {
            // Any failure of the lookup, errors included, is logged at FINE and counts as no
            // declared exceptions.
            LOGGER.fine(t.toString());
        }
        return new Class[0];
    }

    /**
     * Throws the exception that a played-back or intercepted call answers with. An unchecked
     * exception or one the method declares is thrown as it is; any other is wrapped in a
     * {@link MockingbirdError}, since the method could not throw it.
     *
     * @param holder the {@link ExceptionHolder}
     * @param declared the exception types the method declares
     * @param signature the method's signature, for the message
     * @throws Throwable the exception
     */
    public static void handleExceptions(Object holder, Class[] declared, String signature) throws Throwable {
        Throwable exception = ((ExceptionHolder) holder).getException();
        if (exception == null) {
            return;
        }
        // An unchecked exception may leave any method, so it needs no declaration.
        if (exception instanceof RuntimeException || exception instanceof Error) {
            throw exception;
        }
        // isInstance accepts subclasses of a declared type. A null array counts as declaring
        // nothing.
        for (int i = 0; declared != null && i < declared.length; i++) {
            if (declared[i].isInstance(exception)) {
                throw exception;
            }
        }
        // A checked exception the method could not throw is wrapped instead. Example message:
        // "indexOf(java.lang.String, int): java.io.IOException".
        throw new MockingbirdError(getPrettySignature(signature) + ": " + exception, exception);
    }

    /**
     * Whether a class comes from the bootstrap class path.
     *
     * @param type the class
     * @return true when the bootstrap loader defined it
     */
    public static boolean isSystemClass(Class type) {
        // Only the bootstrap loader is reported as null. Classes with any other loader count as
        // non-system.
        return type.getClassLoader() == null;
    }

    /**
     * Tells why a generated subclass of a class cannot be made.
     *
     * @param type the class
     * @return the reason, null when a subclass can be made
     */
    public static String canBeInherited(Class type) {
        if (type.isPrimitive() || type.isArray()) {
            return "is not a class";
        }
        // Checked before final and the constructors, so an interface always gets this reason.
        if (type.isInterface()) {
            return "is an interface";
        }
        if (Modifier.isFinal(type.getModifiers())) {
            return "is final";
        }
        // A single non-private constructor is enough for a subclass. Only a class whose
        // constructors are all private is refused.
        Constructor[] constructors = type.getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++) {
            if (!Modifier.isPrivate(constructors[i].getModifiers())) {
                return null;
            }
        }
        return "has only private constructors";
    }

    /**
     * Returns the binary name of the generated subclass of a class, as the subclass generator
     * names it in the class it generates.
     *
     * @param type the class to subclass
     * @return the subclass's binary name
     * @throws MockingbirdError when the generator cannot be reached or fails
     */
    public static String getSubclassName(Class type) {
        try {
            // Generates the whole class only to read its name from the header, so each call pays
            // for one generation.
            Method generate = Class.forName(GENERATOR_CLASS).getDeclaredMethod("generateByteCode", Class.class);
            // generateByteCode may not be public.
            generate.setAccessible(true);
            byte[] bytes = (byte[]) generate.invoke(null, type);
            return new ClassReader(bytes).getClassName().replace('/', '.');
        } catch (ReflectiveOperationException e) {
            throw new MockingbirdError(type.getName(), e);
        }
    }

    /**
     * Returns the default value of a type, for code generated to answer a call.
     *
     * @param internalName the internal name or array descriptor of the type
     * @return the default value
     */
    public static Object getDefaultValue(String internalName) {
        // The argument is an internal name such as "java/lang/String" or an array descriptor such
        // as "[I".
        return DefaultValueMap.getDefaultValue(ClassCache.getClassFromInternalName(internalName));
    }
}
