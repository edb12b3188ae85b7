package com.huawei.camera.opengl;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A bitmap texture decoded from a drawable resource of the app.
 */
public class ResourceTexture extends BitmapTexture {
    /**
     * Decodes the resource resId with the context's resources.
     */
    public ResourceTexture(Context context, int resId) {
        // Decodes on the calling thread as soon as the texture is created.
        super(BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
