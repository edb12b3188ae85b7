/*
 * Decides whether an intercepted call should bypass interception by matching its method name and
 * the target's runtime type against skip rules. Rules join the built-in entries with ones
 * converted from SkipLoggingCall, drop any whose classes fail to load, and are cached statically
 * after the first build.
 */
package com.lanvotro.lib.mockingbird.invocation;

import com.lanvotro.common.util.SkipCall;
import com.lanvotro.common.util.SkipLoggingCall;
import com.lanvotro.lib.interceptor.Interceptor;
import com.lanvotro.lib.mockingbird.ClassCache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SkipNoOpCall {
  /**
   * @param method
   *          the method in the format <classname>.<methodname>(args)
   * @return true if the call meets the criteria for avoiding method
   *         interception
   */
  public static boolean skipCheck(Object object, String method) {
    boolean skip = false;
    // The object must be non-null, since getClass is called on it before any other check.
    if (Interceptor.isMethodInterceptorsAllowed(object.getClass().getName())) {
      // For "Foo.bar(int)" pos is 7 and methodName becomes "Foo.bar"; with no '(' the result stays
      // false.
      int pos = method.indexOf('(');
      if (pos >= 0) {
        String methodName = method.substring(0, pos);
        skip = shouldCallBeSkipped(getCkeckers(), object, methodName);
      }
    }
    return skip;
  }

  /**
   * Returns true at the first rule whose names include methodName and whose classes include one
   * the object is an instance of, so subclasses match too.
   */
  private static boolean shouldCallBeSkipped(SkipCall[] forbiddenSupportedCalls, Object object, String methodName) {
    if (object != null) {
      for (int i = 0; i < forbiddenSupportedCalls.length; i++) {
        if (forbiddenSupportedCalls[i].getSupportedMethodNames().contains(methodName)) {
          Class[] classes = forbiddenSupportedCalls[i].getSupportedClasses();
          for (int j = 0; j < classes.length; j++) {
            if (classes[j].isInstance(object)) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  private static SkipCall convert(final SkipLoggingCall sc) {
    Set<Class> ctemp = new HashSet<Class>();
    for (Iterator iterator = sc.getSupportedClassNames().iterator(); iterator.hasNext();) {
      try {
        // Any failure resolving a name, Errors included, drops the whole rule instead of keeping a
        // partial class list.
        ctemp.add(ClassCache.getClassFromInternalName((String) iterator.next()));
      } catch (Throwable ex) {
        return null;
      }
    }

    final Class[] cs = ctemp.toArray(new Class[0]);
    final Set methodSet = new HashSet(sc.getSupportedMethodNames());

    return new SkipCall() {
      final Class[] classes = cs;
      final Set methodNames = methodSet;

      public Class[] getSupportedClasses() {
        return classes;
      }

      public Set getSupportedMethodNames() {
        return methodNames;
      }
    };
  }

  private static SkipCall[] classesToCkeck = null;
  private static final SkipCall[] classesInJava = {
      SkipCall.LOGGER
  };

  /**
   * Built on the first call, then reused; the HashSet merges equal rules, and order does not
   * matter because any single match returns true.
   */
  private static SkipCall[] getCkeckers() {
    if (classesToCkeck == null) {
      Set ctemp = new HashSet();
      for (int i = 0; i < classesInJava.length; i++) {
        ctemp.add(classesInJava[i]);
      }
      for (int i = 0; i < SkipLoggingCall.classes.length; i++) {
        SkipCall skipCall = convert(SkipLoggingCall.classes[i]);
        if (skipCall != null) ctemp.add(skipCall);
      }
      classesToCkeck = (SkipCall[]) ctemp.toArray(new SkipCall[0]);
    }
    return classesToCkeck;
  }
}
