/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.model;

import java.util.LinkedHashMap;

/**
 * Loosely typed data, by name.
 */
public class DataObject extends LinkedHashMap<String, Object> {

    public void set(String name, Object value) {
        put(name, value);
    }
}
