/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.platform;

import java.util.ArrayList;
import java.util.List;

import renretia.model.Content;

/**
 * Maps a batch one document at a time.
 */
public abstract class AbstractContentAdapter<T> implements ContentAdapter<T> {

    @Override
    public List<T> mapBatch(Platform platform, Content... contents) {
        List<T> mapped = new ArrayList<>();
        for (Content content : contents) {
            mapped.add(map(platform, content));
        }
        return mapped;
    }
}
