/*
 * Full detail view of a plugin that extends the basic info. It adds release date, developer,
 * privacy policy, description, pictures, videos, tags, change log and price; single values are
 * Optionals and multi-valued fields are lists.
 */
package com.huawei.pluginmarket.model.cloud;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface DetailPluginInfo extends BasicPluginInfo {
    Optional<Date> getReleaseDate();

    Optional<String> getDeveloper();

    Optional<String> getPrivacyPolicy();

    Optional<String> getDetailDescription();

    List<String> getDetailPictureList();

    List<String> getVideoPaths();

    List<String> getTags();

    Optional<String> getChangeLog();

    Optional<String> getPrice();
}
