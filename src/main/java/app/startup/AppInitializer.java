/*
 * Finds Initializer classes named as keys in a Bundle whose value equals a string resource, then
 * creates each one after its dependencies and caches each result by class. One instance per
 * process comes from getInstance. The discovered set and initialized map persist across calls, so
 * a later discoverInitializers call skips classes already created. initialize recurses depth-first
 * through dependencies() and uses a shared in-progress set to detect cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import androidx.tracing.Trace;

import com.ai47.vpn.R;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;


public final class AppInitializer {
    /**
     * Volatile so the unlocked null check in getInstance never sees a half-built instance.
     */
    public static volatile AppInitializer instance;
    public final Context context;
    public final HashSet<Class<?>> discovered;
    /**
     * Maps each Initializer class to what create returned. A present key means done even when the
     * stored value is null, since lookups use containsKey.
     */
    public final HashMap initialized;
    public static final Object lock = new Object();

    public AppInitializer(Context context) {
        // The application context outlives any Activity or Service, so keeping it here holds no
        // shorter-lived context alive.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet<>();
        this.initialized = new HashMap();
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverInitializers(Bundle bundle) {
        // A bundle entry counts only if its value equals this string, and its key is then taken as
        // a fully qualified class name.
        String startupMarker = this.context.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                // One in-progress set is shared by every root in this pass; each successful
                // initialize removes its class again.
                HashSet initializing = new HashSet();
                Iterator<String> keys = bundle.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (startupMarker.equals(bundle.getString(key, null))) {
                        // An unknown class name throws ClassNotFoundException, rethrown below as
                        // StartupException. Classes that are not Initializers are skipped without
                        // error.
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            this.discovered.add(clazz);
                        }
                    }
                }
                // Walks every class discovered so far, including earlier passes; cached ones just
                // return their stored result.
                for (Class<?> component : this.discovered) {
                    initialize(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * initializing holds the classes being created on the current call chain, so meeting one again
     * means a cycle. The cache makes a dependency shared by several classes run only once.
     * Failures inside a nested call, including its cycle error, reach the caller wrapped in
     * StartupException.
     */
    public final Object initialize(Class component, HashSet initializing) {
        boolean tracing = Trace.isEnabled();
        Object result;
        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }
            // Example: A depends on B and B on A. initialize(A) adds A and calls initialize(B),
            // which adds B and calls initialize(A), and A is already in the set, so this throws.
            if (initializing.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                throw new IllegalStateException(message);
            }
            if (!this.initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    // Needs an accessible no-argument constructor; otherwise reflection throws,
                    // and that is wrapped below.
                    Initializer initializer = (Initializer) component.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            // Dependencies only have to be in the cache before create runs; their
                            // results are not passed on.
                            if (!this.initialized.containsKey(dependency)) {
                                initialize(dependency, initializing);
                            }
                        }
                    }
                    result = initializer.create(this.context);
                    initializing.remove(component);
                    this.initialized.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                // Returns the cached object, which may be null.
                result = this.initialized.get(component);
            }
        } finally {
            // Always closed, even when tracing was not enabled
            Trace.endSection();
        }
        return result;
    }
}
