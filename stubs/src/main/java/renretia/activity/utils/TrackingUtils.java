/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.activity.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps tracking information among a response's facts.
 */
public class TrackingUtils {

    private static final String TRACKING = "tracking";

    @SuppressWarnings("unchecked")
    public static void addTrackingInformation(Map<String, Object> facts, String name, Object value) {
        ((Map<String, Object>) facts.computeIfAbsent(TRACKING, key -> new LinkedHashMap<String, Object>()))
                .put(name, value);
    }
}
