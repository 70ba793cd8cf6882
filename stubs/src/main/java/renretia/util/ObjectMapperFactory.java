/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Hands out the host's one shared {@link ObjectMapper}.
 */
public class ObjectMapperFactory {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ObjectMapper get() {
        return MAPPER;
    }
}
