/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.platform;

/**
 * A platform's failure, with the exception that caused it.
 */
public class PlatformException extends Exception {

    public enum Type {
        INTERNAL_ERROR
    }

    public PlatformException(Type type, Platform platform, Throwable cause, String message) {
        super(type + ": " + message, cause);
    }
}
