/*
 * Stand-in for a Lucidworks Fusion server, which can't be had here: its index and query APIs over
 * documents held in memory, answering queries in SolrJ's javabin as Fusion does.
 */
package fusion.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrException.ErrorCode;
import org.apache.solr.common.util.JavaBinCodec;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.util.ObjectMapperFactory;

/**
 * Serves, on localhost, the index pipeline and index profile APIs (a JSON array of documents with
 * "fields" to store or "commands" to delete) and the query pipeline and query profile APIs (q as
 * "*:*", "field:value" or text, fl, start, rows). Its settings file gives "profiles" (profile to
 * collection), "username" and "password" (Basic credentials every request must carry, when set),
 * "session-idle-timeout" in ms and "messages" (query text to the "fusion" section of its answer).
 * Run it with a port and the settings file.
 */
public class FusionStandInServer {

    private static final Logger logger = LoggerFactory.getLogger(FusionStandInServer.class);

    private static final String API = "/api/apollo/";

    private final ObjectMapper mapper = ObjectMapperFactory.get();
    private final JsonNode settings;
    private final HttpServer server;

    // the server's one dispatcher thread alone reads and writes these
    private final Map<String, Map<String, SolrDocument>> collections = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();

    public FusionStandInServer(int port, Path settingsFile) throws IOException {
        settings = mapper.readTree(settingsFile.toFile());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API, this::handle);
    }

    public static void main(String[] args) throws IOException {
        FusionStandInServer server = new FusionStandInServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        server.start();
        logger.info("Fusion stand-in listening on http://localhost:{}{}", server.getPort(), API);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(API.length()).split("/");
        Map<String, String> params = new LinkedHashMap<>();
        URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8).forEach(p -> params.put(p.getName(), p.getValue()));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            String form = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            URLEncodedUtils.parse(form, StandardCharsets.UTF_8).forEach(p -> params.put(p.getName(), p.getValue()));
        }
        int status = 200;
        String note;
        try {
            if (!authorised(exchange)) {
                throw new SolrException(ErrorCode.UNAUTHORIZED, "The request's credentials are wrong or missing");
            }
            // The pipeline id in path[1] is ignored and path[2] is never checked, so no pipeline
            // stages run. In Fusion the named pipeline's stages process each document or query.
            if (path.length == 5 && path[0].equals("index-pipelines") && path[4].equals("index")) {
                note = index(path[3], exchange.getRequestBody());
                status = 204;
                exchange.sendResponseHeaders(status, -1);
            } else if (path.length == 2 && path[0].equals("index")) {
                note = index(profileCollection(path[1]), exchange.getRequestBody());
                exchange.sendResponseHeaders(status, -1);
            } else if (path.length == 5 && path[0].equals("query-pipelines") && path[4].equals("select")) {
                note = answer(exchange, query(path[3], params));
            } else if (path.length == 2 && path[0].equals("query")) {
                note = answer(exchange, query(profileCollection(path[1]), params));
            } else {
                throw new SolrException(ErrorCode.NOT_FOUND, "No such API");
            }
        } catch (SolrException ex) {
            status = ex.code();
            note = ex.getMessage();
            fail(exchange, ex, "javabin".equals(params.get("wt")));
        }
        exchange.close();
        logger.info("{} {} {} {}", exchange.getRequestMethod(), exchange.getRequestURI(), status, note);
    }

    private boolean authorised(HttpExchange exchange) {
        String username = settings.path("username").asText(null);
        String credentials = username + ":" + settings.path("password").asText("");
        return username == null || ("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
                .equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private String profileCollection(String profile) {
        String collection = settings.path("profiles").path(profile).asText(null);
        if (collection == null) {
            throw new SolrException(ErrorCode.NOT_FOUND, "No such profile: " + profile);
        }
        return collection;
    }

    /**
     * Stores each document with fields, replacing one with the same id, and runs each delete command.
     */
    private String index(String collection, InputStream body) throws IOException {
        Map<String, SolrDocument> documents = collections.computeIfAbsent(collection, name -> new LinkedHashMap<>());
        List<String> done = new ArrayList<>();
        for (JsonNode item : mapper.readTree(body)) {
            String id = item.path("id").asText();
            if (item.has("fields")) {
                SolrDocument document = new SolrDocument();
                document.setField("id", id);
                for (JsonNode field : item.get("fields")) {
                    document.addField(field.path("name").asText(), mapper.convertValue(field.get("value"), Object.class));
                }
                documents.put(id, document);
                done.add("stored " + document);
            }
            for (JsonNode command : item.path("commands")) {
                if (command.path("name").asText().equals("delete")) {
                    done.add((documents.remove(id) == null ? "no document to delete: " : "deleted ") + id);
                }
            }
        }
        return collection + ": " + String.join(", ", done);
    }

    private NamedList<Object> query(String collection, Map<String, String> params) {
        long timeout = settings.path("session-idle-timeout").asLong(0);
        String session = params.get("session");
        if (session != null && timeout > 0) {
            long now = System.currentTimeMillis();
            Long lastSeen = sessions.put(session, now);
            if (lastSeen != null && now - lastSeen > timeout) {
                throw new SolrException(ErrorCode.SERVER_ERROR, "session-idle-timeout: session " + session
                        + " was idle longer than " + timeout + " ms");
            }
        }
        String q = params.getOrDefault("q", "*:*");
        // Matching is limited to *:*, an exact field:value or a case-insensitive substring of any
        // field value. Fusion instead hands q to Solr's query parser, which analyses text.
        List<SolrDocument> matches = collections.getOrDefault(collection, new HashMap<>()).values().stream()
                .filter(document -> matches(document, q)).collect(Collectors.toList());
        SolrDocumentList found = new SolrDocumentList();
        found.setNumFound(matches.size());
        found.setStart(Integer.parseInt(params.getOrDefault("start", "0")));
        // Matches keep insertion order, and sort parameters are ignored. Solr, by contrast, ranks
        // results by relevance score unless asked otherwise.
        matches.stream().skip(found.getStart()).limit(Integer.parseInt(params.getOrDefault("rows", "10")))
                .map(document -> select(document, params.get("fl"))).forEach(found::add);

        SimpleOrderedMap<Object> echo = new SimpleOrderedMap<>();
        params.forEach(echo::add);
        echo.add("fusionQueryId", UUID.randomUUID().toString());
        SimpleOrderedMap<Object> header = new SimpleOrderedMap<>();
        header.add("status", 0);
        header.add("QTime", 0);
        header.add("params", echo);
        NamedList<Object> answer = new NamedList<>();
        answer.add("responseHeader", header);
        answer.add("response", found);
        JsonNode rule = settings.path("messages").get(q);
        if (rule != null) {
            SimpleOrderedMap<Object> fusion = new SimpleOrderedMap<>();
            rule.fields().forEachRemaining(entry -> fusion.add(entry.getKey(), mapper.convertValue(entry.getValue(), Object.class)));
            answer.add("fusion", fusion);
        }
        return answer;
    }

    private static boolean matches(SolrDocument document, String q) {
        int colon = q.indexOf(':');
        if (q.equals("*:*")) {
            return true;
        } else if (colon > 0) {
            Collection<Object> values = document.getFieldValues(q.substring(0, colon));
            return values != null && values.stream().anyMatch(value -> String.valueOf(value).equals(q.substring(colon + 1)));
        }
        return document.values().stream().anyMatch(value -> String.valueOf(value).toLowerCase().contains(q.toLowerCase()));
    }

    private static SolrDocument select(SolrDocument document, String fl) {
        if (fl == null || fl.contains("*")) {
            return document;
        }
        SolrDocument selected = new SolrDocument();
        for (String name : fl.split(",")) {
            if (document.containsKey(name.trim())) {
                selected.setField(name.trim(), document.getFieldValue(name.trim()));
            }
        }
        return selected;
    }

    private String answer(HttpExchange exchange, NamedList<Object> answer) throws IOException {
        write(exchange, 200, answer);
        SolrDocumentList found = (SolrDocumentList) answer.get("response");
        return "found " + found.getNumFound() + ": " + found;
    }

    /**
     * Sends the error as {"error": {"msg", "code"}}, in javabin when the request asked for it, else in JSON.
     */
    private void fail(HttpExchange exchange, SolrException ex, boolean javabin) throws IOException {
        SimpleOrderedMap<Object> error = new SimpleOrderedMap<>();
        error.add("msg", ex.getMessage());
        error.add("code", ex.code());
        NamedList<Object> answer = new NamedList<>();
        answer.add("error", error);
        if (javabin) {
            write(exchange, ex.code(), answer);
        } else {
            byte[] json = mapper.writeValueAsBytes(Map.of("error", error.asShallowMap()));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(ex.code(), json.length);
            exchange.getResponseBody().write(json);
        }
    }

    private static void write(HttpExchange exchange, int status, NamedList<Object> answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            new JavaBinCodec().marshal(answer, out);
        }
    }
}
