/*
 * Stand-in for the RenreTia host's sign-in, which no registry serves: HTTP Basic credentials from
 * the configuration, nothing more.
 */
package renretia.fusion.api.auth;

import com.google.inject.Inject;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;

import renretia.fig.Config;
import renretia.fig.Fig;

/**
 * Authorises requests to Fusion with the "services", "api", "fusion" username and password.
 */
public class AuthorisationRouter {

    private final Fig fig;

    @Inject
    public AuthorisationRouter(Fig fig) {
        this.fig = fig;
    }

    /**
     * Adds HTTP Basic credentials to the request when a username is configured.
     */
    public void authoriseRequest(HttpUriRequest request, HttpClientContext context) throws AuthenticationException {
        Config config = fig.get(new String[]{"services", "api", "fusion"});
        String username = config.getString("username");
        if (username != null) {
            request.addHeader(new BasicScheme().authenticate(
                    new UsernamePasswordCredentials(username, config.getString("password")), request, context));
        }
    }
}
