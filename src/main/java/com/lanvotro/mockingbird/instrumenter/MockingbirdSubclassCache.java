/*
 * Produces and caches a generated subclass per class for subclass mocking. generate checks a
 * shared map keyed by class name, and on a miss asks one class loader, which returns a class it
 * already defined, else a previous one from a DefiningClassLoader parent, else generates bytecode
 * and defines it through that parent or in itself.
 */
package com.lanvotro.mockingbird.instrumenter;

import com.lanvotro.common.util.ClassCacheMap;
import com.lanvotro.common.util.DefiningClassLoader;
import com.lanvotro.lib.mockingbird.Utils;
import com.lanvotro.security.AgPolicy;

import java.io.IOException;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.logging.Level;

/**
 * Makes classes available for subclass mocking by Mockingbird
 */
public class MockingbirdSubclassCache  {

  private MockingbirdSubclassCache() {
  }

  public static Class generate(Class classToSubclass) throws IOException, ClassNotFoundException {

    // Keyed by name, so classes sharing a name share one cached subclass.
    Class cl = (Class)cache.currentClassCache.get(classToSubclass.getName());
    if (cl != null) {
      return cl;
    }

    // The first argument is the generated subclass's name, under which load defines or looks up
    // the class.
    cl = cache.currentClassLoader.load(Utils.getSubclassName(classToSubclass),
                                        classToSubclass);
    cache.currentClassCache.put(classToSubclass.getName(), cl);
    return cl;
  }

  private MyClassLoader currentClassLoader;

  /**
   * The generated subclasses, keyed by the name of the class they extend
   */
  private final Map currentClassCache;

  public static final MockingbirdSubclassCache cache = new MockingbirdSubclassCache();

  {

    // The instance initializer runs inside the constructor, so both fields exist once cache is
    // assigned.
    currentClassLoader = new MyClassLoader();
    currentClassCache = new ClassCacheMap(MockingbirdSubclassCache.class.getName());
  }



  static class MyClassLoader extends ClassLoader {
    public MyClassLoader() {
      super(MyClassLoader.class.getClassLoader());
    }



    Class load(String superName, Class superClass) throws ClassNotFoundException, IOException {
      // A name already defined here is returned at once, since defining it twice would throw a
      // LinkageError.
      Class cls = findLoadedClass(superName);
      if(null != cls)
        return cls;
      
      // Logs only when the logger has a level and it is FINE or finer, so the message is not built
      // otherwise.
      if(null != Utils.getLogger() && null != Utils.getLogger().getLevel()
         && Level.FINE.intValue() >= Utils.getLogger().getLevel().intValue()) 
        Utils.getLogger().fine(MyClassLoader.class.getName() +
                                logParts[1] + superName + logParts[2] +
                                superClass.getName() + logParts[0] +
                                superClass.getClassLoader());
      // first best guess at superClass's classloader
      ClassLoader parentLoader = superClass.getClassLoader();
      // otherwise the system class loader
      if (parentLoader == null) parentLoader = getSystemClassLoader();
      // in specific circumstances, a previous class version can be used
      if (parentLoader instanceof DefiningClassLoader) {
        DefiningClassLoader converage = (DefiningClassLoader)parentLoader;
        // Reuses a subclass the parent loader defined earlier under this name, skipping
        // generation.
        Class cl = converage.findPreviousLoadedClass(superName);
        if (null != cl)
          return cl;
      }
      // generate the byte code of the subclass
      byte[] bytes = MockingbirdSubclassGenerator.generateByteCode(superClass);
      try {
        // let a defining parent loader define the class
        if (parentLoader instanceof DefiningClassLoader) {
          // The parent defines the subclass, placing it in the same loader as its superclass; this
          // loader's defineClass is then skipped.
          DefiningClassLoader coverage = (DefiningClassLoader)parentLoader;
          return coverage.loadClassFromBytes(superName, bytes);
        }

      } catch (ClassNotFoundException e) {
       throw e;
      }
      
      // otherwise define the class in this loader
      Class subclass = defineClass(superName, bytes, 0, bytes.length,
              new ProtectionDomain(AgPolicy.USER_CODE, null, this, null));
      // findLoadedClass now finds the class just defined, so this lookup returns it without
      // redefining.
      loadClass(superName);
      return subclass;
    }

      private static final String[] logParts = new String[]{
                  xorCharsToString(stringToChars("")),
                  xorCharsToString(stringToChars("")),
                  xorCharsToString(stringToChars("")),
          };
    
    /**
     * Each char is XORed with a value picked by index modulo 5; index 7 gives 2, so XOR with 104.
     */
    private static String xorCharsToString(final char[] chars) {
		final int length = chars.length;
		for (int i = 0; length > i; i++) {
			final char d = chars[i];
			int b = 0;
			switch (i % 5) {
				case 0:
					b = 94;
					break;
				case 1:
					b = 68;
					break;
				case 2:
					b = 104;
					break;
				case 3:
					b = 113;
					break;
				default:
					b = 69;
					break;
			}
			chars[i] = (char) (d ^ b);
		}
		return new String(chars).intern();
	}

	private static char[] stringToChars(final String source) {
		final char[] chars = source.toCharArray();
		if (chars.length < 2)
			chars[0] = (char) (chars[0] ^ 69);
		return chars;
	}
  }

}
