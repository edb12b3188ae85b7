/*
 * Fills a static map from a class to a ValueGenerator on first use, and hands out default values
 * for classes through getDefaultValue. Constant generators give back a fixed object at once. Other
 * generators make reflective calls, such as a public no-argument constructor, a static no-argument
 * method or a short chain of calls, and return CallRecords linked by getNext. getDefaultValue
 * reports each record in the chain to Mockingbird's invocation handler and returns the last
 * result. Arrays and ClassLoader are answered before the map is consulted, and interfaces missing
 * from the map can get a proxy; getDefaultValue calls initDefaultValueMap before any lookup.
 */
package com.lanvotro.lib.mockingbird;

import com.lanvotro.lib.io.NullFileOutputStream;
import com.lanvotro.lib.io.NullFileWriter;
import com.lanvotro.lib.io.NullPrintStream;
import com.lanvotro.lib.io.NullPrintWriter;
import com.lanvotro.lib.mockingbird.invocation.CallRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSequentialList;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.SocketHandler;
import java.util.logging.StreamHandler;
import java.util.logging.XMLFormatter;

/**
 * Defines default values for types, and records the calls that produce them.
 */
public abstract class DefaultValueMap {
	/**
	 * Method, field and class names used by the reflective lookups below, filled once in the
	 * static block through decodeString and prepareChars.
	 */
	private static final String[] encodedNames;

	static {
		// The slots are read by fixed index across the class (0 for a field of Integer, 1 for a
		// String method, 2 for a Mockingbird method, 4 for the array call and so on), so the order
		// of these assignments must not change.
		encodedNames = new String[10];
		encodedNames[0] = decodeString(prepareChars(""));
		encodedNames[1] = decodeString(prepareChars(""));
		encodedNames[2] = decodeString(prepareChars(""));
		encodedNames[3] = decodeString(prepareChars(""));
		encodedNames[4] = decodeString(prepareChars(""));
		encodedNames[5] = decodeString(prepareChars(""));
		encodedNames[6] = decodeString(prepareChars(""));
		encodedNames[7] = decodeString(prepareChars(""));
		encodedNames[8] = decodeString(prepareChars(""));
		encodedNames[9] = decodeString(prepareChars(""));
	}

	/**
	 * Shared boxed defaults: getDefaultValue returns these same instances on every call, not new
	 * objects.
	 */
	public static final Byte BYTE_ZERO = new Byte((byte) 0);

	/**
	 * Several classes can share one generator here, for example List, AbstractList and ArrayList.
	 * Only initDefaultValueMap and its helpers write to it, and a nonzero size is taken to mean
	 * the map is complete.
	 */
	private static final Map defaultValueMap = new HashMap();

	public static final Double DOUBLE_ZERO = new Double(0);

	/**
	 * Passed to reflection to select, and then call, constructors and methods that take no
	 * arguments.
	 */
	public static final Class[] EMPTY_CLASS_ARRAY = new Class[] { };

	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[] { };

	public static final Float FLOAT_ZERO = new Float(0);

	public static final Integer INTEGER_ZERO = new Integer(0);

	public static final Long LONG_ZERO = new Long(0);

	/**
	 * Set by getMockingbirdGetProxyObjectMethod; it stays null when that lookup fails, and then
	 * the lookup runs again on the next call.
	 */
	private static Method mockingbirdGetProxyObjectMethod;

	public static int MARKER_FOR_INTERCEPTOR_END = 0;

	public static int MARKER_FOR_INTERCEPTOR_START = 0;

	public static final Short SHORT_ZERO = new Short((short) 0);

	/**
	 * The default for char and Character is a space, not the zero character.
	 */
	public static final Character SPACE_CHAR = new Character(' ');

	/**
	 * Maps c only to itself, building each value with c's own public no-argument constructor.
	 */
	private static void addClassConstructorToMap(final Class c) {
		addClassConstructorToMap(c, new Class[] { c });
	}

	/**
	 * Every class in classesToMap gets the same generator, which builds a new c on each request.
	 * When c has no public no-argument constructor nothing is registered, and those classes fall
	 * through to the proxy-or-null path of getDefaultValue.
	 */
	private static void addClassConstructorToMap(final Class c,
			final Class[] classesToMap) {
		final Constructor defaultConstructor = getDefaultConstructor(c);

		if (defaultConstructor != null) {
			addGeneratorToMap(new ValueGeneratorUsingDefaultConstructor(
					defaultConstructor), classesToMap);
		}
	}

	/**
	 * The method must be static, because it is invoked with a null target; if it is missing or not
	 * static, the record is null and getDefaultValue returns null for c.
	 */
	private static void addClassMethodToMap(final Class c, final String s) {
		defaultValueMap.put(c, new ValueGenerator() {
			public CallRecord getCallRecord() {
				return createCallRecord(c, s);
			}
		});
	}

	private static void addConstantValueToMap(final Object value,
			final Class[] classes) {
		addGeneratorToMap(new ConstantValueGenerator(value), classes);
	}

	/**
	 * A later put for the same class replaces an earlier one, so the call order in
	 * initDefaultValueMap decides which generator a class keeps.
	 */
	private static void addGeneratorToMap(final ValueGenerator vg,
			final Class[] classes) {
		for (int i = 0; i < classes.length; i++) {
			final Class c = classes[i];
			defaultValueMap.put(c, vg);
		}
	}

	/**
	 * Writers and output streams map to in-memory or null-backed classes that have no-argument
	 * constructors, so no real file is opened.
	 */
	private static void addJavaIO() {
		addClassConstructorToMap(StringWriter.class, new Class[] {
				Writer.class, StringWriter.class });
		addClassConstructorToMap(ByteArrayOutputStream.class, new Class[] {
				OutputStream.class, ByteArrayOutputStream.class });
		addClassConstructorToMap(NullFileWriter.class,
				new Class[] { FileWriter.class });
		addClassConstructorToMap(NullFileOutputStream.class,
				new Class[] { FileOutputStream.class });
		addClassConstructorToMap(NullPrintStream.class,
				new Class[] { PrintStream.class });
		addClassConstructorToMap(NullPrintWriter.class,
				new Class[] { PrintWriter.class });
		// Two-step chain: the first record calls Array's static (Class, int) method with
		// byte.class and zero. Its return value becomes the byte[] argument of the
		// ByteArrayInputStream constructor in the second record, whose result getDefaultValue
		// returns.
		addGeneratorToMap(new ValueGenerator() {
			private static final String methodName;
			static {
				methodName = decodeString(prepareChars(""));
			}
			public CallRecord getCallRecord() {
				Class c = Array.class;
				Class c2 = ByteArrayInputStream.class;

				CallRecord cr = createCallRecord(c, methodName, new Class[] {
						Class.class, int.class }, new Object[] { byte.class,
						INTEGER_ZERO });
				cr.setNext(createCallRecordForConstructor(c2, new Class[] {
						byte[].class }, new Object[] { cr.getReturnValue() }));
				return cr;
			}

			// XORs each character in place with one of five keys, picked by position modulo 5, and
			// interns the result.
			private static String decodeString(char[] chars) {
				int n = 0;
				for (int i = chars.length; i > n; n++) {
					int oKey;
					switch (n % 5) {
					case 0:
						oKey = 48;
						break;
					case 1:
						oKey = 36;
						break;
					case 2:
						oKey = 105;
						break;
					case 3:
						oKey = 41;
						break;
					default:
						oKey = 93;
						break;
					}
					chars[n] = (char) (chars[n] ^ oKey);
				}
				return new String(chars).intern();
			}

			private static char[] prepareChars(String str) {
				char[] bytes = str.toCharArray();
				if (bytes.length < 2)
					bytes[0] = (char) (bytes[0] ^ 0x5d);
				return bytes;
			}
		}, new Class[] { InputStream.class, ByteArrayInputStream.class });
		// Builds a new StringReader on each request through its (String) constructor, with the
		// single element of value as the argument.
		addGeneratorToMap(new ValueGenerator() {
			private final Object[] value = { "" };
			public CallRecord getCallRecord() {
				Class c = StringReader.class;
				return createCallRecordForConstructor(c, new Class[] { String.class }, value);
			}
		}, new Class[] { Reader.class, StringReader.class });
	}

	/**
	 * Logger comes from a static no-argument method, while handlers and formatters come from
	 * no-argument constructors. A constructor that throws is caught only later, in the generator,
	 * and gives a null default.
	 */
	private static void addJavaLogging() {
		addClassMethodToMap(Logger.class, encodedNames[3]);
		addClassConstructorToMap(ErrorManager.class);
		addClassConstructorToMap(FileHandler.class, new Class[] { Handler.class,
				StreamHandler.class, FileHandler.class });
		addClassConstructorToMap(SocketHandler.class);
		addClassConstructorToMap(SimpleFormatter.class, new Class[] {
				Formatter.class, SimpleFormatter.class });
		addClassConstructorToMap(XMLFormatter.class);
	}

	private static void addJavaNet() {
		addClassConstructorToMap(Socket.class);
		addClassConstructorToMap(ServerSocket.class);
	}

	/**
	 * Collection interfaces and abstract bases map to concrete classes: Collection and Set to
	 * LinkedHashSet, List to ArrayList, Map to LinkedHashMap, and sorted kinds to TreeSet or
	 * TreeMap. Each request builds a fresh empty instance.
	 */
	private static void addJavaUtil() {
		addClassConstructorToMap(LinkedHashSet.class, new Class[] {
				Collection.class, AbstractCollection.class, Set.class,
				AbstractSet.class, HashSet.class, LinkedHashSet.class });
		addClassConstructorToMap(TreeSet.class, new Class[] { SortedSet.class,
				TreeSet.class });
		addClassConstructorToMap(ArrayList.class, new Class[] { List.class,
				AbstractList.class, ArrayList.class });
		addClassConstructorToMap(LinkedList.class, new Class[] {
				AbstractSequentialList.class, LinkedList.class });
		addClassConstructorToMap(Vector.class);
		addClassConstructorToMap(LinkedHashMap.class, new Class[] { Map.class,
				AbstractMap.class, HashMap.class, LinkedHashMap.class });
		addClassConstructorToMap(IdentityHashMap.class);
		addClassConstructorToMap(WeakHashMap.class);
		addClassConstructorToMap(TreeMap.class, new Class[] { SortedMap.class,
				TreeMap.class });
		addClassConstructorToMap(Hashtable.class, new Class[] {
				Dictionary.class, Hashtable.class });
		addClassConstructorToMap(BitSet.class);
		addClassConstructorToMap(Stack.class);
		addClassConstructorToMap(Date.class);
		addClassConstructorToMap(Properties.class);
		addClassConstructorToMap(Random.class);
		addClassConstructorToMap(Timer.class);
		addClassMethodToMap(Calendar.class, encodedNames[7]);
		addClassMethodToMap(Locale.class, encodedNames[5]);
		addClassMethodToMap(TimeZone.class, encodedNames[6]);
		// Two-step chain: a static no-argument method of Locale runs first, and its result is
		// passed to a static Currency method that takes a Locale. That second result is the
		// default.
		defaultValueMap.put(Currency.class, new ValueGenerator() {
			private static final String[] encodedNames;
			static {
				encodedNames = new String[2];
				encodedNames[0] = decodeString(prepareChars(""));
				encodedNames[1] = decodeString(prepareChars(""));
			}
			public CallRecord getCallRecord() {
				Class c = Locale.class;
				Class c2 = Currency.class;
				CallRecord cr = createCallRecord(c, encodedNames[0]);
				cr.setNext(createCallRecord(c2, encodedNames[1], new Class[] {
						Locale.class }, new Object[] { cr.getReturnValue() }));
				return cr;
			}

			private static String decodeString(char[] chars) {
				int n = 0;
				for (int i = chars.length; i > n; n++) {
					int oKey;
					switch (n % 5) {
					case 0:
						oKey = 37;
						break;
					case 1:
						oKey = 61;
						break;
					case 2:
						oKey = 68;
						break;
					case 3:
						oKey = 43;
						break;
					default:
						oKey = 99;
						break;
					}
					chars[n] = (char) (chars[n] ^ oKey);
				}
				return new String(chars).intern();
			}

			private static char[] prepareChars(String str) {
				char[] bytes = str.toCharArray();
				if (bytes.length < 2)
					bytes[0] = (char) (bytes[0] ^ 0x63);
				return bytes;
			}
		});
		// Builds a new empty Vector, then calls a no-argument instance method on it;
		// getDefaultValue returns the result of the second record.
		defaultValueMap.put(Enumeration.class, new ValueGenerator() {
			private static final String methodName;
			static {
				methodName = decodeString(prepareChars(""));
			}
			public CallRecord getCallRecord() {
				Class c = Vector.class;
				Class c3 = Vector.class;
				CallRecord cr = createCallRecordForConstructor(c,
						EMPTY_CLASS_ARRAY, EMPTY_OBJECT_ARRAY);
				cr.setNext(createCallRecord(c3, methodName, cr.getReturnValue(),
						EMPTY_CLASS_ARRAY, EMPTY_OBJECT_ARRAY));
				return cr;
			}

			private static String decodeString(char[] chars) {
				int n = 0;
				for (int i = chars.length; i > n; n++) {
					int oKey;
					switch (n % 5) {
					case 0:
						oKey = 72;
						break;
					case 1:
						oKey = 94;
						break;
					case 2:
						oKey = 66;
						break;
					case 3:
						oKey = 73;
						break;
					default:
						oKey = 65;
						break;
					}
					chars[n] = (char) (chars[n] ^ oKey);
				}
				return new String(chars).intern();
			}

			private static char[] prepareChars(String str) {
				char[] bytes = str.toCharArray();
				if (bytes.length < 2)
					bytes[0] = (char) (bytes[0] ^ 0x41);
				return bytes;
			}
		});
		// Same pattern as the Enumeration generator: a new empty HashSet, then a no-argument
		// instance method called on that set.
		defaultValueMap.put(Iterator.class, new ValueGenerator() {
			private static final String methodName;
			static {
				methodName = decodeString(prepareChars(""));
			}
			public CallRecord getCallRecord() {
				Class c = HashSet.class;
				Class c3 = HashSet.class;
				CallRecord cr = createCallRecordForConstructor(c,
						EMPTY_CLASS_ARRAY, EMPTY_OBJECT_ARRAY);
				cr.setNext(createCallRecord(c3, methodName, cr.getReturnValue(),
						EMPTY_CLASS_ARRAY, EMPTY_OBJECT_ARRAY));
				return cr;
			}

			private static String decodeString(char[] chars) {
				int n = 0;
				for (int i = chars.length; i > n; n++) {
					int oKey;
					switch (n % 5) {
					case 0:
						oKey = 91;
						break;
					case 1:
						oKey = 71;
						break;
					case 2:
						oKey = 61;
						break;
					case 3:
						oKey = 29;
						break;
					default:
						oKey = 118;
						break;
					}
					chars[n] = (char) (chars[n] ^ oKey);
				}
				return new String(chars).intern();
			}

			private static char[] prepareChars(String str) {
				char[] bytes = str.toCharArray();
				if (bytes.length < 2)
					bytes[0] = (char) (bytes[0] ^ 0x76);
				return bytes;
			}
		});
	}

	/**
	 * Shorthand for a static method that takes no arguments.
	 */
	private static CallRecord createCallRecord(Class c, String s) {
		return createCallRecord(c, s, EMPTY_CLASS_ARRAY,
				EMPTY_OBJECT_ARRAY);
	}

	/**
	 * A null instance means the method is called as a static method.
	 */
	private static CallRecord createCallRecord(Class c, String s,
			Class[] paramTypes, Object[] params) {
		return createCallRecord(c, s, null, paramTypes, params);
	}

	/**
	 * Finds the public method by name and parameter types, invokes it, and wraps the method,
	 * target, arguments and result. Any exception, such as a missing method, an exception thrown
	 * inside the call, or an instance method called on a null target, gives null.
	 */
	private static CallRecord createCallRecord(Class c, String s,
			Object instance, Class[] paramTypes, Object[] params) {
		try {
			Method m = c.getMethod(s, paramTypes);
			return new CallRecord(m, instance, params, m.invoke(instance,
					params));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same as createCallRecord, but runs a public constructor; the target is always null, and any
	 * failure gives null.
	 */
	private static CallRecord createCallRecordForConstructor(final Class c,
			final Class[] cls, final Object[] objs) {
		try {
			final Constructor constructor = c.getConstructor(cls);
			return new CallRecord(constructor, null, objs, constructor
					.newInstance(objs));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * getConstructor sees only public constructors, so a class whose no-argument constructor is
	 * not public gives null here.
	 */
	public static Constructor getDefaultConstructor(Class c) {
		try {
			return c.getConstructor(EMPTY_CLASS_ARRAY);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Allows a proxy for interfaces that have no entry in the map.
	 */
	public static Object getDefaultValue(Class c) {
		return getDefaultValue(c, true);
	}

	public static Object getDefaultValue(Class c, boolean proxyOkay) {
		CallRecord cr;
		// Arrays never use the map. Array's static (Class, int) method is called with the
		// component type and zero, for example int.class for int[].
		if (c.isArray()) {
			final Class h = Array.class;
			cr = createCallRecord(h, encodedNames[4], new Class[] {
					Class.class, int.class }, new Object[] {
					c.getComponentType(), INTEGER_ZERO });
			Mockingbird.getInvocationHandler().recordCall(cr, false);
			return cr.getReturnValue();
		}

		// Returns the current thread's context loader directly, without recording a call or
		// filling the map.
		if (ClassLoader.class.equals(c)) {
			return Thread.currentThread().getContextClassLoader();
		}

		// Placed after the array and ClassLoader checks, so those two cases never fill the map.
		initDefaultValueMap();

		final ValueGenerator vg = (ValueGenerator) defaultValueMap.get(c);
		if (vg != null) {
			// Constants are returned without recording any call.
			if (vg instanceof ConstantValueGenerator) {
				return ((ConstantValueGenerator) vg).value;
			} else {
				Object ret = null;

				// Walks the chain from its head, recording each call in order and keeping the
				// latest result. For Enumeration, the Vector constructor is recorded first, then
				// the method call, and that call's result is returned. A null head records nothing
				// and returns null.
				cr = vg.getCallRecord();
				if (cr != null) {
					Mockingbird.getInvocationHandler().recordCall(cr, false);
					ret = cr.getReturnValue();
					while ((cr = cr.getNext()) != null) {
						Mockingbird.getInvocationHandler().recordCall(cr,
								false);
						ret = cr.getReturnValue();
					}
				}
				return ret;
			}
		} else if (proxyOkay) {
			boolean hasValue = false;

			// Only interfaces get a proxy. Classes missing from the map, and any type when
			// proxyOkay is false, end at the final null.
			if (Modifier.isInterface(c.getModifiers())) {
				hasValue = true;
			}

			if (hasValue) {
				// It is an interface, so return a proxy object.
				try {
					Object o = Mockingbird.getProxyObject(c);
					// The recorded call names the Mockingbird method found by
					// getMockingbirdGetProxyObjectMethod, with c as its argument.
					Mockingbird.getInvocationHandler().recordCall(
							new CallRecord(getMockingbirdGetProxyObjectMethod(),
									null, new Object[] { c }, o), false);
					return o;
				} catch (Throwable t) {

				}
			}
		}
		return null;
	}

	/**
	 * Looks up a public no-argument Mockingbird method by the name in encodedNames[2] and caches
	 * it in the static field.
	 */
	private static Method getMockingbirdGetProxyObjectMethod() {
		if (mockingbirdGetProxyObjectMethod == null) {
			try {
				mockingbirdGetProxyObjectMethod = Mockingbird.class
						.getMethod(encodedNames[2]);
			} catch (Exception e) {
			}
		}

		return mockingbirdGetProxyObjectMethod;
	}

	/**
	 * Guards the filling of the map in initDefaultValueMap.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Returns at once when the map already has entries. Otherwise it registers the groups under
	 * LOCK in a fixed order, which matters because a later put replaces an earlier one.
	 */
	private static void initDefaultValueMap() {
		if (defaultValueMap.size() > 0) {
			return;
		}

		synchronized (LOCK) {
			addJavaLang();
			addConstantValueToMap(Boolean.FALSE, new Class[] { Boolean.class,
					Boolean.TYPE });
			addConstantValueToMap(SPACE_CHAR, new Class[] { Character.class,
					Character.TYPE });
			addConstantValueToMap(BYTE_ZERO, new Class[] { Byte.class,
					Byte.TYPE });
			addConstantValueToMap(SHORT_ZERO, new Class[] { Short.class,
					Short.TYPE });
			// Number maps to the Integer zero, so any Number-typed default is an Integer.
			addConstantValueToMap(INTEGER_ZERO, new Class[] { Number.class,
					Integer.TYPE, Integer.class });
			addConstantValueToMap(LONG_ZERO, new Class[] { Long.class,
					Long.TYPE });
			addConstantValueToMap(FLOAT_ZERO, new Class[] { Float.class,
					Float.TYPE });
			addConstantValueToMap(DOUBLE_ZERO, new Class[] { Double.class,
					Double.TYPE });
			// Format and DateFormat give a new SimpleDateFormat, and NumberFormat gives a new
			// DecimalFormat, each built with its no-argument constructor.
			addClassConstructorToMap(SimpleDateFormat.class, new Class[] {
					Format.class, DateFormat.class, SimpleDateFormat.class });
			addClassConstructorToMap(DecimalFormat.class, new Class[] {
					NumberFormat.class, DecimalFormat.class });
			addJavaLangReflect();
			addJavaUtil();
			addJavaIO();
			addJavaNet();
			addJavaLogging();
		}
	}

	private static void addJavaLang() {
		// void and String share one constant generator.
		addConstantValueToMap("", new Class[] { Void.TYPE, String.class });
		addClassConstructorToMap(StringBuffer.class, new Class[] {
				StringBuffer.class });
		addClassMethodToMap(Runtime.class, encodedNames[9]);

		// The class is loaded by name when the map is filled. If it cannot be loaded, nothing is
		// registered and the exception is dropped.
		try {
			Class c = Class
					.forName(encodedNames[8]);
			addClassConstructorToMap(c, new Class[] {
					c });
		} catch (Exception e) {

		}
	}

	/**
	 * Reflection types map to fixed objects: Class to String.class, Constructor to String's
	 * no-argument constructor, Method to a no-argument String method, and Field to a public field
	 * of Integer. A failed lookup just leaves that type unmapped.
	 */
	private static void addJavaLangReflect() {
		defaultValueMap.put(Class.class, new ConstantValueGenerator(
				String.class));

		try {
			defaultValueMap.put(Constructor.class, new ConstantValueGenerator(
					String.class.getConstructor(new Class[] {})));
		} catch (Exception e) {
			// ignore.
		}

		try {
			defaultValueMap.put(Method.class, new ConstantValueGenerator(
					String.class.getMethod(encodedNames[1], new Class[] {})));
		} catch (Exception e) {
			// ignore.
		}

		try {
			defaultValueMap.put(Field.class, new ConstantValueGenerator(
					Integer.class.getField(encodedNames[0])));
		} catch (Exception e) {
			// ignore.
		}
	}

	/**
	 * XORs each character in place with a key picked by position modulo 5, and interns the result
	 * so that equal names share one String.
	 */
	private static String decodeString(char[] chars) {
		int n = 0;
		for (int i = chars.length; i > n; n++) {
			int oKey = -1;
			switch (n % 5) {
			case 0:
				oKey = '~';
				break;
			case 1:
				oKey = '$';
				break;
			case 2:
				oKey = 'm';
				break;
			case 3:
				oKey = ' ';
				break;
			default:
				oKey = '@';
				break;
			}
			chars[n] = (char) (chars[n] ^ oKey);
		}
		return new String(chars).intern();
	}

	private static char[] prepareChars(String str) {
		char[] bytes = str.toCharArray();
		if (bytes.length < 2)
			bytes[0] = (char) (bytes[0] ^ '@');
		return bytes;
	}
}
