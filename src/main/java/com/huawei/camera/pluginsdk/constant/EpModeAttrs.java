/*
 * Data keys and value types a mode uses to describe itself: requested camera features, supported
 * cameras and capture types, an introduction and a name. ModeIntroduce resolves its drawables and
 * text from resource ids once, at construction.
 */
package com.huawei.camera.pluginsdk.constant;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.camera.pluginsdk.Data;

import java.util.Collection;

import javax.annotation.Nonnull;

public class EpModeAttrs {
    /**
     * Each of these three keys holds a Collection, so several features, cameras or types can be
     * listed.
     */
    public static final Data.Key<Collection<CameraFeature>> REQUEST_CAMERA_FEATURES = new Data.Key<>("request_camera_feature");
    public static final Data.Key<Collection<CameraType>> SUPPORT_CAMERAS = new Data.Key<>("supported_camera");
    public static final Data.Key<Collection<ModeType>> SUPPORT_CAPTURE_TYPES = new Data.Key<>("capture_type");
    public static final Data.Key<ModeIntroduce> MODE_INTRODUCE = new Data.Key<>("introduce");
    public static final Data.Key<String> MODE_NAME = new Data.Key<>("mode_name");

    public enum CameraFeature {
        NICE_FOOD,
        IMAGE_POST_PROCESS
    }

    public enum CameraType {
        FRONT,
        BACK
    }

    public static class ModeIntroduce {

        private final Drawable drawableDisabled;
        private final Drawable drawableEnabled;
        private final String strIntroduce;

        /**
         * All three lookups run now, so an unknown resource id throws Resources.NotFoundException
         * from this constructor rather than from a getter.
         */
        public ModeIntroduce(@Nonnull Context context, int drawableEnabledResId, int drawableDisabledResId, int strIntroduceResId) {
            this.drawableEnabled = context.getDrawable(drawableEnabledResId);
            this.drawableDisabled = context.getDrawable(drawableDisabledResId);
            this.strIntroduce = context.getString(strIntroduceResId);
        }

        public Drawable getDrawableDisabled() {
            return this.drawableDisabled;
        }

        public Drawable getDrawableEnabled() {
            return this.drawableEnabled;
        }

        /**
         * Returns the text resolved in the constructor.
         */
        public String getTextIntroduce() {
            return this.strIntroduce;
        }
    }

    public enum ModeType {
        PHOTO,
        VIDEO,
        GIF
    }

    private EpModeAttrs() {
    }
}
