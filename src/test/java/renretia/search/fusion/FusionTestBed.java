/*
 * Starts a single FusionStandInServer on a free port and a single injector for the whole JVM from
 * a static initialiser. Static helpers give the test classes configured platforms, build Content
 * and read result ids. The server settings fix the credentials, a 500 ms idle timeout, the query-p
 * and index-p profiles and the guide message rule that the tests assert on. reloadFig rewrites the
 * shared Fig file, so callers must put back docs/secret.
 */
package renretia.search.fusion;

import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import fusion.standin.FusionStandInServer;
import renretia.fig.Fig;
import renretia.model.Content;
import renretia.model.Response;
import renretia.model.Result;
import renretia.platform.Platform;

/**
 * One stand-in Fusion server and one host injector for all tests: FusionPlatform hands SolrJ the
 * first AuthorisationRouter made, so every platform shares its Fig.
 */
final class FusionTestBed {

    static final EventBus EVENT_BUS = new EventBus();
    static final FusionStandInServer SERVER;
    static final Path FIG_FILE;
    static final Fig FIG;
    static final Injector INJECTOR;

    static {
        try {
            Path dir = Files.createTempDirectory("fusion-test");
            // Port 0 lets the system pick a free port. SERVER must be assigned before fig() runs,
            // because fig() reads that port.
            SERVER = new FusionStandInServer(0, Files.writeString(dir.resolve("server.json"),
                    "{\"username\": \"renretia\", \"password\": \"secret\", \"session-idle-timeout\": 500,"
                    + " \"profiles\": {\"query-p\": \"queried\", \"index-p\": \"indexed\"},"
                    + " \"messages\": {\"guide\": {\"banner\": [\"first\", \"second\"]}}}"));
            SERVER.start();
            FIG_FILE = Files.writeString(dir.resolve("fig.json"), fig("docs", "secret"));
            FIG = new Fig(FIG_FILE, EVENT_BUS);
            INJECTOR = Guice.createInjector(new FusionModule(), binder -> {
                binder.bind(Fig.class).toInstance(FIG);
                binder.bind(EventBus.class).toInstance(EVENT_BUS);
            });
        } catch (IOException ex) {
            // A static initialiser can't throw a checked exception, so an IOException is rethrown
            // unchecked. It then reaches the tests as ExceptionInInitializerError.
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Only the collection and password vary; the username and port are fixed. With password secret
     * the credentials match server.json, and any other password gets 401.
     */
    static String fig(String collection, String password) {
        return String.format("{\"FusionPlatform\": {\"collection\": \"%s\"},"
                + " \"FusionWebserviceRequestBuilder\": {\"protocol\": \"http\", \"host\": \"localhost\", \"port\": %d},"
                + " \"services\": {\"api\": {\"fusion\": {\"username\": \"renretia\", \"password\": \"%s\"}}}}",
                collection, SERVER.getPort(), password);
    }

    /**
     * Writes the Fig file and reloads it, as the host does when its configuration changes.
     */
    static void reloadFig(String collection, String password) throws IOException {
        Files.writeString(FIG_FILE, fig(collection, password));
        FIG.reload();
    }

    /**
     * @return the injector's Fusion platform, configured as the host does, on its own collection
     */
    static FusionPlatform platform(String collection) {
        Platform platform = INJECTOR.getInstance(Key.get(Platform.class, Fusion.class));
        // The Fig settings are applied first and the collection override after, so the override
        // holds until the Fig is reloaded.
        FIG.configure(platform);
        ((FusionPlatform) platform).setParameterValue("collection", collection);
        return (FusionPlatform) platform;
    }

    static Content content(String id, Map<String, Object> fields) {
        Content content = new Content();
        content.setId(id);
        content.getFields().putAll(fields);
        return content;
    }

    static String ids(Response response) {
        // Ids are sorted, so assertions don't depend on result order: results b, a give "a,b". No
        // results give an empty string.
        return response.getResults().stream().map(Result::getId).sorted().collect(Collectors.joining(","));
    }
}
