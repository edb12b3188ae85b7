/*
 * Builds, with ASM, the class file of a subclass of a given class and returns it as a byte array.
 * generateByteCode first checks that the class can be inherited; the constructor then loads its
 * ClassNodeInfo and fixes the per-class flags that generate() reads. generate() writes a
 * constructor, a static initializer that fills a static ClassLoader field, and a no-op method,
 * then gathers the overridable methods of the whole supertype hierarchy into a map keyed by method
 * key and emits one override per entry. Each override runs the record/playback code and then
 * either returns a default value or calls the superclass method; stack sizes and frames are left
 * to the ClassWriter.
 */
package com.lanvotro.mockingbird.instrumenter;

import com.lanvotro.common.asm.AsmUtil;
import com.lanvotro.lib.mockingbird.LanvotroProxyMarker;
import com.lanvotro.lib.mockingbird.MockingbirdError;
import com.lanvotro.lib.mockingbird.Utils;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.jar.JarFile;
import java.util.logging.FileHandler;
import java.util.logging.SocketHandler;
import java.util.zip.ZipFile;

/**
 * Generates the bytecode of a subclass of the given type whose overridden methods
 * record and play back calls and either delegate to the superclass or return a default value.
 */
class MockingbirdSubclassGenerator implements AsmMockingbirdConstants, Opcodes {
    /**
     * Decoded once at class load and read by index as method names, descriptors and name parts, so
     * the order of entries must not change.
     */
    private static final String[] encodedStrings = {
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars("")),
        decodeString(toChars(""))
    };
	/**
	 * Internal-form package prefixes (slashes, not dots); a class whose internal name starts with
	 * any of them gets overrides that return defaults instead of calling super.
	 */
	private static final String[] PACKAGES_OF_DO_NOT_DELEGATE_TO_SUPER =
    {
        extractPackageName(File.class),
        extractPackageName(ZipFile.class),
        extractPackageName(JarFile.class),
        decodeString(toChars("")),
        decodeString(toChars("")),
    };
	/**
	 * Exact internal names of classes whose overrides never call super; filled by the static block
	 * below and checked before the package prefixes.
	 */
	private static final Set CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER = new HashSet();
    static {
		CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(Runtime.class));
		CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(ClassLoader.class));
		CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(Timer.class));
		CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(Random.class));
    	CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(Currency.class));
    	CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(Locale.class));
    	CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(Socket.class));
		CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(ServerSocket.class));
		CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(SocketHandler.class));
		CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.add(Type.getInternalName(FileHandler.class));
    }

	/**
	 * Parsed view of the class being subclassed; read by every generator step, so it is assigned
	 * first in the constructor.
	 */
	private final ClassNodeInfo classInfo;
	private final ClassLoader classLoader;
	/**
	 * False when the class already implements LanvotroProxyMarker; then only abstract methods and
	 * methods declared by system classes are overridden.
	 */
	private final boolean overrideMethods;
	private final String subclassInternalName;
	/**
	 * When set, methods that AsmMockingbirdUtility.isSpecialMethod picks out are not overridden.
	 */
	private final boolean isSubclassOfThrowable;
    private final boolean doNotDelegateToSuper;


    /**
     * The only interface list passed to the ClassWriter, so the generated class implements just
     * this marker type.
     */
    private static final String[] MARKER_INTERFACE =
		new String[] { MOCKINGBIRD_SUBCLASS_PROXY_CLASS_TYPE.getInternalName() };

	/**
	 * canBeInherited returns null when subclassing is allowed and otherwise a reason, which is
	 * appended to the class name in the thrown MockingbirdError.
	 */
	static byte[] generateByteCode(Class c) throws IOException {
		String reason = Utils.canBeInherited(c);
		if (reason != null) {
			throw new MockingbirdError(c.getName() + encodedStrings[5] + reason);
		}

		return (new MockingbirdSubclassGenerator (c))
			.generate();
	}

	/**
	 * classInfo must be set before the last two fields, since computeDoNotDelegateToSuper and
	 * getSubclassName both read it.
	 */
	private MockingbirdSubclassGenerator(Class c) throws IOException {
		this.classInfo = createClassNodeInfo(c);
		this.classLoader = c.getClassLoader();
		this.overrideMethods = !LanvotroProxyMarker.class.isAssignableFrom(c);
		this.isSubclassOfThrowable = Throwable.class.isAssignableFrom(c);
        this.doNotDelegateToSuper = computeDoNotDelegateToSuper(this.classInfo.name);
		this.subclassInternalName = getSubclassName(classInfo);
	}

	/**
	 * The cache returns null for classes outside the bootstrap path, so those are parsed anew on
	 * every call while system classes share one cached node.
	 */
	private ClassNodeInfo createClassNodeInfo(Class c) throws IOException {

		ClassNodeInfo result = SystemClassNodeInfoCache.get(c);
		if (null == result) {
			final boolean onBootStrapClassPath = Utils.isSystemClass(c);
			result = new ClassNodeInfo(AsmMockingbirdUtility.getClassNode(c), onBootStrapClassPath);
		}
		return result;
	}

	private byte[] generate() {

		ClassWriter w = new ClassWriter(
			ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);

		w.visit(
			classInfo.version,
			ACC_PUBLIC + ACC_SUPER,
			subclassInternalName,
			classInfo.signature,
            classInfo.isInterface ? AsmUtil.JAVA_LANG_OBJECT_TYPE .getInternalName(): classInfo.name,
			MARKER_INTERFACE );

		addDefaultConstructor(findConstructor(), w);
		addClinitAndLanvotroClassLoaderField(w);
		addFinalize(w);

		// Holds the first MethodNodeInfo seen per key; the walk visits a class before its
		// supertypes, so the most derived declaration is the one kept.
		Map keyToNodeMap = new HashMap();
		getMethods(keyToNodeMap, this.classLoader, classInfo, new HashSet());

		for (Iterator i = keyToNodeMap.values().iterator(); i.hasNext();) {
			MethodNodeInfo info = (MethodNodeInfo) i.next();

			// Static, private and final methods cannot be overridden, and the key in
			// encodedStrings[14] is excluded as well.
			if (!info.isStatic && !info.isPrivate && !info.isFinal
				&& !encodedStrings[14].equals(info.key)) {
				// proxy classes only get their abstract methods and methods
				// declared by system classes overridden
				if (!isSubclassOfThrowable || !AsmMockingbirdUtility.isSpecialMethod(info.name, info.desc))
					if ( overrideMethods || info.isAbstract || info.declaringClass.isSystemClass)
						addOverrideMethod(info, w);
			}

		}

		return w.toByteArray();
	}

	private void addOverrideMethod(MethodNodeInfo info, ClassVisitor w) {
		MethodVisitor mw;
		int access = (info.access & ACC_SYNCHRONIZED) > 0 ? 0 : ACC_PUBLIC;

		mw = w.visitMethod(
			access,
			info.name,
			info.desc,
			info.signature,
			info.exceptions);

		AsmMockingbirdUtility.
			mockingbirdRecordPlayback(this.subclassInternalName, info, mw);
		Type returnType = info.returnType;
		// Abstract methods have no superclass body to call, so they always get a default return.
		if (info.isAbstract || this.doNotDelegateToSuper) {
			returnDefaultValue(mw, returnType);
		} else {
            // delegate to the superclass unless the class is on the do-not-delegate lists
			AsmMockingbirdUtility.superMethodCall(classInfo.name, info, mw);
			// getOpcode maps IRETURN to the return instruction for the type, e.g. ARETURN for
			// objects, LRETURN for long and RETURN for void.
			mw.visitInsn(returnType.getOpcode(IRETURN));

		}
		// computed by the ClassWriter
		mw.visitMaxs(1, 1);
	}

	private void addFinalize(ClassVisitor w) {
		MethodVisitor mw;
		mw = w.visitMethod(
			ACC_PUBLIC,
			encodedStrings[9],
			encodedStrings[8],
			null, null);
		mw.visitInsn(RETURN);
		// computed by the ClassWriter
		mw.visitMaxs(0, 0);
	}

	/**
	 * Declares a private static final synthetic ClassLoader field and the static initializer that
	 * assigns it through initLanvotroClassLoaderField.
	 */
	private void addClinitAndLanvotroClassLoaderField(ClassVisitor w) {
		w.visitField(
			ACC_PRIVATE + ACC_FINAL + ACC_STATIC + ACC_SYNTHETIC,
			encodedStrings[11],
			AsmUtil.JAVA_LANG_CLASS_LOADER_TYPE.getDescriptor(),
			null, null);

		MethodVisitor mw = w.visitMethod(
			ACC_STATIC,
			encodedStrings[10],
			encodedStrings[12],
		null, null);

		AsmMockingbirdUtility.initLanvotroClassLoaderField(this.subclassInternalName, mw);
		mw.visitInsn(RETURN);
		// computed by the ClassWriter
		mw.visitMaxs(0, 0);
	}

	/**
	 * The superclass has no constructor that can be called with arguments the caller supplies, so
	 * one default value is pushed per parameter of the chosen constructor. For example, a
	 * constructor (int, String) gets an int default and a String default pushed before
	 * INVOKESPECIAL; with no constructor found, Object's constructor is called.
	 */
	private void addDefaultConstructor(MethodNodeInfo info, ClassVisitor w) {
		MethodVisitor mw;
		mw = w.visitMethod(
			ACC_PUBLIC,
			encodedStrings[3],
			encodedStrings[4],
			null, null);
		mw.visitVarInsn(ALOAD, 0);
		if (info != null) {
			Type[] paramTypes = info.getParamTypes();
			for (int i = 0; i < paramTypes.length; i++)
				AsmMockingbirdUtility.loadDefaultValue(paramTypes[i], mw);
		}
		mw.visitMethodInsn(
			INVOKESPECIAL,
			info==null ? AsmUtil.JAVA_LANG_OBJECT_TYPE.getInternalName() : classInfo.name,
			encodedStrings[2], info==null ? encodedStrings[1] : info.desc,
                false);
		mw.visitVarInsn(ALOAD, 0);

		mw.visitInsn(RETURN);
		// computed by the ClassWriter
		mw.visitMaxs(1, 1);
	}

	/**
	 * A shorter descriptor means fewer or simpler parameters, e.g. "()V" wins over "(I)V"; on
	 * equal lengths the earlier constructor stays.
	 */
	private MethodNodeInfo findConstructor() {
		MethodNodeInfo[] infos = classInfo.getMethods();
		MethodNodeInfo result = null;
		for (int i = 0; i < infos.length; i++) {
			MethodNodeInfo newCandidate = infos[i];
			// pick the shortest descriptor.
			if (encodedStrings[0].equals(newCandidate.name) &&
				(result == null || newCandidate.desc.length() < result.desc.length()))
				result = newCandidate;
		}
		return result;
	}

	/**
	 * Primitives push their default directly; references ask GET_DEFAULT_VALUE for a value by type
	 * name and cast it. CHECKCAST needs an array's descriptor, e.g. "[Ljava/lang/String;", but a
	 * plain class's internal name, e.g. "java/lang/String".
	 */
	private void returnDefaultValue(MethodVisitor mw, Type returnType) {
		if (AsmMockingbirdUtility.isPrimitive(returnType)) {
			AsmMockingbirdUtility.loadDefaultValue(returnType, mw);
			mw.visitInsn(returnType.getOpcode(IRETURN));

		} else {
			// arrays are cast by descriptor, other types by internal name
			final String arg = returnType.getSort() == Type.ARRAY ? returnType.getDescriptor() : returnType.getInternalName();
			mw.visitLdcInsn(arg);
			GET_DEFAULT_VALUE.visitMethod(mw);
			mw.visitTypeInsn(CHECKCAST, arg);
			mw.visitInsn(returnType.getOpcode(IRETURN));
		}
	}

	/**
	 * Walks depth-first: this node, then its whole superclass chain, then each interface, sharing
	 * the map and blocked-key set. A supertype that cannot be read is skipped, and its methods are
	 * then simply not overridden.
	 */
	private static void getMethods(Map map, ClassLoader loader,
		ClassNodeInfo node, Set instrumentedPublic) {

		getMethods(map, node, instrumentedPublic );
		if (node.superName != null){
			try {
				getMethods(map, loader, findClassNodeInfo(loader, node.superName),
					instrumentedPublic);
			} catch (IOException e) {
				// eat it, we can't instrument what we cannot find.
			}
		}
		String[] ifaces = node.interfaces;
		for (int i = 0; i < ifaces.length; i++) {
			try {
				getMethods(map, loader, findClassNodeInfo(loader, ifaces[i]),
					instrumentedPublic);
			} catch (IOException e) {
				// eat it, we can't instrument what we cannot find.
			}
		}
	}

	/**
	 * Object always comes from the cache, which exposes only a few of its methods; a null loader
	 * means bootstrap, so the node is marked as a system class.
	 */
	private static ClassNodeInfo findClassNodeInfo(ClassLoader loader, String className) throws IOException {
		if (AsmUtil.JAVA_LANG_OBJECT_TYPE.getInternalName().equals(className))
			return SystemClassNodeInfoCache.get(Object.class);

		ClassNode classNode = AsmMockingbirdUtility.getClassNode(loader, className + encodedStrings[13]);
		return new ClassNodeInfo(classNode, loader == null);
	}

	/**
	 * Blocking a key only stops later, less derived nodes from adding it; an entry already in the
	 * map from a subclass stays.
	 */
	private static void getMethods(Map map, ClassNodeInfo node,
		Set instrumentedPublic) {

		// Package-private methods of classes in java packages are blocked, since the generated
		// subclass does not share their package.
		final boolean sameClassLoader =
			AsmMockingbirdUtility.isInJavaPackage(node.name);

		MethodNodeInfo[] infos = node.getMethods();
		for (int i = 0; i < infos.length; i++) {
			MethodNodeInfo info = infos[i];
			if (!info.isPrivate && !info.isStatic &&
				!info.name.startsWith("") && !info.isSynthetic)   {
				String key = info.key;

				if ((sameClassLoader && info.isPackageFriendly) ||
						/*
						 * Final methods of system classes go into instrumentedPublic
						 * so that neither they nor any method with the same key
						 * further up the hierarchy are overridden.
						 */
					(node.isSystemClass && info.isFinal)) {
					instrumentedPublic.add(key);
				} else {
					if (!instrumentedPublic.contains(key)) {
						if (null == map.get(key))
							map.put(key, info);
					}
				}
			}
		}
	}

	/**
	 * The result is prefix + original internal name + suffix; only system classes get a prefix,
	 * with its dots turned into slashes to match internal form.
	 */
	static String getSubclassName(ClassNodeInfo classInfo) {
        String name = classInfo.name;
		String prefix = classInfo.isSystemClass ? encodedStrings[6].replace('.', '/') : "";
        return prefix + name + encodedStrings[7];
	}

    /**
     * Prefix matching uses startsWith on the internal name, so classes in subpackages of a listed
     * package also match.
     */
    private boolean computeDoNotDelegateToSuper(String name)
    {
        if (CLASSES_OF_DO_NOT_DELEGATE_TO_SUPER.contains(name)) return true;

        for (int i = 0; i < PACKAGES_OF_DO_NOT_DELEGATE_TO_SUPER.length; i++)
        {
            if (name.startsWith(PACKAGES_OF_DO_NOT_DELEGATE_TO_SUPER[i]))
                return true;
        }

        return false;
    }

	/**
	 * Turns a class's package into internal form, e.g. File gives "java/io".
	 */
	private static String extractPackageName(Class c) {
		return c.getPackage().getName().replace('.', '/') + "";
	}
	/**
	 * XORs character i with key entry i mod 5, in place, and interns the result.
	 */
	private static String decodeString(char[] chars) {
		int CONSTANT_PADDING_VALUE_ASM_MOCKINGBIRD_SUBCLASS_GENERATOR = 5;
		int PADDING_CONSTANTS_ARRAY[] = {98,75,84,35,54};

		for(int pos = 0; chars.length > pos;pos++) {
			int mod = pos%CONSTANT_PADDING_VALUE_ASM_MOCKINGBIRD_SUBCLASS_GENERATOR;
			chars[pos] =(char) (chars[pos]^PADDING_CONSTANTS_ARRAY[mod]);
		}
		return(new String(chars).intern());
	}

	/**
	 * A one-character input has its first char XORed with a fixed value before decodeString
	 * applies the cycling key.
	 */
	private static char[] toChars(String encodedString) {
		char[] encodedChars = encodedString.toCharArray();
		final int length = encodedChars.length;
		if (length < 2) {
			encodedChars[0]^=54;
		}
		return encodedChars;
	}

}
