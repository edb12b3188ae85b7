package config;

/**
 * Routing settings of the cloud services, one shared instance handed out by the GRS trust store.
 * The code reads none of them yet; no service is routed to a fixed address.
 */
public final class GrsConfig {
    /**
     * Creates empty routing settings.
     */
    public GrsConfig() {
    }
}
