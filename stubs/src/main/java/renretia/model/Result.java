/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.model;

import java.util.Map;

/**
 * One hit of a search.
 */
public class Result {

    private final String id;
    private final Map<String, Object> fields;

    public Result(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getFields() {
        return fields;
    }
}
