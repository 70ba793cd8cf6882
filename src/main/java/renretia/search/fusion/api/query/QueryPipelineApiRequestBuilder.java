/*
 * Builds the URL extension for the Fusion query-pipelines API. It joins a pipeline segment from
 * the inherited getParam helper with "collections" and the required collection name, and unlike
 * the index variant adds no trailing /index.
 */
package renretia.search.fusion.api.query;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class QueryPipelineApiRequestBuilder extends FusionWebserviceRequestBuilder {

  @Inject
  public QueryPipelineApiRequestBuilder(Fig fig) {
    super(fig);
  }

  @Override
  protected String getApi() {
    return "query-pipelines";
  }

  @Override
  protected String getExtension(Parameters params) {
    StringBuilder extension = new StringBuilder();
    extension.append("/").append(getParam(params, "pipeline", "", "_system"));

    // The check trims the collection but the appended value is untrimmed, so pipeline p and
    // collection c yield /p/collections/c.
    if (!params.hasParameter("collection") || params.getParameterStringValue("collection").trim().isEmpty())
      throw new IllegalArgumentException("The Fusion Platform configuration is missing " +
          "a 'collection' parameter - unable to construct a valid URL to the Query Pipelines API");

    // return the pipeline URL extension
    return extension.append("/").append("collections").append("/")
        .append(params.getParameterStringValue("collection")).toString();
  }
}
