package unnamed;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Image part of a watermark sticker: a bitmap drawn at an offset inside the sticker, scaled and
 * rotated. A dynamic component swaps its bitmap when the localized key changes; pathMap maps each
 * key to its image file and currentPath holds the key shown now.
 */
public class BitmapComponent extends StickerComponent {
    public Bitmap bitmap;
    public float offsetX;
    public float offsetY;
    /**
     * Scale and rotation are stored as given, with no range check. Rotation is in degrees.
     */
    public float scale;
    public float rotation;
    /**
     * A key change swaps the bitmap through pathMap only when this is true.
     */
    public boolean dynamic;
    public String resKey;
    public Map<String, String> pathMap;
    /**
     * Despite its name, this holds a key of pathMap set through setKey, not a file path.
     */
    public String currentPath;

    /**
     * Creates the component.
     *
     * @param bitmap the image
     * @param offsetX left edge inside the sticker
     * @param offsetY top edge inside the sticker
     * @param scale scale of the image
     * @param rotation rotation in degrees
     */
    public BitmapComponent(Bitmap bitmap, float offsetX, float offsetY, float scale, float rotation) {
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.rotation = rotation;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setResKey(String resKey) {
        this.resKey = resKey;
    }

    public void setPathMap(Map<String, String> pathMap) {
        this.pathMap = pathMap;
    }

    /**
     * Sets the key whose image is shown now.
     *
     * @param key a key of pathMap
     */
    public void setKey(String key) {
        this.currentPath = key;
    }
}
