/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.model;

/**
 * Read access to named configuration values.
 */
public interface ParameterSupport {

    boolean hasParameter(String name);

    /**
     * @return the value as text, or null when absent
     */
    String getParameterStringValue(String name);

    /**
     * @return the value as a boolean, false when absent
     */
    boolean getParameterBooleanValue(String name);
}
