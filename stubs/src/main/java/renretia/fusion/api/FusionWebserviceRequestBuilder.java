/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.fusion.api;

import renretia.fig.Fig;
import renretia.model.Parameters;

/**
 * Builds the URL of a Fusion REST API: {@code {protocol}://{host}:{port}/api/apollo/{api}{extension}}.
 * Protocol, host and port come from the builder's own configuration section.
 */
public abstract class FusionWebserviceRequestBuilder extends Parameters {

    public FusionWebserviceRequestBuilder(Fig fig) {
        fig.configure(this);
    }

    protected abstract String getApi();

    protected abstract String getExtension(Parameters params);

    /**
     * @return the parameter, or defaultValue when it is absent or equal to emptyValue
     */
    protected String getParam(Parameters params, String name, String emptyValue, String defaultValue) {
        String value = params.getParameterStringValue(name);
        return value == null || value.equals(emptyValue) ? defaultValue : value;
    }

    public String build(Parameters params) {
        return getParameterStringValue("protocol") + "://" + getParameterStringValue("host") + ":"
                + getParameterStringValue("port") + "/api/apollo/" + getApi() + getExtension(params);
    }
}
