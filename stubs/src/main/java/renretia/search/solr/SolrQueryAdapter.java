/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.search.solr;

import org.apache.solr.client.solrj.SolrQuery;

import renretia.model.Query;
import renretia.platform.Platform;
import renretia.platform.QueryAdapter;

/**
 * Maps a query's text, fields and facets to a {@link SolrQuery}.
 */
public class SolrQueryAdapter implements QueryAdapter<SolrQuery> {

    private Platform platform;

    @Override
    public SolrQuery map(Platform platform, Query query) {
        this.platform = platform;
        SolrQuery solrQuery = new SolrQuery(query.getText() == null || query.getText().isEmpty() ? "*:*" : query.getText());
        if (query.getFields().length > 0) {
            solrQuery.setFields(query.getFields());
        }
        solrQuery.setFacet(query.isFacetsEnabled());
        setSecurity(query, solrQuery);
        return solrQuery;
    }

    /**
     * Restricts the query to what its user may see; the stand-in host restricts nothing.
     */
    protected void setSecurity(Query query, SolrQuery solrQuery) {
    }

    /**
     * @return the platform the query being mapped is for
     */
    protected Platform getPlatform() {
        return platform;
    }
}
