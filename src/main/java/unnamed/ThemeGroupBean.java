package unnamed;

import java.util.ArrayList;

/**
 * A group of theme watermark resources (flower text fonts) shown under one preview tab; each item
 * names its resource folder by code.
 */
public class ThemeGroupBean {
    /**
     * The resources of the group, may be null.
     */
    public ArrayList<PriorityItem> items;
}
