package renretia.search.fusion;

import java.util.List;
import java.util.Map;

/**
 * A document as Fusion's index APIs take it: {@code {"id": ..., "fields": [{"name": ..., "value": ...}]}}.
 */
public class FusionInputDocument {

    private Object id;

    private List<Map<String, Object>> fields;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public List<Map<String, Object>> getFields() {
        return fields;
    }

    public void setFields(List<Map<String, Object>> fields) {
        this.fields = fields;
    }
}
