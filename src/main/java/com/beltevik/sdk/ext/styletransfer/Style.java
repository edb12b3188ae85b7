package com.beltevik.sdk.ext.styletransfer;

import android.content.Context;
import android.support.annotation.Nullable;

import com.beltevik.sdk.common.FyuseSDK;
import com.beltevik.sdk.ext.styletransfer.impl.DownloadedStyleID;
import com.beltevik.sdk.ext.styletransfer.impl.LittleEndianDataInputStream;
import com.beltevik.sdk.ext.styletransfer.impl.StyleIDTranslator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides an API for working with pretrained (public) styles as well as custom styles generated
 * from custom textures.
 */
public class Style {

    /**
     * Key into StyleTransfer's renderer map; it decides which network renders this style.
     */
    String networkType;

    StyleID styleID;

    private File styleFile = null;

    private String styleAssetID;

    /**
     * Stays null until load() succeeds, which is why getWeights() is nullable.
     */
    private float[] styleWeights = null;

    /**
     * Instantiate fyuse style with StyleID
     * @param knownStyle style identifier
     * @param networkType name of the style network
     * @throws StyleTransfer.StyleUnavailableException if the style cannot be instantiated
     */
    Style(StyleID knownStyle, String networkType) throws StyleTransfer.StyleUnavailableException {
        // Plain field assignments cannot throw, so this handler never runs in practice.
        try {
            this.styleID = knownStyle;
            this.networkType = networkType;
        } catch (Exception e) {
            e.printStackTrace();
            throw new StyleTransfer.StyleUnavailableException("Cannot instantiate style");
        }
    }

    /**
     * Load style binary data
     * @param inputStream stream of little-endian floats
     * @param floatCount number of floats to read
     * @return float array
     */
    private float[] fullyReadFileToFloatArray(InputStream inputStream, int floatCount) throws IOException {
        // If the stream ends early the IOException is only printed, and the rest of the array
        // stays zero.
        float[] array = new float[floatCount];
        try {
            LittleEndianDataInputStream dataInputStream = new LittleEndianDataInputStream(inputStream);
            for (int counter = 0; counter < floatCount; counter++) {
                array[counter] = dataInputStream.readFloat();
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Loads style data from style model file
     * @param styleFile style model file
     */
    private void getAllWeightsFromSingleFile(File styleFile) throws IOException {
        FileInputStream fin = new FileInputStream(styleFile);
        // One float per 4 bytes; trailing bytes past a multiple of 4 are ignored, so a 10-byte
        // file gives 2 floats.
        styleWeights = fullyReadFileToFloatArray(fin, (int) (styleFile.length() / 4));
        fin.close();
    }

    /**
     * Loads style data from asset file
     * @param assetNamed asset name
     */
    private void getAllWeightsFromSingleFile(String assetNamed) throws IOException {
        // The asset is copied into the cache directory first, then read back as a file; the copy
        // overwrites any earlier one with the same name.
        File styleFile = new File(
                FyuseSDK.getContext().getCacheDir() + File.separator + assetNamed);
        unpackAsset(assetNamed, styleFile.getAbsolutePath(), FyuseSDK.getContext());
        FileInputStream fin = new FileInputStream(styleFile);
        styleWeights = fullyReadFileToFloatArray(fin, (int) (styleFile.length() / 4));
        fin.close();
    }

    /**
     * Unpack asset into a file
     * @param asset asset name
     * @param path destination file path
     * @param context context used to access assets
     */
    private static void unpackAsset(String asset, String path, Context context) throws IOException {
        byte[] buff = new byte[256 * 1024];
        InputStream in = context.getAssets().open(asset);
        FileOutputStream out = new FileOutputStream(path);
        int rc;
        // The copy loop stops when available() reports 0.
        while (in.available() > 0) {
            rc = in.read(buff);
            if (rc > 0) {
                out.write(buff, 0, rc);
            }
        }
        in.close();
        out.close();
    }

    /**
     * @return style weights in {@link Nullable} float array
     */
    @Nullable
    public float[] getWeights() {
        return styleWeights;
    }

    /**
     * Load style weights from a downloaded style file or a bundled asset.
     */
    void load() throws IOException {
        // Downloaded styles read from their own file per network type; every other style maps to a
        // bundled asset name.
        if (styleID instanceof DownloadedStyleID) {
            styleFile = ((DownloadedStyleID) styleID).getFile(networkType);
            if (styleFile == null) {
                throw new StyleTransfer.StyleUnavailableException("Cannot find style file");
            }
            // Exactly one of styleAssetID and styleFile is set, and the branch below relies on
            // that to pick the source.
            styleAssetID = null;
        } else {
            styleAssetID = StyleIDTranslator.styleIDToAsset(styleID, networkType, StyleIDTranslator.StyleVersion.V3);
            styleFile = null;
        }

        if (styleAssetID != null) {
            getAllWeightsFromSingleFile(styleAssetID);
        } else {
            getAllWeightsFromSingleFile(styleFile);
        }
    }
}
