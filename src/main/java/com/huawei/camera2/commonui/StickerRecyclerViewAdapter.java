/*
 * Backs a two-item RecyclerView of watermark sticker choices, with each row a radio button plus a
 * preview image. Binding reads the current AUTO_WATERMARK feature value and the persisted
 * sticker_value preference to decide which row is enabled and checked. It loads the preview from a
 * device file or from a bundled drawable. Clicking a row checks its radio button, whose shared
 * listener unchecks the others, then writes the chosen type to the UI service and forwards it to
 * the registered value listener on the main thread. The enclosing StickerPage is found lazily from
 * the attached RecyclerView and is used to show or hide its hint and controls.
 */
package com.huawei.camera2.commonui;

import app.belmetra.CameraLogHelper;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AutoWatermarkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import mivovia.material.StickerOrientationController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PathJoiner;

import app.mode2.ModeEnvironment;

public class StickerRecyclerViewAdapter extends RecyclerView.Adapter<StickerRecyclerViewAdapter.StickerItemViewHolder> {
    private static final String TAG = StickerRecyclerViewAdapter.class.getSimpleName();
    private static final String HW = "hw_odm";
    private static final String ODM = "odm";
    private static final String ETC = "etc";
    private static final String CAM = "camera";
    private static final String WATERMARK = "watermark";
    private static final String SEP = File.separator;
    private static final String PNG_SUFFIX = ".png";
    /**
     * This is the item count, and WATER_MARK_SIZE - 1 is the last position, the row that gets the
     * parameter and time variants.
     */
    private static final int WATER_MARK_SIZE = 2;

    /**
     * Every bound holder is appended here on each bind, so a rebound holder can occur more than
     * once; the checked-change listener walks this list.
     */
    private List<StickerItemViewHolder> itemList = new ArrayList<>();
    private RendererInterface.OnValueChangeListener valueChangeListener;
    /**
     * Set when the adapter is attached; initStickerPage climbs two parents from it to reach the
     * StickerPage.
     */
    private RecyclerView mRecyclerView;
    private StickerPage stickerPage;


    /**
     * Shared by every row's radio button. When one becomes checked, every other bound button is
     * unchecked, which calls this listener again with isChecked false, and those nested calls only
     * refresh accessibility. Each pass then syncs every row's accessibility checked state with its
     * button.
     */
    private CompoundButton.OnCheckedChangeListener disableOtherStickers = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton sticker, boolean isChecked) {
            CameraLogHelper.logDebugWithFlag("radio button isChecked: ", isChecked, TAG);
            for (final StickerItemViewHolder holder : itemList) {
                final CompoundButton rb = holder.radioButton;
                if (isChecked && sticker != rb && rb != null) {
                    rb.setChecked(false);
                }

                if (rb != null) {
                    AccessibilityUtil.changeCheckedAccessibilityRadio(holder.itemView, rb.isChecked(), !rb.isChecked());
                }
            }
        }
    };

    @Override
    @NonNull
    public StickerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.info(TAG, "onCreateViewHolder");
        initStickerPage();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);
        initStickerItemView(view);
        StickerItemViewHolder holder = new StickerItemViewHolder(view);
        // Every holder shares the same checked-change listener, while each gets its own click
        // listener bound to that holder.
        holder.radioButton.setOnCheckedChangeListener(disableOtherStickers);
        holder.itemView.setOnClickListener(getItemOnClickListener(parent, holder));
        return holder;
    }

    private void initStickerItemView(View view) {
        int orientation = StickerOrientationController.getStickerOrientation();
        // Uses the rotated item size for 90 and 270 degrees, or for a fold product with full
        // display when LandscapeUtil.isMainViewRotate90Acw() holds; every other case keeps the
        // normal size.
        if ((LandscapeUtil.isMainViewRotate90Acw() && ProductTypeUtil.isFoldProductWithFullDisp()) || orientation == 90 || orientation == 270) {
            StickerPage.adjustItemSize(orientation, view, true);
        } else {
            StickerPage.adjustItemSize(orientation, view, false);
        }
    }

    private void initStickerPage() {
        // Only the parameter and time watermark build needs the page. Otherwise stickerPage stays
        // null, and the null checks in onBindViewHolder skip the hint updates.
        if (!CameraUtil.isSupportParameterTimeWaterMark()) {
            return;
        }
        ViewParent targetView = null;
        if (mRecyclerView != null) {
            targetView = mRecyclerView.getParent().getParent();
        }

        // The first StickerPage found is kept and later calls leave it unchanged; a grandparent of
        // any other type leaves it null.
        if (stickerPage == null && targetView instanceof StickerPage) {
            stickerPage = (StickerPage) targetView;
        }
    }

    @NonNull
    private View.OnClickListener getItemOnClickListener(@NonNull final ViewGroup parent, final StickerItemViewHolder holder) {

        return (View v) -> {
            // getAdapterPosition can return NO_POSITION (-1) while a layout is pending;
            // toWaterMarkType then falls back to wm0.
            String type = toWaterMarkType(holder.getAdapterPosition());
            ZoomTypeAdapter.logConcatenated("onClicked on :", type, TAG);
            // Checking the button fires disableOtherStickers, which unchecks the other row.
            holder.radioButton.setChecked(true);
            // The same string is passed as both arguments, so when the parameter and time build is
            // unsupported the type stays unchanged.
            type = getWaterMarkType(type, type);

            // An effectively final copy is needed because type was reassigned above and the lambda
            // below captures it.
            String finalType = type;
            ActivityUtil.getUiService(v.getContext()).setFeatureValue(FeatureId.AUTO_WATERMARK, finalType, true, true);
            HandlerThreadUtil.runOnMainThread(true, () -> {
                forwardValueChange(StickerRecyclerViewAdapter.this, finalType, parent);
            });

        };
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Static helper used from the click lambda. It does nothing without a listener; otherwise it
     * passes the value along with the capture_aspect_ratio2 string as the second argument.
     */
    public static void forwardValueChange(StickerRecyclerViewAdapter adapter, String value, ViewGroup parent) {
        if (adapter.valueChangeListener != null) {
            adapter.valueChangeListener.onValueChanged(value, parent.getContext().getString(R.string.capture_aspect_ratio2));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StickerItemViewHolder holder, int position) {
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(holder.itemView.getContext());
        // The image index can differ from the position; getImageIndex derives it.
        setImage(holder, getImageIndex(position, cameraEnvironment));
        itemList.add(holder);

        String currentWaterMarkValue = ActivityUtil.getUiService(holder.itemView.getContext())
                .getFeatureValue(FeatureId.AUTO_WATERMARK, null);

        // A missing feature value (null) counts as enabled, since only the literal off disables
        // rows.
        boolean enabled = !"off".equals(currentWaterMarkValue);

        ZoomTypeAdapter.logConcatenated("onBindViewHolder ", currentWaterMarkValue, TAG);


        boolean isCustomSupported = false;
        // Only the last row, position 1, depends on custom watermark support, and only when a
        // camera environment exists. Row 0, or a missing environment, counts as supported.
        if (position == WATER_MARK_SIZE - 1 && cameraEnvironment != null) {
            isCustomSupported = ModeUtil.isCustomWatermarkSupported(cameraEnvironment.get(ModeEnvironment.class));
        } else {
            isCustomSupported = true;
        }

        enabled = enabled && isCustomSupported;
        holder.itemView.setEnabled(enabled);
        holder.radioButton.setEnabled(enabled);
        // Disabled rows stay visible but are dimmed to 30 percent opacity.
        holder.itemView.setAlpha(enabled ? 1.0f : 0.3f);
        addContentDes(holder.itemView, position);
        // The persisted choice defaults to on when absent. on, wm0 and 0 select row 0; wm1 and 1
        // select row 1; wm4, wm5 and wm6 also select row 1 through
        // isSupportParameterTimeWaterMark.
        String stickerValue = PreferencesUtil.readString("persist_forever", "sticker_value", "on");
        if (("on".equals(stickerValue) || "wm0".equals(stickerValue) || "0".equals(stickerValue))
                && position == 0) {
            holder.radioButton.setChecked(true);
            AccessibilityUtil.changeCheckedAccessibilityRadio(holder.itemView, true, false);
            if (stickerPage != null) {
                stickerPage.setHintVisibility(View.GONE);
            }
        } else if (("wm1".equals(stickerValue) || "1".equals(stickerValue))
                && position == 1) {
            holder.radioButton.setChecked(true);
            AccessibilityUtil.changeCheckedAccessibilityRadio(holder.itemView, true, false);
            if (stickerPage == null) {
                return;
            }

            // The hint and page controls apply only to the watermark row, so they follow that
            // row's enabled state.
            stickerPage.setHintVisibility(View.VISIBLE);
            stickerPage.setControlsEnabled(enabled);
        } else if (("wm4".equals(stickerValue) || "wm5".equals(stickerValue) || "wm6".equals(stickerValue))
                && isSupportParameterTimeWaterMark(position)) {
            holder.radioButton.setChecked(true);
            AccessibilityUtil.changeCheckedAccessibilityRadio(holder.itemView, true, false);
            if (stickerPage == null) {
                return;
            }

            stickerPage.setHintVisibility(View.VISIBLE);
            stickerPage.setControlsEnabled(enabled);
        } else {
            Log.pass();
        }
    }

    private boolean isSupportParameterTimeWaterMark(int position) {
        return position == WATER_MARK_SIZE - 1;
    }

    /**
     * When the parameter and time build is supported, wm1 becomes wm6 with both switches on, wm4
     * with only the parameter switch, and wm5 with only the time switch, and stays wm1 with
     * neither; any other type returns changeType. This path requires stickerPage, which
     * initStickerPage sets when the RecyclerView's grandparent is a StickerPage.
     */
    private String getWaterMarkType(String type, String changeType) {
        if (!CameraUtil.isSupportParameterTimeWaterMark()) {
            return changeType;
        }
        String parameterSwitch = AutoWatermarkUtil.getParameterSwitch();
        String timeSwitch = AutoWatermarkUtil.getTimeSwitch();
        if ("wm1".equals(type)) {
            if ("on".equals(parameterSwitch) && "on".equals(timeSwitch)) {
                changeType = "wm6";
            } else if ("on".equals(parameterSwitch)) {
                changeType = "wm4";
            } else if ("on".equals(timeSwitch)) {
                changeType = "wm5";
            }
            stickerPage.setHintVisibility(View.VISIBLE);
        } else {
            stickerPage.setHintVisibility(View.GONE);
        }
        return changeType;
    }

    /**
     * Positions 0 and 1 map to wm0 and wm1, and 3, 5 and 7 map to wm4, wm5 and wm6. Any other
     * position, including -1, yields wm0.
     */
    private String toWaterMarkType(int position) {
        String type = "wm0";
        switch (position) {
            case 0:
                type = "wm0";
                break;
            case 1:
                type = "wm1";
                break;
            case 3:
                type = "wm4"; // parameter watermark type
                break;
            case 5:
                type = "wm5"; // time watermark type
                break;
            case 7:
                type = "wm6"; // parameter and time watermark type
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Picks the preview image number. Without the parameter and time build it is the position
     * itself. Otherwise a supported front camera shifts it by 5, so row 0 becomes image 5. For row
     * 1 the switches then override it: both on gives 4, parameter only gives 2, time only gives 3,
     * and with neither it keeps 1 or 6.
     */
    private int getImageIndex(int position, CameraEnvironment cameraEnvironment) {
        if (!CameraUtil.isSupportParameterTimeWaterMark()) {
            return position;
        }
        int num = position;
        if (cameraEnvironment != null) {
            ModeEnvironment modeEnvironment = cameraEnvironment.get(ModeEnvironment.class);
            if (modeEnvironment != null
                    && modeEnvironment.isFrontCamera()
                    && CameraUtil.isSupportFrontWaterMark(modeEnvironment.getCharacteristics())) {
                num = position + 5;
            }
        }
        String parameterSwitch = AutoWatermarkUtil.getParameterSwitch();
        String timeSwitch = AutoWatermarkUtil.getTimeSwitch();
        if ("on".equals(parameterSwitch) && "on".equals(timeSwitch) && isSupportParameterTimeWaterMark(position)) {
            num = 8 / 2;
        } else if ("on".equals(parameterSwitch) && isSupportParameterTimeWaterMark(position)) {
            num = 4 / 2;
        } else if ("on".equals(timeSwitch) && isSupportParameterTimeWaterMark(position)) {
            num = 6 / 2;
        } else {
            Log.pass();
        }

        return num;
    }

    /**
     * Only rows 0 and 1 get a description and an unchecked accessibility state; other positions
     * return before the accessibility update.
     */
    private void addContentDes(View rootView, int position) {
        if (rootView == null) {
            Log.warn(TAG, "addContentDes view is null");
            return;
        }
        switch (position) {
            case 0:
                rootView.setContentDescription(rootView.getContext().getString(R.string.commonui_auto_watermark_cancle));
                break;
            case 1:
                rootView.setContentDescription(rootView.getContext().getString(R.string.commonui_auto_watermark));
                break;
            default:
                Log.pass();
                return;
        }
        AccessibilityUtil.changeCheckedAccessibilityRadio(rootView, false, true);
    }

    public void setListener(RendererInterface.OnValueChangeListener onValueChangeListener) {
        this.valueChangeListener = onValueChangeListener;
    }

    @Override
    public int getItemCount() {
        return WATER_MARK_SIZE;
    }

    public List<StickerItemViewHolder> getItemList() {
        return itemList;
    }

    /**
     * Rebinds every row, which re-reads the feature value and the preference and appends the
     * holders to itemList again.
     */
    public void updateStatue() {
        notifyDataSetChanged();
    }


    public static class StickerItemViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        ImageView imageview;

        StickerItemViewHolder(@NonNull View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.sticker_radio);
            imageview = (ImageView) itemView.findViewById(R.id.sticker_image);
        }
    }

    /**
     * Builds the candidate file for an image number. It first looks in the product folder under
     * odm/hw_odm, joined by PathJoiner, and falls back to /odm/etc/camera/watermark/ when that
     * file is missing; hidden builds use the fake_sticker_ prefix. For index 2 on a normal build,
     * it tries the product folder's sticker_2.png, then /odm/etc/camera/watermark/sticker_2.png.
     * The returned file may not exist.
     */
    @NonNull
    private static File getImgFile(int imgIndex) {
        StringBuilder baseFilePath = new StringBuilder().append(SEP).append(ODM).append(SEP).append(HW).append(SEP)
                .append(CustomConfigurationUtilHelper.getProductName()).append(SEP).append(CAM).append(SEP);
        File photoDir;
        String fileFolderPath = PathJoiner.join(baseFilePath, WATERMARK, SEP);
        String origFileFolderPath = SEP + ODM + SEP + ETC + SEP + CAM + SEP + WATERMARK + SEP;

        if (CustomConfigurationUtil.isBuildHide()) {
            photoDir = new File(fileFolderPath + "fake_sticker_" + imgIndex + PNG_SUFFIX);
            if (!photoDir.exists()) {
                photoDir = new File(origFileFolderPath + "fake_sticker_" + imgIndex + PNG_SUFFIX);
            }
        } else {
            photoDir = new File(fileFolderPath + "sticker_" + imgIndex + PNG_SUFFIX);
            if (!photoDir.exists()) {
                photoDir = new File(origFileFolderPath + "sticker_" + imgIndex + PNG_SUFFIX);
            }
        }
        return photoDir;
    }

    /**
     * Loads the preview from the device file when it exists. Otherwise it picks a bundled
     * drawable: 0 and 5 give off, 1 and 6 give portrait on, 2 gives dual, 3 gives time, and 4
     * gives Whole. Any other number keeps the initial choice, which is off for 0 and portrait on
     * for the rest.
     */
    private static void setImage(@NonNull StickerItemViewHolder holder, int imgIndex) {
        ImageView imageView = holder.imageview;
        int num = imgIndex;
        File showImg = getImgFile(num);
        if (showImg.exists()) {
            imageView.setImageURI(Uri.fromFile(showImg));
        } else if (imageView != null) {
            int resId = num == 0 ? R.drawable.sticker_thumbnail_portrait_off : R.drawable.sticker_thumbnail_portrait_on;
            switch (num) {
                case 0:
                case 5:
                    resId = R.drawable.sticker_thumbnail_portrait_off;
                    break;
                case 1:
                case 6:
                    resId = R.drawable.sticker_thumbnail_portrait_on;
                    break;
                case 2:
                    resId = R.drawable.sticker_thumbnail_dual_on;
                    break;
                case 3:
                    resId = R.drawable.sticker_thumbnail_time_on;
                    break;
                case 4:
                    resId = R.drawable.sticker_thumbnail_Whole_on;
                    break;
                default:
                    break;
            }
            imageView.setImageResource(resId);
        }
    }

}
