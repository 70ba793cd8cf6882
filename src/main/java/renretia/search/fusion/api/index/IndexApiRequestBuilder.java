/*
 * Builds the URL extension for the Fusion Index API. The API name is "index", and the extension is
 * the trimmed index-profile parameter with a leading slash.
 */
package renretia.search.fusion.api.index;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class IndexApiRequestBuilder extends FusionWebserviceRequestBuilder {

  @Inject
  public IndexApiRequestBuilder(Fig fig) {
    super(fig);
  }

  @Override
  protected String getApi() {
    return "index";
  }

  @Override
  protected String getExtension(Parameters params) {
    // A missing or whitespace-only index-profile throws before any URL is formed; otherwise a
    // profile of " docs " yields "/docs".
    if (!params.hasParameter("index-profile") || params.getParameterStringValue("index-profile").trim().isEmpty())
      throw new IllegalArgumentException("The Fusion Query configuration is missing " +
          "an 'index-profile' parameter - unable to construct a valid URL to the Index API");

    // return the index profile
    return "/" + params.getParameterStringValue("index-profile").trim();
  }
}
