/*
 * Builds the URL extension for the Fusion Query API. The API name is "query", and the extension is
 * the trimmed query-profile parameter prefixed with a slash.
 */
package renretia.search.fusion.api.query;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class QueryApiRequestBuilder extends FusionWebserviceRequestBuilder {

  @Inject
  public QueryApiRequestBuilder(Fig fig) {
    super(fig);
  }

  @Override
  protected String getApi() {
    return "query";
  }

  @Override
  protected String getExtension(Parameters params) {
    // An absent or blank query-profile throws IllegalArgumentException before any URL is formed; a
    // profile of " main " becomes "/main".
    if (!params.hasParameter("query-profile") || params.getParameterStringValue("query-profile").trim().isEmpty())
      throw new IllegalArgumentException("The Fusion Query configuration is missing " +
          "a 'query-profile' parameter - unable to construct a valid URL to the Query API");

    // return the query profile
    return "/" + params.getParameterStringValue("query-profile").trim();
  }
}
