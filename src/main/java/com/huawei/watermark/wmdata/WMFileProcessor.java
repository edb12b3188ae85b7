package com.huawei.watermark.wmdata;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The watermark templates the app ships: each folder under the assets folder "watermark" is a
 * type (category) of templates, and each image file in it is one template. The lists are read
 * once, on first use.
 */
public final class WMFileProcessor {
    private static final String TAG = "WMFileProcessor";
    private static final String TEMPLATE_ROOT = "watermark";

    /**
     * Created once, on the first getInstance, and kept for the process.
     */
    private static WMFileProcessor sInstance;

    private final List<String> mTypeNames = new ArrayList<>();
    private final List<List<String>> mTemplates = new ArrayList<>();

    private WMFileProcessor(Context context) {
        // With no context both lists stay empty. Since the instance is cached, they stay empty for
        // the process.
        if (context == null) {
            return;
        }
        AssetManager assets = context.getAssets();
        try {
            String[] types = assets.list(TEMPLATE_ROOT);
            // No root folder leaves both lists empty.
            if (types == null) {
                return;
            }
            for (String type : types) {
                String[] files = assets.list(TEMPLATE_ROOT + "/" + type);
                // Types without files are skipped, so every listed type has at least one template.
                if (files == null || files.length == 0) {
                    continue;
                }
                List<String> paths = new ArrayList<>();
                for (String file : files) {
                    paths.add(TEMPLATE_ROOT + "/" + type + "/" + file);
                }
                // Templates come in path order, whatever order the asset listing gives.
                Collections.sort(paths);
                // Both lists grow together, so index i names the same type in mTypeNames and
                // mTemplates.
                mTypeNames.add(type);
                mTemplates.add(paths);
            }
        } catch (IOException e) {
            // A failure midway keeps the types already read and drops the rest.
            Log.error(TAG, "cannot list watermark templates: " + e.getMessage());
        }
    }

    /**
     * Returns the templates of the application's assets.
     *
     * @return the single instance
     */
    public static synchronized WMFileProcessor getInstance() {
        // The lock makes concurrent first calls build only one instance.
        if (sInstance == null) {
            sInstance = new WMFileProcessor(AppUtil.getContext());
        }
        return sInstance;
    }

    /**
     * Returns the names of the template types.
     *
     * @return the type names, in asset order
     */
    public List<String> getTypeNameList() {
        // A read-only view of the list itself, not a copy.
        return Collections.unmodifiableList(mTypeNames);
    }

    /**
     * Returns how many template types there are.
     *
     * @return the number of types
     */
    public int getTypeNameListCount() {
        return mTypeNames.size();
    }

    /**
     * Returns the asset paths of the templates of one type.
     *
     * @param typeIndex index of the type
     * @return the template paths, empty for an unknown index
     */
    public List<String> getTemplateList(int typeIndex) {
        if (typeIndex < 0 || typeIndex >= mTemplates.size()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(mTemplates.get(typeIndex));
    }

    /**
     * Decodes a template image.
     *
     * @param context a context
     * @param path the template's asset path
     * @return the bitmap, or null if it cannot be read
     */
    public Bitmap loadTemplate(Context context, String path) {
        // The stream is closed on every return. A file that is not an image also gives null, from
        // decodeStream.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.error(TAG, "cannot read template " + path + ": " + e.getMessage());
            return null;
        }
    }
}
