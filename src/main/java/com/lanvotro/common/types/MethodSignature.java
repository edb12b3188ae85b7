package com.lanvotro.common.types;

import org.objectweb.asm.Type;

/**
 * The signature of a method: its declaring class, name, parameter types and return type, built from
 * the raw (bytecode) form.
 */
public final class MethodSignature {
    private final String declaringClass;
    private final String name;
    private final String descriptor;

    private MethodSignature(String declaringClass, String name, String descriptor) {
        this.declaringClass = declaringClass;
        this.name = name;
        this.descriptor = descriptor;
    }

    /**
     * Builds a signature from its raw form.
     *
     * @param declaringClass the declaring class, binary or internal name
     * @param name the method name
     * @param descriptor the method descriptor, for example "(I)Ljava/lang/String;"
     * @return the signature
     */
    public static MethodSignature fromRawForm(String declaringClass, String name, String descriptor) {
        // An internal name "java/lang/String" becomes "java.lang.String", and a binary name passes
        // through unchanged. A null class stays null and leaves the class out of the long form.
        return new MethodSignature(declaringClass == null ? null : declaringClass.replace('/', '.'), name,
            descriptor);
    }

    /**
     * Returns the return type.
     *
     * @return the return type
     */
    public TypeName getReturnType() {
        return new TypeName(Type.getReturnType(descriptor));
    }

    /**
     * Returns the long form without parameter names, for example
     * "java.lang.String java.lang.String.substring(int, int)".
     *
     * @return the long form
     */
    public String getLongFormNoNames() {
        // Example: "java.lang.String", "substring", "(II)Ljava/lang/String;" gives
        // "java.lang.String java.lang.String.substring(int, int)".
        StringBuilder text = new StringBuilder(Type.getReturnType(descriptor).getClassName()).append(' ');
        // With no declaring class the form is shorter, e.g. "void run()".
        if (declaringClass != null) {
            text.append(declaringClass).append('.');
        }
        text.append(name).append('(');
        Type[] args = Type.getArgumentTypes(descriptor);
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(args[i].getClassName());
        }
        return text.append(')').toString();
    }

    @Override
    public String toString() {
        return getLongFormNoNames();
    }

    /**
     * A type of a signature.
     */
    public static final class TypeName {
        private final Type type;

        TypeName(Type type) {
            this.type = type;
        }

        /**
         * Returns the type's bytecode name: its descriptor, for example "I", "[J" or
         * "Ljava/lang/String;".
         *
         * @return the bytecode name
         */
        public String getBytecodeName() {
            // The descriptor form differs from toString, which gives "int", "long[]" or
            // "java.lang.String".
            return type.getDescriptor();
        }

        @Override
        public String toString() {
            return type.getClassName();
        }
    }
}
