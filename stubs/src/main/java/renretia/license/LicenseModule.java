/*
 * Stand-in for the RenreTia host's licence check, which no registry serves. Like a licence server
 * that can't be reached, it always refuses: no key, setting or date lets a call pass.
 */
package renretia.license;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;

/**
 * Intercepts every {@link LicenseRestricted} method and refuses it.
 */
public class LicenseModule extends AbstractModule {

    @Override
    protected void configure() {
        bindInterceptor(Matchers.any(), Matchers.annotatedWith(LicenseRestricted.class), invocation -> {
            throw new IllegalStateException("No licence grants the capability '"
                    + invocation.getMethod().getAnnotation(LicenseRestricted.class).capability() + "'");
        });
    }
}
