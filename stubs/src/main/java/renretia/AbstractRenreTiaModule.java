/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia;

import com.google.inject.AbstractModule;

/**
 * Base of the Guice modules the host loads.
 */
public abstract class AbstractRenreTiaModule extends AbstractModule implements RenreTiaModule {

    /**
     * @param priority where the host loads this module; the stand-in loads modules in the order given
     */
    protected AbstractRenreTiaModule(Priority priority) {
    }
}
