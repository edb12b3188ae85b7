/*
 * Shows a large hint panel made of an icon, a title and a description over the camera preview. The
 * constructor inflates the panel from a view stub, looks up its child views, makes the icon square
 * and sets the panel's margins. show() sets each child's visibility and text, then
 * updateLayoutParams arranges them by which children are visible. The first show() registers the
 * orientation listener on the bus, and the next hide() unregisters it; between the two, the
 * listener rotates the panel against each orientation event. onUiType recomputes the panel's
 * margins for the new UI form.
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.WideSensorUiUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * HugeAreaLayout
 *
 */
public class HugeAreaLayout implements OnUiTypeChangedCallback {
    private static final String TAG = HugeAreaLayout.class.getSimpleName();
    private final Context context;
    private RelativeLayout hugeAreaBg;
    private LinearLayout layout;
    private ImageView hugeIcon;
    private TextView hugeTitle;
    private TextView hugeDesc;
    /**
     * Starts as PHONE; of the UI types, only TAH_FULL changes how updateLayoutParamsForProducts
     * computes the top margin.
     */
    private UiType uiType = UiType.PHONE;
    private Bus bus;
    /**
     * Records whether orientationChangeListener is subscribed, so repeated show() calls register
     * it once and hide() unregisters it once.
     */
    private boolean isRegister = false;
    /**
     * Kept as a single instance so that busUnregister receives the same object that busRegister
     * subscribed.
     */
    private HugeAreaLayout.OrientationChangeListener orientationChangeListener = new HugeAreaLayout.OrientationChangeListener();

    /**
     * huge area layout
     * @param context context
     */
    public HugeAreaLayout(Context context) {
        this.context = context;
        init();
        initTheBus();
    }

    /**
     * Used both for the icon's square size in init and for the first view's height in
     * updateViewsParam, so both change together in extra-large font mode.
     */
    private int getIconWidth() {
        int iconWidthPixelSize = R.dimen.hugeAreaLayoutIconWidth;
        if (SuitableAgingUtil.isExtraLargeTwoOrOneFrontSize()) {
            iconWidthPixelSize = R.dimen.hugeAreaLayoutBigIconWidth;
        }
        return AppUtil.getDimensionPixelSize(iconWidthPixelSize);
    }

    private void init(){
        // The stub is inflated only if it is still in the hierarchy; the inflated panel is then
        // looked up by its own id, hugeAreaLayout.
        ViewStub hugeAreaView = ((Activity) context).findViewById(R.id.hugeAreaSub);
        if (hugeAreaView != null) {
            hugeAreaView.inflate();
        }
        if (context instanceof Activity) {
            layout = ((Activity) context).findViewById(R.id.hugeAreaLayout);
        }
        if (layout == null) {
            Log.debug(TAG, "inflate huge_area_layout failure");
            return;
        }
        hugeIcon = layout.findViewById(R.id.huge_area_icon);
        // The icon is forced square, with width and height both taken from the same dimension.
        int iconWidth = getIconWidth();
        hugeIcon.getLayoutParams().width = iconWidth;
        hugeIcon.getLayoutParams().height = iconWidth;
        hugeTitle = layout.findViewById(R.id.huge_area_title);
        hugeDesc = layout.findViewById(R.id.huge_area_description);
        hugeAreaBg = layout.findViewById(R.id.hugeAreaBg);

        // At construction uiType is still PHONE, so the first margins use the preview-based
        // formula until onUiType reports another type.
        updateLayoutParamsForProducts();
    }

    /**
     * The bus is taken only from a context that is a BusController; otherwise it stays null, and
     * busRegister retries the lookup.
     */
    private void initTheBus()  {
        if(bus == null){
            if (context instanceof BusController) {
                bus = ((BusController) context).getBus();
            }
        }
    }

    /**
     * 是否只展示出了图标组件，通过判断title和desc两个文字组件是否展示出来的
     *
     * @return 只展示出了图标组件后，返回true，否则false
     */
    private boolean isOnlyShowIcon() {
        // 只显示图标组件
        if (hugeIcon.getVisibility() == View.VISIBLE
                && hugeTitle.getVisibility() == View.GONE
                && hugeDesc.getVisibility() == View.GONE) {
            return true;
        } else if (hugeIcon.getVisibility() == View.GONE
                && (hugeTitle.getVisibility() != View.VISIBLE || hugeDesc.getVisibility() != View.VISIBLE)) {
            // An icon that is GONE with at most one text visible also counts as the lone-icon
            // case: for example, icon GONE, title VISIBLE and desc GONE returns true, so the
            // single text is centred like a lone icon.
            return true;
        }
        return false;
    }

    /**
     * 更新布局参数。
     *
     */
    private void updateLayoutParams() {
        // All three children must have RelativeLayout parameters; otherwise nothing is rearranged
        // and no layout pass is requested.
        ViewGroup.LayoutParams hugeIconLps = hugeIcon.getLayoutParams();
        ViewGroup.LayoutParams hugeTitleLps = hugeTitle.getLayoutParams();
        ViewGroup.LayoutParams hugeDescLps = hugeDesc.getLayoutParams();
        if (hugeIconLps instanceof RelativeLayout.LayoutParams
                && hugeTitleLps instanceof RelativeLayout.LayoutParams
                && hugeDescLps instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams iconLps = (RelativeLayout.LayoutParams) hugeIconLps;
            RelativeLayout.LayoutParams titleLps = (RelativeLayout.LayoutParams) hugeTitleLps;
            RelativeLayout.LayoutParams descLps = (RelativeLayout.LayoutParams) hugeDescLps;
            if (isOnlyShowIcon()) {
                // 只显示图标组件
                Log.debug(TAG, "isOnlyShowIcon");
                iconLps.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                iconLps.addRule(RelativeLayout.CENTER_IN_PARENT);
                hugeIcon.setLayoutParams(iconLps);
                // The title is reset to wrap_content because in the two-text branch
                // updateViewsParam gives the title, as first view, a fixed height equal to the
                // icon width.
                titleLps.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                titleLps.addRule(RelativeLayout.CENTER_IN_PARENT);
                // 标题高度恢复为自适应
                titleLps.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                hugeTitle.setLayoutParams(titleLps);
            } else if (hugeIcon.getVisibility() == View.VISIBLE){
                // 显示一个图标组件和一个文字组件
                Log.debug(TAG, "show one icon and one text.");
                // The icon is placed at the top and the title below it; the description's
                // parameters are left as they are.
                updateViewsParam(iconLps, hugeIcon, titleLps, hugeTitle, true);
            } else {
                // 显示两个文字组件
                Log.debug(TAG, "show two text.");
                // In this branch the title takes the icon's slot: full width, icon-width height
                // and the top margin.
                updateViewsParam(titleLps, hugeTitle, descLps, hugeDesc, false);
            }
            layout.requestLayout();
        }
    }

    /**
     * 根据当前UI形态更新huge区域背景的尺寸和整体布局的外边距
     */
    private void updateLayoutParamsForProducts() {
        // For example, with a screen width of 1080 and a background size of 600, the side margins
        // are (1080 - 600) / 2 = 240. The default top margin centres the box in a 4:3 preview 1440
        // tall, giving (1440 - 600) / 2 = 420 plus the wide-sensor offset and the preview top
        // margin.
        boolean backUpSize = SuitableAgingUtil.isExtraLargeTwoOrOneFrontSize();
        int mSize = AppUtil.getDimensionPixelSize(backUpSize
                ? R.dimen.highlight_huge_area_bg_size_big
                : R.dimen.highlight_huge_area_bg_size);
        hugeAreaBg.getLayoutParams().width = mSize;
        // Only the width is fixed; setting a minimum height lets the background grow taller when
        // the text needs more room.
        hugeAreaBg.setMinimumHeight(mSize);
        int previewTopMargin = AppUtil.getDimensionPixelSize(R.dimen.preview_top_margin);
        int marginTop = (int) (0.5f * (((int) (AppUtil.getScreenWidth() * 1.3333334F)) - mSize)
                + (WideSensorUiUtil.getPreviewMarginTopOffset(1.3333334F) + previewTopMargin));
        // For TAH_FULL the top margin centres the box in a height of screen width divided by 4/3,
        // with no preview offsets added.
        if (uiType == UiType.TAH_FULL) {
            marginTop =  (int) (0.5f * (AppUtil.getScreenWidth() / 1.3333334F - mSize));
        }
        int marginSide = (int) (0.5f * (AppUtil.getScreenWidth() - mSize));

        ViewGroup.LayoutParams mRootViewLayoutParams = layout.getLayoutParams();
        // The margins are applied only when the panel's parent gives it RelativeLayout parameters.
        if (mRootViewLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootViewLayoutParams;
            layoutParams.setMargins(marginSide, marginTop, marginSide, 0);
            layout.setLayoutParams(layoutParams);
        }
    }

    /**
     * The first view is centred horizontally at full width, with an icon-width height and a top
     * margin. The second view is centred horizontally at full width with wrap_content height, and
     * gets side, top and bottom margins. CENTER_IN_PARENT is removed from both so that a lone-icon
     * arrangement from an earlier call does not remain.
     */
    private void updateViewsParam(RelativeLayout.LayoutParams firstLps, View firstView, RelativeLayout.LayoutParams secondLps, View secondView,
                                  boolean isTopCenter) {
        firstLps.removeRule(RelativeLayout.CENTER_IN_PARENT);
        int highlightHandlerImgMargin = AppUtil.getDimensionPixelSize(R.dimen.highlight_huge_area_bg_handler_icon_margin);
        firstLps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        firstLps.setMargins(0, highlightHandlerImgMargin, 0, 0);
        int width = getIconWidth();
        firstLps.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        firstLps.height = width;
        firstView.setLayoutParams(firstLps);
        int highlightTitleMarginTop = AppUtil.getDimensionPixelSize(R.dimen.highlight_huge_area_bg_margin_top);
        int highlightDescMarginSide = AppUtil.getDimensionPixelSize(R.dimen.highlight_huge_area_bg_desc_margin);
        int highlightDescMarginBottom = AppUtil.getDimensionPixelSize(R.dimen.highlight_huge_area_bg_margin_bottom);
        secondLps.removeRule(RelativeLayout.CENTER_IN_PARENT);
        secondLps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 调整title的位置
        secondLps.setMargins(highlightDescMarginSide, highlightTitleMarginTop, highlightDescMarginSide,
                highlightDescMarginBottom);
        secondLps.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        secondLps.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        secondView.setLayoutParams(secondLps);
    }

    protected void busRegister(Object subscriber) {
        // The bus is fetched again here in case it was unavailable at construction.
        initTheBus();
        if (bus != null) {
            bus.register(subscriber);
        }
    }

    protected void busUnregister(Object subscriberClass) {
        if (bus != null) {
            bus.unregister(subscriberClass);
        }
    }

    /**
     * hide
     */
    public void hide() {
        // The listener is unsubscribed before the panel is hidden. Both texts are cleared, but the
        // icon drawable is kept.
        if (isRegister){
            busUnregister(orientationChangeListener);
            isRegister = false;
        }
        layout.setVisibility(View.GONE);
        hugeTitle.setText("");
        hugeDesc.setText("");
    }

    @Override
    public void onUiType(UiType type, boolean isAlongSlideAnim) {
        // The new type is stored before the margins are recomputed, because
        // updateLayoutParamsForProducts reads uiType.
        uiType = type;
        updateLayoutParamsForProducts();
    }

    /**
     * show
     * @param drawable drawable
     * @param titleText titleText
     * @param titleTextColor textColor
     * @param hasTextColor hasTextColor
     * @param descText descText
     */
    public void show(Drawable drawable, String titleText, int titleTextColor, boolean hasTextColor, String descText) {
        // When there is nothing to show, the panel is hidden and the method returns without
        // changing the bus registration.
        if (drawable == null && StringUtil.isEmptyString(titleText) && StringUtil.isEmptyString(descText)) {
            layout.setVisibility(View.GONE);
            return;
        }
        if (!isRegister) {
            // Registration happens before the views are filled, so the subscription is in place
            // while the panel is visible.
            busRegister(orientationChangeListener);
            isRegister = true;
        }
        Log.debug(TAG, "titleText = " + titleText + ",descText = " + descText + ",drawable = " + drawable);
        layout.setVisibility(View.VISIBLE);
        if (drawable == null) {
            hugeIcon.setVisibility(View.GONE);
        } else {
            hugeIcon.setVisibility(View.VISIBLE);
            hugeIcon.setImageDrawable(drawable);
        }
        if (StringUtil.isEmptyString(titleText)) {
            hugeTitle.setVisibility(View.GONE);
        } else {
            hugeTitle.setVisibility(View.VISIBLE);
            hugeTitle.setText(titleText);
            // The two-argument show passes hasTextColor as false, so its title is always white.
            if(hasTextColor){
                hugeTitle.setTextColor(titleTextColor);
            } else {
                hugeTitle.setTextColor(Color.WHITE);
            }
        }
        if (StringUtil.isEmptyString(descText)) {
            hugeDesc.setVisibility(View.GONE);
        } else {
            hugeDesc.setVisibility(View.VISIBLE);
            hugeDesc.setText(descText);
        }

        // This must run after all visibilities are set, because isOnlyShowIcon and the branch
        // choice read them.
        updateLayoutParams();
    }

    /**
     * @param drawable drawable
     * @param titleText titleText
     * @param descText descText
     */
    public void show(Drawable drawable, String titleText, String descText) {
        // A colour of 0 is passed but ignored, since hasTextColor is false.
        this.show(drawable, titleText, 0, false, descText);
    }

    public class OrientationChangeListener {
        @Subscribe(sticky = true)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            // An orientation value of -1 is ignored and the current rotation is kept.
            if (event.getOrientationChanged() == -1) {
                return;
            }
            int orientation = event.getOrientationChanged();
            // The panel is rotated by the negative of the reported angle; for example, an event of
            // 90 sets a rotation of -90 degrees.
            layout.setRotation(-orientation);
            layout.requestLayout();
        }
    }
}
