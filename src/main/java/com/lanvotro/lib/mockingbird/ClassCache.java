/*
 * Maps internal type names (array prefixes, L...; class names and primitive keys) to Class objects
 * and back, caching both directions. getClassFromInternalName checks the primitive table, then a
 * per-loader cache, and otherwise loads the class through Class.forName, recording the result in
 * both maps. getInternalName builds names recursively for arrays and fills the same two maps under
 * the class's own loader. Both public entry points call init first so the primitive entries exist.
 */
package com.lanvotro.lib.mockingbird;

import com.lanvotro.common.util.ClassCacheMap;
import com.lanvotro.common.util.ReflectionCacheRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache for Class's generated based on an internal name.
 */
public abstract class ClassCache {
	
	private ClassCache() {
		/* prevent instantiation */
	}
	/**
	 * Placed between the exception text and the loader's toString in the class-not-found error.
	 */
	private static final String loaderInfoPrefix = decodeChars(stringToChars(""));

	/** reverse mapping: Class -> internal name */
	private static final Map classToInternalNameMap = new ClassCacheMap(ClassCache.class.getName() + decodeChars(stringToChars("")));

	/** class loader -> (internal name -> Class) */
	private static final Map internalNameToClassMap = new ClassCacheMap(ClassCache.class.getName() + decodeChars(stringToChars("")));

	/** 
	 * mapping for primitive internal names: String -> Class.
	 * Mapping of Class -> primitive internal names is kept a part of classToInternalNameMap above.
	 */
	private static final Map primitiveInternalNameToClassMap = new ClassCacheMap(ClassCache.class.getName() + decodeChars(stringToChars("")));
  /**
   * Pairs of a name key and a primitive Class; init copies each pair into both the forward
   * primitive map and the reverse map.
   */
  private static final Object[][] primitiveTypes = {
		  {"", Void.TYPE},
		  {"", Boolean.TYPE},
		  {"", Byte.TYPE},
		  {"", Character.TYPE},
		  {"", Short.TYPE},
		  {"", Integer.TYPE},
		  {"", Long.TYPE},
		  {"", Float.TYPE},
		  {"", Double.TYPE},
	};
	
  /**
   * Return the Class given an internal representation.
   *
   * @param name internal name of a class, array or primitive type
   * @return Class for the given internal name
   */
  public static Class getClassFromInternalName(String name) {
    // A null loader means the context class loader is used.
    return getClassFromInternalName(name, null, true);
  }

  /**
   * With resolvePrimitive false the primitive table is skipped, as MethodCache.findClass does when
   * resolving a declaring class.
   */
  public static Class getClassFromInternalName(String name, ClassLoader loader, boolean resolvePrimitive) {
  	init();

  	Class clazz;
  	if (resolvePrimitive) {
      clazz = (Class) primitiveInternalNameToClassMap.get(name);
      
      if (null != clazz) {
      	return clazz;
      }
  	}
  	// Replacing null here makes the context loader both the cache key and the loader handed to
  	// Class.forName.
  	if (loader == null){
  		loader = ReflectionCacheRegistry.getContextClassLoader();
  	}


    // Keyed by loader, so one name loaded through different loaders maps to different Class
    // objects.
    Map cache = (Map)internalNameToClassMap.get(loader);
    if (null == cache){
      cache = new HashMap();
      internalNameToClassMap.put(loader, cache);
    }

    if (!name.endsWith("")){
      // Without a '[' stripPos is -1 and the whole name is kept; for "[[LFoo;" stripPos is 1 and
      // the simple name starts at index 2.
      int stripPos = name.lastIndexOf('[');

  	  String simpleClassName = name.substring(stripPos + 1);

      if (!primitiveInternalNameToClassMap.containsKey(simpleClassName)){
        // keep the array prefix, if there is one
        name = name.substring(0, stripPos + 1) + "" + simpleClassName + "";
      }
    }

    clazz = (Class)cache.get(name);
    if (clazz == null){
      String strippedName = name.replace('/', '.');

      // Slashes become dots and a wrapping L...; is stripped, so "Ljava/lang/String;" becomes
      // "java.lang.String".
      if (name.charAt(0) == 'L' && name.charAt(name.length() - 1) == ';'){
       strippedName = strippedName.substring(1, strippedName.length()-1);
      }

      try{
        // False keeps the class uninitialized.
        clazz = Class.forName(strippedName, false, loader);
      }catch (ClassNotFoundException e){
        throw new MockingbirdError(e.toString() + (loader == null ? "": loaderInfoPrefix + loader.toString()), e);
      }


  	  // Cached under the possibly rewritten name, which also becomes the reverse mapping.
  	  String internalName = name;
  	  cache.put(internalName, clazz);
  	  classToInternalNameMap.put(clazz, internalName);
  	}

  	return clazz;
  }

  /**
   * Appends to buf instead of returning; for int[][] it recurses twice, giving two '[' followed by
   * the primitive key.
   */
  public static void getInternalName(final Class clazz, final StringBuffer buf) {
  	init();

  	String internalName;

  	internalName = (String)classToInternalNameMap.get(clazz);

  	if (internalName == null) {
  		if (clazz.isArray()) {
  			StringBuffer arrayBuf = new StringBuffer();
  			arrayBuf.append('[');
  			getInternalName(clazz.getComponentType(), arrayBuf);
  			internalName  = arrayBuf.toString();
  		}
  		else {
  			// For example java.lang.String becomes "Ljava/lang/String;".
  			internalName = new StringBuffer().append('L').append(clazz.getName().replace('.', '/')).append(';').toString();
  		}

  		classToInternalNameMap.put(clazz, internalName);

  		// Bootstrap classes report a null loader, which then becomes the cache key.
  		ClassLoader loader = clazz.getClassLoader();
  		Map cache = (Map)internalNameToClassMap.get(loader);
  		if (cache == null){
  			cache = new HashMap();
  			internalNameToClassMap.put(loader, cache);
  		}

      cache.put(internalName, clazz);
  	}

  	buf.append(internalName);
  }

  private static void init(){
  	// Runs again whenever either map is empty; put overwrites, so repeating it adds no duplicates.
  	if (classToInternalNameMap.size() == 0 || primitiveInternalNameToClassMap.size() == 0){
  		for (int i = 0; i < primitiveTypes.length; i++){
   	    primitiveInternalNameToClassMap.put(primitiveTypes[i][0], primitiveTypes[i][1]);
  	    classToInternalNameMap.put(primitiveTypes[i][1], primitiveTypes[i][0]);
  		}
  	}
  }

	/**
	 * XORs each char in place with one of five constants chosen by its index modulo 5, then
	 * interns the result.
	 */
	private static String decodeChars(final char[] chars){
	  int count = chars.length;

	  for (int i = 0; count > i; i++){
	    char c = chars[i];

	    switch (i % 5){
	    case 0:
	      c ^= 0x0b;
	      break;
	    case 1:
	      c ^= 0x03;
	      break;
	    case 2:
	      c ^= 0x02;
	      break;
	    case 3:
	      c ^= 0x2e;
	      break;
	    default:
	      c ^= 0x40;
	      break;
	    }
	    chars[i] = c;
	  }
	  return new String(chars).intern();
	}

	private static char[] stringToChars(final String chars){
	  char[] result = chars.toCharArray();

	  if (result.length < 2){
	    result[0] ^= 0x40;
	  }
	  return result;
	}

}
