package pluginInfo;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

/**
 * plugin package description information
 */
public abstract class PluginInfo {
    /**
     * plugin description or advertisement
     */
    public abstract Optional<String> getBrief();

    /**
     * category list
     */
    public abstract ArrayList getCategories();

    /**
     * plugin developer
     */
    public Optional<String> getDeveloper() {
        return Optional.empty();
    }

    /**
     * plugin description or advertisement
     */
    public abstract Optional<String> getDetail();

    /**
     * plugin privacy policy
     */
    public abstract Optional<String> getPrivacyPolicy();

    /**
     * plugin display name
     */
    public abstract Optional<String> getLabel();

    /**
     * plugin icon
     */
    public abstract Optional<Drawable> getIcon();

    /**
     * plugin screenshot list
     */
    public abstract ArrayList getPictures();

    /**
     * plugin developer define plugin name
     */
    public abstract Optional<String> getName();

    /**
     * plugin size
     */
    public abstract long getSize();

    /**
     * plugin homepage
     */
    public abstract Optional<String> getHomepage();

    /**
     * plugin source
     */
    public Optional<String> getSource() {
        return Optional.empty();
    }

    /**
     * plugin release date
     */
    public abstract Optional<Date> getReleaseDate();

    /**
     * plugin tags
     */
    public ArrayList getTags() {
        return new ArrayList<String>(0);
    }

    /**
     * plugin version Code
     */
    public abstract long getVersionCode();

    /**
     * plugin version name
     */
    public abstract Optional<String> getVersionName();

    /**
     * plugin video list
     */
    public ArrayList getVideos() {
        return new ArrayList<String>(0);
    }

    /**
     * set extend file path for getting picture/video and so on.
     */
    public abstract void setExtendPath(String path);

    /**
     * release all resources
     */
    public abstract void release();
}
