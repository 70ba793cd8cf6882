/*
 * Runs each FusionPlatform operation end to end against the FusionStandInServer held by
 * FusionTestBed, reaching it through the shared injector and Fig. Tests that store documents use
 * collection names no other test uses, so stored documents don't leak between tests. Tests that
 * reload the shared Fig restore docs/secret in a finally block, because FIG, EVENT_BUS and the
 * injector are static state shared with every other test class.
 */
package renretia.search.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renretia.search.fusion.FusionTestBed.EVENT_BUS;
import static renretia.search.fusion.FusionTestBed.INJECTOR;
import static renretia.search.fusion.FusionTestBed.content;
import static renretia.search.fusion.FusionTestBed.ids;
import static renretia.search.fusion.FusionTestBed.platform;
import static renretia.search.fusion.FusionTestBed.reloadFig;

import com.google.common.eventbus.Subscribe;
import com.google.inject.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import renretia.fusion.api.events.UnauthorisedRequestEvent;
import renretia.http.model.RenretiaContext;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.platform.PlatformException;
import renretia.search.fusion.ui.jsp.tags.FusionPlatformTag;

/**
 * The module's jobs, against the stand-in Fusion server.
 */
class FusionPlatformTest {

    /**
     * A fresh random session per test keeps one test's session timing away from the next.
     */
    @BeforeEach
    void startRequest() {
        RenretiaContext context = new RenretiaContext();
        context.put("session", UUID.randomUUID().toString());
        RenretiaContext.set(context);
    }

    @Test
    void storesThenSearchesThroughTheQueryPipeline() throws Exception {
        // The key must resolve to FusionPlatform itself, not just to some Platform.
        assertInstanceOf(FusionPlatform.class, INJECTOR.getInstance(Key.get(Platform.class, Fusion.class)));
        FusionPlatform platform = platform("pipeline");
        platform.store(content("a", Map.of("title", "guide one")), content("b", Map.of("title", "guide two")),
                content("c", Map.of("title", "other")));

        // "guide" is a substring of the titles of a and b but not c. It is also the key of the
        // server's messages rule, which adds the banner values.
        Response response = platform.search(new Query("guide"));

        assertEquals("a,b", ids(response));
        assertEquals("banner", response.getMessages().get(0).getType());
        // Each element of the banner list becomes its own message, in list order.
        assertEquals(List.of("first", "second"), List.of(response.getMessages().get(0).getValue(), response.getMessages().get(1).getValue()));
        // The server adds fusionQueryId to the echoed request params, and the platform must expose
        // it under the tracking fact.
        assertNotNull(((Map<?, ?>) response.getFacts().get("tracking")).get("fusionQueryId"));
    }

    @Test
    void searchesThroughTheQueryProfile() throws Exception {
        platform("queried").store(content("q", Map.of("title", "profiled")));
        FusionPlatform platform = platform("elsewhere");
        // The profile query-p maps to collection queried on the server. The search therefore finds
        // q even though this platform's collection is elsewhere.
        platform.setParameterValue("query-profile", "query-p");

        // Empty text still matches every document, because the server's substring test with "" is
        // true for any document that has an id.
        assertEquals("q", ids(platform.search(new Query(""))));
    }

    @Test
    void resendsAfterASessionTimeoutUpToItsLimit() throws Exception {
        FusionPlatform platform = platform("timeouts");
        platform.search(new Query(""));
        // The server's idle timeout is 500 ms, so 700 ms makes the next request fail once on the
        // server side. The search must resend it and succeed.
        Thread.sleep(700);
        assertNotNull(platform.search(new Query("")));

        // With zero resends allowed, the same timeout must surface as a PlatformException that
        // names the attempt count.
        platform.setParameterValue("max-query-resend-attempts", 0);
        Thread.sleep(700);
        PlatformException ex = assertThrows(PlatformException.class, () -> platform.search(new Query("")));
        assertTrue(ex.getMessage().contains("after 0 attempts"), ex.getMessage());
    }

    @Test
    void sendsTheRoutersCredentialsAndReportsARefusal() throws Exception {
        FusionPlatform platform = platform("secured");
        List<Object> events = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void unauthorised(UnauthorisedRequestEvent event) {
                events.add(event);
            }
        };
        EVENT_BUS.register(listener);
        try {
            platform.search(new Query(""));
            // The Fig password secret matches server.json, so this search raises no
            // UnauthorisedRequestEvent.
            assertTrue(events.isEmpty());

            // After a reload with password wrong, the server answers 401. This must become a
            // PlatformException and exactly one event on the shared bus.
            reloadFig("secured", "wrong");
            assertThrows(PlatformException.class, () -> platform.search(new Query("")));
            assertEquals(1, events.size());
        } finally {
            // Unregistering stops later tests' events from landing in this list, and the reload
            // restores the default settings for other tests.
            EVENT_BUS.unregister(listener);
            reloadFig("docs", "secret");
        }
    }

    @Test
    void storesAndUpdatesThroughTheIndexProfileAndReportsAFailure() throws Exception {
        FusionPlatform platform = platform("indexed");
        // index-p maps to collection indexed, which is also this platform's collection, so the
        // search by collection sees what the profile stored.
        platform.setParameterValue("index-profile", "index-p");
        platform.store(content("i", Map.of("title", "first edition")));
        platform.update(content("i", Map.of("title", "second edition")));

        Response response = platform.search(new Query(""));
        assertEquals("i", ids(response));
        // The update replaces the document with the same id, so a single result remains and it
        // carries the new title.
        assertEquals("second edition", response.getResults().get(0).getFields().get("title"));

        platform.setParameterValue("index-profile", "missing");
        // An unknown profile makes the server answer 404, and store must report that as a
        // PlatformException.
        assertThrows(PlatformException.class, () -> platform.store(content("j", Map.of())));
    }

    @Test
    void deletesByIds() throws Exception {
        FusionPlatform platform = platform("deleted-ids");
        platform.store(content("d1", Map.of()), content("d2", Map.of()), content("d3", Map.of()));
        platform.delete("d1", "d3");

        // Deleting two of the three ids must leave exactly d2.
        assertEquals("d2", ids(platform.search(new Query(""))));
    }

    @Test
    void deletesByQueryAndReportsAFailure() throws Exception {
        FusionPlatform platform = platform("deleted-query");
        platform.store(content("k", Map.of("title", "keep")), content("x1", Map.of("title", "drop")),
                content("x2", Map.of("title", "drop too")));
        // "drop" is a substring of the titles of x1 ("drop") and x2 ("drop too") but not of
        // "keep", so only k survives.
        platform.delete(new Query("drop"));

        assertEquals("k", ids(platform.search(new Query(""))));
        platform.setParameterValue("index-profile", "missing");
        // With the unknown profile, delete-by-query must fail as a PlatformException rather than
        // succeed silently.
        assertThrows(PlatformException.class, () -> platform.delete(new Query("keep")));
    }

    @Test
    void searchesWithTheNewSettingsAfterAReload() throws Exception {
        platform("reloaded").store(content("r", Map.of()));
        FusionPlatform platform = platform("before-reload");
        try {
            // The platform was made before the reload with collection before-reload. After the
            // reload names collection reloaded, it must search that collection.
            reloadFig("reloaded", "secret");
            assertEquals("r", ids(platform.search(new Query(""))));
        } finally {
            reloadFig("docs", "secret");
        }
    }

    @Test
    void injectsTheFusionPlatformIntoItsTag() {
        FusionPlatformTag tag = new FusionPlatformTag();
        // Member injection fills the tag from the shared injector, so the check proves the tag's
        // injection point resolves to the Fusion binding.
        INJECTOR.injectMembers(tag);

        assertInstanceOf(FusionPlatform.class, tag.getPlatform());
    }
}
