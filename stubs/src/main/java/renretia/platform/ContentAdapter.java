/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.platform;

import java.util.List;

import renretia.model.Content;

/**
 * Maps host documents to an engine's documents.
 */
public interface ContentAdapter<T> {

    T map(Platform platform, Content content);

    List<T> mapBatch(Platform platform, Content... contents);
}
