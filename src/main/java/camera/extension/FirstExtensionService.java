package camera.extension;

/**
 * First extension service of the platform, bound under its own class by the platform service manager
 * so that an extension can look it up by that class. It carries no state of its own.
 */
public final class FirstExtensionService {
    /**
     * Creates the service.
     */
    public FirstExtensionService() {
    }
}
