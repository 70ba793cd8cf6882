/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.fusion.api.util;

import java.util.UUID;

import org.apache.http.HttpRequest;

/**
 * Gives every request a thread sends the same request id, until it is cleaned up.
 */
public class RequestUtils {

    private static final String REQUEST_ID_HEADER = "X-Request-ID";

    private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<>();

    public static void setupRequestId(HttpRequest request) {
        if (REQUEST_ID.get() == null) {
            REQUEST_ID.set(UUID.randomUUID().toString());
        }
        request.setHeader(REQUEST_ID_HEADER, REQUEST_ID.get());
    }

    public static void cleanupRequestId() {
        REQUEST_ID.remove();
    }
}
