package com.lanvotro.lib.mockingbird;

import com.lanvotro.common.logging.LanvotroLogger;
import com.lanvotro.common.types.ClassName;
import com.lanvotro.common.util.ClassCacheMap;
import org.objectweb.asm.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches reflection members looked up by internal name and descriptor.
 */

public abstract class MethodCache {

 	private static final String[] errorMessages = {
 		  decodeChars(stringToChars("")), //0
  		decodeChars(stringToChars("")), //1
  		decodeChars(stringToChars("")), //2
  		decodeChars(stringToChars("")), //3
  		decodeChars(stringToChars("")), //4
  		decodeChars(stringToChars("")), //5
  		decodeChars(stringToChars("")), //6
  		decodeChars(stringToChars("")), //7
  		decodeChars(stringToChars("")), //8
  		decodeChars(stringToChars("")), //9
  		decodeChars(stringToChars("")), //10
  		decodeChars(stringToChars("")), // 11
  		decodeChars(stringToChars("")), // 12
	};

 	private static final Map memberMap = new ClassCacheMap(MethodCache.class.getName() + decodeChars(stringToChars("")));

	private  static class Signature {
		private final String shortSignature;
		private final String fullSignature;

		Signature(String shortSignature, String fullSignature) {
			this.shortSignature = shortSignature;
			this.fullSignature = fullSignature;
		}
	}

  private static void addMemberToMap(final Member member, final boolean isStaticMember, final Class declaringClass, final String name, final String descriptor){
  	// static members and constructors are kept apart from instance methods
  	Map declaringClassMap;
  	Map nameMap;

    declaringClassMap = (Map)(isStaticMember ? stringToStaticMethodMap: stringToMethodMap).get(declaringClass);

    if (declaringClassMap == null){
    	declaringClassMap = new HashMap();
  		(isStaticMember ? stringToStaticMethodMap: stringToMethodMap).put(declaringClass, declaringClassMap);
    }

    nameMap = (Map)declaringClassMap.get(name);

    if (nameMap == null){
    	nameMap = new HashMap();
    	declaringClassMap.put(name, nameMap);
    }

    // put a marker in place if method was not found
    nameMap.put(descriptor, member == null ? NO_SUCH_METHOD_MARKER: member);
  }

	// map Class to Map
	// map name to Map
	// map descriptor (output of computeDescriptor) to Member
	private static final Object NO_SUCH_METHOD_MARKER = new Object();
	private static final Map stringToMethodMap = new ClassCacheMap(MethodCache.class.getName() + decodeChars(stringToChars("")));
	private static final Map stringToStaticMethodMap = new ClassCacheMap(MethodCache.class.getName() + decodeChars(stringToChars("")));

	public static void computeDescriptor(final Class[] paramTypes, final Class returnType, final StringBuffer buf) {
		buf.append("");

		for (int i = 0; i < paramTypes.length; i++) {
			ClassCache.getInternalName(paramTypes[i], buf);
		}

		buf.append("");

		ClassCache.getInternalName(returnType, buf);
	}

	private static Signature computeSignature(final Class declaringClass, final String rawName, final Class[] paramTypes, final Class returnType) {

		StringBuffer shortSigBuffer = new StringBuffer();
		shortSigBuffer.append(rawName);
		computeDescriptor(paramTypes, returnType, shortSigBuffer);

		StringBuffer fullSignatureBuffer = new StringBuffer();
		fullSignatureBuffer.append(declaringClass.getName().replace('.', '/')).append("").append(shortSigBuffer.toString());

		return new Signature(shortSigBuffer.toString(), fullSignatureBuffer.toString());
	}

	/*
	 * Actively search for a Method on the given class by comparing name, parameterTypes
	 * and returnType to the given ones. 
	 */
	private static Method find(final Class declaringClass, final String name, final Class[] paramTypes, final Class returnType) {

		if (declaringClass == null) {
			return null;
		}

		Method toReturn = null;
		try {
			Method[] declaredMethods = declaringClass.getDeclaredMethods();
			for (int i = 0; i < declaredMethods.length; i++) {
				Method methodToCheck = declaredMethods[i]; 
				if (methodToCheck.getName().equals(name) 
						&& arrayEquals(methodToCheck.getParameterTypes(), paramTypes)
						&& methodToCheck.getReturnType().equals(returnType)) {
					toReturn = methodToCheck;
					break;
				}
			}
		} catch (Exception e) {
			// lookup failed on this class; continue with the superclass
		}

		/*
		 * If the method lookup failed or we found an abstract method,
		 * we search the parent classes for the same methods
		 */
		if (toReturn == null || Modifier.isAbstract(toReturn.getModifiers())) {
			toReturn = find(declaringClass.getSuperclass(), name, paramTypes, returnType);
		}

		return toReturn;
	}
	
	/**
	 * Find the real Member to call by comparing all parameter types.
	 * 
	 * @param target the instance the method is called on, or null for static calls
	 * @param declaringClassInternalName internal name of the declaring class
	 * @param name
	 * @param descriptor
	 * @param classLoader
	 * @return the member found
	 */
	public static Member find(final Object target, final String declaringClassInternalName, final String name, final String descriptor, final ClassLoader classLoader) {

		// check for null since HashMap allows null keys
		if (target == null && declaringClassInternalName == null) {
			throw new MockingbirdError(errorMessages[0]);
		}

		Class declaringClass = findClass(target, declaringClassInternalName, classLoader);
	
		boolean isStaticMethodCall = name.equals(errorMessages[3]) || target == null; 
		Object member = findMemberFromMap(isStaticMethodCall, declaringClass, name, descriptor);         

		if (member == null) {
			// couldn't find member in memberCache so look for it and add it to the cache

			// for constructors and static methods
			if (isStaticMethodCall) {
				member = findConstructorOrStaticMethod(name, descriptor, declaringClass);
			} 

			// for calls to a Proxy
			else if (Proxy.class.isInstance(target)) {
				try {
					member = declaringClass.getMethod(name, getParamTypes(descriptor, classLoader));
				} catch (Exception e) {
					/*
					 * The method is not covered by the interfaces this Proxy implements;
					 * it is treated as not found.
					 */
				} 
			}

			// the target is an instance and exists (is not a proxy and not null; otherwise see above)
			else {
				member = find(declaringClass, name, 
						getParamTypes(descriptor, classLoader), getReturntype(descriptor, classLoader));
			}

			addMemberToMap((Member) member, isStaticMethodCall, declaringClass, name, descriptor);

			if (member == null) {
				if (target != null) {
					LanvotroLogger.getUserLogger().warning(target.getClass().getName());
				}

				throw new MockingbirdError(errorMessages[2] + getFullSignature(declaringClassInternalName, name, descriptor));
			}

			return (Member) member;
		} else if (member == NO_SUCH_METHOD_MARKER) {
			throw new MockingbirdError(errorMessages[1] + getFullSignature(declaringClassInternalName, name, descriptor));
		} else {
			return (Member) member;
		}
	}

  /**
   * Determine the Class for the given parameters. If the given target is a proxy, the declaringClassInternalName is used for the Class,
   * if not, we just want to invoke the method on the instance on which it was called.
   * If there is no target, the declaringClassInternalName is used.
   * 
   * @param target may be null if the method is static or if the target is not known because it's a proxy
   * @param declaringClassInternalName may be null if the method is non-static and which case determine proper Class of target
   * @return the Class to look the member up in
   */
	private static Class findClass(final Object target, final String declaringClassInternalName, final ClassLoader classLoader){
    if ((target == null) && (declaringClassInternalName == null)){
      throw new IllegalArgumentException(errorMessages[9]);
    }

    boolean invokingMethodOnProxy = Proxy.class.isInstance(target);
    if (invokingMethodOnProxy && declaringClassInternalName == null){
      throw new IllegalArgumentException(errorMessages[10]);
    }

    Class declaringClass = null;
		if ((target != null) && (!invokingMethodOnProxy)) {
			// look in target
			declaringClass = target.getClass();
		} else {
			// The target is null when we are calling a static method
			// or when we are calling on a Proxy...in which case, declaringClassInternalName should not be null
			declaringClass = ClassCache.getClassFromInternalName(declaringClassInternalName, classLoader, false);
		}

		return declaringClass;
	}

	private static Member findConstructorOrStaticMethod(final String name, final String descriptor, final Class declaringClass) throws MockingbirdError {

		final ClassLoader classLoader = (declaringClass == null ? null : declaringClass.getClassLoader()); 
		
		Member member = null;
		Class[] paramTypes = getParamTypes(descriptor, classLoader);
		if (name.equals(errorMessages[11])) {
			/*
			 * a new instance is requested --> find constructor.
			 */
			try {
				member = declaringClass.getDeclaredConstructor(paramTypes);
			} catch (Exception e) {
				/*
				 * Fix the problem with too many args when declaring
				 * class is a non-static inner class and
				 * that last param of paramTypes is of that
				 * declaring class type.
				 */
				try {
					if (paramTypes.length > 0
							&& declaringClass.getName().indexOf('$') > 0) {
						paramTypes = removeLastParam(paramTypes,declaringClass);
					}
					member = declaringClass.getDeclaredConstructor(paramTypes);
				} catch (Exception e1) {
					throw new MockingbirdError(e);
				} 				
			}		
		} else {
			/*
			 * Otherwise, it needs to be "normal" static method call.
			 * Avoid using Class.getMethod() in favor of our own find()
			 */
			try {
				Class returntype = getReturntype(descriptor, classLoader);
				member = find(declaringClass, name, paramTypes, returntype);
			} catch (Exception e) {
				throw new MockingbirdError(e);
			}
		}
		return member;
	}

	/**
	 * Removes the last parameter type when there is no declaring class, or when
	 * that parameter is the declaring class or an anonymous class.
	 * 
	 * @param types
	 * 
	 */
	public static Class[] removeLastParam(final Class[] types, final Class declaringClass) {
		if (types.length > 0) {
			Class lastParam = types[types.length-1];
			if (declaringClass == null || declaringClass.equals(lastParam)
					|| ClassName.get(lastParam).isAnonymous()) {
				Class[] newTypes = new Class[types.length-1];
				System.arraycopy(types, 0, newTypes, 0, newTypes.length);
				return newTypes;
			}

		}
		return types;
	}
	
	private static Object findMemberFromMap(final boolean isStaticMethodCall, final Class declaringClass, final String name, final String descriptor) {
		Map declaringClassMap;
		Map nameMap;

		// check that declaringClass exists in map
		declaringClassMap = (Map)(isStaticMethodCall ? stringToStaticMethodMap: stringToMethodMap).get(declaringClass);
		if (declaringClassMap != null) {
			// declaringClass exists in map so check that name exists in nameMap

			nameMap = (Map)declaringClassMap.get(name);
			if (nameMap != null) {
				// name exists in nameMap so return descriptor mapped value
				return nameMap.get(descriptor);
			}
		}

		return null;
	}

	private static Signature findSignature(final Constructor constructor){
		//make sure to use the constructor and not the class since class doesn't keep track of the parameter types
		Signature signature = (Signature)memberMap.get(constructor);

		if (null == signature){
			signature = computeSignature(constructor.getDeclaringClass(), errorMessages[8], constructor.getParameterTypes(), Void.TYPE);
			memberMap.put(constructor, signature);
		}
		return signature;
	}

	private static Signature findSignature(final Method method){
		Signature signature = (Signature)memberMap.get(method);
		if (null == signature){
			signature = computeSignature(method.getDeclaringClass(), method.getName(), method.getParameterTypes(), method.getReturnType());
			memberMap.put(method, signature);
		}

		return signature;
	}

	public static String getFullSignature(final Constructor constructor) {
		return findSignature(constructor).fullSignature;
	}

	/**
	 * @param declaringClassInternalName
	 * @param name
	 * @param descriptor
	 * @return the signature as declaring class, '.', name and descriptor
	 */
	public static String getFullSignature(final String declaringClassInternalName, final String name, final String descriptor) {
		StringBuffer fullSignature = new StringBuffer();
		fullSignature.append(declaringClassInternalName).append('.').append(name).append(descriptor);
		return fullSignature.toString();
	}

	private static Class[] getParamTypes(final String descriptor, final ClassLoader classLoader) {
		Type[] argTypes = Type.getArgumentTypes(descriptor);

		Class[] paramTypes = new Class[argTypes.length];
		
		for (int i = 0; i < argTypes.length; i++) {
			paramTypes[i] = ClassCache.getClassFromInternalName(argTypes[i].getDescriptor(), classLoader, true);
		}

		return paramTypes;
	}

	public static String getSignature(final Method method) {
		return findSignature(method).shortSignature;
	}

	private static Class getReturntype(final String descriptor, final ClassLoader classLoader) {
		Type returnType = Type.getReturnType(descriptor);
		Class returntype = ClassCache.getClassFromInternalName(returnType.getDescriptor(), classLoader, true);
		return returntype;
	}

	private static boolean arrayEquals(final Class[] fromMethod, final Class[] fromDescriptor) {
		if (fromMethod.length != fromDescriptor.length)
			return false;
		for (int i = 0; i < fromDescriptor.length; i++) {
			if (fromMethod[i] != fromDescriptor[i])
				return false;
		}
		return true;
	}

	private MethodCache() {
		/* prevent construction */
	}

	public static Constructor removeExtraParamFromSyntheticConstructor(final Constructor ctor, final boolean isInUnnamedPackage) throws MockingbirdError {
		Constructor ctorToUse = ctor;
		Class declaringClass = ctor.getDeclaringClass();

		if (isInUnnamedPackage) {
			if (ClassName.get(declaringClass).isInnerClass()) {
				try {
					Class[] newTypes = removeLastParam(ctor.getParameterTypes(),declaringClass);
					ctorToUse = declaringClass.getDeclaredConstructor(newTypes);
				} catch (Exception e) {
					throw new MockingbirdError(e);
				}					
			}
		}
		return ctorToUse;
	}



	private static final String decodeChars(final char[] chars) {
		int count = chars.length;
		char[] result = chars;

		for (int i = 0; count > i; i++) {
			char c = chars[i];

			switch (i % 5) {
			case 0:
			case 2:
				c ^= 0x1e;
				break;
			case 1:
				c ^= 0x6f;
				break;
			case 3:
				c ^= 0x43;
				break;
			default:
				c ^= 0x01;
				break;
			}
			result[i] = c;
		}
		return new String(result).intern();
	}

	private static final char[] stringToChars(final String chars) {
		char[] result = chars.toCharArray();

		if (result.length < 2) {
			result[0] ^= 0x01;
		}
		return result;
	}

}
