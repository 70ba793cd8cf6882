/*
 * Supplies the API name and path extension that the inherited Fusion request builder uses for the
 * index-pipelines API; getExtension reads the pipeline and collection from the given parameters
 * and will not build a path without a collection.
 */
package renretia.search.fusion;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class IndexPipelineApiRequestBuilder extends FusionWebserviceRequestBuilder {

    private static final String PIPELINE_FIELD  = "pipeline";
    private static final String DEFAULT_PIPELINE = "default";

    private static final String COLLECTIONS = "collections";
    private static final String INDEX = "index";

    @Inject
    public IndexPipelineApiRequestBuilder(Fig fig) {
        super(fig);
    }

    @Override
    protected String getApi() {
        return "index-pipelines";
    }

    @Override
    protected String getExtension(final Parameters params) {
        final StringBuilder extension = new StringBuilder("/")
                        .append(this.getParam(params, PIPELINE_FIELD, "", DEFAULT_PIPELINE));

        // A collection that is blank after trimming counts as missing, but the untrimmed value is
        // what gets appended; if the pipeline segment is p1 and the collection is docs, the result
        // is /p1/collections/docs/index.
        if(params.hasParameter("collection")
                && !params.getParameterStringValue("collection").trim().isEmpty()) {
            return extension.append("/").append(COLLECTIONS).append("/")
                    .append(params.getParameterStringValue("collection")).append("/").append(INDEX).toString();
        } else {
            throw new IllegalArgumentException("The Fusion Platform configuration is missing a 'collection' "
                    + "parameter - unable to construct a valid URL to the Index Pipeline API");
        }
    }

}
