/*
 * A reflective call helper used instead of Method.invoke. It rejects a null method, requires a
 * receiver for instance methods, and handles one Class method by calling the no-arg constructor
 * directly. Calls on dynamic proxies go to the proxy's handler, and any InvocationTargetException
 * is unwrapped so callers see the target's own exception. Static calls, and one ObjectInputStream
 * method, first try an interposer class that is read as a resource and defined by the context
 * loader when that loader is a DefiningClassLoader. Loading is attempted lazily, and the outcome
 * is kept in shared static fields.
 */
package com.lanvotro.lib.mockingbird.invocation;

import com.lanvotro.common.util.ClassCacheMap;
import com.lanvotro.common.util.DefiningClassLoader;
import com.lanvotro.common.util.IOUtility;
import com.lanvotro.common.util.ReflectionCacheRegistry;
import com.lanvotro.lib.mockingbird.MockingbirdError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Invokes methods reflectively and rethrows the target exception of an
 * InvocationTargetException instead of the wrapper.
 */
public class Invoke {
  /**
   * Used, by index, as the interposer class name, its entry method name, the ObjectInputStream
   * method name, the Class method name and the null-method error message.
   */
  private static final String[] encodedStrings = {
    decode(toXorChars("")),

    decode(toXorChars("")),

    decode(toXorChars("")),

    decode(toXorChars("")),

    decode(toXorChars(""))};
  private static final String INTERNAL_INTERPOSER_CLASS_NAME = decode(toXorChars(""));
  /**
   * Built by turning the dots of one decoded name into slashes and appending a decoded suffix;
   * readInterposerClass looks this path up through Invoke's own class loader.
   */
  private static final String INTERNAL_INTERPOSER_CLASS__FILE_NAME=decode(toXorChars("")).replace('.', '/')+decode(toXorChars(""));
  private static final Map memberMap =
    new ClassCacheMap(Invoke.class.getName()+decode(toXorChars("")));
  /**
   * Stays null until a load succeeds. Once dontTryAnyMore is set it stays null for good, and
   * static calls fall back to plain Method.invoke.
   */
  private static Method specialInvokeMethod = null;
  private static boolean dontTryAnyMore = false;
  
  /**
   * This version is invoked just as a normal Method.invoke would be,
   * but with two important differences: first, this will set the method
   * to accessible if it is not publicly callable.  Second, this
   * grabs the InvocationHandler of dynamic Proxy instances, and calls it manually.
   */
  public static Object execute(Method method, Object obj, Object args[]) throws Throwable
  {
    if(method == null)
      throw new MockingbirdError(encodedStrings[4]);
    // Static methods accept a null obj, and that same null also selects the interposer path below.
    if(obj == null && !Modifier.isStatic(method.getModifiers()))
      throw new NullPointerException();
    Class declaringClass = method.getDeclaringClass();
    // Handles the Class method named by encodedStrings[3] by calling obj's no-arg constructor
    // directly; args are ignored on this path.
    if(declaringClass == Class.class && encodedStrings[3].equals(method.getName()))
      return invokeNewInstance(method, obj);
    try
    {
      // For a proxy instance, the proxy's own handler receives the call, so setAccessible and the
      // interposer are never reached.
      if(obj != null && Proxy.class.isInstance(obj))
        return Proxy.getInvocationHandler(obj).invoke(obj, method, args);

      // Only non-public methods are made accessible, and this happens on every call; a public
      // method in a non-public class is left as it is.
      if(!Modifier.isPublic(method.getModifiers()))
        method.setAccessible(true);
      declaringClass = method.getDeclaringClass();
      // static calls and the ObjectInputStream method named by encodedStrings[2] go through the interposer when it can be loaded
      if(obj == null || (declaringClass == ObjectInputStream.class && encodedStrings[2].equals(method.getName())))
      {
        // Tries again on each qualifying call until a load succeeds or a failure sets
        // dontTryAnyMore.
        if(!dontTryAnyMore && specialInvokeMethod == null)
          specialInvokeMethod = loadSpecialInvokeMethod();
        try
        {
          // If no interposer is available, control falls through to method.invoke below.
          if(specialInvokeMethod != null)
            return specialInvokeMethod.invoke(null, new Object[] {method, obj, args});
        }
        catch(InvocationTargetException e)
        {
          throw e.getTargetException();
        }
      }
      return method.invoke(obj, args);
    }
    catch(InvocationTargetException e)
    {
      throw e.getTargetException();
    }
  }

  private static Object invokeNewInstance(Method method, Object obj) throws InstantiationException, Throwable
  {
    try
    {
      Class clazz = (Class)obj;
      // Only a declared zero-parameter constructor qualifies. Its absence becomes an
      // InstantiationException that names the method's declaring class, which is Class itself, not
      // obj.
      Constructor constructor = clazz.getDeclaredConstructor(new Class[0]);
      if(!Modifier.isPublic(constructor.getModifiers()))
        constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch(NoSuchMethodException e)
    {
      throw new InstantiationException(method.getDeclaringClass().getName());
    }
    catch(InvocationTargetException e)
    {
      throw e.getTargetException();
    }
  }

  /**
   * Returns the interposer method taking (Method, Object, Object[]), or null. Only a thrown
   * Throwable sets dontTryAnyMore. The null results (a loader that is not a DefiningClassLoader, a
   * missing resource, or a null class) leave it unset, so the next static call tries again.
   */
  private static Method loadSpecialInvokeMethod()
    throws IOException, ClassNotFoundException
  {
    try
    {
      ClassLoader classLoader = ReflectionCacheRegistry.getContextClassLoader();
      if(classLoader instanceof DefiningClassLoader)
      {
        byte bytes[] = readInterposerClass();
        if(bytes != null)
        {
          Class clazz = null;
          clazz = ((DefiningClassLoader)classLoader).loadClassFromBytes(encodedStrings[0], bytes);
          if(clazz != null)
            return clazz.getDeclaredMethod(encodedStrings[1], new Class[] {
              Method.class, Object.class, (new Object[] {}).getClass()
            });
        }
      }
    }
    catch(Throwable e) {
      dontTryAnyMore = true;
    }
    return null;
  }

  private static byte[] readInterposerClass()
    throws IOException
  {
    byte bytes[] = null;
    // Returns null when the resource is not found; otherwise the whole resource is copied into
    // memory. An IOException during copying reaches loadSpecialInvokeMethod, where it sets
    // dontTryAnyMore.
    InputStream inputStream = (com.lanvotro.lib.mockingbird.invocation.Invoke.class).getClassLoader().getResourceAsStream(INTERNAL_INTERPOSER_CLASS__FILE_NAME);
    if(inputStream != null)
    {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      IOUtility.copy(inputStream, outputStream);
      bytes = outputStream.toByteArray();
      inputStream.close();
      outputStream.close();
    }
    return bytes;
  }

  private Invoke() {
  }

  /**
   * The same in-place five-key XOR and intern as the other decoders, with this class's keys; index
   * 4, for example, uses key 123.
   */
  private static String decode(char chars[]) {
    int length = chars.length;
    for(int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch(i % 5) {
        case 0:
          key = 108;
          break;

        case 1:
          key = 44;
          break;

        case 2:
          key = 14;
          break;

        case 3:
          key = 98;
          break;

        default:
          key = 123;
          break;
      }
      chars[i] = (char) (c ^ key);
    }

    return (new String(chars)).intern();
  }

  /**
   * A string shorter than two chars has its first char pre-XORed with 123, which matches decode's
   * default key.
   */
  private static char[] toXorChars(String s) {
    char chars[] = s.toCharArray();
    if(chars.length <2) {
      int i = 0;
      chars[i] ^= 123;
    }
    
    return chars;
  }
}
