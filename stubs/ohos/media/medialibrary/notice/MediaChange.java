/*
 * Stand-in for ohos.media.medialibrary.notice.MediaChange of the other platform's (ohos) media library: a change of
 * the media library.
 */
package ohos.media.medialibrary.notice;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of the media library: the kind of change and the items it concerns.
 */
public class MediaChange {
    private final int changeType;

    private final List<String> items;

    /**
     * Creates the change.
     *
     * @param changeType the kind of change
     * @param items the items
     */
    public MediaChange(int changeType, List<String> items) {
        this.changeType = changeType;
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /**
     * Returns the kind of change.
     *
     * @return the kind
     */
    public int getChangeType() {
        return changeType;
    }

    /**
     * Returns the items.
     *
     * @return the items
     */
    public List<String> getItems() {
        return items;
    }
}
