package camera.stream;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the save information of one mode that save and restore sends to the camera: its raw metadata and its stream
 * configurations.
 */
public final class SaveInfoFactory {
    /**
     * Bundle key of the raw metadata.
     */
    public static final String KEY_METADATA = "metadata";

    /**
     * Bundle key of the stream configurations.
     */
    public static final String KEY_STREAM_CONFIGS = "streamConfigs";

    private final byte[] metadata;

    private final List<Object> streamConfigs;

    /**
     * Creates the factory.
     *
     * @param metadata the mode's raw metadata
     * @param streamConfigs the mode's stream configurations
     * @throws IllegalArgumentException when the metadata or the configurations are missing
     */
    public SaveInfoFactory(byte[] metadata, List<Object> streamConfigs) {
        // Checked here so that getSaveInfo never has to handle null.
        if (metadata == null || streamConfigs == null) {
            throw new IllegalArgumentException("save info needs metadata and stream configs");
        }
        // The copies keep the caller's later changes out of the saved state; the list copy is
        // shallow, so the configuration objects themselves are shared.
        this.metadata = metadata.clone();
        this.streamConfigs = new ArrayList<>(streamConfigs);
    }

    /**
     * Returns the save information.
     *
     * @return a bundle holding the metadata and the stream configurations
     */
    public Bundle getSaveInfo() {
        Bundle info = new Bundle();
        // Cloned again so that a receiver of the bundle cannot alter this factory's metadata.
        info.putByteArray(KEY_METADATA, metadata.clone());
        ArrayList<Parcelable> configs = new ArrayList<>();
        for (Object config : streamConfigs) {
            // Only Parcelable entries can go in the bundle; any other entry, null included, is
            // dropped silently rather than failing the save.
            if (config instanceof Parcelable) {
                configs.add((Parcelable) config);
            }
        }
        info.putParcelableArrayList(KEY_STREAM_CONFIGS, configs);
        return info;
    }
}
