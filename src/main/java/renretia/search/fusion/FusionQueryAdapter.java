package renretia.search.fusion;

import org.apache.solr.client.solrj.SolrQuery;

import renretia.http.model.RenretiaContext;
import renretia.model.Query;
import renretia.search.fusion.util.FusionUtils;
import renretia.search.solr.SolrQueryAdapter;

/**
 * A fusion query adapter that appends the username and the session id to the query.
 */
public class FusionQueryAdapter extends SolrQueryAdapter {

    @Override
    protected void setSecurity(Query query, SolrQuery mappedQuery) {
        // Base Solr security is applied first; then the platform's username and the current
        // request's session id are added.
        super.setSecurity(query, mappedQuery);
        FusionUtils.appendUsernameToQuery(getPlatform(), query, mappedQuery);
        FusionUtils.appendSessionIDToQuery(RenretiaContext.get(), mappedQuery);
    }

}
