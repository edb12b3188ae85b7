package com.lanvotro.common.asm;

import com.lanvotro.common.util.ClassCacheMap;
import com.lanvotro.common.util.ReflectionCacheRegistry;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds a class's plain getters and setters by reading its bytecode: a getter only returns one of
 * the object's fields, a setter only stores its one argument into one.
 */
public final class GettersAndSetters {
    private static final GettersAndSetters INSTANCE = new GettersAndSetters();

    /**
     * Class name to its two sets of signatures (name and descriptor): getters, then setters.
     */
    private final Map classes = new ClassCacheMap(GettersAndSetters.class.getName());

    private GettersAndSetters() {
    }

    /**
     * Returns the shared instance.
     *
     * @return the instance
     */
    public static GettersAndSetters getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a method of a class is a plain getter.
     *
     * @param className the class's binary name
     * @param signature the method's name and descriptor
     * @return true for a getter
     */
    public boolean isGetter(String className, String signature) {
        // Index 0 of the cached pair holds the getters and index 1 the setters.
        return getAccessors(className)[0].contains(signature);
    }

    /**
     * Whether a method of a class is a plain setter.
     *
     * @param className the class's binary name
     * @param signature the method's name and descriptor
     * @return true for a setter
     */
    public boolean isSetter(String className, String signature) {
        return getAccessors(className)[1].contains(signature);
    }

    private Set[] getAccessors(String className) {
        // The check and the put are two separate steps. Two threads may both read the class, but
        // both build equal sets, so the later put changes nothing.
        Set[] accessors = (Set[]) classes.get(className);
        if (accessors == null) {
            accessors = readAccessors(className);
            classes.put(className, accessors);
        }
        return accessors;
    }

    private static Set[] readAccessors(String className) {
        Set getters = new HashSet();
        Set setters = new HashSet();
        // A binary name becomes a resource path, e.g. "java.util.Map$Entry" becomes
        // "java/util/Map$Entry.class"; the '$' stays.
        String internalName = className.replace('.', '/');
        ClassLoader loader = ReflectionCacheRegistry.getContextClassLoader();
        // When the loader cannot find the class, both sets stay empty and are cached like any
        // other result.
        try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
            if (in != null) {
                ClassNode classNode = new ClassNode();
                // Debug info and frames are skipped because only opcodes and operands are
                // compared.
                new ClassReader(in).accept(classNode, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                for (Object item : classNode.methods) {
                    MethodNode method = (MethodNode) item;
                    if (isGetter(internalName, method)) {
                        getters.add(method.name + method.desc);
                    } else if (isSetter(internalName, method)) {
                        setters.add(method.name + method.desc);
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable class has no known getters or setters.
            getters.clear();
            setters.clear();
        }
        return new Set[] {getters, setters};
    }

    private static List<AbstractInsnNode> getCode(MethodNode method) {
        List<AbstractInsnNode> code = new ArrayList<>();
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            // Labels, line numbers and frames report opcode -1. Dropping them leaves only the real
            // instructions to count.
            if (insn.getOpcode() >= 0) {
                code.add(insn);
            }
        }
        return code;
    }

    private static boolean isInstanceMethod(MethodNode method) {
        // Excludes constructors, static methods (they have no this) and abstract or native methods
        // (they have no code).
        return (method.access & (Opcodes.ACC_STATIC | Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) == 0
            && !"<init>".equals(method.name);
    }

    private static boolean isLoadOfThis(AbstractInsnNode insn) {
        // In an instance method, slot 0 holds this.
        return insn.getOpcode() == Opcodes.ALOAD && ((VarInsnNode) insn).var == 0;
    }

    private static boolean isGetter(String owner, MethodNode method) {
        Type returnType = Type.getReturnType(method.desc);
        if (!isInstanceMethod(method) || Type.getArgumentTypes(method.desc).length != 0
            || returnType.getSort() == Type.VOID) {
            return false;
        }
        List<AbstractInsnNode> code = getCode(method);
        // The code must be exactly ALOAD 0, then GETFIELD of a field referenced through this
        // class, then the typed return: IRETURN for int or boolean, LRETURN for long, ARETURN for
        // objects.
        return code.size() == 3
            && isLoadOfThis(code.get(0))
            && code.get(1).getOpcode() == Opcodes.GETFIELD
            && ((FieldInsnNode) code.get(1)).owner.equals(owner)
            && code.get(2).getOpcode() == returnType.getOpcode(Opcodes.IRETURN);
    }

    private static boolean isSetter(String owner, MethodNode method) {
        Type[] args = Type.getArgumentTypes(method.desc);
        if (!isInstanceMethod(method) || args.length != 1
            || Type.getReturnType(method.desc).getSort() != Type.VOID) {
            return false;
        }
        List<AbstractInsnNode> code = getCode(method);
        // The code must be exactly ALOAD 0, a typed load of slot 1 (ILOAD for int, ALOAD for
        // objects), PUTFIELD through this class, and RETURN. Any extra check or conversion
        // disqualifies the method.
        return code.size() == 4
            && isLoadOfThis(code.get(0))
            && code.get(1).getOpcode() == args[0].getOpcode(Opcodes.ILOAD)
            && ((VarInsnNode) code.get(1)).var == 1
            && code.get(2).getOpcode() == Opcodes.PUTFIELD
            && ((FieldInsnNode) code.get(2)).owner.equals(owner)
            && code.get(3).getOpcode() == Opcodes.RETURN;
    }
}
