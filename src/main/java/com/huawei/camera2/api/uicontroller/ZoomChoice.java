/*
 * Pairs a zoom value with a lens tag, compared by both; the constants are tag values a choice may
 * carry.
 */
package com.huawei.camera2.api.uicontroller;

import androidx.annotation.Nullable;

import java.util.Objects;

public class ZoomChoice {
    private float zoomValue;
    private String zoomLensTag;
    public static final String NORMAL_FLAG = "normal";
    public static final String WIDE_FLAG = "wide";
    public static final String FIRST_TELE_FLAG = "first_tele";
    public static final String SECOND_TELE_FLAG = "sedond_tele";

    public ZoomChoice(float zoomValue, String zoomLensTag) {
        this.zoomValue = zoomValue;
        this.zoomLensTag = zoomLensTag;
    }

    public String getZoomLensTag() {
        return zoomLensTag;
    }

    public float getZoomValue() {
        return zoomValue;
    }

    @Override
    public int hashCode() {
        // Hashes the tag alone, which stays consistent with equals since equal choices share a
        // tag; choices on one lens with different values share a hash.
        return Objects.hash(zoomLensTag);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() == obj.getClass()) {
            // Compares the values with ==, so 0.0 and -0.0 match while NaN matches nothing; the
            // getClass check also keeps subclass instances unequal to this class.
            return zoomValue == ((ZoomChoice) obj).zoomValue && Objects.equals(zoomLensTag, ((ZoomChoice) obj).zoomLensTag);
        }
        return false;
    }

    public void setZoomLensTag(String zoomLensTag) {
        this.zoomLensTag = zoomLensTag;
    }

    public void setZoomValue(float zoomValue) {
        this.zoomValue = zoomValue;
    }

    @Override
    public String toString() {
        return "ZoomChoice{"
            + "zoomValue=" + zoomValue
            + ", zoomLensTag='" + zoomLensTag + '\'' + '}';
    }
}
