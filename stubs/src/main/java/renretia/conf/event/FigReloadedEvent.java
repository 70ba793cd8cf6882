/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.conf.event;

import renretia.fig.Fig;

/**
 * Posted on the EventBus once the configuration has been read again.
 */
public class FigReloadedEvent {

    private final Fig fig;

    public FigReloadedEvent(Fig fig) {
        this.fig = fig;
    }

    public Fig getFig() {
        return fig;
    }
}
