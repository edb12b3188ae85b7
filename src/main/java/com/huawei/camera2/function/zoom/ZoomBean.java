package com.huawei.camera2.function.zoom;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.MathUtil;

import java.util.Arrays;

/**
 * Zoom range class.
 *
 */
public final class ZoomBean {
    /**
     * Upper and lower zoom bounds; stay 0 unless the builder range has at least two entries.
     */
    private float max;
    private float min;
    private float showingRatio;
    private float[] rawMids;
    /**
     * Display copy of rawMids: each entry rounded for the showing ratio, so it may differ from
     * rawMids.
     */
    private float[] mids;
    private ZoomType zoomType;
    private SilentCameraCharacteristics cameraCharacteristics;
    private boolean smoothZoomSceneSupport;

    enum RatioState {
        // Zoom ratio restricted by initial value.
        RESTRICT_DEFAULT,
        // Normal zoom restriction.
        NORMAL
    }

    /**
     * constructor of zoom bean.
     *
     * @param builder zoom bean builder
     */
    public ZoomBean(@NonNull ZoomBeanBuilder builder) {
        // Bounds are taken from range[0] and range[1]; a null or one-element range leaves min and
        // max at 0.
        this.zoomType = builder.zoomType;
        if (builder.range != null && builder.range.length > 1) {
            this.min = builder.range[0];
            this.max = builder.range[1];
        }
        this.showingRatio = builder.showingRatio;
        // Both arrays are cloned from the builder's mids, so setMids must have been called with a
        // non-null array or this throws.
        this.rawMids = builder.mids.clone();
        this.mids = builder.mids.clone(); // mids is clone from rawMids, but will be changed
        this.cameraCharacteristics = builder.cameraCharacteristics;
        this.smoothZoomSceneSupport = builder.smoothZoomSceneSupport;
        // With empty mids there is nothing to round, so both arrays stay as cloned.
        if (this.rawMids == null || this.rawMids.length == 0 || this.mids == null
                || this.mids.length != this.rawMids.length) {
            return;
        }

        for (int i = 0; i < this.rawMids.length; i++) {
            this.mids[i] = ZoomUtils.getRoundMidValue(this.rawMids[i], this.showingRatio, this.cameraCharacteristics);
        }

        // With smooth zoom, the second mid value is the raw value divided by the showing ratio.
        if (smoothZoomSceneSupport && !MathUtil.floatEqual(showingRatio, 0)) {
            // Overrides the rounded second mid computed by the loop above, so this must stay after
            // it.
            mids[1] = Math.round(rawMids[1] / showingRatio);
        }
    }

    /**
     * Reset min ratio.
     */
    public final void resetMin() {
        this.min = 1;
    }

    /**
     * Reset max ratio.
     */
    public final void resetMax() {
        this.max = 3;
    }

    /**
     * Get max ratio.
     *
     * @return max ratio
     */
    public final float getMax() {
        return max;
    }

    /**
     * Get mid ratios.
     *
     * @return mid ratios
     */
    public final float[] getMids() {
        return mids.clone();
    }

    /**
     * get min ratio.
     *
     * @return min ratio.
     */
    public final float getMin() {
        return min;
    }

    /**
     * get raw ratios.
     *
     * @return raw ratios
     */
    public final float[] getRawMids() {
        return rawMids.clone();
    }

    /**
     * to get showing ratio
     *
     * @return showing ratio
     */
    public final float getShowingRatio() {
        return showingRatio;
    }

    /**
     * get zoom type.
     *
     * @return zoom type
     */
    public final ZoomType getZoomType() {
        return zoomType;
    }

    /**
     * to determine whether or not smooth zoom scene is supported
     *
     * @return true or false
     */
    public final boolean isSmoothZoomSceneSupport() {
        return smoothZoomSceneSupport;
    }

    @Override
    public final String toString() {
        return "ZoomBean{" +
                "type=" + zoomType +
                ", max=" + max +
                ", min=" + min +
                ", showingRatio=" + showingRatio +
                ", isSmoothZoomSceneSupport=" + smoothZoomSceneSupport +
                ", rawMids=" + Arrays.toString(rawMids) +
                ", mids=" + Arrays.toString(mids) +
                ", ratioState=" + RatioState.NORMAL +
                '}';
    }

    /**
     * To construct an instance of ZoomBean.
     */
    public static final class ZoomBeanBuilder {
        private ZoomType zoomType;
        private float[] range;
        private float showingRatio;
        private float[] mids;
        private SilentCameraCharacteristics cameraCharacteristics;
        private boolean smoothZoomSceneSupport;

        /**
         * constructor of zoom bean builder.
         */
        public ZoomBeanBuilder(ZoomType zoomType, SilentCameraCharacteristics cameraCharacteristics) {
            this.zoomType = zoomType;
            this.cameraCharacteristics = cameraCharacteristics;
        }

        public final void setSmoothZoomSceneSupport(boolean smoothZoomSceneSupport) {
            this.smoothZoomSceneSupport = smoothZoomSceneSupport;
        }

        /**
         * The range is copied, so later changes to the caller's array do not reach the bean.
         */
        public final void setRange(@NonNull float[] range) {
            this.range = range.clone();
        }

        public final void setMids(float[] mids) {
            if (mids == null) {
                this.mids = null;
            } else {
                this.mids = mids.clone();
            }
        }

        public final void setShowingRatio(float showingRatio) {
            this.showingRatio = showingRatio;
        }
    }

    /**
     * Chained form of ZoomBeanBuilder: each setter returns the builder, and build makes the bean.
     */
    public static final class Builder {
        private final ZoomBeanBuilder beanBuilder;

        /**
         * Starts a zoom bean of a zoom type for a camera.
         *
         * @param zoomType the zoom type
         * @param cameraCharacteristics the camera's characteristics
         */
        public Builder(ZoomType zoomType, SilentCameraCharacteristics cameraCharacteristics) {
            this.beanBuilder = new ZoomBeanBuilder(zoomType, cameraCharacteristics);
        }

        /**
         * Sets the zoom range, minimum first.
         *
         * @param range the range {min, max}
         * @return this builder
         */
        public Builder range(@NonNull float[] range) {
            beanBuilder.setRange(range);
            return this;
        }

        /**
         * Sets the ratio that the zoom values are shown divided by.
         *
         * @param showingRatio the showing ratio
         * @return this builder
         */
        public Builder showingRatio(float showingRatio) {
            beanBuilder.setShowingRatio(showingRatio);
            return this;
        }

        /**
         * Sets the raw mid zoom values.
         *
         * @param rawMids the raw mid values
         * @return this builder
         */
        public Builder rawMids(float[] rawMids) {
            beanBuilder.setMids(rawMids);
            return this;
        }

        /**
         * Sets whether smooth zoom is supported in the scene.
         *
         * @param isSupport true when smooth zoom is supported
         * @return this builder
         */
        public Builder isSmoothZoomSceneSupport(boolean isSupport) {
            beanBuilder.setSmoothZoomSceneSupport(isSupport);
            return this;
        }

        /**
         * Makes the zoom bean.
         *
         * @return the zoom bean
         */
        public ZoomBean build() {
            return new ZoomBean(beanBuilder);
        }
    }
}
