/*
 * Keeps one ClassNodeInfo per bootstrap class, keyed by class name and built lazily under the
 * class lock. Classes outside the bootstrap path get null, so callers parse those themselves.
 * java.lang.Object is wrapped in a subclass whose getMethods reports only methods whose keys are
 * in a fixed set, so a generator walking the hierarchy sees just those Object methods.
 */
package com.lanvotro.mockingbird.instrumenter;

import com.lanvotro.lib.mockingbird.Utils;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// Caches the class node info of system classes. For java.lang.Object only
// a few instrumentable methods are kept.
class SystemClassNodeInfoCache {
	/**
	 * Class name to ClassNodeInfo; only read and written inside the synchronized get.
	 */
	private static final Map map = new HashMap();

	static synchronized ClassNodeInfo get(Class c) throws IOException {

		final boolean onBootStrapClassPath = Utils.isSystemClass(c);
		if (!onBootStrapClassPath)
			return null;

		ClassNodeInfo result = (ClassNodeInfo)map.get(c.getName());
		if (null == result) {
			ClassNode classNode = AsmMockingbirdUtility.getClassNode(c);

			if (Object.class.equals(c))
				result = new JavaLangObjectClassNodeInfo(classNode);
			else
				result = new ClassNodeInfo(classNode, true);

			map.put(c.getName(), result);
		}
		return result;
	}

	/**
	 * Filters Object's methods to those whose key appears in instrumentableMethods; the keys built
	 * below must match MethodNodeInfo.key exactly or the method is dropped.
	 */
	static class JavaLangObjectClassNodeInfo extends ClassNodeInfo {
		private static final Set instrumentableMethods = new HashSet();

		// keys of the java.lang.Object methods that may be instrumented
		static {
			instrumentableMethods.add(decodeString(toChars(""))+
				Type.getDescriptor(Object.class)+
				"" +
				Type.getDescriptor(boolean.class));

			instrumentableMethods.add(decodeString(toChars(""))+
				Type.getDescriptor(Object.class));

			instrumentableMethods.add(decodeString(toChars(""))+Type.getDescriptor(String.class));

			instrumentableMethods.add(decodeString(toChars(""))+Type.getDescriptor(int.class));
		}

		private static boolean isInstrumentable(MethodNodeInfo info) {
			return instrumentableMethods.contains(info.key);
		}

		private Map myMap;
		/**
		 * Filtering happens once here; getMethods afterwards only reads myMap.
		 */
		private JavaLangObjectClassNodeInfo(ClassNode node) {
			super(node, true);

			MethodNodeInfo[] methods = super.getMethods();
			myMap = new HashMap();

			for (int i = 0; i < methods.length; i++) {
				MethodNodeInfo info = methods[i];
				if (isInstrumentable(info))
					myMap.put(info.key, info);
			}
		}

		@Override
		public MethodNodeInfo[] getMethods() {
			// Builds a new array on each call, in HashMap order rather than declaration order.
			return (MethodNodeInfo[]) myMap.values().toArray(new MethodNodeInfo[0]);
		}
		private static final int CONSTANT_PADDING_VALUE_JAVALANGOBJECTCLASSNODEINFO = 5;

		/**
		 * Same scheme as the generator's decoder, but with its own key: character i is XORed with
		 * entry i mod 5 and the result interned.
		 */
		private static String decodeString(char[] chars) {
			int PADDING_CONSTANTS_ARRAY[] = {73,72,121,31,94};

			for(int pos = 0; chars.length > pos;pos++) {
				int mod = pos%CONSTANT_PADDING_VALUE_JAVALANGOBJECTCLASSNODEINFO;
				chars[pos] =(char) (chars[pos]^PADDING_CONSTANTS_ARRAY[mod]);
			}
			return(new String(chars).intern());
		}

		private static char[] toChars(String encodedString) {
			char[] encodedChars = encodedString.toCharArray();
			final int length = encodedChars.length;
			if (length < 2) {
				encodedChars[0]^= 94;
			}
			return encodedChars;
		}
	}
}
