/*
 * Supplies the API name and path extension for Fusion's index API, where the extension is the
 * index profile named in the request parameters.
 */
package renretia.search.fusion;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class IndexProfileApiRequestBuilder extends FusionWebserviceRequestBuilder {

    public static final String PROFILE_FIELD = "index-profile";

    @Inject
    public IndexProfileApiRequestBuilder(Fig fig) {
        super(fig);
    }

    @Override
    protected String getApi() {
        return "index";
    }

    @Override
    protected String getExtension(final Parameters params) {
        // The profile is required and has no default, so an absent or blank value throws; a
        // present value is trimmed before use, so ' main ' yields /main.
        if(params.hasParameter(PROFILE_FIELD)
                && !params.getParameterStringValue(PROFILE_FIELD).trim().isEmpty()) {
            return "/" + params.getParameterStringValue(PROFILE_FIELD).trim();
        } else {
            throw new IllegalArgumentException("The Fusion Query configuration is missing an 'index-profile' "
                    + "parameter - unable to construct a valid URL to the Index Profile API");
        }
    }

}
