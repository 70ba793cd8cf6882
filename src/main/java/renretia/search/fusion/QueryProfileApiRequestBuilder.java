/*
 * Supplies the API name and path extension for Fusion's query API, taking the extension from the
 * required query-profile parameter.
 */
package renretia.search.fusion;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class QueryProfileApiRequestBuilder extends FusionWebserviceRequestBuilder {

    public static final String PROFILE_FIELD = "query-profile";

    @Inject
    public QueryProfileApiRequestBuilder(Fig fig) {
        super(fig);
    }

    @Override
    protected String getApi() {
        return "query";
    }

    @Override
    protected String getExtension(final Parameters params) {
        // There is no default profile, so an absent or blank value throws; a present value is
        // trimmed, so ' search ' yields /search.
        if(params.hasParameter(PROFILE_FIELD)
                && !params.getParameterStringValue(PROFILE_FIELD).trim().isEmpty()) {
            return "/" + params.getParameterStringValue(PROFILE_FIELD).trim();
        } else {
            throw new IllegalArgumentException("The Fusion Query configuration is missing a 'query-profile' "
                    + "parameter - unable to construct a valid URL to the Query API");
        }
    }

}
