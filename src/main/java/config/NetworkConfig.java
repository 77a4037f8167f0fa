package config;

/**
 * Holds the process's HTTP configuration once session.SessionInit has made it.
 */
public class NetworkConfig {
    public static NetworkConfig instance;
}
