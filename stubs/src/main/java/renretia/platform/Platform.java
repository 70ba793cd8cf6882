/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.platform;

import renretia.model.Content;
import renretia.model.ParameterSupport;
import renretia.model.Query;
import renretia.model.Response;

/**
 * A search engine the host searches and stores documents in.
 */
public interface Platform extends ParameterSupport {

    Response search(Query query) throws PlatformException;

    void store(Content... items) throws PlatformException;

    void update(Content... items) throws PlatformException;

    void delete(Query query) throws PlatformException;

    void delete(String... ids) throws PlatformException;
}
