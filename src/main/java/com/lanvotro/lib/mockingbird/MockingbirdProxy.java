/*
 * Creates mock objects for tests. An interface becomes a java.lang.reflect.Proxy served by one
 * shared handler, and a class becomes an instance of the subclass returned by
 * MockingbirdSubclassCache. The handler asks Caller.checkMockingbird for a recorded answer and
 * otherwise returns the return type's default. Objects created as blank are remembered by identity
 * in a synchronized map that isBlankObject consults. Both kinds carry a marker interface, which
 * lets isMockingbirdProxy tell them from ordinary objects.
 */
package com.lanvotro.lib.mockingbird;

import com.lanvotro.mockingbird.instrumenter.MockingbirdSubclassCache;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Makes the stand-in objects of a test: a dynamic proxy for an interface, an instance of the
 * generated subclass for a class. Their calls are answered from the recordings; a "blank" object
 * also runs its class's real getters and setters.
 */
final class MockingbirdProxy {
    /**
     * The blank objects made, by identity.
     */
    private static final Map BLANK_OBJECTS = Collections.synchronizedMap(new IdentityHashMap());

    /**
     * Answers the calls of interface proxies.
     */
    private static final InvocationHandler HANDLER = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods never reach the recordings. equals compares identity, hashCode is the
            // identity hash, and anything else, in practice toString, uses the first interface's
            // name.
            if (method.getDeclaringClass() == Object.class) {
                String name = method.getName();
                if ("equals".equals(name)) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if ("hashCode".equals(name)) {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return Utils.computeToString(proxy.getClass().getInterfaces()[0].getName(), proxy);
            }
            Value value = Caller.checkMockingbird(null, MethodCache.getSignature(method), proxy, args,
                method.getReturnType());
            // DO_ORIGINAL and DO_NOTHING carry no value to return, and an interface proxy has no
            // real method to run. Both therefore fall through to the default, the same as having
            // no answer.
            if (value != null && value != Value.DO_ORIGINAL && value != Value.DO_NOTHING) {
                return value.getValue();
            }
            // Void methods get null. Other methods get DefaultValueMap's value for the return
            // type, so a primitive return never receives null, which Proxy could not unbox.
            return method.getReturnType() == void.class ? null : DefaultValueMap.getDefaultValue(method.getReturnType());
        }
    };

    private MockingbirdProxy() {
    }

    /**
     * Makes a stand-in object of a type.
     *
     * @param type an interface or a class that can be subclassed
     * @param isBlank whether the object runs its real getters and setters
     * @return the object
     */
    static Object getObject(Class type, boolean isBlank) throws IllegalArgumentException, InstantiationException,
        IllegalAccessException, InvocationTargetException, NoSuchMethodException, IOException,
        ClassNotFoundException {
        Object proxy;
        if (type.isInterface()) {
            // Types loaded by the bootstrap loader report a null loader, so this class's loader is
            // used to define the proxy class instead.
            ClassLoader loader = type.getClassLoader() != null ? type.getClassLoader()
                : MockingbirdProxy.class.getClassLoader();
            // The marker interface is what isMockingbirdProxy checks for interface proxies.
            proxy = Proxy.newProxyInstance(loader, new Class[] {type, MockingbirdProxyMarker.class}, HANDLER);
        } else {
            Constructor constructor = MockingbirdSubclassCache.generate(type).getDeclaredConstructor();
            // The generated subclass's no-argument constructor may not be accessible, so access is
            // forced before newInstance.
            constructor.setAccessible(true);
            proxy = constructor.newInstance();
        }
        if (isBlank) {
            BLANK_OBJECTS.put(proxy, Boolean.TRUE);
        }
        return proxy;
    }

    /**
     * Whether an object was made as a blank object.
     *
     * @param obj the object
     * @return true for a blank object
     */
    static boolean isBlankObject(Object obj) {
        // The map compares keys by identity, so a generated subclass's own equals and hashCode are
        // never called, and equal objects stay separate.
        return obj != null && BLANK_OBJECTS.containsKey(obj);
    }

    /**
     * Whether an object is a stand-in made here (an interface proxy or a generated subclass).
     *
     * @param obj the object
     * @return true for a stand-in
     */
    static boolean isMockingbirdProxy(Object obj) {
        return obj instanceof MockingbirdProxyMarker || obj instanceof MockingbirdSubclassProxyMarker;
    }
}
