/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.platform;

import renretia.model.Query;

/**
 * Maps a host query to an engine's query.
 */
public interface QueryAdapter<T> {

    T map(Platform platform, Query query);
}
