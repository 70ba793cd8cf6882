/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.platform;

import renretia.model.Response;

/**
 * Maps an engine's answer to a host response.
 */
public interface ResponseAdapter<T> {

    Response map(Platform platform, T engineResponse) throws Exception;
}
