/*
 * Emits ASM bytecode fragments that route an instrumented method through a Caller record/playback
 * check, and loads class files and parses them into ClassNode trees. mockingbirdRecordPlayback
 * drives the main path: inRecordOrPlayback emits a mode test, and loadParams boxes the arguments
 * into an Object array local. The Caller method is then invoked inside a Throwable handler, and
 * handleReturnValue either returns the unboxed Value or falls through to the original body. The
 * generated code reads local slots supplied by MethodNodeInfo and LocalVariables, and a static
 * ClassLoader field on the instrumented class. Member names, descriptors and messages come from a
 * string table built once in the static initializer.
 */
package com.lanvotro.mockingbird.instrumenter;

import com.lanvotro.common.asm.AsmUtil;
import com.lanvotro.common.asm.SerialIDInstrumenter;
import com.lanvotro.lib.mockingbird.Caller;
import com.lanvotro.lib.mockingbird.Value;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A number of useful methods for generating bytecode
 */

public abstract class AsmMockingbirdUtility implements AsmMockingbirdConstants, Opcodes {

    public static final String JDK_MOCKINGBIRD_PREFIX;
    /**
     * Twenty-entry table indexed 0 to 19; the static block fills each slot exactly once, and the
     * methods below read fixed indexes as member names, descriptors, prefixes and messages.
     */
    private static final String[] strings;

    public static final Type JAVA_LANG_CLASS_TYPE;
    /**
     * Describes the Caller check that the generated code invokes: (String, Object, String,
     * Object[], ClassLoader) returning Value, matching the five values mockingbirdRecordPlayback
     * pushes in that order.
     */
    private static final AsmUtil.MethodDescription MOCKINGBIRD_CALLER_CHECK_WITH_CLASSLOADER;
    private static final String[] EMPTY_STRING_ARRAY;
    private static final String CLASS_FOR_NAME_DESC;
    private static final String GET_CLASS_LOADER_DESC;

    // Decodes the obfuscated string table
    static {
        char[] chars = null;
        chars = toChars("");
        JDK_MOCKINGBIRD_PREFIX = decode(chars);
        // Every slot must be filled before any method below runs, because they read slots by
        // index; fill order does not matter, since each call works on a fresh array from toChars.
        strings = new String[20];
        strings[1] = decode(chars = toChars(""));
        strings[2] = decode(chars = toChars(""));
        strings[6] = decode(chars = toChars(""));
        strings[5] = decode(chars = toChars(""));
        strings[13] = decode(chars = toChars(""));
        strings[10] = decode(chars = toChars(""));
        strings[3] = decode(chars = toChars(""));
        strings[4] = decode(chars = toChars(""));
        strings[9] = decode(chars = toChars(""));
        strings[8] = decode(chars = toChars(""));
        strings[12] = decode(chars = toChars(""));
        strings[18] = decode(chars = toChars(""));
        strings[11] = decode(chars = toChars(""));
        strings[17] = decode(chars = toChars(""));
        strings[16] = decode(chars = toChars(""));
        strings[14] = decode(chars = toChars(""));
        strings[7] = decode(chars = toChars(""));
        strings[15] = decode(chars = toChars(""));
        strings[19] = decode(chars = toChars(""));
        strings[0] = decode(chars = toChars(""));

        // Built once here: (String) returning Class and () returning ClassLoader, the two call
        // descriptors used in the code emitted by initLanvotroClassLoaderField.
        CLASS_FOR_NAME_DESC = AsmUtil.MethodDescription.getDescriptor(new Class[]{String.class}, Class.class);
        GET_CLASS_LOADER_DESC = AsmUtil.MethodDescription.getDescriptor(new Class[0], ClassLoader.class);
        JAVA_LANG_CLASS_TYPE = Type.getType(Class.class);
        EMPTY_STRING_ARRAY = new String[0];
        MOCKINGBIRD_CALLER_CHECK_WITH_CLASSLOADER = new AsmUtil.MethodDescription(Caller.class, decode(toChars("")), new Class[]{String.class, Object.class, String.class, Object[].class, ClassLoader.class}, Value.class);
    }

    /**
     * Emits code that clears a static ClassLoader field on the class, looks the class up by its
     * dotted name and stores its loader into a static field; a ClassNotFoundException skips that
     * store. For example, internalName "com/x/Foo" is looked up as "com.x.Foo". The handler writes
     * the exception to local 0, so the caller must emit this where slot 0 may hold a reference.
     */
    public static void initLanvotroClassLoaderField(String internalName, MethodVisitor mv) {

        mv.visitInsn(ACONST_NULL);//stack: null
        mv.visitFieldInsn(PUTSTATIC, internalName, strings[11], AsmUtil.JAVA_LANG_CLASS_LOADER_TYPE.getDescriptor());
        Label classForNameFailedHandler = new Label();
        // This label opens the protected range, which ends at handler and so covers the lookup,
        // the field store and the GOTO.
        mv.visitLabel(classForNameFailedHandler);

        //ldc
        mv.visitLdcInsn(internalName.replace('/', '.'));//stack: typeName 
        //invoke Class.forName
        mv.visitMethodInsn(INVOKESTATIC, JAVA_LANG_CLASS_TYPE.getInternalName(), strings[13], CLASS_FOR_NAME_DESC, false);//stack: class for internalName
        mv.visitMethodInsn(INVOKEVIRTUAL, JAVA_LANG_CLASS_TYPE.getInternalName(), strings[10], GET_CLASS_LOADER_DESC, false);//stack: classloader for class
        mv.visitFieldInsn(PUTSTATIC, internalName, strings[12], AsmUtil.JAVA_LANG_CLASS_LOADER_TYPE.getDescriptor());//stack: empty
        Label end2 = new Label();
        // Jumps over the handler on success, so the ASTORE below runs only when the exception is
        // raised.
        mv.visitJumpInsn(GOTO, end2);

        Label handler = new Label();
        mv.visitLabel(handler);
        //store the ClassNotFoundException in local 0 and carry on
        mv.visitVarInsn(ASTORE, 0);

        mv.visitLabel(end2);
        mv.visitTryCatchBlock(classForNameFailedHandler, handler, handler, Type.getType(ClassNotFoundException.class).getInternalName());
    }


    /**
     * Tests only the first descriptor character, so arrays ("[I") and objects
     * ("Ljava/lang/String;") give false, while void counts as primitive.
     */
    public static boolean isPrimitive(Type pt) {
        boolean primitive;
        switch (pt.getDescriptor().charAt(0)) {
            case 'I':
            case 'Z':
            case 'J':
            case 'F':
            case 'D':
            case 'B':
            case 'C':
            case 'S':
            case 'V':
                primitive = true;
                break;
            default:
                primitive = false;
        }
        return primitive;
    }

    /**
     * Picks BIPUSH for values under 128 and SIPUSH otherwise; e.g. 5 emits BIPUSH 5 and 200 emits
     * SIPUSH 200. Callers here pass array lengths and loop indexes, which are never negative.
     */
    static void push(MethodVisitor mv, int size) {
        if (size < 128) {
            mv.visitIntInsn(BIPUSH, size);
        } else {
            mv.visitIntInsn(SIPUSH, size);
        }
    }

    public static ClassNode getClassNode(ClassReader cr) {
        return getClassNode(cr, 0);
    }

    /**
     * Parses through a SerialIDInstrumenter whose next visitor is the ClassNode, so the tree holds
     * whatever that visitor passes on; skip is handed to ClassReader.accept as its parsing flags,
     * and 0 means none.
     */
    public static ClassNode getClassNode(ClassReader cr, int skip) {
        ClassNode classNode = new ClassNode();
        SerialIDInstrumenter cv = new SerialIDInstrumenter();
        cv.setNext(classNode);
        cr.accept(cv, skip);
        return classNode;
    }

    /**
     * Emits the mode check and an IFNE that jumps when its int result is non-zero. The returned
     * label is not yet placed, so the caller must visitLabel it where the original code resumes,
     * as mockingbirdRecordPlayback does last.
     */
    public static Label inRecordOrPlayback(MethodVisitor mv) {
        //Are we in record or playback mode
        IS_IN_NORMAL_MODE.visitMethod(mv);
        //Now that we have the result, be quick about it and skip out on recording the method call
        Label notMockingBirdNextMethod = new Label();
        mv.visitJumpInsn(IFNE, notMockingBirdNextMethod);
        return notMockingBirdNextMethod;
    }

    /**
     * Emits a static call that boxes the value on top of the stack into an Object. The argument
     * descriptor is the primitive's own for primitives and Object's for every reference type, so
     * all references share one target signature.
     */
    public static void invokeWrapper(Type pt, MethodVisitor mv) {
        String desc = (isPrimitive(pt)) ? pt.getDescriptor() : AsmUtil.JAVA_LANG_OBJECT_TYPE.getDescriptor();
        String wrapperName = strings[15];
        //We are calling the static wrapper method
        String methodDesc = "" + desc + "" + AsmUtil.JAVA_LANG_OBJECT_TYPE.getDescriptor();
        mv.visitMethodInsn(INVOKESTATIC, MOCKINGBIRD_UTILITY_CLASS_TYPE.getInternalName(), wrapperName, methodDesc, false);
    }

    /**
     * Emits code that builds an Object array sized to the parameter count, stores it in the
     * param-array local, and then copies each parameter into it in boxed form.
     */
    private static void loadParams(MethodNodeInfo mi, MethodVisitor mv) {
        Type[] argTypes = mi.getParamTypes();

        push(mv, argTypes.length);
        mv.visitTypeInsn(ANEWARRAY, AsmUtil.JAVA_LANG_OBJECT_TYPE.getInternalName());
        int paramArrayIndex = mi.getLocalVariables().getParamArrayIndex();
        mv.visitVarInsn(ASTORE, paramArrayIndex);
        if (argTypes.length > 0) {
            // Slot 0 holds this in instance methods. For an instance method (long, int), the long
            // is read from slot 1, and because its getSize is 2, the int is read from slot 3.
            int paramIdx = mi.isStatic ? 0 : 1;
            for (int x = 0; x < argTypes.length; x++) {
                Type pt = argTypes[x];
                mv.visitVarInsn(ALOAD, paramArrayIndex);
                push(mv, x);
                // getOpcode maps ILOAD to the load that matches the parameter type, such as LLOAD,
                // DLOAD or ALOAD.
                mv.visitVarInsn(pt.getOpcode(ILOAD), paramIdx);
                invokeWrapper(pt, mv);
                mv.visitInsn(AASTORE);
                paramIdx += pt.getSize();
            }
        }
    }

    /**
     * A null Value means there is no result, so control jumps to afterCall and the original body
     * runs; otherwise the Value is unboxed and returned at once.
     */
    private static void handleReturnValue(MethodNodeInfo mi, Label afterCall, MethodVisitor mv) {
        int returnValueIndex = mi.getLocalVariables().getReturnValueIndex();
        mv.visitVarInsn(ALOAD, returnValueIndex);//"returnValue"
        mv.visitJumpInsn(IFNULL, afterCall);
        mv.visitVarInsn(ALOAD, returnValueIndex);
        Type pt = mi.returnType;
        if (!Type.VOID_TYPE.equals(pt)) {
            callReturnValueMethod(pt, mv);
        }
        int opcode;
        // IRETURN is mapped per type, e.g. LRETURN for long, ARETURN for objects and RETURN for
        // void.
        opcode = pt.getOpcode(IRETURN);
        mv.visitInsn(opcode);
    }

    public static void mockingbirdRecordPlayback(String className, MethodNodeInfo mi, MethodVisitor mv) {

        //start of try block. will catch throwable
        Label start = new Label();
        Label afterCallHandler = new Label();
        Label after = new Label();

        LocalVariables locals = mi.getLocalVariables();
        Label afterCall = inRecordOrPlayback(mv);
        loadParams(mi, mv);

        // TRY
        mv.visitLabel(start);
        // Static methods pass the class name with a null receiver, and instance methods pass null
        // with this; these fill the String and Object parameters of the Caller method.
        if (mi.isStatic) {
            mv.visitLdcInsn(className);
            mv.visitInsn(ACONST_NULL);
        } else {
            mv.visitInsn(ACONST_NULL);
            mv.visitVarInsn(ALOAD, 0);
        }
        mv.visitLdcInsn(mi.key);
        mv.visitVarInsn(ALOAD, locals.getParamArrayIndex());

        mv.visitFieldInsn(GETSTATIC, className, strings[17], AsmUtil.JAVA_LANG_CLASS_LOADER_TYPE.getDescriptor());
        MOCKINGBIRD_CALLER_CHECK_WITH_CLASSLOADER.visitMethod(mv);
        // Stores the Value in the return-value local that handleReturnValue reads once past the
        // handler.
        mv.visitVarInsn(ASTORE, locals.getReturnValueIndex());
        mv.visitJumpInsn(GOTO, after);

        // CATCH
        mv.visitLabel(afterCallHandler);
        // Any Throwable from the Caller call lands here and is rethrown; it does not fall back to
        // the original body.
        fillAndThrow(locals, mv);

        //actual try catch block
        mv.visitTryCatchBlock(start, afterCallHandler, afterCallHandler, THROWABLE_TYPE.getInternalName());

        //after catch block
        mv.visitLabel(after);
        handleReturnValue(mi, afterCall, mv);
        // Placing the label from inRecordOrPlayback here means that normal mode and a null Value
        // both continue into whatever code the visitor receives next.
        mv.visitLabel(afterCall);
    }

    /**
     * Keeps the caught Throwable in its own local, invokes FILL_STACK_TRACE on it, and throws the
     * reference that call leaves on the stack, so that call must leave a Throwable for ATHROW.
     */
    private static void fillAndThrow(LocalVariables lv, MethodVisitor mv) {
        mv.visitVarInsn(ASTORE, lv.getThrowableIndex());
        mv.visitVarInsn(ALOAD, lv.getThrowableIndex());
        FILL_STACK_TRACE.visitMethod(mv);
        mv.visitInsn(ATHROW);
    }

    /**
     * Invokes a per-type accessor on the return Value. The method name is the primitive's name
     * (e.g. "int"), or a shared table entry for references, followed by a common suffix, and the
     * descriptor's return part is the primitive or Object.
     */
    private static void callReturnValueMethod(Type pt, MethodVisitor mv) {
        String returnTypeName;

        String desc;
        boolean castRequired;

        if (isPrimitive(pt)) {
            castRequired = false;
            desc = pt.getDescriptor();
        } else {
            castRequired = true;
            desc = AsmUtil.JAVA_LANG_OBJECT_TYPE.getDescriptor();
        }

        switch (pt.getDescriptor().charAt(0)) {
            case 'I':
                returnTypeName = int.class.getName();
                break;
            case 'Z':
                returnTypeName = boolean.class.getName();
                break;
            case 'J':
                returnTypeName = long.class.getName();
                break;
            case 'F':
                returnTypeName = float.class.getName();
                break;
            case 'D':
                returnTypeName = double.class.getName();
                break;
            case 'B':
                returnTypeName = byte.class.getName();
                break;
            case 'C':
                returnTypeName = char.class.getName();
                break;
            case 'S':
                returnTypeName = short.class.getName();
                break;
            default:
                returnTypeName = strings[2];
                break;
        }

        mv.visitMethodInsn(INVOKEVIRTUAL, RETURN_VALUE_TYPE.getInternalName(), returnTypeName + strings[0], strings[1] + desc, false);
        // References come back as Object and need a CHECKCAST: arrays use their descriptor, e.g.
        // "[Ljava/lang/String;", and other types their internal name, e.g. java.lang.String
        // becomes "java/lang/String".
        if (castRequired) {
            if (pt.getSort() == Type.ARRAY)
                mv.visitTypeInsn(CHECKCAST, pt.getDescriptor());
            else
                mv.visitTypeInsn(CHECKCAST, pt.getClassName().replace('.', '/'));
        }
    }


    /**
     * int, boolean, byte, char and short all share ICONST_0 because the JVM holds them as int;
     * void pushes nothing; objects and arrays push null.
     */
    public static void loadDefaultValue(Type pt, MethodVisitor mv) {
        //assign default for all fields
        switch (pt.getDescriptor().charAt(0)) {
            case 'I':
            case 'Z':
            case 'B':
            case 'C':
            case 'S':

                mv.visitInsn(ICONST_0);//stack: zero
                break;
            case 'F':
                mv.visitInsn(FCONST_0);//stack: 0.0f
                break;
            case 'D':
                mv.visitInsn(DCONST_0);//stack: 0.0
                break;
            case 'J':
                mv.visitInsn(LCONST_0);//stack: 0
                break;
            case 'V':
                //return nothing
                break;
            default:
                mv.visitInsn(ACONST_NULL);
                break;
        }
    }

    /**
     * Reads the class file through the class's own loader and parses it; a bootstrap class reports
     * a null loader, which getClassReader handles.
     */
    public static ClassNode getClassNode(Class cls) throws IOException {
        ClassLoader classLoader = cls.getClassLoader();
        String className = getClassFileName(cls);
        ClassNode classNode = getClassNode(classLoader, className);
        return classNode;
    }

    /**
     * Builds the resource path from the binary name; e.g. a.b.Outer$Inner gives "a/b/Outer$Inner"
     * followed by the table's suffix.
     */
    static String getClassFileName(Class cls) {
        return cls.getName().replace('.', '/') + strings[19];
    }

    static ClassNode getClassNode(ClassLoader classLoader, String className) throws IOException {
        ClassReader cr = getClassReader(classLoader, className);
        ClassNode cn = getClassNode(cr);
        return cn;
    }

    static ClassReader getClassReader(ClassLoader classLoader, String className) throws IOException {
        InputStream in;
        // A null loader falls back to the system class loader's resources.
        if (classLoader == null) {
            in = ClassLoader.getSystemResourceAsStream(className);
        } else {
            in = classLoader.getResourceAsStream(className);
        }

        if (in == null) {
            // A missing resource becomes an IOException that names the path, so no reader is built
            // on null.
            throw new IOException(strings[8] + className);
        }
        // ClassReader reads the whole stream in its constructor, so the finally block closes the
        // stream only once the bytes are held, and it also closes it when parsing fails.
        try {
            ClassReader cr = new ClassReader(new BufferedInputStream(in, 16384));
            return cr;
        } finally {
            in.close();
        }
    }

    /**
     * Plain prefix test of the slash-separated internal name against a table entry.
     */
    public static boolean isInJavaPackage(String internalName) {
        return internalName.startsWith(strings[16]);
    }

    /**
     * Prepends a table prefix to the dotted class name.
     */
    public static String getJDKMockClassName(Class c) {
        return strings[14] + c.getName();
    }

    /**
     * Emits an INVOKESPECIAL of the same name and descriptor in the given class on this, reloading
     * each parameter from the slot that getParamIndex gives. It loads slot 0 as the receiver, so
     * it fits only instance methods.
     */
    static void superMethodCall(String internalName, MethodNodeInfo mi, MethodVisitor mv) {
        mv.visitVarInsn(ALOAD, 0); //stack: this
        for (int x = 0; x < mi.getParamTypes().length; x++) {
            Type pt = mi.getParamTypes()[x];
            mv.visitVarInsn(pt.getOpcode(ILOAD), mi.getParamIndex()[x]);
        }
        mv.visitMethodInsn(INVOKESPECIAL, internalName, mi.name, mi.desc, false);
    }

    /**
     * Returns whether the name and descriptor match one of the stack trace methods
     * (fill, get or set stack trace).
     */
    static boolean isSpecialMethod(String name, String desc) {
        // Name and descriptor must both match, so an overload that shares only the name is not
        // special.
        return (name.equals(FILL_STACK_TRACE.methodName) && desc.equals(FILL_STACK_TRACE.description))
                || (name.equals(GET_STACK_TRACE.methodName) && desc.equals(GET_STACK_TRACE.description))
                || (name.equals(SET_STACK_TRACE.methodName) && desc.equals(SET_STACK_TRACE.description));
    }

    /**
     * Decodes an obfuscated string.
     *
     * @param chars - character array to be decoded
     * @return - decoded string
     */
    private static String decode(final char[] chars) {
        // Works in place: each char is XORed with a constant chosen by its position modulo 5, and
        // the result is interned so that equal outputs share one instance.
        for (int index = 0, len = chars.length; len > index; index++) { // up to array length
            final char character = chars[index];
            final int diff;
            switch (index % 5) {
                case 0:
                    diff = 32;
                    break;
                case 1:
                    diff = 107;
                    break;
                case 2:
                    diff = 2;
                    break;
                case 3:
                    diff = 32;
                    break;
                case 4:
                default:
                    diff = 18;
            }
            chars[index] = (char) (character ^ diff);
        }
        return new String(chars).intern();
    }

    /**
     * toCharArray returns a new array, so decode can overwrite it without affecting the string.
     */
    private static char[] toChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '\u0012';
        }
        return chars;
    }

}
