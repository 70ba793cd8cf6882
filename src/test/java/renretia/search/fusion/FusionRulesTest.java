/*
 * Checks the rules FusionPlatform's parts keep, each exercised directly with small hand-built
 * inputs: the content adapter's field encoding, the request builders' URLs, message extraction
 * from a response, username parameters and FusionClient's request paths. Only the builder and user
 * tests lean on FusionTestBed: the builders read host and port from FIG, and the user test takes a
 * configured platform from the shared injector.
 */
package renretia.search.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static renretia.search.fusion.FusionTestBed.FIG;
import static renretia.search.fusion.FusionTestBed.content;
import static renretia.search.fusion.FusionTestBed.platform;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.util.NamedList;
import org.junit.jupiter.api.Test;

import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.User;
import renretia.search.fusion.api.index.IndexApiRequestBuilder;
import renretia.search.fusion.api.index.IndexPipelineApiRequestBuilder;
import renretia.search.fusion.api.query.QueryApiRequestBuilder;
import renretia.search.fusion.api.query.QueryPipelineApiRequestBuilder;
import renretia.search.fusion.util.FusionUtils;
import renretia.search.solr.SolrContentAdapter;

/**
 * The rules the jobs rest on.
 */
class FusionRulesTest {

    @Test
    void contentAdapterGivesAnEntryPerValueTypesLongsAndDatesAndNeedsAnId() {
        FusionContentAdapter adapter = new FusionContentAdapter(new SolrContentAdapter());
        // LinkedHashMap keeps insertion order, which the expected entry list relies on.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("tags", List.of("a", "b"));
        fields.put("size", 5L);
        fields.put("rating", 4.5);
        fields.put("added", new Date(0));

        FusionInputDocument document = adapter.map(null, content("c", fields));

        assertEquals("c", document.getId());
        // A list is spread into one name/value entry per element. A Long or a Date goes out as a
        // two-element list of class name and value, while a Double such as 4.5 is sent bare.
        assertEquals(List.of(Map.of("name", "tags", "value", "a"), Map.of("name", "tags", "value", "b"),
                Map.of("name", "size", "value", List.of("java.lang.Long", 5L)), Map.of("name", "rating", "value", 4.5),
                Map.of("name", "added", "value", List.of("java.util.Date", new Date(0)))), document.getFields());
        // Content without an id can't be mapped, so the adapter throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> adapter.map(null, content(null, fields)));
    }

    @Test
    void requestBuildersNeedACollectionOrAProfile() {
        Parameters params = new Parameters();
        // A single space counts as no collection. An empty Parameters counts the same, and every
        // builder rejects it with IllegalArgumentException.
        params.setParameterValue("collection", " ");
        assertThrows(IllegalArgumentException.class, () -> new QueryPipelineApiRequestBuilder(FIG).build(params));
        assertThrows(IllegalArgumentException.class, () -> new IndexPipelineApiRequestBuilder(FIG).build(new Parameters()));
        assertThrows(IllegalArgumentException.class, () -> new IndexApiRequestBuilder(FIG).build(params));

        params.setParameterValue("collection", "docs");
        // An empty pipeline name falls back to _system.
        params.setParameterValue("pipeline", "");
        // The spaces around sales are trimmed before it becomes the profile path segment.
        params.setParameterValue("query-profile", " sales ");
        // The expected URLs carry the server's port because the builders take protocol, host and
        // port from FIG.
        String base = "http://localhost:" + FusionTestBed.SERVER.getPort() + "/api/apollo/";
        assertEquals(base + "query-pipelines/_system/collections/docs", new QueryPipelineApiRequestBuilder(FIG).build(params));
        assertEquals(base + "query/sales", new QueryApiRequestBuilder(FIG).build(params));
    }

    @Test
    void responseAdapterMakesAMessageOfEveryValue() throws Exception {
        NamedList<Object> fusion = new NamedList<>();
        fusion.add("banner", List.of("a", "b"));
        fusion.add("note", new Object[]{"c"});
        fusion.add("redirect", "d");
        NamedList<Object> answer = new NamedList<>();
        answer.add("fusion", fusion);
        QueryResponse queryResponse = new QueryResponse();
        queryResponse.setResponse(answer);
        Response response = new Response();

        new FusionResponseAdapter().custom(response, queryResponse);

        // Every entry of the fusion section becomes messages, one per element for a List or an
        // array and one for a single value, in section order. For example, banner [a, b] gives
        // banner=a then banner=b.
        assertEquals(List.of("banner=a", "banner=b", "note=c", "redirect=d"), response.getMessages().stream()
                .map(message -> message.getType() + "=" + message.getValue()).collect(Collectors.toList()));
    }

    @Test
    void userParametersFollowTheUserAndImpersonation() {
        FusionPlatform platform = platform("users");
        SolrQuery anonymous = new SolrQuery("*:*");
        FusionUtils.appendUsernameToQuery(platform, new Query("x"), anonymous);
        // With no user on the query, nothing is added.
        assertNull(anonymous.get("username"));

        Query query = new Query("x");
        query.setUser(new User("ann"));
        platform.setParameterValue(FusionPlatform.IMPERSONATE, true);
        platform.setParameterValue("user-id", "Username");
        SolrQuery same = new SolrQuery("*:*");
        same.set("username", "someone");
        // A user-id of Username, which differs from username only in case, still writes the value
        // under username. It replaces the existing someone rather than adding a second value, and
        // no Username parameter appears.
        FusionUtils.appendUsernameToQuery(platform, query, same);
        assertEquals(List.of("ann"), List.of(same.getParams("username")));
        assertNull(same.get("Username"));

        platform.setParameterValue("user-id", "fusion-user");
        SolrQuery impersonated = new SolrQuery("*:*");
        FusionUtils.appendUsernameToQuery(platform, query, impersonated);
        // Any other user-id is used as the parameter name itself.
        assertEquals("ann", impersonated.get("fusion-user"));
    }

    @Test
    void clientDropsSelectOnlyForAQueryProfile() throws Exception {
        QueryRequest select = new QueryRequest(new SolrQuery("*:*"));
        SolrQuery other = new SolrQuery("*:*");
        other.setRequestHandler("/other");

        // The default /select handler is dropped only when the client is built for a query
        // profile. Without a profile it stays, and another handler such as /other is appended even
        // with one.
        assertEquals("/api/apollo/query/p", path(true, select));
        assertEquals("/api/apollo/query/p/select", path(false, select));
        assertEquals("/api/apollo/query/p/other", path(true, new QueryRequest(other)));
    }

    /**
     * createMethod only builds the HTTP request and sends nothing, so nothing needs to listen on
     * port 1. try-with-resources closes the client.
     */
    private static String path(boolean queryProfile, QueryRequest request) throws Exception {
        try (FusionClient client = (FusionClient) new FusionClient.FusionClientBuilder(
                "http://localhost:1/api/apollo/query/p", queryProfile).build()) {
            return client.createMethod(request, null).getURI().getPath();
        }
    }
}
