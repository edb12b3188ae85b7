package app.config;

import android.os.Bundle;

import detector.DetectorParams;

/**
 * Client configuration that is serialized into a bundle
 *
 */
public class ClientConfig
{
    /**
     * the state of client
     */
    protected int clientState = 1;

    /**
     * Production mode
     */
    protected int processMode = 1;

    /**
     * App Type
     */
    protected int appType = 1;

    /**
     * appType and clientState are always reset to 1 here; only processMode is taken from the
     * builder.
     */
    protected ClientConfig(Builder<?> builder)
    {
        appType = 1;
        clientState = 1;
        processMode = builder.processMode;
    }

    /**
     * response actual mode back
     *
     * @return {@link #processMode}
     */
    public final int getProcessMode()
    {
        return processMode;
    }

    /**
     * convert to bundle
     *
     * @return bundle
     */
    public final Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("app_type", appType);
        // Package name and version are written as explicit null strings, so the keys exist in the
        // bundle with no value.
        bundle.putString("client_pkg_name", null);
        bundle.putString("client_version", null);
        bundle.putInt("client_state", clientState);
        bundle.putInt("process_mode", processMode);
        return bundle;
    }

    /**
     * Self-typed builder so subclass setters can return the concrete builder type.
     */
    public static abstract class Builder<T extends Builder<T>>
    {
        // ClientConfig正在使用的参数
        protected int processMode = 1;

        public final DetectorParams.ConfigBuilder resetProcessMode()
        {
            this.processMode = 1;
            // The cast only succeeds when this builder is a DetectorParams.ConfigBuilder; any
            // other subclass gets a ClassCastException.
            return (DetectorParams.ConfigBuilder) this;
        }
    }
}
