/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.crypto;

/**
 * Decrypts configuration values for the host's platforms; the Fusion module hands it on unused.
 */
public class ConfigurationEncryptor {
}
