/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of {@link Parameter}s, by name.
 */
public class Parameters implements ParameterSupport {

    private final Map<String, Parameter> parameters = new LinkedHashMap<>();

    public void putAll(Parameters other) {
        parameters.putAll(other.parameters);
    }

    public void setParameter(Parameter parameter) {
        parameters.put(parameter.getName(), parameter);
    }

    public void setParameterValue(String name, Object value) {
        setParameter(new Parameter(name, value));
    }

    @Override
    public boolean hasParameter(String name) {
        return parameters.containsKey(name);
    }

    @Override
    public String getParameterStringValue(String name) {
        Parameter parameter = parameters.get(name);
        return parameter == null || parameter.getValue() == null ? null : parameter.getValue().toString();
    }

    /**
     * @throws NumberFormatException when the value is absent or not a number
     */
    public int getParameterIntegerValue(String name) {
        return Integer.parseInt(getParameterStringValue(name));
    }

    @Override
    public boolean getParameterBooleanValue(String name) {
        return Boolean.parseBoolean(getParameterStringValue(name));
    }
}
