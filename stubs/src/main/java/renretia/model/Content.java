/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A document to store: its id and its fields; a list value gives a field several values.
 */
public class Content {

    private String id;
    private Map<String, Object> fields = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public void setFields(Map<String, Object> fields) {
        this.fields = fields;
    }
}
