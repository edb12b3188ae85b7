package detector;

import app.config.ClientConfig;

/**
 * Configuration of a vision detector: the client configuration plus the code model that the scan
 * detector sends with each frame.
 */
public final class DetectorParams extends ClientConfig {
    /**
     * Copied from the builder once, so changing the builder after build does not change these
     * parameters.
     */
    private final int hiCodeModel;

    private DetectorParams(ConfigBuilder builder) {
        super(builder);
        this.hiCodeModel = builder.hiCodeModel;
    }

    /**
     * Returns the code model sent with each frame.
     *
     * @return the code model
     */
    public int getHiCodeModel() {
        return hiCodeModel;
    }

    /**
     * Builds detector parameters.
     */
    public static final class ConfigBuilder extends ClientConfig.Builder<ConfigBuilder> {
        /**
         * The code model; 0 unless set.
         */
        int hiCodeModel = 0;

        /**
         * Puts the builder back to its defaults: the default process mode.
         *
         * @return this builder
         */
        public ConfigBuilder initDefaults() {
            return resetProcessMode();
        }

        /**
         * Applies the options set so far. The builder holds no option beyond the process mode and
         * the code model, which build reads directly, so there is nothing more to apply.
         *
         * @return this builder
         */
        public ConfigBuilder applyOptions() {
            return this;
        }

        /**
         * Builds the parameters.
         *
         * @return the detector parameters
         */
        public DetectorParams build() {
            // Each call makes a new instance from the builder's current settings, so the builder
            // can be changed and built again.
            return new DetectorParams(this);
        }
    }
}
