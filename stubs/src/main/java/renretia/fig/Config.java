/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.fig;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One section of the configuration; empty when the section is absent.
 */
public class Config {

    private final JsonNode section;

    Config(JsonNode section) {
        this.section = section;
    }

    /**
     * @return the entry as text, or null when absent
     */
    public String getString(String name) {
        JsonNode value = section.get(name);
        return value == null || value.isNull() ? null : value.asText();
    }
}
