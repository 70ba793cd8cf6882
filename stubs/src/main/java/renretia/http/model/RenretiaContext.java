/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.http.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The context of the request the current thread serves.
 */
public class RenretiaContext {

    private static final ThreadLocal<RenretiaContext> CURRENT = new ThreadLocal<>();

    private final Map<String, Object> values = new HashMap<>();

    /**
     * @return the current request's context, or null outside a request
     */
    public static RenretiaContext get() {
        return CURRENT.get();
    }

    public static void set(RenretiaContext context) {
        CURRENT.set(context);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }
}
