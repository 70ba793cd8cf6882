/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia;

/**
 * A module the host loads, in the order of its priority.
 */
public interface RenreTiaModule {

    enum Priority {
        LOWEST
    }
}
