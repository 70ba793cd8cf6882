package renretia.search.fusion;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpClientUtil;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.event.FigReloadedEvent;
import renretia.crypto.ConfigurationEncryptor;
import renretia.fusion.api.auth.AuthorisationRouter;
import renretia.fusion.api.events.UnauthorisedRequestEvent;
import renretia.fusion.api.util.RequestUtils;
import renretia.license.LicenseRestricted;
import renretia.model.Content;
import renretia.model.Parameter;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.platform.ContentAdapter;
import renretia.platform.PlatformException;
import renretia.platform.QueryAdapter;
import renretia.platform.ResponseAdapter;
import renretia.search.fusion.api.index.IndexApiRequestBuilder;
import renretia.search.fusion.api.index.IndexPipelineApiRequestBuilder;
import renretia.search.fusion.api.query.QueryApiRequestBuilder;
import renretia.search.fusion.api.query.QueryPipelineApiRequestBuilder;
import renretia.search.fusion.service.FusionResponse;
import renretia.search.fusion.service.FusionService;
import renretia.search.solr.HttpSolrPlatform;

/**
 * Integrates with Lucidworks' Fusion service.
 *
 * This platform submits queries and documents to Fusion's API which mediates with the underlying Solr service.
 * The returned response from Fusion has the same format as Solr. By default, the query and content mappers used by {@code HttpSolrPlatform}
 * are used. However, a different element mapper is needed when submitting documents to Fusion.
 *
 */
public class FusionPlatform extends HttpSolrPlatform {

    private static final Logger logger = LoggerFactory.getLogger(FusionPlatform.class);

    public static final String IMPERSONATE = "impersonate";

    private static final String SESSION_IDLE_TIMEOUT_MESSAGE = "session-idle-timeout";
    private static final String SESSION_TIMEOUT_MESSAGE = "session-timeout";

    private static final String MAX_QUERY_RESEND_ATTEMPTS = "max-query-resend-attempts";

    private ContentAdapter<FusionInputDocument> fusionContentAdapter;

    private QueryPipelineApiRequestBuilder queryPipelineApiRequestBuilder;
    private QueryApiRequestBuilder queryApiRequestBuilder;
    private IndexPipelineApiRequestBuilder indexPipelineApiRequestBuilder;
    private IndexApiRequestBuilder indexApiRequestBuilder;
    private FusionService fusionService;

    /**
     * Shared by every instance, so the SolrJ interceptor below is registered once per class loader
     * however many platforms are built.
     */
    private static volatile boolean solrJInitialised = false;


    @Inject
    public FusionPlatform(@Fusion QueryAdapter<SolrQuery> queryAdapter,
                          @Fusion ResponseAdapter<QueryResponse> responseAdapter,
                          @Fusion ContentAdapter<SolrInputDocument> solrContentAdapter,
                          @Fusion ContentAdapter<FusionInputDocument> fusionContentAdapter,
                          QueryPipelineApiRequestBuilder queryPipelineApiRequestBuilder,
                          QueryApiRequestBuilder queryApiRequestBuilder,
                          IndexPipelineApiRequestBuilder indexPipelineApiRequestBuilder,
                          IndexApiRequestBuilder indexApiRequestBuilder,
                          FusionService fusionService,
                          ConfigurationEncryptor configurationEncryptor,
                          EventBus eventBus,
                          AuthorisationRouter authorisationRouter) {


        // Defaults set below come after the superclass constructor, so configuration applied later
        // can still override them.
        super(queryAdapter, responseAdapter, solrContentAdapter, configurationEncryptor, eventBus, false);

        setParameter(new Parameter("pipeline", "_system"));
        setParameter(new Parameter("backwardsCompatible", true));
        // Default allows one resend, so a query that hits a session timeout may be sent twice in
        // all.
        setParameter(new Parameter(MAX_QUERY_RESEND_ATTEMPTS, 1));

        this.fusionContentAdapter = fusionContentAdapter;

        this.queryPipelineApiRequestBuilder = queryPipelineApiRequestBuilder;
        this.queryApiRequestBuilder = queryApiRequestBuilder;

        this.indexPipelineApiRequestBuilder = indexPipelineApiRequestBuilder;
        this.indexApiRequestBuilder = indexApiRequestBuilder;

        this.fusionService = fusionService;

        initialiseSolrJ(authorisationRouter);
    }

    /**
     * Inject authorisation logic into HTTP CLient used by SolrJ
     *
     * @param authorisationRouter {@code AuthorisationRouter}
     */
    private void initialiseSolrJ(AuthorisationRouter authorisationRouter) {

        // Double-checked locking on the volatile flag. Only the first platform constructed
        // registers its authorisationRouter; routers passed to later instances are never added.
        if (!solrJInitialised) {
            synchronized (FusionPlatform.class) {
                if (!solrJInitialised) {
                    // add the HttpRequestInterceptor to the SolrJ http client
                    HttpClientUtil.addRequestInterceptor((request, context) -> {
                        // Every SolrJ HTTP request gets authorised here, which is why
                        // addGlobalAuthorisation is empty.
                        authorisationRouter.authoriseRequest((HttpUriRequest) request, (HttpClientContext) context);

                        RequestUtils.setupRequestId(request);
                    });

                    solrJInitialised = true;
                }
            }
        }
    }

    @Override
    protected void addGlobalAuthorisation(SolrClient client) {
        // Auth for the Solr "global" client is handled by the HTTP client interceptor,  authorisationRouter
        // There is no need to add global auth for this platform (or any platform of type FusionPlatform)
    }

    @Override
    protected HttpSolrClient.Builder getServerBuilder(String baseSolrUrl) {
        // The builder reads useQueryProfile() when the client is built, not on each request.
        return new FusionClient.FusionClientBuilder(baseSolrUrl, useQueryProfile());
    }

    @Override
    protected String getRequestUrl(Query query) {

        // A fresh Parameters copy keeps the per-query collection from being written back into the
        // platform configuration.
        Parameters parameters = new Parameters();

        // these parameters are collected from the platform configuration
        parameters.putAll(this);

        parameters.setParameterValue("collection", getCollection(query));

        try {
            if (useQueryProfile()) {
                return queryApiRequestBuilder.build(parameters);
            } else {
                return queryPipelineApiRequestBuilder.build(parameters);
            }
        } catch (IllegalArgumentException ex) {
            // An invalid URL is only logged, and the method returns null to the caller.
            logger.error("Unable to construct a valid Fusion query URL", ex);
        }

        return null;
    }

    @Override
    @LicenseRestricted(capability = "fusion")
    public Response search(Query query) throws PlatformException {
        Response response = search(query, 0);

        // Runs only when the search returns normally. A failed search leaves the request ID in
        // place.
        RequestUtils.cleanupRequestId();

        return response;
    }

    /**
     * Public search method removes request ID, this method contains actual logic for issuing the request to Fusion
     * @param query tk query
     * @param resendAttempts number of times query has been re-submitted due to Fusion session timeout
     * @return {@code Response}
     * @throws PlatformException
     */
    private Response search(Query query, int resendAttempts) throws PlatformException {

        // resendAttempts starts at 0. With a maximum of 1, the calls run at 0 and 1, and a second
        // timeout then throws, giving two sends at most.
        try {
            return super.search(query);
        } catch (PlatformException ex) {

            // check if the error is caused by Fusion invalidating the user session
            if (ex.getCause() instanceof HttpSolrClient.RemoteSolrException &&
                    ex.getCause().getMessage() != null &&
                    (ex.getCause().getMessage().toLowerCase().contains(SESSION_IDLE_TIMEOUT_MESSAGE) ||
                            ex.getCause().getMessage().toLowerCase().contains(SESSION_TIMEOUT_MESSAGE))) {

                logger.debug("Fusion session timed out whilst searching");

                // attempt to re-submit query if the number of resubmit attempts has not been exceeded
                int maxNumberResendAttempts = getMaximumNumberOfResendAttempts();

                // A maximum of 0 or less turns off resending, so the first timeout throws.
                if (resendAttempts < maxNumberResendAttempts) {
                    logger.debug("Re-submitting query");
                    return search(query, resendAttempts + 1);
                } else {
                    throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, ex, "Unable to re-submit query to Fusion after " + maxNumberResendAttempts + " attempts.");
                }
            }

            throw ex;
        }
    }

    private int getMaximumNumberOfResendAttempts() {
        try {
            return getParameterIntegerValue(MAX_QUERY_RESEND_ATTEMPTS);
        } catch (NumberFormatException ex) {
            logger.error("The platform config has the parameter {} " +
                    "but its value is not defined. Defaulting to one attempt at re-sending query.", MAX_QUERY_RESEND_ATTEMPTS);
        }

        // Also the fallback when the configured value cannot be parsed as an integer.
        return 1;
    }

    private boolean useQueryProfile() {
        // A missing, empty or whitespace-only query-profile selects the query pipeline API
        // instead.
        return hasParameter("query-profile") && !getParameterStringValue("query-profile").trim().isEmpty();
    }

    /**
     * If the configuration has been reloaded, reconfigure the query API request builders and this platform with the new config.
     *
     * @param event
     *      {@link FigReloadedEvent}
     */
    @Subscribe
    public void configurationChanged(FigReloadedEvent event) {

        // Only the query builders and this platform are reconfigured here.
        event.getFig().configure(queryPipelineApiRequestBuilder);
        event.getFig().configure(queryApiRequestBuilder);
        event.getFig().configure(this);
    }

    protected void unauthorisedRequest(SolrException se) {

        logger.debug("The request to Fusion was unauthorised");

        eventBus.post(new UnauthorisedRequestEvent());
    }

    @Override
    public void store(Content... items) throws PlatformException {

        try {
            Optional<FusionResponse> response = fusionService.indexDocuments(
                    getIndexUrl() + "?softCommit=true", fusionContentAdapter.mapBatch(this, items));

            // An empty Optional means the request failed to complete. With an index profile any
            // non-OK response fails too; without one, any response other than no-content does.
            FusionResponse resp = response.orElseThrow(() -> new IOException("Fusion did not respond"));
            if ((useIndexProfile() && !resp.isOk()) || (!useIndexProfile() && !resp.hasNoContent())) {
                throw new IOException("Unable to index document. Fusion responded with " + resp.getContentAsString());
            }
        } catch (IllegalArgumentException ex) {
            logger.error("Unable to construct a valid URL", ex);
            throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, ex, "Unable to construct a valid URL");
        } catch (Exception ex) {
            logger.error("Unable to index documents", ex);
            throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, ex, "Unable to index documents");
        }
    }

    private String getIndexUrl() {
        return useIndexProfile() ? indexApiRequestBuilder.build(this) : indexPipelineApiRequestBuilder.build(this);
    }

    private boolean useIndexProfile() {
        return hasParameter("index-profile") && !getParameterStringValue("index-profile").trim().isEmpty();
    }

    @Override
    public void update(Content... items) throws PlatformException {
        store(items);
    }

    @Override
    public void delete(Query query) throws PlatformException {

        // we disable facets so we bring only the small stuff
        query.setFacetsEnabled(false);
        // we just want the IDs
        query.setFields("id");

        try {
            // Only the results of this single search response are deleted; further pages are not
            // fetched.
            List<Result> docs = search(query).getResults();

            // An empty result sends no delete request.
            if (!docs.isEmpty()) {
                delete(docs.stream().map(Result::getId).toArray(String[]::new));
            }

        } catch (IllegalArgumentException ex) {
            logger.error("Unable to construct a valid URL", ex);
            throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, ex, "Unable to construct a valid URL");
        } catch (Exception ex) {
            logger.error("Unable to delete documents from Fusion", ex);
            throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, ex, "Unable to delete documents from Fusion");
        }
    }

    @Override
    public void delete(String... ids) throws PlatformException {

        // Unlike store, no softCommit is added and exceptions from the service reach the caller. A
        // request that fails to complete, or an error response, fails the delete.
        FusionResponse resp = fusionService.deleteDocuments(getIndexUrl(), ids).orElseThrow(() ->
                new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, null, "Fusion did not respond"));
        if ((useIndexProfile() && !resp.isOk()) || (!useIndexProfile() && !resp.hasNoContent())) {
            logger.error("Unable to delete documents. Fusion responded with {}", resp.getContentAsString());
            throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, null, "Unable to delete documents");
        }
    }

    @Override
    protected void setRequestHandler(SolrQuery solrQuery, String defaultRequestHandler) {

        if (useQueryProfile()) {
            // With a query profile the handler is cleared, since the URL already comes from the
            // query API builder.
            solrQuery.setRequestHandler(null);
        } else {
            super.setRequestHandler(solrQuery, defaultRequestHandler);
        }
    }
}
