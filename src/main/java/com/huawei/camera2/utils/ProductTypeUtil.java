package com.huawei.camera2.utils;

import conflict.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.util.Size;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.ui.CameraCapabilityKeys;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.uiservice.UiServiceImpl;

/**
 * product type's util
 */
public class ProductTypeUtil {

    private static final String TAG = ProductTypeUtil.class.getSimpleName();

    /**
     * Tri-state caches use TRUE and FALSE, with UNKNOWN_INT (-1) meaning not yet computed.
     */
    private static final int TRUE = 1;

    private static final int FALSE = 0;

    /** index of fold width in the fold display configuration */
    private static final int INDEX_FOLD_WIDTH = 1;

    /** index of width in main-screen mode */
    private static final int INDEX_MAIN_SCREEN_WIDTH = 2;

    /** index of height in main-screen mode */
    private static final int INDEX_MAIN_SCREEN_HEIGHT = 3;

    /** index of height in physical-screen */
    private static final int INDEX_PHYSICAL_SCREEN_HEIGHT = 5;

    /** Index of fold direction in the fold display configuration */
    private static final int INDEX_FOLD_DIRECT = 8;

    private static final String SCREEN_FOLD_PART_WIDTH_FOR_INFOLD = "0";

    private static final String SCREEN_FOLD_DIRECT_TOP_DOWN = "1";

    /** bali's device name: HWBAL-QL */
    private static final String HWBAL_QL = "HWBAL-QL";

    /** screen height below which a bali product is a lem product */
    private static final int BAL_SCREEN_HEIGHT = 2019 + 771;

    private static final String UNKNOWN_STR = "UnKnown";

    private static final int UNKNOWN_INT = -1;

    /**
     * These caches are lazily filled and never reset. Access is not synchronized, but recomputing
     * a value gives the same result.
     */
    private static int isCarDisplayProduct = UNKNOWN_INT;

    private static int isLandscapeProduct = UNKNOWN_INT;

    private ProductTypeUtil() {
    }

    /**
     * bali set conflict param of the collaboration button box
     * @param uiServiceImpl uiServiceImpl
     * @param context context
     */
    public static void baliSetConflictParamOfCollaboration(UiServiceImpl uiServiceImpl, Context context) {
        // uiServiceImpl.getUiType() is evaluated as an argument before the null check runs, so a
        // null uiServiceImpl throws here.
        if (!Util.allNotNull(context, uiServiceImpl, uiServiceImpl.getUiType())) {
            return;
        }
        Log.debug(TAG, "baliSetConflictParamOfCollaboration start");
        // On BAL_FOLD the conflict param is cleared only when the layout is not already in
        // collaboration. Other ui types are left unchanged.
        if (ModeUtil.isBaliCollaborationSupportMode(context) && isBaliSupportCollaboration()) {
            if (uiServiceImpl.getUiType() == UiType.PHONE
                    || uiServiceImpl.getUiType() == UiType.ALT_MULTI_WINDOW) {
                uiServiceImpl.setConflictParam(FeatureId.COLLABORATION_BUTTON_BOX,
                        DebugLogger.getConflictParam(), FeatureId.UI_LAYOUT_PROCESSOR);
                Log.debug(TAG, "bali PHONE set ConflictParam of collaboration button box ");
            } else if (uiServiceImpl.getUiType() == UiType.BAL_FOLD
                    && !AppUtil.isInCollaborationMode()) {
                uiServiceImpl.setConflictParam(FeatureId.COLLABORATION_BUTTON_BOX,
                        null, FeatureId.UI_LAYOUT_PROCESSOR);
                Log.debug(TAG, "bali BAL_FOLD set ConflictParam of collaboration button box");
            }
        }
        Log.debug(TAG, "baliSetConflictParamOfCollaboration end");
    }

    /**
     * whether the fold display configuration is present
     *
     * @return is fold display product
     */
    public static boolean isFoldDispProduct() {
        // This is non-null only when ro.config.hw_fold_disp was non-empty at class initialization.
        // Every fold check below depends on it.
        return FoldDispTypeParser.foldDispArray != null;
    }

    /**
     * whether the product is an alta product, judged by the device name or hw_mc.multiwindow.fat_hover
     *
     * @return is alta product
     */
    public static boolean isAltaProduct() {
        String productDeviceNameStr = getProductDeviceName();
        return "HWALT".equals(productDeviceNameStr) || "unknownTGW".equals(productDeviceNameStr)
            || "unknownALT".equals(productDeviceNameStr) || "unknownTGW-B".equals(productDeviceNameStr)
            || "unknownTWH-B".equals(productDeviceNameStr) || CustomConfigurationUtil.getSystemProperty("hw_mc.multiwindow.fat_hover",
            false, Boolean.class);
    }

    /**
     * whether it is a bali product with a screen height less than 2790
     *
     * @return is lem product
     */
    public static boolean isLemProduct() {
        // The screen height is read on every call, so the result can change with the current
        // display.
        return isBaliProduct() && AppUtil.getScreenHeight() < BAL_SCREEN_HEIGHT;
    }

    /**
     * is fold product with full screen
     *
     * @return if display mode is full screen
     */
    public static boolean isFoldProductWithFullDisp() {
        // The display mode numbers used here are 1 for full, 2 for main, 3 for second and 4 for
        // collaborate.
        return isFoldDispProduct() && AppUtil.getDisplayMode() == 1;
    }

    /**
     * is fold product with main screen or not
     *
     * @return if has main screen
     */
    public static boolean isFoldProductWithMainDisp() {
        return isFoldDispProduct() && AppUtil.getDisplayMode() == 2;
    }

    /**
     * is fold product in collaboration display mode
     */
    public static boolean isFoldProductWithCollaborate() {
        return isFoldDispProduct() && AppUtil.getDisplayMode() == 4;
    }

    /**
     * is fold product with second screen ,main screen is off
     *
     * @return displayMode
     */
    public static boolean isFoldProductWithSecondDisp() {
        // Second-display mode applies only to out-fold products, not to any fold product.
        return isOutFoldProduct() && AppUtil.getDisplayMode() == 3;
    }

    /**
     * is out-fold-product or not
     *
     * @return is or not
     */
    public static boolean isOutFoldProduct() {
        return isFoldDispProduct() && !isInFoldingProduct();
    }

    /**
     * is out-fold-product with front camera or not<br>
     *
     * @return is or not
     */
    public static boolean isOutFoldWithFrontCamera() {
        return isOutFoldProduct() && isOutFoldProductWithFrontCamera();
    }

    /**
     * is out-fold-product without front camera or not
     * @return boolean
     */
    public static boolean isOutFoldWithoutFrontCamera() {
        return isOutFoldProduct() && !isOutFoldProductWithFrontCamera();
    }

    private static boolean isOutFoldProductWithFrontCamera() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.outfold_product_with_front_camera", false,
            Boolean.class);
    }

    public static boolean isInFoldingProduct() {
        // In-fold is detected by a fold width of "0" at index 1. isFoldDispProduct() is checked
        // first to guard the null array.
        return isFoldDispProduct() && SCREEN_FOLD_PART_WIDTH_FOR_INFOLD.equals(FoldDispTypeParser.foldDispArray.get(INDEX_FOLD_WIDTH));
    }

    /**
     * whether it is an in-fold product whose front camera supports full screen display
     * @return is Infold screen product with landscape front camera
     */
    public static boolean isInfoldAndWithLandscapeFrontCamera() {
        return isInFoldingProduct() && isSupportedFrontCameraDisplayFull();
    }


    /**
     * if the fold product is infold product and support full screen<br>
     * @return true or false
     */
    public static boolean isInFoldWithFrontCameraFullDisp() {
        return isInfoldAndWithLandscapeFrontCamera() && isFoldProductWithFullDisp();
    }

    public static boolean isTetonProduct() {
        // A Teton product is in-fold but does not fold top to down, which makes it the complement
        // of bali among in-fold products.
        return isInFoldingProduct() && !isDualDisplayProduct();
    }

    public static boolean isTetonProductByDevice() {
        return "HWTET".equals(getProductDeviceName());
    }

    public static boolean isNormalPhoneProduct() {
        return AppUtil.isPhoneProduct() && !isFoldDispProduct();
    }

    /**
     * whether it is a bali or alta product
     * @return is or not
     */
    public static boolean isUniqueHalfFoldProduct() {
        return isBaliProduct() || isAltaProduct();
    }

    /**
     * is bali product
     *
     * @return True if the device is bali product
     */
    public static boolean isBaliProduct() {
        // Bali is an in-fold product whose fold direction at index 8 is "1" (top to down).
        return isInFoldingProduct()
                && isDualDisplayProduct();
    }

    /**
     * is Docomo tablet
     *
     * @return true for docomo tablet
     */
    public static boolean isDocomoTablet() {
        return isDocomoProduct() && "tablet".equals(CustomConfigurationUtilHelper.getProductType());
    }

    /**
     * is fold display product but not bali
     *
     * @return boolean
     */
    public static boolean isFoldDisProductNotBal() {
        // Bali and in-fold products with a landscape front camera are excluded, even though both
        // are fold display products.
        if (isBaliProduct() || isInfoldAndWithLandscapeFrontCamera()) {
            return false;
        }
        return isFoldDispProduct();
    }

    /**
     * whether the fold direction in the fold display configuration is top to down
     *
     * @return true or false
     */
    private static boolean isDualDisplayProduct() {
        // get() returns null when the configuration has fewer than 9 entries, and equals() then
        // gives false.
        return isFoldDispProduct() && SCREEN_FOLD_DIRECT_TOP_DOWN.equals(FoldDispTypeParser.foldDispArray.get(INDEX_FOLD_DIRECT));
    }

    /**
     * is docomo product
     *
     * @return true for docomo
     */
    public static boolean isDocomoProduct() {
        // If the property is absent, the fallback "UnKnown" keeps contains() from running on null.
        return CustomConfigurationUtil.getSystemProperty("ro.product.custom", UNKNOWN_STR, String.class)
                .contains("docomo");
    }

    /**
     * get product device name
     *
     * @return device name
     */
    @NonNull
    private static String getProductDeviceName() {
        return CustomConfigurationUtil.getSystemProperty("ro.product.device", "", String.class);
    }


    /**
     * is car product
     *
     * @return true for car product
     */
    public static boolean isCarProduct() {
        if (isCarDisplayProduct == UNKNOWN_INT) {
            // The product type is read only once. Later changes to the property are not seen.
            isCarDisplayProduct = "car".equals(CustomConfigurationUtilHelper.getProductType())
                    ? TRUE : FALSE;
        }
        return isCarDisplayProduct == TRUE;
    }

    /**
     * judge if the product name starts with GOA- or FOA-
     *
     * @return is GF product
     */
    public static boolean isGFProduct() {
        String productNameBuff = CustomConfigurationUtilHelper.getProductName();
        // Any product name that starts with "GOA-" or "FOA-" matches.
        return productNameBuff.startsWith("GOA-") || productNameBuff.startsWith("FOA-");
    }

    /**
     * Whether the front camera supports full screen display
     *
     * @return is Support Display Full Screen
     */
    public static boolean isSupportedFrontCameraDisplayFull() {
        SilentCameraCharacteristics characteristics = CameraUtil.getFrontCameraCharacteristics();
        if (characteristics == null) {
            Log.debug(TAG, "get isSupportedFrontCameraDisplayFull characteristics is null");
            return false;
        }
        Integer frontCameraLocation = characteristics.get(CameraCapabilityKeys.frontCameraLocation);
        // A missing value, or a location of 0 or less, means full screen display is not supported.
        return frontCameraLocation != null && frontCameraLocation > 0;
    }

    /**
     * support cross-screen coordination
     *
     * @return support cross-screen coordination
     */
    public static boolean isSupportCollaboration() {
        // The && binds tighter than ||, so every out-fold product qualifies and bali qualifies
        // only with the coordination flag.
        return isOutFoldProduct()
                || isBaliProduct() && FoldDispTypeParser.isSupportCoordination;
    }

    /**
     * is draco PD product
     * @return true for draco PD product
     */
    public static boolean isDracoPDProduct() {
        return "DCO-AL00P".equals(CustomConfigurationUtilHelper.getProductName());
    }

    /**
     * whether it is a bali product that supports collaboration
     *
     * @return bali add supportCollaboration
     */
    public static boolean isBaliSupportCollaboration() {
        return isBaliProduct() && isSupportCollaboration();
    }

    /**
     * is bali of QL
     * @return true is bali of QL
     */
    public static boolean isBaliQLProduct() {
        return HWBAL_QL.equalsIgnoreCase(getProductDeviceName());
    }

    /**
     * Whether it is a portrait 16:10 pad product
     * @return Is there a 16:10 pad product?
     */
    public static boolean isPortraitTab16To10Product(UiInfo uiInfo) {
        return !isLandScapeProduct()
                && AppUtil.isTabletProduct()
                && MathUtil.floatEqual((float) FullscreenSizeUtil.getFullscreenRatio(uiInfo),
                                       1.6F);
    }

    /**
     * Whether it is a portrait 16:10 pad product
     * @return Is there a 16:10 pad product?
     */
    public static boolean isPortraitTab16To10Product(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        return isPortraitTab16To10Product((UiInfo) ZoomTypeAdapter.currentUiInfo(context));
    }

    /**
     * Whether it is a portrait 16:10 pad product, judged on the camera's current activity.
     *
     * @return false without a current activity
     */
    public static boolean isPortraitTab16To10Product() {
        return isPortraitTab16To10Product(AppUtil.getActivity().orElse(null));
    }

    /**
     * judge if it is device in UI-design is pad
     *
     * @return is portrait pad
     */
    public static boolean isPortraitPad() {
        return !isLandScapeProduct() && AppUtil.isTabletProduct();
    }

    /**
     * judge if it is device in landscape
     *
     * @return is landscape product
     */
    public static boolean isLandScapeProduct() {
        if (isLandscapeProduct == UNKNOWN_INT) {
            // The parentheses group only the == 90 test. A car product is always treated as
            // landscape, and the result is cached once.
            isLandscapeProduct = CustomConfigurationUtil.getSystemProperty(
                "ro.panel.hw_orientation", 0, Integer.class) == 90
                || isCarProduct() ? TRUE : FALSE;
        }
        return isLandscapeProduct == TRUE;
    }

    /**
     * Both properties are parsed once, when this nested class first initializes, and are not
     * parsed again.
     */
    private static class FoldDispTypeParser {
        /** split ','  */
        private static final String SPLIT_COMMA = ",";

        /** foldDispArray  */
        static SparseArray<String> foldDispArray;

        /** index of fold dis array  */
        private static int index = 0;

        /**
         * whether support Coordination
         */
        static boolean isSupportCoordination;

        static {
            parseFoldDispConfiguration();
            parseFoldScreenIsSupportCoordinationConfiguration();
        }

        private static void parseFoldDispConfiguration() {
            Log log = Log.begin(TAG, "parseFoldDispConfiguration");
            String strFoldDisp = CustomConfigurationUtil.getSystemProperty("ro.config.hw_fold_disp", null, String.class);
            if (StringUtil.isEmptyString(strFoldDisp)) {
                Log.debug(TAG, "ro.config.hw_fold_disp is empty");
                log.end();
                return;
            }
            String[] array = strFoldDisp.split(SPLIT_COMMA);
            foldDispArray = new SparseArray<>(10);
            for (String info : array) {
                // Entries are stored at indices 0, 1, 2 and so on. index is static, but the static
                // initializer runs only once.
                foldDispArray.put(index++, info);
            }
            log.end();
        }

        private static void parseFoldScreenIsSupportCoordinationConfiguration() {
            String strFoldScreen = CustomConfigurationUtil.getSystemProperty("hw_mc.foldscreen.isSupportCoordination",
                    null, String.class);
            if (StringUtil.isEmptyString(strFoldScreen)) {
                Log.debug(TAG, "hw_mc.foldscreen.isSupportCoordination is empty or can not cast string");
                isSupportCoordination = false;
                return;
            }
            Log.debug(TAG, "hw_mc.foldscreen.isSupportCoordination:{}", strFoldScreen);
            // Any value other than "true" (case-insensitive) gives false.
            isSupportCoordination = Boolean.parseBoolean(strFoldScreen);
        }
    }

    /**
     * <p>get Main Screen Size</p>
     * Uses the physical screen height when the main screen height is 0.
     *
     * @return Size: The size of the main screen
     */
    public static Size getMainScreenSize() {
        if (FoldDispTypeParser.foldDispArray == null) {
            return new Size(0, 0);
        }
        int screenWidth = SecurityUtil.parseInt(FoldDispTypeParser.foldDispArray.get(INDEX_MAIN_SCREEN_WIDTH));
        int screenHeight = SecurityUtil.parseInt(FoldDispTypeParser.foldDispArray.get(INDEX_MAIN_SCREEN_HEIGHT));
        // A main screen height of 0 falls back to the physical height at index 5.
        if (screenHeight == 0) {
            screenHeight = SecurityUtil.parseInt(FoldDispTypeParser.foldDispArray.get(INDEX_PHYSICAL_SCREEN_HEIGHT));
        }
        return new Size(screenWidth, screenHeight);
    }

    /***
     * <p>get Main Screen Phone State Size</p>
     *
     * @return Size: The size of the phones
     */
    public static Size getPhoneStateScreenSize() {
        Size ret = new Size(0, 0);
        if (!CustomConfigurationUtil.isSplitScreenSupport()) {
            Log.info(TAG, "!AltProductUtil.isSupportAltaSplitScreen()");
            return ret;
        }
        if (FoldDispTypeParser.foldDispArray == null) {
            Log.info(TAG, "FoldDispTypeParser.foldDispArray == null");
            return ret;
        }

        int screenWidth = SecurityUtil.parseInt(FoldDispTypeParser.foldDispArray.get(INDEX_MAIN_SCREEN_WIDTH));
        // The height comes from index 0, not the main screen height index.
        int screenHeight = SecurityUtil.parseInt(FoldDispTypeParser.foldDispArray.get(0));
        // A non-positive width or height is logged, and (0, 0) is returned.
        if (screenWidth <= 0
                || screenHeight <= 0) {
            Log.info(TAG, "width <= 0 is {}, height <= 0 is {}",
                    String.valueOf(screenWidth), String.valueOf(screenHeight));
        } else {
            ret = new Size(screenWidth, screenHeight);
        }

        return ret;
    }
}
