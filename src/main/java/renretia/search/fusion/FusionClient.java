package renretia.search.fusion;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.DelegationTokenHttpSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link SolrClient} implementation that transparently
 * switches between using the Fusion Query Pipeline
 * or Query Profile endpoint depending on whether the
 * Query Profile field has been set within the platform
 * configuration.
 *
 * @see {@link HttpSolrClient}
 */
public class FusionClient extends HttpSolrClient {

    private static final Logger logger = LoggerFactory.getLogger(FusionClient.class);

    public final static String DEFAULT_REQUEST_HANDLER = "/select";

    // indicates whether the client is targeting a Fusion Query Profile
    private boolean isQueryProfile;

    /**
     * Constructs a {@link SolrClient} for use with the Fusion Query API
     * and may be targeting a Query Pipeline or Query Profile.
     *
     * @param builder builds the client and base Solr URL
     * @param isQueryProfile if true, the endpoint being targeted is a Fusion Query Profile
     */
    public FusionClient(Builder builder, boolean isQueryProfile) {
        super(builder);
        this.isQueryProfile = isQueryProfile;
    }

    @Override
    protected HttpRequestBase createMethod(SolrRequest request, String collection)
        throws IOException, SolrServerException {

        HttpRequestBase method = super.createMethod(request, collection);

        // Only a path ending in "/select" is rewritten, and only when targeting a Query Profile;
        // only that last "/select" is dropped, and any other handler path passes through unchanged.
        if (method.getURI().getPath().endsWith(DEFAULT_REQUEST_HANDLER) && isQueryProfile) {
            String uriStr = method.getURI().toString().replaceFirst(DEFAULT_REQUEST_HANDLER + "(?=\\?|$)", "");
            try {
                method.setURI(new URI(uriStr));
            } catch (URISyntaxException ex) {
                // On a parse failure the error is only logged, and the request still ending in
                // "/select" is returned.
                logger.error("Unable to parse {}", uriStr);
            }
        }

        return method;
    }

    /**
     * Builds a {@link FusionClient}
     */
    public static class FusionClientBuilder extends HttpSolrClient.Builder {

        private boolean isQueryProfile;

        /**
         * Constructs a {@link HttpSolrClient} builder using the supplied Solr server URL.
         *
         * @param baseSolrUrl the base URL of the Solr server
         * @param isQueryProfile if true, the endpoint being targeted is a Fusion Query Profile
         */
        public FusionClientBuilder(String baseSolrUrl, boolean isQueryProfile) {
            super(baseSolrUrl);
            this.isQueryProfile = isQueryProfile;
        }

        /**
         * Builds a {@link HttpSolrClient} instance.
         *
         * @return A new instance of HttpSolrClient.
         */
        @Override
        public HttpSolrClient build() {
            HttpSolrClient client = super.build();

            // A delegation token client keeps its own type, so the Query Profile path rewrite in
            // createMethod never applies to it.
            if (client instanceof DelegationTokenHttpSolrClient) {
                // delegation token clients are returned unchanged
                return client;
            } else {
                // The builder passes itself, so the FusionClient gets the same URL and settings
                // that super.build() used; the client super.build() made is closed.
                IOUtils.closeQuietly(client);
                return new FusionClient(this, isQueryProfile);
            }
        }
    }

}
