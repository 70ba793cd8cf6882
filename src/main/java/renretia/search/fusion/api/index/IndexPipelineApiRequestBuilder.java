/*
 * Builds the URL extension for the Fusion index-pipelines API. It joins a pipeline segment, taken
 * from the inherited getParam helper, with the required collection name into a path that ends in
 * /index.
 */
package renretia.search.fusion.api.index;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class IndexPipelineApiRequestBuilder extends FusionWebserviceRequestBuilder {

  @Inject
  public IndexPipelineApiRequestBuilder(Fig fig) {
    super(fig);
  }

  @Override
  protected String getApi() {
    return "index-pipelines";
  }

  @Override
  protected String getExtension(Parameters params) {
    StringBuilder extension = new StringBuilder();
    // The pipeline segment is appended first, using whatever getParam returns for the key
    // "pipeline" with the two extra arguments shown.
    extension.append("/").append(getParam(params, "pipeline", "", "_system"));

    // The collection is trimmed only for this emptiness check and the raw value goes into the
    // path, so pipeline p and collection c give /p/collections/c/index.
    if (!params.hasParameter("collection") || params.getParameterStringValue("collection").trim().isEmpty())
      throw new IllegalArgumentException("The Fusion Platform configuration is missing " +
          "a 'collection' parameter - unable to construct a valid URL to the Index Pipeline API");

    // return the pipeline URL extension
    return extension.append("/").append("collections").append("/")
        .append(params.getParameterStringValue("collection")).append("/")
        .append("index").toString();
  }
}
