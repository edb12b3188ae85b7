package unnamed;

/**
 * State shared by the watermark resource helpers, held in WatermarkResourceUtils.sharedState
 * once the watermark manager has been set up.
 */
public final class ManagerInitializer {
}
