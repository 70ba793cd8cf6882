/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.search.solr;

import java.util.LinkedHashMap;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;

import renretia.model.Response;
import renretia.model.Result;
import renretia.platform.Platform;
import renretia.platform.ResponseAdapter;

/**
 * Maps each Solr document to a {@link Result}, then lets subclasses add what else the answer holds.
 */
public class SolrResponseAdapter implements ResponseAdapter<QueryResponse> {

    @Override
    public Response map(Platform platform, QueryResponse engineResponse) throws Exception {
        Response response = new Response();
        for (SolrDocument document : engineResponse.getResults()) {
            response.getResults().add(new Result(String.valueOf(document.getFieldValue("id")), new LinkedHashMap<>(document)));
        }
        custom(response, engineResponse);
        return response;
    }

    /**
     * Adds to the response what is particular to an engine; nothing here.
     */
    public void custom(Response response, QueryResponse engineResponse) throws Exception {
    }
}
