/*
 * Routes intercepted method calls to registered MethodInterceptor objects and turns their results
 * into a Value for the caller. Lookup goes from the class internal name to the method name, then
 * to a DescriptorMap keyed by the parameter part of the descriptor, so overloads with equal
 * parameters but different return types share one entry. intercept sets the matched Container's
 * signature and invokes the interceptor. It returns null when the interceptor answers with the
 * DO_ORIGINAL or DO_NOTHING sentinel, and otherwise the result converted to the method's return
 * type. Type mismatches are logged once per message and rethrown, other throwables go to
 * Utils.handleExceptions, and a static Listener, when set, sees each outcome that was not
 * deferred.
 */
package com.lanvotro.lib.interceptor;

import com.lanvotro.common.logging.LanvotroLogger;
import com.lanvotro.common.types.MethodSignature;
import com.lanvotro.common.util.ClassCacheMap;
import com.lanvotro.common.util.StringUtility;
import com.lanvotro.lib.mockingbird.Caller;
import com.lanvotro.lib.mockingbird.ClassCache;
import com.lanvotro.lib.mockingbird.MethodCache;
import com.lanvotro.lib.mockingbird.TypeMismatchedError;
import com.lanvotro.lib.mockingbird.Utils;
import com.lanvotro.lib.mockingbird.Value;
import com.lanvotro.lib.mockingbird.tape.ExceptionHolder;
import org.objectweb.asm.Type;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class Interceptor {
	
	/**
	 * The private constructor means no instance is ever made, since every member is static.
	 */
	private Interceptor() {}

	/**
	 * When set, this receives each call outcome that was not deferred, from the finally block of
	 * intercept; when null, no notification happens.
	 */
	private static Listener listener;
	
	// Strings are stored XOR-encoded and decoded during class initialization.
	private static final String[] encodedStrings = 
		new String [] {
					decodeString(toXorChars("")), //0
					decodeString(toXorChars("")), //1
					decodeString(toXorChars("")), //2
					decodeString(toXorChars("")), //3
					decodeString(toXorChars("")), //4
					decodeString(toXorChars(""))//5
					  };
	
	/**
	 * Reverses the encoding in place on the given array and interns the result, so equal decoded
	 * strings share one instance.
	 */
	private static String decodeString(char[] cipher){
		for(int i=0;i<cipher.length;++i){
			cipher[i]^=(i%5==0?0x7a:i%5==1?0x39:i%5==2?0x1c:i%5==3?0x05:0x3d);
		}
		return new String(cipher).intern();
	}

	private static char[] toXorChars(String s){
		char[] a=s.toCharArray();
		if(a.length<2){
			a[0]^=0x3d;
		}
		return a;
	}

	
	/**
	 * Alias of Value.DO_ORIGINAL; an interceptor returning it makes intercept return null instead
	 * of a Value.
	 */
	public static final Object CALL_ORIGINAL = Value.DO_ORIGINAL;
	private static Map map = new ClassCacheMap(Interceptor.class.getName()+decodeString(toXorChars("")));
	
	/**
	 * Finds a matching interceptor, if any exists
	 */
	public static Object findInterceptor(String clazz, String name, String desc) {
		// Classes listed in noMethodInterceptorSet return before any map lookup.
		if (!isMethodInterceptorsAllowed(clazz)) return null;
		
		Object value = map.get(clazz);
		// Each step may yield null, which falls through to the final return, so a missing class,
		// name or descriptor all give null.
		if (value != null) value = ((Map)value).get(name);
		if (value != null) value = ((DescriptorMap)value).get(desc);
		return value;
	}
	
	private static Set noWaringClasses = new HashSet();
	private static final Set noMethodInterceptorSet = new HashSet();
	
	public static boolean isMethodInterceptorsAllowed(String className){
		// Dots become slashes, so a dotted name such as java.lang.String matches the internal form
		// java/lang/String.
		return ! noMethodInterceptorSet.contains(className.replace('.','/'));
	}
	
	static public Value intercept(Method method, Object thisArg, Object args[]) throws Throwable {
		// These are the ASM forms: String.valueOf(int) gives class java/lang/String and descriptor
		// (I)Ljava/lang/String;, the keys findInterceptor expects.
		String className = Type.getInternalName(method.getDeclaringClass());
		String methodName = method.getName();
		String methodDesc = Type.getMethodDescriptor(method);
		Object interceptorObj = findInterceptor(className, methodName, methodDesc);
		if (interceptorObj != null) {
			// The declaring class's loader is used later to resolve the return and exception
			// types.
			Value ret = intercept(interceptorObj, thisArg, className, methodName, methodDesc, args, method.getDeclaringClass().getClassLoader());
			return ret;
		} else {
			return null;
		}
	}
	static public Value intercept(Object interceptorObj, Object thisArg, String className, String methodName, String methodDesc, Object args[], ClassLoader loader) throws Throwable{
		Value val = null;
		Throwable throwable = null;
		if (interceptorObj == null) return null;
		Container ic = (Container) interceptorObj;
		// This must come before the invocation, because getReturnType, the log message and the
		// listener all read this signature.
		ic.setSignature(methodName, methodDesc);
		Object returnValue = null;
		try {
			returnValue = ic.interceptor.invoke(thisArg, args);
			// Identity checks against the two sentinels; either one leaves val null.
			if (returnValue == Value.DO_ORIGINAL || returnValue == Value.DO_NOTHING) {
				val = null;
			} else {
				val = new Value(Caller.convertValue(ic.getReturnType(loader), returnValue));
			}
		} catch (TypeMismatchedError e) {
			// Set.add returns true only for a message not seen before, so each distinct mismatch
			// is logged once per container, but the error is always rethrown.
			if (ic.messageSet.add(e.toString())) {
				String prefix = encodedStrings[5]+ic.interceptor.getClass().getName()+encodedStrings[4]+e.getMessage();
				TypeMismatchedError tme2 = new TypeMismatchedError(prefix);
				tme2.setStackTrace(e.getStackTrace());
				LanvotroLogger.getUserLogger().warning(StringUtility.cleanTrace(tme2));
			}
			throw e;
		} catch (Throwable t) {
			throwable = t;		
			// Passes the method's declared exception types, which are empty if the method cannot
			// be resolved, and its long-form signature; if this returns normally, val is still
			// null.
			Utils.handleExceptions(new ExceptionHolder(t), ic.getExceptionTypes(thisArg, className, methodName, methodDesc, loader), ic.getSignature().getLongFormNoNames());
		} finally {
			// Runs for both returned and thrown outcomes. When the interceptor threw, returnValue
			// is null, and throwable stays null for a TypeMismatchedError because only the generic
			// catch sets it.
			if (listener != null && returnValue != Value.DO_ORIGINAL && returnValue != Value.DO_NOTHING) {
				listener.notify(ic.getSignature(), thisArg, args, returnValue, throwable);
			}
		}
		return val;
	}

	/**
	 * Notified with the outcome of an intercepted call whose interceptor did not defer
	 * to the original method.
	 */
	public interface Listener {
	    public void notify(MethodSignature signature, Object instance, Object[] args, Object returnValue, Throwable throwable);
	}

	/**
	 * Pairs one interceptor with the signature of its latest call and the messages already logged
	 * for it.
	 */
	static class Container {
		private MethodSignature signature;
		private MethodInterceptor interceptor;
		private Set messageSet;

		/**
		 * m is the receiver passed to MethodCache.find; any failure there, including a null
		 * result, yields an empty array instead of propagating.
		 */
		private Class[] getExceptionTypes(Object m, String receiver, String name, String desc, ClassLoader loader) {
			Class[] ret = null;
			Method candidate;
			try {
				candidate = (Method) MethodCache.find(m, receiver, name, desc, loader);
				ret = candidate.getExceptionTypes();
			} catch (Throwable t) {
				// Fall back to no declared exceptions.
				ret = new Class[0];
			}
			return ret;
		}

		/**
		 * Requires setSignature to run first; the return type's bytecode name is resolved through
		 * the given loader.
		 */
		private Class getReturnType(ClassLoader loader) {
			return ClassCache.getClassFromInternalName(signature.getReturnType().getBytecodeName(), loader, true);
		}

		public void setSignature(String methodName, String methodDesc) {
			signature = MethodSignature.fromRawForm(interceptor.getDeclaringClass(), methodName, methodDesc);
		}

		public MethodSignature getSignature() {
			return signature;
		}
	}

	/**
	 * Holds the interceptors for one method name, keyed by descriptor without its return type.
	 */
	static class DescriptorMap {
		private Map map;

		private DescriptorMap() {
			map = new ClassCacheMap(Interceptor.class.getName());
		}

		private Properties descriptorWithReturnMap = new Properties();
		
		private Object get(String descriptor) {
			// Trimmed keys are cached in a Properties table, so each descriptor is cut only once.
			String descriptorWithReturnKey=descriptorWithReturnMap.getProperty(descriptor);
			if(descriptorWithReturnKey==null){
				// Keeps everything up to the last ')', so (ILjava/lang/String;)V becomes
				// (ILjava/lang/String;).
				descriptorWithReturnKey=descriptor.substring(0,descriptor.lastIndexOf(')')+1);
				descriptorWithReturnMap.put(descriptor,descriptorWithReturnKey);
			}
			return map.get(descriptorWithReturnKey);
		}

	}
}
