/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.fig;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.eventbus.EventBus;

import java.io.IOException;
import java.nio.file.Path;

import renretia.conf.event.FigReloadedEvent;
import renretia.model.Parameters;
import renretia.util.ObjectMapperFactory;

/**
 * The host's configuration, read from one JSON file.
 */
public class Fig {

    private final Path file;
    private final EventBus eventBus;
    private volatile JsonNode root;

    public Fig(Path file, EventBus eventBus) throws IOException {
        this.file = file;
        this.eventBus = eventBus;
        this.root = ObjectMapperFactory.get().readTree(file.toFile());
    }

    /**
     * @param path the names leading to a section, e.g. {"services", "api", "fusion"}
     * @return that section, empty when absent
     */
    public Config get(String[] path) {
        JsonNode node = root;
        for (String name : path) {
            node = node.path(name);
        }
        return new Config(node);
    }

    /**
     * Sets on a {@link Parameters} target one parameter per entry of the section named after the
     * target's class, or after the nearest superclass that has a section.
     */
    public void configure(Object target) {
        if (!(target instanceof Parameters)) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            JsonNode section = root.get(type.getSimpleName());
            if (section != null) {
                section.fields().forEachRemaining(entry -> ((Parameters) target).setParameterValue(
                        entry.getKey(), ObjectMapperFactory.get().convertValue(entry.getValue(), Object.class)));
                return;
            }
        }
    }

    /**
     * Reads the file again and tells the EventBus.
     */
    public void reload() throws IOException {
        root = ObjectMapperFactory.get().readTree(file.toFile());
        eventBus.post(new FigReloadedEvent(this));
    }
}
