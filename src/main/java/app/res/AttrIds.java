/*
 * Resource attribute id arrays for a camera view and a preview view.
 */
package app.res;

public final class AttrIds {
    public static final int[] cameraViewAttrs = {2130969316, 2130969682};
    public static final int[] previewViewAttrs = {16842931, 2130969327, 2130969328, 2130969329, 2130969374, 2130969383, 2130969384};
}
