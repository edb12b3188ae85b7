/*
 * A RelativeLayout hint panel that lists pro-mode settings, where each row shows an icon or a
 * short bold label such as ISO or EV, a title and a localized description. onFinishInflate looks
 * up the child views and attaches a TipsAdapter, and the other methods rely on that having run.
 * The adapter builds its fixed rows once, in its constructor, from what the back camera reports
 * for aperture, RAW and super resolution. It then shows extra rows that callers add through
 * addItem until reset clears them. setCurrentOrientation stores the device orientation, which
 * setMenuListViewWidth later turns into horizontal list padding for a UiType.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.resolution.photo.DevicePhotoResolutionSupports;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.element.ExtendableHintView;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import app.shortcut.AltProductUtil;
import app.mode22.TypefaceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tips view for pro mode.
 */

public class ProModeTipsView extends RelativeLayout implements ExtendableHintView {
    private ListView listView;
    private OrientationLinearLayout rotateLayout = null;
    private TextView titleView;
    private TipsAdapter tipsAdapter;
    /**
     * This holds the last landscape decision made in setMenuListViewWidth and is kept across
     * calls, so a call that is neither a click nor made while shown reuses the previous value.
     */
    private boolean isLandscape = false;
    /**
     * Device orientation in degrees as stored by setCurrentOrientation; the code only tests 0, 90,
     * 180 and 270.
     */
    private int currentOrientation;

    public ProModeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups assume the inflated layout contains every id; a missing one would make the
        // casts or calls below fail.
        ImageView widgetIcon = (ImageView) findViewById(R.id.pro_widget_icon);
        widgetIcon.setContentDescription(getContext().getString(
                R.string.accessibility_pro_mode_tips_view));
        titleView = findViewById(R.id.pro_widget_text);
        listView = (ListView) findViewById(R.id.pro_list);
        // The adapter reads camera characteristics in its constructor, so that work happens here
        // during inflation.
        tipsAdapter = new TipsAdapter(getContext());
        listView.setAdapter(tipsAdapter);
        rotateLayout = (OrientationLinearLayout) findViewById(R.id.rotate_layout);
        rotateLayout.setIsFullscreenRotate(true);
        rotateLayout.setRotationAnimGoIfViewOnDetached(true);
        // The long-press enlarged view takes the title text as a string at inflate time, so later
        // changes to titleView do not reach it.
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(widgetIcon.getContext(),
                widgetIcon, widgetIcon.getDrawable(), titleView.getText().toString(), null));
    }

    @Override
    public void reset() {
        // Only the extra rows are dropped; the fixed rows built in the adapter constructor stay.
        tipsAdapter.reset();
        tipsAdapter.notifyDataSetChanged();
    }

    @Override
    public void sendAccessibilityFocus() {
        AccessibilityUtil.obtainFocusActively(titleView);
    }

    /**
     * Adjust layout in pad or foldable modules
     * @param uiType detail uiType
     */
    public void adjustLayoutForUiType(UiType uiType) {
        // On these product types the top padding clears the notch height, except that ALT_FOLD and
        // TAH_FULL get a padding of 0.
        if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            int marginTop = FullscreenSizeUtil.getNotchHeightInMainView(getContext());
            UiUtil.setViewTopPadding(this, uiType == UiType.ALT_FOLD
                    || uiType == UiType.TAH_FULL ? 0 : marginTop);
        }

        LinearLayout inLayout = findViewById(R.id.pro_layout);
        // Layouts without pro_layout skip both the orientation change and the margin change.
        if (inLayout == null) {
            return;
        }

        // adjust dialog position when fullscreen aspects in pad for fold.
        int rotation = 0;
        // ALT_FOLD pins the rotate layout at 180 degrees and applies that orientation right away;
        // other types set -1 in place of a fixed value.
        if (uiType == UiType.ALT_FOLD) {
            rotateLayout.setFixedOrientation(180);
            rotateLayout.setOrientation(180, true);
        } else {
            rotateLayout.setFixedOrientation(-1);
        }

        if (inLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams) inLayout.getLayoutParams();
            // The bottom margin places the panel at half the main view height plus 20 dp;
            // leftMargin is 100 in right-to-left layouts and rotation, which is 0, otherwise.
            if (uiType == UiType.ALT_FOLD) {
                // because of the 180 rotate of the view,so set the leftMargin to the rightMargin
                layoutParams.bottomMargin = AltProductUtil
                        .getHalfMainViewHeight(getContext()) + AppUtil.dpToPixel(20);
                layoutParams.leftMargin = AppUtil.isLayoutDirectionRtl() ? 100 : rotation;
            } else {
                // Other types get a bottom margin of rotation, which is 0 here.
                layoutParams.bottomMargin = rotation;
            }
            inLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void addItem(Drawable iconId, String text) {
        // notifyDataSetChanged follows so that the list redraws with the new row counted in
        // getCount.
        tipsAdapter.addItem(iconId, text);
        tipsAdapter.notifyDataSetChanged();
    }

    public void setCurrentOrientation(int orientation) {
        this.currentOrientation = orientation;
    }

    public void resetListScroll() {
        // Scrolls the list back to its top.
        listView.setScrollY(0);
    }

    /**
     * Set list width for pro mode menu.
     * @param uiType uiType
     * @param isFromClick isFromClick
     */
    public void setMenuListViewWidth(UiType uiType, boolean isFromClick) {
        Log.debug("ProModeTipsView", "setMenuListViewWidth uiType:" + uiType + ",currentOrientation:"
                + currentOrientation + ",isFromClick:" + isFromClick + ",isShown:" + this.isShown());
        // Landscape changes only on a click or while the view is shown, and 180 degrees leaves it
        // unchanged. For example, 90 from a click sets it to true, while 0 on a hidden view and
        // not from a click keeps the old value.
        if (currentOrientation == 90 || currentOrientation == 270) {
            if (isFromClick || this.isShown()) {
                isLandscape = true;
            }
        }
        if (currentOrientation == 0) {
            if (isFromClick || this.isShown()) {
                isLandscape = false;
            }
        }
        // isReturn is true for any call that is not a click, or for a click while landscape.
        // Together with 180 degrees on LAND_PAD or TAH_FULL, it skips the padding update.
        boolean isReturn = !isFromClick || isLandscape;
        Log.debug("ProModeTipsView", "setMenuListViewWidth isLandscape:" + isLandscape + ",isReturn:" + isReturn);
        if ((uiType == UiType.LAND_PAD || uiType == UiType.TAH_FULL)
                && currentOrientation == 180 && isReturn) {
            return;
        }
        // BAL_FOLD never changes the list padding.
        if (uiType == UiType.BAL_FOLD) {
            return;
        }
        int currentPadding;
        int orientation = currentOrientation;
        // && binds tighter than ||, so TAH_FULL always uses the rotate layout's real orientation,
        // while ALT_FOLD does so only at 90 degrees.
        if (uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD && currentOrientation == 90) {
            orientation = rotateLayout.getRealOrientation();
        }
        currentPadding = CameraColumnsUtils.getListViewWidth(getContext(), uiType, orientation);
        // The same padding goes on the left and the right, which centres the rows; top and bottom
        // padding are 0.
        listView.setPadding(currentPadding, 0, currentPadding, 0);
    }

    public void setHints(String[] hints) {
        // The adapter is null until onFinishInflate creates it, and hints given before then are
        // dropped.
        if (tipsAdapter != null) {
            tipsAdapter.setHints(hints);
        }
    }

    /**
     * adapter for pro mode tips.
     */

    private static final class TipsAdapter extends BaseAdapter implements ExtendableHintView {
        /**
         * titleIds, descriptionIds, iconIds and valueLabels are parallel: index i in each
         * describes one fixed row, so every insert or append below is made to all four.
         */
        private ArrayList<Integer> titleIds;
        private ArrayList<Integer> descriptionIds;
        private ArrayList<Integer> iconIds;
        private ArrayList<String> valueLabels;
        /**
         * Extra rows are keyed by their Drawable, so adding the same Drawable again replaces its
         * text. HashMap iteration order sets the display order of these rows.
         */
        private HashMap<Drawable, String> extraItems;
        private final Context context;
        private String[] hints;
        /**
         * The percent string for 0.025 with one fractional digit, which is filled into every fixed
         * row's description.
         */
        private String percentText = LocalizeUtil.getPercentString(0.025,1);

        TipsAdapter(Context context) {
            // Seven base rows are given by raw title and description resource ids, in the same
            // order as the icons and labels below.
            List<Integer> list = Arrays.asList(2131887565, 2131887554, 2131887570, 2131887548, 2131887551,
                    2131887573, 2131887561);
            titleIds = new ArrayList<>(list);
            list = Arrays.asList(2131887563, 2131887553, 2131887569, 2131887547, 2131887550,
                    2131887572, 2131887560);
            descriptionIds = new ArrayList<>(list);
            // Only the first and last base rows use drawables; a 0 entry means the row shows its
            // text label instead.
            list = Arrays.asList(R.drawable.hw_camera_pro_aperture
                    ,0
                    ,0
                    ,0
                    ,0
                    ,0
                    , R.drawable.hw_camera_pro_fullscreen
                    )
                   ;
            iconIds = new ArrayList<>(list);
            List<String> labelList = Arrays.asList("", "ISO", "S", "EV", "AF", "WB", ""
                    )
                    ;
            valueLabels = new ArrayList<>(labelList);
            extraItems = new HashMap<>(30);
            this.context = context;
            boolean isSupportedSuperResolution = DevicePhotoResolutionSupports
                    .findCommonBackSize()
                    .isPresent();
            // On 970 products without a common back size, any HAL-reported back resolution counts
            // as super-resolution support.
            if (CustomConfigurationUtilHelper.is970Product() && !isSupportedSuperResolution) {
                isSupportedSuperResolution = DevicePhotoResolutionSupports
                        .getHalReportResolutions(CameraUtil.getBackCameraCharacteristics()).size() > 0;
            }
            // The aperture row is inserted at index 2 in all four lists, so the seven base rows
            // become eight with "A" right after "ISO".
            if (ProOptionConfigurationFactory.anyCameraSupportsPro) {
                titleIds.add(2, R.string.menu_aperture_label);
                descriptionIds.add(2, R.string.desc_aperture);
                iconIds.add(2, 0);
                valueLabels.add(2, "A");
            }
            boolean isRawSupported = CameraUtil.isRawSupport(CameraUtil.getBackCameraCharacteristics());
            // RAW is appended after the base rows, which moves it past the fullscreen row.
            if (isRawSupported) {
                titleIds.add(R.string.resolution_specific_raw_photo_dialog_title);
                descriptionIds.add(R.string.resolution_specific_raw_photo_dialog_description);
                iconIds.add(0);
                valueLabels.add("RAW");
            }
            // The JPG-L row also needs the MTK check to leave super resolution visible.
            if (isSupportedSuperResolution && !CameraMtkUtil.isHideSuperResolution(CameraUtil.getBackCameraCharacteristics())) {
                titleIds.add(R.string.picture_rati_16_9_title);
                descriptionIds.add(R.string.picture_rati_16_9_description);
                iconIds.add(0);
                valueLabels.add("JPG-L");
            }
            // JPG is added when either RAW or super resolution is supported, so it always comes
            // last. With only RAW supported, the list ends RAW, JPG.
            if (isRawSupported
                    || isSupportedSuperResolution) {
                titleIds.add(R.string.picture_rati_4_3_title);
                descriptionIds.add(R.string.picture_rati_4_3_description);
                iconIds.add(0);
                valueLabels.add("JPG");
            }
        }

        public void setHints(String[] hints) {
            this.hints = hints;
        }

        @Override
        public void addItem(Drawable iconId, String text) {
            extraItems.put(iconId, text);
        }

        @Override
        public int getCount() {
            // Fixed rows come first and extra rows after them; for example, 9 fixed rows plus 2
            // extras give 11.
            return titleIds.size() + extraItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // A new row is inflated, bound to HwResourceModel and given a ViewHolder in its tag. A
            // recycled row reuses its tag, and if that tag is not a ViewHolder, holder stays null
            // and the row is returned unfilled.
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.pro_hints_list_item, null);
                final UiModelManager uiModelManager = UiModelManager
                        .getInstance(context);
                uiModelManager.bindModel(view, HwResourceModel.class);
                holder = new ViewHolder();
                holder.setRoot(view.findViewById(R.id.pro_hint_item));
                holder.setLabel((TextView) view.findViewById(R.id.pro_label));
                holder.setIcon((ImageView) view.findViewById(R.id.pro_item_icon));
                holder.setTitle((TextView) view.findViewById(R.id.pro_list_item_text));
                holder.setValue((TextView) view.findViewById(R.id.pro_item_text));
                view.setTag(holder);
            } else {
                Object tag = view.getTag();
                if (tag instanceof ViewHolder) {
                    holder = (ViewHolder) tag;
                }
            }
            // With exactly two hints that include "2" and "3", the first description id is
            // switched to its alternate. This change persists in descriptionIds for the adapter's
            // life, and the equality check keeps it from repeating.
            if(null != hints && hints.length == 2) {
                if((descriptionIds.get(0)) == 2131887563) {
                    ArrayList<String> hintList = new ArrayList<>(10);
                    for (String hint : hints) {
                        hintList.add(hint);
                    }
                    if (hintList.contains(String.valueOf(2)) && hintList.contains(String.valueOf(3))) {
                        descriptionIds.set(0, 2131887564);
                    }
                }
            }
            if (holder != null) {
                // Positions below iconIds.size() are fixed rows; any higher position indexes into
                // extraItems.
                if (position < iconIds.size()) {
                    // A drawable row clears the label; a label row clears the icon and styles the
                    // text bold white, so recycled views never keep both.
                    if (iconIds.get(position) != 0) {
                        holder.getIcon().setImageDrawable(
                                AppUtil.getContext().getDrawable(iconIds.get(position)));
                        holder.getLabel().setText(null);
                    } else {
                        holder.getIcon().setImageDrawable(null);
                        holder.getLabel().setText(valueLabels.get(position));
                        holder.getLabel().setTextColor(Color.WHITE);
                        holder.getLabel().setTypeface(TypefaceUtil.getBoldTypeface());
                    }
                    holder.getTitle().setText(titleIds.get(position));
                    // The resource text is localized with percentText as its argument.
                    String localizeDescription = LocalizeUtil.
                            getLocalizeString(AppUtil.getString(descriptionIds.get(position)), percentText);
                    holder.getValue().setText(
                            localizeDescription);
                    // The fullscreen row is hidden (GONE); the rows added after it are shown.
                    if (iconIds.get(position) != R.drawable.hw_camera_pro_fullscreen) {
                        holder.getRoot().setVisibility(View.VISIBLE);
                    } else {
                        holder.getRoot().setVisibility(View.GONE);
                    }
                } else {
                    Map.Entry<Drawable, String> entry = null;
                    // The position is offset by the fixed-row count; with 9 fixed rows, position 9
                    // maps to the first extra entry. The entry set is copied to an array on each
                    // call.
                    Object entryObject = extraItems.entrySet().toArray()[position - iconIds.size()];
                    if (entryObject instanceof Map.Entry) {
                        // A recycled extra row has its visibility, title and label reset below.
                        entry = (Map.Entry<Drawable, String>) entryObject;
                    }
                    if (entry != null) {
                        holder.getRoot().setVisibility(View.VISIBLE);
                        holder.getTitle().setText(null);
                        holder.getLabel().setText(null);
                        holder.getIcon().setImageDrawable(entry.getKey());
                        holder.getValue().setText(entry.getValue());
                    }
                }
            }
            return view;
        }

        @Override
        public void reset() {
            // Only the extra rows are removed; callers must notify the adapter afterwards, as
            // ProModeTipsView.reset does.
            extraItems.clear();
        }

        @Override
        public void sendAccessibilityFocus() {
        }

        /**
         * This holds a row's child views so that a recycled row skips findViewById; it is filled
         * once, when the row is inflated.
         */
        static final class ViewHolder {
            private ImageView iconView;
            private TextView labelText;
            private TextView titleText;
            private TextView valueText;
            private View rootView;

            public ImageView getIcon() {
                return iconView;
            }

            public TextView getLabel() {
                return labelText;
            }

            public TextView getValue() {
                return valueText;
            }

            public TextView getTitle() {
                return titleText;
            }

            public View getRoot() {
                return rootView;
            }

            void setIcon(ImageView icon) {
                iconView = icon;
            }

            void setLabel(TextView label) {
                labelText = label;
            }

            void setValue(TextView value) {
                valueText = value;
            }

            void setTitle(TextView title) {
                titleText = title;
            }

            void setRoot(View root) {
                rootView = root;
            }
        }
    }
}
