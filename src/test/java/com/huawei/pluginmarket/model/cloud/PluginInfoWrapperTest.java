/*
 * Wraps a stub plugin info that counts its release calls, turns the wrapper into text, and checks
 * two things. The text must hold the api level, and release must not have been called.
 */
package com.huawei.pluginmarket.model.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

import pluginInfo.PluginInfo;

public class PluginInfoWrapperTest {
    /**
     * Every getter returns empty, zero or an empty list, except the name "beauty" and version code
     * 3; setExtendPath does nothing.
     */
    private static final class CountingPluginInfo extends PluginInfo {
        /**
         * Number of release calls made on this stub; it starts at 0.
         */
        int releaseCount;

        @Override public Optional<String> getBrief() { return Optional.empty(); }
        @Override public ArrayList getCategories() { return new ArrayList<String>(); }
        @Override public Optional<String> getDetail() { return Optional.empty(); }
        @Override public Optional<String> getPrivacyPolicy() { return Optional.empty(); }
        @Override public Optional<String> getLabel() { return Optional.empty(); }
        @Override public Optional<Drawable> getIcon() { return Optional.empty(); }
        @Override public ArrayList getPictures() { return new ArrayList<String>(); }
        @Override public Optional<String> getName() { return Optional.of("beauty"); }
        @Override public long getSize() { return 0; }
        @Override public Optional<String> getHomepage() { return Optional.empty(); }
        @Override public Optional<Date> getReleaseDate() { return Optional.empty(); }
        @Override public long getVersionCode() { return 3; }
        @Override public Optional<String> getVersionName() { return Optional.empty(); }
        @Override public void setExtendPath(String path) { }
        /**
         * The only override with an effect, so any release shows up in releaseCount.
         */
        @Override public void release() { releaseCount++; }
    }

    @Test
    public void toStringDoesNotReleaseWrappedInfo() {
        CountingPluginInfo info = new CountingPluginInfo();
        PluginInfoWrapper wrapper = new PluginInfoWrapper(info, true, false);

        String text = wrapper.toString();

        // None of the stub's overrides returns 1, so this level comes from code outside the stub.
        assertTrue(text.contains("Api Level:1"));
        // A count above zero would mean turning the wrapper into text released the info it
        // describes.
        assertEquals(0, info.releaseCount);
    }
}
