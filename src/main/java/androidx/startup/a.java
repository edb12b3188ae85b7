/*
 * Keeps one registry per process that runs component initializers once each and caches what they
 * return. The metadata method scans a bundle for keys whose value matches a string resource and
 * records the ones that are initializer classes. Only after that scan does it initialize each
 * recorded class. Initializing a class first initializes its declared dependencies, depth first,
 * and tracks the classes in progress to detect cycles. Results sit in a shared map keyed by class,
 * which is checked before anything is constructed.
 */
package androidx.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleInitializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tracing.TraceConfig;

public final class a {
    /**
     * Created lazily; volatile so that the double-checked creation in c publishes a fully built
     * instance.
     */
    private static volatile a d;
    /**
     * Lock for creating the singleton and for d's check-then-create.
     */
    private static final Object e = new Object();
    @NonNull
    final Context c;
    @NonNull
    final HashSet b = new HashSet();
    @NonNull
    final HashMap a_3 = new HashMap();

    @NonNull
    private Object b(@NonNull Class component, @NonNull HashSet initializing) {
        boolean traceEnabled = TraceConfig.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            if (initializing.contains(component)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", new Object[]{component.getName()}));
            } else if (this.a_3.containsKey(component)) {
                Object val = this.a_3.get(component);
                return val;
            } else {
                initializing.add(component);
                Object result;
                try {
                    Initializer<?> initializer = (Initializer) component.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class clazz : dependencies) {
                            if (!this.a_3.containsKey(clazz)) {
                                b(clazz, initializing);
                            }
                        }
                    }
                    result = initializer.create(this.c);
                    // Removing the class only after create means the set holds just the current
                    // chain of dependencies.
                    initializing.remove(component);
                    this.a_3.put(component, result);
                    return result;
                } catch (Throwable th) {
                    throw new StartupException(th);
                }
            }
        } finally {
            Trace.endSection();
        }
    }

    @NonNull
    public static a c(@NonNull Context context) {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two threads from both creating one.
        if (d == null) {
            synchronized (e) {
                if (d == null) {
                    d = new a(context);
                }
            }
        }
        return d;
    }

    final void a(@Nullable Bundle metadata) {
        // A metadata entry counts only when its value equals this resource string.
        String initializerValue = this.c.getString(2131886479);
        if (metadata != null) {
            try {
                HashSet staticInitializing = new HashSet();
                for (String key : metadata.keySet()) {
                    HashSet discovered;
                    if (initializerValue.equals(metadata.getString(key, null))) {
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            discovered = this.b;
                            discovered.add(clazz);
                        }
                    }
                }
                // All discovery is finished before any initializer runs, and every discovered
                // class shares one in-progress set.
                for (Class clazz2 : (HashSet<Class>) this.b) {
                    b(clazz2, staticInitializing);
                }
            } catch (ClassNotFoundException cause) {
                throw new StartupException(cause);
            }
        }
    }

    @NonNull
    public final Object d() {
        Object obj;
        synchronized (e) {
            // Holding the lock stops two callers from both creating this initializer; a cached
            // result is returned without construction.
            obj = this.a_3.get(ProcessLifecycleInitializer.class);
            if (obj == null) {
                obj = b(ProcessLifecycleInitializer.class, new HashSet());
            }
        }
        return obj;
    }

    public final boolean e() {
        // True only if metadata named this initializer; creating it through d alone does not
        // count.
        return this.b.contains(ProcessLifecycleInitializer.class);
    }

    a(@NonNull Context context) {
        // Keeps the application context, so the registry does not hold a short-lived context.
        this.c = context.getApplicationContext();
    }
}
