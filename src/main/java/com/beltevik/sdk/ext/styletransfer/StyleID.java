package com.beltevik.sdk.ext.styletransfer;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beltevik.sdk.common.DLog;
import com.beltevik.sdk.common.FyuseSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents identifier of style being used in style transfer.
 */
public class StyleID {
    /**
     * Every StyleID constructor appends here, so list order is creation order and each ordinal is
     * its index.
     */
    protected final static List<StyleID> styleRegistry = new ArrayList<>();

    /** This is a full list of styles available in current Fyuse API implementation */
    public static final StyleID S121 = new StyleID("121", "Arbour");
    public static final StyleID S125 = new StyleID("125", "Berry");
    public static final StyleID MILOS09 = new StyleID("milos09", "Agias");
    public static final StyleID COMPOSITION = new StyleID("composition", "Beach");
    public static final StyleID HEISENBERG = new StyleID("heisenberg", "Tzavella");
    public static final StyleID LONE_WOLF = new StyleID("lone", "Turnbull");
    public static final StyleID CURLY_HAIR = new StyleID("curly", "Hamilton");
    public static final StyleID MONONOKE = new StyleID("mononoke", "Deepsprings");
    public static final StyleID GETTURBAN = new StyleID("getturban", "Funston");
    public static final StyleID TYSON = new StyleID("tyson", "Shotwell");
    /**
     * Constant names and style names differ here; name() returns the first string, alias() the
     * second.
     */
    public static final StyleID DELEVINGNE = new StyleID("147", "Folsom");
    public static final StyleID GLOVER = new StyleID("dragons", "Gliddon");
    public static final StyleID BOYEGA = new StyleID("tokyo", "Potrero");
    public static final StyleID DAWSON = new StyleID("monroe", "Mariposa");

    protected String styleName;
    protected String styleAlias;
    protected boolean factoryStyle = false;
    protected int ordinal = -1;

    /**
     * Registration happens in the constructor, so even subclass instances join the registry and
     * the next() cycle.
     */
    protected StyleID(String name, String styleAlias) {
        this.styleAlias = styleAlias;
        this.styleName = name;
        this.factoryStyle = true;
        synchronized (StyleID.styleRegistry) {
            // Size read and add are done under one lock so two concurrent constructions never get
            // the same ordinal.
            this.ordinal = StyleID.styleRegistry.size();
            StyleID.styleRegistry.add(this);
        }
    }

    /**
     * Return a list of publicly available styles.
     * @return List of StyleID objects that defines a preset style used with Fyuse style transfer.
     */
    public static List<StyleID> availableStyles() {
        // guarantee that we won't return the mutable list
        return Collections.unmodifiableList(StyleID.styleRegistry);
    }

    /**
     * Name for this style. Intended for display.
     *
     * @return a string representing the alias of this style
     */
    public String alias() {
        return this.styleAlias;
    }


    /**
     * Preview icon bitmap
     * @return bitmap for display.
     */
    public Bitmap getIcon() {
        AssetManager assetManager = FyuseSDK.getContext().getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // Icons are looked up by alias, not name, as "<alias>.jpg" in the assets.
            inputStream = assetManager.open(styleAlias + ".jpg");
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // A missing icon is logged and null is returned instead of throwing.
            DLog.w("StyleID", "Icon not found for style: " + styleAlias);
        }
        return bitmap;
    }

    /**
     * Check for this style is provided by Fyuse SDK.
     *
     * @return true if this style was provided by Fyuse SDK as a factory style.
     */
    public boolean isFactory() {
        return this.factoryStyle;
    }

    /**
     * Name of this style. Intended for use as key - not for display to end users.
     *
     * @return a string representing the name of this style
     * */
    public String name() {
        return this.styleName;
    }

    /**
     * Retrieve the "next" style in Fyuse stylenet sequence.
     *
     * @return the next StyleID
     */
    public StyleID next() {
        synchronized (StyleID.styleRegistry) {
            // Wraps around: the last registered style returns the first, e.g. with 14 styles
            // ordinal 13 gives ordinal 0.
            if (StyleID.styleRegistry.size() > (this.ordinal + 1)) {
                return StyleID.styleRegistry.get(this.ordinal + 1);
            } else {
                return StyleID.styleRegistry.get(0);
            }
        }
    }

}
