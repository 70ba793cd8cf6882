/*
 * Builds query-pipeline URLs on top of the Solr builder: validation also needs a non-empty
 * pipeline, and the URL joins protocol, host, port, pipeline and collection parameters.
 */
package renretia.search.fusion.builder;

import renretia.model.ParameterSupport;
import renretia.search.solr.builder.SolrUrlBuilder;

public class FusionUrlBuilder extends SolrUrlBuilder {

    public static final String PIPELINE = "pipeline";

    @Override
    public boolean isValid(ParameterSupport parameterSupport) {
        // The base check runs first, and the pipeline is read only if it passes.
        return super.isValid(parameterSupport)
                && !parameterSupport.getParameterStringValue(PIPELINE).isEmpty();
    }

    public String fromComponents(ParameterSupport parameterSupport) {
        return parameterSupport.getParameterStringValue("protocol")
                + "://"
                + parameterSupport.getParameterStringValue("host")
                + ":"
                + parameterSupport.getParameterStringValue("port")
                + "/api/apollo/query-pipelines/"
                + parameterSupport.getParameterStringValue(PIPELINE)
                + "/collections/"
                + parameterSupport.getParameterStringValue("collection");
    }
}
