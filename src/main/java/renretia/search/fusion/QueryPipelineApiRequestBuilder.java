/*
 * Supplies the API name and path extension for the query-pipelines API by joining a pipeline
 * segment and the required collection from the request parameters.
 */
package renretia.search.fusion;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class QueryPipelineApiRequestBuilder extends FusionWebserviceRequestBuilder {

    protected static final String PIPELINE_FIELD  = "pipeline";
    protected static final String DEFAULT_PIPELINE = "default";

    @Inject
    public QueryPipelineApiRequestBuilder(Fig fig) {
        super(fig);
    }

    @Override
    protected String getApi() {
        return "query-pipelines";
    }

    @Override
    protected String getExtension(final Parameters params) {
        // getParam is given the pipeline field name and DEFAULT_PIPELINE to produce the first path
        // segment.
        final StringBuffer buf = new StringBuffer("/").append(this.getParam(params, PIPELINE_FIELD, "", DEFAULT_PIPELINE));

        // Only a collection that is non-blank after trimming passes, yet the raw value is
        // appended; a pipeline segment of p1 with collection docs gives /p1/collections/docs, with
        // no trailing index segment.
        if(params.hasParameter("collection")
                && !params.getParameterStringValue("collection").trim().isEmpty()) {
            return buf.append("/").append("collections").append("/")
                    .append(params.getParameterStringValue("collection")).toString();
        } else {
            throw new IllegalArgumentException("The Fusion Platform configuration is missing a 'collection' "
                    + "parameter - unable to construct a valid URL to the Query Pipelines API");
        }
    }

}
