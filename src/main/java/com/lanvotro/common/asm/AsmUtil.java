package com.lanvotro.common.asm;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * ASM helpers of the instrumenter: common types, access-flag tests and static-method calls.
 */
public final class AsmUtil {
    /**
     * The type of java.lang.Object.
     */
    public static final Type JAVA_LANG_OBJECT_TYPE = Type.getType(Object.class);

    /**
     * The type of java.lang.ClassLoader.
     */
    public static final Type JAVA_LANG_CLASS_LOADER_TYPE = Type.getType(ClassLoader.class);

    private AsmUtil() {
    }

    /**
     * Whether the access flags mark a synthetic class member.
     *
     * @param access the access flags
     * @return true when ACC_SYNTHETIC is set
     */
    public static boolean isSynthetic(int access) {
        // The compiler sets this flag on members it adds itself, such as bridge methods and
        // accessors.
        return (access & Opcodes.ACC_SYNTHETIC) != 0;
    }

    /**
     * A method that generated code calls: its owner, name, descriptor and how it is invoked.
     */
    public static final class MethodDescription {
        /**
         * The method name.
         */
        public final String methodName;

        /**
         * The method descriptor, for example "(Ljava/lang/String;)Ljava/lang/Class;".
         */
        public final String description;

        private final String owner;
        private final int opcode;

        /**
         * Describes a static method.
         *
         * @param owner the class declaring the method
         * @param name the method name
         * @param paramTypes the parameter types
         * @param returnType the return type
         */
        public MethodDescription(Class owner, String name, Class[] paramTypes, Class returnType) {
            this(owner, name, paramTypes, returnType, true);
        }

        /**
         * Describes a static or an instance method.
         *
         * @param owner the class declaring the method
         * @param name the method name
         * @param paramTypes the parameter types
         * @param returnType the return type
         * @param isStatic whether the method is static (else it is called on the object on the stack)
         */
        public MethodDescription(Class owner, String name, Class[] paramTypes, Class returnType, boolean isStatic) {
            // Stores the internal form with slashes, e.g. "java/lang/String", as the method
            // instruction expects.
            this.owner = Type.getInternalName(owner);
            this.methodName = name;
            this.description = getDescriptor(paramTypes, returnType);
            // A static method is always called with INVOKESTATIC. An instance method is called
            // with INVOKEINTERFACE when its owner is an interface, and with INVOKEVIRTUAL
            // otherwise.
            this.opcode = isStatic ? Opcodes.INVOKESTATIC
                : owner.isInterface() ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL;
        }

        /**
         * Returns the method descriptor of those parameter and return types, for example
         * "(Ljava/lang/String;)Ljava/lang/Class;".
         *
         * @param paramTypes the parameter types
         * @param returnType the return type
         * @return the descriptor
         */
        public static String getDescriptor(Class[] paramTypes, Class returnType) {
            // Example: {String.class} with Class.class gives
            // "(Ljava/lang/String;)Ljava/lang/Class;". An empty array gives "()" followed by the
            // return type.
            Type[] types = new Type[paramTypes.length];
            for (int i = 0; i < paramTypes.length; i++) {
                types[i] = Type.getType(paramTypes[i]);
            }
            return Type.getMethodDescriptor(Type.getType(returnType), types);
        }

        /**
         * Emits the call of this method.
         *
         * @param mv the visitor of the method being generated
         */
        public void visitMethod(MethodVisitor mv) {
            // The interface flag is true exactly when the opcode is INVOKEINTERFACE.
            mv.visitMethodInsn(opcode, owner, methodName, description, opcode == Opcodes.INVOKEINTERFACE);
        }
    }
}
