package renretia.search.fusion.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fusion.api.auth.AuthorisationRouter;
import renretia.model.DataObject;
import renretia.search.fusion.FusionInputDocument;
import renretia.util.ObjectMapperFactory;

/**
 * Sends documents to Fusion over HTTP. Settings come from the "services", "api", "fusion"
 * configuration.
 */
public class FusionService {

  private static final Logger logger = LoggerFactory.getLogger(FusionService.class);
  private static final String LUCIDWORKS_DOC_CONTENT_TYPE = "application/vnd.lucidworks-document";
  private static ObjectMapper mapper = ObjectMapperFactory.get();
  protected Config config;
  private AuthorisationRouter authorisationRouter;

  /**
   * Constructor that takes the configuration and a strategy for authorisation
   *
   * @param fig                the configuration manager for the application
   * @param authorisationRouter the strategy to authenticate a request
   */
  @Inject
  public FusionService(Fig fig, AuthorisationRouter authorisationRouter) {
    this.config = fig.get(new String[]{"services", "api", "fusion"});
    this.authorisationRouter = authorisationRouter;
  }

  /**
   * Sends the supplied documents to the supplied request URL to be indexed
   *
   * @param requestUrl    the url to send them to
   * @param fusionDocs the docs to be indexed
   * @return the response from Fusion
   */
  public Optional<FusionResponse> indexDocuments(String requestUrl, List<FusionInputDocument> fusionDocs ) {
    try {
      // Jackson writes the body only when the entity is sent. Serialisation errors then surface as
      // IOException inside request() and return empty.
      ContentProducer contentProducer = new JacksonContentProducer( mapper, fusionDocs );
      EntityTemplate entityTemplate = new EntityTemplate( contentProducer );
      entityTemplate.setContentType( LUCIDWORKS_DOC_CONTENT_TYPE + "; charset=" + StandardCharsets.UTF_8.name() );
      // Parsing through URL turns a malformed address into an empty result instead of a thrown
      // exception.
      URL url = new URL(requestUrl);
      HttpPost request = new HttpPost(url.toString());
      request.setEntity( entityTemplate );
      return request(request);
    } catch (MalformedURLException ex) {
      logger.error("The URL {} is malformed", requestUrl);
      return Optional.empty();
    }
  }

  /**
   * Sends delete and commit commands for the supplied document ids to the supplied request URL
   *
   * @param requestUrl the url to send them to
   * @param ids the ids of the docs to be deleted
   * @return the response from Fusion
   */
  public Optional<FusionResponse> deleteDocuments(String requestUrl, String... ids) {
    try {
      List<DataObject> fusionDocs = new ArrayList<>();
      // Each id becomes its own document with a delete followed by a commit, so one commit goes
      // out per id. No ids posts "[]".
      Arrays.stream(ids).forEach( id -> {
        DataObject fusionDoc = new DataObject();
        fusionDoc.set("id", id);
        List<Map<String, Object>> commands = new ArrayList<>();
        commands.add( getEmptyParams("delete") );
        commands.add( getEmptyParams("commit") );
        fusionDoc.set("commands", commands);
        fusionDocs.add( fusionDoc );
      } );

      URL url = new URL(requestUrl);
      HttpPost request = new HttpPost(url.toString());
      // The body is serialised eagerly here, unlike indexDocuments, so JSON failures are caught
      // locally.
      request.setEntity( new StringEntity(mapper.writeValueAsString( fusionDocs ), StandardCharsets.UTF_8) );
      request.setHeader( "Content-Type", LUCIDWORKS_DOC_CONTENT_TYPE );
      return request(request);
    } catch (MalformedURLException ex) {
      logger.error("The URL {} is malformed", requestUrl);
    } catch (JsonProcessingException ex) {
      logger.error("Unable to parse the body of the request");
    }
    // Empty means the request was never sent or failed to complete. An HTTP error status still
    // returns a response.
    return Optional.empty();
  }

  /**
   * Builds one command entry, e.g. {"name": "delete", "params": {}}.
   */
  private Map<String,Object> getEmptyParams (String name) {
    Map<String,Object> map = new HashMap<>();
    map.put("name", name);
    map.put("params", Collections.emptyMap());
    return map;
  }

  /**
   * Executes the request to the Fusion server and logs how long the request took
   * to complete
   *
   * @param request the request to execute
   * @return the response from the server
   */
  private Optional<FusionResponse> request(HttpUriRequest request) {
    long t0 = System.currentTimeMillis();

    // A new client is created per request and closed after the body has been read into memory.
    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
      HttpClientContext httpContext = new HttpClientContext();
      // Authorisation must be applied to the request and context before execution. It may throw
      // AuthenticationException.
      authorisationRouter.authoriseRequest( request, httpContext );

      HttpResponse response = client.execute(request, httpContext);
      int statusCode = response.getStatusLine().getStatusCode();
      HttpEntity entity = response.getEntity();
      if( entity != null ) {
        // The whole body is copied to a byte array before the client closes. A response without an
        // entity gets an empty body.
        return Optional.of(new FusionResponse( statusCode, response.getAllHeaders(), IOUtils.toByteArray( entity.getContent() ) ));
      } else {
        return Optional.of(new FusionResponse( statusCode, response.getAllHeaders() ));
      }
    } catch (AuthenticationException | IOException ex) {
      // Both authentication and I/O failures end here and lead to an empty result.
      logger.error("Failed to authenticate", ex);
    } finally {
      // The timing is in finally, so failed requests are timed and logged too.
      long dt = System.currentTimeMillis() - t0;
      logger.debug("Requesting {} {} took {} ms", request.getMethod(), request.getURI(), dt);
    }

    return Optional.empty();
  }

  private class JacksonContentProducer implements ContentProducer {
    private ObjectMapper mapper;
    private Object jsonObj;

    JacksonContentProducer(ObjectMapper mapper, Object jsonObj) {
      this.mapper = mapper;
      this.jsonObj = jsonObj;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
      mapper.writeValue(outputStream, jsonObj);
    }

  }
}
