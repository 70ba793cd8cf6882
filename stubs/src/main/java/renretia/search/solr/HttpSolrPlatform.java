/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.search.solr;

import com.google.common.eventbus.EventBus;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;

import renretia.crypto.ConfigurationEncryptor;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.ContentAdapter;
import renretia.platform.Platform;
import renretia.platform.PlatformException;
import renretia.platform.QueryAdapter;
import renretia.platform.ResponseAdapter;

/**
 * A platform that searches Solr over HTTP through SolrJ, with hooks for the URL, the client and
 * its authorisation.
 */
public abstract class HttpSolrPlatform extends Parameters implements Platform {

    protected EventBus eventBus;

    private final QueryAdapter<SolrQuery> queryAdapter;
    private final ResponseAdapter<QueryResponse> responseAdapter;

    /**
     * Registers the platform on the EventBus. The content adapter, the encryptor and the flag serve
     * the host's own Solr platforms, which this stand-in leaves out.
     */
    public HttpSolrPlatform(QueryAdapter<SolrQuery> queryAdapter,
                            ResponseAdapter<QueryResponse> responseAdapter,
                            ContentAdapter<SolrInputDocument> contentAdapter,
                            ConfigurationEncryptor configurationEncryptor,
                            EventBus eventBus,
                            boolean flag) {
        this.queryAdapter = queryAdapter;
        this.responseAdapter = responseAdapter;
        this.eventBus = eventBus;
        eventBus.register(this);
    }

    protected String getCollection(Query query) {
        return getParameterStringValue("collection");
    }

    @Override
    public Response search(Query query) throws PlatformException {
        try {
            SolrQuery solrQuery = queryAdapter.map(this, query);
            setRequestHandler(solrQuery, "/select");
            try (SolrClient client = getServerBuilder(getRequestUrl(query)).build()) {
                addGlobalAuthorisation(client);
                return responseAdapter.map(this, client.query(solrQuery));
            }
        } catch (SolrException se) {
            if (se.code() == 401) {
                unauthorisedRequest(se);
            }
            throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, se, "Unable to search: " + se.getMessage());
        } catch (Exception ex) {
            throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, this, ex, "Unable to search: " + ex.getMessage());
        }
    }

    protected void addGlobalAuthorisation(SolrClient client) {
    }

    protected HttpSolrClient.Builder getServerBuilder(String baseSolrUrl) {
        return new HttpSolrClient.Builder(baseSolrUrl);
    }

    protected abstract String getRequestUrl(Query query);

    protected void unauthorisedRequest(SolrException se) {
    }

    protected void setRequestHandler(SolrQuery solrQuery, String defaultRequestHandler) {
        solrQuery.setRequestHandler(defaultRequestHandler);
    }
}
